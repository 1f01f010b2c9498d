/*
 * Holds one session's account, person, locale, entry id and a free-form attribute map, with
 * CONTEXT_KEY as a fixed key string. The fields are plain, and only getTestSessionContext fills
 * them with preset values.
 */
package com.selnetor.ba;

import com.selnetor.dao.sys.Account;
import com.selnetor.dao.sys.Person;

import java.util.HashMap;
import java.util.Map;

public class SessionContext {

	public static final String CONTEXT_KEY = "session_context";

	private Account account;

	private Person person;

	/**
	 * Starts as an empty map. setAttribute replaces the whole map rather than merging into it.
	 */
	private Map attribute = new HashMap();

	private Long entryid;

	private String locale;

	/**
	 * Builds a preset context. Entry id "1" is put only into the attribute map as a string, so the
	 * entryid field stays null, the person has id 0, the account has id "0" and the locale is
	 * unset.
	 */
	public static SessionContext getTestSessionContext() {
		SessionContext sc = new SessionContext();
		sc.attribute.put("entryid", "1");
		sc.attribute.put("entryname", "示例集团");
		Person person = new Person();
		person.setPersonId(new Long(0));
		person.setPersonName("super man");
		sc.setPerson(person);

		Account account = new Account();
		account.setAccountId("0");
		sc.setAccount(account);
		return sc;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Map getAttribute() {
		return attribute;
	}

	public void setAttribute(Map attribate) {
		this.attribute = attribate;
	}

	public Long getEntryid() {
		return entryid;
	}

	public void setEntryid(Long entryid) {
		this.entryid = entryid;
	}
}
