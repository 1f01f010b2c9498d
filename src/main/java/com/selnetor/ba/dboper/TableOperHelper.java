package com.selnetor.ba.dboper;

import java.sql.Types;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * 业务数据库操作辅助类
 *
 */
public class TableOperHelper {

	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private static DateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * nf2 and nf4 always print exactly 2 or 4 decimals, at least one integer digit and no
	 * grouping. For example, 1234.5 gives "1234.50" with nf2 and 0.5 gives "0.5000" with nf4.
	 */
	private static NumberFormat nf2 = NumberFormat.getNumberInstance();
	private static NumberFormat nf4 = NumberFormat.getNumberInstance();
	static{
		nf2.setMinimumFractionDigits(2);
		nf2.setMaximumFractionDigits(2);
		nf2.setMinimumIntegerDigits(1);
		nf2.setGroupingUsed(false);
		
		nf4.setMinimumFractionDigits(4);
		nf4.setMaximumFractionDigits(4);
		nf4.setMinimumIntegerDigits(1);
		nf4.setGroupingUsed(false);
	}
	
	public TableOperHelper() {
		
	}
	
	/**
	 * 格式化数据库对象
	 * @param obj
	 * @param objtype 数据类型
	 * @param decimalLength 小数位
	 * @return
	 */
	public static synchronized String formatObject(Object obj,int objtype, int decimalLength){
		// Both null and the empty string return an empty string, never the text "null".
		if(obj == null || "".equals(obj)){
			return "";
		}
		// DATE, TIME and TIMESTAMP go through tf, so obj must be a Date or a Number. A value at
		// 00:00:00 keeps only its first 10 characters, the yyyy-MM-dd part.
		if(objtype == Types.DATE || objtype == Types.TIME || objtype == Types.TIMESTAMP){
			String value = tf.format(obj);
			if(value.endsWith("00:00:00")){
				value = value.substring(0,10);
			}
			return value;
		}
		// NUMERIC is rounded only when decimalLength is 2 or 4. Any other combination falls through
		// to toString.
		if(decimalLength == 2 && objtype == Types.NUMERIC){
			return nf2.format(obj);
		}
		if(decimalLength == 4 && objtype == Types.NUMERIC){
			return nf4.format(obj);
		}
		return obj.toString();
	}
	
	/**
	 * 根据表名,列名生成insert语句
	 * <p>注意sql语句使用?标记<br/>
	 * </p>
	 * @param tableName 表名
	 * @param columnNames List 列名
	 * @return
	 */
	public static String genInsertsql(String tableName,List columnNames){
		// For table t and columns [a, b] this builds "insert into t(a , b )  values ( ?,?)".
		// Parameters must be bound in list order.
		StringBuffer hhsq_insertdtl = new StringBuffer();
		//最后输出的sql语句
		String sql = "";
		hhsq_insertdtl.append("insert into ");
		hhsq_insertdtl.append(tableName);
		hhsq_insertdtl.append("(");
		int length = columnNames.size();
		for(int i = 0; i < length;i++){
			String temp = (String)columnNames.get(i);
			hhsq_insertdtl.append(temp);
			if(i != length -1)
				hhsq_insertdtl.append(" , ");
			else
				hhsq_insertdtl.append(" ) ");
		}
		hhsq_insertdtl.append(" values ( ");
		for(int i = 0 ; i < length;i++){
			hhsq_insertdtl.append("?,");
		}
		// This drops the last comma of the placeholders, so columnNames must not be empty.
		sql = hhsq_insertdtl.substring(0,hhsq_insertdtl.length() - 1);
		sql =  sql + ")";
		return sql;
	}
	
