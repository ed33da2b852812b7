package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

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
import java.util.logging.Logger;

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
import se.obmevo.ssl.LSSLUtil;

public class SMTPModel
	extends AVersionModel
	implements IFTDatabaseModel
{
	private static final long serialVersionUID = 1L;

	private class SendThread
		extends Thread
		implements InterruptableThread
	{
		private Logger				mlogger; //shared logger
		private Message mmsg;
		private long mlTimeout;
		private MessagingException	mexception;
		private boolean				mfSuccess;

		/**
		 * Default constructor
		 *
		 * @param msg message to send
		 * @param lTimeout timeout
		 * @param logger logger
		 */
		public SendThread(
			Message	msg,
			long	lTimeout,
			Logger	logger)
		{
			this.mlogger = logger;
			this.mmsg = msg;
			this.mlTimeout = lTimeout;
		}

		/**
		 * Get exception
		 *
		 * @return exception that occurred
		 */
		public MessagingException getException()
		{
			return this.mexception;
		}

		/**
		 * Get message
		 *
		 * @return message sent
		 */
		public Message getMessage()
		{
			return this.mmsg;
		}

		/**
		 * Get success
		 *
		 * @return true if message was sent
		 */
		public boolean getSuccess()
		{
			return this.mfSuccess;
		}

		public long getTimeout()
		{
			return this.mlTimeout;
		}

		@Override
		public void log(
			Level	level,
			String	strMessage)
		{
			LogUtil.log(this.mlogger, level, strMessage);
		}

		@Override
		public void run()
		{
			try
			{
				(new InterruptThread(this, getTimeout())).start();
				//in case we get interrupted, dont do anything more, in order to not 
				//let another thread be able to catch the interruption
				Transport.send(getMessage());
				Thread.sleep(1);
				if (!isInterrupted())
				{
					this.mfSuccess = true;
				}
			}
			catch (MessagingException e)
			{
				this.mexception = e;
			}
			catch (InterruptedException e)
			{
			}
		}

		@Override
		public void threadTimeout()
		{
			interrupt();
		}
	}

	public final static String P_DATABASE_DELETED = "databaseDeleted";
	public final static String P_DATABASE_ID = "databaseID";

	public final static String P_HOST = "host";
	public final static String P_PORT = "port";
	public final static String P_SSL = "ssl";
	public final static String P_TLS = "tls";
	public final static String P_USER = "user";
	public final static String P_PASSWORD = "pw-login";
	public final static String P_SENDER_NAME = "senderName";
	public final static String P_SENDER_EMAIL = "senderEmail";

	/**
	 * Check model properties
	 */
	@Override
	protected void checkModelPropertiesImpl()
	{
		super.checkModelPropertiesImpl();

		String strOld = null;

		//change senderEmail?
		strOld = getModelProperty("." + P_SENDER_EMAIL, "");
		if (strOld.length() > 0)
		{
			setSenderEmail(strOld);
			removeModelProperty("." + P_SENDER_EMAIL);
		}

		//change senderName?
		strOld = getModelProperty("." + P_SENDER_NAME, "");
		if (strOld.length() > 0)
		{
			setSenderName(strOld);
			removeModelProperty("." + P_SENDER_NAME);
		}

		//change user?
		strOld = getModelProperty("." + P_USER, "");
		if (strOld.length() > 0)
		{
			setUser(strOld);
			removeModelProperty("." + P_USER);
		}

		//change ssl?
		strOld = getModelProperty("." + P_SSL, "");
		if (strOld.length() > 0)
		{
			setSSL("true".equals(strOld));
			removeModelProperty("." + P_SSL);
		}

		//change host?
		strOld = getModelProperty("." + P_HOST, "");
		if (strOld.length() > 0)
		{
			setHost(strOld);
			removeModelProperty("." + P_HOST);
		}

		//change port?
		strOld = getModelProperty("." + P_PORT, "");
		if (strOld.length() > 0)
		{
			try
			{
				setPort(Integer.parseInt(strOld));
				removeModelProperty("." + P_PORT);
			}
			catch (Exception e)
			{
			}
		}

		//change tls?
		strOld = getModelProperty("." + P_TLS, "");
		if (strOld.length() > 0)
		{
			setTLS("true".equals(strOld));
			removeModelProperty("." + P_TLS);
		}

		//change password?
		strOld = getModelProperty(".password", "");
		if (strOld.length() > 0)
		{
			setPassword(strOld);
			removeModelProperty(".password");
		}

		strOld = null;
	}

	/**
	 * @return database id
	 */
	public int getDatabaseID()
	{
		return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
	}

	public String getHost()
	{
		return getModelProperty(P_HOST, "");
	}

	public String getPassword()
	{
		return getModelProperty(P_PASSWORD, "");
	}

	public int getPort()
	{
		return Integer.parseInt(getModelProperty(P_PORT, "" + 25));
	}

	public String getSenderEmail()
	{
		return getModelProperty(P_SENDER_EMAIL, "");
	}

	public String getSenderName()
	{
		return getModelProperty(P_SENDER_NAME, "");
	}

	public boolean getSSL()
	{
		return "true".equals(getModelProperty(P_SSL, "false"));
	}

	public boolean getTLS()
	{
		return "true".equals(getModelProperty(P_TLS, "false"));
	}

	public String getUser()
	{
		return getModelProperty(P_USER, "");
	}

	public boolean isDatabaseDeleted()
	{
		return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
	}

	/**
	 * Send an email with a body that can either be text or html and with multiple attachments
	 *
	 * @param strHost smtp host
	 * @param iPort SMTP port
	 * @param strLogin login to use
	 * @param strPassword password to use
	 * @param strSenderEmail sender email
	 * @param strSenderName sender name
	 * @param fSSL if to use SSL protocol
	 * @param fTLS if to use TLS protocol
	 * @param strSubject subject to use
	 * @param strBody email body
	 * @param rgstrTo to addresses
	 * @param rgstrCC CC addresses
	 * @param rgstrBCC BCC addresses
	 * @param rgfileAttachment optional attachments
	 * @param rgAttachmentRename optional renames for attachments
	 * @param fHTML if body is in html
	 * @param fAllowAllCertificates if to allow all new SSL certificates
	 * @param logger logger
	 * @throws KeyManagementException for SSL
	 * @throws NoSuchAlgorithmException for SSL
	 * @throws KeyStoreException for SSL
	 * @throws CertificateException for SSL
	 * @throws IOException for SSL
	 * @throws MessagingException for SMTP
	 */
	public static void sendEmail(
		String						strHost,
		int							iPort,
		String						strLogin,
		String						strPassword,
		String						strSenderEmail,
		String						strSenderName,
		boolean						fSSL,
		boolean						fTLS,
		String						strSubject,
		String						strBody,
		String[]					rgstrTo,
		String[]					rgstrCC,
		String[]					rgstrBCC,
		IFileItem[]					rgfileAttachment,
		String[]					rgAttachmentRename,
		boolean						fHTML,
		boolean						fAllowAllCertificates,
		Logger						logger)
		throws
			KeyManagementException,
			NoSuchAlgorithmException,
			KeyStoreException,
			CertificateException,
			IOException,
			MessagingException
	{
		if ((rgstrTo == null || rgstrTo.length == 0) &&
			(rgstrCC == null || rgstrCC.length == 0) &&
			(rgstrBCC == null || rgstrBCC.length == 0))
		{
			LogUtil.log(
				logger,
				Level.WARNING,
				"No email address set to send to, action ignored!");
			return;
		}

		SMTPModel	mod = new SMTPModel();
		String		strSSLPassword = "changeit";
		boolean		fTryAcceptCertificate = false;
		Exception	excSend = null;

		mod.setHost(strHost);
		mod.setPassword(strPassword);
		mod.setUser(strLogin);
		mod.setPort(iPort);
		mod.setSenderEmail(strSenderEmail);
		mod.setSenderName(strSenderName);
		mod.setSSL(fSSL);
		mod.setTLS(fTLS);

		try
		{
			LogUtil.log(
				logger,
				Level.FINER,
				"Sending email with subject <b>",
				strSubject,
				"</b>",
				"<br />To " + Arrays.toString(rgstrTo),
				"<br />CC " + Arrays.toString(rgstrCC),
				"<br />BCC " + Arrays.toString(rgstrBCC));

			mod.sendEmail(strSubject, strBody, rgstrTo, rgstrCC, rgstrBCC, rgfileAttachment, rgAttachmentRename, fHTML, logger);
		}
		catch (
			KeyManagementException|
			NoSuchAlgorithmException|
			KeyStoreException|
			CertificateException|
			MessagingException|
			IOException e)
		{
			//only a certificate that was not trusted is worth accepting, not a network, address or login failure
			fTryAcceptCertificate = fAllowAllCertificates && com.pelbera.email.SMTPModel.isCertificateFailure(e);
			LogUtil.log(
				logger,
				Level.WARNING,
				"Could not send email directly, " + (fTryAcceptCertificate ? "will try to allow certificates" : "will not check certificates"),
				e);
			if (!fTryAcceptCertificate)
			{
				throw e;
			}

			excSend = e;
		}

		if (fTryAcceptCertificate)
		{
			LogUtil.log(
				logger,
				Level.FINER,
				"Checking certificate");

			X509Certificate[]	rgcert = null;
			List<X509Certificate>	vcert = null;

			rgcert = LSSLUtil.checkSSLConnection(strHost, iPort, strSSLPassword, null);
			LogUtil.log(
				logger,
				Level.FINER,
				"Number of certificates found on server: " + (rgcert == null ? "no certificates" : rgcert.length));

			//accept all certificates found on the server
			vcert = new ArrayList<X509Certificate>();

			for (int i = 0, iM = rgcert == null ? 0 : rgcert.length; i < iM; i++)
			{
				LogUtil.log(
					logger,
					Level.FINER,
					"Accepting certificate " + rgcert[i]);
				vcert.add(rgcert[i]);
			}
			if (vcert.size() > 0)
			{
				LSSLUtil.acceptCertificates(vcert, strHost, strSSLPassword, null);

				LogUtil.log(
					logger,
					Level.FINER,
					"Sending email again after accepting certificates");

				mod.sendEmail(strSubject, strBody, rgstrTo, rgstrCC, rgstrBCC, rgfileAttachment, rgAttachmentRename, fHTML, logger);
			}
			else
			{
				throw new MessagingException("Could not send email, no certificates found on server", excSend);
			}
		}
		strSSLPassword = null;
		mod = null;
	}

	/**
	 * Send an email with a body that can either be text or html and with optional attachments
	 *
	 * @param strSubject subject to use
	 * @param strBody email body
	 * @param rgstrTo to addresses
	 * @param rgstrCC CC addresses
	 * @param rgstrBCC BCC addresses
	 * @param rgfileAttachment optional attachments
	 * @param rgAttachmentRename optional renames for attachments
	 * @param fHTML if body is in html
	 * @param logger logger
	 * @throws KeyManagementException for SSL
	 * @throws NoSuchAlgorithmException for SSL
	 * @throws KeyStoreException for SSL
	 * @throws CertificateException for SSL
	 * @throws IOException for SSL
	 * @throws MessagingException for SMTP
	 */
	public void sendEmail(
		String						strSubject,
		String						strBody,
		String[]					rgstrTo,
		String[]					rgstrCC,
		String[]					rgstrBCC,
		IFileItem[]					rgfileAttachment,
		String[]					rgAttachmentRename,
		boolean						fHTML,
		Logger						logger)
		throws
			KeyManagementException,
			NoSuchAlgorithmException,
			KeyStoreException,
			CertificateException,
			IOException,
			MessagingException
	{
		if ((rgstrTo == null || rgstrTo.length == 0) &&
			(rgstrCC == null || rgstrCC.length == 0) &&
			(rgstrBCC == null || rgstrBCC.length == 0))
		{
			LogUtil.log(
				logger,
				Level.WARNING,
				"No email address set to send to, action ignored!");
			return;
		}

		Properties					props = new Properties();
		InternetAddress[]			rgTo = null;
		InternetAddress[]			rgCC = null;
		InternetAddress[]			rgBCC = null;
		Session						session = null;
		MimeMessage					msg = null;
		MimeBodyPart				part = null;
		Multipart					mp = null;
		Authenticator				auth = null;
		ByteArrayOutputStream		streamDebug = new ByteArrayOutputStream();
		SendThread					thr = null;
		boolean						fQuitSent = false;
		String						strTmpTraffic = null;

		//setup properties
		if (getSSL())
		{
			props.setProperty("mail.smtp.ssl.enable", "true");
			props.setProperty("mail.transport.protocol", "smtps");
			props.setProperty("mail.smtp.sasl.enable", "true");
		}
		else
		{
			props.remove("mail.smtp.socketFactory.class");
			props.setProperty("mail.transport.protocol", "smtp");
		}
		props.setProperty("mail.mime.charset", "UTF-8");

		if (getTLS())
		{
			props.setProperty("mail.starttls.enable", "true");
			props.setProperty("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtps.starttls.enable", "true");
		}
		else
		{
			props.remove("mail.starttls.enable");
			props.remove("mail.smtp.starttls.enable");
			props.remove("mail.smtps.starttls.enable");
		}
		props.setProperty("mail.auth", getPassword().length() > 0 ? "true" : "false");
		props.setProperty("mail.smtp.auth", getPassword().length() > 0 ? "true" : "false");
		props.setProperty("mail.smtps.auth", getPassword().length() > 0 ? "true" : "false");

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

		props.setProperty("mail.user", getUser());
		props.setProperty("mail.smtp.user", getUser());
		props.setProperty("mail.smtps.user", getUser());

		props.setProperty("mail.smtp.auth.mechanisms", "LOGIN PLAIN DIGEST-MD5 CRAM-MD5 NTLM");

		LogUtil.log(
			logger,
			Level.FINER,
			"SMTP setup information:" +
			"<br />Authentication: " + (getPassword().length() > 0 ? "true" : "false") +
			"<br />Server: " + getHost() +
			"<br />Port: " + getPort() +
			"<br />Login: " + getUser() +
			"<br />Subject: " + strSubject +
			"<br />Login mechanisms: " + props.getProperty("mail.smtp.auth.mechanisms"));

		//create mime message
		rgTo = new InternetAddress[rgstrTo == null ? 0 : rgstrTo.length];
		rgCC = new InternetAddress[rgstrCC == null ? 0 : rgstrCC.length];
		rgBCC = new InternetAddress[rgstrBCC == null ? 0 : rgstrBCC.length];
		for (int i = 0; i < rgTo.length; i++)
		{
			LogUtil.log(
				logger,
				Level.FINER,
				"Adding to address: " + rgstrTo[i]);
			rgTo[i] = new InternetAddress(rgstrTo[i]);
		}

		for (int i = 0; i < rgCC.length; i++)
		{
			LogUtil.log(
				logger,
				Level.FINER,
				"Adding CC address: " + rgstrCC[i]);
			rgCC[i] = new InternetAddress(rgstrCC[i]);
		}

		for (int i = 0; i < rgBCC.length; i++)
		{
			LogUtil.log(
				logger,
				Level.FINER,
				"Adding BCC address: " + rgstrBCC[i]);
			rgBCC[i] = new InternetAddress(rgstrBCC[i]);
		}

		if (getUser() != null && getUser().length() >= 1)
		{
			auth = new Authenticator()
			{
				@Override
				public PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(getUser(), getPassword());
				}
			};
		}

		LogUtil.log(
			logger,
			Level.FINER,
			"Creating SMTP session");

		session = Session.getInstance(props, auth);
		session.setDebug(true);
		session.setDebugOut(new PrintStream(streamDebug));

		msg = new MimeMessage(session);
		msg.setRecipients(Message.RecipientType.TO, rgTo);
		msg.setRecipients(Message.RecipientType.CC, rgCC);
		msg.setRecipients(Message.RecipientType.BCC, rgBCC);
		msg.setSubject(strSubject, "UTF-8");
		msg.setFrom(new InternetAddress(getSenderEmail(), getSenderName(), "UTF-8"));
		msg.setSentDate(new Date());
		part = new MimeBodyPart();
		part.setContent(
			(strBody == null ? "" : strBody),
			(fHTML ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8"));

		mp = new MimeMultipart();
		mp.addBodyPart(part);

		//attachments
		for (int i = 0, iM = rgfileAttachment == null ? 0 : rgfileAttachment.length; i < iM; i++)
		{
			part = new MimeBodyPart();
			part.setDisposition(Part.ATTACHMENT);
			part.setDataHandler(new DataHandler(new FileDataSource(rgfileAttachment[i].getLocalFile())));

			part.setFileName(
				rgAttachmentRename != null && i < rgAttachmentRename.length
				&& rgAttachmentRename[i] != null && rgAttachmentRename[i].length() > 0
				? rgAttachmentRename[i]
				: rgfileAttachment[i].getFileName());
			mp.addBodyPart(part);
		}
		msg.setContent(mp);

		LogUtil.log(
			logger,
			Level.FINER,
			"Sends...");

		//launch sending in a thread
		thr = new SendThread(msg, 30000, logger);
		fQuitSent = false;
		thr.start();
		while (thr.isAlive())
		{
			try
			{
				Thread.sleep(40);
			}
			catch (InterruptedException e)
			{
			}

			if (fQuitSent)
			{
				//stop waiting once QUIT has been sent
				break;
			}
			strTmpTraffic = streamDebug.toString();
			streamDebug.reset();
			if (strTmpTraffic != null && strTmpTraffic.length() > 0)
			{
				if (strTmpTraffic.trim().endsWith("QUIT"))
				{
					fQuitSent = true;
					LogUtil.log(
						logger,
						Level.FINER,
						"SMTP quit has been sent");
				}
				LogUtil.log(
					logger,
					Level.FINER,
					LogUtil.wrapCollapsible("SMTP traffic", StringUtil.htmlEscape(strTmpTraffic)));
			}
		}
		if (thr.getException() != null)
		{
			throw thr.getException();
		}
		if (!thr.isAlive() && !thr.getSuccess())
		{
			throw new MessagingException("Message did not send, timeout");
		}

		LogUtil.log(
			logger,
			Level.FINER,
			thr.getSuccess() ? "Message sent" : "Message did not send, timeout");

		props = null;
		rgTo = null;
		rgCC = null;
		rgBCC = null;
		session = null;
		msg = null;
		part = null;
		mp = null;
		auth = null;
		streamDebug = null;
	}

	/**
	 * Send test email
	 *
	 * @param strTo email to send to
	 * @param logger logger
	 * @throws KeyManagementException for SSL
	 * @throws NoSuchAlgorithmException for SSL
	 * @throws KeyStoreException for SSL
	 * @throws CertificateException for SSL
	 * @throws IOException for SSL
	 * @throws MessagingException for SMTP
	 */
	public void sendTestEmail(
		String	strTo,
		Logger	logger)
		throws
			KeyManagementException,
			NoSuchAlgorithmException,
			KeyStoreException,
			CertificateException,
			IOException,
			MessagingException
	{
		sendEmail("Test", "This is a test email", new String[] { strTo }, null, null, null, null, false, logger);
	}

	/**
	 * @param fDeleted set deleted
	 */
	public void setDatabaseDeleted(boolean fDeleted)
	{
		setModelProperty(P_DATABASE_DELETED, (fDeleted ? "true" : "false"));
	}

	/**
	 * @param iID set id
	 */
	@Override
	public void setDatabaseID(int iID)
	{
		setModelProperty(P_DATABASE_ID, iID < 0 ? null : "" + iID);
	}

	public void setHost(String strHost)
	{
		setModelProperty(P_HOST, strHost);
	}

	public void setPassword(String strPassword)
	{
		setModelProperty(P_PASSWORD, strPassword);
	}

	public void setPort(int iPort)
	{
		setModelProperty(P_PORT, "" + iPort);
	}

	public void setSenderEmail(String str)
	{
		setModelProperty(P_SENDER_EMAIL, str);
	}

	public void setSenderName(String str)
	{
		setModelProperty(P_SENDER_NAME, str);
	}

	public void setSSL(boolean fSSL)
	{
		setModelProperty(P_SSL, (fSSL ? "true" : "false"));
	}

	public void setTLS(boolean fTLS)
	{
		setModelProperty(P_TLS, (fTLS ? "true" : "false"));
	}

	public void setUser(String strUser)
	{
		setModelProperty(P_USER, strUser);
	}
}
