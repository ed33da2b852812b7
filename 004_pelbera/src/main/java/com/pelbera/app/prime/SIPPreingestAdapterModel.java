/*
 * Read-only view of adapter metadata: adapter ID, author and version name. Each is kept as a text
 * model property in APropertyModel and reads as an empty string when unset.
 */
package com.pelbera.app.prime;

import com.pelbera.APropertyModel;

public class SIPPreingestAdapterModel extends APropertyModel {
	protected static final String P_ADAPTER_ID = "adapterID";
	protected static final String P_AUTHOR = "author";
	protected static final String P_VERSION_NAME = "versionName";
	
	private static final long serialVersionUID = 1L;

	public String getAdapterID(){
		return getModelProperty(P_ADAPTER_ID, "");
	}
	public String getAuthor(){
		return getModelProperty(P_AUTHOR, "");
	}
	public String getVersionName(){
		return getModelProperty(P_VERSION_NAME, "");
	}
}
