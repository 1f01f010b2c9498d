/*
 * Builds column-chart XML from a template: after parameter substitution the template is parsed,
 * the root gets fixed about-menu attributes, and a single grouped category is expanded into one
 * category per distinct group value found in the data. Each dataset's first set is then cloned
 * once per group, in the same order, and filled from the rows of that group, with "0" where a
 * value is missing. A categories type of none or row, or a dataset type of none, row or group,
 * throws. Parse or processing errors are logged and rethrown unchecked.
 */
package com.selnetor.chart;

import com.selnetor.metadata.flash.Flashcfg;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

public class FlashChartDataColumnImpl extends FlashChartDataInterface {

    private static Log log = LogFactory.getLog(FlashChartDataColumnImpl.class.getName());

    public String createXmlData(Flashcfg flashcfg, List columns, List datas,Map map) {
        SAXBuilder builder = new SAXBuilder(false);
        //禁止解析外部实体
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {           
            String xmltemplet = flashcfg.getXmltemplet();
            
            xmltemplet = replaceParamValues(xmltemplet, map);
            
            // The template is turned into GBK bytes before parsing, so any encoding named in its
            // declaration should match GBK.
            ByteArrayInputStream stream = new ByteArrayInputStream(xmltemplet.getBytes("GBK"));
            
            Document doc = builder.build(stream);
            
            Element books = doc.getRootElement();
            
            //设置图形的"关于"菜单项
            Attribute showAboutMenuItem = books.getAttribute("showAboutMenuItem");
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
            
            Element categories = books.getChild("categories");
            // A missing type attribute counts as none, which is rejected below.
            String categoryType ="none";
            Attribute attr = categories.getAttribute("type");
            if(attr != null){
                categoryType = attr.getValue();
            }
            else{
                categoryType = "none";
            }
            if(categoryType.equalsIgnoreCase("row") || categoryType.equalsIgnoreCase("none")){
                throw new RuntimeException("category的type属性必须为group，不能为none或者row！");
            }
            
            List categorys = categories.getChildren("category");
            // A group type must have exactly one category element to serve as the pattern.
            if (categorys.size() > 1 && categoryType.equalsIgnoreCase("group")) {
                throw new RuntimeException("xml" + " 模板定义错误，categories的type属性冲突！");
            }
            
            Param categoryGroupFieldParam = null;
            // Used as an ordered set: keys keep first-seen order and repeats collapse. Rows with
            // groups A, B, A give the order A, B.
            Map categoryGroupMap = new LinkedHashMap();
            String[] categoryGroupArray = null;
            if(categoryType.equalsIgnoreCase("group")){
                
                Element category = categories.getChild("category");
                List attrs = category.getAttributes();
                Param[] params = findFieldParams(attrs);
                // Zero or several field parameters on the category both throw.
                if(params.length != 1){
                    throw new RuntimeException("category只支持一个字段进行分组，不支持多个字段进行分组的情况！");
                }
                categoryGroupFieldParam = params[0];
                //根据数据集中数据进行分组
                for(int i=0;i<datas.size();i++){
                    Map data = (Map)datas.get(i);
                    // Row maps are looked up by the lower-cased parameter name, so their keys must
                    // be lower case; a missing value groups under the empty string.
                    String groupValue = (String)data.get(categoryGroupFieldParam.paramName.toLowerCase());
                    if(groupValue==null){
                        groupValue="";
                    }
                    categoryGroupMap.put(groupValue, groupValue);
                    
                }
                
                categoryGroupArray = new String[categoryGroupMap.size()];
                Iterator categoryGroupIter = categoryGroupMap.keySet().iterator();
                int indexCategoryArray = 0;
                while(categoryGroupIter.hasNext()){
                    String group = (String)categoryGroupIter.next();
                    categoryGroupArray[indexCategoryArray] = group;
                    indexCategoryArray++;
                }
                
                //循环生成category
                Element categoryClone = null;
                for(int i=0;i<categoryGroupArray.length;i++){
                    String group = categoryGroupArray[i];
                    // The first category is cloned before it is filled, so the clone keeps the
                    // unfilled placeholder for later groups. With no rows the array is empty and
                    // the template category is left unfilled.
                    if(i==0){
                        Element firCategory = (Element)categorys.get(0);
                        categoryClone = (Element)firCategory.clone();
                        
                        setFieldValue(firCategory, categoryGroupFieldParam, group);
                            
                    }
                    else{
                        Element otrCategory = (Element)categoryClone.clone();
                        setFieldValue(otrCategory, categoryGroupFieldParam, group);
                        // getChildren returns JDOM's live list, so adding to it appends the new
                        // category to the categories element.
                        categorys.add(otrCategory);
                    }
                }
            }
            
            
          
            List datasets = books.getChildren("dataset");
            for(int i=0;i<datasets.size();i++){
                Element dataset = (Element)datasets.get(i);
                String datasetType = null;
                Attribute datasetAttr = dataset.getAttribute("type");
                if(datasetAttr == null){
                    datasetType = "none";
                }
                else{
                    datasetType = datasetAttr.getValue();
                }
                
                // Any other value, such as the column named in the message, is accepted.
                if(datasetType.equalsIgnoreCase("none") || datasetType.equalsIgnoreCase("row") || datasetType.equalsIgnoreCase("group")){
                    throw new RuntimeException("FlashChartDataColumnImpl只支持category type=group和dataset type=column的组合！");
                }
                List setList = dataset.getChildren("set");
                
                //循环生成set
                Element setEl = dataset.getChild("set");
                // Clone of the set taken before any filling; each group after the first gets a
                // fresh copy of it appended to the dataset, so set j lines up with category j.
                Element setClone = (Element)setEl.clone();
                for(int j=0;j<categoryGroupArray.length;j++){
                    String categoryGroup = categoryGroupArray[j];
                    
                    if(j!=0){
                        setEl = (Element)setClone.clone();
                        setList.add(setEl);
                    }
                    
                    boolean findflag=false;
                    for(int k=0;k<datas.size();k++){
                        Map data = (Map)datas.get(k);
                        String groupValue = (String)data.get(categoryGroupFieldParam.paramName.toLowerCase());
                        if(groupValue==null){
                            groupValue="";
                        }
                        // Only rows of the current group fill this set, and null or empty values
                        // become "0".
                        if(groupValue.equalsIgnoreCase(categoryGroup)){//只把这个组的数据填到set中
                            List attrs = setEl.getAttributes();
                            Param[] setParams = findFieldParams(attrs);
                            for(int n=0;n<setParams.length;n++){
                                Param setParam = setParams[n];
                                String value = (String)data.get(setParam.paramName.toLowerCase());
                                if(value==null || value.equals("")){
                                    value = "0";
                                }
                                setFieldValue(setEl, setParam, value);
                                // The flag is set only when at least one field parameter was
                                // filled.
                                findflag = true;
                            }
                            List helpAttrs = setEl.getAttributes();
                            Param[] helpParams = findHelpParams(helpAttrs);
                            
                            // Help parameters get their value from getHelpValue rather than from
                            // the row, again defaulting to "0".
                            for(int m=0;m<helpParams.length;m++){
                                Param helpParam = helpParams[m];
                                String value = getHelpValue(helpParam);
                                if(value==null || value.equals("")){
                                    value = "0";
                                }
                                setFieldValue(setEl, helpParam, value);
                            }
                            
                        }
                    }
                    // When no row of this group filled the set, every field parameter on it is set
                    // to "0".
                    if(!findflag){
                        List attrs = setEl.getAttributes();
                        Param[] setParams = findFieldParams(attrs);
                        for(int n=0;n<setParams.length;n++){
                            Param setParam = setParams[n];
                            String value = "0";
                            setFieldValue(setEl, setParam, value);
                        }
                    }
                    
                }
            }
            
            
            
            XMLOutputter outputter = new XMLOutputter();
            Format format = Format.getPrettyFormat();
            format.setEncoding("GBK");
            outputter.setFormat(format);
            String xml = outputter.outputString(doc);
            // Apostrophes are escaped before double quotes become single quotes, so the converted
            // quotes are not escaped as well.
            xml = xml.replace("'", "&apos;").replace('"', '\'');
            System.out.println(xml);
            return xml;
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

   

}
