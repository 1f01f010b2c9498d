/*
 * Records a print in the business log. It rejects requests without a logged-in SessionContext,
 * trims the raw query string to the logger's limit, resolves the report name from reportCode and
 * pushes an entry with the action 打印.
 */
package com.selnetor.report;

import com.selnetor.ba.SessionContext;
import com.selnetor.log.EbigLoggerEngine;
import com.selnetor.metadata.defaultImpl.HandlerFactoryDefaultImpl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印后回调（/jasperAfterPrintServlet）：CloseViewCallback 在打印后送来 reportCode、打印单据的参数和 printpersonid，
 * 以会话的人员为打印人记入业务日志（没有会话时拒绝，同 JasperQueryReportServlet）
 */
public class JasperAfterPrintServlet extends HttpServlet {

  public void service(HttpServletRequest request, HttpServletResponse response) throws
      IOException, ServletException {
    // getSession() creates a session when none exists, so a request with no session gets a fresh
    // one with no context and is rejected.
    SessionContext sc = (SessionContext) request.getSession().getAttribute(SessionContext.CONTEXT_KEY);
    if (sc == null) {
      throw new ServletException("您还没有登陆，请重新登陆");
    }
    // The query string is logged as sent, still URL-encoded, and only its first CONTENT_MAX_LENGTH
    // characters are kept.
    String content = request.getQueryString();
    if (content.length() > EbigLoggerEngine.CONTENT_MAX_LENGTH) {
      content = content.substring(0, EbigLoggerEngine.CONTENT_MAX_LENGTH);
    }
    try {
      // If the lookup fails or returns null, the resulting exception is wrapped as a
      // ServletException, like any other failure here.
      String reportName = HandlerFactoryDefaultImpl.newInstance().findReportByCode(
          request.getParameter("reportCode")).getName();
      new EbigLoggerEngine().pushLog(sc, reportName, "打印", content, null);
    }
    catch (Exception ex) {
      throw new ServletException(ex);
    }
  }
}
