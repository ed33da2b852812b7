/*
 * Models one client session as ALModel properties (user, session ID, client, remote host and
 * timestamps) plus a temporary list of recent activities. Each added activity refreshes the latest
 * modification time. The cleanup moment is that time plus the client's session timeout, so
 * activity pushes cleanup back. Equality uses the session ID and ordering uses the creation time.
 */
package se.obmevo.cargo;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.ALModel;
import se.obmevo.LogListener;
import se.obmevo.cargo.system.User;

public class SessionModel extends ALModel implements Comparable<SessionModel>
{
	private final static long	serialVersionUID				= 1l;

	/* Properties */
	public final static String	PROP_USER						= "user";
	public final static String	PROP_SESSION_ID					= "sessionID";
	public final static String	PROP_TIME_CREATED				= "timeCreated";
	public final static String	PROP_TIME_LATEST_MODIFICATION	= "timeLatestModification";
	public final static String	PROP_LOCALE						= "locale";
	public final static String	PROP_REMOTE_HOST				= "remoteHost";
	public final static String	P_CLIENT						= "client";
	public final static String	P_CLIENT_VERSION				= "clientVersion";

	/* Common temp properties */
	public final static String	PROP_ACTIVITY_LIST				= "activityList";

	/**
	 * Constructor
	 */
	public SessionModel()
	{
	}

	public SessionModel(String strSessionID, CargoClient client, User user, String strRemoteHost)
	{
		// The creation time is stored first because setLatestModification below reads it back
		// through getTimeCreated.
		setProperty(PROP_TIME_CREATED, System.currentTimeMillis());

		setUser(user);
		setProperty(PROP_SESSION_ID, strSessionID);
		setRemoteHost(strRemoteHost);

		setLatestModification(getTimeCreated());

		// setClient calls client.getValue(), so a null client throws a NullPointerException here.
		setClient(client);
	}

	/**
	 * Adds a new activity for this session
	 * @param strActivity
	 */
	public void addActivity(String strActivity)
	{
		List<String> lstActivity = getActivities();

		// Removes the oldest entries until 24 remain, so after the add the list holds at most 25.
		// For example, a full list of 25 drops its first entry and the new one becomes the 25th.
		while (lstActivity.size() > 24)
			lstActivity.remove(0);

		lstActivity.add(strActivity);

		/* Set the flag that the session has been modified since last time */
		setLatestModification(System.currentTimeMillis());
	}

	/**
	 * Clears out and terminates any lingering values
	 */
	public void cleanup(LogListener logger)
	{
		try { super.finalize(); } catch (Throwable e) {}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(SessionModel o)
	{
		// Orders sessions by creation time, earlier first, using the sign of the difference.
		return (int) (this.getTimeCreated() - o.getTimeCreated());
	}

	/**
	 * Creates and returns a full duplicate of the object
	 * @return
	 */
	public SessionModel copy()
	{
		SessionModel mod = new SessionModel(getSessionID(), getClient(), getUser(), getRemoteHost());

		// Each addActivity call also sets the copy's latest modification time to the current time.
		for (String strA : getActivities())
			mod.addActivity(strA);

		mod.setProperties(getProperties());

		for (String strK : getTempProperties().keySet())
			if (!PROP_ACTIVITY_LIST.equals(strK))
				mod.setTempProperty(strK, getTempProperty(strK, null));

		return mod;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// The other object's session ID is the receiver of equals, so it must be non-null or a
		// NullPointerException is thrown.
		if (obj != null && obj instanceof SessionModel && ((SessionModel) obj).getSessionID().equals(getSessionID()))
			return true;

		return false;
	}

	public List<String> getActivities()
	{
		// Creates and stores an empty list on first use, so callers never have to handle a missing
		// list.
		if (((List<String>) getTempProperty(PROP_ACTIVITY_LIST, null)) == null)
			setTempProperty(PROP_ACTIVITY_LIST, new ArrayList<String>());

		return (List<String>) getTempProperty(PROP_ACTIVITY_LIST, null);
	}

	public CargoClient getClient()
	{
		// The client is stored as the string from getValue and rebuilt with CargoClient.parse; an
		// unset client is parsed from "".
		return CargoClient.parse(getProperty(P_CLIENT, ""));
	}

	/**
	 * Client version of this session
	 * 
	 * @return
	 */
	public String getClientVersion()
	{
		return getProperty(P_CLIENT_VERSION, "");
	}

	public String getLocale()
	{
		return getProperty(PROP_LOCALE, "");
	}

	public String getRemoteHost()
	{
		return getProperty(PROP_REMOTE_HOST, "");
	}

	public String getSessionID()
	{
		return getProperty(PROP_SESSION_ID, null);
	}

	/**
	 * Returns the time (ms) to kill off this session as a timeout
	 * 
	 * @return
	 */
	public long getTimeCleanup()
	{
		// For example, a latest modification of 1,000,000 ms plus the 900,000 ms fallback timeout
		// gives 1,900,000.
		return (getTimeLatestModified() + getTimeoutDuration());
	}

	public long getTimeCreated()
	{
		// Unboxes the stored Long, so on a session made with the no-arg constructor this throws a
		// NullPointerException until a creation time is stored.
		return ((Long) getProperty(SessionModel.PROP_TIME_CREATED, null)).longValue();
	}

	/**
	 * Returns the latest modification time
	 * @return
	 */
	public long getTimeLatestModified()
	{
		// Falls back to the creation time when no modification has been recorded.
		return getProperty(SessionModel.PROP_TIME_LATEST_MODIFICATION, getTimeCreated()).longValue();
	}

	/**
	 * Returns the client's session timeout in milliseconds 
	 * 
	 * @return
	 */
	public long getTimeoutDuration()
	{
		// 15 * 60 * 1000 is 900,000 ms, or fifteen minutes, and is used only when getClient
		// returns null.
		return (getClient() == null ? 15 * 60 * 1000 : getClient().getSessionTimeout());
	}

	public User getUser()
	{
		return (User) getProperty(PROP_USER, null);
	}

	public void setClient(CargoClient client)
	{
		setProperty(P_CLIENT, client.getValue());
	}

	public void setClientVersion(String strClientVersion)
	{
		setProperty(P_CLIENT_VERSION, strClientVersion);
	}

	public void setLatestModification(long lTime)
	{
		setProperty(PROP_TIME_LATEST_MODIFICATION, lTime);
	}

	public void setLocale(String strLocale)
	{
		setProperty(PROP_LOCALE, strLocale);
	}

	public void setRemoteHost(String strRemoteHost)
	{
		setProperty(PROP_REMOTE_HOST, strRemoteHost);
	}

	public void setUser(User user)
	{
		setProperty(PROP_USER, user);
	}
}
