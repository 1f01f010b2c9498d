/*
 * Fills numbered {n} placeholders in prompt texts with values taken by position from a list or
 * array, as BARuntimeException does for its message, cause and suggestion texts.
 */
package com.selnetor.ba.exception;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 关于系统提示语的辅助类
 * @see PromptInfo
 *
 */
public class PromptInfoSupport {
	private static Log log = LogFactory.getLog(PromptInfoSupport.class.getName());
	/**
	 * 格式化提示语句
	 * 将message中的{0},{1}等占位符替换为filler
	 * @param msg 要格式化的字符串
	 * @param filler 要格式化的内容
	 * @return 格式化后的结果
	 */
	public static String makeMessage(String msg,List filler){
		// A null or empty filler list, or a null or empty text, returns the text unchanged.
		if(filler == null ){
			return msg;
		}
		if(filler.size() == 0){
			return msg;
		}
		if("".equals(msg) || msg == null){
			return msg;
		}
		StringBuffer sb = new StringBuffer();
        String patternStr = "\\{[0-9]*\\}";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher m = pattern.matcher(msg);
        String placeHolder = null;
        String fillerStr = null;
        Object fillerObj = null;
        int index = -1;
        boolean result = m.find();
        while (result) {
        	placeHolder = m.group();
        	// The digits inside the braces are the list index, so "{0} of {1}" with a and b gives
        	// "a of b"; braces with no digits make parseInt throw, and an index past the list end
        	// throws IndexOutOfBoundsException.
        	index = Integer.parseInt(placeHolder.substring(1, placeHolder.length()-1));
			fillerObj = filler.get(index);
        	if(fillerObj != null){
        		fillerStr = fillerObj.toString();
        	}else{
        		//填充对象为空时替换为空串
        		fillerStr = "";
        	}
        	// quoteReplacement keeps any $ or backslash in a filler literal instead of being read
        	// as a group reference.
        	m.appendReplacement(sb, Matcher.quoteReplacement(fillerStr));
            result = m.find();
        }
        m.appendTail(sb);
        return sb.toString();
	}
	
	public static String makeMessage(String msg,String[] filler){
		return makeMessage(msg, Arrays.asList(filler));
	}

}
