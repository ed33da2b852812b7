/*
 * Holds the settings for reading mail from a server and opens a folder through JavaMail. Callers
 * set the host, port, login, folder and SSL/TLS flags first. connect then turns them into session
 * properties keyed by the subclass's getSetupPrefix and opens a store for getSetupProtocol.
 * connectTest builds on connect and locks the folder through LEmailUtil to count its messages. The
 * log methods route to LUtil, which lets the model act as the EmailLocker.
 */
package se.obmevo.mail;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Properties;
import java.util.logging.Level;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.AddressException;
import javax.net.ssl.SSLSocketFactory;

import se.obmevo.core.LUtil;
import se.obmevo.core.email.EmailLocker;
import se.obmevo.core.email.LEmailUtil;
import se.obmevo.ssl.LSSLUtil;

public abstract class MailGetModel implements EmailLocker
{
	private String	mstrHost;
	private int		miPort;
	private boolean	mfSSL;
	private boolean	mfTLS;
	private String	mstrLogin;
	private String	mstrPassword;
	private String	mstrFolder;

	public Folder connect() throws MessagingException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException
	{
		Properties props = new Properties();
		Store store = null;
		Session session = null;
		String strPrefix = getSetupPrefix();
		String strProtocol = getSetupProtocol();
		Folder folder = null;
		SSLSocketFactory sslfactory = null;
		String strSSLPassword = "changeit";
		// The socket factory object is stored with put because it is not a String, which
		// setProperty would require.
		if ( isUsingSSL() )
		{
			sslfactory = LSSLUtil.getSSLFactory( strSSLPassword );
			props.put(
				strPrefix + "socketFactory",
				sslfactory );
		}
		else
		{
			props.remove( strPrefix + "socketFactory.class" );
		}
		// STARTTLS is switched on under both the generic "mail." key and the protocol prefix.
		if ( isUsingTLS() )
		{
			props.setProperty(
				"mail.starttls.enable",
				"true" );
			props.setProperty(
				strPrefix + "starttls.enable",
				"true" );
		}
		else
		{
			props.remove( "mail.starttls.enable" );
			props.remove( strPrefix + "starttls.enable" );
		}

		props.setProperty(
			"mail.mime.charset",
			"UTF-8" );
		// Authentication is requested only when a password is set; an empty password sends
		// "false".
		props.setProperty(
			strPrefix + "auth",
			getLoginPassword().length() > 0 ? "true" : "false" );
		props.setProperty(
			strPrefix + "host",
			getHost() );
		// The port comes straight from getPort with no fallback to getDefaultPort, so an unset
		// port stays 0. The socket factory port uses the same value.
		props.setProperty(
			strPrefix + "port",
			"" + getPort() );
		props.setProperty(
			strPrefix + "socketFactory.port",
			"" + getPort() );
		// The timeout is in milliseconds: 30 * 1000 gives 30000.
		props.setProperty(
			strPrefix + "connectiontimeout",
			"" + 30 * 1000 );
		props.setProperty(
			strPrefix + "user",
			getLoginUser() );
		props.setProperty(
			strPrefix + "auth.mechanisms",
			"LOGIN PLAIN DIGEST-MD5 CRAM-MD5 NTLM" );

		session = Session.getInstance( props );
		session.setDebug( false );
		try
		{
			store = session.getStore( strProtocol );
			store.connect(
				getHost(),
				getLoginUser(),
				getLoginPassword() );
			// getRealFolder maps a null or empty folder name to "INBOX".
			folder = store.getFolder( getRealFolder() );
		}
		catch( final AddressException eA )
		{
			throw eA;
		}
		catch( final MessagingException eM )
		{
			throw eM;
		}
		finally
		{
			// Errors from closing the store are swallowed, so they cannot replace the result or an
			// exception already on its way out.
			try
			{
				store.close();
			}
			catch( final Exception e )
			{
			}
		}
		//
		// cleanup
		//
		props = null;
		store = null;
		session = null;
		strPrefix = null;
		strProtocol = null;
		sslfactory = null;
		strSSLPassword = null;
		return folder;
	}


