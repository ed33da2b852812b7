/*
 * Stores SMTP connection and sender settings as string properties of the inherited SystemData
 * record, with typed getters and setters over them. Numbers are written as decimal strings and
 * booleans as "true" or "false". The getters parse these back and fall back to a default when the
 * stored text is missing or unreadable.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;

import se.obmevo.core.SystemData;

public class SMTP extends SystemData implements Serializable {

	public SMTP() {
	}

	public SMTP(int iID) {
		super(iID);
	}

	public String getSMTPFromEmail() {
		return getDataProperty(PROP_FROM_EMAIL);
	}

	public String getSMTPFromName() {
		return getDataProperty(PROP_FROM_NAME);
	}

	public int getSMTPGroupID() {
		// -1 is returned when the property is missing or not an integer.
		int iGroup = -1;
		try {
			iGroup = Integer.parseInt(getDataProperty(PROP_GROUP_ID));
		} catch (Exception e) {}
		return iGroup;
	}
	
	public String getSMTPHost() {
		return getDataProperty(PROP_HOST);
	}
	
	public String getSMTPLogin() {
		return getDataProperty(PROP_LOGIN);
	}
	
	public String getSMTPPassword() {
		return getDataProperty(PROP_PASSWORD);
	}

	public int getSMTPPort() {
		// 25 is kept when parsing fails: a stored "587" gives 587, while an empty value or "abc"
		// gives 25.
		int iPort = 25;
		try {
			iPort = Integer.parseInt(getDataProperty(PROP_PORT));
		} catch (Exception e) {}
		return iPort;
	}

	public boolean getSMTPSSL() {
		// Only the exact lower-case text "true" counts; "TRUE", "yes" or a missing value read as
		// false, and getSMTPTLS below works the same way.
		return "true".equals(getDataProperty(PROP_SSL));
	}

	public boolean getSMTPTLS() {
		return "true".equals(getDataProperty(PROP_TLS));
	}
	
	public void setSMTPFromEmail(String strFromEmail) {
		setDataProperty(PROP_FROM_EMAIL, strFromEmail, false);
	}
	
	public void setSMTPFromName(String strFromName) {
		setDataProperty(PROP_FROM_NAME, strFromName, false);
	}
	
	public void setSMTPGroupID(int iGroupID) {
		// Stored as decimal text, so getSMTPGroupID reads back the same number, and -1 round-trips
		// unchanged.
		setDataProperty(PROP_GROUP_ID, "" + iGroupID, false);
	}
	
	public void setSMTPHost(String strHost) {
		setDataProperty(PROP_HOST, strHost, false);		
	}
	
	public void setSMTPLogin(String strLogin) {
		setDataProperty(PROP_LOGIN, strLogin, false);		
	}
	
	public void setSMTPPassword(String strPassword) {
		setDataProperty(PROP_PASSWORD, strPassword, false);		
	}
	
	public void setSMTPPort(int iPort) {
		// Stored as decimal text; getSMTPPort parses it back.
		setDataProperty(PROP_PORT, "" + iPort, false);
	}
	
	public void setSMTPSSL(boolean fSSL) {
		setDataProperty(PROP_SSL, fSSL ? "true" : "false", false);
	}

	public void setSMTPTLS(boolean fTLS) {
		setDataProperty(PROP_TLS, fTLS ? "true" : "false", false);
	}
	
	public final static String PROP_HOST = "host";
	public final static String PROP_PORT = "port";
	public final static String PROP_SSL = "ssl";
	public final static String PROP_TLS = "tls";
	public final static String PROP_LOGIN = "login";
	public final static String PROP_PASSWORD = "password";
	public final static String PROP_FROM_NAME = "fromName";
	public final static String PROP_FROM_EMAIL = "fromEmail";
	public final static String PROP_GROUP_ID = "groupID";
	
	static final long serialVersionUID = 233874623L;
}
