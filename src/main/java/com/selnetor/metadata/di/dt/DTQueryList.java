/*
 * Renders a data item as an HTML select list instead of an input. It copies the input tag's
 * attributes onto a hand-built select element, then adds one option per entry of a dictionary
 * looked up with the data item's display-type key. The option map is fetched first, so a missing
 * key stops rendering before any HTML is built. Read-only gives a disabled select, and required
 * and click-query markers follow the closing tag as they do for the other display types.
 */
package com.selnetor.metadata.di.dt;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.OperatorPool;
import com.selnetor.metadata.attribute.Attribute;
import com.selnetor.metadata.di.DataItem;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.htmlparser.tags.InputTag;

public class DTQueryList  extends DispType {
    public DTQueryList() {
    }

    public StringBuffer retHtml(SessionContext sc,
                                                 String formcode,
                                                 Attribute formAttr,
                                                 DataItem di,
                                                 InputTag inputTag) {
        // Fetched before any output; a missing display-type key throws from here.
        Map map = retOptions(di);

        StringBuffer buf = new StringBuffer();

        if ("1".equals(formAttr.getReadonly())) {
            //如果ReadOnly属性为真
            buf.append("<select disabled ");
        }
        else {
            buf.append("<select  ");
        }
        Vector v = inputTag.getAttributesEx();
        org.htmlparser.Attribute htmlAttr;
        String name = null;
        String value = null;
        int size = v.size();
        for (int i = 0; i < size; i++) {
            htmlAttr = (org.htmlparser.Attribute) v.get(i);
            name = htmlAttr.getName();
            // Attributes with no name, or named input or type, are not copied; each other
            // attribute is written as name = "value", or as the bare name when it has no value.
            if (name == null || "input".equalsIgnoreCase(name) ||
                "type".equalsIgnoreCase(name))
                continue;
            value = htmlAttr.getValue();
            if (value != null) {

              //select中使用onchange代替onpropertychange
              if(name.toLowerCase().equals("onpropertychange")){
                // For example, onpropertychange="f()" is written as onchange = "f()"; the value is
                // copied unchanged, without the typeof guard the text box adds.
                buf.append("onchange");
                  buf.append(" = \"");
                  buf.append(value);
                  buf.append("\" ");
              }else{
                buf.append(name);
                buf.append(" = \"");
                buf.append(value);
                buf.append("\" ");
              }

            }
            else {
                buf.append(name);
            }
            buf.append(" ");
        }
        buf.append(" >");

        // An empty option always comes first. The entries follow in the map's key iteration order,
        // with the key as the option value and the map value as the label.
        buf.append("<option/>");
        Iterator it = map.keySet().iterator();
        String key = null;
        while (it.hasNext()) {
          key = (String) it.next();
          value = (String) map.get(key);
          buf.append("<option ");
          buf.append(" value = '");
          buf.append(key);
          buf.append("' >");
          buf.append(value);
          buf.append(" </option>");
        }
        buf.append("</select>");
        if ("1".equals(formAttr.getRequired())) {
            //如果required属性为真 则显示必须输入标志
            buf.append("*");
        }

        if("1".equals(formAttr.getOnclickquery())){
            buf.append("<script>setClickQueryFlag(");
            buf.append(formcode);
            buf.append(".");
            // Uses the tag's name attribute to build setClickQueryFlag(<formcode>.<name>), as the
            // other display types do.
            buf.append(inputTag.getAttribute("name"));
            buf.append(");</script>");
        }

        return buf;

    }

    /**
     * 下拉选项
     */
    protected Map retOptions(DataItem di) {
        // A null or empty disptypekey throws a RuntimeException whose message starts with the
        // item's code. Subclasses may override this method to supply other options.
        if (di.getDisptypekey() == null || "".equals(di.getDisptypekey()))
            throw new RuntimeException(di.getCode() + "没有配置disptypekey,请先配置");
        // The dictionary is looked up by both the display-type key and the item's sequence.
        return OperatorPool.retDtDictionary(di.getDisptypekey(), di.getSequence());
    }
}
