/*
 * Contract for chart renderers: draw a Chart definition's query rows into an image.
 */
package com.selnetor.chart;

import com.selnetor.metadata.chart.Chart;

import java.awt.image.BufferedImage;
import java.sql.ResultSet;

/**
 * <p>Description: 图表生成接口</p>
 */

public interface  ChartInterface {

    public BufferedImage makeChart(Chart chart, ResultSet rs) throws Exception;

}
