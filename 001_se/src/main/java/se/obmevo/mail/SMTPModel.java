/*
 * Sends mail over SMTP through JavaMail, with optional SSL or STARTTLS, login, CC/BCC recipients
 * and file attachments. The full sendEmail overload stores the connection settings in the model's
 * fields, then calls the short overload, which builds a Session and MimeMessage from those fields.
 * The send runs on a separate SendThread while the calling thread drains the session's debug
 * output every 40 ms and logs it. If the first send fails with a certificate problem and the
 * caller allows it, the server's certificates are fetched and accepted through LSSLUtil, and the
 * send is tried once more.
 */
package se.obmevo.mail;

import java.io.ByteArrayOutputStream;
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

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import se.obmevo.IFileItem;
import se.obmevo.InterruptThread;
import se.obmevo.InterruptableThread;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;
import se.obmevo.ssl.LSSLUtil;

/**
 * Holds the SMTP settings between the setters and the sends, so the short sendEmail overload only
 * works once the settings are set, either directly or through the full overload.
 */
public abstract class SMTPModel implements LogListener {


    /**
     * These fields are read only through the getters, which turn null or empty strings into "", so
     * sendEmail never sees null text here.
     */
    private String mstrHost;
    private int miPort;
    private boolean mfSSL;
    private boolean mfTLS;
    private String mstrLogin;
    private String mstrPassword;
    private String mstrSenderName;
    private String mstrSenderEmail;

    /**
     * Gives 465 when SSL is on and 25 otherwise. The value is not applied anywhere here: miPort
     * stays whatever setPort stored.
     */
    public int getDefaultPort() {
        return (isUsingSSL() ==  true) ? 465 : 25;
    }

    public String getHost() {
        return (mstrHost == null) ? "" : mstrHost;
    }

    public String getLoginPassword() {
        return (mstrPassword == null || mstrPassword.length() == 0) ? "" : mstrPassword;
    }
	
    public String getLoginUser() {
        return (mstrLogin == null || mstrLogin.length() == 0) ? "" : mstrLogin;
    }

    public int getPort() {
        return miPort;
    }
	
	public String getSenderEmail() {
		return (mstrSenderEmail == null || mstrSenderEmail.length() == 0) ? "" : mstrSenderEmail;
	}
	
	public String getSenderName() {
		return (mstrSenderName == null || mstrSenderName.length() == 0) ? "" : mstrSenderName;
	}

    /**
     * Ignores this instance and asks the shared LUtil logging level, so every SMTPModel answers
     * the same way.
     */
    public boolean isLogging(Level level) {
        return LUtil.isLogging(level);
    }

    public boolean isUsingSSL() {
        return mfSSL;
    }

    public boolean isUsingTLS() {
        return mfTLS;
    }

    public void log(final Level level, final String message) {
		log(level, message, null);
    }

    public void log(final Level level, final String message, final Throwable ex) {
        LUtil.log(level, message, ex);
    }

