package com.pelbera.email;

import com.pelbera.AVersionModel;
import com.pelbera.ssl.SSLUtil;
import com.pelbera.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.net.ssl.SSLHandshakeException;

/**
 * <p>Class <u>SMTPModel</u> manages SMTP mail server addresses and login information.</p>
 *
 */
@SuppressWarnings({ "ucd" })
public class SMTPModel extends AVersionModel {

	/**
	 * Default Serial Version UID, not used; only here to avoid warning.
	 */
	private static final long serialVersionUID = 1L;

	/** CSS style used when displaying email debugging information in a web log. */
	public static final String STYLE_EMAIL_DEBUG = "background: #96e4e3";

	// Id's for properties in this model, used with properties when setting/getting values
	public static final String P_PROTOCOL = "protocol";

	public static final String P_SERVER_ADDRESS = "serverAddress";

	public static final String P_SERVER_PORT = "serverPort";

	public static final String P_TLS = "TLS"; // not all SMTP servers support StartTLS
	
	public static final String P_USER = "account";

	public static final String P_PASSWORD = "pw-account";

	public static final String P_SENDER_EMAIL = "senderEmail";

	public static final String P_SENDER_NAME = "senderName";

	/** Protocol for getProtocol and setProtocol with using {@link #modelPropertySet(String, String)}. */
	private transient ObjectProperty<SMTPProtocol> mpropProtocol;
	/** Model property interface.
	 * This property demonstrates the way of using a property where ".get()" <u>must</u> return an object, not a string.
	 * <code>get</code> and <code>set</code> simply invoke .get() and .set of this property.
	 */
	public ObjectProperty<SMTPProtocol> protocolProperty() {
		if (mpropProtocol == null) {
			mpropProtocol = new SimpleObjectProperty<SMTPProtocol>(this, P_PROTOCOL, SMTPProtocol.SMTP);
			// synchronize protocol data with model properties
			mpropProtocol.addListener((ov, o, n) -> setModelProperty(P_PROTOCOL, n == null ? null : n.getValue()));
		}
		return mpropProtocol;
	}


	/**
	 * Constructor for empty Model.
	 */
	public SMTPModel() {
		super();
	}

	/*
	 * Convenience methods to get model property values.
	 */

	/**
	 * Get default port for current {@link SMTPProtocol} object.
	 * @return default port number for current protocol setting.
	 */
	public int getDefaultPort() {
		return getProtocol().getDefaultPort();
	}


	public String getHost() {
		return getModelProperty(P_SERVER_ADDRESS, "");
	}

	public String getLoginPassword() {
		return getModelProperty(P_PASSWORD, "");
	}

	public String getLoginUser() {
		return getModelProperty(P_USER, "");
	}

	public int getPort() {
		return Integer.parseInt(getModelProperty(P_SERVER_PORT, "" + getProtocol().getDefaultPort()));
	}

	public SMTPProtocol getProtocol() {
		return protocolProperty().get();
	}

	public String getSenderEmail() {
		return getModelProperty(P_SENDER_EMAIL, "");
	}

	public String getSenderName() {
		return getModelProperty(P_SENDER_NAME, "");
	}

	public boolean isUsingSSL() {
		return getProtocol().isSSL();
	}

	public boolean isUsingTLS() {
		return "true".equals(getModelProperty(P_TLS, "false"));
	}


	@Override
	protected void modelPropertySet(final String strKey, final String strValue) {
		super.modelPropertySet(strKey, strValue);
		if(P_PROTOCOL.equals(strKey)) {
			protocolProperty().set(SMTPProtocol.getProtocol(strValue));
		}
	}

