/*
 * Renders a data item's input tag as a plain text box by changing attributes on the tag in place
 * and then serializing it. Size and CSS class defaults are filled in only when the tag leaves them
 * empty, and a read-only attribute always adds readonly. The visual-aid setting may attach a
 * calendar or year-month popup handler and override the class. An existing onpropertychange
 * handler is wrapped in a typeof guard and copied to oninput, and required and click-query markers
 * follow the tag in the returned buffer.
 */
package com.selnetor.metadata.di.dt;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.attribute.Attribute;
import com.selnetor.metadata.di.DataItem;
import com.selnetor.utils.Const;

import org.htmlparser.tags.InputTag;

/**
 * <p>Title:普通文本框类型</p>
 */
public class DTEdit extends DispType{

    public DTEdit() {
    }

    public StringBuffer retHtml(SessionContext sc,
                                                  String formcode,
                                                  Attribute formAttr,
                                                  DataItem di,
                                                  InputTag inputTag) {
        StringBuffer buf = new StringBuffer();
        String className = inputTag.getAttribute("class");

        String size = inputTag.getAttribute("size");

        String name = inputTag.getAttribute("name");

        // A missing or empty size becomes 20; a size already set in the tag is kept.
        if(size==null || "".equals(size)){
            inputTag.setAttribute("size", "20");
        }


        // The read-only CSS class is applied only when the tag has no class of its own, but the
        // readonly attribute is set either way.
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

        // Compared case-insensitively through toUpperCase. CALENDAR and YEARMONTHCALENDAR set an
        // onclick popup and the calendar class, and SNS sets only a class. Each of these class
        // settings replaces the class chosen above, even for a read-only box.
        String visconfig = formAttr.getVisualaidconfig();
        //如果是日期型编辑框
        if (visconfig!=null &&  "CALENDAR".equals(visconfig.toUpperCase())) {
            //实现效果 点一下弹出日历
            //例如:
            //<input name="qqq" onClick="new Calendar().show(this);">
            inputTag.setAttribute("onclick", "new Calendar().show(this);");

            //更新编辑框的CSS 覆盖原来的
            inputTag.setAttribute("class",
                                  Const.INPUT_CSS_CALENDAR_CANWRITE);
        }
        else if(visconfig!=null &&  "SNS".equals(visconfig.toUpperCase())){
            inputTag.setAttribute("class",
                    Const.INPUT_CSS_SNS_CANWRITE);
        }
        else if(visconfig!=null &&  "YEARMONTHCALENDAR".equals(visconfig.toUpperCase())){
            //实现效果 点一下弹出 年 月
            inputTag.setAttribute("onclick", "new YearMonth().show(this);");
            //更新编辑框的CSS 覆盖原来的
            inputTag.setAttribute("class",
                                  Const.INPUT_CSS_CALENDAR_CANWRITE);
        }

        //当onpropertychange不为空时,同时设置onpropertychange和oninput
        String onpropertychange = inputTag.getAttribute("onpropertychange");

        if(onpropertychange!= null && !"".equals(onpropertychange)){
            StringBuffer eventhtml=new StringBuffer();
            eventhtml.append(" if(typeof ");
            // The function name is taken as the text before the first '(', so the handler needs
            // one. For example, check(this) becomes " if(typeof check == 'function') {check(this)
            // }". With no '(', indexOf returns -1 and substring throws.
            int index= onpropertychange.indexOf("(");
            eventhtml.append(onpropertychange.substring(0,  index));
            eventhtml.append(" == 'function') {");
            eventhtml.append(onpropertychange);
            eventhtml.append(" }");
            inputTag.setAttribute("onpropertychange", eventhtml.toString());
            inputTag.setAttribute("oninput", eventhtml.toString());
        }

        // Serialized only after every attribute change above, so all of them appear in the output.
        buf.append(inputTag.toHtml());//输出标签


        if ("1".equals(formAttr.getRequired())) {
            //如果required属性为真 则显示必须输入标志
            buf.append("*");
        }

        // When the onclickquery flag is "1", appends setClickQueryFlag(<formcode>.<name>) inside a
        // script element, using the name read from the tag at the start.
        if("1".equals(formAttr.getOnclickquery())){
            buf.append("<script>setClickQueryFlag(");
            buf.append(formcode);
            buf.append(".");
            buf.append(name);
            buf.append(");</script>");
        }
        return buf;
    }
}
