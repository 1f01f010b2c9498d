/*
 * Resolves Struts message keys against a database table, with one lazily filled map per language
 * group: traditional Chinese, any English locale, and everything else served from the simplified
 * Chinese column. getMessage picks the map for the locale and calls loadResource while that map is
 * still null. loadResource reads every row of DEV_MULTILANGMSG and takes each text from the column
 * for that group. If the connection or query fails the map stays null and is loaded again on the
 * next lookup.
 */
package com.selnetor.utils.i18n;

import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class HelixMessageResources extends MessageResources{
	
	public HelixMessageResources(MessageResourcesFactory factory,
			String config) {
		super(factory, config);
	}

	public HelixMessageResources(MessageResourcesFactory factory,
			String config, boolean returnNull) {
		super(factory, config, returnNull);
	}
	/**
	 * Each map is null until its first successful query; once created, even empty or partly
	 * filled, it is never reloaded.
	 */
	Map zh_tw;
	Map zh_cn;
	Map en=null;

	public String getMessage(Locale locale, String key) {
		
		if(log.isDebugEnabled()){
			log.debug("getMessage(" + locale + "," + key+")");
		}
		String str;
		if (locale.equals(Locale.TRADITIONAL_CHINESE)) { //台湾繁体
			if (zh_tw == null) {
				loadResource(locale);
			}
			//读取失败时词汇表仍为空，返回key，下次再读
			str = zh_tw == null ? null : (String) zh_tw.get(key);

		} else if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) { //英文（含美国、英国等）
			if(en==null){
				loadResource(locale);
			}
			str = en == null ? null : (String) en.get(key);
		}else{
			//内地简体及其他语言
			if (zh_cn == null) {
				loadResource(locale);
			}
			str = zh_cn == null ? null : (String) zh_cn.get(key);

		}
		// A key with no row, or with a null text in the chosen column, comes back as the key
		// itself, so a missing "btn.save" is shown as "btn.save".
		if (str == null) {
			str = key;
			log.warn("没有找到词汇(key="+key+",locale = "+locale+")");
		}

		return str;
	}

	protected synchronized void loadResource(Locale locale) {
		synchronized (locale) {
			String cname = null;
			// The null checks repeat here because another thread may have filled the map while
			// this one waited for the lock, and returning early avoids a second query.
			if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
				//已经读过资源
				if (zh_tw != null) {
					return;
				}
				cname = "ZH_TW";
			} else if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
				if (en != null) {
					return;
				}
				cname="EN_MSG";
			} else{
				//已经读取过资源
				if (zh_cn != null) {
					return;
				}
				cname = "ZH_CN";
			}
			String sql = "select * from DEV_MULTILANGMSG";

			Connection con = null;
			Statement stmt = null;
			ResultSet rs = null;
			try {
				con = QuerySupport.retConnection();
				stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);

				rs = stmt.executeQuery(sql);
				// The map is created only after executeQuery succeeds, so a failed connection or
				// query leaves it null. A failure while reading rows leaves a partial map that is
				// kept.
				if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
					zh_tw = new HashMap();
				}else if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
					en=new HashMap();
				}else{
					zh_cn = new HashMap();
				}
				
				log.debug("读取词汇资源:"+cname);
				
				while (rs.next()) {
					String key = rs.getString("MULTI_LANG_MSG_ID");
					String text = rs.getString(cname);

					if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
						// Only traditional Chinese keys and texts are trimmed; English and
						// simplified Chinese entries are stored as read, so a key stored with
						// padding matches a trimmed lookup only in this map.
						zh_tw.put(key.trim(), text == null ? null : text.trim());						
					}else if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
						en.put(key, text);						
					}else{
						zh_cn.put(key, text);				
						
					}
				}

			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException ex2) {
						log.error(ex2.getMessage(), ex2);
					}
				}
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException ex3) {
						log.error(ex3.getMessage(), ex3);
					}
				}
				if (con != null) {
					try {
						con.close();
					} catch (SQLException ex4) {
						log.error(ex4.getMessage(), ex4);
					}
				}

			}
		}
	}
}
