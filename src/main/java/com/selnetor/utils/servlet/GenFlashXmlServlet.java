/*
 * Returns the chart XML for the configuration named by "FLASHCFGCODE" directly. It does no session
 * caching and delegates to queryData on a new FlashChartDataServlet. Errors are logged and
 * rethrown as RuntimeException for BaseAjaxServlet to report.
 */
package com.selnetor.utils.servlet;

import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.MetaDataHandler;
import com.selnetor.metadata.flash.Flashcfg;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 根据配置生成Flash需要的XML，将XML的字符返回给调用者。
 */
public class GenFlashXmlServlet extends BaseAjaxServlet {

	private static Log log = LogFactory.getLog(GenFlashXmlServlet.class);

	public static final String FLASHCFGCODE_KEY = "FLASHCFGCODE";
	
	public GenFlashXmlServlet() {}

	@Override
	public Object execute(HttpServletRequest request, HttpServletResponse response, Map m) {
		try {
            String flashcfgcode = (String)m.get(FLASHCFGCODE_KEY);

            MetaDataHandler metaData = HandlerFactory.newInstance();
            Flashcfg flashcfg = metaData.findFlashcfgByCode(flashcfgcode);
            if(flashcfg==null){
            	throw new Exception("不存在对应编码="+flashcfgcode+"的flash报表设置！");
            }
            
            // Needs the same inputs as FlashChartDataServlet.queryData, including a session
            // context and the integer level parameter.
            String xml = genXmlData(request, m, flashcfg);

            return xml; //返回生成的XML字符串

         }catch(Exception ex) {
        	log.error(ex.getMessage(), ex);
        	throw new RuntimeException(ex);
         }
    } 
	
	public String genXmlData(HttpServletRequest request, Map m, Flashcfg flashcfg) throws Exception{
		//取得查询编码
        String querycode = flashcfg.getQuerycode();
        MetaDataHandler metaData = HandlerFactory.newInstance();
        
        //构造查询数据
        return new FlashChartDataServlet().queryData(request, flashcfg, m);
    }
}
