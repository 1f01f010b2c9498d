package com.selnetor.chart;

import ChartDirector.BarLayer;
import ChartDirector.DataSet;
import ChartDirector.XYChart;

import com.selnetor.metadata.chart.Chart;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

/**
 * <p>
 * Description:条形图
 * </p>
 */
public class BarChartImpl implements ChartInterface {
    public BufferedImage makeChart(Chart chart, ResultSet rs) throws Exception {

        //Chart size and plot area margins
        int w = chart.getWidth().intValue();
        int h = chart.getHeight().intValue();
        int left = 50;
        int top = 55;
        int right = 50;
        int bottom = 30;

        //Create a XYChart object with silver background, black border and 1 pixel raised effect.
        XYChart c = new XYChart(w, h, ChartDirector.Chart.silverColor(), 0, 1);

        //Set the font used in the chart
        c.setDefaultFonts("宋体", "Bold");

        c.xAxis().setLabelStyle("宋体", 8);
        c.yAxis().setLabelStyle("宋体", 8);

        //Add a title to the chart with a metallic background
        c.addTitle(chart.getName(), "宋体", 15).setBackground(ChartDirector.Chart.metalColor(0xff9999));

        c.xAxis().setTickOffset(0.5);
        c.xAxis().setWidth(1);
        c.yAxis().setWidth(1);
        //Plot area with a vertical gradient background, white border and white horizontal grid lines
        c.setPlotArea(left, top, w - left - right, h - top - bottom, c.linearGradientColor(0, top, 0, h - bottom, 0xF9FCFF, 0xAACCFF),
                      -1, 0xffffff, 0xffffff);
        //Add a horizontal legend box above the plot area with transparent background color.
        c.addLegend(left, top / 2, false, "宋体", 10).setBackground(ChartDirector.Chart.Transparent);

        CrossData data = new CrossData(chart,rs);
        String[] labels = data.getXAxis();
        String[] classnames = data.getClassname();
        
        c.xAxis().setLabels(labels);

        //Add a side-by-side bar layer with 5 pixel 3D depth, one data set per series
        BarLayer layer = c.addBarLayer2(ChartDirector.Chart.Side, 5);
        for(int i=0;i<classnames.length;i++){	
        	DataSet set = layer.addDataSet(data.getYAxis(classnames[i]));
        	set.setDataName(classnames[i]);
        }

        //Transparent bar borders with soft lighting, bars within a group touching each other
        layer.setBorderColor(ChartDirector.Chart.Transparent, ChartDirector.Chart.softLighting(8));
        layer.setBarGap(0.2, ChartDirector.Chart.TouchBar);
        return (BufferedImage) c.makeImage();
    }


    public static void main(String[] args) throws Exception {
        double data0[] = {100, 125, 245, 147, 67, 20};
        double data1[] = {85, 156, 179, 211, 123, 30};
        double data2[] = {97, 87, 0, 267, 157, 40};
        String xAxisValues[] = {"星期一", "Tue", "Wed", "Thur", "Fri", "aa"};

        //Create a XYChart object 540 x 375 pixels in size, with silver background,
        //black border and 1 pixel raised effect.
        XYChart c = new XYChart(540, 375, ChartDirector.Chart.silverColor(), 0, 1);

        //Set the font used in the chart
        c.setDefaultFonts("宋体", "Bold");

        c.addTitle("标题", "宋体", 18);

        //Set the plotarea at (50, 55) and of size 440 x 290 pixels, with a vertical gradient
        //background, white border and white horizontal grid lines.
        c.setPlotArea(50, 55, 440, 290, c.linearGradientColor(0, 55, 0, 345, 0xF9FCFF, 0xAACCFF),
                      -1, 0xffffff, 0xffffff);
        //Add a horizontal legend box at (50, 25) with transparent background color.
        c.addLegend(50, 25, false, "宋体", 10).setBackground(ChartDirector.Chart.Transparent);

        c.xAxis().setLabels(xAxisValues);
        c.xAxis().setTickOffset(0.5);
        c.xAxis().setLabelStyle("宋体", 8);
        c.yAxis().setLabelStyle("宋体", 8);

        c.xAxis().setWidth(1);
        c.yAxis().setWidth(1);

        //Add a side-by-side bar layer with 5 pixel 3D depth
        BarLayer layer = c.addBarLayer2(ChartDirector.Chart.Side, 5);

        //add the dataset
        DataSet set1 = layer.addDataSet(data0);
        set1.setDataName("宋体");
        DataSet set2 = layer.addDataSet(data1);
        set2.setDataName("Server #2");
        DataSet set3 = layer.addDataSet(data2);
        set3.setDataName("Server #3");
        //Transparent bar borders with soft lighting, bars within a group touching each other
        layer.setBorderColor(ChartDirector.Chart.Transparent, ChartDirector.Chart.softLighting(8));
        layer.setBarGap(0.2, ChartDirector.Chart.TouchBar);
        BufferedImage img = (BufferedImage) c.makeImage();
        System.out.println(img);
        FileOutputStream fos = new FileOutputStream(new File("b.jpg"));
        ImageIO.write(img, "JPEG", fos);
        fos.close();
    }
}
