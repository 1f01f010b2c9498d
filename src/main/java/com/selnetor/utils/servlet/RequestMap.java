/*
 * Presents the request parameters as a Map, together with an overlay map that holds values put by
 * code. Reads check the request first, so put cannot override a parameter of the same name; writes
 * go only to the overlay. Only isEmpty, size, containsKey, put, get and keySet work; the other Map
 * methods throw UnsupportedOperationException.
 */
package com.selnetor.utils.servlet;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 重写由request.getParameter方法获取的值，增加参数是否存在判断及默认值
 */
public class RequestMap implements Map {
    private HttpServletRequest request;
    private Map map;

    public RequestMap(HttpServletRequest request) {
        this.request = request;
        map = new HashMap();
    }
    public boolean isEmpty() {
        // Overlay entries are ignored, so a map holding only put values still reports empty.
        return !request.getParameterNames().hasMoreElements();
    }

    public Set entrySet() {
        throw new UnsupportedOperationException("Method entrySet() not yet implemented.");
    }

    /**
     * A key present both as a parameter and in the overlay is counted twice: parameter "a" plus
     * put("a", x) gives 2, while keySet holds one entry.
     */
    public int size() {
    	int count=0;
    	Enumeration en=request.getParameterNames();
    	while(en.hasMoreElements()){
    		en.nextElement();
    		count+=1;
    	}
    	count+=map.size();
        return count;
    }

    public void clear() {
        throw new UnsupportedOperationException("Method containsValue() not yet implemented.");
    }
    public void putAll(Map m){
        throw new UnsupportedOperationException("Method containsValue() not yet implemented.");
    }

    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException("Method containsValue() not yet implemented.");
    }

    public Object remove(Object key) {
        throw new UnsupportedOperationException("Method remove() not yet implemented.");
    }

    public boolean containsKey(Object key)  {
    	Enumeration en=request.getParameterNames();
        	boolean iscontainsKey=false;
        	while(en.hasMoreElements()){
        		if(en.nextElement().toString().equals(key.toString())){
        			iscontainsKey=true;
        			break;
        		}
        		
        	}
        	// An overlay key mapped to null counts as absent.
        	if(iscontainsKey==false &&map.get(key)!=null) iscontainsKey=true;
        	return iscontainsKey;
    }

    public Object put(Object key, Object value) {
    	// Returns the new value, not the previous one as HashMap.put would.
    	map.put(key,value);
        return value;
    }

    public Object get(Object key) {
    	// Only the first value of a repeated parameter is returned, so ?id=1&id=2 gives "1". The
    	// overlay is consulted only when the request has no such parameter.
    	String[] value=request.getParameterValues(key.toString());
    	if(value!=null) return value[0];
    	return map.get(key);
    }

    public Collection values() {
        throw new UnsupportedOperationException("Method values() not yet implemented.");
    }
	/**
	 * Builds a new set on each call, so changes to it do not reach the map. Overlay keys are cast
	 * to String, so a non-String key put into the overlay makes this throw ClassCastException.
	 */
	public Set keySet() {
    	Set hst=new HashSet();
    	Enumeration en= request.getParameterNames();
    	while(en.hasMoreElements()){
    		String name=(String)en.nextElement();
    		hst.add(name);
    	}
    	Iterator iter=map.keySet().iterator();
    	while(iter.hasNext()){
    		String key=(String)iter.next();
    		hst.add(key);
    	}
        return hst;
    }
}
