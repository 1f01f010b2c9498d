/*
 * Builds the XML for a China map chart from a fixed classpath resource rather than from the parsed
 * template. The root element gets a fixed about-menu flag, label and link. Each entity under data
 * then has its field parameters filled with a customer-count and sales-amount text taken from the
 * row whose grpid matches the parameter name. The document is pretty-printed with a GBK
 * declaration and its quotes are rewritten before it is returned, and errors are logged and
 * rethrown unchecked.
 */
package com.selnetor.chart;

import com.selnetor.metadata.flash.Flashcfg;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class FlashChartDataChinaMapImpl extends FlashChartDataInterface {

    private static Log log = LogFactory.getLog(FlashChartDataChinaMapImpl.class.getName());

    public String createXmlData(Flashcfg flashcfg, List columns, List datas,Map map) {
        SAXBuilder builder = new SAXBuilder(false);
        try {           
            String xmltemplet = flashcfg.getXmltemplet();
            
            xmltemplet = replaceParamValues(xmltemplet, map);
            // getResource returns null when the map file is absent from the classpath, which then
            // fails at openStream and surfaces as a RuntimeException.
            URL url = FlashChartDataChinaMapImpl.class.getResource("/com/selnetor/chart/FCMap_China2.xml");
            InputStream is = url.openStream();
            Document doc = builder.build(is);
            is.close();
            Element books = doc.getRootElement();
            
            //设置图形的"关于"菜单项
            Attribute showAboutMenuItem = books.getAttribute("showAboutMenuItem");
            // Each of the three attributes is reset to its fixed value whether or not the resource
            // already defines it.
            if(showAboutMenuItem == null){
                showAboutMenuItem = new Attribute("showAboutMenuItem","1");
            }
            else{
                showAboutMenuItem.setValue("1");
            }
            books.setAttribute(showAboutMenuItem);
            
            Attribute aboutMenuItemLabel = books.getAttribute("aboutMenuItemLabel");
            if(aboutMenuItemLabel == null){
                aboutMenuItemLabel = new Attribute("aboutMenuItemLabel","示例公司");
            }
            else{
                aboutMenuItemLabel.setValue("示例公司");
            }
            books.setAttribute(aboutMenuItemLabel);
            
            Attribute aboutMenuItemLink = books.getAttribute("aboutMenuItemLink");
            if(aboutMenuItemLink == null){
                aboutMenuItemLink = new Attribute("aboutMenuItemLink","http://www.vendor.example");
            }
            else{
                aboutMenuItemLink.setValue("http://www.vendor.example");
            }
            books.setAttribute(aboutMenuItemLink);
            
            Element dataElement = books.getChild("data");
            List entityList = dataElement.getChildren("entity");
            // Entities are filled only when there are at least two; a data element with a single
            // entity is left untouched.
            if (entityList.size() > 1) {
                for (int i = 0; i < entityList.size(); i++) {
                    Element entityEl = (Element) entityList.get(i);
                    List attrs = entityEl.getAttributes();
                    Param[] fieldParams = findFieldParams(attrs);
                    for (int j = 0; j < fieldParams.length; j++) {
                        String paramName = fieldParams[j].paramName;
                        // Default text with zero counts, kept when no row matches the parameter.
                        String value = "客户数:0,销售金额:0";
                        for (int k = 0; k < datas.size(); k++) {
                            Map row = (Map) datas.get(k);
                            String grpid = (String) row.get("grpid");
                            // Matching ignores case and stops at the first matching row, so later
                            // rows with the same grpid are ignored. A missing cuscount or salcsh
                            // is concatenated as "null".
                            if(paramName.equalsIgnoreCase(grpid)){
                                String salcsh = (String) row.get("salcsh");
                                String cuscount = (String) row.get("cuscount");
                                value="客户数:"+cuscount+",销售金额:"+salcsh;
                                break;
                            }
                            
                        }
                        setFieldValue(entityEl, fieldParams[j], value);
                    }
                    
                }
            }
            
            XMLOutputter outputter = new XMLOutputter();
            Format format = Format.getPrettyFormat();
            format.setEncoding("GBK");
            outputter.setFormat(format);
            String xml = outputter.outputString(doc);
            // Apostrophes are escaped before double quotes become single quotes; in the other
            // order the converted quotes would be escaped too. For example, a="x'y" becomes
            // a='x&apos;y'.
            xml = xml.replace("'", "&apos;").replace('"', '\'');
            System.out.println(xml);
            return xml;
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
    
    

   

    /**
     * Prints the stream for the map resource to check that it can be found on the classpath.
     */
    public static void main(String[] args) throws Exception{
        URL url = FlashChartDataChinaMapImpl.class.getResource("/com/selnetor/chart/FCMap_China2.xml");
        InputStream is = url.openStream();
        System.out.println(is);
    }

}
