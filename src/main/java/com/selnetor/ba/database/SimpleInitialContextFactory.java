/*
 * One class acts as both JNDI factory and context: getInitialContext returns the instance itself,
 * register stores objects in a static map, and lookup(String) returns them. Every other Context
 * method either does nothing or returns a fixed null or empty string, so register and string
 * lookup are the only operations that keep state. Because the map is static, every instance sees
 * the same registrations.
 */
package com.selnetor.ba.database;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleInitialContextFactory implements InitialContextFactory, Context {

	private static Log log = LogFactory.getLog(SimpleInitialContextFactory.class.getName());

	/**
	 * One map shared by every instance, so registering a name again replaces the earlier object.
	 */
	private static Map names = new HashMap();

	/**
	 * Must be called before lookup for the object to be found.
	 */
	public static void register(String name, Object obj) {
		names.put(name, obj);
	}

	/**
	 * Creates a new instance of SimpleInitialContextFactory
	 */
	public SimpleInitialContextFactory() {
	    
	}

	public Object lookup(String name) throws NamingException {
		log.info("find datasource " + name);
		// An unregistered name returns null instead of throwing NamingException.
		return names.get(name);
	}

	/**
	 * The Name overload ignores its argument and returns an empty string, never a registered
	 * object.
	 */
	public Object lookup(Name name) {
		return "";
	}

	public void bind(Name name, Object object) {
	}

	public void bind(String string, Object object) {
	}

	public void rebind(Name name, Object object) {
	}

	public void rebind(String string, Object object) {
	}

	public void unbind(Name name) {
	}

	public void unbind(String string) {
	}

	public void rename(Name name, Name name1) {
	}

	public void rename(String string, String string1) {
	}

	/**
	 * Listing is not supported, and both overloads return null.
	 */
	public NamingEnumeration list(Name name) {
		return null;
	}

	public NamingEnumeration list(String string) {
		return null;
	}

	public NamingEnumeration listBindings(Name name) {
		return null;
	}

	public NamingEnumeration listBindings(String string) {
		return null;
	}

	public void destroySubcontext(Name name) {
	}

	public void destroySubcontext(String string) {
	}

	public Context createSubcontext(Name name) {
		return null;
	}

	public Context createSubcontext(String string) {
		return null;
	}

	public Object lookupLink(Name name) {
		return "";
	}

	public Object lookupLink(String string) {
		return "";
	}

	public NameParser getNameParser(Name name) {
		return null;
	}

	public NameParser getNameParser(String string) {
		return null;
	}

	public Name composeName(Name name, Name name1) {
		return null;
	}

	public String composeName(String string, String string1) {
		return "";
	}

	/**
	 * Environment changes are not stored, and getEnvironment returns null.
	 */
	public Object addToEnvironment(String string, Object object) {
		return "";
	}

	public Object removeFromEnvironment(String string) {
		return "";
	}

	public Hashtable getEnvironment() {
		return null;
	}

	public void close() {
	}

	public String getNameInNamespace() {
		return "";
	}

	/**
	 * The environment table is ignored and the same instance is returned each time, so every
	 * initial context reads the shared static map.
	 */
	public Context getInitialContext(Hashtable<?, ?> hashtable) throws NamingException {
		return this;
	}

}
