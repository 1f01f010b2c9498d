/*
 * Produces chart XML in which each data row adds one category and, in every dataset, one set
 * element, so the column count grows with the row count. createXmlData fills $P tokens in the
 * template text, parses it and forces three fixed menu attributes onto the root. It then fills $F
 * tokens from each row map and $H tokens from getHelpValue. The first category, and the first set
 * of each dataset, serve as models: each is filled for row 0, and later rows use clones of an
 * unfilled copy.
 */
package com.selnetor.chart;

import com.selnetor.metadata.flash.Flashcfg;

import java.io.ByteArrayInputStream;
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

/**
 * Flash图表数据生成接口实现(方法二)
 *  无限列向右滚动
 * <p>Title:FlashChartDataScrollColumImpl.java</p>
 */
public class FlashChartDataScrollColumImpl extends FlashChartDataInterface
{

  /**
   * Records any failure in createXmlData before it is rethrown.
   */
  private static Log log = LogFactory.getLog(FlashChartDataScrollColumImpl.class.getName());

  @Override
  public String createXmlData(Flashcfg flashcfg,List columns,List datas,Map urlparams)
  {
    SAXBuilder builder = new SAXBuilder(false);
    //禁止解析外部实体
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    try
    {
      String xmltemplet = flashcfg.getXmltemplet();
      // Must run on the string before build, so that escaped $P values are inserted wherever they
      // appear in the template text.
      xmltemplet = replaceParamValues(xmltemplet, urlparams);
      // The template is encoded as GBK bytes, and the output declares GBK as well.
      ByteArrayInputStream stream = new ByteArrayInputStream(xmltemplet.getBytes("GBK"));
      Document doc = builder.build(stream);

      Element books = doc.getRootElement();
      //设置关于菜单
      Attribute showAboutMenuItem = books.getAttribute("showAboutMenuItem");
      // Each menu attribute is created if absent or overwritten if present; setAttribute then
      // attaches it to the root either way.
      if(showAboutMenuItem == null)
      {
        showAboutMenuItem = new Attribute("showAboutMenuItem", "1");
      }
      else
      {
        showAboutMenuItem.setValue("1");
      }
      books.setAttribute(showAboutMenuItem);

      Attribute aboutMenuItemLabel = books.getAttribute("aboutMenuItemLabel");
      if(aboutMenuItemLabel == null)
      {
        aboutMenuItemLabel = new Attribute("aboutMenuItemLabel", "Acme Charts");
      }
      else
      {
        aboutMenuItemLabel.setValue("Acme Charts");
      }
      books.setAttribute(aboutMenuItemLabel);

      Attribute aboutMenuItemLink = books.getAttribute("aboutMenuItemLink");
      if(aboutMenuItemLink == null)
      {
        aboutMenuItemLink = new Attribute("aboutMenuItemLink", "http://www.vendor.example");
      }
      else
      {
        aboutMenuItemLink.setValue("http://www.vendor.example");
      }
      books.setAttribute(aboutMenuItemLink);

      //categories元素
      Element categories = books.getChild("categories");
      Element category = categories.getChild("category");
      // The clone is taken before row 0 fills the original, so later copies still carry the
      // unfilled placeholders.
      Element categoryClone = (Element)category.clone();
      // getChildren returns a live list, so adding to it appends new categories inside the
      // categories element. With no rows, the original category stays with its tokens unfilled; a
      // missing categories or category element throws and is rethrown as a RuntimeException.
      List categoryList = categories.getChildren("category");
      //设置categories数据
      for(int k=0;k<datas.size();k++)
      {
        Map data = (Map)datas.get(k);
        if(k!=0)
        {
          category = (Element)categoryClone.clone();
          categoryList.add(category);
        }
        Param[] categoryParams = findFieldParams(category.getAttributes());
        for(int p=0;p<categoryParams.length;p++)
        {
          Param categoryParam = categoryParams[p];
          // Row keys are looked up by the lowercased token name, so "$F{SaleAmt}" reads "saleamt";
          // a missing or empty value becomes "0".
          String value = (String)data.get(categoryParam.paramName.toLowerCase());
          if(value==null||value.equals("")) value="0";
          setFieldValue(category,categoryParam,value);
        }
        
        Param[] helpParams = findHelpParams(category.getAttributes());
        for(int p=0;p<helpParams.length;p++)
        {
          Param helpParam = helpParams[p];
          // Help tokens are evaluated once per element per row, so the helper method runs
          // datas.size() times for each element.
          String value = this.getHelpValue(helpParam);
          if(value==null||value.equals("")) value="0";
          setFieldValue(category,helpParam,value);
        }
      }

      //设置set
      List datasetList = books.getChildren("dataset");
      // Each dataset is handled on its own: its first set is filled for row 0 and one cloned set
      // is appended for each later row.
      for(int i=0;i<datasetList.size();i++)
      {
        Element dataset = (Element)datasetList.get(i);
        Element setElement = dataset.getChild("set");
        List setElementList = dataset.getChildren("set");
        // Same clone-before-fill rule as for category, so every appended set starts from the
        // template's tokens.
        Element setElementClone = (Element)setElement.clone();

        for(int k=0;k<datas.size();k++)
        {
          Map data = (Map)datas.get(k);
          if(k!=0)
          {
            setElement = (Element)setElementClone.clone();
            setElementList.add(setElement);
          }
          Param[] setElementParams = findFieldParams(setElement.getAttributes());
          for(int p=0;p<setElementParams.length;p++)
          {
            Param setElementParam = setElementParams[p];
            String value = (String)data.get(setElementParam.paramName.toLowerCase());
            if(value==null||value.equals("")) value="0";
            setFieldValue(setElement,setElementParam,value);
          }
          
          Param[] helpParams = findHelpParams(setElement.getAttributes());
          for(int p=0;p<helpParams.length;p++)
          {
            Param helpParam = helpParams[p];
            String value = this.getHelpValue(helpParam);
            if(value==null||value.equals("")) value="0";
            setFieldValue(setElement,helpParam,value);
          }
        }
      }

      XMLOutputter outputter = new XMLOutputter();
      Format format = Format.getPrettyFormat();
      format.setEncoding("GBK");
      outputter.setFormat(format);
      String xml = outputter.outputString(doc);
      // Apostrophes are escaped, then attribute delimiters become single quotes. Any literal double
      // quote in text content is turned into a single quote as well.
      xml = xml.replace("'", "&apos;").replace('"', '\'');
      System.out.println(xml);

      return xml;
    }
    catch(Exception e)
    {
      // Logs the failure and rethrows it unchecked with the original as its cause, so callers
      // never receive partial XML.
      log.error(e.getMessage(),e);
      throw new RuntimeException(e);
    }
  }

}
