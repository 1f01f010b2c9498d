/*
 * Renders a 3D pie chart with ChartDirector from a JDBC result set, one slice per row. makeChart
 * takes the canvas size and title from the Chart metadata. It reads each slice label from the
 * column named by getNaxis and each slice value from the column named by getYaxis. It then centres
 * the pie, sizes its radius from the canvas and returns the drawn image. main draws a fixed
 * ten-slice sample with the same styling and saves it as a JPEG file.
 */
package com.selnetor.chart;

import ChartDirector.PieChart;
import ChartDirector.TextBox;

import com.selnetor.metadata.chart.Chart;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class PieChartImpl implements ChartInterface
{
    /**
     * Reads the result set forward to its end, so the caller cannot reuse its cursor afterwards.
     */
    public BufferedImage makeChart(Chart chart, ResultSet rs) throws Exception
    {
        int w = chart.getWidth().intValue();
        int h = chart.getHeight().intValue();
 
        //创建饼图对象
        PieChart c = new PieChart(w, h, 
               ChartDirector.Chart.silverColor(), 0, 1);
 
        //设置饼图中默认字体
        c.setDefaultFonts("宋体", "Bold");
        c.addTitle(chart.getName(), "宋体", 15).setBackground(
            ChartDirector.Chart.metalColor(0xff9999));
 
        c.setLabelLayout(0);
        TextBox t = c.setLabelStyle();
        t.setBackground(0xFFFF0007, ChartDirector.Chart.Transparent, 
            ChartDirector.Chart.glassEffect());
        t.setRoundedCorners(5);
        c.setLineColor(0xFFFF0007, 0);
 
        //设置饼图旋转135度 
        c.setStartAngle(135);
        
        // The radius is a quarter of the smaller side, so the pie's diameter is half of that side.
        // For 700 by 400, r1 is 175, r2 is 100 and r is 100.
        int r1 = w/4;
        int r2 = h/4;
        int r = r1>r2?r2:r1;
        //设置中心点和半径
        c.setPieSize(w/2, h/2, r);
        // Rows are collected in cursor order, so the slices appear in the order the query returns
        // them.
        List labelList = new ArrayList();
        List dataList = new ArrayList();
        while(rs.next())
        {
            labelList.add(rs.getString(chart.getNaxis()));
            dataList.add(new Double(rs.getDouble(chart.getYaxis())));
        }
        // setData takes a primitive double[] and a String[], so the lists are copied into arrays
        // and each Double is unboxed.
        String[] labels = new String[labelList.size()];
        Double[] tmps = new Double[dataList.size()];
        labelList.toArray(labels);
        dataList.toArray(tmps);
        double[] datas = new double[dataList.size()];
        for(int i=0;i<dataList.size();i++)
        {
        	datas[i] = tmps[i].doubleValue();
        }
        c.setData(datas, labels);
        //饼子做成3D效果 
        c.set3D();
        return (BufferedImage)c.makeImage();
    }
    
    /**
     * The centre (350, 200) and radius 100 used here equal what makeChart computes for a 700 by
     * 400 canvas.
     */
    public static void main(String[] args) throws Exception
    {
        double[] data = {35,30,25,7,6,5,4,3,2,1};
        String[] labels = {"示例单位","示例单位","示例单位","Taxes", 
            "Misc","Legal","Insurance","Licenses","示例单位","示例单位" };
        //创建饼图对象
        PieChart c = new PieChart(700, 400, 
               ChartDirector.Chart.silverColor(), 0, 1);
 
        //设置饼图中默认字体
        c.setDefaultFonts("宋体", "Bold");
        c.addTitle("饼图", "宋体", 15).setBackground(
            ChartDirector.Chart.metalColor(0xff9999));
 
        //设置饼图的中心位置为（350，200），半径为100 
        c.setPieSize(350, 200, 100);
 
        // Passes an explicit value to set3D, where makeChart uses the no-argument form.
        c.set3D(20);
 
        c.setLabelLayout(0);
        TextBox t = c.setLabelStyle();
        t.setBackground(0xFFFF0007, ChartDirector.Chart.Transparent, 
            ChartDirector.Chart.glassEffect());
        t.setRoundedCorners(5);
        c.setLineColor(0xFFFF0007, 0);
        c.setStartAngle(135);
        //设置数据源
        c.setData(data, labels);
        BufferedImage img = (BufferedImage)c.makeImage();
        System.out.println(img);
        // The file is written to the process's working directory.
        FileOutputStream fos = new FileOutputStream(new File("a.jpg"));
        ImageIO.write(img, "JPEG", fos);
        fos.close();
    }
 
 
}