    /**
     * Copies all settings into the fields, sends, and on a qualifying failure fetches and accepts
     * the server certificates, then sends again. A second failure propagates unchanged.
     */
    public void sendEmail(final String strHost, final int iPort, final String strLogin, final String strPassword, final String strSenderEmail, final String strSenderName, final boolean fSSL, final boolean fTLS, final String strSubject, final String strHTMLBody, final String[] rgstrTo, final String[] rgstrCC, final String[] rgstrBCC, final IFileItem[] rgfileAttachment, final String[] rgAttachmentRename, final boolean fHTML, final boolean fAllowAllCertificates, final LogListener logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {
		
		// The same value is passed to both LSSLUtil calls below.
		String strSSLPassword = "changeit";
		boolean fTryAcceptCertificate = false;
		Exception excSend = null;

		// Returns early only when all three recipient lists are null or empty and a logger exists
		// that accepts WARNING. Otherwise execution goes on.
		if ((rgstrTo == null || rgstrTo.length == 0) && (rgstrCC == null || rgstrCC.length == 0) && (rgstrBCC == null || rgstrBCC.length == 0) && logger != null && logger.isLogging(Level.WARNING)) {
			logger.log(Level.WARNING, "No email address set to send to, action ignored!");
			return;
		}

		// These writes outlive the call, so later calls to the short overload reuse this host,
		// login and sender.
		setHost(strHost);
		setLoginPassword(strPassword);
		setLoginUser(strLogin);
		setPort(iPort);
		setSenderEmail(strSenderEmail);
		setSenderName(strSenderName);
		setUseSSL(fSSL);
		setUseTLS(fTLS);
		try {
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, ("Sending email with subject '" + strSubject + "'<br />To " + Arrays.toString(rgstrTo) + "<br />CC " + Arrays.toString(rgstrCC) + "<br />BCC " + Arrays.toString(rgstrBCC)));
			}
			// Any of the six checked exceptions below marks the send for a certificate retry or is
			// rethrown.
			this.sendEmail(strSubject, strHTMLBody, rgstrTo, rgstrCC, rgstrBCC, rgfileAttachment, rgAttachmentRename, fHTML, logger);
		} catch (KeyManagementException ex) {
			if (logger != null && logger.isLogging(Level.WARNING)) {
				logger.log(Level.WARNING, "Could not send email", ex);
			}
			// Rethrows unless the caller allowed all certificates and the exception is judged a
			// certificate failure. Only then is the exception kept as the cause for a possible
			// later error.
			if (fAllowAllCertificates == false || com.pelbera.email.SMTPModel.isCertificateFailure(ex) == false) throw ex;
			fTryAcceptCertificate = true;
			excSend = ex;
		} catch (NoSuchAlgorithmException ex) {
			if (logger != null && logger.isLogging(Level.WARNING)) {
				logger.log(Level.WARNING, "Could not send email", ex);
			}
			if (fAllowAllCertificates == false || com.pelbera.email.SMTPModel.isCertificateFailure(ex) == false) throw ex;
			fTryAcceptCertificate = true;
			excSend = ex;
		} catch (KeyStoreException ex) {
			if (logger != null && logger.isLogging(Level.WARNING)) {
				logger.log(Level.WARNING, "Could not send email", ex);
			}
			if (fAllowAllCertificates == false || com.pelbera.email.SMTPModel.isCertificateFailure(ex) == false) throw ex;
			fTryAcceptCertificate = true;
			excSend = ex;
		} catch (CertificateException ex) {
			if (logger != null && logger.isLogging(Level.WARNING)) {
				logger.log(Level.WARNING, "Could not send email", ex);
			}
			if (fAllowAllCertificates == false || com.pelbera.email.SMTPModel.isCertificateFailure(ex) == false) throw ex;
			fTryAcceptCertificate = true;
			excSend = ex;
		} catch (IOException ex) {
			if (logger != null && logger.isLogging(Level.WARNING)) {
				logger.log(Level.WARNING, "Could not send email", ex);
			}
			if (fAllowAllCertificates == false || com.pelbera.email.SMTPModel.isCertificateFailure(ex) == false) throw ex;
			fTryAcceptCertificate = true;
			excSend = ex;
		} catch (MessagingException ex) {
			if (logger != null && logger.isLogging(Level.WARNING)) {
				logger.log(Level.WARNING, "Could not send email", ex);
			}
			if (fAllowAllCertificates == false || com.pelbera.email.SMTPModel.isCertificateFailure(ex) == false) throw ex;
			fTryAcceptCertificate = true;
			excSend = ex;
		}

