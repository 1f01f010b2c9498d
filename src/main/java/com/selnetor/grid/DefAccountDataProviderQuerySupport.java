/*
 * Supplies the default grid filter that limits rows to the logged-in account, taking the
 * SessionContext stored under "session_context" and returning one condition: account_id equal to
 * that account's id.
 */
package com.selnetor.grid;

import com.selnetor.ba.SessionContext;
import com.selnetor.ba.dboper.FilterCondition;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 过滤account_id
 */
public class DefAccountDataProviderQuerySupport implements IDataProviderQuerySupport{
  public DefAccountDataProviderQuerySupport() {
  }

  /**
   * putDefCondition
   *
   * @param request HttpServletRequest
   * @return FilterCondition[]
   */
  public FilterCondition[] putDefCondition(HttpServletRequest request)
  {
    HttpSession session = request.getSession();
    SessionContext sc = (SessionContext)session.getAttribute("session_context");
    // Without a session context the method throws instead of returning an empty array, so it never
    // yields a query with no account filter.
    if(sc == null)
      throw new RuntimeException("您还没有登陆，请重新登陆");
    String account_id = sc.getAccount().getAccountId();

    FilterCondition[] conditions = new FilterCondition[1];
    conditions[0] = new FilterCondition("account_id","oper_equal",account_id);
    return conditions;
  }
}