	public int connectTest() throws MessagingException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException,
		InterruptedException
	{
		int iMessages = -1;
		Folder folder = null;
		Message[] rgmess = null;
		LEmailUtil.HostLocker locker = null;
		try
		{
			folder = connect();
			// The folder is locked read-only before its messages are read. The lock uses this
			// model as the EmailLocker and "Connection test" as its label.
			locker = LEmailUtil.lockFolder(
				this,
				Folder.READ_ONLY,
				"Connection test",
				folder );
			rgmess = folder.getMessages();
			// The result is the message count; any failure propagates as an exception instead.
			iMessages = rgmess.length;
		}
		finally
		{
			// The lock is released only if it was obtained, even when reading fails. Errors from
			// unlocking are ignored.
			try
			{
				if ( locker != null )
				{
					locker.unlock( false );
				}
			}
			catch( final Exception e )
			{
			}
		}
		folder = null;
		rgmess = null;
		locker = null;
		return iMessages;
	}


	public abstract int getDefaultPort();


	@Override
	public String getEmailLockerID()
	{
		return null;
	}


	/**
	 * These getters, along with those for host, password and user, turn null into "". connect
	 * relies on this because Properties.setProperty rejects null values.
	 */
	public String getFolder()
	{
		return mstrFolder == null ? "" : mstrFolder;
	}


	public String getHost()
	{
		return mstrHost == null ? "" : mstrHost;
	}


	public String getLoginPassword()
	{
		return mstrPassword == null ? "" : mstrPassword;
	}


	public String getLoginUser()
	{
		return mstrLogin == null ? "" : mstrLogin;
	}


	public int getPort()
	{
		return miPort;
	}


	private String getRealFolder()
	{
		return mstrFolder == null || mstrFolder.length() < 1 ? "INBOX" : mstrFolder;
	}


	protected abstract String getSetupPrefix();


	protected abstract String getSetupProtocol();


	public boolean isLogging( Level level )
	{
		return LUtil.isLogging( level );
	}


	public void log( Level level, String strMessage )
	{
		log(
			level,
			strMessage,
			null );
	}


	public void log( Level level, String strMessage, Throwable t )
	{
		LUtil.log(
			level,
			strMessage,
			t );
	}


	@Override
	public void log( Level level, Object... rgMessage )
	{
		// Joins the toString of every non-Throwable element in order and passes the last Throwable
		// found as the cause. For example, ("Read ", 5, " mails", ex) logs "Read 5 mails" with ex.
		// A null array logs an empty message.
		Throwable t;
		StringBuffer str;
		int iM;
		int i;
		t = null;
		str = new StringBuffer();
		iM = rgMessage == null ? 0 : rgMessage.length;
		for( i = 0; i < iM; i++ )
		{
			if ( rgMessage[i] instanceof Throwable )
			{
				t = (Throwable)rgMessage[i];
			}
			else
			{
				str.append( rgMessage[i].toString() );
			}
		}
		log(
			level,
			str.toString(),
			t );
		//
		// cleanup
		//
		t = null;
		str = null;
	}


	public boolean isUsingSSL()
	{
		return mfSSL;
	}


	public boolean isUsingTLS()
	{
		return mfTLS;
	}


	public void setFolder( String str )
	{
		mstrFolder = str;
	}


	public void setHost( String str )
	{
		mstrHost = str;
	}


	public void setLoginPassword( String str )
	{
		mstrPassword = str;
	}


	public void setLoginUser( String str )
	{
		mstrLogin = str;
	}


	public void setPort( int i )
	{
		miPort = i;
	}


	public void setUseSSL( boolean f )
	{
		mfSSL = f;
	}


	public void setUseTLS( boolean f )
	{
		mfTLS = f;
	}
}
