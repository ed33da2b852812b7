/*
 * Looks up localized texts and text arrays in a shared ResourceBundle and fills numbered
 * placeholders %1%, %2%… with arguments. Lookup failures fall back to the key itself, so callers
 * always get text. setResourceBundle must be called first for any translation to appear.
 */
package se.obmevo.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class TextUtil {
	private static transient ResourceBundle mresource;
	
	public static ResourceBundle getResourceBundle () {
		return mresource;
	}
	
	public static String getText (String strKey) {
		String str = null;
		try {
			str = getResourceBundle () == null ? null : getResourceBundle ().getString (strKey);
		} catch (Exception e) {
			// just ignore
		}
		// Fallback is the key with its first letter capitalized, for example "save" becomes
		// "Save".
		return (str == null ? new String (strKey.substring (0, 1).toUpperCase() + strKey.substring (1)) : str);
	}
	
	public static String getText (String strKey, String[] rgstrArg) {
		String str = getText (strKey);
		int iIndex = 0;
		String strRes = new String (str);
		
		for (int i=0; i<rgstrArg.length; i++) {
			int iFrom = 0;
			// The characters skipped after the index are the two percent signs plus one digit for
			// %1%–%9% and two digits beyond. iFrom moves past the inserted text, so an argument
			// containing a placeholder is not expanded again. "Copy %1% to %2%" with ["a","b"]
			// gives "Copy a to b".
			while ((iIndex = strRes.indexOf ("%" + (i + 1) + "%", iFrom)) != -1) {
				strRes = strRes.substring(0, iIndex) + rgstrArg[i] +
					strRes.substring(iIndex + 2 + (i < 9 ? 1 : 2));
				iFrom = iIndex + String.valueOf (rgstrArg[i]).length ();
			}
		}
		
		str = null;
		
		return strRes;
	}
	
	public static String getText (String strKey, Collection<String> rgstrArg) {
		String str = getText (strKey);
		int iIndex = 0;
		String strRes = new String (str);
		// A null collection leaves the text unsubstituted.
		Iterator<String> iter = (rgstrArg == null ? null : rgstrArg.iterator());
		String strTmp = null;
		for (int i=1;iter != null && iter.hasNext(); i++) {
			strTmp = iter.next ();
			int iFrom = 0;
			while ((iIndex = strRes.indexOf ("%" + i + "%", iFrom)) != -1) {
				strRes = strRes.substring(0, iIndex) + strTmp +
					strRes.substring(iIndex + 2 + (i < 10 ? 1 : 2));
				iFrom = iIndex + String.valueOf (strTmp).length ();
			}
		}
		
		str = null;
		iter = null;
		strTmp = null;
		
		return strRes;
	}

	public static String[] getTextArray (String strKey) {
		Object obj = new String[] {strKey};
		try {
			obj = getResourceBundle () == null ? new String[] {strKey} : getResourceBundle ().getObject (strKey);
		} catch (Exception e) {
			// just ignore it
		}
		// A bundle entry that is a single String is wrapped into a one-element array; a missing
		// entry or bundle yields the key alone.
		return (String[])(obj instanceof String ? new String[] {obj.toString()} : obj);

	}

	public static String[] getTextArray (String strKey, String[] rgstrArg) {
		String[] rgstr = getTextArray (strKey);
		String[] rgstrRes = new String[rgstr.length];
		int iIndex = 0;

		// The lookup result is copied so substitution writes into a new array rather than the one
		// returned by the bundle.
		for (int i=0; i<rgstr.length; i++) {
			rgstrRes[i] = rgstr[i];
		}

		for (int i=0; i<rgstrArg.length; i++) {
			for (int j=0; j<rgstrRes.length; j++) {
				int iFrom = 0;
				while ((iIndex = rgstrRes[j].indexOf ("%" + (i + 1) + "%", iFrom)) != -1) {
					rgstrRes[j] = rgstrRes[j].substring (0, iIndex) + rgstrArg[i] +
					rgstrRes[j].substring (iIndex + 2 + (i < 9 ? 1 : 2));
					iFrom = iIndex + String.valueOf (rgstrArg[i]).length ();
				}
			}
		}

		rgstr = null;

		return rgstrRes;
	}

	public static void setResourceBundle (ResourceBundle resource) {
		mresource = resource;
	}
}
