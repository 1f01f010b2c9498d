/*
 * Produces chart data for the Flash chart configuration named by the "FLASHCFGCODE" parameter. The
 * configuration names a query, and queryData runs it with an account filter added and hands the
 * columns and rows to the configuration's generator class. When "sourcefromObs" is "true", the
 * resulting text is cached in a per-session map keyed by configuration code, and a later request
 * for the same code returns that text without querying. Failures are logged and rethrown as
 * RuntimeException, which BaseAjaxServlet reports as an error JSON.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.SessionContext;
import com.selnetor.ba.dboper.FilterCondition;
import com.selnetor.chart.FlashChartDataInterface;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.servlet.ExtJsgridQueryServlet;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.MetaDataHandler;
import com.selnetor.metadata.flash.Flashcfg;
import com.selnetor.metadata.query.QueryDef;
import com.selnetor.utils.Const;
import com.selnetor.utils.QueryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 将查询结果转成flash需要的数据格式，并且放入session中。
 */
public class FlashChartDataServlet extends BaseAjaxServlet {

	private static Log log = LogFactory.getLog(FlashChartDataServlet.class);

	public static final String FLASHCFGCODE_KEY = "FLASHCFGCODE";
	public static final String FLASHDATA_MAP = "FLASHDATA_MAP";
	
	public FlashChartDataServlet() {}

	@Override
	public Object execute(HttpServletRequest request, HttpServletResponse response, Map m) {
		try {
            String flashcfgcode = (String)m.get(FLASHCFGCODE_KEY);
            String sourcefromObs = request.getParameter("sourcefromObs");//是否从表查询主要针兑obs体系
            
            MetaDataHandler metaData = HandlerFactory.newInstance();
            Flashcfg flashcfg = metaData.findFlashcfgByCode(flashcfgcode);
            if(flashcfg==null){
            	throw new Exception("不存在对应编码="+flashcfgcode+"的flash报表设置！");
            }
            
            Map flashDataMap = (Map)request.getSession().getAttribute(FLASHDATA_MAP);
            // The cache is read only when sourcefromObs is exactly "true"; otherwise the data is
            // always recomputed.
            if("true".equals(sourcefromObs) && flashDataMap!=null){ //从缓存中找该flash的数据
            	String xmldata = (String)flashDataMap.get(flashcfgcode);
            	if(xmldata!=null)
                return xmldata;
            }
            
            String xmldata = queryData(request, flashcfg, m);

            // The session map is created on first use even when this request does not store
            // anything in it.
            if(flashDataMap==null){ 
            	flashDataMap = new HashMap();
            	request.getSession().setAttribute(FLASHDATA_MAP, flashDataMap); //FLASHDATA_MAP如果不存在则创建
            }
            
            if("true".equals(sourcefromObs)){ //加上FLASHCFGCODE对应的数据
            	flashDataMap.put(flashcfgcode, xmldata);
            }

            return xmldata;
            
         }catch(Exception ex) {
        	log.error(ex.getMessage(), ex);
        	throw new RuntimeException(ex);
         }
    } 
	
	public String queryData(HttpServletRequest request, Flashcfg flashcfg, Map m) throws Exception{
        // Requires a session context; its account id becomes an equality filter on sysaccountid.
        SessionContext sc = (SessionContext) request.getSession().getAttribute("session_context");
        
        //取得当前层级
        String index = request.getParameter(Const.PRFIX_LENGTH);
        
        //加上系统账户参数
        FilterCondition c = new FilterCondition("sysaccountid", "oper_equal", sc.getAccount().getAccountId());
        ExtJsgridQueryServlet.putDefParam(new FilterCondition[] { c }, m, Integer.parseInt(index));
        
        //查询数据
        String querycode = flashcfg.getQuerycode();
        MetaDataHandler metaData = HandlerFactory.newInstance();
        // This lookup only checks that the query exists; the data itself is loaded through
        // QueryUtil by code.
        QueryDef queryDef =  metaData.findQueryDefByCode(querycode);
        if(queryDef==null){
      	  throw new Exception("不存在对应编码="+querycode+"的query设置！");
        }
        IDataProvider dataProvider = QueryUtil.genJsonDataByQueryCode(flashcfg.getQuerycode(), flashcfg.getQuerytype(), m, null);
        List columns = dataProvider.getFieldnames();
        List datas = dataProvider.getQuerydata();
        //生成flash数据
        String classname = flashcfg.getXmlgenclass();
        // The generator class is named in the configuration and created by reflection through its
        // no-argument constructor. It must implement FlashChartDataInterface, or the cast fails.
        FlashChartDataInterface credate = (FlashChartDataInterface) Class.forName(classname).newInstance();
        String xmldata = credate.createXmlData(flashcfg, columns, datas, m);
        
        return xmldata;
    }

}
