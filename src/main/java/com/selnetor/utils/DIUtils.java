/*
 * Turns a configured initial-value string into an actual value by its prefix. "seq_int:" and
 * "seq_str:" take the next value from the named sequence through AbstractSeqGenerator, "bsh:" runs
 * the rest as a BeanShell script, and anything else is returned unchanged. The one-argument form
 * passes a null session context.
 */
package com.selnetor.utils;

import bsh.Interpreter;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.no.AbstractSeqGenerator;
import com.selnetor.pub.utils.SimpleUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DIUtils {
	public final static String SEQ_INT_PRIFIX = "seq_int:";
	public final static String SEQ_STR_PRIFIX = "seq_str:";
	public final static String BSH_STR_PRIFIX = "bsh:";
	public static boolean DEBUG = true;
	private static Log log = LogFactory.getLog(DIUtils.class.getName());

	// 计算初始值
	public static String calcInitValue(String initValue) throws Exception {
		return calcInitValue(null, initValue);
	}

	/**
	 * Null input gives null. Prefixes are matched case-sensitively in the order shown, so only the
	 * first one that matches applies.
	 */
	public static String calcInitValue(SessionContext sc, String initValue)
			throws Exception {
		String v = null;
		if (initValue == null)
			return null;
		// seq_int: integer sequence
		if (initValue.startsWith(SEQ_INT_PRIFIX)) {
			String seqid = initValue.substring(SEQ_INT_PRIFIX.length());
			v = AbstractSeqGenerator.generate(seqid);
			if (v == null)
				log.warn("序列号生成错误,seqid:" + seqid
						+ ",value:" + v);
			// Passing the value through Long normalises the text, so a generated "00042" comes
			// back as "42". Non-numeric text makes Long.valueOf throw NumberFormatException.
			Long l = Long.valueOf(v);
			if (l == null)
				log.warn("序列号生成错误," + v + "不是一个合法的整数");
			v = l.toString();
		} else if (initValue.startsWith(SEQ_STR_PRIFIX)) {
			String seqid = initValue.substring(SEQ_STR_PRIFIX.length());
			v = AbstractSeqGenerator.generate(seqid);
		} else if (initValue.startsWith(BSH_STR_PRIFIX)) {
			// BeanShell script
			String script = initValue.substring(BSH_STR_PRIFIX.length());
			// Each call makes a new interpreter, so scripts share no variables. The script sees
			// the session context as sc and a SimpleUtil built from it as util, and the toString
			// of its last value is the result.
			Interpreter interpreter = new Interpreter();
			interpreter.set("sc", sc);
			interpreter.set("util", new SimpleUtil(sc));
			Object o = interpreter.eval(script);
			if (null != o)
				v = o.toString();
			else
				v = null;
		} else {
			v = initValue;
		}

		return v;
	}

	public static void main(String[] args) throws Exception {
		log.debug(calcInitValue("bsh:util.getAccountId()"));
	}
}
