/*
 * Abstract base that the display types extend. Each subclass turns a data item and its form
 * attribute into HTML through retHtml, given the session, the form code and the parsed input tag,
 * and returns the markup in a StringBuffer.
 */
package com.selnetor.metadata.di.dt;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.attribute.Attribute;
import com.selnetor.metadata.di.DataItem;

import org.htmlparser.tags.InputTag;

public abstract class DispType {
    public DispType() {
    }

    /**
     * 对于每一种显示的数据进行定制
     */
    public abstract StringBuffer retHtml(SessionContext sc,
                                                   String formcode,
                                                   Attribute formAttr,
                                                   DataItem di,
                                                   InputTag inputTag);
}
