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
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLHandshakeException;

public class SMTPModel extends AVersionModel {	
	private static final long serialVersionUID = 1L;

	public static final String STYLE_EMAIL_DEBUG = "background: #96e4e3";
	
	/**
	 * {@link SMTPProtocol}
	 */
	public static final String P_PROTOCOL = "protocol";
	public static final String P_SERVER_ADDRESS = "serverAddress";
	public static final String P_SERVER_PORT = "serverPort";
	public static final String P_TLS = "TLS";
	public static final String P_USER = "account";
	public static final String P_PASSWORD = "pw-" + P_USER;
	public static final String P_SENDER_EMAIL = "senderEmail";
	public static final String P_SENDER_NAME = "senderName";
	
	private transient ObjectProperty<SMTPProtocol> mpropProtocol;
	
	/**
	 * Get the default port for the current protocol
	 * 
	 * @return the default port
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
	
	/** 
	 * If no port is set, return the default port for the protocol.
	 * 
	 * @return the SMTP port
	 */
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
	
	/**
	 * The protocol can be {@link SMTPProtocol#SMTP} or {@link SMTPProtocol#SMTP_SSL}.<br/>
	 * If the protocol is {@link SMTPProtocol#SMTP_SSL}, then {@link #isUsingSSL()} will return true. If so remember to also use {@link #isUsingTLS()}.
	 *  
	 * @return <code>true</code> if SSL is being used
	 */
	public boolean isUsingSSL() {
		return getProtocol().isSSL();
	}
	
	/**
	 * @return <code>true</code> if TLS is being used
	 */
	public boolean isUsingTLS() {
		return "true".equals(getModelProperty(P_TLS, "false"));
	}

	/**
	 * If the protocol property is set, the protocol property object is updated to match.
	 */
	@Override
	protected void modelPropertySet(String strKey, String strValue, boolean fMoreUpdates) {
		super.modelPropertySet(strKey, strValue, fMoreUpdates);
		
		if (P_PROTOCOL.equals(strKey)) {
			protocolProperty().set(SMTPProtocol.getProtocol(strValue));
		}
	}
	
	/**
	 * If the protocol is changed, the new protocol value is written to the model property.
	 * 
	 * @return The smtp protocol
	 * 
	 * @see {@link SMTPProtocol}
	 */
	public ObjectProperty<SMTPProtocol> protocolProperty() {
		if (mpropProtocol == null) {
			mpropProtocol = new SimpleObjectProperty<SMTPProtocol>(this, P_PROTOCOL, SMTPProtocol.SMTP);
			mpropProtocol.addListener((observable, oldValue, newValue) -> setModelProperty(P_PROTOCOL, newValue == null ? null : newValue.getValue(), false));
		}
		return mpropProtocol;
	}

	/** Whether a send failed on the server's certificate (its SSL handshake), the only failure that accepting the certificates can mend */
	public static boolean isCertificateFailure(Throwable t) {
		for (; t != null; t = t.getCause()) {
			if (t instanceof SSLHandshakeException || t instanceof CertificateException) return true;
		}
		return false;
	}

