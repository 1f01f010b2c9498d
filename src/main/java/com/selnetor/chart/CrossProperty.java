/*
 * Holds one x-axis value and its series-to-y-value map for CrossData.
 */
package com.selnetor.chart;

import java.util.HashMap;
import java.util.Map;

class CrossProperty
{
    public String xaxis = new String();
    public Map map = new HashMap();
}
