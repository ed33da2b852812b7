package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.obmevo.core.LUtil;
import se.obmevo.core.RESTConnectionListener;
import se.obmevo.core.SimpleRESTConnection;

/**
 * This is a basic configuration tab that should be able to serve the basic functions when setting up a connection. You
 * can choose to override this class to add additional functionality as needed.
 */
public abstract class SimpleRESTConnectionSetupPane extends
		JPanel {

	private static final long serialVersionUID = 1L;

	/** Forwards component events as change events while enabled */
	public class MyChangeListener implements ActionListener, ChangeListener,
			DocumentListener, ItemListener {

		/**
		 * Fires an actionPerformed event
		 * 
		 * @param evt
		 *            the actionPerformed event
		 */
		public void actionPerformed(final ActionEvent evt) {

			// While mfEnabled is false, component events are swallowed. This lets code fill the
			// fields without notifying change listeners.
			if (mfEnabled) {

				fireStateChanged();
			}
		}

		/**
		 * Fires a changedUpdate event
		 * 
		 * @param evt
		 *            the changedUpdate event
		 */
		public void changedUpdate(final DocumentEvent evt) {

			if (mfEnabled) {

				fireStateChanged();
			}
		}

		/**
		 * Fires a insertUpdate event
		 * 
		 * @param evt
		 *            the insertUpdate event
		 */
		public void insertUpdate(final DocumentEvent evt) {

			if (mfEnabled) {

				fireStateChanged();
			}
		}

		/**
		 * Fires a itemStateChanged event
		 * 
		 * @param evt
		 *            the itemStateChanged event
		 */
		public void itemStateChanged(final ItemEvent evt) {

			if (mfEnabled) {

				fireStateChanged();
			}
		}

		/**
		 * Fires a removeUpdate event
		 * 
		 * @param evt
		 *            the removeUpdate event
		 */
		public void removeUpdate(final DocumentEvent evt) {

			if (mfEnabled) {

				fireStateChanged();
			}
		}

		/**
		 * Enables / disables firing event for this change listener
		 * 
		 * @param fEnabled
		 *            The new state
		 */
		public void setEnabled(final boolean fEnabled) {

			mfEnabled = fEnabled;
		}

		/**
		 * Fires a state changed event
		 * 
		 * @param evt
		 *            The state change event
		 */
		public void stateChanged(final ChangeEvent evt) {

			if (mfEnabled) {

				fireStateChanged();
			}
		}

		boolean mfEnabled = true;
	}

	/**
	 * This class is used to handle the test connection button
	 */
	public class TestConnectionThread extends Thread implements
			RESTConnectionListener {

		/**
		 * Creates a new thread
		 * 
		 * @param pnl
		 *            The panel used as parent for the result alert
		 * @param strServer
		 *            The server to connect to
		 * @param iPort
		 *            The port to connect to
		 * @param strUser
		 *            The user to connect as
		 * @param strPassword
		 *            The password to use
		 */
		public TestConnectionThread(final SimpleRESTConnectionSetupPane pnl,
				final String strServer, final int iPort, final String strUser,
				final String strPassword) {

			super(LUtil.getMainThreadGroup(), "Connection test"); //$NON-NLS-1$
			// As a daemon, a running test does not keep the JVM alive when the application exits.
			setDaemon(true);
			mpnl = pnl;
			mstrServer = strServer;
			miPort = iPort;
			mstrUser = strUser;
			mstrPassword = strPassword;
		}

		public void connectionError(final String strError) {

			mstrError = strError;
		}

		public void connectionOk(final String strMessage) {

			mfConnected = true;
		}

		public void connectionStarted() {

			// Called by the connection once the attempt begins. From then on the button acts as
			// Cancel, because handleTestConnection interrupts a live thread instead of starting a
			// new one.
			mbtnTest.setText(getTextCancel());
		}

		public void progress(final Object objSource, final long lSent,
				final long lTotal) {

		}

		/**
		 * Execute the thread
		 * 
		 */
		public void run() {

			int iTimeout = 30;
			String[] rgstrAlert = null;
			String strMessage = null;

			mfConnected = false;
			mstrError = null;
			try {

				setConnectionStatus(getTextConnectingTimeoutIn(new String[] { ""
						+ iTimeout }));
				strMessage = getConnection(mstrServer, miPort, mstrUser,
						mstrPassword).testConnection(this);
				// Polls once a second until the listener reports success or an error;
				// testConnection returns before the outcome is known, and the outcome arrives
				// through connectionOk or connectionError.
				while ((mfConnected == false) && (mstrError == null)) {

					sleep(1000);

					// The countdown starts at 30, so the loop gives up after about 30 one-second
					// sleeps. Reaching 0 is what later selects the timeout alert.
					if ((--iTimeout) <= 0) {

						break;
					}

					setConnectionStatus(getTextConnectingTimeoutIn(new String[] { ""
							+ iTimeout }));
				}
			} catch (final Exception e) {

				// An interrupt from the Cancel button lands here as an InterruptedException from
				// sleep, so its message becomes the error shown. iTimeout stays above 0, so a
				// cancel reports an error rather than a timeout.
				mstrError = e.getMessage();
			}

			// Timeout is checked first, so a success or error arriving after the countdown has run
			// out is still reported as a timeout.
			if (iTimeout <= 0) {

				rgstrAlert = new String[] { getTextConnectionTimeout(new String[] { mstrServer }) };
			} else if (mfConnected) {

				rgstrAlert = new String[] {
						getTextConnectionOk(new String[] { mstrServer }),
						(strMessage == null ? "" : strMessage) };
			} else {

				rgstrAlert = new String[] {
						getTextConnectionError(new String[] { mstrServer }),
						(mstrError == null ? "" : mstrError),
						(strMessage == null ? "" : strMessage) };
			}

			if (rgstrAlert != null) {

				LGUtil.alert(
						null,
						mpnl,
						rgstrAlert,
						"", 1); //$NON-NLS-1$
			}

			// Runs on every path, including cancel and exceptions, so the button always returns to
			// its test label and the status line is cleared.
			mbtnTest.setText(getTextTestConnection());
			setConnectionStatus(""); //$NON-NLS-1$

			rgstrAlert = null;
			strMessage = null;
		}

		private boolean mfConnected = false;

		private String mstrError;

		private SimpleRESTConnectionSetupPane mpnl;

		private String mstrServer;

		private int miPort;

		private String mstrUser;

		private String mstrPassword;
	}

	/**
	 * Creates a new connection setup tab
	 */
	public SimpleRESTConnectionSetupPane() {

		//
		// init stuff
		//

		setOpaque(false);

		//
		// create stuff
		//

		// create components
		setLayout(new GridBagLayout());

		mlblServerAddress = new JLabel(getTextServerAddress());
		mlblServerAddress.setHorizontalTextPosition(SwingConstants.LEADING);
		mtfServerAddress = new JTextField(15);
		mlblPort = new JLabel(getTextPort());
		mlblPort.setHorizontalTextPosition(SwingConstants.LEADING);
		mtfPort = new JTextField(5);
		mtfLogin = new JTextField(15);
		mtfPassword = new JPasswordField(15);
		mbtnTest = new JButton(getTextTestConnection());
		mbtnTest.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt) {

				handleTestConnection();
			}
		});
		// A single space keeps the label's preferred height while it is blank, so the layout does
		// not jump when status text appears or clears.
		mlblConnectionStatus = new JLabel(" "); //$NON-NLS-1$ // Must not be "" pr null

		int iRow = 0;
		LGUtil.addComp(mlblServerAddress, this, 0, iRow, 1, 1,
				0, 0,
				0, new Insets(5, 0, 0, 0),
				GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(mtfServerAddress, this, 1, iRow++, 2, 1,
				0, 0,
				0, new Insets(5, 5, 0, 0),
				GridBagConstraints.LINE_START, 0, 0);

		LGUtil.addComp(mlblPort, this, 0, iRow, 1, 1,
				0, 0,
				0, new Insets(5, 0, 0, 0),
				GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(mtfPort, this, 1, iRow++, 2, 1,
				0, 0,
				0, new Insets(5, 5, 0, 0),
				GridBagConstraints.LINE_START, 0, 0);

		final JLabel lblLogin = new JLabel(getTextLogin());
		lblLogin.setHorizontalTextPosition(SwingConstants.LEADING);
		LGUtil.addComp(lblLogin, this, 0, iRow, 1, 1,
				0, 0,
				0, new Insets(5, 0, 0, 0),
				GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(mtfLogin, this, 1, iRow++, 2, 1,
				0, 0,
				0, new Insets(5, 5, 0, 0),
				GridBagConstraints.LINE_START, 0, 0);

		final JLabel lblPassword = new JLabel(getTextPassword());
		lblPassword.setHorizontalTextPosition(SwingConstants.LEADING);
		LGUtil.addComp(lblPassword, this, 0, iRow, 1, 1,
				0, 0,
				0, new Insets(5, 0, 0, 0),
				GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(mtfPassword, this, 1, iRow++, 2, 1,
				0, 0,
				0, new Insets(5, 5, 0, 0),
				GridBagConstraints.LINE_START, 0, 0);

		LGUtil.addComp(mbtnTest, this, 0, iRow++, 3, 1,
				0, 0,
				0, new Insets(5, 0, 0, 0),
				GridBagConstraints.LINE_START, 0, 0);

		// Only this row has horizontal weight 1.0, so it takes up all the extra width.
		LGUtil.addComp(mlblConnectionStatus, this, 0, iRow++, 3, 1,
				0, 0,
				0, new Insets(5, 0, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 0.0);

		//
		// add listeners
		//
		mtfServerAddress.getDocument().addDocumentListener(mlistener);
		mtfPort.getDocument().addDocumentListener(mlistener);
		mtfLogin.getDocument().addDocumentListener(mlistener);
		mtfPassword.getDocument().addDocumentListener(mlistener);
	}

	/**
	 * Adds a change listener. This listener is called every time the dialog
	 * data is changed
	 * 
	 * @param listener
	 *            The listener to call
	 */
	public void addChangeListener(final javax.swing.event.ChangeListener listener) {

		listenerList.add(javax.swing.event.ChangeListener.class, listener);
	}

	/**
	 * Informs all registered listeners
	 */
	protected void fireStateChanged() {

		// The listener list stores pairs of listener class and listener, so it is walked two
		// entries at a time and only ChangeListener entries are called.
		Object[] rglistener = listenerList.getListenerList();

		// One event instance is created lazily and reused for every notification; its source is
		// always this pane.
		if (meventChange == null) {

			meventChange = new javax.swing.event.ChangeEvent(this);
		}

		for (int i = 0; i < rglistener.length - 1; i += 2) {

			if (rglistener[i] == javax.swing.event.ChangeListener.class) {

				((ChangeListener) rglistener[i + 1])
						.stateChanged(meventChange);
			}
		}

		rglistener = null;
	}

	/**
	 * Subclasses supply the connection used for the test button from the entered server, port,
	 * user and password.
	 */
	protected abstract SimpleRESTConnection getConnection(
			final String strServer, final int iPort, final String strUser,
			final String strPassword);

	/**
	 * Returns the servers address
	 * 
	 * @return The servers address
	 */
	public String getServerAddress() {

		return mtfServerAddress.getText();
	}

	/**
	 * Returns the connection configuration that has been set up in this tab
	 * 
	 * @param hs
	 *            hs
	 */
	public void getSetup(Map<String, String> hs) {

		hs.put("serverHost", mtfServerAddress.getText());
		int iTmp = -1;
		try {
			// An empty or non-numeric port is stored as "-1" instead of failing.
			// handleTestConnection, by contrast, reports it and runs no test.
			iTmp = Integer.parseInt(mtfPort.getText());
		} catch (final Exception e) {
			// ignore
		}
		hs.put("port", iTmp + "");
		hs.put("login", mtfLogin.getText());
		hs.put("password", new String(mtfPassword.getPassword()));
	}

	protected abstract String getTextCancel();

	protected abstract String getTextConnectingTimeoutIn(
			final String[] rgstrArgs);

	protected abstract String getTextConnectionError(final String[] rgstrArgs);

	protected abstract String getTextConnectionOk(final String[] rgstrArgs);

	protected abstract String getTextConnectionTimeout(final String[] rgstrArgs);

	protected abstract String getTextLogin();

	protected abstract String getTextPassword();

	protected abstract String getTextPort();

	protected abstract String getTextServerAddress();

	protected abstract String getTextTestConnection();

	/**
	 * Handles the test connection button
	 */
	private void handleTestConnection() {

		// The same button both starts and cancels: a live test thread is interrupted, otherwise a
		// new test starts with the current field values.
		if ((mthrTestConnection != null) && mthrTestConnection.isAlive()) {

			try {

				mthrTestConnection.interrupt();
			} catch (final Exception e) {
				// Ignore
			}
		} else {

			// Integer.parseInt throws NumberFormatException on an empty or non-numeric port; that
			// is reported in the status line before any thread is created.
			final int iPort;
			try {

				iPort = Integer.parseInt(mtfPort.getText());
			} catch (final NumberFormatException e) {

				setConnectionStatus(getTextConnectionError(new String[] { mtfServerAddress.getText() }));
				return;
			}
			mthrTestConnection = new TestConnectionThread(this,
					mtfServerAddress.getText(),
					iPort, mtfLogin.getText(),
					new String(mtfPassword.getPassword()));
			mthrTestConnection.start();
		}
	}

	/**
	 * Removes a change listener
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeChangeListener(
			final javax.swing.event.ChangeListener listener) {

		listenerList.remove(javax.swing.event.ChangeListener.class, listener);
	}

	/**
	 * Sets the test connection status message
	 * 
	 * @param strStatus
	 *            The status message to use
	 */
	public void setConnectionStatus(String strStatus) {

		// Null or empty status becomes a single space, for the same layout reason as the initial
		// label text.
		mlblConnectionStatus
				.setText((strStatus == null) || (strStatus.length() < 1) ? " " : strStatus); //$NON-NLS-1$ // Must not be "" pr null
	}

	/**
	 * Sets the connection configuration to be used
	 * 
	 * @param hs
	 *            hs
	 */
	public void setSetup(Map<String, String> hs) {

		// A null map, or a missing key, clears the matching field to "".
		mtfServerAddress.setText(hs != null && hs.containsKey("serverHost") ? hs
				.get("serverHost") : "");
		mtfPort.setText(hs != null && hs.containsKey("port") ? hs.get("port")
				: "");
		mtfLogin.setText(hs != null && hs.containsKey("login") ? hs
				.get("login") : "");
		mtfPassword.setText(hs != null && hs.containsKey("password") ? hs
				.get("password") : "");
	}

	// Helper listener
	protected MyChangeListener mlistener = new MyChangeListener();

	protected transient ChangeEvent meventChange;

	private TestConnectionThread mthrTestConnection;

	private JLabel mlblServerAddress;

	private JTextField mtfServerAddress;

	private JLabel mlblPort;

	private JTextField mtfPort;

	private JTextField mtfLogin;

	private JPasswordField mtfPassword;

	private JButton mbtnTest;

	private JLabel mlblConnectionStatus;

}
