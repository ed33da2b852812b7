package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

/**
 * A server setting: its key, its value and its default value.
 */
public class KeyValueDefaultValueModel
	extends AVersionModel
{
	private static final long serialVersionUID = 1L;

	public final static String P_KEY = "key";
	public final static String P_VALUE = "value";
	public final static String P_DEFAULT_VALUE = "defaultValue";

	public String getKey()
	{
		return getModelProperty(P_KEY, "");
	}

	public void setDefaultValue(String str)
	{
		setModelProperty(P_DEFAULT_VALUE, str);
	}

	public void setKey(String strKey)
	{
		setModelProperty(P_KEY, strKey);
	}

	public void setValue(String str)
	{
		setModelProperty(P_VALUE, str);
	}
}
