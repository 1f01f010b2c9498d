/*
 * Fills a cash-flow chart XML template: parameter values from the map are substituted first, then
 * field placeholders are filled from the first data row only, and every double quote is turned
 * into a single quote before the text is returned. Any failure is logged and rethrown unchecked.
 */
package com.selnetor.chart;

import com.selnetor.metadata.flash.Flashcfg;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlashChartDataCashFlowImpl extends FlashChartDataInterface {

    private static Log log = LogFactory.getLog(FlashChartDataCashFlowImpl.class.getName());

    public String createXmlData(Flashcfg flashcfg, List columns, List datas,Map map) {
        try {           
            String xmltemplet = flashcfg.getXmltemplet();
            
            xmltemplet = replaceParamValues(xmltemplet, map);
            
            // With no rows, field placeholders stay in the text as they are.
            if(datas.size()>0){
                //用第一行数据替换模板中的$F{字段名}
                Map row = (Map)datas.get(0);
                xmltemplet = replaceFieldValues(xmltemplet, row);
            }
            
            xmltemplet = xmltemplet.replace('"', '\'');
            System.out.println(xmltemplet);
            return xmltemplet;
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Looks up each match's name in the map by exact key, and a missing value becomes "0". Values
     * are XML-escaped and then quoted, so a '$' or '\' in them is copied literally rather than
     * read as a group reference.
     */
    public String replaceFieldValues(String xml,Map map){
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(REGEX_FIELD);
        Matcher m = p.matcher(xml);
        for (boolean result = m.find(); result; result = m.find()) {
            String s = m.group();
            int begin = s.indexOf("{");
            int end = s.indexOf("}");
            // The name is the text between the match's first '{' and first '}', so a match
            // "$F{total}" yields "total".
            String paramName = s.substring(begin+1,end);
            String paramValue = (String)map.get(paramName);
            if (paramValue == null) {
                paramValue = "0";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(escapeXml(paramValue)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

   

}
