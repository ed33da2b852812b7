/*
 * Opens a connected JavaMail Store for an email source model. It builds session properties keyed
 * by the protocol name, creates a Session with an authenticator holding the account login and
 * password, and connects to the model's server and port. The caller receives the open store.
 */
package se.obmevo.corbit.client;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;

import se.obmevo.corbit.common.wcomponent.source.SourceEmailModel;

public class EmailUtil
{	
    public static Store openConnection (SourceEmailModel mod,long lConnectionTimeout) throws MessagingException,
                                                                    InterruptedException
    {
    	Properties props=new Properties();
    	// Every key is prefixed with the protocol value; for example, if the value is "imaps", the
    	// host key becomes "mail.imaps.host".
    	String strPropPrefix= "mail."+mod.getProtocol().getValue();
    	Session session=null;
    	Store store=null;
   
    	if (mod.getProtocol().isSSL()) {
    		props.setProperty(strPropPrefix+".ssl.enable","true");
    	} else {
    		props.remove(strPropPrefix+".socketFactory.class");
    	}
    	
    	if (mod.isTLS()) 
    	{
    		// TLS 
    		props.setProperty("mail.starttls.enable", "true");
    		props.setProperty(strPropPrefix+".starttls.enable", "true");
    		
    	} 
    	else 
    	{
    		props.remove("mail.starttls.enable");
    		props.remove(strPropPrefix+".starttls.enable");
    	}
    	
    	if (mod.getAccountLogin() == null || mod.getAccountLogin().length() == 0)
    		props.remove(strPropPrefix+".user");
    	else
    		props.put(strPropPrefix+".user",mod.getAccountLogin());
	    //Identifier of the server we are trying to connect to
		props.put(strPropPrefix+".host", mod.getServerAddress());
		
		//Port to connect on server
		props.put(strPropPrefix+".port",  mod.getServerPort()+"");		
		// The socket factory is given the same port as the plain port setting.
		props.put(strPropPrefix+".socketFactory.port", mod.getServerPort()+"");
		
		// JavaMail reads this timeout in milliseconds, passed as a string like every other value
		// here.
		props.put(strPropPrefix+".connectiontimeout", lConnectionTimeout+"");
		//800*1024 = 819200 = 800k
		props.put(strPropPrefix+".fetchsize", "819200");		
		
		// Session.getInstance creates a new session on each call instead of reusing the shared
		// default one.
		session = Session.getInstance(props, 
									  new MyAuthenticator(mod.getAccountLogin(),mod.getAccountPassword()));
		
		store=session.getStore(mod.getProtocol().getValue());
		// connect receives the host, port, user and password directly. The returned store is open,
		// and closing it is left to the caller.
		store.connect(mod.getServerAddress(),mod.getServerPort(),mod.getAccountLogin(), mod.getAccountPassword());
		
		props=null;
		return store;
    }
    
	public static class MyAuthenticator extends Authenticator 
	{
		private String mstrUser, mstrPW;

		public MyAuthenticator(String strUser, String strPW) 
		{
			mstrUser = strUser;
			mstrPW = strPW;
		}

		/**
		 * JavaMail calls this when a server asks for credentials, and it returns the same user and
		 * password each time.
		 */
		public PasswordAuthentication getPasswordAuthentication() 
		{
			return new PasswordAuthentication(mstrUser,mstrPW);
		}

	}
}
