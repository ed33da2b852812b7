/*
 * Runs a background check of the file-server settings and reports each stage to a delegate as an
 * icon, a localized status text and an optional tooltip. Settings are read on demand from the data
 * source through getters that fall back to defaults when no data source is set. runImpl first
 * probes the host and port with a plain reachability check. It then builds a protocol-specific
 * connection through createConnection, connects, and lists the configured server path, with each
 * stage replacing the previous status. The protocol's debug output is captured in memory and
 * printed to standard output once the attempt ends.
 */
package se.obmevo.corbit.client;

import com.pelbera.PelberaThread;
import com.pelbera.ThreadIDHolder;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javafx.animation.RotateTransition;
import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import se.obmevo.corbit.common.IFTPConnectionTestDataSource;
import se.obmevo.corbit.common.IFTPConnectionTestDelegate;
import se.obmevo.corbit.common.util.FTPUtil;
import se.obmevo.core.ftp.AFTPConnection;
import se.obmevo.core.ftp.FTPConnection;
import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.FTPSConnection;
import se.obmevo.core.ftp.FTPSConnectionStrategy;
import se.obmevo.core.ftp.LFtpFile;
import se.obmevo.core.ftp.SFTPConnection;

/**
 * Testing a FTP connection.
 */
public class FTPConnectionTestThread extends PelberaThread {

	/**
	 * Status icons are created lazily by their getters and cached, so every status update reuses
	 * the same pane.
	 */
	private StackPane					miconError;
	private StackPane					miconOk;
	private StackPane					miconProcessing;

	/**
	 * When null, every setting getter returns its fallback default instead.
	 */
	private IFTPConnectionTestDataSource	mdatasource;

	/**
	 * When null, setConnectionStatus drops status updates without error.
	 */
	private IFTPConnectionTestDelegate		mdelegate;

	/**
	 * Constructor.
	 * 
	 * @param iID is thread base ID
	 * @param holder is interface of id's to return
	 * @param delegate is delegate
	 * @param datasource is data source
	 * @param strThreadKey is unique thread key
	 */
	public FTPConnectionTestThread(	int iID,
									ThreadIDHolder holder,
									IFTPConnectionTestDelegate delegate,
									IFTPConnectionTestDataSource datasource,
									String strThreadKey)
	{
		super(iID, holder, strThreadKey, "FTP test connection");
		mdatasource = datasource;
		mdelegate = delegate;
	}

	/**
	 * Create the connection 
	 * @param streamDebug is output stream for logging 
	 * @return {@link AFTPConnection}
	 */
	private AFTPConnection createConnection( OutputStream streamDebug)
	{
		AFTPConnection conn = null;
		// Passive mode is applied only to FTP and FTPS, FTPS also gets its connection strategy,
		// and SFTP only takes an optional private key path.
		switch (getFTPConnectionType()) {
			case FTP : {
				// Wrapping the caller's stream in a PrintStream makes the connection write its
				// transcript into that buffer; a null stream gives the connection no debug output.
				conn = new FTPConnection(null, streamDebug == null ? null : new PrintStream(streamDebug));
				conn.setPassive(isFTPPassive());
				break;
			}
			case FTPS : {
				conn = new FTPSConnection( null, streamDebug == null ? null : new PrintStream(streamDebug));
				conn.setPassive(isFTPPassive());
				((FTPSConnection) conn).setConnectionStrategy(getFTPSConnectionStrategy());
				break;
			}
			case SFTP : {
				conn = new SFTPConnection(null, streamDebug == null ? null : new PrintStream(streamDebug));
				// The key path is set only when it is non-null and non-empty; otherwise SFTP gets
				// just the user and password set below.
				if (!(getSFTPAuthPublicKeyPrivateKeyPath() == null || getSFTPAuthPublicKeyPrivateKeyPath().isEmpty()))
					((SFTPConnection) conn).setPrivateKeyPath(getSFTPAuthPublicKeyPrivateKeyPath());
				break;
			}
			default : {
				break;
			}
		}
		// Host, credentials, port and encoding are applied after the switch, so they are the same
		// for every connection type.
		conn.setHost(getFTPServerAddress());
		conn.setUser(getFTPUser());
		conn.setPassword(getFTPPassword());
		conn.setPort(getFTPServerPort());
		conn.setEncoding(getFTPEncoding());
		return conn;
	}

