/*
 * A Swing pane for editing the connection settings of the web service (scheme, host, port, user,
 * password) and an optional initial-authentication sub-pane, which it saves to and loads from a
 * string map. Every editable field reports edits through the shared change listener. The test
 * button copies the current values into a background thread. That thread calls the service with a
 * 10 second timeout, shows the status while it waits, then shows an alert with the result and
 * clears the status. Each test gets a new ID from a counter, and getCurrentThreadID returns that
 * ID for the connection-test key.
 */
package se.obmevo.external.adpoint.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;

import se.obmevo.Authentication;
import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.external.adpoint.AdPointWebService;
import se.obmevo.http.BHttpResponse;
import se.obmevo.ui.AAuthenticationSetupPane;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LGUtil;

public abstract class AAdPointConnectionSetupPane extends AChangePane implements ThreadIDHolder {
	private static final long serialVersionUID = 1;
	
	private static final String DEFAULT_SCHEME = "http";
	/**
	 * The default port fills the port field at first, and it is the fallback in both exportData
	 * and importData.
	 */
	private static final int DEFAULT_PORT = 80;
	
	// Test Connection stuff
	private int THREAD_ID_CONNECTION = 0;
	/**
	 * Each test thread gets this key as its thread class, and getCurrentThreadID matches it. The
	 * counter above is pre-incremented per test, so the first test gets ID 1.
	 */
	private String THREAD_ID_CONNECTION_KEY = "connectionTest";
	private JLabel mlblScheme;
	private JTextField mtfScheme;
	private JLabel mlblHost;
	private JTextField mtfHost;
	private JLabel mlblPort;
	private JTextField mtfPort;
	private JLabel mlblUser;
	private JTextField mtfUser;
	private JLabel mlblPassword;
	private JPasswordField mtfPassword;
	private JCheckBox mbtnUserShowPassword;
	private JCheckBox mchbInitialAuthentication;
	/**
	 * This may be null. In that case the initial-authentication checkbox and the sub-pane are
	 * never laid out, and exportData writes "false".
	 */
	private AAuthenticationSetupPane mpnlExtraConnectionSetup;
	private JButton mbtnTest;
	private JLabel mlblConnectionStatus;
	
