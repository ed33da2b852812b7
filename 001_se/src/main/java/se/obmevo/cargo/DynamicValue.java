/*
 * Holds a key fixed at construction, plus a value and a default value that are null until set.
 * Nothing here makes getValue fall back to the default.
 */
package se.obmevo.cargo;

import java.io.Serializable;

public class DynamicValue implements Serializable
	{
	static final long serialVersionUID=2342342L;
	
	public DynamicValue(String strKey)
		{
		mstrKey=strKey;
		}
	
	public String getDefaultValue()
		{
		return this.mstrDefaultValue;
		}
	
	public String getKey()
		{
		return this.mstrKey;
		}
	
	public String getValue()
		{
		return mstrValue;
		}
	
	public void setDefaultValue(String strDefaultValue)
		{
		this.mstrDefaultValue=strDefaultValue;
		}

	public void setValue(String strValue)
		{
		this.mstrValue=strValue;
		}
	
	private String mstrKey;
	private String mstrValue;
	private String mstrDefaultValue;
	}
