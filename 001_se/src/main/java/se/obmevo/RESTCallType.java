/*
 * Lists the HTTP methods a REST call can use, each with its method name and a flag saying whether
 * it may carry a multipart body; NONE has an empty name.
 */
package se.obmevo;

/**
 * HTTP call types used by REST connections.
 */
public enum RESTCallType
{
	DELETE ("DELETE", false), GET ("GET", false), NONE ("", false), POST ("POST", true), PUT ("PUT", true);

	/**
	 * Exact, case-sensitive match on the method name; an unknown name gives null.
	 */
	public static RESTCallType parse (String strValue)
	{
		RESTCallType result = null;
		for (RESTCallType item : values ())
		{
			if (item.getValue ().equals (strValue))
			{
				result = item;
				break;
			}
		}
		return (result);
	}

	private String mstrValue;
	private boolean mfMultipartEnabled;

	private RESTCallType (String strValue, boolean fMultipartEnabled)
	{
		mstrValue = strValue;
		mfMultipartEnabled = fMultipartEnabled;
	}

	public boolean isMultipartEnabled ()
	{
		return (mfMultipartEnabled);
	}

	public String getValue ()
	{
		return (mstrValue);
	}
}
