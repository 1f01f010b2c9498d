/*
 * Implements ChartInterface with a makeChart that returns null without reading its chart or result
 * set; main only creates an instance.
 */
package com.selnetor.chart;

import com.selnetor.metadata.chart.Chart;

import java.awt.image.BufferedImage;
import java.sql.ResultSet;

public class MetersChartImpl implements ChartInterface
{

  public BufferedImage makeChart(Chart chart,ResultSet rs) throws Exception
  {
    return null;
  }  
  
  public static void main(String[] args)
  {
    new MetersChartImpl();
  }
  
}
