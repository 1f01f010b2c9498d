/*
 * Chooses the query data provider implementation from the "DataBaseType" system property, compared
 * case-insensitively against oracle, mysql and sysbase. Any other value uses the oracle-package
 * provider. JSON generation always goes to that oracle-package class, whatever the database type.
 */
package com.selnetor.grid.queryimpl;

import com.selnetor.grid.AbstractDataProviderFactory;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.queryimpl.mysql.MysqlQueryDataProvider;
import com.selnetor.grid.queryimpl.oracle.QueryDataProvider;
import com.selnetor.grid.queryimpl.sysbase.SysbaseQueryDataProvider;
import com.selnetor.utils.SysPropertyUtils;

import java.util.Map;

public class QueryDataProviderFactory extends AbstractDataProviderFactory {

	public QueryDataProviderFactory() {
		super();
	}

	public IDataProvider createDataProvider(String gridcode) {
		IDataProvider provider=null;
		String dataBaseType=(String)SysPropertyUtils.getProperty("DataBaseType");
		if ("oracle".equalsIgnoreCase(dataBaseType)){
			provider=QueryDataProvider.newInstance(gridcode);
		}else if ("mysql".equalsIgnoreCase(dataBaseType)){
			provider=MysqlQueryDataProvider.newInstance(gridcode);
		}else if ("sysbase".equalsIgnoreCase(dataBaseType)){
			provider=SysbaseQueryDataProvider.newInstance(gridcode);
		}else{
			// A missing property also lands here, since equalsIgnoreCase(null) returns false.
			provider=QueryDataProvider.newInstance(gridcode);
		}
		 return provider;
	}
	
	 public IDataProvider genJsonDataByQueryCode(String querycode,Map map,String dbname){
		// This static call ignores DataBaseType and always uses the oracle-package
		// QueryDataProvider.
		return QueryDataProvider.genJsonDataByQueryCode(querycode, map,dbname);
	 }
}
