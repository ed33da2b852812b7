package se.obmevo.www;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A server notification with a type, a title, a message and optional properties
 */
@SuppressWarnings("serial")
public class LHttpNotification extends Exception implements Serializable {
	static final long serialVersionUID = 1L;

	public static final int TYPE_WARNING = 1;
	public static final int TYPE_ERROR = 2;
	public static final int TYPE_INFO = 3;

	/**
	 * @param iType
	 *            The type of notification
	 * @param strTitle
	 *            The title of this notification
	 * @param strMessage
	 *            The message of this notification
	 */
	public LHttpNotification(int iType, String strTitle, String strMessage) {
		super(strMessage);
		setType(iType);
		setTitle(strTitle);

	}

	/**
	 * @return Any extra property set to this notification that the client may use
	 */
	public String getProperty(String strKey) {
		// Returns null for a key that was never set or was removed.
		return mhsProperties.get(strKey);
	}

	/**
	 * @return All keys in properties for this notification
	 */
	public Set<String> getProperties() {
		// The returned key set is the live view of the map, so removing from it removes
		// properties.
		return mhsProperties.keySet();
	}

	/**
	 * @return The title to show in the header part of the notification
	 */
	public String getTitle() {
		// Never returns null; a missing title reads as an empty string.
		return mstrTitle == null ? "" : mstrTitle;
	}

	/**
	 * @return The type of notification
	 */
	public int getType() {
		return miNotificationType;
	}

	/**
	 * @param strKey
	 *            The key of the property, if null is passed as strValue, the value will be removed
	 * @param strValue
	 *            The value of the property
	 */
	public void setProperty(String strKey, String strValue) {
		if (strValue == null)
			mhsProperties.remove(strKey);
		else
			mhsProperties.put(strKey, strValue);
	}

	/**
	 * @param strTitle
	 *            The title of the notification
	 */
	public void setTitle(String strTitle) {
		mstrTitle = strTitle;
	}

	/**
	 * @param iType
	 *            the type of notification
	 */
	public void setType(int iType) {
		miNotificationType = iType;
	}

	private Map<String, String> mhsProperties = new HashMap<String, String>();
	/**
	 * -1 until setType is called; the constructor always sets it.
	 */
	private int miNotificationType = -1;
	private String mstrTitle;
}
