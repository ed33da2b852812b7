/*
 * Runs a staged database connection test on a worker thread and reports each stage to a delegate
 * as a status icon, a localized text and an optional tooltip. All connection settings are read
 * through getters that fall back to an empty string, -1 or NONE when no data source was given.
 * runImpl pauses briefly, announces the target, probes the host and port with a 5000 timeout, then
 * opens a connection through DatabaseConnection with this object as listener and counts its
 * tables. Any connection that was opened is closed in a finally block. The three icons are built
 * lazily and reused, and the processing icon keeps spinning once it is first requested.
 */
package se.obmevo.corbit.client;

import com.pelbera.PelberaThread;
import com.pelbera.ThreadIDHolder;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import se.obmevo.corbit.common.DatabaseConnectionType;
import se.obmevo.corbit.common.DatabaseDestinationType;
import se.obmevo.corbit.common.IDatabaseConnectionTestDataSource;
import se.obmevo.corbit.common.IDatabaseConnectionTestDelegate;
import se.obmevo.database.DatabaseConnection;
import se.obmevo.database.DatabaseConnectionListener;

public class DatabaseConnectionTestThread extends PelberaThread implements DatabaseConnectionListener
{
    /**
     * Cached icon panes, null until their getter is first called; each getter then returns the
     * same node on every call.
     */
    private StackPane                           miconError;
    private StackPane                           miconOk;
    private StackPane                           miconProcessing;
    /**
     * Source of every connection setting; when null, the getters below return defaults and runImpl
     * only clears the status.
     */
    private IDatabaseConnectionTestDataSource   mdatasource;
    /**
     * Receiver of all status updates; when null, setConnectionStatus drops them.
     */
    private IDatabaseConnectionTestDelegate     mdelegate;



    /**
     * Passes id, holder and key to the superclass with a fixed thread name and keeps the delegate
     * and data source for runImpl.
     */
    public DatabaseConnectionTestThread(
      int                                       iID,
      ThreadIDHolder                            holder,
      IDatabaseConnectionTestDelegate           delegate,
      IDatabaseConnectionTestDataSource         datasource,
      String                                    strThreadKey)
    {
        super(iID, holder, strThreadKey, "Database test connection");

        mdatasource = datasource;
        mdelegate = delegate;
    }



    /**
     * Listener callback from DatabaseConnection: shows the server error text for address and port,
     * then a blank line, then strError, but keeps the processing icon and no tooltip. The error
     * icon is only set by runImpl when an exception reaches one of its catch blocks.
     */
    @Override
    public void connectionError(String strError)
    {
        setConnectionStatus(
                            getIconProcessing(),
                            new StringBuilder(
                                              String.valueOf(TextUtil.get(
                                                           "connectionServerError",
                                                           new String[] { getServerAddress(), "" + getServerPort() }))).append("\n\n")
                                                                                                                       .append(strError)
                                                                                                                       .toString(),
                            null);
    }



    /**
     * Reports the successful login with the processing icon still shown, because runImpl goes on
     * to list the tables and sets the ok icon only after that.
     */
    @Override
    public void connectionOk(Connection conn)
    {
        setConnectionStatus(
                            getIconProcessing(),
                            TextUtil.get(
                                         "connectionServerConnected",
                                         new String[] { getServerAddress() }),
                            null);
    }



    /**
     * Does nothing, since runImpl has already reported the start before it calls getConnection.
     */
    @Override
    public void connectionStarted()
    {
    }



    /**
     * Builds a 16 sized circle pane once; later calls return the same node.
     */
    public StackPane getIconError()
    {
        if (miconError == null)
        {
            miconError = PelberaFXUtil.createCircleIconPane(
                                                           16,
                                                           "error");
        }

        return miconError;
    }



    public StackPane getIconOk()
    {
        if (miconOk == null)
        {
            miconOk = PelberaFXUtil.createCircleIconPane(
                                                        16,
                                                        "ok");
        }

        return miconOk;
    }



    /**
     * Built once, so the rotation starts only once: one full turn every 1000 ms, repeated without
     * end for as long as the node exists.
     */
    public StackPane getIconProcessing()
    {
        if (miconProcessing == null)
        {
            miconProcessing = PelberaFXUtil.createCircleIconPane(
                                                                16,
                                                                "processing");

            RotateTransition transition = new RotateTransition(
                                                               Duration.millis(1000),
                                                               miconProcessing);

            transition.setFromAngle(0);
            transition.setToAngle(360);
            transition.setCycleCount(RotateTransition.INDEFINITE);
            transition.playFromStart();
        }

        return miconProcessing;
    }



    public IDatabaseConnectionTestDataSource getDataSource()
    {
        return mdatasource;
    }



    public IDatabaseConnectionTestDelegate getDelegate()
    {
        return mdelegate;
    }



    /**
     * NONE when no data source is set; otherwise the data source's type is passed unchanged to
     * getConnection.
     */
    public DatabaseConnectionType getConnectionType()
    {
        return (getDataSource() == null) ? DatabaseConnectionType.NONE : getDataSource().getDatabaseConnectionType();
    }



    public DatabaseDestinationType getDestinationType()
    {
        return (getDataSource() == null) ? DatabaseDestinationType.NONE : getDataSource().getDatabaseDestinationType();
    }



    /**
     * Always the SID value from the data source, for both SID and SERVICE destinations;
     * getDestinationType tells getConnection how to read it.
     */
    public String getDestinationValue()
    {
        return (getDataSource() == null) ? "" : getDataSource().getDatabaseSID();
    }



    public String getInstance()
    {
        return (getDataSource() == null) ? "" : getDataSource().getDatabaseInstance();
    }



