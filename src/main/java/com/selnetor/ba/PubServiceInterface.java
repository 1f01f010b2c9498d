/*
 * Object wrapper whose methods pass their arguments straight through to PubService's static
 * methods of the same name and return the result.
 */
package com.selnetor.ba;

import java.util.Map;

public class PubServiceInterface {
	public Map[] query(String sql) {
		return PubService.query(sql);
	}

	public Map[] queryByQueryCode(String querycode, Map[] conditions, String dbname) {
		return PubService.queryByQueryCode(querycode, conditions, dbname);
	}

	public Map[] doLoadByCondition(String prefixSQL, String datasource, String lastFixSQL,
			Map[] conditions) {
		return PubService.doLoadByCondition(prefixSQL, datasource, lastFixSQL, conditions);
	}
}
