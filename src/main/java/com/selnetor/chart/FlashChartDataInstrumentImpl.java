/*
 * Builds gauge-chart XML from a configured template. URL parameters are replaced in the template
 * text, the text is parsed without external entities, and fixed about-menu attributes are set on
 * the root. The first dial under dials is filled from the first record, and a clone is appended
 * for each further record. Field values come from the record by lower-cased name and help values
 * come from getHelpValue, with null or empty values written as 0. Output is pretty-printed in GBK
 * with its double quotes turned into single quotes.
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
 * Flash图表数据生成接口实现(仪表盘)
 *  dials下的第一个dial按每条记录复制一个指针
 * <p>Title:FlashChartDataInstrumentImpl.java</p>
 */
public class FlashChartDataInstrumentImpl extends FlashChartDataInterface
{

  private static Log log = LogFactory.getLog(FlashChartDataInstrumentImpl.class.getName());

  @Override
  public String createXmlData(Flashcfg flashcfg,List columns,List datas,Map urlparams)
  {
    // false turns off DTD validation; the two features below stop external entities from being
    // resolved.
    SAXBuilder builder = new SAXBuilder(false);
    //禁止解析外部实体
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    try
    {
      String xmltemplet = flashcfg.getXmltemplet();
      xmltemplet = replaceParamValues(xmltemplet, urlparams);
      ByteArrayInputStream stream = new ByteArrayInputStream(xmltemplet.getBytes("GBK"));
      Document doc = builder.build(stream);

      Element books = doc.getRootElement();
      //设置关于菜单
      Attribute showAboutMenuItem = books.getAttribute("showAboutMenuItem");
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

      //每条记录一个dial
      Element dials = books.getChild("dials");
      Element dial = dials.getChild("dial");
      // The clone is taken before the first dial is filled, so each added dial starts from the
      // placeholders.
      Element dialClone = (Element)dial.clone();
      // getChildren returns the live child list in JDOM, so adding to it appends the dial to dials
      // in the document.
      List dialList = dials.getChildren("dial");
      // With no records, the template dial stays in the output unfilled.
      for(int k=0;k<datas.size();k++)
      {
        Map data = (Map)datas.get(k);
        if(k!=0)
        {
          dial = (Element)dialClone.clone();
          // Appended after the existing dial children, so a template with one dial and three
          // records ends up with three filled dials in record order.
          dialList.add(dial);
        }
        Param[] dialParams = findFieldParams(dial.getAttributes());
        for(int p=0;p<dialParams.length;p++)
        {
          Param dialParam = dialParams[p];
          // Record values are cast to String; a value of another type throws ClassCastException,
          // which reaches the caller as a RuntimeException.
          String value = (String)data.get(dialParam.paramName.toLowerCase());
          if(value==null||value.equals("")) value="0";
          setFieldValue(dial,dialParam,value);
        }

        Param[] helpParams = findHelpParams(dial.getAttributes());
        for(int p=0;p<helpParams.length;p++)
        {
          Param helpParam = helpParams[p];
          String value = this.getHelpValue(helpParam);
          if(value==null||value.equals("")) value="0";
          setFieldValue(dial,helpParam,value);
        }
      }

      XMLOutputter outputter = new XMLOutputter();
      Format format = Format.getPrettyFormat();
      format.setEncoding("GBK");
      outputter.setFormat(format);
      String xml = outputter.outputString(doc);
      // Apostrophes are escaped first so that turning double quotes into single quotes keeps
      // attribute values delimited.
      xml = xml.replace("'", "&apos;").replace('"', '\'');
      System.out.println(xml);

      return xml;
    }
    catch(Exception e)
    {
      log.error(e.getMessage(),e);
      throw new RuntimeException(e);
    }
  }

}