	/**
	 * Sends a test email to an email address using a static test email subject, body and information.
	 * @param strTo address to send test email to.
	 * @param logger {@link Logger} for log messages, may be <code>null</code>.
	 */
	public void sendTestEmail(final String strTo, final Logger logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {
		sendEmail("Test", "<html><body><h5>Test email</h5><p>This is a test email</p></body></html>", "This is a test email", new String[] { strTo }, null, null, null, null, logger);

	}

	/** Whether a send failed on the server's certificate (its SSL handshake), the only failure that accepting the certificates can mend */
	public static boolean isCertificateFailure(Throwable t) {
		for (; t != null; t = t.getCause()) {
			if (t instanceof SSLHandshakeException || t instanceof CertificateException) return true;
		}
		return false;
	}

	/**
	 * Stores the server settings in this model and sends an email. If sending fails on the server's
	 * certificate and <code>fAllowAllCertificates</code> is <code>true</code>, then all of
	 * the certificates that are sent back from the SMTP server are accepted and
	 * another try is made to send the email.
	 * @param strHost SMTP server address.
	 * @param iPort SMTP server port number.
	 * @param strLogin login username for SMTP server. If it's <code>null</code> or a zero length string, no authentication will be used.
	 * @param strPassword login password for SMTP server.
	 * @param strSenderEmail display email address that recipient will see in the From: field on most mail clients.
	 * @param strSenderName display name that user will see in most mail clients.
	 * @param fSSL <code>true</code> use Secure Socket Layer.
	 * @param fTLS <code>true</code> use StartTLS.
	 * @param strSubject subject line of email
	 * @param strBodyHTML HTML version of the body
	 * @param strBodyPlain simple, plain text version of the body
	 * @param rgstrTo email address(es) to send the email to
	 * @param rgstrCC CC complete email address(es) to send the email to
	 * @param rgstrBCC BCC complete email address(es) to send the email to
	 * @param rgAttachmentFile file objects for attachments.
	 * @param rgAttachmentRename names to use when attaching a file, if any null or zero length is supplied, then the file name is used. If array is <code>null</code> or shorter than rgAttachmentFile, then file name is used (that's at least from "rgAttachmentFile.length, till end of array"
	 * @param fAllowAllCertificates <code>true</code> allow everything, <code>false</code> accept only verified certificates.
	 * @param logger logger to log possible errors to
	 * @throws KeyManagementException certificate(s) was/were not found or could not be processed
	 * @throws NoSuchAlgorithmException system could not find a suitable algorithm to check certificates
	 * @throws KeyStoreException certificate(s) was/were not found or could not be processed
	 * @throws CertificateException certificate(s) was/were not found or could not be processed
	 * @throws IOException some network or file communication error occurred.
	 * @throws MessagingException some error occurred sending the email.
	 */
	@SuppressWarnings("boxing")
	public void sendEmail(final String strHost, final int iPort, final String strLogin, final String strPassword, final String strSenderEmail, final String strSenderName, final boolean fSSL, final boolean fTLS, final String strSubject, final String strBodyHTML, final String strBodyPlain, final String[] rgstrTo, final String[] rgstrCC, final String[] rgstrBCC, final File[] rgAttachmentFile, final String[] rgAttachmentRename, final boolean fAllowAllCertificates, final Logger logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {
		if((rgstrTo == null) || (rgstrTo.length == 0)) {
			if(((rgstrCC == null) || (rgstrCC.length == 0)) && ((rgstrBCC == null) || (rgstrBCC.length == 0))) {

				LogUtil.log(logger, Level.WARNING, "No email address for TO or CC or BCC, email was not sent!");
				return;
			}
		}

		final String strSSLPassword = "changeit"; // default key store password
		boolean fTryAcceptCertificate = false;
		Exception exSend = null;

		// Store all data to be able to try everything to make email work.
		setHost(strHost);
		setLoginPassword(strPassword);
		setLoginUser(strLogin);
		setProtocol(fSSL ? SMTPProtocol.SMTP_SSL : SMTPProtocol.SMTP);
		setPort(iPort);
		setSenderEmail(strSenderEmail);
		setSenderName(strSenderName);
		setUseTLS(fTLS);

		try { // try to send
			LogUtil.log(logger, Level.FINER, "Sending email with subject<i>'", strSubject, "</i>", "'<br />To ", Arrays.toString(rgstrTo), "<br />CC ", Arrays.toString(rgstrCC), "<br />BCC ", Arrays.toString(rgstrBCC));
			sendEmail( // send using the settings stored above
					strSubject,
					strBodyHTML,
					strBodyPlain,
					rgstrTo,
					rgstrCC,
					rgstrBCC,
					rgAttachmentFile,
					rgAttachmentRename,
					logger);
		} catch (KeyManagementException km) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", km);
			if(fAllowAllCertificates && isCertificateFailure(km)) {
				fTryAcceptCertificate = true;
				exSend = km;
			} else
				throw km;
		} catch (NoSuchAlgorithmException na) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", na);
			if(fAllowAllCertificates && isCertificateFailure(na)) {
				fTryAcceptCertificate = true;
				exSend = na;
			} else
				throw na;
		} catch (KeyStoreException ke) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", ke);
			if(fAllowAllCertificates && isCertificateFailure(ke)) {
				fTryAcceptCertificate = true;
				exSend = ke;
			} else
				throw ke;
		} catch (CertificateException ce) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", ce);
			if(fAllowAllCertificates && isCertificateFailure(ce)) {
				fTryAcceptCertificate = true;
				exSend = ce;
			} else
				throw ce;
		} catch (IOException io) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", io);
			if(fAllowAllCertificates && isCertificateFailure(io)) {
				fTryAcceptCertificate = true;
				exSend = io;
			} else
				throw io;
		} catch (MessagingException me) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", me);
			if(fAllowAllCertificates && isCertificateFailure(me)) {
				fTryAcceptCertificate = true;
				exSend = me;
			} else
				throw me;
		}
		if(fTryAcceptCertificate) {
			LogUtil.log(logger, Level.FINER, "Checking certificate");
			X509Certificate[] rgcert = null;
			List<X509Certificate> vcert = null;
			rgcert = SSLUtil.checkSSLConnection( // get all certificates and store them temporarily
					strHost, // SMTP server address
					iPort, // SMTP server port
					strSSLPassword, // SSL default password
					logger);
			LogUtil.log(logger, Level.FINER, "Number of certificates found on server: ", (rgcert == null ? "no certificates" : "" + rgcert.length));
			vcert = new ArrayList<>();
			for(int i = 0, iM = (rgcert == null ? 0 : rgcert.length); i < iM; i++) { // for all the retrieved certificates
				LogUtil.log(logger, Level.FINER, "Accepting certificate ", rgcert[i]);
				vcert.add(rgcert[i]);
			}
			if(vcert.size() > 0) { // if any were found, then accept them
				SSLUtil.acceptCertificates( // accept all certificates
						vcert, // the X509 certificates to accept
						strHost, // SMTP server address to identify certificates
						strSSLPassword, // SSL default password
						logger);
				LogUtil.log(logger, Level.FINER, "Sending email again after accepting certificates");
				sendEmail( // try sending email again with new certificate
						strSubject,
						strBodyHTML,
						strBodyPlain,
						rgstrTo,
						rgstrCC,
						rgstrBCC,
						rgAttachmentFile,
						rgAttachmentRename,
						logger);
			} else
				throw new MessagingException("Could not send email", exSend);
		}
	}


	/**
	 * Sends an email to multiple receipients.
	 * This method <em>does not accept</em> SSL certificates. See {@link #sendEmail(String, int, String, String, String, String, boolean, boolean, String, String, String, String[], String[], String[], File[], String[], boolean, Logger)}.
	 * @param strSubject subject line of email
	 * @param strBodyHTML HTML version of the body
	 * @param strBodyPlain simple, plain text version of the body
	 * @param rgstrTo email address(es) to send the email to
	 * @param rgstrCC CC complete email address(es) to send the email to
	 * @param rgstrBCC BCC complete email address(es) to send the email to
	 * @param rgAttachmentFile file objects for attachments.
	 * @param rgAttachmentRename names to use when attaching a file, if any null or zero length is supplied, then the file name is used. If array is <code>null</code> or shorter than rgAttachmentFile, then file name is used (that's at least from "rgAttachmentFile.length, till end of array"
	 * @param logger log object for error messages, may be <code>null</code>.
	 * @throws KeyManagementException certificate(s) was/were not found or could not be processed
	 * @throws NoSuchAlgorithmException system could not find a suitable algorithm to check certificates
	 * @throws KeyStoreException certificate(s) was/were not found or could not be processed
	 * @throws CertificateException certificate(s) was/were not found or could not be processed
	 * @throws IOException some network or file communication error occurred.
	 * @throws MessagingException some error occurred sending the email.
	 */

	@SuppressWarnings("boxing")
	public void sendEmail(final String strSubject, final String strBodyHTML, final String strBodyPlain, final String[] rgstrTo, final String[] rgstrCC, final String[] rgstrBCC, final File[] rgAttachmentFile, final String[] rgAttachmentRename, final Logger logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {
		if((rgstrTo == null) || (rgstrTo.length == 0)) {
			if(((rgstrCC == null) || (rgstrCC.length == 0)) && ((rgstrBCC == null) || (rgstrBCC.length == 0))) {

				LogUtil.log(logger, Level.WARNING, "No email address for To, CC or BCC, no email sent!");
				return;
			}
		}

		java.util.Properties props = new java.util.Properties();
		javax.mail.internet.InternetAddress[] rgTo = null;
		javax.mail.internet.InternetAddress[] rgCC = null;
		javax.mail.internet.InternetAddress[] rgBCC = null;
		javax.mail.Session session = null;
		javax.mail.internet.MimeMessage msg = null;
		MimeBodyPart part = null;
		javax.mail.internet.MimeMultipart mpMixed = null;
		javax.mail.internet.MimeMultipart mpAlternative = null;
		MimeBodyPart mbp = null;
		javax.mail.Authenticator auth = null;

		// debug output goes to a variable here -> needs to be in log
		ByteArrayOutputStream streamDebug = new ByteArrayOutputStream();

		if(isUsingSSL()) { // set SSL properties for SMTP/SSL
			props.setProperty("mail.smtp.ssl.enable", "true");
			props.setProperty("mail.transport.protocol", "smtps"); // needed for SSL
			props.setProperty("mail.smtp.sasl.enable", "true");
		} else { // remove SSL only properties for SMTP
			props.remove("mail.smtp.socketFactory.class");
			props.setProperty("mail.transport.protocol", "smtp");
		}

		props.setProperty("mail.mime.charset", "UTF-8"); // default encoding if none is set

		// setup StartTLS for sending over plain text connection but switching to SSL for login
		if(isUsingTLS()) {
			props.setProperty("mail.starttls.enable", "true"); // enable StartTLS
			props.setProperty("mail.smtp.starttls.enable", "true"); // enable StartTLS
			props.setProperty("mail.smtps.starttls.enable", "true"); // enable StartTLS
		} else {
			props.remove("mail.starttls.enable");
			props.remove("mail.smtp.starttls.enable");
			props.remove("mail.smtps.starttls.enable");
		}
		// authentication is only used when a password is set
		props.setProperty("mail.auth", getLoginPassword().length() > 0 ? "true" : "false");
		props.setProperty("mail.smtp.auth", getLoginPassword().length() > 0 ? "true" : "false");
		props.setProperty("mail.smtps.auth", getLoginPassword().length() > 0 ? "true" : "false");

		// Server port, host and default Socket Factory, must be correct port.
		props.setProperty("mail.port", "" + getPort());
		props.setProperty("mail.smtp.port", "" + getPort());
		props.setProperty("mail.smtps.port", "" + getPort());
		props.setProperty("mail.socketFactory.port", "" + getPort());
		props.setProperty("mail.smtp.socketFactory.port", "" + getPort());
		props.setProperty("mail.smtps.socketFactory.port", "" + getPort());
		props.setProperty("mail.connectiontimeout", "30000");
		props.setProperty("mail.smtp.connectiontimeout", "30000");
		props.setProperty("mail.smtps.connectiontimeout", "30000");
		props.setProperty("mail.smtp.timeout", "30000");
		props.setProperty("mail.smtps.timeout", "30000");

		props.setProperty("mail.host", getHost());
		props.setProperty("mail.smtp.host", getHost());
		props.setProperty("mail.smtps.host", getHost());

		// setup login user
		props.setProperty("mail.user", getLoginUser());
		props.setProperty("mail.smtp.user", getLoginUser());
		props.setProperty("mail.smtps.user", getLoginUser());
		props.setProperty("mail.smtp.auth.mechanisms", "LOGIN PLAIN DIGEST-MD5 CRAM-MD5 NTLM");

		// log the setup
		LogUtil.log(logger, Level.FINER, "SMTP setup information:", "<br />Authentication: ", getLoginPassword().length() > 0 ? "true" : "false", "<br />Server: ", getHost(), "<br />Port: ", getPort(), "<br />Login: ", getLoginUser(), "<br />Subject: ", strSubject, "<br />Login mechanisms: ", props.getProperty("mail.smtp.auth.mechanisms"));

		// get all the addresses
		rgTo = new InternetAddress[rgstrTo == null ? 0 : rgstrTo.length];
		rgCC = new InternetAddress[rgstrCC == null ? 0 : rgstrCC.length];
		rgBCC = new InternetAddress[rgstrBCC == null ? 0 : rgstrBCC.length];

		for(int i = 0; i < rgTo.length; i++) {
			LogUtil.log(logger, Level.FINER, "Adding to address: ", rgstrTo[i]);
			rgTo[i] = new InternetAddress(rgstrTo[i]);
		}

		for(int i = 0; i < rgCC.length; i++) {
			LogUtil.log(logger, Level.FINER, "Adding CC address: ", rgstrCC[i]);
			rgCC[i] = new InternetAddress(rgstrCC[i]);
		}

		for(int i = 0; i < rgBCC.length; i++) {
			LogUtil.log(logger, Level.FINER, "Adding BCC address: ", rgstrBCC[i]);
			rgBCC[i] = new InternetAddress(rgstrBCC[i]);
		}

		if(!((getLoginUser() == null) || (getLoginUser().length() < 1))) { // only use authentication if there is a username, otherwise anonymous posting is created

			auth = new javax.mail.Authenticator() {

				@Override
				public javax.mail.PasswordAuthentication getPasswordAuthentication() {
					return new javax.mail.PasswordAuthentication(getLoginUser(), getLoginPassword());
				}
			};
		}

		session = javax.mail.Session.getInstance(props, auth);

		// collect the debug output of the mail session
		session.setDebug(true); // execute debugging
		session.setDebugOut(new PrintStream(streamDebug)); // output goes here, it's a variable on the stack

		msg = new javax.mail.internet.MimeMessage(session);

		msg.setRecipients(javax.mail.Message.RecipientType.TO, rgTo);
		msg.setRecipients(javax.mail.Message.RecipientType.CC, rgCC);
		msg.setRecipients(javax.mail.Message.RecipientType.BCC, rgBCC);
		msg.setSubject(strSubject, "UTF-8");

		msg.setFrom(new InternetAddress(getSenderEmail(), getSenderName(), "UTF-8"));
		msg.setSentDate(new java.util.Date());

		// main container "email message" or "mixed"
		mpMixed = new javax.mail.internet.MimeMultipart("mixed");

		// sub-container "two versions of the body of the HTML content, plain and actual HTML"
		mpAlternative = new javax.mail.internet.MimeMultipart("alternative");

		mbp = new javax.mail.internet.MimeBodyPart();
		mbp.setContent(mpAlternative);

		//write the plain text body, if there is one (this is "text/plain")
		if(strBodyPlain != null && strBodyPlain.length() > 0) {
			part = new MimeBodyPart();
			part.setText(strBodyPlain, "utf-8");
			mpAlternative.addBodyPart(part);
		}

		//write the HTML body, if there is one (this is "text/html")
		if(strBodyHTML != null && strBodyHTML.length() > 0) {
			part = new MimeBodyPart();
			part.setContent(strBodyHTML, "text/html; charset=utf-8");
			mpAlternative.addBodyPart(part);
		}

		mpMixed.addBodyPart(mbp);

		for(int i = 0, iM = rgAttachmentFile == null ? 0 : rgAttachmentFile.length; i < iM; i++) {
			part = new MimeBodyPart();
			part.setDisposition(javax.mail.Part.ATTACHMENT);
			//make an attachment based on the file
			part.setDataHandler(new javax.activation.DataHandler(new javax.activation.FileDataSource(rgAttachmentFile[i])));
			// create the attachments file name
			part.setFileName(rgAttachmentRename == null || i >= rgAttachmentRename.length || rgAttachmentRename[i] == null || rgAttachmentRename[i].length() <= 0 ? rgAttachmentFile[i].getName() : rgAttachmentRename[i]);
			mpMixed.addBodyPart(part);
		}
		msg.setContent(mpMixed);

		LogUtil.log(logger, Level.FINER, "Sends...");
		try {
			javax.mail.Transport.send(msg);
		}
		finally {
			// final, errors may occur in log call
			try {
				LogUtil.log(logger, Level.FINER, LogUtil.wrapCollapsible("Email connection transaction log", streamDebug.toString("UTF-8")));
			} catch (Exception im) {
				// ignore
			}
		}

		// make everything NULL for GC
		props = null;
		rgTo = null;
		rgCC = null;
		rgBCC = null;
		session = null;
		msg = null;
		part = null;
		mpMixed = null;
		mpAlternative = null;
		mbp = null;
		auth = null;
		streamDebug = null;
	}

	/*
	 * Convenience methods to save values as model properties.
	 */

	public void setHost(final String strHost) {
		setModelProperty(P_SERVER_ADDRESS, strHost);
	}

	public void setLoginPassword(final String strPassword) {
		setModelProperty(P_PASSWORD, strPassword);
	}

	public void setLoginUser(final String strLogin) {
		setModelProperty(P_USER,strLogin);
	}

	public void setPort(final int iPort) {
		setModelProperty(P_SERVER_PORT, "" + (iPort <= 0 ? getProtocol().getDefaultPort() : iPort));
	}

	public void setProtocol(final SMTPProtocol type) {
		protocolProperty().set(type);
	}

	public void setSenderEmail(final String strSenderEmail) {
		setModelProperty(P_SENDER_EMAIL, strSenderEmail);
	}

			public void setSenderName(final String strSenderName) {
		setModelProperty(P_SENDER_NAME, strSenderName);
	}

	public void setUseTLS(final boolean fTLS) {
		setModelProperty(P_TLS, fTLS ? "true" : "false");
	}

	/**
	 * Returns information about this object safe to display in systems logs.
	 * @see java.lang.Object#toString()
	 */
	public String toLogString() {
		return new StringBuilder("SMTP <b>").append(getHost()).append("</b>, account: ").append(getLoginUser()).toString();
	}

	/**
	 * Returns information about this object using plain text for application internal information such as issue reports.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("SMTP ").append(getHost()).append(", account: ").append(getLoginUser()).toString();
	}

}
