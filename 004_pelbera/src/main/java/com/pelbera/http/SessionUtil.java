/*
 * Keeps one key/value map per session ID in a static map. createSession installs a fresh map that
 * holds only the creation time under System.created. getSessionValue returns null, and
 * setSessionValue does nothing, for an ID that createSession never registered.
 */
package com.pelbera.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Session data kept in static synchronized HashMaps. A session exists only after
 * createSession has been called for it.
 */
public class SessionUtil {
	private static Map<String, Map<String, Object>> mmapSession;
	
	public static void createSession(String strSessionID) {
		Map<String, Object> map;
		
		// Each session map is synchronized on its own, like the outer map. Single get, put and
		// remove calls are atomic, but a sequence of them is not.
		map=Collections.synchronizedMap(new HashMap<String, Object>());
		//Creation time stamp
		map.put("System.created", System.currentTimeMillis());
		
		// An ID that already exists is overwritten, and the earlier values for that session are
		// lost.
		getSessions().put(strSessionID, map);
	}
	
	private static Map<String, Object> getSessionMap(String strSessionID) {
		return getSessions().get(strSessionID);
	}
	
	/**
	 * The method is synchronized, so concurrent first calls create only one map.
	 */
	private static synchronized Map<String, Map<String, Object>> getSessions() {
		if (mmapSession==null) {
			mmapSession=Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());
		}
		return mmapSession;
	}
	
	public static Object getSessionValue(String strSessionID, String strKey) {
		Map<String, Object> map;
		Object obj;
		
		map=getSessionMap(strSessionID);
		obj=map==null?null:map.get(strKey);
		map=null;
		
		return obj;
	}
	
	public static void setSessionValue(String strSessionID, String strKey, Object objValue) {
		Map<String, Object> map;
		
		map=getSessionMap(strSessionID);
		if (map!=null) {
			// A null value removes the key, so stored values are never null.
			if (objValue==null) {
				map.remove(strKey);
			} else {
				map.put(strKey, objValue);
			}
		}
		map=null;
	}
}
