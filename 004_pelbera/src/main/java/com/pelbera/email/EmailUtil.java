/*
 * Static helpers around javax.mail. They open a Store from an EmailModel's settings and keep a
 * reference count of opened folders, so several callers can share one open Folder. They also pull
 * a sender, a received date and a message ID out of messages, swallowing header errors and falling
 * back to defaults. openFolder and closeFolder must come in matching pairs. Each open raises the
 * folder's count in a shared static map and each close lowers it. The folder is closed with
 * expunge only at zero, while cleanup closes every tracked folder whatever its count.
 */
package com.pelbera.email;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Static utility methods for e-mail.
 * 
 */
 
public class EmailUtil {
	/**
	 * Open count per folder, created lazily by getFolders. An entry lives from the first
	 * openFolder until its count falls to zero or cleanup runs.
	 */
	private static Map<Folder, Integer> mmapOpened;

	public static void closeFolder(Folder folder) {
		synchronized (getFolders()) {
			int							iCount = 0;
			
			// A folder not in the map counts as 0 and is closed at once. For example, a count of 2
			// becomes 1 and stays open, while a count of 1 becomes 0 and closes.
			if (getFolders().containsKey(folder)) {
				iCount = getFolders().get(folder) - 1;
			}
			if (iCount <= 0) {
				try {
					// true expunges messages marked deleted. Close errors are ignored so the entry
					// is still removed.
					folder.close(true);
				} catch (Exception ignore) {}
				getFolders().remove(folder);
			} else {
				getFolders().put(folder, iCount);
			}
		}
	}

	/**
	 * Closes any outstanding opened email folders (clears a "virtual" cache). This should be used VERY carefully, as
	 * there might be other threads currently working with these folders! It is recommended to ALWAYS use
	 * {@link #closeFolder(Folder)} instead.
	 */
	public static void cleanup() {
		for (Folder folder : getFolders().keySet()) {
			try {
				folder.close(true);
			} catch (Exception ignore) {}
		}
		// With every count gone, a later closeFolder on one of these folders sees count 0 and
		// closes it again.
		getFolders().clear();
	}
	
	private static Map<Folder, Integer> getFolders() {
		if (mmapOpened == null) {
			mmapOpened = new HashMap<>();
		}
		
		return mmapOpened;
	}