	/**
	 * @return 16x16 error icon
	 */
	public StackPane getIconError()
	{
		if (miconError == null) {
			miconError = PelberaFXUtil.createCircleIconPane(16, new String[] { "error" });
		}
		return miconError;
	}

	/**
	 * @return 16x16 ok icon
	 */
	public StackPane getIconOk()
	{
		if (miconOk == null) {
			miconOk = PelberaFXUtil.createCircleIconPane(16, new String[] { "ok" });
		}
		return miconOk;
	}

	/**
	 * @return 16x16 processing icon
	 */
	public StackPane getIconProcessing()
	{
		if (miconProcessing == null) {
			miconProcessing = PelberaFXUtil.createCircleIconPane(16, new String[] { "processing" });
			// The processing icon spins one full turn per second, indefinitely, and the animation
			// starts once at creation, so later calls return the already spinning pane.
			RotateTransition transition = new RotateTransition(Duration.millis(1000.0), miconProcessing);
			transition.setFromAngle(0);
			transition.setToAngle(360);
			transition.setCycleCount(Transition.INDEFINITE);
			transition.playFromStart();
		}
		return miconProcessing;
	}

	/**
	 * @return {@link IFTPConnectionTestDataSource}
	 */
	public IFTPConnectionTestDataSource getDataSource()
	{
		return mdatasource;
	}

	/**
	 * @return {@link IFTPConnectionTestDelegate}
	 */
	public IFTPConnectionTestDelegate getDelegate()
	{
		return mdelegate;
	}

	/**
	 * @return {@link FTPConnectionType}
	 */
	public FTPConnectionType getFTPConnectionType()
	{
		// Each setting getter asks the data source again on every call. Without a data source, the
		// defaults are FTP, empty strings, port -1, implicit SSL, and true for both flags.
		return getDataSource() == null ? FTPConnectionType.FTP : getDataSource().getFTPConnectionType();
	}

	/**
	 * @return encoding
	 */
	public String getFTPEncoding()
	{
		return getDataSource() == null ? "" : getDataSource().getFTPEncoding();
	}
	
	/**
	 * @return password property value
	 */
	public String getFTPPassword()
	{
		return getDataSource() == null ? "" : getDataSource().getFTPPassword();
	}

	/**
	 * @return {@link FTPSConnectionStrategy}
	 */
	public FTPSConnectionStrategy getFTPSConnectionStrategy()
	{
		return getDataSource() == null ? FTPSConnectionStrategy.IMPLICIT_SSL : getDataSource().getFTPSConnectionStrategy();
	}

	/**
	 * @return ftp server address property value
	 */
	public String getFTPServerAddress()
	{
		return getDataSource() == null ? "" : getDataSource().getFTPServerAddress();
	}

	/**
	 * @return ftp server path property value
	 */
	public String getFTPServerPath()
	{
		return getDataSource() == null ? "" : getDataSource().getFTPServerPath();
	}

	/**
	 * @return ftp server port property value
	 */
	public int getFTPServerPort()
	{
		return getDataSource() == null ? -1 : getDataSource().getFTPServerPort();
	}

	/**
	 * @return user property value
	 */
	public String getFTPUser()
	{
		return getDataSource() == null ? "" : getDataSource().getFTPUser();
	}

	/**
	 * @return private key path for private key based authentication
	 */
	public String getSFTPAuthPublicKeyPrivateKeyPath()
	{
		return getDataSource() == null ? "" : getDataSource().getSFTPAuthPublicKeyPrivateKeyPath();
	}

	/**
	 * @return boolean ignore invisible files/folders property value
	 */
	public boolean isFTPIgnoringInvisible()
	{
		return getDataSource() == null ? true : getDataSource().isFTPIgnoringInvisible();
	}

	/**
	 * @return boolean passive property value
	 */
	public boolean isFTPPassive()
	{
		return getDataSource() == null ? true : getDataSource().isFTPPassive();
	}

