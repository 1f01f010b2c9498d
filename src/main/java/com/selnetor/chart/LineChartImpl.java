/*
 * Renders a line chart image with ChartDirector. makeChart sizes an XYChart from the chart
 * metadata and reads the result set through CrossData, which yields X-axis labels and one series
 * per class name. It then returns the rendered image. main draws a fixed sample chart to c.jpg in
 * the working directory and does not use makeChart.
 */
package com.selnetor.chart;

import ChartDirector.DataSet;
import ChartDirector.LegendBox;
import ChartDirector.LineLayer;
import ChartDirector.XYChart;

import com.selnetor.metadata.chart.Chart;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

public class LineChartImpl implements ChartInterface
{

  public BufferedImage makeChart(Chart chart,ResultSet rs) throws Exception
  {
    int w = chart.getWidth().intValue();  //图表宽
    int h = chart.getHeight().intValue();  //图表高
    // The plot area is inset by these margins: a 600x375 chart gets a plot area at (50, 55) sized
    // 500x290, since 600-50-50 = 500 and 375-55-30 = 290.
    int left = 50,top = 55,right = 50,bottom = 30;

    //创建底层图表
    XYChart c = new XYChart(w, h, ChartDirector.Chart.silverColor(), 0, 1);
    //设置布局字体
    c.setDefaultFonts("宋体", "Bold");
    //设置坐标轴字体
    c.xAxis().setLabelStyle("宋体", 8);
    c.yAxis().setLabelStyle("宋体", 8);
    //设置图标显示标题
    c.addTitle(chart.getName(), "宋体", 15).setBackground(ChartDirector.Chart.metalColor(0xff9999));
    //设置坐标轴宽度
    c.xAxis().setWidth(1);
    c.yAxis().setWidth(1);
    //设置绘图区域
    c.setPlotArea(left, top, w - left - right, h - top - bottom,
        c.linearGradientColor(0, top, 0, h - bottom, 0xf9fcff, 0xaaccff),
        -1, 0xffffff, 0xffffff);
    //创建图例
    LegendBox b = c.addLegend(left, top / 2, false, "宋体", 10);
    // The legend sits at (left, top/2) = (50, 27) in the top margin above the plot area; a
    // transparent background lets the silver backdrop show through.
    b.setBackground(ChartDirector.Chart.Transparent);
    
    // Labels and series both come from this one CrossData built over rs.
    CrossData data = new CrossData(chart,rs);
    String[] labels = data.getXAxis();  //用于生成X轴
    String[] classnames = data.getClassname();  //用于生成图例名
    
    // 设置X轴标签
    c.xAxis().setLabels(labels);
    // 设置数据源
    LineLayer layer = c.addLineLayer2();
    // Each class name becomes one line whose data name is that class name, so the legend lists the
    // class names.
    for(int i=0;i<classnames.length;i++)
    {
      DataSet set = layer.addDataSet(data.getYAxis(classnames[i]));
      set.setDataName(classnames[i]);
    }
    
    // makeImage returns an Image, which is cast to BufferedImage for the caller.
    return (BufferedImage)c.makeImage();
  }
  
  public static void main(String[] args) throws Exception
  {
    // Each series has twelve values, one for each of the twelve labels below.
    double data0[] = {42, 49, 33, 38, 64, 56, 29, 41, 44, 57, 59, 42};
    double data1[] = {65, 75, 47, 34, 42, 49, 73, 62, 90, 69, 66, 78 };
    double data2[] = {36, 28, 25, 28, 38, 20, 22, 30, 25, 33, 30, 24};
    String labels[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul","Aug", "Sep", "Oct", "Nov", "Dec"};
    
    // 创建一个 XYChart 对象 600 x 375 像素大小
    XYChart c = new XYChart(600, 375);
    
    // 设置图表表标题
    c.addTitle("标题", "宋体", 18);
    
    // 设置绘图区域，吧它定位在 (50, 55) 并且它的大小是 500 x 280 像素
    c.setPlotArea(50, 55, 500, 280, c.linearGradientColor(0, 55, 0, 335, 0xf9fcff,0xaaccff), -1, ChartDirector.Chart.Transparent, 0xffffff);
    
        // 在绘图区域上方增加一个图例框
    LegendBox b = c.addLegend(50, 28, false, "Arial Bold", 10);
    b.setBackground(ChartDirector.Chart.Transparent);
    
        // 设置X轴标签
    c.xAxis().setLabels(labels);
    // In the sample, the tick density on the Y axis is set explicitly.
    c.yAxis().setTickDensity(30);
    
    c.xAxis().setLabelStyle("Arial Bold", 8);
    c.yAxis().setLabelStyle("Arial Bold", 8);

    // 设置坐标轴宽度
    c.xAxis().setWidth(2);
    c.yAxis().setWidth(2);
    
    // 对 Y 轴添加标题并设置字体为 Arial Bold Italic
    c.yAxis().setTitle("Revenue in US millions", "Arial Bold Italic", 10);
    
    // 添加折线图层及数据集
    LineLayer layer = c.addLineLayer2();
    layer.addDataSet(data0, 0xff0000, "Quantum Computer").setDataSymbol(7, 9);
    layer.addDataSet(data1, 0x00ff00, "Atom Synthesizer").setDataSymbol(2, 11);
    layer.addDataSet(data2, 0xff6600, "Proton Cannon").setDataSymbol(ChartDirector.Chart.Cross2Shape(), 11);
    
    // 生成 BufferedImage
    BufferedImage image = (BufferedImage)c.makeImage();
    
    System.out.println(image);
    
    // The JPEG is written to c.jpg relative to the working directory, replacing any existing file.
    FileOutputStream fos = new FileOutputStream(new File("c.jpg"));
    // 将 BufferedImage 图片写入文件
    ImageIO.write(image, "JPEG", fos);
    fos.close();  
    
  }
  
}
