/*
 * A RuntimeException that carries a list of prompt entries, each a PromptInfo plus filler arrays
 * for its message, cause and suggestion texts. Every constructor stores one entry through add, and
 * callers may add more. retPromptInfos turns each entry into a new PromptInfo whose texts have
 * their {n} placeholders filled by PromptInfoSupport.makeMessage, and getMessage joins those
 * results one per line.
 */
package com.selnetor.ba.exception;

import java.util.ArrayList;
import java.util.List;

public class BARuntimeException extends RuntimeException {

	/**
	 * Each element is an Object[4] of PromptInfo, message fillers, cause fillers and suggestion
	 * fillers; retPromptInfos casts by exactly that order.
	 */
	private List msgs = new ArrayList();
	
	public BARuntimeException(PromptInfo promptinfo) {
		add(promptinfo, new String[0], new String[0], new String[0]);
	}
	
	/**
	 * 
	 * @param promptinfo
	 * @param causeException
	 */
	public BARuntimeException(PromptInfo promptinfo, Throwable causeException) {
		super(causeException);
		add(promptinfo, new String[0], new String[0], new String[0]);
	}

	public BARuntimeException(PromptInfo promptinfo, String[] msgFiller,
			String[] causeFiller, String[] suggestionFiller) {
		super(promptinfo + "出错 ");
		add(promptinfo, msgFiller, causeFiller, suggestionFiller);
	}

	/**
	 * Each single filler is wrapped in a one-element array, so only {0} in each template has a
	 * value; nulls become empty strings first.
	 */
	public BARuntimeException(PromptInfo promptinfo, String msgFiller,
			String causeFiller, String suggestionFiller) {
		super(promptinfo + "出错 ");
		if (msgFiller == null)
			msgFiller = "";
		if (causeFiller == null)
			causeFiller = "";
		if (suggestionFiller == null)
			suggestionFiller = "";
		add(promptinfo, new String[] { msgFiller }, new String[] { causeFiller },
				new String[] { suggestionFiller });
	}
	
	public BARuntimeException(PromptInfo promptinfo, String msgFiller,
			String causeFiller, String suggestionFiller,
			Throwable causeException) {
		super(causeException);
		if (msgFiller == null)
			msgFiller = "";
		if (causeFiller == null)
			causeFiller = "";
		if (suggestionFiller == null)
			suggestionFiller = "";
		add(promptinfo, new String[] { msgFiller }, new String[] { causeFiller },
				new String[] { suggestionFiller });
	}	

	public BARuntimeException(PromptInfo promptinfo, String[] msgFiller,
			String[] causeFiller, String[] suggestionFiller,
			Throwable causeException) {
		super(causeException);
		add(promptinfo, msgFiller, causeFiller, suggestionFiller);
	}

	public void add(PromptInfo promptinfo, String[] msgFiller,
			String[] causeFiller, String[] suggestionFiller) {
		msgs.add(new Object[] { promptinfo, msgFiller, causeFiller,
				suggestionFiller });
	}

	public PromptInfo[] getPromptInfos() {
		return retPromptInfos(msgs);
	}
	
	/**
	 * Every constructor adds an entry, so this is the code of the PromptInfo given at
	 * construction; the empty string covers an empty list.
	 */
	public String retPinfoCode() {
		String r = "";
		if(msgs.size() > 0){
			Object[] p = (Object[]) msgs.get(0);
			PromptInfo promptinfo = (PromptInfo) p[0];
			r = promptinfo.getCode();
		}
		return r;
	}

	/**
	 * New PromptInfo objects are built instead of changing the stored ones, so a shared template
	 * keeps its placeholders; the filler arrays must not be null, since makeMessage passes them to
	 * Arrays.asList.
	 */
	public static PromptInfo[] retPromptInfos(List msgs) {
		List promptInfos = new ArrayList();
		for (int i = 0; i < msgs.size(); i++) {
			Object[] p = (Object[]) msgs.get(i);
			PromptInfo promptinfo = (PromptInfo) p[0];
			String[] msgFiller = (String[]) p[1];
			String[] causeFiller = (String[]) p[2];
			String[] suggestionFiller = (String[]) p[3];
			PromptInfo pi = new PromptInfo();
			pi.setCause(PromptInfoSupport.makeMessage(promptinfo.getCause(),
					causeFiller));
			pi.setMessage(PromptInfoSupport.makeMessage(promptinfo
					.getMessage(), msgFiller));
			pi.setSuggestion(PromptInfoSupport.makeMessage(promptinfo
					.getSuggestion(), suggestionFiller));
			pi.setCode(promptinfo.getCode());
			pi.setType(promptinfo.getType());
			promptInfos.add(pi);
		}
		PromptInfo[] r = new PromptInfo[promptInfos.size()];
		return (PromptInfo[]) promptInfos.toArray(r);
	}
	
	/**
	 * Each line is the string form of one filled PromptInfo, in the order the entries were added,
	 * with a newline after the last too.
	 */
	@Override
	public String getMessage() {
		PromptInfo[] info = getPromptInfos();
		StringBuffer msg = new StringBuffer();
		for (int i = 0; i < info.length; i++) {
			msg.append(info[i]);
			msg.append("\n");
		}
		return msg.toString();
	}
}