	public AAdPointConnectionSetupPane(AAuthenticationSetupPane pnlExtraConnectionSetup) {
		super();
		
		setLayout(new GridBagLayout());
		
		mlblScheme = new JLabel(getTextScheme());
		mlblScheme.setHorizontalTextPosition(JLabel.LEADING);
		mtfScheme = new JTextField(8);
		mtfScheme.setText(DEFAULT_SCHEME);
		mtfScheme.getDocument().addDocumentListener(getChangeListener());
		
		mlblHost = new JLabel(getTextHost());
		mlblHost.setHorizontalTextPosition(JLabel.LEADING);
		mtfHost = new JTextField(25);
		mtfHost.getDocument().addDocumentListener(getChangeListener());
		
		mlblPort = new JLabel(getTextPort());
		mlblPort.setHorizontalTextPosition(JLabel.LEADING);
		mtfPort = new JTextField(5);
		mtfPort.setText(Integer.toString(DEFAULT_PORT));
		mtfPort.getDocument().addDocumentListener(getChangeListener());
		
		mlblUser = new JLabel(getTextLogin());
		mtfUser = new JTextField(15);
		mtfUser.getDocument().addDocumentListener(getChangeListener());
		
		mlblPassword = new JLabel(getTextPassword());
		mtfPassword = new JPasswordField(15);
		mtfPassword.getDocument().addDocumentListener(getChangeListener());
		
		mbtnUserShowPassword = new JCheckBox(getTextShowPassword());
		mbtnUserShowPassword.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// An echo char of 0 makes a JPasswordField show its text as typed. Clearing the
				// box brings back '*' masking.
				mtfPassword.setEchoChar(mbtnUserShowPassword.isSelected() ? (char)0 : "*".charAt(0));
			}
		});
		
		mchbInitialAuthentication = new JCheckBox(getTextInitialAuthentication());
		mchbInitialAuthentication.addActionListener(getChangeListener());
		mchbInitialAuthentication.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateInitialAuthentication();
			}
		});
		
		mpnlExtraConnectionSetup = pnlExtraConnectionSetup;
		if (mpnlExtraConnectionSetup != null) mpnlExtraConnectionSetup.addChangeListener(getChangeListener());
		
		mbtnTest = new JButton(getTextTestConnection());
		mbtnTest.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				handleTestConnection();
			}
		});
		
		// The single space gives the label a text line height while it is empty.
		// setConnectionStatus keeps the same rule.
		mlblConnectionStatus = new JLabel(" ");

		int iRow = 0;
		// Scheme row
		LGUtil.addComp(mlblScheme, this, 0, iRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(mtfScheme, this, 1, iRow++, 2, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		// Host row
		LGUtil.addComp(mlblHost, this, 0, iRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(mtfHost, this, 1, iRow++, 2, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		// Port row
		LGUtil.addComp(mlblPort, this, 0, iRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(mtfPort, this, 1, iRow++, 2, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		// User row
		LGUtil.addComp(mlblUser, this, 0, iRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(mtfUser, this, 1, iRow++, 2, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		// Password row
		LGUtil.addComp(mlblPassword, this, 0, iRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);
		// The password row shares its columns with the show-password checkbox in column 2. That is
		// why this field spans one column where the other fields span two.
		LGUtil.addComp(mtfPassword, this, 1, iRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		LGUtil.addComp(mbtnUserShowPassword, this, 2, iRow++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		if (mpnlExtraConnectionSetup != null) {
			// Check box row
			LGUtil.addComp(mchbInitialAuthentication, this, 0, iRow++, 3, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
			// Extra connection details panel row
			LGUtil.addComp(mpnlExtraConnectionSetup, this, 0, iRow++, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NONE, 0, new Insets(5, 34, 0, 0), GridBagConstraints.LINE_START, 1, 0);
		}
		// Test connection button and status row
		LGUtil.addComp(mbtnTest, this, 0, iRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 0, 0);
		// Weights of 1 and 1 on the status cell take up the spare space, which keeps all rows
		// packed toward the top-left.
		LGUtil.addComp(mlblConnectionStatus, this, 1, iRow++, 2, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
		
		// The checkbox starts unticked, so this first call gives the sub-pane a wanted height of
		// 0.
		updateInitialAuthentication();
	}

	public void exportData(Map<String, String> mapData) {
		mapData.put("AdPointWebService.connectionScheme", mtfScheme.getText());
		mapData.put("AdPointWebService.connectionHost", mtfHost.getText());
		// If the port text does not parse, the default is exported instead. For example "abc" or
		// "" becomes "80", while "8080" is kept as "8080".
		int iTmp = DEFAULT_PORT;
		try {
			iTmp = Integer.parseInt(mtfPort.getText());
		} catch (Exception e) {}
		mapData.put("AdPointWebService.connectionPort", Integer.toString(iTmp));
		mapData.put("AdPointWebService.connectionUser", mtfUser.getText());
		mapData.put("AdPointWebService.connectionPassword", new String(mtfPassword.getPassword()));
		// This is "true" only when a sub-pane exists and the box is ticked.
		mapData.put("AdPointWebService.initialAuthentication", (mpnlExtraConnectionSetup != null) && mchbInitialAuthentication.isSelected() ? "true" : "false");
		// The sub-pane adds its own keys to the same map.
		if (mpnlExtraConnectionSetup != null) mpnlExtraConnectionSetup.exportData(mapData);
	}

	/**
	 * For the connection-test key this returns the ID of the test started most recently. Any other
	 * key goes to the superclass.
	 */
	public int getCurrentThreadID(String strThreadClass) {
		if (THREAD_ID_CONNECTION_KEY.equals(strThreadClass)) return THREAD_ID_CONNECTION;
		return super.getCurrentThreadID(strThreadClass);
	}

	protected abstract String getTextCancel();
	protected abstract String getTextConnectingTimeoutIn(String[] rgstrSubstitute);
	protected abstract String getTextConnectionError(String[] rgstrSubstitute);
	protected abstract String getTextConnectionOk(String[] rgstrSubstitute);
	protected abstract String getTextConnectionTimeout(String[] rgstrSubstitute);
	protected abstract String getTextHost();
	protected abstract String getTextInitialAuthentication();
	protected abstract String getTextLogin();
	protected abstract String getTextPassword();
	protected abstract String getTextPort();
	protected abstract String getTextScheme();
	protected abstract String getTextShowPassword();
	protected abstract String getTextTestConnection();
	
	private void handleTestConnection() {
		Map<String, String> mapInitialAuth = new HashMap<String, String>();
		TestConnectionThread thr = null;

		// When a sub-pane exists, the test always turns initial authentication on, whatever the
		// checkbox shows. Without a sub-pane the map stays empty.
		if (mpnlExtraConnectionSetup != null) {
			mapInitialAuth.put("AdPointWebService.initialAuthentication", "true");
			mpnlExtraConnectionSetup.exportData(mapInitialAuth);
		}
		// The port is parsed here without the fallback that exportData uses. Text such as "abc"
		// throws a NumberFormatException out of the button handler before any thread starts.
		thr = new TestConnectionThread(++THREAD_ID_CONNECTION, this, THREAD_ID_CONNECTION_KEY, mtfScheme.getText(), mtfHost.getText(), Integer.parseInt(mtfPort.getText()), mtfUser.getText(), new String(mtfPassword.getPassword()), AdPointWebService.parseInitialAuthentication(mapInitialAuth));
		thr.start();

		mapInitialAuth = null;
		thr = null;
	}

	public void importData(Map<String, String> mapData) {
		// Each missing key falls back to that field's default. A null map resets every field.
		mtfScheme.setText((mapData != null) && mapData.containsKey("AdPointWebService.connectionScheme") ? mapData.get("AdPointWebService.connectionScheme") : DEFAULT_SCHEME);
		mtfHost.setText((mapData != null) && mapData.containsKey("AdPointWebService.connectionHost") ? mapData.get("AdPointWebService.connectionHost") : "");
		mtfPort.setText((mapData != null) && mapData.containsKey("AdPointWebService.connectionPort") ? mapData.get("AdPointWebService.connectionPort") : Integer.toString(DEFAULT_PORT));
		mtfUser.setText((mapData != null) && mapData.containsKey("AdPointWebService.connectionUser") ? mapData.get("AdPointWebService.connectionUser") : "");
		mtfPassword.setText((mapData != null) && mapData.containsKey("AdPointWebService.connectionPassword") ? mapData.get("AdPointWebService.connectionPassword") : "");
		// Only the exact value "true" ticks the box.
		mchbInitialAuthentication.setSelected((mapData != null) && mapData.containsKey("AdPointWebService.initialAuthentication") ? "true".equals(mapData.get("AdPointWebService.initialAuthentication")) : false);
		// The sub-pane gets the full map only when the box is ticked, and otherwise an empty map.
		// A ticked box means mapData is not null.
		if (mpnlExtraConnectionSetup != null) mpnlExtraConnectionSetup.importData(mchbInitialAuthentication.isSelected() ? mapData : new HashMap<String, String>());
		// This call is needed because setSelected does not fire the action listener that would
		// otherwise resize the sub-pane.
		updateInitialAuthentication();
	}

	public void setConnectionStatus(String strStatus) {
		// A null or empty status becomes a single space, which keeps the label's height.
		mlblConnectionStatus.setText(((strStatus != null) && (strStatus.length() >= 1)) ? strStatus : " ");
	}

	public void setEnabled(boolean fEnabled) {
		super.setEnabled(fEnabled);
		
		mlblScheme.setEnabled(fEnabled);
		mtfScheme.setEnabled(fEnabled);
		mlblHost.setEnabled(fEnabled);
		mtfHost.setEnabled(fEnabled);
		mlblPort.setEnabled(fEnabled);
		mtfPort.setEnabled(fEnabled);
		mlblUser.setEnabled(fEnabled);
		mtfUser.setEnabled(fEnabled);
		mlblPassword.setEnabled(fEnabled);
		mtfPassword.setEnabled(fEnabled);
		mbtnUserShowPassword.setEnabled(fEnabled);
		mbtnTest.setEnabled(fEnabled);
		mlblConnectionStatus.setEnabled(fEnabled);
		if (mpnlExtraConnectionSetup != null) mpnlExtraConnectionSetup.setEnabled(fEnabled);
	}
	
	/**
	 * Opacity is passed on to the sub-pane as well, so it matches this pane's background.
	 */
	public void setOpaque(boolean fOpaque) {
		super.setOpaque(fOpaque);
		
		if (mpnlExtraConnectionSetup != null) mpnlExtraConnectionSetup.setOpaque(fOpaque);
	}

	private void updateInitialAuthentication() {
		// A ticked box passes -1 and an unticked one passes 0, both with 90L as the second
		// argument.
		if (mpnlExtraConnectionSetup != null) mpnlExtraConnectionSetup.setWantedHeight(mchbInitialAuthentication.isSelected() ? -1 : 0, 90L);
	}

	/**
	 * An inner class that holds copies of the field values, taken on the UI thread when the test
	 * starts. It reaches the pane's status label, button and texts through the enclosing instance.
	 */
	public class TestConnectionThread extends LThread {
		
		private AAdPointConnectionSetupPane mpnl;
		private String mstrScheme;
		private String mstrHost;
		private int miPort;
		private String mstrUser;
		private String mstrPassword;
		private Authentication mauthInitial;

		public TestConnectionThread(int iThreadID, AAdPointConnectionSetupPane pnl, String strThreadClass, String strScheme, String strHost, int iPort, String strUser, String strPassword, Authentication authInitial) {
			super(iThreadID, pnl, strThreadClass, "AdPoint Connection Test");

			mpnl = pnl;
			mstrScheme = strScheme;
			mstrHost = strHost;
			miPort = iPort;
			mstrUser = strUser;
			mstrPassword = strPassword;
			mauthInitial = authInitial;
		}

		public void runImpl() throws InterruptedException {
			// The timeout is in seconds. It is shown as "10" in the status text and passed to the
			// service as 10 * 1000 = 10000 ms.
			int iTimeout = 10;

			AdPointWebService service = new AdPointWebService(mstrScheme, mstrHost, miPort, mstrUser, mstrPassword, mauthInitial, iTimeout * 1000); // TimeOut in ms

			BHttpResponse response = null;
			Document doc = null;
			String[] rgstrAlert = null;
			String strError = "";

			// The status is set from this background thread before the call, so it stays visible
			// while the call waits up to the timeout.
			AAdPointConnectionSetupPane.this.setConnectionStatus(AAdPointConnectionSetupPane.this.getTextConnectingTimeoutIn(new String[]{Integer.toString(iTimeout)}));
			try {
				response = service.callDoWork();
				doc = response.getXMLDocument();
				response.close();
				// An InterruptedException from here leaves runImpl once the finally block has run,
				// so the alert and the status reset are skipped.
				sleepAndCheck(5L);
			} catch (ClientProtocolException e) {
				// Only the exception message is kept. doc stays null, which sends the code down
				// the error branch below.
				strError = e.getMessage();
			} catch (URISyntaxException e) {
				strError = e.getMessage();
			} catch (IOException e) {
				strError = e.getMessage();
			} finally {
				try {
					if (response != null) response.close();
				} catch (Exception e) {
					// Do nothing (cant close anyway)
				}
			}

			// Success is judged only by whether a document was parsed. The error alert shows the
			// host and the message, and the message stays "" when no exception was caught.
			if (doc == null) {
				rgstrAlert = new String[]{AAdPointConnectionSetupPane.this.getTextConnectionError(new String[]{mstrHost}), strError};
			} else {
				rgstrAlert = new String[]{AAdPointConnectionSetupPane.this.getTextConnectionOk(new String[]{mstrHost})};
			}
	
			if (rgstrAlert != null) {
				LGUtil.alert(null, mpnl, rgstrAlert, "", JOptionPane.INFORMATION_MESSAGE);
			}
			AAdPointConnectionSetupPane.this.mbtnTest.setText(AAdPointConnectionSetupPane.this.getTextTestConnection());
			// Passing "" clears the status back to a single space through setConnectionStatus.
			AAdPointConnectionSetupPane.this.setConnectionStatus("");

			service = null;
			response = null;
			doc = null;
			rgstrAlert = null;
			strError = null;
		}
	}
}
