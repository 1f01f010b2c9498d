/*
 * Saves a grid's column configuration and page size as two parameters, stored per account for
 * ordinary users and as system defaults for "supervisor".
 */
package com.selnetor.grid;

import com.selnetor.sys.parameter.SystemParameter;

/**
 * 保存grid的列显示配置以及每页显示的记录数
 */
public class GridSaveConfigBA {
	public void doSaveConfig(String loginaccountid,String gridcode,String colparamValue,String pagesizeParamValue){
		SystemParameter p = new SystemParameter();
		// For gridcode "g1" the keys are "g1-gridcolsconfig" and "g1-gridpagesize"; a null
		// loginaccountid throws NullPointerException at this check.
		if(!loginaccountid.equals("supervisor")){
			//如果当前登陆用户不是超级用户那么，保存相应配置信息到帐号参数中
			p.putAccountKey(loginaccountid,gridcode + "-gridcolsconfig",
			                colparamValue);
			p.putAccountKey(loginaccountid,gridcode + "-gridpagesize",
			                pagesizeParamValue);
		}else{
			//如果当前登陆用户是超级用户那么，保存相应配置信息到系统默认参数中
			p.putDefaultKey(gridcode + "-gridcolsconfig",colparamValue);
			p.putDefaultKey(gridcode + "-gridpagesize",pagesizeParamValue);
		}

	}

}
