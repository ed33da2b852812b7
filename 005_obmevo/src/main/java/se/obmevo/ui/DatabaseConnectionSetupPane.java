package se.obmevo.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import se.obmevo.LThread;
import com.pelbera.database.ConnectionThread;

import se.obmevo.database.DatabaseConnection;
import se.obmevo.database.DatabaseConnectionListener;

public abstract class DatabaseConnectionSetupPane extends AChangePane {
	private static final long serialVersionUID = 1L;

	/**
	 * Runs one connection test off the event thread: it starts
	 * DatabaseConnection.getConnectionAsync with this object as the listener, then waits up to 30
	 * polls for a callback before reporting OK, error or timeout.
	 */
	public class TestConnectionThread extends LThread implements DatabaseConnectionListener {
		public TestConnectionThread(int iID, DatabaseConnectionSetupPane pnl, String strThreadClass,
				int iDBType, String strServer, int iPort, String strDestinationType, String strDestinationValue,
				String strInstance, String strUser, String strPassword, String strWindowsDomain) {
			super(iID, pnl, strThreadClass, "Database connection test");
			miDBType = iDBType;
			mstrServer = strServer;
			miPort = iPort;
			mstrDestinationType = strDestinationType;
			mstrDestinationValue = strDestinationValue;
			mstrInstance = strInstance;
			mstrUser = strUser;
			mstrPassword = strPassword;
			mstrWindowsDomain = strWindowsDomain;
		}

		public void connectionError(String strError) {
			try {
				// Each callback calls sleepAndCheck(2) before recording its result; if that throws
				// InterruptedException, the result is dropped and mfDone stays false.
				sleepAndCheck(2);
				mstrError = strError;
				mfDone = true;
			} catch (InterruptedException e) {
			}
		} // connectionError

		public void connectionOk(Connection conn) {
			try {
				// mfConnected is set before mfDone, so once the polling loop sees mfDone it also
				// sees the success flag.
				sleepAndCheck(2);
				mfConnected = true;
				mfDone = true;
			} catch (InterruptedException e) {
			}
			// The connection exists only to prove it can be opened; it is closed even if the
			// result above was dropped.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				// Ignore potential close error.
			}
		}

		public void connectionStarted() {
			try {
				sleepAndCheck(2);
			} catch (InterruptedException e) {
			}
		}

		public void runImpl() {
			int iTimeout = 30;
			String[] rgstrAlert = null;
			ConnectionThread thrConnection = null;

			// Clear the result flags so that nothing from an earlier run on this object is
			// reported.
			mfDone = false;
			mfConnected = false;
			mstrError = null;
			try {
				setConnectionStatus(getTextConnectingTimeoutIn(new String[] { String.valueOf(iTimeout) }));

				thrConnection = DatabaseConnection.getConnectionAsync(miDBType, mstrServer, miPort,
						mstrDestinationType, mstrDestinationValue, mstrInstance, mstrUser, mstrPassword,
						mstrWindowsDomain, this);

				// Poll once per sleepAndCheck(1000) call, counting iTimeout down from 30, so the
				// label shows the remaining count until a listener callback sets mfDone or the
				// count reaches zero.
				while (!mfDone) {
					sleepAndCheck(1000);
					// Leaving on zero keeps iTimeout at 0, which the finally block reads as a
					// timeout rather than as a failed connection.
					if (--iTimeout <= 0) {
						break;
					}
					setConnectionStatus(getTextConnectingTimeoutIn(new String[] { String.valueOf(iTimeout) }));
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
			} finally {
				// The finally block runs on timeout, on callback completion and on exception
				// alike, so the status label is always cleared and the async connection thread is
				// always interrupted.
				setConnectionStatus("");
				if (thrConnection != null) {
					thrConnection.interrupt();
				}
				// The button is restored and the alert shown only when this thread was not
				// interrupted; after an interruption the pane's state is left to whoever stopped
				// the test.
				if (!isInterrupted()) {
					getButtonTestConnection().setAction(getActionTestConnection());
					// Get alert text to be displayed
					if (iTimeout <= 0) {
						// A timeout takes precedence over mfConnected and mstrError, even if a
						// callback set them just before the loop ended.
						rgstrAlert = new String[] { getTextConnectionTimeout(new String[] { mstrServer }) };
					} else {
						if (mfConnected) {
							rgstrAlert = new String[] { getTextConnectionOk(new String[] { mstrServer }) };
						} else {
							// mstrError is the text passed to connectionError; it stays null when
							// the loop left early without any callback, for example through an
							// exception.
							rgstrAlert = new String[] { getTextConnectionError(new String[] { mstrServer }),
									mstrError };
						}
					}
					// Display alert.
					if (rgstrAlert != null) {
						// The pane passed to the constructor is cast to Component here, so it must
						// be a Component.
						LGUtil.alert(null, (Component) getThreadIDHolder(), rgstrAlert, "", 1);
					}
				}
				rgstrAlert = null;
				thrConnection = null;
			}
		} // runImpl

		private boolean mfConnected = false;
		private String mstrError;

		private int miDBType;
		private String mstrServer;
		private int miPort;
		private String mstrDestinationType;
		private String mstrDestinationValue;
		private String mstrInstance;
		private String mstrUser;
		private String mstrPassword;
		private String mstrWindowsDomain;
		private boolean mfDone;
	}

