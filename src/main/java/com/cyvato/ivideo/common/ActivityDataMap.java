/*
 * Holds objects in one process-wide static map under string keys, so code can hand data to other
 * code by key; entries stay until removed.
 */
package com.cyvato.ivideo.common;

import java.util.HashMap;

public class ActivityDataMap {

	private static HashMap<String, Object> hashmap=new HashMap<String, Object>();
	
	public static void addActivityData(String key,Object data){
		hashmap.put(key, data);
	}
	
	public static Object getActivityData(String key){
		return hashmap.get(key);
	}
	
	public static void removeActivityData(String key){
		hashmap.remove(key);
	}
}
