/*
 * Builds an authentication form offering regular or IWA login, with domain, user and password
 * fields and a checkbox that reveals the password. Each input reports edits through the shared
 * change listener inherited from AChangePane, and the two radio buttons also run loginTypeChanged,
 * which shows the domain row only for IWA. importData and exportData move the values to and from a
 * string map under the Auth.* keys.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public abstract class AAuthenticationSetupPane extends AChangePane {

	private static final long serialVersionUID = 1L;
	private JRadioButton mrbtnLoginRegular;
	private JRadioButton mrbtnLoginIWA;
	private JLabel mlblDomain;
	private JTextField mtfDomain;
	private JLabel mlblUser;
	private JTextField mtfUser;
	private JLabel mlblPassword;
	private JPasswordField mtfPassword;
	private JCheckBox mbtnUserShowPassword;

	public AAuthenticationSetupPane() {
		// Use own action listener for changing login type
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AAuthenticationSetupPane.this.loginTypeChanged();
			}
		};

		mrbtnLoginRegular = new JRadioButton(getTextRegularLogin());
		mrbtnLoginRegular.addActionListener(al);
		mrbtnLoginRegular.addActionListener(getChangeListener());

		mrbtnLoginIWA = new JRadioButton(getTextIWALogin());
		mrbtnLoginIWA.addActionListener(al);
		mrbtnLoginIWA.addActionListener(getChangeListener());

		// The group makes the two options mutually exclusive; no option is selected until
		// importData runs or the user clicks one.
		ButtonGroup btngrp = new ButtonGroup();
		btngrp.add(mrbtnLoginRegular);
		btngrp.add(mrbtnLoginIWA);

		mlblDomain = new JLabel(getTextWindowsDomain());
		mtfDomain = new JTextField(15);
		mtfDomain.getDocument().addDocumentListener(getChangeListener());

		mlblUser = new JLabel(getTextLogin());
		mtfUser = new JTextField(15);
		mtfUser.getDocument().addDocumentListener(getChangeListener());

		mlblPassword = new JLabel(getTextPassword());
		mtfPassword = new JPasswordField(15);
		mtfPassword.getDocument().addDocumentListener(getChangeListener());

		mbtnUserShowPassword = new JCheckBox(getTextShowPassword());
		mbtnUserShowPassword.setOpaque(false);
		mbtnUserShowPassword.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// An echo char of 0 shows the typed text as is; any other value masks each
				// character, here with an asterisk.
				mtfPassword
						.setEchoChar(mbtnUserShowPassword.isSelected() ? (char) 0
								: "*".charAt(0));
			}
		});

		setLayout(new GridBagLayout());

		// The row counter advances only on the last component of a line, so the password label,
		// field and checkbox share one row.
		int iRow = 0;

		LGUtil.addComp(mrbtnLoginRegular, this, 0, iRow++, 3, 1, 0, 0, 0,
				new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1, 0);

		LGUtil.addComp(mrbtnLoginIWA, this, 0, iRow++, 3, 1, 0, 0, 0,
				new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1, 0);

		LGUtil.addComp(mlblDomain, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5,
				0, 0, 0), GridBagConstraints.LINE_END, 0, 0);

		LGUtil.addComp(mtfDomain, this, 1, iRow++, 2, 1, 0, 0, 0, new Insets(5,
				5, 0, 0), GridBagConstraints.LINE_START, 0, 0);

		LGUtil.addComp(mlblUser, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0,
				0, 0), GridBagConstraints.LINE_END, 0, 0);

		LGUtil.addComp(mtfUser, this, 1, iRow++, 2, 1, 0, 0, 0, new Insets(5,
				5, 0, 0), GridBagConstraints.LINE_START, 0, 0);

		LGUtil.addComp(mlblPassword, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(
				5, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);

		LGUtil.addComp(mtfPassword, this, 1, iRow, 1, 1, 0, 0, 0, new Insets(5,
				5, 0, 0), GridBagConstraints.LINE_START, 0, 0);

		LGUtil.addComp(mbtnUserShowPassword, this, 2, iRow++, 1, 1, 0, 0, 0,
				new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
	}

	public void exportData(Map<String, String> hs) {
		// The domain is exported only for IWA; with regular login it is written as an empty string
		// even if the hidden field still holds text.
		hs.put("Auth.loginType", mrbtnLoginIWA.isSelected() ? "IWA" : "regular");
		hs.put("Auth.login", mtfUser.getText());
		hs.put("Auth.password", new String(mtfPassword.getPassword()));
		hs.put("Auth.windowsDomain", mrbtnLoginIWA.isSelected() ? mtfDomain
				.getText() : "");
	}

	protected abstract String getTextIWALogin();

	protected abstract String getTextLogin();

	protected abstract String getTextPassword();

	protected abstract String getTextRegularLogin();

	protected abstract String getTextShowPassword();

	protected abstract String getTextWindowsDomain();

	/**
	 * A null map or missing keys give regular login and empty fields; only the exact value IWA
	 * selects IWA login.
	 */
	public void importData(Map<String, String> hs) {
		// Starting from regular makes it the result whenever the IWA test fails; the line after
		// the IWA check then sets regular to the opposite of IWA.
		mrbtnLoginRegular.setSelected(true);
		mrbtnLoginIWA.setSelected(hs != null
				&& hs.containsKey("Auth.loginType")
				&& "IWA".equals(hs.get("Auth.loginType")));
		mrbtnLoginRegular.setSelected(!mrbtnLoginIWA.isSelected());

		mtfUser.setText(hs != null && hs.containsKey("Auth.login") ? hs
				.get("Auth.login") : "");

		mtfPassword.setText(hs != null && hs.containsKey("Auth.password") ? hs
				.get("Auth.password")
				: "");

		mtfDomain.setText(hs != null && hs.containsKey("Auth.windowsDomain") ? hs
				.get("Auth.windowsDomain")
				: "");

		// setSelected raises no action event, so the listener that shows or hides the domain row
		// must be run by hand after loading.
		loginTypeChanged();

	}

	private void loginTypeChanged() {

		boolean fIWA = mrbtnLoginIWA.isSelected();

		mlblDomain.setVisible(fIWA);
		mtfDomain.setVisible(fIWA);

	}

	/**
	 * Container.setEnabled does not cascade to child components, so each control is switched
	 * explicitly.
	 */
	public void setEnabled(boolean f) {

		super.setEnabled(f);
		
		mrbtnLoginRegular.setEnabled(f);
		mrbtnLoginIWA.setEnabled(f);
		mlblDomain.setEnabled(f);
		mtfDomain.setEnabled(f);
		mlblUser.setEnabled(f);
		mtfUser.setEnabled(f);
		mlblPassword.setEnabled(f);
		mtfPassword.setEnabled(f);
		mbtnUserShowPassword.setEnabled(f);
	}
}
