/*
 * Picks which grid data provider to build for a grid code from the "DataBaseType" system property,
 * which is matched without regard to case.
 */
package com.selnetor.grid.tableimpl;

import com.selnetor.grid.AbstractDataProviderFactory;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.tableimpl.mysql.MysqlTableDataProvider;
import com.selnetor.grid.tableimpl.oracle.TableDataProvider;
import com.selnetor.grid.tableimpl.sysbase.SysbaseTableDataProvider;
import com.selnetor.utils.SysPropertyUtils;

import java.util.Map;

public class TableDataProviderFactory extends AbstractDataProviderFactory {
	
	
	public IDataProvider createDataProvider(String gridcode) {
		// The property is cast straight to String, so it must be a string or absent; when absent,
		// no branch matches and the fallback below applies.
		String dataBaseType = (String) SysPropertyUtils.getProperty("DataBaseType");
		if ("oracle".equalsIgnoreCase(dataBaseType)) {
			return TableDataProvider.newInstance(gridcode);
		}else
		if ("mysql".equalsIgnoreCase(dataBaseType)) {
			return MysqlTableDataProvider.newInstance(gridcode);
		}else
		if ("sysbase".equalsIgnoreCase(dataBaseType)) {
			return SysbaseTableDataProvider.newInstance(gridcode);
		}
        // Any other value, including null or an unrecognised name, falls back to the same provider
        // as "oracle".
        return TableDataProvider.newInstance(gridcode);
	}



	public IDataProvider genJsonDataByQueryCode(String querycode, Map map,
			String dbname) {
		return null;
	}
}
