package se.obmevo.corbit.www;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ListResourceBundle;
import java.util.Map;

/**
 * Holds the texts for Corbit.
 */
public class CorbitHttpServerText
extends ListResourceBundle
{
	/**
	 * Instantiates a new corbit http server text.
	 */
	public CorbitHttpServerText()
	{
		Map<String, Object>   objText;
		Iterator<String>   objKeys;
		String                   strKey;
		Object                   objValue;
		int                      iIndex;
		
		objText = new HashMap<String, Object>();
		
		iIndex = 0;
		strKey = null; objValue = null;
		
		// Texts are filled into a map first, so a repeated key keeps only the last value put.
		initTexts(objText);
		objKeys = objText.keySet().iterator();
		// One row per map entry, each row holding a key and its value as ListResourceBundle
		// expects.
		mrgrgContent = new Object[objText.size()][2];
		while (objKeys.hasNext()) 
		{
			// HashMap order is unspecified, but lookups go by key, so row order does not matter.
			strKey = objKeys.next();
			objValue = objText.get(strKey);
			mrgrgContent[iIndex][0] = strKey;
			mrgrgContent[iIndex++][1] = objValue;
		}
		objText = null;
		objKeys = null; strKey = null; objValue = null;
	}

	/**
	 * Gets the contents.
	 *
	 * @return the contents
	 * @see java.util.ListResourceBundle#getContents
	 */
	protected Object[][] getContents()
	{
		// The same array is returned on every call; ListResourceBundle builds its key lookup from
		// it.
		return mrgrgContent;
	}
	
	/**
	 * Adds default texts to the resource bundle.
	 *
	 * @param objText the text rows
	 */
	private static final void initTexts(Map<String, Object> objText)
	{
		objText.put(INVALID_USER_TEXT, "Invalid user name and/or password");
		objText.put(INVALID_USER_TITLE, "User authentication is needed");
		// "{0}" marks where the error message is placed in this text.
		objText.put(UNKNOWN_ERROR_TEXT, "An unknown error was detected.\nError message:\n{0}");
		objText.put(UNKNOWN_ERROR_TITLE, "Unknown error");
	}
	
	/** The char in the å */
	public static final String aa = "\u00e5";
	/** The char in the ä */
	public static final String ae = "\u00e4";
	/** The char in the ö */
	public static final String oe = "\u00f6";
	/** The char in the Å */
	public static final String AA = "\u00c5";
	/** The char in the Ä */
	public static final String AE = "\u00c4";
	/** The char in the Ö */
	public static final String OE = "\u00d6";
	/** The char in the é */
	public static final String eacute = "\u00e9";
	/** The character ... */
	public static final String ELLIPSIS = "\u2026";
	
	/** The key when invalid user has been entered. */
	public static final String INVALID_USER_TEXT = "invalidUserText";
	/** The key of the title when no user has been entered. */
	public static final String INVALID_USER_TITLE = "invalidUserTitle";
	/** The key for an unknown error text. */
	public static final String UNKNOWN_ERROR_TEXT = "unknownErrorText";
	/** The key for an unknown error title. */
	public static final String UNKNOWN_ERROR_TITLE = "unknownErrorTitle";
	
	/** The holder of the resources. */
  private Object[][] mrgrgContent;

}
