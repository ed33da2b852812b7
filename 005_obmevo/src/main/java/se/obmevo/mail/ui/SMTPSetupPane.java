/*
 * Builds a Swing form for an SMTP account and converts between its fields and an SMTPModel. The
 * fields are host, port, SSL and TLS switches, login, password, sender name and sender email.
 * Subclasses supply every label text through abstract methods. setModel copies a model into the
 * fields, and getModel instantiates the stored class by reflection and copies the fields back.
 * Every text edit and check box click goes through one shared MyChangeListener, which, while its
 * flag is on, calls fireStateChanged to pass one reused ChangeEvent to each listener added with
 * addChangeListener.
 */
package se.obmevo.mail.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.obmevo.mail.SMTPModel;
import se.obmevo.ui.LGUtil;

/**
 * Form for the settings of an outgoing SMTP account, including sender name and address. The model
 * class given to the constructor decides which SMTPModel type getModel creates.
 */
public abstract class SMTPSetupPane extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first fireStateChanged and reused afterwards; transient, so it is left out of
	 * serialization and recreated by the null check.
	 */
	protected transient ChangeEvent meventChange;

	/**
	 * The abstract getText methods run here, during superclass construction, so subclass overrides
	 * execute before the subclass's own field initializers and must not rely on them.
	 * mlistenerChange is usable because field initializers run before this body.
	 */
	public SMTPSetupPane(Class<? extends SMTPModel> cls)
	{
		int iRow;
		Insets insLabel;
		Insets insInput;

		// --- Initiera fält ---

		mcls = cls;
		setLayout(new GridBagLayout());

		// Labels get a 5-pixel top gap; inputs also get 5 pixels on the left to separate them from
		// the label column.
		insLabel = new Insets(5, 0, 0, 0);
		insInput = new Insets(5, 5, 0, 0);

        // -- Server hostname --

		mlblHost = new JLabel(getTextHost());
		mlblHost.setHorizontalTextPosition(SwingConstants.LEADING);
		mtfHost = new JTextField(15);
		mtfHost.getDocument().addDocumentListener(mlistenerChange);

        // -- Server port --

		mlblPort = new JLabel(getTextPort());
		mlblPort.setHorizontalTextPosition(SwingConstants.LEADING);
		mtfPort = new JTextField(5);
		mtfPort.getDocument().addDocumentListener(mlistenerChange);

        // -- Use SSL --

		mchbSSL = new JCheckBox(getTextSSL());
		mchbSSL.addActionListener(mlistenerChange);

        // -- Use TLS --

		mchbTLS = new JCheckBox(getTextTLS());
		mchbTLS.addActionListener(mlistenerChange);

        // -- Username --

		mlblUser = new JLabel(getTextLogin());
		mtfUser = new JTextField(15);
		mtfUser.getDocument().addDocumentListener(mlistenerChange);

        // -- Password --

		mlblPassword = new JLabel(getTextPassword());
		mtfPassword = new JPasswordField(15);
		mtfPassword.getDocument().addDocumentListener(mlistenerChange);

		// -- Senders namn --

		mlblFromName = new JLabel(getTextFromName());
		mtfFromName = new JTextField(15);
		mtfFromName.getDocument().addDocumentListener(mlistenerChange);

		// -- Senders email --

		mlblFromEmail = new JLabel(getTextFromEmail());
		mtfFromEmail = new JTextField(15);
		mtfFromEmail.getDocument().addDocumentListener(mlistenerChange);

        // --- Host / Port ---

        iRow = 0;
		// Rows come out as host 0, port 1, SSL 2, TLS 3, user 4, password 5, sender name 6, sender
		// email 7. Host comes first here, so it alone gets zero top inset, and the check boxes
		// span both columns below the port.
		LGUtil.addComp(mlblHost, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0),
				GridBagConstraints.LINE_END, 0.0, 0.0);
		// Host, user, sender name and sender email stretch horizontally; port and password keep
		// their preferred width.
		LGUtil.addComp(mtfHost, this, 1, iRow++, 1, 1,
				GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 5, 0, 0),
				GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(mlblPort, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfPort, this, 1, iRow++, 1, 1,
				GridBagConstraints.NONE, 0, 0, insInput,
				GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(mchbSSL, this, 0, iRow++, 2, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_START, 0.0, 0.0);
		
		LGUtil.addComp(mchbTLS, this, 0, iRow++, 2, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_START, 0.0, 0.0);
		
        // --- User / password ---

		LGUtil.addComp(mlblUser, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfUser, this, 1, iRow++, 1, 1,
				GridBagConstraints.HORIZONTAL, 0, 0, insInput,
				GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(mlblPassword, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfPassword, this, 1, iRow++, 1, 1,
				GridBagConstraints.NONE, 0, 0, insInput,
				GridBagConstraints.LINE_START, 0.0, 0.0);

        // --- From ---

		LGUtil.addComp(mlblFromName, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfFromName, this, 1, iRow++, 1, 1,
				GridBagConstraints.HORIZONTAL, 0, 0, insInput,
				GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(mlblFromEmail, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfFromEmail, this, 1, iRow++, 1, 1,
				GridBagConstraints.HORIZONTAL, 0, 0, insInput,
				GridBagConstraints.LINE_START, 0.0, 0.0);
	}

	public void addChangeListener(ChangeListener listener)
	{
		// Kept in the inherited JComponent listener list under ChangeListener.class, the key
		// fireStateChanged scans for.
		listenerList.add(ChangeListener.class, listener);
	}

	protected void fireStateChanged()
	{
		Object rglistener[];

		// Entries alternate between class and listener, so the loop advances by two and casts only
		// the slot after a ChangeListener.class key; two registered listeners give length 4 and
		// iterations at i = 0 and i = 2.
		rglistener = listenerList.getListenerList();
		if (meventChange == null)
			meventChange = new ChangeEvent(this);
		for (int i = 0; i < rglistener.length - 1; i += 2)
			if (rglistener[i] == ChangeListener.class)
				((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
		rglistener = null;
	}

	/**
	 * Creates a new model on every call, so callers get independent copies of the current field
	 * values. The checked exceptions come from Class.newInstance, for example when the stored
	 * class is abstract or its no-argument constructor is not accessible; no field is read in that
	 * case.
	 */
	public SMTPModel getModel() throws InstantiationException, IllegalAccessException
	{
		SMTPModel smtp;

		smtp = mcls.newInstance();
		smtp.setHost(mtfHost.getText());
		// An empty or non-numeric port such as "25a" makes parseInt throw; the exception is
		// swallowed and setPort is skipped, leaving the port the fresh instance started with.
		try {
			smtp.setPort(Integer.parseInt(mtfPort.getText()));
		} catch (Exception e) {
		}
		smtp.setUseSSL(mchbSSL.isSelected());
		smtp.setUseTLS(mchbTLS.isSelected());
		smtp.setLoginUser(mtfUser.getText());
		// The password field yields a char array, which becomes a String for the model.
		smtp.setLoginPassword(new String(mtfPassword.getPassword()));
		// Sender address and name are copied as typed, so an empty field gives an empty string.
		smtp.setSenderEmail(mtfFromEmail.getText());
		smtp.setSenderName(mtfFromName.getText());

		return (smtp);
	}

	protected abstract String getTextFromEmail();

	protected abstract String getTextFromName();

	protected abstract String getTextHost();

	protected abstract String getTextLogin();

	protected abstract String getTextPassword();

	protected abstract String getTextPort();

	protected abstract String getTextSSL();

	protected abstract String getTextTLS();

	/**
	 * A Swing container's enabled state does not reach its children, so each label, field and
	 * check box is switched here.
	 */
	public void setEnabled(boolean f)
	{
		super.setEnabled(f);

		mlblHost.setEnabled(f);
		mtfHost.setEnabled(f);
		mlblPort.setEnabled(f);
		mtfPort.setEnabled(f);

		mchbSSL.setEnabled(f);
		mchbTLS.setEnabled(f);
		
		mlblUser.setEnabled(f);
		mtfUser.setEnabled(f);
		mlblPassword.setEnabled(f);
		mtfPassword.setEnabled(f);

		mlblFromName.setEnabled(f);
		mtfFromName.setEnabled(f);
		mlblFromEmail.setEnabled(f);
		mtfFromEmail.setEnabled(f);
	}

	/**
	 * A null model clears every text field and unchecks both boxes. The int port is shown through
	 * concatenation, so 587 becomes "587". setText fires document events, so change listeners hear
	 * about each loaded field; setSelected fires no action event, so the check boxes stay silent.
	 */
	public void setModel(SMTPModel smtp)
	{
		mtfHost.setText(smtp == null ? "" : smtp.getHost());
		mtfPort.setText(smtp == null ? "" : smtp.getPort() + "");
		mchbSSL.setSelected(smtp == null ? false : smtp.isUsingSSL());
		mchbTLS.setSelected(smtp == null ? false : smtp.isUsingTLS());
		mtfUser.setText(smtp == null ? "" : smtp.getLoginUser());
		mtfPassword.setText(smtp == null ? "" : smtp.getLoginPassword());
		mtfFromName.setText(smtp == null ? "" : smtp.getSenderName());
		mtfFromEmail.setText(smtp == null ? "" : smtp.getSenderEmail());
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * One instance serves every input and forwards any action, document, item or change event to
	 * fireStateChanged, but only while its flag is true.
	 */
	public class MyChangeListener implements ActionListener, ChangeListener,
			DocumentListener, ItemListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			if (mfEnabled)
				fireStateChanged();
		}

		public void changedUpdate(DocumentEvent evt)
		{
			if (mfEnabled)
				fireStateChanged();
		}

		public void insertUpdate(DocumentEvent evt)
		{
			if (mfEnabled)
				fireStateChanged();
		}

		public void itemStateChanged(ItemEvent evt)
		{
			if (mfEnabled)
				fireStateChanged();
		}

		public boolean isEnabled()
		{
			return (mfEnabled);
		}

		public void removeUpdate(DocumentEvent evt)
		{
			if (mfEnabled)
				fireStateChanged();
		}

		public void stateChanged(ChangeEvent evt)
		{
			if (mfEnabled)
				fireStateChanged();
		}

		/**
		 * Clearing the flag suppresses all forwarding until it is set again; it is separate from
		 * the pane's setEnabled, which only greys out components.
		 */
		public void setEnabled(boolean f)
		{
			mfEnabled = f;
		}

		private boolean mfEnabled = true;
	}

	/**
	 * Must be set by this initializer, before the constructor body attaches it to every input.
	 */
	private MyChangeListener mlistenerChange = new MyChangeListener();

	/**
	 * Set once in the constructor and used by getModel to create each new model instance.
	 */
	private Class<? extends SMTPModel> mcls;
	private JLabel mlblHost;
	private JTextField mtfHost;
	private JLabel mlblPort;
	private JTextField mtfPort;
	private JCheckBox mchbSSL;
	private JCheckBox mchbTLS;
	private JLabel mlblUser;
	private JTextField mtfUser;
	private JLabel mlblPassword;
	private JPasswordField mtfPassword;
	
	private JLabel mlblFromName;
	private JTextField mtfFromName;
	private JLabel mlblFromEmail;
	private JTextField mtfFromEmail;
}