	/**
	 * Constructor.
	 */
	public DatabaseConnectionSetupPane() {
		setLayout(new GridBagLayout());

		mlblDBType = new InputLabel(getTextType());
		mcmbDBType = new JComboBox<String>();
		// Only database types whose driver class can be loaded are offered, so the combo box may
		// list fewer entries than DATABASE_TYPE, or none.
		for (int i = 0; i < DatabaseConnection.DATABASE_TYPE.length; i++) {
			// Verify that the appropriate class is available by trying to load
			// the class definition.
			try {
				// Throwable is caught rather than Exception so that linkage errors from a missing
				// driver also just skip the entry.
				Class.forName(DatabaseConnection.DATABASE_CLASS[i]);
				mcmbDBType.addItem(DatabaseConnection.DATABASE_TYPE[i]);
			} catch (Throwable e1) {
				// Class is not available, do not add database option.
			}
		}
		// This listener is added before the change listener, so the dependent fields are updated
		// before the change is reported.
		mcmbDBType.addItemListener(new ItemListener() {
			/**
			 * Called when database is changed afterwards.
			 */
			public void itemStateChanged(ItemEvent e) {
				dbTypeChanged();
			}
		});
		mcmbDBType.addItemListener(getChangeListener());

		mlblServerAddress = new InputLabel(getTextServerAddress());
		mlblServerAddress.setHorizontalTextPosition(SwingConstants.LEADING);
		mtfServerAddress = new JTextField(15);
		mtfServerAddress.getDocument().addDocumentListener(getChangeListener());

		mlblPort = new InputLabel(getTextPort());
		mlblPort.setHorizontalTextPosition(SwingConstants.LEADING);
		mtfDBPort = new JTextField(5);
		mtfDBPort.getDocument().addDocumentListener(getChangeListener());

		mlblInstance = new InputLabel(getTextInstance());
		mlblInstance.setHorizontalTextPosition(SwingConstants.LEADING);
		mtfDBInstance = new JTextField(15);
		mtfDBInstance.getDocument().addDocumentListener(getChangeListener());

		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loginTypeChanged();
			}
		};
		mrbtnLoginRegular = new JRadioButton(getTextRegularLogin());
		mrbtnLoginIWA = new JRadioButton(getTextIWALogin());
		mrbtnLoginRegular.addActionListener(al);
		mrbtnLoginRegular.addActionListener(getChangeListener());
		mrbtnLoginIWA.addActionListener(al);
		mrbtnLoginIWA.addActionListener(getChangeListener());
		ButtonGroup btngrp = new ButtonGroup();
		btngrp.add(mrbtnLoginRegular);
		btngrp.add(mrbtnLoginIWA);

		mlblDomain = new InputLabel(getTextWindowsDomain());
		mtfDomain = new JTextField(15);
		mtfDomain.getDocument().addDocumentListener(getChangeListener());

		mlblUser = new InputLabel(getTextLogin());
		mtfDBUser = new JTextField(15);
		mtfDBUser.getDocument().addDocumentListener(getChangeListener());

		mlblPassword = new InputLabel(getTextPassword());
		mtfDBPassword = new JPasswordField(15);
		mtfDBPassword.getDocument().addDocumentListener(getChangeListener());

		mbtnUserShowPassword = new JCheckBox(getTextShowPassword());
		mbtnUserShowPassword.setOpaque(false);
		mbtnUserShowPassword.addItemListener(new ItemListener() {
			/**
			 * Called when checkbox is (de-)selected.
			 */
			public void itemStateChanged(ItemEvent event) {
				// An echo char of 0 shows the password in plain text; '*' masks it again.
				mtfDBPassword.setEchoChar(mbtnUserShowPassword.isSelected() ? (char) 0 : ("*".charAt(0)));
			}
		});

		mlblConnectionStatus = new JLabel(" ");

		int iRow = 0;
		LGUtil.addComp(mlblDBType, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START,
				0.0, 0.0);
		LGUtil.addComp(mcmbDBType, this, 1, iRow++, 2, 1, 0, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START,
				0.0, 0.0);

		LGUtil.addComp(mlblServerAddress, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START,
				0.0, 0.0);
		LGUtil.addComp(mtfServerAddress, this, 1, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5,
				0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

		LGUtil.addComp(mlblPort, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
				0.0);
		LGUtil.addComp(mtfDBPort, this, 1, iRow++, 2, 1, 0, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0.0,
				0.0);

		LGUtil.addComp(getConnectionDestinationComboBox(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0),
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(getConnectionDestinationTextField(), this, 1, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0,
				new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

		LGUtil.addComp(mlblInstance, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START,
				0.0, 0.0);
		LGUtil.addComp(mtfDBInstance, this, 1, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0,
				new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

		LGUtil.addComp(mrbtnLoginRegular, this, 0, iRow++, 3, 1, 0, 0, 0, new Insets(5, 0, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(mrbtnLoginIWA, this, 0, iRow++, 3, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START,
				1.0, 0.0);

		LGUtil.addComp(mlblDomain, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START,
				0.0, 0.0);
		LGUtil.addComp(mtfDomain, this, 1, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 0.0);

		LGUtil.addComp(mlblUser, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
				0.0);
		LGUtil.addComp(mtfDBUser, this, 1, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 0.0);

		LGUtil.addComp(mlblPassword, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START,
				0.0, 0.0);
		// The password field spans one column so that the show-password box can sit in column 2 of
		// the same row.
		LGUtil.addComp(mtfDBPassword, this, 1, iRow, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(mbtnUserShowPassword, this, 2, iRow++, 1, 1, 0, 0, 0, new Insets(5, 5, 0, 0),
				GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(getButtonTestConnection(), this, 0, iRow, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(
				13, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
		LGUtil.addComp(mlblConnectionStatus, this, 1, iRow++, 2, 1, 0, 0, 0, new Insets(13, 5, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 0.0);
	} // Constructor

	/**
	 * Cancel test connection, reset button text and action and increase thread
	 * ID.
	 */
	private void cancelTestConnection() {
		getButtonTestConnection().setAction(getActionTestConnection());
		// Raising the ID means getCurrentThreadID no longer returns the running test's ID; the
		// test thread itself is not interrupted here.
		CONNECTION_THREAD_ID++;
		setConnectionStatus("");
	} // cancelTestConnection

	/**
	 * Do necessary settings of communication interface when db type changed.
	 */
	private void dbTypeChanged() {
		int iType = getDatabaseType();
		// getDatabaseType returns a DATABASE_ID value, but it is used here as an index into
		// DATABASE_IWA and DATABASE_INSTANCE, so those arrays must be indexed by ID; -1 (nothing
		// selected) would throw.
		mrbtnLoginIWA.setEnabled(super.isEnabled() && DatabaseConnection.DATABASE_IWA[iType]);
		mlblInstance.setEnabled(super.isEnabled() && DatabaseConnection.DATABASE_INSTANCE[iType]);
		mtfDBInstance.setEnabled(super.isEnabled() && DatabaseConnection.DATABASE_INSTANCE[iType]);
		// When IWA is unavailable for the selected type, fall back to regular login so that a
		// hidden IWA choice cannot stay selected.
		if (super.isEnabled() && !mrbtnLoginIWA.isEnabled()) {
			// Select regular login since Windows Integrated Authentication is
			// not available.
			mrbtnLoginRegular.setSelected(true);
			loginTypeChanged();
		}
	} // dbTypeChanged

	/**
	 * Get str for cancel button to be displayed when TestConnection is running.
	 * 
	 * @return Action used as cancel button.
	 */
	public Action getActionCancelTestConnection() {
		if (mactionCancelTestConnection == null) {
			mactionCancelTestConnection = new AbstractAction(getTextCancel()) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					cancelTestConnection();
				} // actionPerformed
			};
		}
		return mactionCancelTestConnection;
	} // getActionCancelTestConnection

	/**
	 * Get str for button to be displayed when no connection test is running.
	 * 
	 * @return Action used to start the connection test.
	 */
	public Action getActionTestConnection() {
		if (mactionTestConnection == null) {
			mactionTestConnection = new AbstractAction(getTextTestConnection()) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Switch to the cancel action first, so the button offers Cancel while the
					// test runs; runImpl switches it back when the test ends.
					getButtonTestConnection().setAction(getActionCancelTestConnection());
					handleTestDBConnection();
				}
			};
		}
		return mactionTestConnection;
	} // getActionTestConnection

	/**
	 * Get JButton used for test connection.
	 * 
	 * @return JButton used for test connection.
	 */
	public JButton getButtonTestConnection() {
		if (mbtnTestConnection == null) {
			mbtnTestConnection = new JButton(getActionTestConnection());
			mbtnTestConnection.putClientProperty("JComponent.sizeVariant", "small");
		}
		return mbtnTestConnection;
	} // getButtonTestConnection

	/**
	 * Get a connection based on the setup.
	 * 
	 * @param listener
	 *            A handler for connection events.
	 * @return A connection based on the setup.
	 */
	public Connection getConnection(DatabaseConnectionListener listener) {
		// Unlike getSetup, a non-numeric port is not caught here, and parseInt throws
		// NumberFormatException.
		ConnectionThread thr = DatabaseConnection.getConnectionAsync(getDatabaseType(), mtfServerAddress.getText(), Integer
				.parseInt(mtfDBPort.getText()), getDestinationType(), getDestinationTypeValue(), mtfDBInstance
				.getText(), mtfDBUser.getText(), new String(mtfDBPassword.getPassword()), (mrbtnLoginIWA.isSelected() ? mtfDomain
				.getText()
				: ""), listener);
		try {
			thr.join();
		} catch (InterruptedException e) {
		}
		return thr.getConnection();
	} // getConnection

	/**
	 * Get JComboBox used to set type of endpoint for database.
	 * 
	 * @return JComboBox used to set type of endpoint for database.
	 */
	private DatabaseConnectionDestinationComboBox getConnectionDestinationComboBox() {
		if (mcmbDBConnectionDestination == null) {
			mcmbDBConnectionDestination = new DatabaseConnectionDestinationComboBox(getTextSID(),
					getTextServiceName());
		}
		return mcmbDBConnectionDestination;
	} // getConnectionDestinationComboBox

	/**
	 * Get JTextField used to set value of endpoint for database.
	 * 
	 * @return JTextField used to set value of endpoint for database.
	 */
	private JTextField getConnectionDestinationTextField() {
		if (mtfDBConnectionDestination == null) {
			mtfDBConnectionDestination = new JTextField();
			mtfDBConnectionDestination.getDocument().addDocumentListener(getChangeListener());
		}
		return mtfDBConnectionDestination;
	} // getConnectionDestinationTextField

	public int getCurrentThreadID(String strThreadClass) {
		if (CONNECTION_THREAD_CLASS.equals(strThreadClass)) {
			return CONNECTION_THREAD_ID;
		}
		return super.getCurrentThreadID(strThreadClass);
	} // getCurrentThreadID

	/**
	 * Get ID of database type specified by the setup.
	 * 
	 * @return ID of database type specified by the setup.
	 */
	public int getDatabaseType() {
		// Stays -1 when the selected item matches no DATABASE_TYPE entry, including when nothing
		// is selected.
		int iResult = -1;

		Object objValue = mcmbDBType.getSelectedItem();

		for (int i = 0, iM = DatabaseConnection.DATABASE_TYPE.length; i < iM; i++) {
			if (DatabaseConnection.DATABASE_TYPE[i].equals(objValue)) {
				iResult = DatabaseConnection.DATABASE_ID[i];
			}
		}
		objValue = null;

		return iResult;
	} // getDatabaseType

	/**
	 * Get type of identification of destination for the database to be
	 * contacted.
	 * 
	 * @return Type of identification of destination for the database to be
	 *         contacted.
	 */
	public String getDestinationType() {
		return getConnectionDestinationComboBox().getSelectedDestination();
	} // getDestinationType

	/**
	 * Get the value of the identification of destination for the database to be
	 * contacted.<br>
	 * E.g. the SID for the database (type specifies that this is an SID and not
	 * a service).
	 * 
	 * @return Value of the identification of destination for the database to be
	 *         contacted.
	 */
	public String getDestinationTypeValue() {
		return getConnectionDestinationTextField().getText();
	} // getDestinationTypeValue

	/**
	 * Get database instance for the specified setup.
	 * 
	 * @return Database instance for the specified setup.
	 */
	public String getInstance() {
		return mtfDBInstance.getText();
	} // getInstance

	/**
	 * Get the setup.
	 * 
	 * @param hs
	 *            {Map} Parameters for the setup.
	 */
	public void getSetup(Map<String, String> hs) {
		hs.put("serverType", "" + getDatabaseType());
		hs.put("serverHost", mtfServerAddress.getText());
		int iTmp = -1;
		try {
			// An empty or invalid port is stored as "-1" instead of failing.
			iTmp = Integer.parseInt(mtfDBPort.getText());
		} catch (Exception e) {
		}
		hs.put("port", "" + iTmp);
		hs.put("destinationType", getDestinationType());
		// The destination value is stored under "SID" whatever destination type is selected.
		hs.put("SID", getDestinationTypeValue());
		hs.put("instance", getInstance());
		hs.put("loginType", (mrbtnLoginIWA.isSelected() ? "IWA" : "regular"));
		hs.put("login", mtfDBUser.getText());
		hs.put("password", new String(mtfDBPassword.getPassword()));
		hs.put("windowsDomain", (mrbtnLoginIWA.isSelected() ? mtfDomain.getText() : ""));
	} // getSetup

	/**
	 * Get "Cancel".
	 * 
	 * @return "Cancel"
	 */
	protected abstract String getTextCancel();

	/**
	 * Get "Connecting... (Timeout %1)".
	 * 
	 * @param astr
	 *            {String[]} Parameters "seconds".
	 * @return "Connecting... (Timeout %1)".
	 */
	protected abstract String getTextConnectingTimeoutIn(String[] astr);

	/**
	 * Get Connection error...<br>
	 * Param 1: Destination.
	 * 
	 * @return "Connection error"
	 */
	protected abstract String getTextConnectionError(String[] astr);

	/**
	 * Get Connection OK...<br>
	 * Param 1: Destination.
	 * 
	 * @return "Connection OK"
	 */
	protected abstract String getTextConnectionOk(String[] astr);

	/**
	 * Get Connection timeout...<br>
	 * Param 1: Destination.
	 * 
	 * @return "Connection timeout"
	 */
	protected abstract String getTextConnectionTimeout(String[] astr);

	/**
	 * "Instance:"
	 * 
	 * @return "Instance:".
	 */
	protected abstract String getTextInstance();

	/**
	 * Get "Use Windows Integrated Authentication".
	 * 
	 * @return "Use Windows Integrated Authentication".
	 */
	protected abstract String getTextIWALogin();

	/**
	 * "Login:"
	 * 
	 * @return "Login:".
	 */
	protected abstract String getTextLogin();

	/**
	 * "Password:"
	 * 
	 * @return "Password:".
	 */
	protected abstract String getTextPassword();

	/**
	 * "Port:"
	 * 
	 * @return "Port:".
	 */
	protected abstract String getTextPort();

	/**
	 * Get "Regular user/password login".
	 * 
	 * @return "Regular user/password login".
	 */
	protected abstract String getTextRegularLogin();

	/**
	 * Get "Server address:".
	 * 
	 * @return "Server address:".
	 */
	protected abstract String getTextServerAddress();

	/**
	 * Get "Service".
	 * 
	 * @return "Service".
	 */
	protected abstract String getTextServiceName();

	/**
	 * Get "Show Password".
	 * 
	 * @return "Show Password".
	 */
	protected abstract String getTextShowPassword();

	/**
	 * Get "SID".
	 * 
	 * @return "SID".
	 */
	protected abstract String getTextSID();

	/**
	 * Get Button text "Test Database Connection".
	 * 
	 * @return "Test Database Connection".
	 */
	protected abstract String getTextTestConnection();

	/**
	 * "Type:"
	 * 
	 * @return "Type:".
	 */
	protected abstract String getTextType();

	/**
	 * Get "Domain:".
	 * 
	 * @return "Domain:".
	 */
	protected abstract String getTextWindowsDomain();

	/**
	 * Handler for database connection test.
	 */
	private void handleTestDBConnection() {
		// Each new test takes a fresh ID, so getCurrentThreadID reports only the newest thread for
		// CONNECTION_THREAD_CLASS.
		CONNECTION_THREAD_ID++;
		// An empty or non-numeric port ends the test before any thread is created; the button is
		// restored and a connection error is shown.
		int iPort;
		try {
			iPort = Integer.parseInt(mtfDBPort.getText());
		} catch (NumberFormatException e) {
			cancelTestConnection();
			LGUtil.alert(null, this, new String[] {
					getTextConnectionError(new String[] { mtfServerAddress.getText() }), e.getMessage() }, "", 1);
			return;
		}
		mthrTestConnection = new TestConnectionThread(CONNECTION_THREAD_ID, this, CONNECTION_THREAD_CLASS,
				getDatabaseType(), mtfServerAddress.getText(), iPort,
				getDestinationType(), getDestinationTypeValue(), getInstance(), mtfDBUser.getText(), new String(
						mtfDBPassword.getPassword()), mtfDomain.getText());
		mthrTestConnection.start();
	} // handleTestDBConnection

	/**
	 * Do necessary settings of communication interface when login type changed
	 * or login type set.
	 */
	private void loginTypeChanged() {
		boolean fIWA = mrbtnLoginIWA.isSelected();
		mlblDomain.setVisible(fIWA);
		mtfDomain.setVisible(fIWA);
	} // loginTypeChanged

	/**
	 * Set the connection status to be displayed
	 * 
	 * @param str
	 *            {String} Status to be displayed.
	 */
	public void setConnectionStatus(String str) {
		final String strTmp = str;
		// Updates go through invokeLater because the test thread calls this method; null or empty
		// text becomes a space, which keeps the label's height.
		SwingUtilities.invokeLater(() -> mlblConnectionStatus.setText((strTmp != null && strTmp.length() >= 1) ? strTmp : " "));
	} // setConnectionStatus

	/**
	 * Enable or disable the pane depending on f.
	 * 
	 * @param f
	 *            {boolean} If true the pane is enabled, if false the pane is
	 *            disabled.
	 */
	public void setEnabled(boolean f) {
		// Re-run dbTypeChanged so that fields restricted by the database type stay disabled after
		// the pane is enabled.
		super.setEnabled(f);
		dbTypeChanged();
	} // setEnabled

	/**
	 * Set the setup.
	 * 
	 * @param hs
	 *            {Map} Parameters for the setup.
	 */
	public void setSetup(Map<String, String> hs) {
		// Any running test is cancelled first, so its outcome is not reported against the new
		// setup.
		cancelTestConnection();

		String strTmp = (hs != null && hs.containsKey("serverType") ? hs.get("serverType") : "");
		for (int i = 0, iM = DatabaseConnection.DATABASE_ID.length; i < iM; i++) {
			// If serverType is missing or matches no known ID, the current combo selection is
			// kept.
			if (strTmp.equals("" + DatabaseConnection.DATABASE_ID[i])) {
				mcmbDBType.setSelectedItem(DatabaseConnection.DATABASE_TYPE[i]);
			}
		}
		mtfServerAddress.setText((hs != null && hs.containsKey("serverHost") ? hs.get("serverHost") : ""));
		mtfDBPort.setText((hs != null && hs.containsKey("port") ? hs.get("port") : ""));
		getConnectionDestinationComboBox().setSelectedDestination(
				(hs != null && hs.containsKey("destinationType") ? hs.get("destinationType") : "SID"));
		getConnectionDestinationTextField().setText((hs != null && hs.containsKey("SID") ? hs.get("SID") : ""));
		mtfDBInstance.setText((hs != null && hs.containsKey("instance") ? hs.get("instance") : ""));

		// Select regular login first, so that exactly one button is selected once IWA has been set
		// from the map.
		mrbtnLoginRegular.setSelected(true);
		mrbtnLoginIWA.setSelected((hs != null && hs.containsKey("loginType") && "IWA".equals(hs.get("loginType"))));
		mrbtnLoginRegular.setSelected(!mrbtnLoginIWA.isSelected());
		mtfDBUser.setText((hs != null && hs.containsKey("login") ? hs.get("login") : ""));
		mtfDBPassword.setText((hs != null && hs.containsKey("password") ? hs.get("password") : ""));
		mtfDomain.setText((hs != null && hs.containsKey("windowsDomain") ? hs.get("windowsDomain") : ""));

		// These are called explicitly because setting values programmatically here may not fire
		// the action listeners that normally update dependent fields.
		dbTypeChanged();
		loginTypeChanged();
	} // setSetup

	/**
	 * Current connection test thread ID.
	 */
	private int CONNECTION_THREAD_ID = 0;
	/**
	 * Connection test thread class.
	 */
	private static final String CONNECTION_THREAD_CLASS = "connectionThread";

	/**
	 * Action for the JButton used to start the test connection.
	 */
	private Action mactionTestConnection;
	/**
	 * Action for the JButton used to cancel the test connection.
	 */
	private Action mactionCancelTestConnection;
	/**
	 * {Thread} To test database connection.
	 */
	private TestConnectionThread mthrTestConnection;

	/**
	 * Label for database type.
	 */
	private JLabel mlblDBType;
	/**
	 * Database type field.
	 */
	private JComboBox<String> mcmbDBType;
	/**
	 * Label for server address.
	 */
	private JLabel mlblServerAddress;
	/**
	 * Server address field.
	 */
	private JTextField mtfServerAddress;
	/**
	 * Label for database port.
	 */
	private JLabel mlblPort;
	/**
	 * Database port field.
	 */
	private JTextField mtfDBPort;
	/**
	 * Destination type selection box.
	 */
	private DatabaseConnectionDestinationComboBox mcmbDBConnectionDestination;
	/**
	 * Database destination field.
	 */
	private JTextField mtfDBConnectionDestination;
	/**
	 * Label for database instance.
	 */
	private JLabel mlblInstance;
	/**
	 * Database instance field.
	 */
	private JTextField mtfDBInstance;
	/**
	 * Radio button for Regular Login.
	 */
	private JRadioButton mrbtnLoginRegular;
	/**
	 * Radio button for Windows Integrated Authentication.
	 */
	private JRadioButton mrbtnLoginIWA;
	/**
	 * Label for Windows domain.
	 */
	private JLabel mlblDomain;
	/**
	 * Windows domain field.
	 */
	private JTextField mtfDomain;
	/**
	 * Label for database user.
	 */
	private JLabel mlblUser;
	/**
	 * Database user field.
	 */
	private JTextField mtfDBUser;
	/**
	 * Label for database password.
	 */
	private JLabel mlblPassword;
	/**
	 * Database password field.
	 */
	private JPasswordField mtfDBPassword;
	/**
	 * "Show password" check box.
	 */
	private JCheckBox mbtnUserShowPassword;
	/**
	 * Button used to start or cancel the test connection.
	 */
	private JButton mbtnTestConnection;

	/**
	 * Label for the displaying the connection status.
	 */
	private JLabel mlblConnectionStatus;

}
