/*
 * Represents a user as SystemData properties. Login, password, email, group, role and UID are
 * stored as strings, while contact details and free-form user properties are kept as XML that
 * CargoUtil formats and parses. The contact list and property map are transient caches built from
 * that XML on first access, and every mutator that changes them writes the reformatted XML back.
 * The UID is never left blank, and copies receive a new random one.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.SystemData;

public class User extends SystemData implements Serializable {

	// Constants
	public static final int ROLE_CUSTOMER = 0;
	public static final int ROLE_ADMIN = 1;
	public static final int ROLE_PERSONNEL = 2;
	public static final String USER_CONNECT_ACTIVATION_KEY = "Activated [Cargo Connect]";
	public static final String USER_CONNECT_EXTERNAL_ID_KEY = "External ID [Cargo Connect]";

	// Attributes
	static final long serialVersionUID = 293874623L;
	public static final String PROP_GROUP_ID = "groupID";
	public static final String PROP_ROLE_TYPE = "roleType";
	public static final String PROP_LOGIN = "login";
	public static final String PROP_PASSWORD = "password";
	public static final String PROP_EMAIL = "email";
	public static final String PROP_UID = "uid";
	public static final String PROP_USER_PROPERTY_XML = "userProperties";
	public static final String PROP_USER_CONTACT_XML = "userContactInformation";
	/**
	 * Transient, so after deserialization these are null and are rebuilt from the stored XML on
	 * the next access.
	 */
	private transient List<UserContact> mlstContactInfo;
	private transient Map<String, String> mmapUserProperty;
	
	
	public User() {
		setUID(UUID.randomUUID().toString());
	}
	
	public User(int iID, String strUID) {
		super(iID);
		setUID(strUID);
	}

	/**
	 * Adds to the cached list, then rewrites the XML so the stored property matches the list.
	 */
	public void addContact(UserContact uc) {
		getUserContactInformation().add(uc);
		setDataProperty(PROP_USER_CONTACT_XML, CargoUtil.formatUserContactInformation(getUserContactInformation()), true);
	}
	
	public SystemData copy(int iSystemID) throws InstantiationException, IllegalAccessException {
		User dataCopy = (User)super.copy(iSystemID);
		// A copy gets its own UID instead of sharing the source user's.
		dataCopy.setUID(UUID.randomUUID().toString());
		return dataCopy;
	}
	
	public String getUID() {
		String strUID = getDataProperty(PROP_UID);
		if (strUID == null || strUID.length() < 1)
			strUID = resetUID();
		return strUID;
	}

	public List<UserContact> getUserContactInformation() {
		if (mlstContactInfo == null)
			mlstContactInfo = CargoUtil.parseUserContactInformation(getDataProperty(PROP_USER_CONTACT_XML));
		return mlstContactInfo;
	}

	public String getUserEmail() {
		return getDataProperty(PROP_EMAIL);
	}

	public int getUserGroup() {
		try {
			// A missing, null or non-numeric group falls into the catch and yields -1.
			return Integer.parseInt(getDataProperty(PROP_GROUP_ID));
		} catch (Exception e) {
			return -1;
		}
	}

	public String getUserLogin() {
		return getDataProperty(PROP_LOGIN);
	}

	public String getUserPassword() {
		return getDataProperty(PROP_PASSWORD);		
	}

	public Map<String, String> getUserProperties() {
		if (mmapUserProperty == null)
			mmapUserProperty = CargoUtil.parseUserProperties(getDataProperty(PROP_USER_PROPERTY_XML));
		return mmapUserProperty;
	}
	
	public String getUserProperty(Object objKey) {
		return (getUserProperties() == null ? null : getUserProperties().get(objKey));
	}
	
	public int getUserRole() {
		try {
			// An unset or unparseable role counts as ROLE_CUSTOMER, so isCustomer is true for such
			// a user.
			return Integer.parseInt(getDataProperty(PROP_ROLE_TYPE));
		} catch (Exception e) {
			return ROLE_CUSTOMER;
		}
	}

	public boolean isAdmin() {
		if (getUserRole() == ROLE_ADMIN)
			return true;
		return false;
	}
	
	public boolean isCustomer() {
		if (getUserRole() == ROLE_CUSTOMER)
			return true;
		return false;
	}
	
	@Override
	public boolean isDataPropertyPassword(String strKey) {
		return PROP_PASSWORD.equals(strKey);
	}

	public String resetUID() {
		setUID(UUID.randomUUID().toString());
		return getUID();
	}
	
	public void setUID(String strUID) {
		setDataProperty(PROP_UID, (strUID == null || strUID.length() < 1 ? UUID.randomUUID().toString() : strUID), false);
	}
	
	public void setUserContactInformation(java.util.List<UserContact> v) {
		// If the caller passes the cached list itself, it is copied first. Otherwise clear() below
		// would also empty v, and the user would end up with no contacts.
		if (v == getUserContactInformation())
			v = new java.util.ArrayList<UserContact>(v);
		getUserContactInformation().clear();
		int iM = (v == null ? 0 : v.size()), i;
		for (i=0; i<iM; ++i)
			getUserContactInformation().add(v.get(i));
		setDataProperty(PROP_USER_CONTACT_XML, CargoUtil.formatUserContactInformation(getUserContactInformation()), true);
	}
	
	public void setUserEmail(String str) {
		setDataProperty(PROP_EMAIL, str, false);
	}

	public void setUserGroup(int i) {
		setDataProperty(PROP_GROUP_ID, i+"", false);
	}

	public void setUserLogin(String str) {
		setDataProperty(PROP_LOGIN, str, false);
	}
	
	public void setUserPassword(String str) {
		setDataProperty(PROP_PASSWORD, str, false);		
	}

	public void setUserProperty(String objKey, String objValue) {
		// A null value removes the key rather than storing null; the XML is then rebuilt from the
		// map.
		if (objValue == null)
			getUserProperties().remove(objKey);
		else
			getUserProperties().put(objKey, objValue);
		setDataProperty(PROP_USER_PROPERTY_XML, CargoUtil.formatUserProperties(getUserProperties()), true);
	}
	
	public void setUserRole(int i) {
		setDataProperty(PROP_ROLE_TYPE, ""+i, false);		
	}
	
	public String toString() {
		return getDataName();
	}
}