	/**
	 * 根据表名,主键值,值的map对象,列名,列数据类型,那些是需要更新的?
	 * @param tableName 表名
	 * @param primaryKey 主键列
	 * @param values 值的map对象
	 * @param columnNames 列名
	 * @param columnTypes 列数据类型
	 * @param needUpdateColumnNames 需要更新的列
	 * @param needUpdateColumnTypes 需要更新的列数据类型
	 * @return
	 * 生成sql语句
	 */
	public static String genUpdatesql(String tableName,String primaryKey,Map values,List columnNames,int[] columnTypes,List needUpdateColumnNames,List needUpdateColumnTypes){
		int primaryKeyType = 0;
		StringBuffer hhsq_updadtedtl = new StringBuffer();
		hhsq_updadtedtl.append("update ");
		hhsq_updadtedtl.append(tableName);
		hhsq_updadtedtl.append(" set ");
		int length = columnNames.size();
		boolean firstflag = true;
		// columnTypes is read by the same index as columnNames, so the two must be parallel.
		// primaryKeyType stays 0 if the key is not listed.
		for(int i = 0 ; i < length;i++){
			String temp = (String)columnNames.get(i);
			if(temp.equals(primaryKey)){
				primaryKeyType = columnTypes[i];
				continue;
			}
			// Columns whose map value is null are left out of the set clause. The key column is
			// never included.
			if(values.get(temp) == null)
				continue;
			if(!firstflag){
				hhsq_updadtedtl.append(",");
				hhsq_updadtedtl.append(temp);
				hhsq_updadtedtl.append(" = ?");
			} else {
				hhsq_updadtedtl.append(temp);
				hhsq_updadtedtl.append(" = ? ");
				firstflag = false;
			}
			needUpdateColumnNames.add(temp);
			needUpdateColumnTypes.add(new Integer(columnTypes[i]));
		}
		hhsq_updadtedtl.append(" where ");
		hhsq_updadtedtl.append(primaryKey);
		hhsq_updadtedtl.append("= ? ");
		// The key goes last in the out lists, so it matches the final placeholder. For example,
		// columns [id, a, b], key id and values {a=1} give "update t set a = ?  where id= ? " and
		// the lists [a, id].
		needUpdateColumnNames.add(primaryKey);
		needUpdateColumnTypes.add(new Integer(primaryKeyType));
		return hhsq_updadtedtl.toString();
	}
	
	/**
	 * 根据表名,主键列名
	 * 生成sql语句
	 * @param tableName 表名
	 * @param primaryKey 主键列
	 * @param values 值
	 * @return
	 */
	public static String genDeletesql(String tableName,String primaryKey,String[] values){
		StringBuffer hhsq_deletedtl = new StringBuffer();
		String sql = "";
		hhsq_deletedtl.append(" delete from ");
		hhsq_deletedtl.append(tableName);
		hhsq_deletedtl.append(" where ");
		hhsq_deletedtl.append(primaryKey);
		hhsq_deletedtl.append(" in( ");
		// Only the count of values is used: three values give "in( ?,?,?)". The array must not be
		// empty.
		int length = values.length;
		for(int i = 0; i < length;i++){
			hhsq_deletedtl.append("?,");
		}
		sql = hhsq_deletedtl.substring(0,hhsq_deletedtl.length() - 1);
		sql = sql + ")";
		return sql;
	}
	
	/**
	 * 根据表名,主键列名 生成sql语句
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	public static String genDeletesql(String tableName,String primaryKey){
		StringBuffer hhsq_deletedtl = new StringBuffer();
		hhsq_deletedtl.append(" delete from ");
		hhsq_deletedtl.append(tableName);
		hhsq_deletedtl.append(" where ");
		hhsq_deletedtl.append(primaryKey);
		hhsq_deletedtl.append(" = ? ");
		return hhsq_deletedtl.toString();
	}
	
	/**
	 * "oper_str" is returned unchanged. Null or any unknown token yields null.
	 */
	public static String changeOperaValue(String operaValue){
		if(operaValue == null)
			return null;
		if(operaValue.equals("oper_equal"))
			return "=";
		if(operaValue.equals("oper_big"))
			return ">";
		if(operaValue.equals("oper_small"))
			return "<";
		if(operaValue.equals("oper_big_equal"))
			return ">=";
		if(operaValue.equals("oper_small_equal"))
			return "<=";
		if(operaValue.equals("oper_no_equal"))
			return "!=";
		if(operaValue.equals("oper_in"))
			return "in";
		if(operaValue.equals("oper_like"))
			return "like";
		if(operaValue.equals("oper_str"))
			return operaValue;
		return null;
	}
	
	
}
