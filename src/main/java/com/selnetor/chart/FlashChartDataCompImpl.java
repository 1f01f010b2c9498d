/*
 * Builds combination-chart XML from a configured template. URL parameters are substituted into the
 * template text, the result is parsed with external entities off, and fixed about-menu attributes
 * are set on the root. Records are grouped once for the categories element and once for each
 * dataset element. expand clones the template element once per group and fills it from that
 * group's first record, and each dataset copy then gets one set per category group. The document
 * is pretty-printed in GBK, and its double quotes are turned into single quotes before it is
 * returned.
 */
package com.selnetor.chart;

import com.selnetor.metadata.flash.Flashcfg;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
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

/**
 * Flash图表数据生成接口实现(组合)
 * categories和dataset的type：row 每条记录一项，group 按项中字段的值分组，column 一个dataset对应一列
 * ($C{列名}为列的标签)，none 不展开。每个dataset在每个category下有一个set，没有对应记录时字段为0。
 * <p>Title:FlashChartDataCompImpl.java</p>
 */
public class FlashChartDataCompImpl extends FlashChartDataInterface
{

  private static Log log = LogFactory.getLog(FlashChartDataCompImpl.class.getName());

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
      // The template is encoded as GBK bytes; characters GBK cannot represent are replaced, as
      // String.getBytes does.
      ByteArrayInputStream stream = new ByteArrayInputStream(xmltemplet.getBytes("GBK"));
      Document doc = builder.build(stream);

      Element books = doc.getRootElement();

      //设置关于菜单
      Attribute showAboutMenuItem = books.getAttribute("showAboutMenuItem");
      // Each attribute is created when missing and overwritten when present, so any value set in
      // the template is replaced.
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

      //生成category，每项对应的记录
      Element categories = books.getChild("categories");
      // Only the first category child serves as the template. A missing categories or category
      // element causes a NullPointerException, which reaches the caller as a RuntimeException.
      Element category = categories.getChild("category");
      List categoryGroups = groupDatas(datas, categories, category);
      expand(category, categoryGroups);

      //生成dataset及其中每个category的set
      List datasetList = new ArrayList(books.getChildren("dataset"));
      // The datasets are copied into a new list first, because expand inserts clones into the
      // root's live child list. Iterating over the copy visits only the template datasets.
      for(int i=0;i<datasetList.size();i++)
      {
        Element dataset = (Element)datasetList.get(i);
        // This is a fresh copy of the unfilled set. The first set in each dataset is filled in
        // place, so the sets for later categories are cloned from this copy.
        Element setClone = (Element)dataset.getChild("set").clone();
        List datasetGroups = groupDatas(datas, dataset, dataset);
        List datasets = expand(dataset, datasetGroups);
        for(int k=0;k<datasets.size();k++)
        {
          // datasetGroups and datasets line up by index, because expand returns one element per
          // group.
          List groupDatas = (List)datasetGroups.get(k);
          Element set = ((Element)datasets.get(k)).getChild("set");
          for(int j=0;j<categoryGroups.size();j++)
          {
            // A new set is appended to the dataset for each category after the first. With three
            // category groups, each dataset ends up with three sets in category order.
            if(j != 0)
            {
              set = (Element)setClone.clone();
              ((Element)datasets.get(k)).addContent(set);
            }
            //本组中属于该category的第一条记录
            Map data = null;
            List categoryDatas = (List)categoryGroups.get(j);
            // Picks the first record of this dataset group that also belongs to the category
            // group, comparing records with List.contains, which uses map equality. With no
            // overlap, data stays null and fill writes 0 for every field.
            for(int n=0;n<groupDatas.size() && data==null;n++)
            {
              if(categoryDatas.contains(groupDatas.get(n))) data = (Map)groupDatas.get(n);
            }
            fill(set, data);
          }
        }
      }

      XMLOutputter outputter = new XMLOutputter();
      Format format = Format.getPrettyFormat();
      format.setEncoding("GBK");
      outputter.setFormat(format);
      String xml = outputter.outputString(doc);
      // Apostrophes become &apos; before the double quotes become single quotes, so attribute
      // values stay delimited. For example, a="it's" becomes a='it&apos;s'.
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

  /**
   * 按typeEl的type把记录分组：row 每条一组，group 按el中字段的值分组，其他 全部记录一组
   */
  private List groupDatas(List datas,Element typeEl,Element el)
  {
    // A missing type attribute counts as TYPE_NONE, and row and group are matched ignoring case.
    // For example, under group, three records whose grouped fields read x, y, x form two groups,
    // [r1, r3] and [r2], kept in first-seen order by the LinkedHashMap.
    String type = typeEl.getAttributeValue(TYPE_KEY, TYPE_NONE);
    Param[] params = findFieldParams(el.getAttributes());
    Map groups = new LinkedHashMap();
    for(int k=0;k<datas.size();k++)
    {
      Map data = (Map)datas.get(k);
      Object key = "";
      // The key is the record index, so every record gets its own group, even an exact duplicate.
      if(type.equalsIgnoreCase(TYPE_ROW)) key = new Integer(k);
      if(type.equalsIgnoreCase(TYPE_GROUP))
      {
        StringBuffer sb = new StringBuffer();
        // Field values are joined with a newline after each. A missing value appends the text
        // null, and record keys are looked up by lower-cased param name.
        for(int p=0;p<params.length;p++) sb.append(data.get(params[p].paramName.toLowerCase())).append('\n');
        key = sb.toString();
      }
      List group = (List)groups.get(key);
      if(group == null)
      {
        group = new ArrayList();
        groups.put(key, group);
      }
      group.add(data);
    }
    // An empty datas list gives an empty list of groups.
    return new ArrayList(groups.values());
  }

  /**
   * 每组一个el(其后的复制)，用组的第一条记录填充，返回这些项
   */
  private List expand(Element el,List groups)
  {
    // The clone is taken before fill changes el, so later copies still hold the placeholders.
    Element clone = (Element)el.clone();
    List els = new ArrayList();
    Element parent = el.getParentElement();
    for(int k=0;k<groups.size();k++)
    {
      // The first group reuses el itself. With no groups, el is left unfilled and an empty list is
      // returned.
      Element item = el;
      if(k != 0)
      {
        item = (Element)clone.clone();
        // Each copy goes right after the previous item, which keeps the group order and the
        // original position among the siblings.
        parent.addContent(parent.indexOf((Element)els.get(k-1))+1, item);
      }
      fill(item, (Map)((List)groups.get(k)).get(0));
      els.add(item);
    }
    return els;
  }

  /**
   * 填充字段(没有值为0)、列标签和帮助项
   */
  private void fill(Element el,Map data)
  {
    Param[] params = findFieldParams(el.getAttributes());
    for(int p=0;p<params.length;p++)
    {
      // Null data, meaning no matching record, gives null for every field. Record keys are
      // lower-cased param names, and a null or empty value becomes 0.
      String value = data==null ? null : (String)data.get(params[p].paramName.toLowerCase());
      if(value==null||value.equals("")) value="0";
      setFieldValue(el,params[p],value);
    }
    params = findColumnParams(el.getAttributes());
    for(int p=0;p<params.length;p++)
    {
      // Column params take their label from msgResource and fall back to the param name when it
      // has none.
      String label = msgResource.getMessage(params[p].paramName);
      setFieldValue(el,params[p],label==null ? params[p].paramName : label);
    }
    params = findHelpParams(el.getAttributes());
    for(int p=0;p<params.length;p++)
    {
      String value = this.getHelpValue(params[p]);
      if(value==null||value.equals("")) value="0";
      setFieldValue(el,params[p],value);
    }
  }

}
