/*
 * Renders a data item's input tag as a checkbox. It changes the tag's type in place and disables
 * it when the form attribute is read-only. It then appends a required marker and, if set, a
 * click-query script after the tag's HTML.
 */
package com.selnetor.metadata.di.dt;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.attribute.Attribute;
import com.selnetor.metadata.di.DataItem;

import org.htmlparser.tags.InputTag;

/**
 * <p>Title: 复选框 </p>
 */
public class DTCheckbox  extends DispType {

    public DTCheckbox() {
    }

    public StringBuffer retHtml(SessionContext sc,
                                                  String formcode,
                                                  Attribute formAttr,
                                                  DataItem di,
                                                  InputTag inputTag) {
        StringBuffer buf=new StringBuffer();
        String name=inputTag.getAttribute("name");

        //将type设置为checkbox
        inputTag.setAttribute("type", "checkbox");

        // Flags are compared with the string "1"; null or any other value leaves the checkbox
        // enabled.
        if("1".equals(formAttr.getReadonly())){
            //如果ReadOnly(只读)属性为真
            inputTag.setAttribute("disabled", "true");
        }

        buf.append(inputTag.toHtml());//输出标签


        if("1".equals(formAttr.getRequired())){
            //如果required属性为真 则显示必须输入标志
            buf.append("*");
        }

        // When the onclickquery flag is "1", emits a call such as setClickQueryFlag(form1.status),
        // built from the form code and the tag's name attribute.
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
