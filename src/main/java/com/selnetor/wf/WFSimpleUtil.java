/*
 * Counts whole calendar months between dates, ignoring the day: each date becomes year*12+month
 * and the two counts are subtracted.
 */
package com.selnetor.wf;

import com.selnetor.utils.Const;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Title:        工作流程通用辅助函数集合
 * Description:
 *
 */

public class WFSimpleUtil {

  private static Log log = LogFactory.getLog( WFSimpleUtil.class );

  /**
   * 返回指定的两个日期间隔的月份数(d1-d2)
   * @param d1 Date
   * @param d2 Date
   * @return int
   */
  public int monthNum( Date d1, Date d2 )
  {
    // A null d1 means now; d2 must be non-null, since setTime needs a date.
    if ( d1 == null ) d1 = new Date();

    Calendar c1 = Calendar.getInstance();
    c1.setTime(d1);
    Calendar c2 = Calendar.getInstance();
    c2.setTime(d2);

    // Example: 1 March and 28 February of year Y give (Y*12+2)-(Y*12+1)=1, although they are one
    // day apart.
    int m1 = c1.get(Calendar.YEAR) * 12 + c1.get(Calendar.MONTH);
    int m2 = c2.get(Calendar.YEAR) * 12 + c2.get(Calendar.MONTH);

    return ( m1 - m2 );
  }

  /**
   * 计算d到当前的月份的时间长度
   * @param d1 String
   * @return int
   */
  public int monthNum( String d1 ) {
    Date d = null;
    if ( d1 == null ) {
      log.error("日期为空");
      return 0;
    }
    try {
      d = Const.SIMPLE_DATE_FORMAT.parse( d1 );
    }
    catch ( ParseException ex ) {
      return 0;
    }
    // Now minus the parsed date: positive for past dates, negative for future ones; null or
    // unparseable input returns 0, the same as a date in the current month.
    return monthNum(new Date(), d);
  }

}
