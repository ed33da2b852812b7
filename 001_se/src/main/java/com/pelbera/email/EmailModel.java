/*
 * Keeps one mail account's settings as string model properties, read through typed getters with
 * defaults and written through setters that convert values to text. The protocol is held twice, as
 * the stored string and as a lazily built enum property. A listener copies property changes into
 * the string, and modelPropertySet copies string changes into the property. The port default and
 * the port fallback both use the current protocol's default port.
 */
package com.pelbera.email;

import com.pelbera.AVersionModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class EmailModel extends AVersionModel {

	private static final long serialVersionUID = 1L;

	/********************************************************************
	 * PROPERTIES
	 ********************************************************************/
	public static final String P_PROTOCOL = "protocol";
	public static final String P_SERVER_ADDRESS = "serverAddress";
	public static final String P_SERVER_PORT = "serverPort";
	public static final String P_TLS = "TLS";
	public static final String P_USER = "account";
	public static final String P_PASSWORD = "pw-account";
	public static final String P_SCAN_INTERVAL = "scanInterval";
	public static final String P_SERVER_FOLDER = "serverFolder";
	public static final String P_KEEP_READ_FLAG = "keepReadFlag";

	/**
	 * Transient and built lazily, so after deserialization it is re-created from the stored protocol
	 * on first use.
	 */
	private transient ObjectProperty<EmailProtocol> mpropProtocol;

	/********************************************************************
	 * ACCESSORS
	 *******************************************************************/

	public String getAccountLogin() {
		return getModelProperty(P_USER, "");
	}

	public String getAccountPassword() {
		return getModelProperty(P_PASSWORD, "");
	}

	public EmailProtocol getProtocol() {
		return protocolProperty().get();
	}

	public int getScanInterval() {
		// Defaults to 60 when unset; stored text that is not an integer makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(getModelProperty(P_SCAN_INTERVAL, "60"));
	}

	public String getServerAddress() {
		return getModelProperty(P_SERVER_ADDRESS, "");
	}

	public String getServerFolder() {
		return getModelProperty(P_SERVER_FOLDER, "");
	}

	public int getServerPort() {
		// With no stored port the protocol's default port is returned, which may first build the
		// protocol property.
		return Integer.parseInt(getModelProperty(P_SERVER_PORT, getProtocol()
				.getDefaultPort() + ""));
	}

	public boolean isKeepingReadFlag() {
		// Only the exact text true reads as true; any other stored text, or none, gives false.
		return "true".equals(getModelProperty(P_KEEP_READ_FLAG, "false"));
	}

	public boolean isTLS() {
		return "true".equals(getModelProperty(P_TLS, "false"));
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue) {
		super.modelPropertySet(strKey, strValue);
		if (P_PROTOCOL.equals(strKey)) {
			// update enumeration value
			protocolProperty().set(EmailProtocol.getProtocol(strValue));
		}
	}

	public ObjectProperty<EmailProtocol> protocolProperty() {
		if (mpropProtocol == null) {
			String strStored = getModelProperty(P_PROTOCOL, null);
			// Starts from the stored protocol string; if none is stored or the lookup returns
			// null, IMAP is used.
			EmailProtocol protStored = strStored == null ? null : EmailProtocol.getProtocol(strStored);
			mpropProtocol = new SimpleObjectProperty<EmailProtocol>(this,
					P_PROTOCOL, protStored == null ? EmailProtocol.IMAP : protStored);
			// Changes made through the property, for example by setProtocol, are written back as
			// the protocol string, and a null protocol is stored as a null string.
			mpropProtocol.addListener((observable, oldValue, newValue) -> {
				// update the model property
				setModelProperty(P_PROTOCOL, newValue == null ? null : newValue
						.getValue());
			});
		}
		return mpropProtocol;
	}

	/********************************************************************
	 * MUTATORS
	 *******************************************************************/
	public void setAccountLogin(String strLogin) {
		setModelProperty(P_USER, strLogin);
	}

	public void setAccountPassword(String strPassword) {
		setModelProperty(P_PASSWORD, strPassword);
	}

	public void setKeepReadFlag(boolean bKeep) {
		setModelProperty(P_KEEP_READ_FLAG, bKeep ? "true" : "false");
	}

	public void setProtocol(EmailProtocol prot) {
		protocolProperty().set(prot);
	}

	public void setScanInterval(int iSeconds) {
		// Zero or negative intervals are replaced by the default, so setScanInterval(0) stores 60.
		setModelProperty(P_SCAN_INTERVAL, (iSeconds <= 0 ? 60 : iSeconds) + "");
	}

	public void setServerAddress(String strServerPath) {
		setModelProperty(P_SERVER_ADDRESS, strServerPath);
	}

	public void setServerFolder(String strFolder) {
		setModelProperty(P_SERVER_FOLDER, strFolder);
	}

	public void setServerPort(int iPort) {
		// Zero or negative ports fall back to the current protocol's default port, so
		// setServerPort(0) stores that port as text.
		setModelProperty(P_SERVER_PORT, (iPort <= 0 ? getProtocol()
				.getDefaultPort() : iPort) + "");
	}

	public void setTLS(boolean bTLS) {
		setModelProperty(P_TLS, bTLS ? "true" : "false");
	}

	/********************************************************************
	 * METHODS
	 *******************************************************************/
	public String toLogString() {
		// Same text as toString, except that the server address is wrapped in HTML bold tags.
		return "Email <b>" + getServerAddress() + "</b>, account: "
				+ getAccountLogin();
	}

	@Override
	public String toString() {
		return "Email " + getServerAddress() + ", account: "
				+ getAccountLogin();
	}

}
