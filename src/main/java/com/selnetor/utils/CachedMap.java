/*
 * Size-capped map that keeps insertion order. After each put, LinkedHashMap calls
 * removeEldestEntry, which drops the oldest entry once more than 80 are held, so the map keeps the
 * latest 80 keys. main fills two maps past the cap and prints what remains.
 */
package com.selnetor.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * 限定大小的简单Map,继承LinkedHashMap并重写removeEldestEntry方法,
 * 当对象个数超过缓冲区大小时删除最老的对象.
 */
public class CachedMap extends LinkedHashMap {

    //保存缓冲区大小,这里默认是80.
    private int BUFFER_SIZE = 80;

    /**
     * 覆盖掉方法 removeEldestEntry 的实现,{@link #removeEldestEntry(java.util.Map.Entry)}方法在每次put之后调用,它决定了哪一个
     * {@link java.util.Map.Entry}对象将被删除,这里是当Map中的对象个数大于缓冲区大小是,通知Map删除最老的对象
     */
    protected boolean removeEldestEntry(Map.Entry eldest) {
	// For example, the 81st put makes size 81, so the first key is dropped and size returns to 80.
	if (size() > BUFFER_SIZE) {
	    return true;
	}
	return false;
    }
	
	public static void main(String[] args) {
	    CachedMap demo = new CachedMap();
	    // Of these 1300 puts, only keys 1320 through 1399 remain.
	    for (int i = 100; i < 1400; i++)
		demo.put(String.valueOf(i), String.valueOf(i));
	    Iterator it = demo.keySet().iterator();
	    while(it.hasNext()){
	       String tmp =(String) it.next();
	       System.err.println(demo.get(tmp).toString());
	    }
	    System.err.println("********************");
	    demo = new CachedMap();
	    for (int i = 1000; i < 3000; i++)
		demo.put(String.valueOf(i), String.valueOf(i));
	    it = demo.keySet().iterator();
	     while(it.hasNext()){
	       String tmp =(String) it.next();
	       System.err.println(demo.get(tmp).toString());
	    }

	}
    

}
