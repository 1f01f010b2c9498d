/*
 * Packs digit strings into a shorter character form, turning each pair of digits into one
 * character. strToI25fCheck checks an odd-length input and appends a weighted check digit to make
 * it even. strToI25fNoCheck takes an even-length input as it is. Both rely on split to cut the
 * string into pairs.
 */
package com.selnetor.report;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class I25fConvert {
	private static Log log = LogFactory.getLog(I25fConvert.class.getName());

	public static String strToI25fCheck(String seq) throws Exception {
		
		// A null seq passes this test and then fails with a NullPointerException at the length
		// check below.
		if("".equals(seq)){
			throw new Exception("序列号不能为空");
		}
		
		if(seq.length() % 2 == 0)
		{
			throw new Exception("序列号应为奇数个");
		}
		
		for(int i =0;i < seq.length();i++){
			if((seq.charAt(i) > '9') || (seq.charAt(i) < '0')){
				throw new Exception("序列号取0~9数字");
			}
		}

		String strI25f = "";
		int ASCII = 48;
		char[] seqno = seq.toCharArray();
		int iLenth = seqno.length;
		char[] cI25fBuf = new char[iLenth / 2 + 1];

		String[] sI25fBuf = new String[iLenth / 2 + 1];
		int odd = 0;
		int even = 0;
		int chech = 0;
		for (int i = 0; i < iLenth; i++) {

			if (i % 2 == 0) {
				odd = seqno[i] - ASCII + odd;
			} else {
				even = seqno[i] - ASCII + even;
			}
		}
		// Digits at even indexes weigh 3 and the others weigh 1. For "12345", 3*9 + 6 = 33, so the
		// check digit is (10 - 3) % 10 = 7 and seq becomes "123457".
		chech = (10 - (3 * odd + even) % 10) % 10;
		seq = seq + String.valueOf((char)(chech+ASCII));
		sI25fBuf = split(seq);
		log.debug(seq);
		// Pairs 00-93 map to their value + 33 and pairs 94-99 to their value + 103. So "12", "34"
		// and "57" become 45, 67 and 90, which is "-CZ".
		for (int i = 0; i < sI25fBuf.length; i++) {
			if (Integer.parseInt(sI25fBuf[i]) <= 93) {
				cI25fBuf[i] = (char) (Integer.parseInt(sI25fBuf[i]) + 33);
			} else {
				cI25fBuf[i] = (char) (Integer.parseInt(sI25fBuf[i]) + 103);
			}

		}
		strI25f = new String(cI25fBuf);

		return strI25f;
	}

	/**
	 * Needs an even-length string, because with an odd length the last substring runs past the end
	 * and throws StringIndexOutOfBoundsException.
	 */
	public static String[] split(String strBuf) {
		String[] sI25fBuf = new String[strBuf.length() / 2];
		for (int i = 0; i < strBuf.length(); i++, i++) {
			sI25fBuf[i / 2] = strBuf.substring(i, i + 2);
		}
		return sI25fBuf;
	}

	/**
	 * Characters are not checked here, so a pair such as "ab" fails in Integer.parseInt with
	 * NumberFormatException. An empty string gives an empty result.
	 */
	public static String strToI25fNoCheck(String seq) throws Exception {
		if((seq.length() % 2) != 0)
		{
			throw new Exception("序列号应为偶数个");
		}
		char[] cI25fBuf = new char[seq.length() / 2];
		String [] sI25fBuf = new String[seq.length() / 2 ];
		log.debug(seq);
		sI25fBuf = split(seq);
		for (int i = 0; i < sI25fBuf.length; i++) {
			if (Integer.parseInt(sI25fBuf[i]) <= 93) {
				cI25fBuf[i] = (char) (Integer.parseInt(sI25fBuf[i]) + 33);
			} else {
				cI25fBuf[i] = (char) (Integer.parseInt(sI25fBuf[i]) + 103);
			}

		}
		String strI25f = new String(cI25fBuf);
		return strI25f;
	}

	public static void main(String[] avgs) throws Exception {
		String[] labelno = new String[10];

		labelno[0] = "11122233380";
		labelno[1] = "11122233381";
		labelno[2] = "11122233382";
		labelno[3] = "11122233383";
		labelno[4] = "11122233384";
		labelno[5] = "11122233385";
		labelno[6] = "11122233386";
		labelno[7] = "11122233387";
		labelno[8] = "11122233388";
		labelno[9] = "11122233370";
		for (int i = 0; i < labelno.length; i++) {

			System.out.println(I25fConvert.strToI25fCheck(labelno[i]) + "   "
					+ labelno[i]);
		}
	}
}
