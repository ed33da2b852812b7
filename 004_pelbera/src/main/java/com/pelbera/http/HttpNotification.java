/*
 * Notification carried as an Exception: the message is the exception message, with an int type, a
 * title and string properties added. The three type constants are the codes AppServerResponse maps
 * to the subclasses, and any other int is kept as given. Properties are kept in a map that is
 * created on first access.
 */
package com.pelbera.http;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpNotification extends Exception implements Serializable {
	static final long serialVersionUID = 1L;

	public static final int TYPE_WARNING=1;
	public static final int TYPE_ERROR=2;
	public static final int TYPE_INFO=3;
	
	/**
	 * Created on first access, so a notification that never touches its properties holds no map.
	 */
	private Map<String, String> mmapProperties;
	private String mstrTitle;
	private int miNotificationType;

	public HttpNotification(int iType, String strTitle, String strMessage) {
		super(strMessage);
		
		setType(iType);
		setTitle(strTitle);
	}
	
	public Map<String, String> getProperties() {
		if (mmapProperties==null) {
			mmapProperties=new HashMap<String, String>();
		}
		return mmapProperties;
	}
	
	public String getProperty(String strKey) {
		return getProperties().get(strKey);
	}
	
	public Set<String> getPropertyKeys() {
		return getProperties().keySet();
	}
	
	public String getTitle() {
		// A null title reads as an empty string.
		return mstrTitle==null?"":mstrTitle;
	}
	
	public int getType() {
		return miNotificationType;
	}
	
	public void setProperty(String strKey, String strValue) {
		// A null value removes the key, so the map never holds null values.
		if (strValue==null) {
			getProperties().remove(strKey);
		} else {
			getProperties().put(strKey, strValue);
		}
	}
	
	public void setTitle(String strTitle) {
		mstrTitle=strTitle;
	}
	
	private void setType(int iType) {
		miNotificationType=iType;
	}
}