		// Reached only after a caught failure, because a successful first send leaves the flag
		// false.
		if (fTryAcceptCertificate == true) {
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, "Checking certificate");
			}
			X509Certificate[] rgcert = null;
			List<X509Certificate> vcert = null;
			rgcert = LSSLUtil.checkSSLConnection(strHost, iPort, strSSLPassword, logger);
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, ("Number of certificates found on server: " + ((rgcert == null) ? "no certificates" : rgcert.length)));
			}
			vcert = new ArrayList<X509Certificate>();
			// A null chain gives a loop bound of 0, so vcert stays empty and the else branch below
			// throws.
			for (int i = 0, iM = (rgcert == null) ? 0 : rgcert.length; i < iM; i++) {
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, ("Accepting certificate " + rgcert[i]));
				}
				vcert.add(rgcert[i]);
			}
			// For example, a server that returns two certificates gets both accepted before
			// exactly one resend. There is no further retry if that resend fails.
			if (vcert.size() > 0) { 
				LSSLUtil.acceptCertificates(vcert, strHost, strSSLPassword, logger);
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Sending email again after accepting certificates");
				}
				this.sendEmail(strSubject, strHTMLBody, rgstrTo, rgstrCC, rgstrBCC, rgfileAttachment, rgAttachmentRename, fHTML, logger);
			} else {
				// Wraps the original send failure as the cause, so the first error is not lost.
				throw new MessagingException("Could not send email, no certificates found on server", excSend);
			}
		}

		strSSLPassword = null;
	}
	
    /**
     * Builds properties from the stored fields, turns the address strings into InternetAddress
     * objects, assembles a multipart message and sends it on SendThread while logging the protocol
     * traffic.
     */
    public void sendEmail(final String strSubject, final String strHTMLBody, final String[] rgstrTo, final String[] rgstrCC, final String[] rgstrBCC, final IFileItem[] rgfileAttachment, final String[] rgAttachmentRename, final boolean fHTML, final LogListener logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {
		
        Properties props = new Properties();
        InternetAddress[] rgTo = null;
        InternetAddress[] rgCC = null;
        InternetAddress[] rgBCC = null;
        Session session = null;
        MimeMessage msg = null;
        MimeBodyPart part = null;
        Multipart mp = null;
        Authenticator auth = null;
        ByteArrayOutputStream streamDebug = new ByteArrayOutputStream();

		// Same early-return rule as the full overload: it applies only when a logger accepting
		// WARNING exists.
		if ((rgstrTo == null || rgstrTo.length == 0) && (rgstrCC == null || rgstrCC.length == 0) && (rgstrBCC == null || rgstrBCC.length == 0) && logger != null && logger.isLogging(Level.WARNING)) {
			logger.log(Level.WARNING, "No email address set to send to, action ignored!");
			return;
		}

		// Picks the smtps transport when SSL is on. In the else branch the remove has no effect,
		// because props was created empty just above.
		if (isUsingSSL() == true) {
            props.setProperty("mail.smtp.ssl.enable", "true");
            props.setProperty("mail.transport.protocol", "smtps");
			props.setProperty("mail.smtp.sasl.enable", "true");
		} else {
            props.remove("mail.smtp.socketFactory.class");
            props.setProperty("mail.transport.protocol", "smtp");
        }

		props.setProperty("mail.mime.charset", "UTF-8");

		// Sets STARTTLS under three prefixes so whichever of mail, smtp or smtps the transport
		// reads finds it.
		if (isUsingTLS() == true) {
            props.setProperty("mail.starttls.enable", "true");
            props.setProperty("mail.smtp.starttls.enable", "true");
            props.setProperty("mail.smtps.starttls.enable", "true");
		} else {
            props.remove("mail.starttls.enable");
            props.remove("mail.smtp.starttls.enable");
            props.remove("mail.smtps.starttls.enable");
        }
        // Authentication is turned on by a non-empty password, not by the user name. A user
        // without a password still gets an Authenticator below, but with auth set to false.
        props.setProperty("mail.auth", (getLoginPassword().length() > 0) ? "true" : "false");
        props.setProperty("mail.smtp.auth", (getLoginPassword().length() > 0) ? "true" : "false");
        props.setProperty("mail.smtps.auth", (getLoginPassword().length() > 0) ? "true" : "false");
        props.setProperty("mail.port", "" + getPort());
        props.setProperty("mail.smtp.port", "" + getPort());
        props.setProperty("mail.smtps.port", "" + getPort());
        props.setProperty("mail.socketFactory.port", "" + getPort());
        props.setProperty("mail.smtp.socketFactory.port", "" + getPort());
        props.setProperty("mail.smtps.socketFactory.port", "" + getPort());
        // All connect and read timeouts are 30000 ms, the same limit given to SendThread.
        props.setProperty("mail.connectiontimeout", "30000");
        props.setProperty("mail.smtp.connectiontimeout", "30000");
        props.setProperty("mail.smtps.connectiontimeout", "30000");
        props.setProperty("mail.smtp.timeout", "30000");
        props.setProperty("mail.smtps.timeout", "30000");
        props.setProperty("mail.host", getHost());
        props.setProperty("mail.smtp.host", getHost());
        props.setProperty("mail.smtps.host", getHost());
        // Trusts the configured host by name for SSL under both the smtp and smtps prefixes.
        props.setProperty("mail.smtp.ssl.trust", getHost());
        props.setProperty("mail.smtps.ssl.trust", getHost());
        props.setProperty("mail.user", getLoginUser());
        props.setProperty("mail.smtp.user", getLoginUser());
        props.setProperty("mail.smtps.user", getLoginUser());
        props.setProperty("mail.smtp.auth.mechanisms", "LOGIN PLAIN DIGEST-MD5 CRAM-MD5 NTLM");

		if (logger != null && logger.isLogging(Level.FINER)) {
			logger.log(Level.FINER, ("SMTP setup information:<br />Authentication: " + ((getLoginPassword().length() > 0) ? "true" : "false") + "<br />Server: " + getHost() + "<br />Port: " + getPort() + "<br />Login: " + getLoginUser() + "<br />Subject: " + strSubject + "<br />Login mechanisms: " + props.getProperty("mail.smtp.auth.mechanisms")));
		}
		
		// Null lists become zero-length arrays. A malformed address makes the InternetAddress
		// constructor throw AddressException, a MessagingException, before any connection is made.
		rgTo = new InternetAddress[(rgstrTo == null) ? 0 : rgstrTo.length];
		rgCC = new InternetAddress[(rgstrCC == null) ? 0 : rgstrCC.length];
		rgBCC = new InternetAddress[(rgstrBCC == null) ? 0 : rgstrBCC.length];
		for (int i = 0; i < rgTo.length; i++) {
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, ("Adding to address: " + rgstrTo[i]));
			}
			rgTo[i] = new InternetAddress(rgstrTo[i]);
		}
		for (int i = 0; i < rgCC.length; i++) {
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, ("Adding CC address: " + rgstrCC[i]));
			}
			rgCC[i] = new InternetAddress(rgstrCC[i]);
		}
		for (int i = 0; i < rgBCC.length; i++) {
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, ("Adding BCC address: " + rgstrBCC[i]));
			}
			rgBCC[i] = new InternetAddress(rgstrBCC[i]);
		}
		
		// The anonymous Authenticator reads the getters when JavaMail asks, not now, so it sees
		// the field values at that moment.
		if (getLoginUser() != null && getLoginUser().length() >= 1) {
			auth = new Authenticator() {
				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(getLoginUser(), getLoginPassword());
				}
			};
		}

		if (logger != null && logger.isLogging(Level.FINER)) {
			logger.log(Level.FINER, "Creating SMTP session");
		}		
		// Debug output always goes into streamDebug, whatever the log level. The polling loop
		// below is what empties it.
		session = Session.getInstance(props, auth);
		session.setDebug(true);
		session.setDebugOut(new PrintStream(streamDebug));
		msg = new MimeMessage(session);
		msg.setRecipients(Message.RecipientType.TO, rgTo);
		msg.setRecipients(Message.RecipientType.CC, rgCC);
		msg.setRecipients(Message.RecipientType.BCC, rgBCC);
		msg.setSubject(strSubject, "UTF-8");
		// A sender with no name or email gets "" from the getters. The three-argument constructor
		// can throw UnsupportedEncodingException, an IOException.
		msg.setFrom(new InternetAddress(getSenderEmail(), getSenderName(), "UTF-8"));
		msg.setSentDate(new Date());
		part = new MimeBodyPart();
		// A null body becomes an empty part. fHTML only picks the MIME type, and both choices
		// declare UTF-8.
		part.setContent((strHTMLBody == null) ? "" : strHTMLBody, (fHTML == true ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8"));

		// The body is always the first part, with attachments following in array order.
		mp = new MimeMultipart();
		mp.addBodyPart(part);
		for (int i = 0, iM = (rgfileAttachment == null) ? 0 : rgfileAttachment.length; i < iM; i++) {
			part = new MimeBodyPart();
			part.setDisposition(Part.ATTACHMENT);
			part.setDataHandler(new DataHandler(new FileDataSource(rgfileAttachment[i].getLocalFile())));
			// Uses the matching rename entry when it is non-empty, otherwise the item's own file
			// name. The rename array is indexed with the same i as the attachments.
			part.setFileName((rgAttachmentRename[i] == null || rgAttachmentRename[i].length() <= 0) ? rgfileAttachment[i].getFileName() : rgAttachmentRename[i]);
			mp.addBodyPart(part);
		}
		msg.setContent(mp);

		if (logger != null && logger.isLogging(Level.FINER)) {
			logger.log(Level.FINER, "Sends...");
		}
		// The 30000 ms timeout matches the mail timeouts set above.
		SendThread thr = new SendThread(this, msg, 30000); 
		boolean fQuitSent = false;
		thr.start();
		// Wakes every 40 ms, takes whatever debug text has built up, resets the buffer and logs
		// the text HTML-escaped.
		while (thr.isAlive() == true) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException ex) {
			}
			// After a chunk ending in QUIT has been seen, the next wake stops polling even if the
			// thread is still alive, so the checks below may run before the thread finishes.
			if (fQuitSent == true) break;
			String strTmpTraffic = streamDebug.toString();
			streamDebug.reset();
			if (strTmpTraffic != null && strTmpTraffic.length() > 0) {
				// Trimming first lets a trailing line break after QUIT still match.
				if (strTmpTraffic.trim().endsWith("QUIT")) {
					fQuitSent = true;
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "SMTP quit has been sent");
					}
				}
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, ("<div style=\"background: powderblue;\"><strong>SMTP trafic</strong><br />" + LUtil.string2safeXMLLog(strTmpTraffic) + "</div>"));
				}
			}
		}
		// Only a MessagingException stored by SendThread is rethrown. A timeout shows up solely as
		// getSuccess() being false and is only logged.
		if (thr.getException() != null) {
			throw thr.getException();
		}

		if (logger != null && logger.isLogging(Level.FINER)) {
			logger.log(Level.FINER, ((thr.getSuccess() == true) ? "Message sent" : "Message did not send, timeout"));
		}

		props = null;
        rgTo = null;
        rgCC = null;
        rgBCC = null;
		msg = null;
		session = null;
		part = null;
		mp = null;
		auth = null;
		streamDebug = null;
	}

	/**
	 * Sends a plain-text message to one address using the stored settings, with no CC, BCC or
	 * attachments.
	 */
	public void sendTestEmail(final String strTo, final LogListener logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, MessagingException {
		this.sendEmail("Test", "This is a test email", new String[] {strTo}, null, null, null, null, false, logger);
	}

	public void setHost(final String str) {
		mstrHost = str;
	}

	public void setLoginPassword(final String str) {
		mstrPassword = str;
	}

	public void setLoginUser(final String str) {
		mstrLogin = str;
	}

	public void setPort(final int i) {
		miPort = i;
	}

	public void setSenderEmail(final String str) {
		mstrSenderEmail = str;
	}

	public void setSenderName(final String str) {
		mstrSenderName = str;
	}

	public void setUseSSL(final boolean f) {
		mfSSL = f;
	}

	public void setUseTLS(final boolean f) {
		mfTLS = f;
	}

	/**
	 * Runs Transport.send off the caller's thread and records how it ended, either success or a
	 * MessagingException, for the polling loop to read.
	 */
	private class SendThread extends Thread implements InterruptableThread {
		
		private SMTPModel msmtp;
		private Message mmsg;
		private long mlTimeout;
		private MessagingException mexception;
		private boolean mfSuccess;
		
		public SendThread(final SMTPModel smtp, final Message msg, final long lTimeout) {
			msmtp = smtp;
			mmsg = msg;
			mlTimeout = lTimeout;
		}
		
		public MessagingException getException() {
			return this.mexception;
		}
		
		public Message getMessage() {
			return this.mmsg;
		}
		
		public boolean getSuccess() {
			return this.mfSuccess;
		}

		public long getTimeout() {
			return this.mlTimeout;
		}

		public void log(final Level level, final String strMessage) {
			this.msmtp.log(level, strMessage);
		}

		/**
		 * Starts an InterruptThread with this thread and the timeout before sending, and treats
		 * the send as a success only if this thread was not interrupted.
		 */
		public void run() {
			try {
				(new InterruptThread(this, this.getTimeout())).start(); 
				Transport.send(this.getMessage());
				// If the interrupt flag is set, sleep(1) throws InterruptedException at once. That
				// exception is caught silently, so mfSuccess stays false.
				Thread.sleep(1);
				if (this.isInterrupted() == false) {
					mfSuccess = true;
				}
			} catch (MessagingException ex) {
				mexception = ex;
			} catch (InterruptedException ex) {
			}
		}
		
		/**
		 * Sets this thread's interrupt flag, which the sleep(1) check in run detects after the
		 * send returns.
		 */
		public void threadTimeout() {
			this.interrupt();
		}

	}

}
