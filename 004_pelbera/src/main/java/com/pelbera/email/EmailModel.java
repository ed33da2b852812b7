/*
 * Holds one mail account's settings as string model properties, read with a fallback value through
 * the inherited getModelProperty and written through setModelProperty. Typed accessors store
 * booleans as "true" or "false" and numbers as decimal text. The protocol is mirrored in a JavaFX
 * object property. A listener writes its value string into the model, and modelPropertySet turns
 * an incoming "protocol" string back into the enum. The server port falls back to the current
 * protocol's default port, so the protocol should be set before the port is relied on.
 */
package com.pelbera.email;

import com.pelbera.AVersionModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class EmailModel extends AVersionModel {
	private static final long serialVersionUID = 1L;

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
	 * Created lazily by protocolProperty and transient. Its initial value is IMAP whatever
	 * protocol string is stored, until setProtocol or modelPropertySet changes it.
	 */
	private transient ObjectProperty<EmailProtocol> mpropProtocol;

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
		// Integer.parseInt throws NumberFormatException if the stored text is not an integer.
		return Integer.parseInt(getModelProperty(P_SCAN_INTERVAL, "60"));
	}

	public String getServerAddress() {
		return getModelProperty(P_SERVER_ADDRESS, "");
	}

	public String getServerFolder() {
		return getModelProperty(P_SERVER_FOLDER, "");
	}

	public int getServerPort() {
		// The fallback follows the protocol, e.g. 143 for IMAP or 993 for IMAP_SSL.
		return Integer.parseInt(getModelProperty(P_SERVER_PORT, "" + getProtocol().getDefaultPort()));
	}

	public boolean isKeepingReadFlag() {
		return "true".equals(getModelProperty(P_KEEP_READ_FLAG, "false"));
	}

	public boolean isTLS() {
		return "true".equals(getModelProperty(P_TLS, "false"));
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue, boolean fMoreUpdates) {
		super.modelPropertySet(strKey, strValue, fMoreUpdates);

		// An unknown protocol string maps to null through EmailProtocol.getProtocol. Setting the
		// property fires the listener, which stores the enum's value string again.
		if (EmailModel.P_PROTOCOL.equals(strKey)) {
			protocolProperty().set(EmailProtocol.getProtocol(strValue));
		}
	}

	public ObjectProperty<EmailProtocol> protocolProperty() {
		if (mpropProtocol == null) {
			mpropProtocol = new SimpleObjectProperty<>(this, P_PROTOCOL, EmailProtocol.IMAP);

			// A null protocol is stored as null, otherwise as the enum's string, e.g. "imaps" for
			// IMAP_SSL.
			mpropProtocol.addListener((observable, oldValue, newValue) -> setModelProperty(P_PROTOCOL, newValue == null ? null : newValue.getValue(), false));
		}

		return mpropProtocol;
	}

	public void setAccountLogin(String strLogin) {
		setModelProperty(P_USER, strLogin, false);
	}

	public void setAccountPassword(String strPassword) {
		setModelProperty(P_PASSWORD, strPassword, false);
	}

	public void setKeepReadFlag(boolean fKeep) {
		setModelProperty(P_KEEP_READ_FLAG, fKeep ? "true" : "false", false);
	}

	public void setProtocol(EmailProtocol type) {
		protocolProperty().set(type);
	}

	public void setScanInterval(int iInterval) {
		// non-positive intervals fall back to the default of 60
		if (iInterval <= 0) {
			iInterval = 60;
		}
		setModelProperty(P_SCAN_INTERVAL, "" + iInterval, false);
	}

	public void setServerAddress(String strAddress) {
		setModelProperty(P_SERVER_ADDRESS, strAddress, false);
	}

	public void setServerFolder(String strFolder) {
		setModelProperty(P_SERVER_FOLDER, strFolder, false);
	}

	public void setServerPort(int iPort) {
		// check if we have a valid port, use default for protocol if not
		if (iPort <= 0) {
			// Uses the protocol in effect at call time, e.g. with POP_SSL a port of 0 is stored as
			// 995.
			iPort = getProtocol().getDefaultPort();
		}

		setModelProperty(P_SERVER_PORT, "" + iPort, false);
	}

	public void setTLS(boolean fTLS) {
		setModelProperty(P_TLS, fTLS ? "true" : "false", false);
	}

	public String toLogString() {
		// Same text as toString with the server in HTML bold for the log. The password appears in
		// neither string.
		return "Email <b>" + getServerAddress() + "</b>, account: " + getAccountLogin();
	}

	public String toString() {
		return "Email " + getServerAddress() + ", account: " + getAccountLogin();
	}
}
