/*
 * Pivots chart query rows into a cross table. Each row gives a series name, an x value and a y
 * value, read from the columns the Chart names for naxis, xaxis and yaxis. The constructor reads
 * the whole ResultSet once. Afterwards getXAxis, getClassname and getYAxis return arrays whose
 * positions line up, in order of first appearance.
 */
package com.selnetor.chart;

import com.selnetor.metadata.chart.Chart;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * <p>Description: 图表交叉数据处理</p>
 * 设置图表 系列 x轴 y轴 对应的数据集字段名
 */
public class CrossData {
    List classnameList = new ArrayList();
    List xaxisList = new ArrayList();
    public CrossData(Chart chart,ResultSet rs)throws Exception{
    	while(rs.next()){
    		String classname = rs.getString(chart.getNaxis());
    		String xvalue = rs.getString(chart.getXaxis());
    		String yvalue = rs.getString(chart.getYaxis());
    		recordClassname(classname);
    		CrossProperty property = null;
    		for(int i=0;i<xaxisList.size();i++){
    			CrossProperty tmp = (CrossProperty)xaxisList.get(i);
    			// Objects.equals lets a null x value match an earlier null, so null rows group
    			// together.
    			if(Objects.equals(tmp.xaxis, xvalue)){
    				property = tmp;
    				break;
    			}
    		}
    		if(property==null){
    			property = new CrossProperty();
    			property.xaxis = xvalue;
    			xaxisList.add(property);
    		}	
    		// A later row with the same series and x value overwrites the earlier y value.
    		property.map.put(classname,yvalue);	  		
    	}
    	//初始化完毕
    }
    
    public String[] getXAxis(){
    	String xvalues[] = new String[xaxisList.size()];
    	for(int i=0;i<xaxisList.size();i++){
    		CrossProperty tmp = (CrossProperty)xaxisList.get(i);
    		xvalues[i] = tmp.xaxis;
    	}
    	return xvalues;
    }
    
    public String[] getClassname(){
    	String classnames[] = new String[classnameList.size()];
    	classnameList.toArray(classnames);
    	return classnames;
    }
    
    /**
     * Gaps become 0.0; for example, rows (A,Jan,3), (B,Jan,5), (A,Feb,2) give x labels [Jan, Feb]
     * and getYAxis("B") = [5.0, 0.0]. A non-numeric y value makes Double.valueOf throw.
     */
    public double[] getYAxis(String classname){
    	double[] yvalues = new double[xaxisList.size()];
    	for(int i=0;i<xaxisList.size();i++){
    		CrossProperty tmp = (CrossProperty)xaxisList.get(i);
    		String yvalue = (String)tmp.map.get(classname);
    		if(yvalue==null){
    			yvalues[i]=0.0;
    		}
    		else{
    			yvalues[i]=Double.valueOf(yvalue).doubleValue();
    		}
    	}
    	return yvalues;
    }
    
    public void recordClassname(String classname){
    	for(int i=0;i<classnameList.size();i++){
    		String s = (String)classnameList.get(i);
    		if(Objects.equals(classname, s))return;
    	}
    	classnameList.add(classname);
    }
    
}
