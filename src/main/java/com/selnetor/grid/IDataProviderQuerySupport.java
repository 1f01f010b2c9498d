package com.selnetor.grid;

import com.selnetor.ba.dboper.FilterCondition;

import javax.servlet.http.HttpServletRequest;

/**
 * grid请求信息构造接口
 */
public interface IDataProviderQuerySupport {

  /**
   * putDefCondition
   * 通过request获取默认查询条件数组
   * @param request HttpServletRequest
   * @return FilterCondition[]
   */
  FilterCondition[] putDefCondition(HttpServletRequest request);
}
