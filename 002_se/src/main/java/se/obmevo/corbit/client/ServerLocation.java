/*
 * Holds one server entry (name, server, user, password, uid, system-local flag) as JavaFX
 * properties, and tracks its connection status. It also acts as an ObjectBinding whose value is
 * the object itself, so observers of the binding are invalidated when a bound property changes.
 * Changes to server, user or password start a background CheckServerConnectionTask after a short
 * delay. That task reports back through setServerResponse and setConnectionStatus. format and
 * parse write the entry to an XML element and rebuild it from one, with the password passed
 * through StringUtil's encode and decode.
 */
package se.obmevo.corbit.client;

import com.pelbera.Connectable;
import com.pelbera.ConnectionStatus;
import com.pelbera.http.AppServerResponse;
import com.pelbera.util.StringUtil;

import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public class ServerLocation extends ObjectBinding<ServerLocation> implements Connectable
{
	private static final String				TEST_CONNECTION_KEY = "testConnection";
	/**
	 * Counter for the test-connection key. Each testConnection call increments it and hands the
	 * new value to the task, and getCurrentTaskID returns the latest value.
	 */
	private                 int				TEST_CONNECTION_ID = 0;
	/**
	 * Delay in milliseconds used when a property change triggers a test. Error and starting-up
	 * retries use 2000 ms instead.
	 */
	private                 long            DEFAULT_TEST_CONNECTION_DELAY = 150;	
	private 				BooleanProperty	mpropSystemLocal;
	private					ObjectProperty<ConnectionStatus> mpropConnectionStatus;
	private                 StringProperty  mpropName;
	private                 StringProperty  mpropServer;
	private                 StringProperty  mpropUser;
	private                 StringProperty  mpropPassword;
	private 				StringProperty  mpropUID;	
	private 				boolean			mfTestConnection;

	/**
	 * Binds the four text properties and the status, so a change to any of them invalidates this
	 * binding. The uid and system-local properties are not bound. Tests are switched on here,
	 * before any value is set.
	 */
	private ServerLocation()
	{
		bind(namePropertyImpl(), serverPropertyImpl(), userNamePropertyImpl(), passwordPropertyImpl(), 
			 connectionStatusPropertyImpl());
		setTestConnection(true);
	}
	
	/**
	 * Because this() has already enabled testing, the server, user and password setters below each
	 * start a test when they change the value. A non-empty server can therefore start up to three
	 * tasks, each with a higher ID.
	 */
	public ServerLocation(String strName, String strServer, String strUser, String strPassword)
	{		
		this();
		namePropertyImpl().set(strName);
		serverPropertyImpl().set(strServer);
		userNamePropertyImpl().set(strUser);
		passwordPropertyImpl().set(strPassword);
	}
	
	/**
	 * mfTestConnection is still false while the setters run, so no connection test starts during
	 * this constructor whatever the final flag is.
	 */
	public ServerLocation(String strName, String strServer, String strUser, String strPassword, String strUID, boolean fTestConnection)
	{
		namePropertyImpl().set(strName);
		serverPropertyImpl().set(strServer);
		userNamePropertyImpl().set(strUser);
		passwordPropertyImpl().set(strPassword);
		setUID(strUID);
		setTestConnection(fTestConnection);
	}
	
	@Override
	protected ServerLocation computeValue()
	{
		return this;
	}

	public ReadOnlyObjectProperty<ConnectionStatus> connectionStatusProperty() {
		return connectionStatusPropertyImpl();
	}	
	
	private ObjectProperty<ConnectionStatus> connectionStatusPropertyImpl()
	{
		if (mpropConnectionStatus == null)
		{
			// A new entry reports CLOSED until a test result arrives.
			mpropConnectionStatus = new SimpleObjectProperty<ConnectionStatus>(this,"connection status", ConnectionStatus.CLOSED);
		}
		return mpropConnectionStatus;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equality depends only on the uid, so two entries with different servers but the same uid
		// are equal.
		if (o != null && o instanceof ServerLocation && ((ServerLocation)o).getUID().equals(getUID()) )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Writes systemLocal and uid as attributes, and name, server, user and encoded password as
	 * child elements. parse reads this same layout back.
	 */
	public void format(Element elRoot) 
	{
		Element elTmp = null;
		
		elRoot.setAttribute("systemLocal", systemLocalPropertyImpl().get() ? "true" : "false");
		elRoot.setAttribute("uid", getUID());
		
		elTmp = elRoot.getOwnerDocument().createElement("name");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getName()));
		elRoot.appendChild(elTmp);
		
		elTmp = elRoot.getOwnerDocument().createElement("server");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getServer()));
		elRoot.appendChild(elTmp);

		elTmp = elRoot.getOwnerDocument().createElement("user");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getUserName()));
		elRoot.appendChild(elTmp);

		elTmp = elRoot.getOwnerDocument().createElement("password");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(StringUtil.encodePassword(getPassword())));
		elRoot.appendChild(elTmp);
	}	
	
	public ConnectionStatus getConnectionStatus()
	{
		return connectionStatusProperty().get();
	}	

	@Override
	public int getCurrentTaskID(String strTaskKey)
	{
		// Any key other than the test-connection key gets 0.
		if (TEST_CONNECTION_KEY.equals(strTaskKey))
		{
			return TEST_CONNECTION_ID;			
		}
		return 0;
	}	
	
	public String getName()
	{
		return namePropertyImpl().get();
	}
	
	public String getPassword()
	{
		return passwordPropertyImpl().get();
	}
	
	public String getServer()
	{
		return serverPropertyImpl().get();
	}
	
	public String getUID()
	{
		return uidPropertyImpl().get();
	}	

	public String getUserName()
	{
		return userNamePropertyImpl().get();
	}
	
	public boolean isSsl()
	{
		return getServer().toLowerCase().startsWith("https://");
	}
	
	public ReadOnlyStringProperty nameProperty() {
		return namePropertyImpl();
	}
	
	private StringProperty namePropertyImpl()
	{
		if (mpropName == null)
		{
			mpropName = new SimpleStringProperty(this, "name", "");
		}
		return mpropName;
	}
	
	/**
	 * Returns null for a null element or when an XPath or argument error occurs. Because it uses
	 * the private constructor, testing is on, so setting a server, user or password here starts
	 * connection tests. systemLocal becomes true only for the exact string "true".
	 */
	public static ServerLocation parse(Element elRoot)
	{
		ServerLocation 	location = null;
		String 			strTmp = null;
		
		if (elRoot != null)
		{			
			try
			{
				location = new ServerLocation();
				strTmp = (String)StringUtil.getXPathResult(elRoot, "./name", null, XPathConstants.STRING);
				location.setName(strTmp);
				strTmp = (String)StringUtil.getXPathResult(elRoot, "./server", null, XPathConstants.STRING);
				location.setServer(strTmp);
				strTmp = (String)StringUtil.getXPathResult(elRoot, "./user", null, XPathConstants.STRING);
				location.setUserName(strTmp);
				strTmp = (String)StringUtil.getXPathResult(elRoot, "./password", null, XPathConstants.STRING);
				strTmp = StringUtil.decodePassword(strTmp);
				location.setPassword(strTmp);
				strTmp = (String)StringUtil.getXPathResult(elRoot, "./@systemLocal", null, XPathConstants.STRING);
				if ("true".equals(strTmp))
				{
					location.systemLocalPropertyImpl().set(true);
				}
				strTmp = (String)StringUtil.getXPathResult(elRoot, "./@uid", null, XPathConstants.STRING);
				location.setUID(strTmp);
			}
			catch(XPathExpressionException | IllegalArgumentException ex)
			{				
				location = null;
			}			
		}

		return location;
	}
	
	public ReadOnlyStringProperty passwordProperty() {
		return passwordPropertyImpl();
	}
	
	private StringProperty passwordPropertyImpl()
	{
		if (mpropPassword == null)
		{
			mpropPassword = new SimpleStringProperty(this, "password","");
			// Any password change schedules a test with the default 150 ms delay; the server and
			// user properties do the same.
			mpropPassword.addListener( (observable, oldValue, newValue) -> testConnection(DEFAULT_TEST_CONNECTION_DELAY));
		}
		return mpropPassword;
	}
	
	public ReadOnlyStringProperty serverProperty() {
		return serverPropertyImpl();
	}
	
	private StringProperty serverPropertyImpl()
	{
		if (mpropServer == null)
		{
			mpropServer = new SimpleStringProperty(this, "server","");
			mpropServer.addListener( (observable, oldValue, newValue) -> testConnection(DEFAULT_TEST_CONNECTION_DELAY));
		}
		return mpropServer;
	}	
	
	@Override
	public void setConnectionStatus(ConnectionStatus status)
	{
		// The property write is queued for the FX application thread, while the retry below runs
		// right away on the calling thread. A listener may therefore see the new status only after
		// the retry has been scheduled.
		Platform.runLater( () -> connectionStatusPropertyImpl().set(status) );
		
		// ERROR and SERVER_STARTING_UP each schedule another test after 2000 ms. Repeated failures
		// therefore keep retrying every 2 seconds for as long as testing is enabled.
		if (status == ConnectionStatus.ERROR)
		{
			// In case of error, try again after a short while
			testConnection(2000);
		}
		if (status == ConnectionStatus.SERVER_STARTING_UP)
		{
			testConnection(2000);
		}
	}
	
	public void setName(String strName)
	{
		 namePropertyImpl().set(strName);
	}
	
	public void setPassword(String strPassword)
	{
		 passwordPropertyImpl().set(strPassword);
	}
	
	public void setServer(String strServer)
	{
		serverPropertyImpl().set(strServer);
	}
	
	/**
	 * Trace: loginSuccess "true" gives CONNECTED, and any other value gives ERROR. startingUp
	 * "true" then overrides either result with SERVER_STARTING_UP. A null response, a missing body
	 * or any exception gives ERROR.
	 */
	public void setServerResponse(AppServerResponse response)
	{
		String 				strSuccess = "";
		ConnectionStatus 	status = ConnectionStatus.CLOSED;
		
		try
		{		
			if (response != null && response.getResponseBodyElement() != null)
			{
				strSuccess = (String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//User/@loginSuccess", null, XPathConstants.STRING);
				status = "true".equals(strSuccess) ? ConnectionStatus.CONNECTED : ConnectionStatus.ERROR;
				if ("true".equals(StringUtil.getXPathResult(response.getResponseBodyElement(), "//Server/@startingUp", null, XPathConstants.STRING)))
				{
					status = ConnectionStatus.SERVER_STARTING_UP;
				}
				setConnectionStatus(status);
			}
			else
			{
				setConnectionStatus(ConnectionStatus.ERROR);				
			}
		}
		catch(Exception ex)
		{
			setConnectionStatus(ConnectionStatus.ERROR);
		}
	}	

	public void setTestConnection(boolean fTestConnection)
	{
		mfTestConnection = fTestConnection;
	}
	
	private void setUID(String strUID)
	{
		uidPropertyImpl().set(strUID);
	}	
	
	public void setUserName(String strUser)
	{
		userNamePropertyImpl().set(strUser);
	}

	public BooleanProperty systemLocalPropertyImpl()
	{
		if (mpropSystemLocal == null)
		{
			mpropSystemLocal = new SimpleBooleanProperty(this,"system local", false);
		}
		return mpropSystemLocal;
	}

	/**
	 * Does nothing when testing is off. The ID is incremented before the empty-server check, so a
	 * call that starts no thread still advances the current ID. The thread is a daemon, so it does
	 * not keep the JVM running.
	 */
	public void testConnection(long lInitialDelay)
	{
		if (mfTestConnection)
		{
			Thread thr = null;
			
			TEST_CONNECTION_ID++;
			if (getServer().length() > 0)
			{
				thr = new Thread(new CheckServerConnectionTask(this, TEST_CONNECTION_ID, TEST_CONNECTION_KEY, lInitialDelay));
				thr.setDaemon(true);
				thr.start();
			}
		}
	}
	
	@Override
	public String toString()
	{		
		return getName();
	}
	
	private StringProperty uidPropertyImpl()
	{
		if (mpropUID == null)
		{
			// A fresh entry gets a random UUID, which parse and the six-argument constructor
			// replace through setUID.
			mpropUID = new SimpleStringProperty(this, "uid", UUID.randomUUID().toString());
		}
		return mpropUID;
	}	
	
	public ReadOnlyStringProperty userNameProperty() {
		return userNamePropertyImpl();
	}
	
	private StringProperty userNamePropertyImpl()
	{
		if (mpropUser == null)
		{
			mpropUser = new SimpleStringProperty(this, "user", "");
			mpropUser.addListener( (observable, oldValue, newValue) -> testConnection(DEFAULT_TEST_CONNECTION_DELAY));
		}
		return mpropUser;
	}
}