	/**
	 * @see com.pelbera.PelberaThread#runImpl()
	 */
	@Override
	public void runImpl()
	{
		// An empty address clears the status with no icon and empty text, and no connection is
		// attempted.
		if (!getFTPServerAddress().isEmpty()) {
			try {
				// An InterruptedException from these pauses is caught silently below, so an
				// interrupted test ends without posting another status.
				sleepAndCheck(450);
				setConnectionStatus( getIconProcessing(), TextUtil.get("connectionStartedAtServerAndPort", new String[] { getFTPServerAddress(), getFTPServerPort() + "" }), null); //$NON-NLS-1$ //$NON-NLS-2$
				sleepAndCheck(350);
				// A plain reachability probe runs before any login, so an unreachable host or port
				// is reported as a server error rather than an authentication error.
				if (CommonUtil.isConnectionOk( getFTPServerAddress(), getFTPServerPort(), 5000)) {
					setConnectionStatus( getIconProcessing(), TextUtil.get("connectionServerOkCheckingUser"), null); //$NON-NLS-1$
					// The buffer collects the protocol transcript for the whole attempt and is
					// printed in the finally block.
					ByteArrayOutputStream streamDebug = new ByteArrayOutputStream();
					AFTPConnection conn = null;
					try {
						conn = createConnection( streamDebug);
						sleepAndCheck(350);
						// The 10 * 1000 = 10000 timeout is set before connect so that it applies
						// to the connect call itself.
						conn.setConnectionTimeout(10 * 1000);
						conn.connect();
						try {
							// A failure while listing, after a successful connect, is reported as
							// a folder error. A failure from createConnection or connect reaches
							// the outer catch and is reported as an authentication error.
							List<LFtpFile> lstFile = FTPUtil.listFiles( conn, getFTPServerPath(), isFTPIgnoringInvisible(), false);
							// The success text carries the path and the entry count, for example
							// "12" when the listing returns twelve files.
							setConnectionStatus( getIconOk(), TextUtil.get("connectionFTPServerOk", new String[] { getFTPServerPath(), lstFile.size() + "" }), null); //$NON-NLS-1$ //$NON-NLS-2$
						} catch (Exception ex) {
							setConnectionStatus( getIconError(), TextUtil.get("connectionFTPServerErrorFolder", new String[] { getFTPServerPath() }), ex.getLocalizedMessage()); //$NON-NLS-1$ 
						}
						try { if (conn != null) conn.disconnect();} catch (Exception e) {}
					} catch (InterruptedException e) {
					} catch (Exception e) {
						sleepAndCheck(50);
						setConnectionStatus( getIconError(), TextUtil.get("connectionServerErrorAuthentication"), e.getLocalizedMessage()); //$NON-NLS-1$ 
					} finally {
						try { if (conn != null) conn.disconnect();} catch (Exception e) {}
						if (streamDebug != null) {
							try {
								// The transcript is printed, decoded as UTF-8, whether the attempt
								// succeeded or failed.
								System.out.println("FTP transaction log\n" + streamDebug.toString("UTF-8"));
							} catch (UnsupportedEncodingException e) {
							}
							try { streamDebug.close(); } catch (Exception e) {}
						}
					}
				} else
					setConnectionStatus( getIconError(), TextUtil.get("connectionServerError", new String[] { getFTPServerAddress(), getFTPServerPort() + "" }), null); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (InterruptedException e) {
			} catch (Exception e) {
				// Any other exception, such as from the reachability probe, is shown as a server
				// error with its message as the tooltip.
				setConnectionStatus( getIconError(), TextUtil.get("connectionServerError", new String[] { getFTPServerAddress(), getFTPServerPort() + "" }), e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			setConnectionStatus( null, "", null);
		}
	}

	/**
	 * Set the connection status
	 * 
	 * @param graphic
	 * @param strStatus
	 * @param strTooltip
	 */
	private void setConnectionStatus( Node graphic, String strStatus, String strTooltip)
	{
		if (getDelegate() != null)
			getDelegate().setConnectionStatus( graphic, strStatus, strTooltip);
	}

}
