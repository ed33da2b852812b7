/*
 * User account model keeping login, password, email, role, database ID and deleted flag as string
 * model properties. The role is also a JavaFX object property kept in step with the P_ROLE string:
 * setting the property writes the string through a listener, and setting the string through
 * modelPropertySet parses it back into the property. compare adds name, account, email and role
 * orderings before falling back to the inherited ones.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;
import com.pelbera.IComparableSetupModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CorbitUserModel extends AVersionModel implements IFTDatabaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Compare IDs accepted by compare; any other ID goes to the superclass.
	 */
	public static final String COMPARE_NAME = "name";
	public static final String COMPARE_USER_ACCOUNT = "user.account";
	public static final String COMPARE_EMAIL = "user.email";
	public static final String COMPARE_USER_ROLE = "user.role";

	/**
	 * Transient and created lazily, so after deserialization it is rebuilt from the stored P_ROLE
	 * value, falling back to the READ role.
	 */
	private transient ObjectProperty<CorbitUserRole> mpropRole;

	public static final String P_DATABASE_DELETED = "databaseDeleted";
	public static final String P_DATABASE_ID = "databaseID";
	public static final String P_LOGIN = "login";
	public static final String P_PASSWORD = "pw-login";
	public static final String P_ROLE = "role";
	public static final String P_EMAIL = "email";

	@Override
	public int compare(String strCompareID, IComparableSetupModel<?> mod) {
		switch (strCompareID) {
		case COMPARE_NAME:
			// Compares the other model's value to this one's, so the order is reversed relative to
			// this-before-other; a null model gives -1 and a model of another class throws
			// ClassCastException.
			return mod == null ? -1 : ((CorbitUserModel) mod).getName().compareTo(getName());
		case COMPARE_USER_ACCOUNT:
			return mod == null ? -1 : ((CorbitUserModel) mod).getLogin().compareTo(getLogin());
		case COMPARE_EMAIL:
			return mod == null ? -1 : ((CorbitUserModel) mod).getEmail().compareTo(getEmail());
		case COMPARE_USER_ROLE:
			// Roles order by their text, so "admin" sorts before "read".
			return mod == null ? -1 : ((CorbitUserModel) mod).getRole().getValue().compareTo(getRole().getValue());
		}

		return super.compare(strCompareID, mod);
	}

	/**
	 * DATABASE
	 */
	@Override
	public int getDatabaseID() {
		// Reads -1 when no ID is stored; non-numeric text throws NumberFormatException.
		return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
	}

	public String getEmail() {
		return getModelProperty(P_EMAIL, "");
	}

	public String getLogin() {
		return getModelProperty(P_LOGIN, "");
	}

	public String getPassword() {
		return getModelProperty(P_PASSWORD, "");
	}

	public CorbitUserRole getRole() {
		return roleProperty().get();
	}

	@Override
	public boolean isDatabaseDeleted() {
		return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue) {
		super.modelPropertySet(strKey, strValue);

		// Mirrors the stored role text into the role property; if the property's listener writes
		// P_ROLE again, setting the same enum constant fires no further change, which ends the
		// round trip.
		if (P_ROLE.equals(strKey)) {
			// Any failure while mirroring is swallowed, so the string stays stored even if the
			// property was not updated.
			try {
				setRole(CorbitUserRole.parse(strValue));
			} catch (Exception e) {

			}
		}
	}

	public ObjectProperty<CorbitUserRole> roleProperty() {
		if (mpropRole == null) {
			// Built on first use from the stored text; missing or unknown text falls back to READ.
			CorbitUserRole role = CorbitUserRole.parse(getModelProperty(P_ROLE, CorbitUserRole.READ.getValue()));
			this.mpropRole = new SimpleObjectProperty<CorbitUserRole>(this, P_ROLE, role == null ? CorbitUserRole.READ : role);

			mpropRole.addListener((observable, oldValue, newValue) -> {

				// Writes the enum's text, e.g. ADMIN is stored as "admin".
				setModelProperty(P_ROLE, newValue.getValue());
			});
		}

		return this.mpropRole;
	}

	@Override
	public void setDatabaseDeleted(boolean fDeleted) {
		setModelProperty(P_DATABASE_DELETED, (fDeleted ? "true" : "false"));
	}

	/**
	 * DATABASE
	 */
	@Override
	public void setDatabaseID(int iID) {
		// Negative IDs are stored as null instead of a number.
		setModelProperty(P_DATABASE_ID, (iID < 0 ? null : "" + iID));
	}

	public void setEmail(String strEmail) {
		setModelProperty(P_EMAIL, strEmail);
	}

	public void setLogin(String strLogin) {
		setModelProperty(P_LOGIN, strLogin);
	}

	public void setPassword(String strPassword) {
		setModelProperty(P_PASSWORD, strPassword);
	}

	public void setRole(CorbitUserRole role) {
		roleProperty().set(role);
	}
}
