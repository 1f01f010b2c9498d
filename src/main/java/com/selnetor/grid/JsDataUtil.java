/*
 * Hands out number formatters with exactly two or four fraction digits, at least one integer digit
 * and no grouping; each template is built once on first use and callers get a clone.
 */
package com.selnetor.grid;

import java.text.NumberFormat;

/**
 * js数值型字段格式化类
 */
public class JsDataUtil {
  private static NumberFormat precision2Pormatter = null;
  private static NumberFormat precision4Pormatter = null;
  public static int NUMERIC2=717;
  public static int NUMERIC4=727;
  
  /**
   * synchronized guards the lazy creation, and the clone lets a caller change its formatter
   * without touching the shared template; 0.5 formats as "0.50" and 1234.5 as "1234.50", with the
   * decimal sign taken from the default locale.
   */
  public static synchronized NumberFormat getP2Formatter(){
    if(precision2Pormatter ==null){
      precision2Pormatter =  NumberFormat.getNumberInstance() ;
      precision2Pormatter.setMinimumFractionDigits(2);
      precision2Pormatter.setMaximumFractionDigits(2);
      precision2Pormatter.setMinimumIntegerDigits(1);
      precision2Pormatter.setGroupingUsed(false);
    }
    return (NumberFormat) precision2Pormatter.clone();
  }
  
  /**
   * Same scheme with four digits: 3.14159 formats as "3.1416".
   */
  public static synchronized NumberFormat getP4Formatter(){
    if(precision4Pormatter==null){
      precision4Pormatter =  NumberFormat.getNumberInstance() ;
      precision4Pormatter.setMinimumFractionDigits(4);
      precision4Pormatter.setMaximumFractionDigits(4);
      precision4Pormatter.setMinimumIntegerDigits(1);
      precision4Pormatter.setGroupingUsed(false);
    }
    return (NumberFormat) precision4Pormatter.clone();
  }
  
  public static void main(String[] args){
    String v = JsDataUtil.getP2Formatter().format("400000000000000000");
    System.err.println(v);
  }
  
}
