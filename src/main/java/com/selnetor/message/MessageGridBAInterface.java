/*
 * Adapts the message grid to HTTP callers. Each method reads the SessionContext stored under the
 * session attribute "session_context" and hands it to the matching static MessageGridBA method,
 * returning its result unchanged.
 */
package com.selnetor.message;

import com.selnetor.ba.SessionContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class MessageGridBAInterface {
    public MessageGridBAInterface() {
    }

    public Map getTitle(HttpServletRequest request) {
        // A missing attribute gives null; getTitle never reads the context, so the title still
        // builds.
        SessionContext sc = (SessionContext) request.getSession().getAttribute(
                "session_context");
        MessageGridBA ba = new MessageGridBA();
        Map values = ba.getTitle(sc); //得到列标题的集合
        return values;
    }

    public Map[] getQueryMsgData(HttpServletRequest request,
                                 String[] fields) {
        // With no context, the data methods fail inside MessageGridBA and end in its
        // RuntimeException.
        SessionContext sc = (SessionContext) request.getSession().getAttribute(
                "session_context");
        MessageGridBA ba = new MessageGridBA();
        Map[] value = ba.getQueryMsgData(sc, fields);
        return value;
    }

    public boolean isNewMessage(HttpServletRequest request) {
        SessionContext sc = (SessionContext) request.getSession().getAttribute(
                "session_context");
        MessageGridBA ba = new MessageGridBA();
        return ba.isNewMessage(sc);
    }

    public void updateMsgStatus(HttpServletRequest request, String[] msgids) {
        SessionContext sc = (SessionContext) request.getSession().getAttribute(
                "session_context");
        //--------------------------保存---------------------------------------
        MessageGridBA ba = new MessageGridBA();
        // Sets status 3 only on the listed ids that belong to the session's person.
        ba.updateMsgStatus(sc, msgids);
    }


    public static void main(String[] args) {
    }
}
