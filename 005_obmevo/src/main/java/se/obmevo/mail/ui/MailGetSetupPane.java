/*
 * Builds a Swing form for a mail account and converts between its fields and a MailGetModel. The
 * fields are host, port, SSL and TLS switches, login, password and folder. Subclasses supply every
 * label text and, through getDefaultModel, the concrete model type. setModel copies a model into
 * the fields, and getModel creates a fresh model and copies the fields back. Every text edit and
 * check box click reaches the shared MyChangeListener, which, while its flag is on, calls
 * fireStateChanged to hand one reused ChangeEvent to each listener added with addChangeListener.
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

import se.obmevo.mail.MailGetModel;
import se.obmevo.ui.LGUtil;

public abstract class MailGetSetupPane extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first fireStateChanged and reused for every later notification; being
	 * transient it is not serialized, and the null check rebuilds it afterwards.
	 */
	protected transient ChangeEvent meventChange;

	/**
	 * The abstract getText methods run here, during superclass construction, so subclass overrides
	 * execute before the subclass's own field initializers and must not rely on them.
	 * mlistenerChange is already set, because field initializers run before the constructor body.
	 */
	public MailGetSetupPane()
	{
		int iRow;
		Insets insLabel;
		Insets insInput;

		// --- Initiera fält ---

		setLayout(new GridBagLayout());

		// Labels get a 5-pixel top gap; inputs also get 5 pixels on the left to keep them off the
		// label column.
		insLabel = new Insets(5, 0, 0, 0);
		insInput = new Insets(5, 5, 0, 0);
		iRow = 0;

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

        // -- Folder --

		mlblFolder = new JLabel(getTextFolder());
		mtfFolder = new JTextField(15);
		mtfFolder.getDocument().addDocumentListener(mlistenerChange);

        // --- SSL / TLS, Host / Port ---

        iRow = 0;
		// Rows come out as SSL 0, TLS 1, host 2, port 3, user 4, password 5, folder 6; each label
		// takes column 0 and its input column 1, whose post-increment moves to the next row. The
		// first row has zero insets so the form has no top gap, and both check boxes span two
		// columns.
		LGUtil.addComp(mchbSSL, this, 0, iRow++, 2, 1,
				GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0),
				GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(mchbTLS, this, 0, iRow++, 2, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(mlblHost, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_END, 0.0, 0.0);
		// Host, user and folder stretch horizontally, while port and password keep their preferred
		// width.
		LGUtil.addComp(mtfHost, this, 1, iRow++, 1, 1,
				GridBagConstraints.HORIZONTAL, 0, 0, insInput,
				GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(mlblPort, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfPort, this, 1, iRow++, 1, 1,
				GridBagConstraints.NONE, 0, 0, insInput,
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

        // --- Folder ---

		LGUtil.addComp(mlblFolder, this, 0, iRow, 1, 1,
				GridBagConstraints.NONE, 0, 0, insLabel,
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfFolder, this, 1, iRow++, 1, 1,
				GridBagConstraints.HORIZONTAL, 0, 0, insInput,
				GridBagConstraints.LINE_START, 0.0, 0.0);
	}

	public void addChangeListener(ChangeListener listener)
	{
		// Stored in the inherited JComponent listener list under ChangeListener.class, the key
		// fireStateChanged looks for.
		listenerList.add(ChangeListener.class, listener);
	}

	protected void fireStateChanged()
	{
		Object rglistener[];

		// The array alternates class and listener entries, so the loop steps by two and checks the
		// class slot before casting the next one; with a single ChangeListener the array has
		// length 2 and the loop runs once with i = 0.
		rglistener = listenerList.getListenerList();
		if (meventChange == null)
			meventChange = new ChangeEvent(this);
		for (int i = 0; i < rglistener.length - 1; i += 2)
			if (rglistener[i] == ChangeListener.class)
				((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
		rglistener = null;
	}

	protected abstract MailGetModel getDefaultModel();

	/**
	 * Each call returns a new model filled from the current fields; the pane keeps no reference to
	 * it.
	 */
	public MailGetModel getModel()
	{
		MailGetModel mail;

		mail = getDefaultModel();
		mail.setHost(mtfHost.getText());
		
		// A port that is not an integer, such as an empty field or "abc", makes parseInt throw;
		// the exception is swallowed and setPort is skipped, so the port keeps whatever the new
		// model started with.
		try {
			mail.setPort(Integer.parseInt(mtfPort.getText()));
		} catch (Exception e) {
		}

		mail.setUseSSL(mchbSSL.isSelected());
	
		mail.setUseTLS(mchbTLS.isSelected());

		mail.setLoginUser(mtfUser.getText());
		// The password field yields a char array, which becomes a String for the model.
		mail.setLoginPassword(new String(mtfPassword.getPassword()));

		mail.setFolder(mtfFolder.getText());

		return (mail);
	}

	protected abstract String getTextFolder();

	protected abstract String getTextHost();

	protected abstract String getTextLogin();

	protected abstract String getTextPassword();

	protected abstract String getTextPort();

	protected abstract String getTextSSL();
	
	protected abstract String getTextTLS();

	/**
	 * Disabling a Swing container does not disable its children, so each label, field and check
	 * box is switched here.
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

		mlblFolder.setEnabled(f);
		mtfFolder.setEnabled(f);
	}

	/**
	 * A null model clears every text field and unchecks both boxes. The int port is shown through
	 * string concatenation, so 993 becomes "993". setText fires document events, so registered
	 * change listeners are notified while fields load; setSelected fires no action event, so the
	 * check boxes add no notification.
	 */
	public void setModel(MailGetModel mail)
	{
		mtfHost.setText(mail == null ? "" : mail.getHost());
		mtfPort.setText(mail == null ? "" : mail.getPort() + "");
		mchbSSL.setSelected(mail == null ? false : mail.isUsingSSL());
		mchbTLS.setSelected(mail == null ? false : mail.isUsingTLS());

		mtfUser.setText(mail == null ? "" : mail.getLoginUser());
		mtfPassword.setText(mail == null ? "" : mail.getLoginPassword());

		mtfFolder.setText(mail == null ? "" : mail.getFolder());
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * One instance serves every input and turns any action, document, item or change event into a
	 * single fireStateChanged call, but only while its own flag is on.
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
		 * Turning the flag off stops all forwarding until it is turned on again; it is independent
		 * of the pane's setEnabled, which only greys out components.
		 */
		public void setEnabled(boolean f)
		{
			mfEnabled = f;
		}

		private boolean mfEnabled = true;
	}

	/**
	 * Initialized here and not in the constructor body, because the constructor attaches it to
	 * every input.
	 */
	private MyChangeListener mlistenerChange = new MyChangeListener();

	private JLabel mlblHost;
	protected JTextField mtfHost;
	
	private JLabel mlblPort;
	protected JTextField mtfPort;
	
	protected JCheckBox mchbSSL;
	protected JCheckBox mchbTLS;
	
	private JLabel mlblUser;
	protected JTextField mtfUser;
	
	private JLabel mlblPassword;
	protected JPasswordField mtfPassword;

	private JLabel mlblFolder;
	protected JTextField mtfFolder;
}
