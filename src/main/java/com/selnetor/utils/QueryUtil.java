/*
 * Expands $P{name} placeholders in a query definition into quoted SQL literals, and hands grid
 * queries to the data-provider factory selected by query type.
 */
package com.selnetor.utils;

import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.servlet.ExtJsgridQueryServlet;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查询定义工具：sql 中的参数写作 $P{参数名}
 */
public class QueryUtil {

	/**
	 * Names may contain word characters only, so $P{a-b} is left untouched.
	 */
	private static final Pattern PARAM_PATTERN = Pattern.compile("\\$P\\{(\\w+)\\}");

	/**
	 * 把 $P{参数名} 替换为参数值的 sql 字符串常量，没有该参数时为 null
	 */
	public static String parseSql(String sqldef, Properties params) {
		Matcher m = PARAM_PATTERN.matcher(sqldef);
		StringBuffer sql = new StringBuffer();
		while (m.find()) {
			String value = params == null ? null : params.getProperty(m.group(1));
			// For example, it's becomes 'it''s' and a\b becomes 'a\\b'; a missing parameter, or
			// null params, becomes the bare word null.
			String literal = value == null ? "null"
					: "'" + value.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "''") + "'";
			// quoteReplacement stops appendReplacement from reading $ and \ in the literal as
			// group references.
			m.appendReplacement(sql, Matcher.quoteReplacement(literal));
		}
		m.appendTail(sql);
		return sql.toString();
	}

	public static IDataProvider genJsonDataByQueryCode(String querycode, String querytype, Map params,
			String dbname) {
		return ExtJsgridQueryServlet.getFactory(querytype).genJsonDataByQueryCode(querycode, params, dbname);
	}
}
