/*
 * Serves a compiled JasperReports report to a client that reads one serialized Java object from
 * the response. service requires a session context, copies every request parameter into both the
 * query parameters and the report parameters, and adds the person id and name, a title and the
 * report name. It then looks up the report by reportCode and calls genPrint, which runs the
 * report's query on one connection and fills the report from the result set. The filled
 * JasperPrint, or the exception raised on the way, is written to the stream, as is a
 * RuntimeException when no one is logged in. getPersonName is a separate lookup that service does
 * not call.
 */
package com.selnetor.report;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.defaultImpl.HandlerFactoryDefaultImpl;
import com.selnetor.metadata.query.QueryDef;
import com.selnetor.metadata.report.Report;
import com.selnetor.sys.parameter.SystemParameter;
import com.selnetor.utils.QuerySupport;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JasperQueryReportServlet
    extends HttpServlet {

  private static Log log = LogFactory.getLog(JasperQueryReportServlet.class.
                                             getName());
public static final String PARAMETER_REPORTNAME="reportName";
public static final String SYS_REPORT_TITLE ="SYS_REPORT_TITLE";
  public void service(HttpServletRequest request, HttpServletResponse response) throws
      IOException, ServletException {
    // Must run before any getParameter call, because the container decodes parameters only once;
    // set later, it would have no effect.
    request.setCharacterEncoding("GBK");
    ServletContext context = this.getServletConfig().getServletContext();
    log.info("Enter the JasperQueryReportServlet!");

    //取得参数
    String personId ="0";
    String personName="";
    HttpSession session = request.getSession();
    SessionContext ctx = (SessionContext)session.getAttribute(
        "session_context");
    // Without a session context the caller gets a serialized RuntimeException instead of an HTTP
    // error status, and no report work is done.
    if (ctx != null) {
      personId = ctx.getPerson().getPersonId().toString();
      personName= ctx.getPerson().getPersonName();
    }
    else {
      ObjectOutputStream oos = new ObjectOutputStream(response.getOutputStream());
      oos.writeObject(new RuntimeException("您还没有登陆，请重新登陆"));
      oos.flush();
      return;
    }
    String pName = null;
    String pValue = null;
    Map reportParams = new HashMap();
    Properties queryParams = new Properties();
    // Each parameter keeps only its first value, since getParameter returns the first of a
    // multi-valued name, and it goes into both maps, so reportCode itself also reaches the query
    // and the report.
    Enumeration enums = request.getParameterNames();
    while (enums.hasMoreElements()) {
      pName = (String) enums.nextElement();
      pValue = request.getParameter(pName);
      queryParams.setProperty(pName, pValue);
      reportParams.put(pName, pValue);
    }
    // These are put after the loop, so request parameters named personId or personName are
    // overwritten by the session values.
    reportParams.put("personId",personId);
    reportParams.put("personName",personName); //设置参数personName
    //设置报表的标题

    SystemParameter sys=new com.selnetor.sys.parameter.SystemParameter();
    String reporttitle=sys.getParameter(SYS_REPORT_TITLE);
    // A missing system parameter falls back to a fixed title; like personId, this key overrides
    // any request parameter of the same name.
    if (reporttitle==null){reporttitle="Sample Corp.";}
    reportParams.put(SYS_REPORT_TITLE,reporttitle);

    String reportCode = request.getParameter("reportCode");
    response.setContentType("application/octet-stream");
    ServletOutputStream ouputStream = response.getOutputStream();
    // ObjectOutputStream writes its stream header when it is constructed, so the header is already
    // sent before the try block runs.
    ObjectOutputStream oos = new ObjectOutputStream(ouputStream);

    try {

      log.info("Geting the report config......");
      // Any failure from here on, including a failed lookup or a null report reaching getName(),
      // is caught below and sent to the client as an object.
      Report report = HandlerFactoryDefaultImpl.newInstance().
          findReportByCode(reportCode);
      log.info("Getted the report config!");
      reportParams.put(PARAMETER_REPORTNAME,report.getName());//设置参数
      String queryDefCode = report.getQuerycode();
      // getRealPath maps the file name to the web app's reports directory; the servlet API allows
      // it to return null when the app is not deployed as an expanded directory.
      String reportPath = context.getRealPath("./reports/" +
                                              report.getJasperfile());
      log.info("Geting the printObject......");
      JasperPrint printObject = genPrint(reportPath, queryDefCode, queryParams,
                                         reportParams);
      log.info("Getted the printobject!");
      oos.writeObject(printObject);
    }
    catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      oos.writeObject(ex);
    }
    finally {
      // Flushing and closing in finally sends the buffered object bytes on both the success path
      // and the error path.
      oos.flush();
      ouputStream.close();
    }
  }

  /**
   *
   * @param reportFilePath String
   * @param queryDefCode String
   * @param queryParams Properties
   * @param reportParams Map
   * @return JasperPrint
   */
  public JasperPrint genPrint(String reportFilePath, String queryDefCode,
                              Properties queryParams, Map reportParams) {
    // The connection is opened inside the try and closed in finally on every path, so each fill
    // holds its own connection for the length of the call.
    Connection con = null;
    try {
      con = QuerySupport.retConnection();
      // With autocommit off, the query and the fill run in one transaction, which is committed
      // only after fillReport has read the rows.
      con.setAutoCommit(false);
      HandlerFactoryDefaultImpl.newInstance();
      QueryDef queryDef = new QueryDef();

      // Loads an already compiled, serialized report object; nothing is compiled here, so the file
      // must hold a JasperReport.
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(
          reportFilePath);
      ResultSet rs = queryDef.queryResult(con, queryDefCode, queryParams);
      JRDataSource jrds = new JRResultSetDataSource(rs);
      JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
          reportParams, jrds);
      // The commit comes after the fill because JRResultSetDataSource reads rows from rs while
      // fillReport runs.
      con.commit();
      return jasperPrint;
    }
    catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      if (con != null) {
        try {
          con.rollback();
        }
        catch (SQLException ex1) {
          log.error(ex1.getMessage(), ex1);
        }
      }
      // Only the message is passed on to service; the full stack trace exists only in the log
      // entry above.
      throw new RuntimeException(ex.getMessage());
    }
    finally {
      if (con != null) {
        try {
          con.close();
        }
        catch (Exception ex) {
          log.error(ex.getMessage(), ex);
        }
      }
    }
  }
/**
 * Returns the name for the given id from sys_person, or an empty string when no row matches or the
 * query fails.
 */
public  String getPersonName(String personid)
{
    Connection con = null;
    PreparedStatement st = null;
    try
    {
        String personName = "";
        con = com.selnetor.utils.QuerySupport.retConnection();
        con.setAutoCommit(false);

            st = con.prepareStatement(
                "select personid,personname from sys_person where personid=?");
            st.setString(1, personid);
            ResultSet rs = st.executeQuery();
            // Only the first matching row is read; any further rows are ignored.
            if (rs.next())
            {
                personName = rs.getString("personname");
            }
            rs.close();
            return personName;
    }
    catch (Exception ex)
    {
       log.error(ex.getMessage(), ex);

           try
           {
              con.rollback();
           }
           catch (Exception ex1)
           {
                      log.error(ex.getMessage(), ex1);
           }
    }
    finally
    {
        try
        {
            st.close();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
        }
        try
        {
            con.close();
        }
        catch (Exception ex)
        {
                        log.error(ex.getMessage(), ex);
        }

    }
    // Reached only when the catch block has run, since the try block returns on success.
    return "";
}

}
