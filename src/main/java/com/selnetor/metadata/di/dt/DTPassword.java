/*
 * Renders a data item's input tag as a password box. It follows the text box's attribute handling
 * but first forces the type to password. Size and class defaults, the readonly attribute and the
 * wrapped onpropertychange handler are applied to the tag in place before it is serialized, and a
 * required marker may follow. There is no visual-aid or click-query handling here.
 */
package com.selnetor.metadata.di.dt;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.attribute.Attribute;
import com.selnetor.metadata.di.DataItem;
import com.selnetor.utils.Const;

import org.htmlparser.tags.InputTag;

public class DTPassword  extends DispType {
   public DTPassword() {
   }

   public StringBuffer retHtml(SessionContext sc,
                                                 String formcode,
                                                 Attribute formAttr,
                                                 DataItem di,
                                                 InputTag inputTag) {
       StringBuffer buf = new StringBuffer();
       //修改type值
       inputTag.setAttribute("type", "password");

       // Read before any class default is written, so the checks below see only what the tag
       // itself carried.
       String className = inputTag.getAttribute("class");

       String size = inputTag.getAttribute("size");

       // A missing or empty size becomes 20; an explicit size is left alone.
       if(size==null || "".equals(size)){
           inputTag.setAttribute("size", "20");
       }


       // With read-only set to "1", the readonly attribute is always added, while the read-only
       // class is used only if the tag had none.
       if ("1".equals(formAttr.getReadonly())) {
           //如果ReadOnly(只读)属性为真
           if(className==null || "".equals(className)){
               //如果在标签中没有设置class(style)属性[或设置为空] 则强制设置为readonly的style 并:
               inputTag.setAttribute("class",
                                     Const.INPUT_CSS_READONLY);
           }
           inputTag.setAttribute("readonly", "true");
       }

       else{
           if(className==null || "".equals(className)){
               //如果在标签中没有设置class(style)属性[或设置为空] 则强制设置为canwrite(可以编辑)的style 并:
               inputTag.setAttribute("class",
                                     Const.INPUT_CSS_CANWRITE);
           }
       }

       //当onpropertychange不为空时,同时设置onpropertychange和oninput
       String onpropertychange = inputTag.getAttribute("onpropertychange");

       if(onpropertychange!= null && !"".equals(onpropertychange)){
           StringBuffer eventhtml=new StringBuffer();
           eventhtml.append(" if(typeof ");
           // The handler must contain '(', because substring(0, -1) throws. For example, f(1)
           // becomes " if(typeof f == 'function') {f(1) }" on both onpropertychange and oninput.
           int index= onpropertychange.indexOf("(");
           eventhtml.append(onpropertychange.substring(0,index));
           eventhtml.append(" == 'function') {");
           eventhtml.append(onpropertychange);
           eventhtml.append(" }");
           inputTag.setAttribute("onpropertychange", eventhtml.toString());
           inputTag.setAttribute("oninput", eventhtml.toString());
       }

       // Serialized after all changes, so the password type, defaults and wrapped handlers are all
       // in the output.
       buf.append(inputTag.toHtml());


       if ("1".equals(formAttr.getRequired())) {
           //如果required属性为真 则显示必须输入标志
           buf.append("*");
       }
       return buf;
   }
}
