/*
 * Contract for calculators that SimpleUtil.getCalcValue loads by class name and calls with the
 * session.
 */
package com.selnetor.pub.utils;

import com.selnetor.ba.SessionContext;

public interface CalcValue {
	public Object getValue(SessionContext sc,Object obj);
}