    public String getServerAddress()
    {
        return (getDataSource() == null) ? "" : getDataSource().getDatabaseServerAddress();
    }



    public String getPassword()
    {
        return (getDataSource() == null) ? "" : getDataSource().getDatabasePassword();
    }



    /**
     * -1 without a data source; runImpl never probes this port then, because the address is empty
     * and the else branch runs.
     */
    public int getServerPort()
    {
        return (getDataSource() == null) ? -1 : getDataSource().getDatabaseServerPort();
    }



    public String getUser()
    {
        return (getDataSource() == null) ? "" : getDataSource().getDatabaseUser();
    }



    public String getWindowsDomain()
    {
        return (getDataSource() == null) ? "" : getDataSource().getDatabaseWindowsDomain();
    }



    /**
     * Each status step goes through setConnectionStatus; a thread interruption during any pause
     * ends the test silently, leaving the last status shown.
     */
    @Override
    public void runImpl()
    {
        // An empty address, including the case with no data source, skips every check and clears
        // the status.
        if (getServerAddress().isEmpty() == false)
        {
            try
            {
                // sleepAndCheck may throw InterruptedException, which the outer catch swallows
                // without setting a status.
                sleepAndCheck(450);

                setConnectionStatus(
                                    getIconProcessing(),
                                    TextUtil.get(
                                                 "connectionStartedAtServerAndPort",
                                                 new String[] { getServerAddress(), "" + getServerPort() }),
                                    null);

                sleepAndCheck(350);

                // Plain reachability probe with a 5000 timeout before any login, so an unreachable
                // host fails fast into the else branch.
                if (CommonUtil.isConnectionOk(
                                              getServerAddress(),
                                              getServerPort(),
                                              5000))
                {
                    setConnectionStatus(
                                        getIconProcessing(),
                                        TextUtil.get("connectionServerOkCheckingUser"),
                                        null);

                    //
                    // Try to login
                    //
                    Connection conn = null;
                    ByteArrayOutputStream streamDebug = new ByteArrayOutputStream();

                    try
                    {
                        //
                        // Try to get a connection
                        //
                        conn = DatabaseConnection.getConnection(
                                                                getConnectionType(),
                                                                getServerAddress(),
                                                                getServerPort(),
                                                                getDestinationType(),
                                                                getDestinationValue(),
                                                                getInstance(),
                                                                getUser(),
                                                                getPassword(),
                                                                getWindowsDomain(),
                                                                this);

                        //
                        // We have a connection, get tables
                        //
                        if (conn != null)
                        {
                            sleepAndCheck(350);

                            try
                            {
                                // The number shown is the number of maps returned; for example, 12
                                // entries give the ok text filled with "12".
                                List<Map<String, String>> lstTableInfo = DatabaseConnection.getTables(conn);

                                setConnectionStatus(
                                                    getIconOk(),
                                                    TextUtil.get(
                                                                 "connectionDatabaseServerOk",
                                                                 new String[] { "" + lstTableInfo.size() }),
                                                    null);
                            }
                            catch (Exception e)
                            {
                                // The login worked but listing tables failed; the exception
                                // message goes into the tooltip.
                                sleepAndCheck(50);

                                //
                                // An error has occurred. Server is ok
                                //
                                setConnectionStatus(
                                                    getIconError(),
                                                    TextUtil.get("connectionServerError"),
                                                    e.getLocalizedMessage());
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        //
                        // Thread interrupted
                        //
                    }
                    catch (Exception e)
                    {
                        // Reached when getConnection or the pause after it throws, so the status
                        // names an authentication failure with the exception message as tooltip.
                        sleepAndCheck(50);

                        //
                        // An error has occurred. Server is ok
                        //
                        setConnectionStatus(
                                            getIconError(),
                                            TextUtil.get("connectionServerErrorAuthentication"),
                                            e.getLocalizedMessage());
                    }
                    finally
                    {
                        // A failure while closing is ignored, so it can't replace the status
                        // already shown.
                        try
                        {
                            if (conn != null)
                            {
                                conn.close();
                            }
                        }
                        catch (Exception ignore)
                        {
                        }

                        //
                        // Print debug
                        //
                        if (streamDebug != null)
                        {
                            try
                            {
                                System.out.println(
                                                   new StringBuilder(
                                                                     "Database transaction log\n").append(
                                                                                                          streamDebug.toString("UTF-8")).toString());
                            }
                            catch (UnsupportedEncodingException ignore)
                            {
                            }

                            try
                            {
                                streamDebug.close();
                            }
                            catch (Exception ignore)
                            {
                            }
                        }
                    }
                }
                else
                {
                    // The host did not answer on the port within the timeout, so the test stops
                    // with the error icon and no login attempt.
                    setConnectionStatus(
                                        getIconError(),
                                        TextUtil.get(
                                                     "connectionServerError",
                                                     new String[] { getServerAddress(), "" + getServerPort() }),
                                        null);
                }
            }
            catch (InterruptedException e)
            {
            }
            catch (Exception e)
            {
                // Any other failure in the probe or status steps shows the error icon with the
                // exception message as tooltip.
                setConnectionStatus(getIconError(), TextUtil.get("connectionServerError", new String[] { getServerAddress(), "" + getServerPort() }), e.getLocalizedMessage());
            }
        }
        else
        {
            // A null graphic and an empty text clear whatever status the delegate showed before.
            setConnectionStatus(null, "", null);
        }
    }



    /**
     * The single path for all status output; every call is skipped when no delegate is set.
     */
    private void setConnectionStatus(Node graphic, String strStatus, String strTooltip)
    {
        if (getDelegate() != null)
        {
            getDelegate().setConnectionStatus(graphic, strStatus, strTooltip);
        }
    }
}
