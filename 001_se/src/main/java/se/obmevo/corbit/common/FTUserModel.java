/*
 * A user record kept as string properties of a versioned model: the constructor stores the numeric
 * id as text and sets the UID. Getters read the properties back with defaults, and the password is
 * stored encoded and decoded on read.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;
import com.pelbera.util.StringUtil;

import se.obmevo.IUserModel;

public class FTUserModel extends AVersionModel implements IUserModel {

	private static final long serialVersionUID = 1L;

	public static final String PROP_ID = "id";
	public static final String PROP_EMAIL = "email";
	public static final String PROP_LOGIN = "login";
	public static final String PROP_PASSWORD = "password";
	public static final String PROP_NAME = "name";

	public FTUserModel(int iID, String strUID) {
		super();
		setModelProperty(PROP_ID, iID + "");
		setUID(strUID);
	}

	@Override
	public String getEmail() {
		return getModelProperty(PROP_EMAIL, "");
	}

	@Override
	public int getID() {
		// The id is stored as text; a missing value gives -1, and non-numeric text makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(getModelProperty(PROP_ID, "-1"));
	}

	@Override
	public String getLogin() {
		return getModelProperty(PROP_LOGIN, "");
	}

	@Override
	public String getName() {
		return getModelProperty(PROP_NAME, "");
	}

	@Override
	public String getPassword() {
		// The stored value is the output of StringUtil.encodePassword from setPassword, so it is
		// decoded before being returned.
		return StringUtil.decodePassword(getModelProperty(PROP_PASSWORD, ""));
	}

	@Override
	public String toLogString() {
		// E.g. name "Admin" and id 7 give "Admin (7)".
		return getName() + " (" + getID() + ")";
	}

	public void setEmail(String strEmail) {
		setModelProperty(PROP_EMAIL, strEmail);
	}

	@Override
	public void setName(String strName) {
		setModelProperty(PROP_NAME, strName);
	}

	@Override
	public void setLogin(String strLogin) {
		setModelProperty(PROP_LOGIN, strLogin);
	}

	@Override
	public void setPassword(String strPassword) {
		setModelProperty(PROP_PASSWORD, StringUtil.encodePassword(strPassword));
	}
}
