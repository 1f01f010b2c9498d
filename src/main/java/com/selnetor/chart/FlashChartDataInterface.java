/*
 * Base for generators that turn a chart template string into XML by filling placeholder tokens of
 * the form $C{..}, $F{..}, $H{..} and $P{..}. Each subclass's createXmlData first calls
 * replaceParamValues on the raw template text to fill $P tokens from request values, then parses
 * the result. It then uses the find*Params methods on each element's attributes to locate $F and
 * $H tokens, and setFieldValue to write their values. $H values come from getHelpValue, which
 * calls a no-argument method by reflection.
 */
package com.selnetor.chart;

import com.selnetor.metadata.flash.Flashcfg;
import com.selnetor.utils.i18n.HelixMessageResourcesFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.MessageResources;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Flash表格数据生成抽象类
 * <p>Title:FlashChartDataInterface.java</p>
 */
public abstract class FlashChartDataInterface
{

  /**
   * Used only by getHelpValue to record reflection failures.
   */
  private static Log log = LogFactory.getLog(FlashChartDataInterface.class.getName());

  /**
   * Compared case-insensitively with an element's type attribute; FlashChartDataSingleImpl repeats
   * elements only for TYPE_ROW, and any other value leaves the element as parsed.
   */
  public static final String TYPE_NONE = "none";  //不必设置type具体项
  public static final String TYPE_ROW = "row";  //根据实际记录数设置具体项
  public static final String TYPE_GROUP = "group";  //按照区域分组
  public static final String TYPE_COLUMN = "column";  //按照列设置项

  /**
   * Name of the attribute whose value selects one of the TYPE_ constants.
   */
  public static final String TYPE_KEY = "type";

  /**
   * Each pattern matches a dollar sign, a letter and braces whose content has no closing brace, so
   * "$F{amount}" is one token; an empty name such as "$F{}" also matches.
   */
  public static final String REGEX_COLUMN = "\\$C\\{[^\\}]*\\}";
  public static final String REGEX_FIELD = "\\$F\\{[^\\}]*\\}";
  public static final String REGEX_PARAM = "\\$P\\{[^\\}]*\\}";
  public static final String REGEX_HELP = "\\$H\\{[^\\}]*\\}";

  /**
   * Stored in Param.paramType by findParams and compared case-insensitively by the find*Params
   * filters.
   */
  public static final String PARAMSTYPE_COLUMN = "COLUMN";
  public static final String PARAMSTYPE_FIELD = "FIELD";
  public static final String PARAMSTYPE_PARAM = "PARAM";
  public static final String PARAMSTYPE_HELP = "HELP";

  public static MessageResources msgResource = null;

  static
  {
    // Built once when the class loads, with an empty string as the argument, and shared by this
    // class and every subclass.
    msgResource = HelixMessageResourcesFactory.createFactory().createResources("");
  }

  /**
   * 生成XML数据方法
   * @param flashcfg
   * @param columns
   * @param datas
   * @param urlparams
   * @return
   */
  public abstract String createXmlData(Flashcfg flashcfg,List columns,List datas,Map urlparams);

  /**
   * 设置项参数值
   * @param el
   * @param param
   * @param value
   */
  public void setFieldValue(Element el,Param param,String value)
  {
    // A null value becomes empty so that the token is removed; String.replace would throw on null.
    if(value==null) value = "";
    List attrs = el.getAttributes();
    for(int i=0;i<attrs.size();i++)
    {
      Attribute attr = (Attribute)attrs.get(i);
      String oldValue = attr.getValue();
      // Replaces every literal occurrence of the token text, not a regex, in every attribute of
      // the element. A token such as "$F{amt}" used in both a value and a label attribute is
      // therefore filled in one call, and attributes without the token are rewritten unchanged.
      String newValue = oldValue.replace(param.regex,value);
      attr.setValue(newValue);
    }
  }