	/**
	 * Gets FROM of a Message. In case someone has build a mail with an invalid FROM, we try to extract at least the
	 * address from the "raw" From header.
	 */
	public static InternetAddress getFrom(Message msg) {
		String[]								rgstrValue = null;
		String									strValue = null;
		String									strTmp = null;
		int										iIndex;
		InternetAddress							address = null;
		
		try {
			// Only the first raw From header is read. A missing header or a read error yields an
			// empty string and a null result.
			rgstrValue = msg.getHeader("From");
		} catch (Exception eIgnore) {}
		strValue = rgstrValue != null && rgstrValue.length >= 1 ? rgstrValue[0] : "";
		
		// The address is the text after the first '<' up to the next '>', or to the end when no
		// '>' follows. A header without '<', such as a bare address, leaves the result null.
		iIndex = strValue.indexOf("<");
		if (iIndex != -1) {
			strTmp = strValue.substring(iIndex + 1).trim();
			iIndex = strTmp.indexOf(">");
			strTmp = (iIndex == -1 ? strTmp : strTmp.substring(0, iIndex)).trim();
			try {
				address = new InternetAddress(strTmp);
			} catch (Exception ex) {
				System.err.println("Could not parse email 'from' address (" + strTmp + "): " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		
		// remove any leading/trailing quotes around "personal" string
		iIndex = strValue.indexOf("<");
		// The text before '<', with one double quote stripped from each end, becomes the personal
		// name. If setPersonal fails, the address is returned without a name.
		if (address != null && iIndex != -1) {
			strTmp = strValue.substring(0, iIndex).trim();
			if (strTmp.startsWith("\"")) {
				strTmp = strTmp.substring(1);
			}
			if (strTmp.endsWith("\"")) {
				strTmp = strTmp.substring(0, strTmp.length() - 1);
			}
			try {
				address.setPersonal(strTmp);
			} catch (Exception ex) {
				System.err.println("Could not parse email 'from' personal name (" + strTmp + "): " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		
		rgstrValue = null;
		strValue = null;
		strTmp = null;
		
		return address;
	}

	/**
	 * Builds a unique ID for a message. If possible, Message-ID is used. Otherwise we concatenate several status-values
	 * from the mail.
	 */
	public static String getMessageID(Message msg) {
		StringBuffer							strResult = new StringBuffer();

		try {
			if (msg != null && msg instanceof MimeMessage) {
				// The stripped Message-ID header is used alone only if it is at least 10
				// characters long.
				strResult.append(StringUtil.strip(((MimeMessage) msg).getMessageID()));
			}
		} catch (Exception e) {}

		// if no unique-id could be built: use something more primitive...
		if (strResult.length() < 10) {
			// A short partial ID is kept in front of the fallback parts, giving "<id>-<sent
			// ms>-<received ms><sender>". A missing part is written as "-".
			if (strResult.length() > 0) {
				strResult.append("-");
			}
			// use sent-date
			try {
				// Times are epoch milliseconds. If a getter throws, that part is left out entirely
				// rather than written as "-".
				strResult.append(msg != null && msg.getSentDate() != null ? msg.getSentDate().getTime() : "-");
			} catch (MessagingException e1) {}
			strResult.append("-");
			
			// use received-date
			try {
				strResult.append(msg != null && msg.getReceivedDate() != null ? msg.getReceivedDate().getTime() : "-");
			} catch (MessagingException e1) {}
			
			// use first from-address
			try {
				// No separator is added before the sender, so it directly follows the received
				// time.
				strResult.append(
					msg != null && msg.getFrom() != null && msg.getFrom().length >= 1
						? StringUtil.strip(msg.getFrom()[0].toString())
						: "-"
				);
			} catch (MessagingException e1) {}
		}

		return strResult.toString();
	}

	/**
	 * Extracts an email's receipt-date from its first "Received" header. Falls back to the current time if the date
	 * cannot be parsed.
	 */
	public static Date getReceivedDate(Message msg) {
		String[]								rgstrFormat = new String[] { "dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss z" };
		SimpleDateFormat						df = null;
		Date									date = null;
		String[]								rgstrValue = null;
		String									strTmp = null;
		int										iIndex;

		try {
			rgstrValue = msg.getHeader("Received");
		} catch (Exception e) {}
		strTmp = rgstrValue != null && rgstrValue.length >= 1 ? rgstrValue[0] : "";
		
		// The date follows the first ';'. Text up to the first ',' is then dropped to remove a
		// weekday prefix, and with no ',' substring(0) keeps the whole rest. With no ';' the whole
		// header is parsed.
		iIndex = strTmp.indexOf(";");
		if (iIndex != -1) {
			strTmp = strTmp.substring(iIndex + 1).trim();
			iIndex = strTmp.indexOf(",");
			strTmp = strTmp.substring(iIndex + 1).trim();
		}

		// A numeric zone offset is tried first, then a zone name. The English locale is needed to
		// read month abbreviations.
		for (int i = 0; i < rgstrFormat.length; i++) {
			df = new SimpleDateFormat(rgstrFormat[i], Locale.ENGLISH);

			try {
				date = df.parse(strTmp);
				break;
			} catch (Exception ignore) {
				date = null;
			}
		}

		if (date == null) {
			// An empty or unparsable header yields the current time, not null.
			date = Calendar.getInstance().getTime();
		}

		rgstrFormat = null;
		df = null;
		rgstrValue = null;
		strTmp = null;
		
		return date;
	}
	
	/**
	 * Opens a new connection to the server (non-shared Session object).
	 */
	public static Store openConnection(EmailModel mod, long lConnectionTimeout, Logger logger) throws MessagingException, InterruptedException {
		// Each call builds new Properties and a new Session, so no settings are shared between
		// connections.
		Properties props = new Properties();
		// Keys are prefixed with the protocol name, e.g. "mail.imaps.host" for IMAP_SSL.
		String strPropPrefix = "mail." + mod.getProtocol().getValue();
		Session session;
		Store store;

		if (mod.getProtocol().isSSL()) {
			props.setProperty(strPropPrefix + ".ssl.enable", "true");
		} else {
			props.remove(strPropPrefix + ".socketFactory.class");
		}
		if (mod.isTLS()) {
			// TLS sets both the generic and the protocol-specific starttls key.
			props.setProperty("mail.starttls.enable", "true");
			props.setProperty(strPropPrefix + ".starttls.enable", "true");
		} else {
			props.remove("mail.starttls.enable");
			props.remove(strPropPrefix + ".starttls.enable");
		}
		if (mod.getAccountLogin() != null && mod.getAccountLogin().length() != 0) {
			props.put(strPropPrefix + ".user", mod.getAccountLogin());
		} else {
			props.remove(strPropPrefix + ".user");
		}
		props.put(strPropPrefix + ".host", mod.getServerAddress());
		props.put(strPropPrefix + ".port", "" + mod.getServerPort());
		props.put(strPropPrefix + ".socketFactory.port", "" + mod.getServerPort());
		props.put(strPropPrefix + ".connectiontimeout", "" + lConnectionTimeout);
		props.put(strPropPrefix + ".fetchsize", "819200");
		
		// Logged at FINER as an HTML table; the password is not included.
		LogUtil.log(
			logger,
			Level.FINER,
			"Connects to email: <table cellpadding=3 cellspacing=4>",
			"<tr><td valign=top>Server</td><td valign=top>",
			mod.getServerAddress(),
			"</td></tr>",
			"<tr><td valign=top>Port</td><td valign=top>",
			mod.getServerPort(),
			"</td></tr>",
			"<tr><td valign=top>Protocol</td><td valign=top>",
			mod.getProtocol().getValue(),
			"</td></tr>",
			"<tr><td valign=top>Connection timeout</td><td valign=top>",
			lConnectionTimeout,
			"</td></tr>",
			"<tr><td valign=top>User</td><td valign=top>",
			mod.getAccountLogin(),
			"</td></tr>",
			"</table>"
		);

		// The authenticator holds the same login and password that connect passes explicitly.
		session = Session.getInstance(props, new MyAuthenticator(mod.getAccountLogin(), mod.getAccountPassword()));
		
		store = session.getStore(mod.getProtocol().getValue());
		// Throws MessagingException if the connection fails; on success the caller gets a
		// connected Store.
		store.connect(mod.getServerAddress(), mod.getServerPort(), mod.getAccountLogin(), mod.getAccountPassword());
		
		props = null;
		
		return store;
	}

	public static void openFolder(Folder folder) {
		synchronized (getFolders()) {
			// The count rises even when opening fails, because open errors are ignored, so each
			// openFolder still needs a matching closeFolder.
			if (!getFolders().containsKey(folder)) {
				getFolders().put(folder, 1);
			} else {
				getFolders().put(folder, getFolders().get(folder) + 1);
			}
		
			try {
				// Only the first caller opens the folder read-write; later callers share the
				// already open folder.
				if (!folder.isOpen()) {
					folder.open(Folder.READ_WRITE);
				}
			} catch (Exception ignore) {}
		}
	}

	/** Authentication info taken from an email model. */
	public static class MyAuthenticator extends Authenticator {
		private String mstrUser;
		private String mstrPW;

		public MyAuthenticator(String strUser, String strPW) {
			mstrUser = strUser;
			mstrPW = strPW;
		}

		/**
		 * Returns the credentials given at construction whenever the Session asks for them.
		 */
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(mstrUser, mstrPW);
		}
	}
}