	/**
	 * <p>
	 * Sends email.<br/>
	 * The model is not synchronized!<br/>
	 * <b>IMPORTANT</b>: The model should not be modified during the send!<br/>
	 * This method will catch all certificate related exception and try accept the server certificate
	 * before retry to send the email once (if <code>fAllowAllCertificates</code> is <code>true</code>).
	 * </p>
	 * 
	 * @param strHost the host address (like 'smtp.gmail.com')
	 * @param iPort the port to connect to using the given protocol, if port is 0 or less, the default port for the given protocol is used
	 * @param strLogin The login name for the email server
	 * @param strPassword The password for the email server
	 * @param strSenderEmail the email address the email is send from
	 * @param strSenderName Sender name
	 * @param fSSL the protocol used to connect to email server. Defaults to non SSL.
	 * @param fTLS Use TLS (be sure to use SSL with TLS)
	 * @param strSubject The subject of this email
	 * @param strBodyHTML The (HTML) body of this email
	 * @param strBodyPlain The plain text (optional) body of this email
	 * @param rgstrTo The TO address(es) for this email, at least one is needed unless rgstrCC or rgstrBCC is non <code>null</code> and non zero length
	 * @param rgstrCC The CC address(es) for this email
	 * @param rgstrBCC The BCC address(es) for this email
	 * @param rgAttachmentFile File to attach to this email, can be <code>null</code>
	 * @param rgAttachmentRename The name to rename the attachment to, can be <code>null</code>
	 * @param fAllowAllCertificates Retry sending the mail once after accepting the certificates. Note: Only use this if the server you are connecting to is trusted.
	 * @param logger The logger to write debug information to
	 * @throws KeyManagementException If a key could not be installed
	 * @throws NoSuchAlgorithmException If an algorithm was requested that is not supported on this computer
	 * @throws CertificateException if an error occurred during certificate handling
	 * @throws KeyStoreException if a key store exception occurred (e.g. when adding a certificate to the key store).
	 * @throws IOException if an I/O error occurred
	 * @throws MessagingException if the email could not be sent
	 */
	public void sendEmail(String strHost, int iPort, String strLogin, String strPassword, String strSenderEmail, String strSenderName, boolean fSSL, boolean fTLS, String strSubject, String strBodyHTML, String strBodyPlain, String[] rgstrTo, String[] rgstrCC, String[] rgstrBCC, File[] rgAttachmentFile, String[] rgAttachmentRename, boolean fAllowAllCertificates, Logger logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {

		if ((rgstrTo == null || rgstrTo.length == 0) && (rgstrCC == null || rgstrCC.length == 0) && (rgstrBCC == null || rgstrBCC.length == 0)) {
			LogUtil.log(logger, Level.WARNING, "No email address for TO or CC or BCC, email was not sent!");
			return;
		}

		// Try add certificate to key store if incorrect certificate
		String strSSLPassword = "changeit";
		boolean fTryAcceptCertificate = false;

		setHost(strHost);
		setLoginPassword(strPassword);
		setLoginUser(strLogin);
		setSenderEmail(strSenderEmail);
		setSenderName(strSenderName);
		setProtocol(fSSL ? SMTPProtocol.SMTP_SSL : SMTPProtocol.SMTP);
		setPort(iPort);
		setUseTLS(fTLS);
		/*
		 * Try send email, if the server's certificate fails and "Allow All Certificates" was selected, then try fetch/install certificates and try again (once)
		 */
		try {
			LogUtil.log(logger, Level.FINER, "Sending email with subject<i>'", strSubject, "</i>", "'<br />To ", Arrays.toString(rgstrTo), "<br />CC ", Arrays.toString(rgstrCC), "<br />BCC ", Arrays.toString(rgstrBCC));
			sendEmail(strSubject, strBodyHTML, strBodyPlain, rgstrTo, rgstrCC, rgstrBCC, rgAttachmentFile, rgAttachmentRename, logger);
		} catch (KeyManagementException e) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", e);
			if (!fAllowAllCertificates || !isCertificateFailure(e)) {
				throw e;
			} else {
				fTryAcceptCertificate = true;
			}
		} catch (NoSuchAlgorithmException e) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", e);
			if (!fAllowAllCertificates || !isCertificateFailure(e)) {
				throw e;
			} else {
				fTryAcceptCertificate = true;
			}
		} catch (KeyStoreException e) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", e);
			if (!fAllowAllCertificates || !isCertificateFailure(e)) {
				throw e;
			} else {
				fTryAcceptCertificate = true;
			}
		} catch (CertificateException e) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", e);
			if (!fAllowAllCertificates || !isCertificateFailure(e)) {
				throw e;
			} else {
				fTryAcceptCertificate = true;
			}
		} catch (IOException e) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", e);
			if (!fAllowAllCertificates || !isCertificateFailure(e)) {
				throw e;
			} else {
				fTryAcceptCertificate = true;
			}
		} catch (MessagingException e) {
			LogUtil.log(logger, Level.WARNING, "Could not send email", e);
			if (!fAllowAllCertificates || !isCertificateFailure(e)) {
				throw e;
			} else {
				fTryAcceptCertificate = true;
			}
		}

		if (fTryAcceptCertificate) {
			LogUtil.log(logger, Level.FINER, "Checking certificate");
			X509Certificate[] rgcert = null;
			List<X509Certificate> vcert = null;

			rgcert = SSLUtil.checkSSLConnection(strHost, iPort, strSSLPassword, logger);

			LogUtil.log(logger, Level.FINER, "Number of certificates found on server: ", rgcert == null ? "no certificates" : "" + rgcert.length);

			vcert = new ArrayList<X509Certificate>();
			for (int i = 0, iM = rgcert == null ? 0 : rgcert.length; i < iM; i++) {
				LogUtil.log(logger, Level.FINER, "Accepting certificate ", rgcert[i]);
				vcert.add(rgcert[i]);
			}

			if (vcert.size() > 0) {
				SSLUtil.acceptCertificates(vcert, strHost, strSSLPassword, logger);
				LogUtil.log(logger, Level.FINER, "Sending email again after accepting certificates");
				sendEmail(strSubject, strBodyHTML, strBodyPlain, rgstrTo, rgstrCC, rgstrBCC, rgAttachmentFile, rgAttachmentRename, logger);
			} else {
				throw new MessagingException("Could not send email, no server certificates to accept");
			}
		}
		strSSLPassword = null;
	}

	/**
	 * Send email.
	 * 
	 * @param strSubject The subject of this email
	 * @param strBodyHTML The (HTML) body of this email
	 * @param strBodyPlain The plain text (optional) body of this email
	 * @param rgstrTo The TO address(es) for this email, at least one is needed unless rgstrCC or rgstrBCC is non <code>null</code> and non zero length
	 * @param rgstrCC The CC address(es) for this email
	 * @param rgstrBCC The BCC address(es) for this email
	 * @param rgAttachmentFile File to attach to this email, can be <code>null</code>
	 * @param rgAttachmentRename The name to rename the attachment to, can be <code>null</code>
	 * @param logger The logger that log will be written to
	 * @throws KeyManagementException If a key could not be installed
	 * @throws NoSuchAlgorithmException If an algorithm was requested that is not supported on this computer
	 * @throws CertificateException if an error occurred during certificate handling
	 * @throws KeyStoreException if a key store exception occurred (e.g. when adding a certificate to the key store).
	 * @throws IOException if an I/O error occurred
	 * @throws MessagingException if the email could not be sent
	 */
	public void sendEmail(String strSubject, String strBodyHTML, String strBodyPlain, String[] rgstrTo, String[] rgstrCC, String[] rgstrBCC, File[] rgAttachmentFile, String[] rgAttachmentRename, Logger logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {

		// Check minimum email parameters
		if ((rgstrTo == null || rgstrTo.length == 0) && (rgstrCC == null || rgstrCC.length == 0) && (rgstrBCC == null || rgstrBCC.length == 0)) {
			LogUtil.log(logger, Level.WARNING, "No email address for To, CC or BCC, no email sent!");
			return;
		}

		Properties			props = new Properties();
		InternetAddress[]	rgTo = null;
		InternetAddress[]	rgCC = null;
		InternetAddress[]	rgBCC = null;
		Session				session = null;
		MimeMessage			msg = null;
		MimeBodyPart		part = null;
		MimeMultipart		mpMixed = null;
		MimeMultipart		mpAlternative = null;
		MimeBodyPart		mbp = null;
		Authenticator		auth = null;
		
		ByteArrayOutputStream 	streamDebug = new ByteArrayOutputStream();

		if (this.isUsingSSL()) {
			/*
			 * SSL Setup
			 */
			props.setProperty("mail.smtp.ssl.enable", "true");
			props.setProperty("mail.transport.protocol", "smtps");
			props.setProperty("mail.smtp.sasl.enable", "true");
		} else {
			props.remove("mail.smtp.socketFactory.class");
			props.setProperty("mail.transport.protocol", "smtp");
		}
		props.setProperty("mail.mime.charset", "UTF-8");				// Set email encoding to UTF-8.

		if (this.isUsingTLS()) {
			/*
			 * TLS setup
			 */
			props.setProperty("mail.starttls.enable", "true");
			props.setProperty("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtps.starttls.enable", "true");
		} else {
			props.remove("mail.starttls.enable");
			props.remove("mail.smtp.starttls.enable");
			props.remove("mail.smtps.starttls.enable");
		}

		/*
		 * SMTP setup
		 */
		props.setProperty("mail.auth", this.getLoginPassword().length() > 0 ? "true" : "false");
		props.setProperty("mail.smtp.auth", this.getLoginPassword().length() > 0 ? "true" : "false");
		props.setProperty("mail.smtps.auth", this.getLoginPassword().length() > 0 ? "true" : "false");

		props.setProperty("mail.port", "" + this.getPort());
		props.setProperty("mail.smtp.port", "" + this.getPort());
		props.setProperty("mail.smtps.port", "" + this.getPort());

		props.setProperty("mail.socketFactory.port", "" + this.getPort());
		props.setProperty("mail.smtp.socketFactory.port", "" + this.getPort());
		props.setProperty("mail.smtps.socketFactory.port", "" + this.getPort());

		props.setProperty("mail.connectiontimeout", "30000");								// Set timeout (30 sec)
		props.setProperty("mail.smtp.connectiontimeout", "30000");							// Set timeout (30 sec)
		props.setProperty("mail.smtps.connectiontimeout", "30000");							// Set timeout (30 sec)

		props.setProperty("mail.host", this.getHost());
		props.setProperty("mail.smtp.host", this.getHost());
		props.setProperty("mail.smtps.host", this.getHost());
		props.remove("mail.smtp.ssl.trust");							// If set, listed hosts are trusted without certificate validation
		props.remove("mail.smtps.ssl.trust");							// If set, listed hosts are trusted without certificate validation

		props.setProperty("mail.user", this.getLoginUser());
		props.setProperty("mail.smtp.user", this.getLoginUser());
		props.setProperty("mail.smtps.user", this.getLoginUser());

		props.setProperty("mail.smtp.auth.mechanisms", "LOGIN PLAIN DIGEST-MD5 CRAM-MD5 NTLM" );	// Authentication sequence (GSSAPI not included)

		LogUtil.log(logger, Level.FINER, "SMTP setup information:"
				, "<br />Authentication: ", this.getLoginPassword().length() > 0 ? "true" : "false"
				, "<br />Server: ", this.getHost()
				, "<br />Port: ", this.getPort()
				, "<br />Login: ", this.getLoginUser()
				, "<br />Subject: ", strSubject
				, "<br />Login mechanisms: ", props.getProperty("mail.smtp.auth.mechanisms")
				);

		/*
		 * Add email addresses
		 */
		rgTo = new InternetAddress[rgstrTo == null ? 0 : rgstrTo.length];
		rgCC = new InternetAddress[rgstrCC == null ? 0 : rgstrCC.length];
		rgBCC = new InternetAddress[rgstrBCC == null ? 0 : rgstrBCC.length];
		for (int i = 0; i < rgTo.length; i++) {
			LogUtil.log(logger, Level.FINER, "Adding to address: ", rgstrTo[i]);
			rgTo[i] = new InternetAddress(rgstrTo[i]);
		}
		for (int i = 0; i < rgCC.length; i++) {
			LogUtil.log(logger, Level.FINER, "Adding CC address: ", rgstrCC[i]);
			rgCC[i] = new InternetAddress(rgstrCC[i]);
		}
		for (int i = 0; i < rgBCC.length; i++) {
			LogUtil.log(logger, Level.FINER, "Adding BCC address: ", rgstrBCC[i]);
			rgBCC[i] = new InternetAddress(rgstrBCC[i]);
		}

		/*
		 * Handles password
		 */
		if (getLoginUser() != null && getLoginUser().length() >= 1) {
			auth = new Authenticator() {
				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(SMTPModel.this.getLoginUser(),
							SMTPModel.this.getLoginPassword());
				}
			};
		}

		// CREATE SESSION
		session = Session.getInstance(props, auth);
		session.setDebug(true);
		session.setDebugOut(new PrintStream(streamDebug));

		// CREATE MESSAGE
		msg = new MimeMessage(session);

		// FILL MESSAGE
		msg.setRecipients(Message.RecipientType.TO, rgTo);
		msg.setRecipients(Message.RecipientType.CC, rgCC);
		msg.setRecipients(Message.RecipientType.BCC, rgBCC);
		msg.setSubject(strSubject,"UTF-8");
		msg.setFrom(new InternetAddress(this.getSenderEmail(), this.getSenderName(), "UTF-8"));
		msg.setSentDate(new Date());

		// MESSAGE BODY
		mpMixed = new MimeMultipart("mixed");
		mpAlternative = new MimeMultipart("alternative");

		mbp = new MimeBodyPart();
		mbp.setContent(mpAlternative);

		if (strBodyPlain != null && strBodyPlain.length() > 0) {
			/*
			 * ADD PLAIN TEXT
			 */
			part = new MimeBodyPart();
			part.setText(strBodyPlain, "utf-8");
			mpAlternative.addBodyPart(part);
		}
		if (strBodyHTML != null && strBodyHTML.length() > 0) {
			/*
			 * ADD HTML
			 */
			part = new MimeBodyPart();
			part.setContent(strBodyHTML, "text/html; charset=utf-8");
			mpAlternative.addBodyPart(part);
		}
		mpMixed.addBodyPart(mbp);

		/*
		 * ADD ATTACHMENTS
		 */
		for (int i = 0, iM = rgAttachmentFile == null ? 0 : rgAttachmentFile.length; i < iM; i++) {
			part = new MimeBodyPart();
			part.setDisposition(Part.ATTACHMENT);
			part.setDataHandler(new DataHandler(new FileDataSource(rgAttachmentFile[i])));
			part.setFileName(rgAttachmentRename == null || rgAttachmentRename[i] == null || rgAttachmentRename[i].length() <= 0 ? rgAttachmentFile[i].getName() : rgAttachmentRename[i]);			
			mpMixed.addBodyPart(part);
		}
		msg.setContent(mpMixed);

		// SEND
		LogUtil.log(logger, Level.FINER, "Sends...");
		try {
			Transport.send(msg);
		} finally {
			try {
				LogUtil.log(logger, Level.FINER, LogUtil.wrapCollapsible("Email connection transaction log", streamDebug.toString("UTF-8")));
			} catch (Exception e2) {
				/** ignore, just logging **/
			}
		}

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
	
	public void sendTestEmail(String strTo, Logger logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {
		sendEmail("Test", "<html><body><h5>Test email</h5><p>This is a test email</p></body></html>", "This is a test email", new String[] {strTo}, null, null, null, null, logger);
	}
	
	public void setHost(String strHost) {
		setModelProperty(P_SERVER_ADDRESS, strHost, false);
	}
	
	public void setLoginPassword(String strPassword) {
		setModelProperty(P_PASSWORD, strPassword, false);
	}
	
	public void setLoginUser(String strLogin) {
		setModelProperty(P_USER, strLogin, false);
	}
	
	/**
	 * <p>
	 * Set the port to be used by SMTP when sending emails.<br/>
	 * The default port is 25 for SMTP or 587 for SMTPS.<br/>
	 * </p>
	 * 
	 * @param iPort the port to use when creating SMTP requests, e.g. 25 for SMTP or 587 for SMTPS. If 0 or less, then the default port for the current email protocol will be used.
	 */
	public void setPort(int iPort) {
		setModelProperty(P_SERVER_PORT, "" + (iPort <= 0 ? getProtocol().getDefaultPort() : iPort), false);
	}
	
	public void setProtocol(SMTPProtocol type) {
		protocolProperty().set(type);
	}
	
	public void setSenderEmail(String strSenderEmail) {
		setModelProperty(P_SENDER_EMAIL, strSenderEmail, false);
	}

	public void setSenderName(String strSenderName) {
		setModelProperty(P_SENDER_NAME, strSenderName, false);
	}
	
	/**
	 * Start TLS communication.
	 * 
	 * @param fTLS <code>true</code> whether to use TLS
	 * @see {@link #isUsingTLS()}
	 */
	public void setUseTLS(boolean fTLS) {
		setModelProperty(P_TLS, fTLS ? "true" : "false", false);
	}
	
	public String toLogString() {
		return "SMTP <b>" + getHost() + "</b>, account: " + getLoginUser();
	}
	
	@Override
	public String toString() {
		return "SMTP " + getHost() + ", account: " + getLoginUser();
	}
}