  /**
   * 找到attribute属性中的字段变量
   * @param attrs
   * @return
   */
  public Param[] findFieldParams(List attrs)
  {
    // Scans each attribute value with findParams and keeps only FIELD tokens. A token repeated in
    // two attributes is listed twice, but after the first setFieldValue the second finds nothing
    // left to replace.
    List fieldList = new ArrayList();
    for(int i=0;i<attrs.size();i++)
    {
      Attribute attr = (Attribute)attrs.get(i);
      String value = attr.getValue();
      Param[] params = findParams(value);
      for(int j=0;j<params.length;j++)
      {
        Param param = params[j];
        if(param.paramType.equalsIgnoreCase(PARAMSTYPE_FIELD))
        {
          fieldList.add(param);
        }
      }
    }
    Param[] fieldParams = new Param[fieldList.size()];
    fieldList.toArray(fieldParams);
    return fieldParams;
  }

  /**
   * 找到attribute属性中的字段列变量
   * @param attrs
   * @return
   */
  public Param[] findColumnParams(List attrs)
  {
    // Same scan as findFieldParams, keeping only COLUMN tokens.
    List columnList = new ArrayList();
    for(int i=0;i<attrs.size();i++)
    {
      Attribute attr = (Attribute)attrs.get(i);
      String value = attr.getValue();
      Param[] params = findParams(value);
      for(int j=0;j<params.length;j++)
      {
        Param param = params[j];
        if(param.paramType.equalsIgnoreCase(PARAMSTYPE_COLUMN))
        {
          columnList.add(param);
        }
      }
    }
    Param[] columnParams = new Param[columnList.size()];
    columnList.toArray(columnParams);
    return columnParams;
  }

  /**
   * 找到attribute属性中的参数变量
   * @param attrs
   * @return
   */
  public Param[] findParamParams(List attrs)
  {
    // Same scan as findFieldParams, keeping only PARAM tokens.
    List paramList = new ArrayList();
    for(int i=0;i<attrs.size();i++)
    {
      Attribute attr = (Attribute)attrs.get(i);
      String value = attr.getValue();
      Param[] params = findParams(value);
      for(int j=0;j<params.length;j++)
      {
        Param param = params[j];
        if(param.paramType.equalsIgnoreCase(PARAMSTYPE_PARAM))
        {
          paramList.add(param);
        }
      }
    }
    Param[] paramParams = new Param[paramList.size()];
    paramList.toArray(paramParams);
    return paramParams;
  }

  /**
   * 找到attribute属性中的帮助变量
   * @param attrs
   * @return
   */
  public Param[] findHelpParams(List attrs)
  {
    // Same scan as findFieldParams, keeping only HELP tokens; the subclasses pass these to
    // getHelpValue.
    List helpList = new ArrayList();
    for(int i=0;i<attrs.size();i++)
    {
      Attribute attr = (Attribute)attrs.get(i);
      String value = attr.getValue();
      Param[] params = findParams(value);
      for(int j=0;j<params.length;j++)
      {
        Param param = params[j];
        if(param.paramType.equalsIgnoreCase(PARAMSTYPE_HELP))
        {
          helpList.add(param);
        }
      }
    }
    Param[] helpParams = new Param[helpList.size()];
    helpList.toArray(helpParams);
    return helpParams;
  }

  /**
   * 替换固定参数变量
   * @param xml
   * @param map
   * @return
   */
  public String replaceParamValues(String xml,Map map)
  {
    // Works on the raw template text before parsing, so $P tokens are replaced anywhere in it, in
    // element text as well as in attributes.
    StringBuffer sb=new StringBuffer();
    Pattern pattern = Pattern.compile(REGEX_PARAM);
    Matcher matcher = pattern.matcher(xml);

    for(boolean result=matcher.find();result;result=matcher.find())
    {
      String matched=matcher.group();
      int begin = matched.indexOf("{");
      int end = matched.indexOf("}");
      // Takes the text between the braces, so "$P{region}" looks up the key "region"; the cast
      // below requires map values to be Strings.
      String paramName = matched.substring(begin+1, end);
      String paramValue = (String)map.get(paramName);
      // A missing key yields "0", so "$P{region}" with no "region" entry becomes 0 in the output.
      if(paramValue==null) paramValue = "0";
      // Escaping first keeps a value from breaking the template markup before it is parsed, so
      // "a&b" becomes "a&amp;b". quoteReplacement makes '$' and '\' literal instead of group
      // references.
      matcher.appendReplacement(sb, Matcher.quoteReplacement(escapeXml(paramValue)));
    }
    // Copies the text after the last match; with no matches the whole input is returned unchanged.
    matcher.appendTail(sb);

    return sb.toString();
  }

