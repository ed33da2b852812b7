/*
 * Describes one database call as properties held by ALModel: its session, its connection and four
 * timestamps, plus a UID that is created on first read and decides equality. The processed time
 * and the processing flag are worked out from the timestamps on each call rather than stored.
 */
package se.obmevo.cargo;

import java.util.UUID;

import se.obmevo.ALModel;
import se.obmevo.cargo.system.DatabaseConnectionModel;

public class DatabaseCallDescriptionModel extends ALModel implements Comparable<DatabaseCallDescriptionModel>
{
	private final static long serialVersionUID = 1;

	/* Properties */
	public final static String	P_UID											= "UID";
	public final static String	P_SESSION										= "session";
	public final static String	P_CONN											= "connection";
	public final static String	P_TIME_INITIATED								= "timeInitiated";
	public final static String	P_TIME_STARTED									= "timeStarted";						
	public final static String	P_TIME_ENDED									= "timeEnded";							
	public final static String	P_TIME_PROGRESS									= "timeProgress";

	public int compareTo(DatabaseCallDescriptionModel o)
	{
		// Orders calls by initiation time, earliest first. Two calls initiated in the same
		// millisecond compare as 0 even when their UIDs differ, so a sorted set ordered by
		// compareTo keeps only one of them.
		return (this.getTimeInitiated() < o.getTimeInitiated() ? -1 : (this.getTimeInitiated() == o.getTimeInitiated() ? 0 : 1));
	}

	public boolean equals(Object obj)
	{
		// Equality rests only on the UID. Because getUID gives a fresh random UUID to any call
		// that lacks one, two new descriptions never compare equal.
		if (obj != null && obj instanceof DatabaseCallDescriptionModel && ((DatabaseCallDescriptionModel) obj).getUID().equals(getUID()))
			return true;

		return false;
	}

	public DatabaseConnectionModel getConnection()
	{
		return (DatabaseConnectionModel) getProperty(P_CONN, null);
	}

	public String getConnectionID()
	{
		DatabaseConnectionModel conn = getConnection();
		// A missing connection yields "local"; otherwise the system ID is turned into a string by
		// concatenating it with "".
		String strID = (conn == null ? CargoConstants.DATABASE_CALL_DESCRIPTION_LOCAL_ID : conn.getSystemID() + "");
		conn = null;

		return strID;
	}

	public long getProcessedTime()
	{
		// The end time takes precedence over the progress time. For example, started 1000,
		// progress 1800 and ended 0 gives 800, and once ended is 2500 it gives 1500. With neither
		// set, the result is 0.
		return (getTimeEnded() > 0 ? getTimeEnded() - getTimeStarted() : (getTimeProgress() > 0 ? getTimeProgress() - getTimeStarted() : 0));
	}

	public SessionModel getSession()
	{
		return (SessionModel) getProperty(P_SESSION, null);
	}

	public long getTimeEnded()
	{
		return getProperty(P_TIME_ENDED, 0L);
	}

	public long getTimeInitiated()
	{
		return getProperty(P_TIME_INITIATED, 0L);
	}

	public long getTimeProgress()
	{
		return getProperty(P_TIME_PROGRESS, 0L);
	}

	public long getTimeStarted()
	{
		return getProperty(P_TIME_STARTED, 0L);
	}

	public String getUID()
	{
		// The first read stores a generated UUID, so every later read returns that same value.
		String strUID = (String) getProperty(P_UID, null);
		if (strUID == null)
		{
			strUID = UUID.randomUUID().toString();
			setUID(strUID);
		}

		return strUID;
	}

	public boolean isProcessing()
	{
		// Only a negative end time counts as processing. The default of 0 when no end time is set
		// reads as not processing.
		if (getTimeEnded() < 0)
			return true;

		return false;
	}

	public void setConnection(DatabaseConnectionModel conn)
	{
		setProperty(P_CONN, conn);
	}

	public void setSession(SessionModel session)
	{
		setProperty(P_SESSION, session);
	}

	public void setTimeEnded(long lTime)
	{
		setProperty(P_TIME_ENDED, lTime);
	}

	public void setTimeInitiated(long lTime)
	{
		setProperty(P_TIME_INITIATED, lTime);
	}

	public void setTimeProgress(long lTime)
	{
		setProperty(P_TIME_PROGRESS, lTime);
	}

	public void setTimeStarted(long lTime)
	{
		setProperty(P_TIME_STARTED, lTime);
	}

	public void setUID(String strUID)
	{
		setProperty(P_UID, strUID);
	}
}
