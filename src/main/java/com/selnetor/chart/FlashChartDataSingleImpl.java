/*
 * Produces chart XML with a flat list of set elements under the root. It fills $P tokens, parses
 * the template and sets the same fixed root menu attributes as FlashChartDataScrollColumImpl. It
 * then reads the type attribute of the single set element. Only the row type repeats that element
 * once per data row, filling its $F and $H values; every other case returns the template as
 * parsed.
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
 * Flash图表数据生成接口实现(方法一)
 * <p>Title:FlashChartDataSingleImpl.java</p>
 */
public class FlashChartDataSingleImpl extends FlashChartDataInterface
{

  /**
   * Records any failure in createXmlData before it is rethrown.
   */
  private static Log log = LogFactory.getLog(FlashChartDataSingleImpl.class.getName());
  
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
      // Runs on the raw string before parsing, so $P tokens anywhere in the template are filled.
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
      
      //确定set项类型,多个set项时不做处理
      String settype = TYPE_NONE;
      List setList = books.getChildren("set");
      // With several set elements the template's own sets are kept as they are. With exactly one,
      // its type attribute decides, defaulting to none. With no set element at all, setEl is null
      // and the next call throws, which ends up as a RuntimeException.
      if(setList.size()>1)
      {
        settype = TYPE_NONE;
      }
      else
      {
        Element setEl = books.getChild("set");
        Attribute attr = setEl.getAttribute(TYPE_KEY);
        if(attr!=null)
        {
          settype = attr.getValue();
        }
      }
      
      Element setEl = books.getChild("set");
      // Cloned before any filling so that each appended copy still carries the placeholders.
      Element cloneSetEl = (Element)setEl.clone();
      
      //根据实际记录数复制set项
      if(settype.equalsIgnoreCase(TYPE_ROW))
      {
        // With no rows the loop does nothing and the original set keeps its unfilled tokens.
        for(int k=0;k<datas.size();k++)
        {
          Map data = (Map)datas.get(k);
          if(k != 0)
          {
            setEl = (Element)cloneSetEl.clone();
            // setList is the root's live child list, so each clone is appended after the existing
            // set elements.
            setList.add(setEl);
          }
  
          Param[] setParams = findFieldParams(setEl.getAttributes());
          for(int p=0;p<setParams.length;p++)
          {
            Param setParam = setParams[p];
            // Looks up the lowercased token name; a missing or empty value becomes "0".
            String value = (String)data.get(setParam.paramName.toLowerCase());
            if(value==null||value.equals("")) value="0";
            setFieldValue(setEl,setParam,value);
          }
          
          Param[] helpParams = findHelpParams(setEl.getAttributes());
          for(int p=0;p<helpParams.length;p++)
          {
            Param helpParam = helpParams[p];
            // The helper method is invoked once per row for each help token.
            String value = this.getHelpValue(helpParam);
            if(value==null||value.equals("")) value="0";
            setFieldValue(setEl,helpParam,value);
          }
        }
      }
      
      XMLOutputter outputter = new XMLOutputter();
      Format format = Format.getPrettyFormat();
      format.setEncoding("GBK");
      outputter.setFormat(format);
      String xml = outputter.outputString(doc);
      // Escapes apostrophes, then turns attribute delimiters into single quotes, and any literal
      // double quote in text content too.
      xml = xml.replace("'", "&apos;").replace('"', '\'');
      System.out.println(xml);

      return xml;
    }
    catch(Exception e)
    {
      log.error(e.getMessage(),e);
      // Logs the failure and rethrows it unchecked, keeping the original exception as the cause.
      throw new RuntimeException(e);
    }
  }

}
