package com.selnetor.chart;

/**
 * One placeholder found in an attribute. regex is the literal matched token, used with
 * String.replace, not as a pattern.
 */
class Param
{
  String paramType; //参数变量类型,column/field/help/param
  String paramName; //参数变量名
  String regex; //参数变量表达式
}