  /**
   * 转义XML特殊字符
   * @param value
   * @return
   */
  protected static String escapeXml(String value)
  {
    // Copies each character, replacing the five XML-special ones with entities; for example "<5'"
    // becomes "&lt;5&apos;". A null value throws at value.length(), but replaceParamValues never
    // passes one because it substitutes "0".
    StringBuffer sb = new StringBuffer(value.length());
    for(int i=0;i<value.length();i++)
    {
      char c = value.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Returns all COLUMN tokens, then FIELD, then HELP, then PARAM, each group in order of appearance
   * rather than interleaved by position. src must be non-null.
   */
  public Param[] findParams(String src)
  {
    // Patterns are compiled on every call, and each of the four passes scans the whole string.
    List paramList = new ArrayList();
    boolean result = false;

    Pattern columnPattern = Pattern.compile(REGEX_COLUMN);
    Matcher columnMatcher = columnPattern.matcher(src);
    for(result=columnMatcher.find();result;result=columnMatcher.find())
    {
      String matched=columnMatcher.group();
      Param param = createParam(matched, PARAMSTYPE_COLUMN);
      paramList.add(param);
    }

    Pattern fieldPattern = Pattern.compile(REGEX_FIELD);
    Matcher fieldMatcher = fieldPattern.matcher(src);
    for(result=fieldMatcher.find();result;result=fieldMatcher.find())
    {
      String matched=fieldMatcher.group();
      Param param = createParam(matched, PARAMSTYPE_FIELD);
      paramList.add(param);
    }

    Pattern helpPattern = Pattern.compile(REGEX_HELP);
    Matcher helpMatcher = helpPattern.matcher(src);
    for(result=helpMatcher.find();result;result=helpMatcher.find())
    {
      String matched=helpMatcher.group();
      Param param = createParam(matched, PARAMSTYPE_HELP);
      paramList.add(param);
    }

    // PARAM tokens come last, after HELP, as the method comment above describes.
    Pattern paramPattern = Pattern.compile(REGEX_PARAM);
    Matcher paramMatcher = paramPattern.matcher(src);
    for(result=paramMatcher.find();result;result=paramMatcher.find())
    {
      String matched=paramMatcher.group();
      Param param = createParam(matched, PARAMSTYPE_PARAM);
      paramList.add(param);
    }

    Param[] paramArray = new Param[paramList.size()];
    paramList.toArray(paramArray);

    return paramArray;
  }
  
  /**
   * 创建Param
   * @param regex
   * @param paramType
   * @return
   */
  public Param createParam(String regex,String paramType)
  {
    // The regex field holds the literal matched token, not a pattern, because setFieldValue
    // replaces it as plain text.
    Param param = new Param();
    param.paramType = paramType;
    param.regex = regex;

    int begin = regex.indexOf("{");
    int end = regex.indexOf("}");
    // The name runs from the first '{' to the first '}', so "$H{a.B.m()}" gives "a.B.m()".
    param.paramName = regex.substring(begin+1, end);

    return param;
  }
  
  /**
   * 通过反射调用帮助类方法获取帮助项值
   * @param helpParam
   * @return
   */
  public String getHelpValue(Param helpParam)
  {
    // Splits the name at its last dot, so "pkg.Helper.today()" gives class "pkg.Helper" and method
    // "today()", which is trimmed at "(" to "today". Anything between the parentheses is ignored,
    // so the method must take no arguments. A name with no dot throws
    // StringIndexOutOfBoundsException here, before the try block.
    String paramName = helpParam.paramName;
    int index = paramName.lastIndexOf(".");
    String className = paramName.substring(0, index);
    String methodName = paramName.substring(index+1);
    if(methodName.indexOf("(")>=0)
    {
      int loc = methodName.indexOf("(");
      methodName = methodName.substring(0, loc);
    }

    String value = null;
    try
    {
      // A new instance is created on every call through the no-argument constructor, and the
      // result is cast to String. Any failure, such as a missing class or method or a non-String
      // result, is logged and returns null, which both subclasses turn into "0".
      Class cls = Class.forName(className);
      Object obj = cls.newInstance();
      Method method = cls.getMethod(methodName);
      value = (String)method.invoke(obj);
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage(),ex);
    }

    return value;
  }

}
