/*
 * Renders a configured chart as a JPEG image for a logged-in session. The request names a chart by
 * code and by type. The servlet looks up the chart's definition and runs its query with every
 * request parameter as an argument. The resulting rows go to the renderer chosen by type. Optional
 * width and height parameters override the definition's size for this render only. Exceptions
 * after the login check are logged and not rethrown.
 */
package com.selnetor.chart;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.chart.Chart;
import com.selnetor.metadata.defaultImpl.HandlerFactoryDefaultImpl;
import com.selnetor.metadata.query.QueryDef;
import com.selnetor.utils.QuerySupport;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Description: 图表生成servlet
 * </p>
 */

public class ChartServlet extends HttpServlet {

    private static Log log = LogFactory.getLog(ChartServlet.class.getName());

    /**
     * 饼图
     */
    public static final int CHARTTYPE_PIE = 1;
    /**
     * 柱形图
     */
    public static final int CHARTTYPE_BAR = 2;
    /**
     * 折线图
     */
    public static final int CHARTTYPE_LINE = 3;
    /**
     * 仪表图
     */
    public static final int CHARTTYPE_METER = 4;
    /**
     * 图表编码参数名称
     */
    public static String CHARTPARAM_CODE = "CHARTPARAM_CODE";
    /**
     * 图表类型参数名称 1：饼图 2：柱形图 3：折线图
     */
    public static String CHARTPARAM_TYPE = "CHARTPARAM_TYPE";
    /**
     * 图表宽度
     */
    public static String CHARTPARAM_WIDTH = "CHARTPARAM_WIDTH";
    /**
     * 图表高度
     */
    public static String CHARTPARAM_HEIGHT = "CHARTPARAM_HEIGHT";

    /**
     * 功能描述: 根据图表配置和查询参数生成图表图片并以JPEG输出
     *
     * @param request  设置请求的参数
     * @param response 设置响应的参数
     */

    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException {
        // The encoding must be set before any getParameter call, or it has no effect on how
        // parameters are decoded.
        request.setCharacterEncoding("GBK");
        SessionContext sc = (SessionContext) request.getSession().getAttribute("session_context");
        // This check sits outside the try, so a missing session context propagates to the
        // container instead of being logged.
        if (sc == null)
        {
            throw new RuntimeException("您还没有登陆，请重新登陆");
        }
        log.debug("Enter the ChartServlet!");

        // 图表编码 图表类型 图表宽度 图表高度 查询参数
        String chartCode = request.getParameter(CHARTPARAM_CODE);
        String chartType = request.getParameter(CHARTPARAM_TYPE);
        String chartWidth = request.getParameter(CHARTPARAM_WIDTH);
        String chartHeight = request.getParameter(CHARTPARAM_HEIGHT);
        Properties queryParams = new Properties();
        // Every request parameter is copied, including the CHARTPARAM_ keys; a parameter with
        // several values contributes only its first.
        Enumeration enums = request.getParameterNames();
        while (enums.hasMoreElements())
        {
            String pName = (String) enums.nextElement();
            String pValue = request.getParameter(pName);
            queryParams.setProperty(pName, pValue);
        }
        Connection con = null;
        try
        {
            log.debug("获取图表配置信息......");
            Chart chart = HandlerFactoryDefaultImpl.newInstance().findChartByCode(chartCode);
            log.debug("完成!");

            log.debug("根据sql定义查询数据信息......");

            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            QueryDef queryDef = new QueryDef();
            // The query named by the chart's querycode runs on this connection with the collected
            // parameters; its result set stays open until rendering is done.
            ResultSet rs = queryDef.queryResult(con, chart.getQuerycode(), queryParams);
            log.debug("完成!");

            ChartInterface make = null;
            // A missing or non-numeric type makes valueOf throw, which the catch logs with no
            // image written; any number other than 1, 2 or 3, CHARTTYPE_METER included, falls to
            // the pie renderer.
            int nChartType = Integer.valueOf(chartType).intValue();
            switch (nChartType)
            {
                case CHARTTYPE_PIE : {
                    make = new PieChartImpl();
                    break;
                }
                case CHARTTYPE_BAR : {
                    make = new BarChartImpl();
                    break;
                }
                case CHARTTYPE_LINE : {
                    make = new LineChartImpl();
                    break;
                }
                default : {
                    make = new PieChartImpl();
                }
            }
            // The configured size is saved so it can be put back after rendering; a request with
            // CHARTPARAM_WIDTH=800 draws 800 wide, yet the Chart object keeps its original width.
            Long oldWidth = chart.getWidth();

            Long oldHeight = chart.getHeight();
            if (chartWidth != null && !chartWidth.equals(""))
            {
                chart.setWidth(new Long(chartWidth));
            }
            if (chartHeight != null && !chartHeight.equals(""))
            {
                chart.setHeight(new Long(chartHeight));
            }
            log.debug("根据查询数据构造图表图片......");
            BufferedImage bim = make.makeChart(chart, rs);
            log.debug("完成");
            chart.setWidth(oldWidth);
            chart.setHeight(oldHeight);
            rs.close();

            log.debug("向求情客户端发送图片信息......");
            // These headers stop the browser caching the image, so each request re-runs the query
            // and redraws.
            response.setHeader("Cache-Control", "no-cache");
            response.setDateHeader("Expires", 0);

            ImageIO.write(bim, "JPEG", response.getOutputStream());
            log.debug("完成");
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
        }
        finally
        {
            // con is still null if the chart lookup failed before a connection was taken, hence
            // the check.
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (Exception ex)
                {
                    log.error(ex.getMessage(), ex);
                }
            }
        }
    }

}
