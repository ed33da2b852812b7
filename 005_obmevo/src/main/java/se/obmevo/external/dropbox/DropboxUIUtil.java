/*
 * Runs an interactive Dropbox OAuth flow from a Swing application and returns an access token.
 * updateAccessToken builds app info from a key and secret and asks the Dropbox SDK for an
 * authorization URL without a redirect. It then shows AuthDialog, a modal dialog where the user
 * can open that URL and paste back the code. The dialog's OK action stores the trimmed code and
 * hides the window, and getAuthCode returns it once the blocking setVisible call returns.
 * updateAccessToken then exchanges the code for a token, and all dialog texts come from a
 * DropboxUITextHolder.
 */
package se.obmevo.external.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.json.JsonReadException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.obmevo.ui.DialogBottomPane;
import se.obmevo.ui.LDialog;
import se.obmevo.ui.LGUtil;

public class DropboxUIUtil {
	
	public static class AuthDialog extends LDialog {
		private static final long serialVersionUID = 1L;
		/**
		 * Set only by the OK action, so it stays null when the dialog is left with Cancel;
		 * getAuthCode turns that null into an empty string.
		 */
		String mstrAuthCode;
		
		private JTextField mtfAuthCode;
		
		private Action mactionOk;
		
		public AuthDialog(Window wnd, String strAuthURL, DropboxUITextHolder text) {
			// Application-modal so that setVisible(true) in getAuthCode blocks until the dialog is
			// hidden; the empty title is replaced in createGUI.
			super(wnd, "", Dialog.ModalityType.APPLICATION_MODAL);
			
			createGUI(strAuthURL, text);
		}
		
		@Override
		public void closeWindow() {
			// Only hides the dialog, which releases the blocked setVisible call in getAuthCode;
			// disposing is left to updateAccessToken.
			setVisible(false);
		}
		
		protected void createGUI(final String strAuthURL, DropboxUITextHolder text) {
			int				iRow = 0;
			final JPanel	pnlMain = new JPanel();
			JLabel			lblTitle;
			JLabel			lblInfo;
			JLabel			lblURL;
			JTextField		tfURL;
			JButton			btnURL;
			JLabel			lblAuthCode;
			JButton			btnCancel;
			JButton			btnOk;
			
			pnlMain.setLayout(new GridBagLayout());
			
			setTitle(text.getTextDropboxAuthentication());
			
			lblTitle = text.createTitleLabel(text.getTextDropboxAuthentication());
			// When the look and feel defines no DividerColor, the border falls back to the panel
			// background, so the divider line blends in.
			lblTitle.setBorder(new MatteBorder(0, 0, 1, 0, UIManager.getColor("DividerColor") == null ? UIManager.getColor("Panel.background") : UIManager.getColor("DividerColor")));
			lblInfo = new JLabel(text.getTextDropboxAuthenticationSteps());
			lblInfo.setForeground(UIManager.getColor("Infotext.foreground") == null ? UIManager.getColor("Label.foreground") : UIManager.getColor("Infotext.foreground"));
			lblURL = new JLabel(text.getTextURL());
			tfURL = new JTextField(60);
			tfURL.setText(strAuthURL);
			btnURL = new JButton(text.getTextOpen() + "\u2026");
			btnURL.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					LGUtil.showURL(strAuthURL);
				}
			});
			lblAuthCode = new JLabel(text.getTextAuthorizationCode());
			mtfAuthCode = new JTextField(30);
			// Every edit re-evaluates the OK state, so OK cannot be used while the code field is
			// blank.
			mtfAuthCode.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					updateState();
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					updateState();
				}
				@Override
				public void changedUpdate(DocumentEvent e) {
					updateState();
				}
			});
			btnCancel = new JButton(text.getTextCancel());
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					closeWindow();
				}
			});
			// The shared OK action is created here with its real label; the later calls from
			// updateState pass "" but get this cached instance back, so the label is kept.
			btnOk = new JButton(getActionOk(text.getTextOk()));
			
			final DialogBottomPane pnlButton = new DialogBottomPane();
			pnlButton.setLayout(new GridBagLayout());
			LGUtil.addComp(btnCancel, pnlButton, 0, 0, 1, 1, 0, 0,
					0,
					new Insets(13, 0, 13, 0),
					GridBagConstraints.LINE_END, 1, 0);
			LGUtil.addComp(btnOk, pnlButton, 1, 0, 1, 1, 0, 0,
					0,
					new Insets(13, 5, 13, 13),
					GridBagConstraints.LINE_END, 0, 0);
			
			// Rows are title, info, URL row (label, field, open button), code row, a filler label
			// spanning all three columns with fill BOTH, then the button bar.
			iRow = 0;
			LGUtil.addComp(lblTitle, pnlMain, 0, iRow++, 3, 1, GridBagConstraints.HORIZONTAL, 0, 0,
					new Insets(21, 21, 0, 21),
					GridBagConstraints.LINE_START, 1, 0);
			LGUtil.addComp(lblInfo, pnlMain, 0, iRow++, 3, 1, 0, 0, 0,
					new Insets(8, 21, 0, 21),
					GridBagConstraints.LINE_START, 1, 0);
			LGUtil.addComp(lblURL, pnlMain, 0, iRow, 1, 1, 0, 0, 0,
					new Insets(21, 21, 0, 0), GridBagConstraints.LINE_END, 0, 0);
			LGUtil.addComp(tfURL, pnlMain, 1, iRow, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0,
					new Insets(21, 5, 0, 0), GridBagConstraints.LINE_START, 1, 0);
			LGUtil.addComp(btnURL, pnlMain, 2, iRow++, 1, 1, 0, 0, 0,
					new Insets(21, 5, 0, 21), GridBagConstraints.LINE_START, 0, 0);
			LGUtil.addComp(lblAuthCode, pnlMain, 0, iRow, 1, 1, 0, 0, 0,
					new Insets(21, 21, 0, 0), GridBagConstraints.LINE_END, 0, 0);
			LGUtil.addComp(mtfAuthCode, pnlMain, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0,
					new Insets(21, 5, 0, 21), GridBagConstraints.LINE_START, 1, 0);
			LGUtil.addComp(new JLabel(""), pnlMain, 0, iRow++, 3, 1, GridBagConstraints.BOTH, 0, 0,
					new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1, 1);
			LGUtil.addComp(pnlButton, pnlMain, 0, iRow++, 3, 1, GridBagConstraints.HORIZONTAL, 0, 0,
					new Insets(13, 0, 0, 0), GridBagConstraints.LINE_START, 1, 0);
			
			setContentPane(pnlMain);
			pack();
			
			// Enter in the dialog triggers OK, but only while the action is enabled.
			getRootPane().setDefaultButton(btnOk);
			
			// The code field starts empty, so this first call disables OK.
			updateState();
		}
		
		/**
		 * Created once and cached; strText only takes effect on the first call.
		 */
		private Action getActionOk(final String strText) {
			if (mactionOk == null) {
				mactionOk = new AbstractAction(strText) {
					private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent event) {
						mstrAuthCode = getAuthCodeInput();
						closeWindow();
					}
				};
			}
			return(mactionOk);
		}
		
		public String getAuthCode() {
			// Blocks until the modal dialog is closed
			setVisible(true);
			// Yields "" after Cancel, so callers only need to test the length.
			return(mstrAuthCode == null ? "" : mstrAuthCode.trim());
		}
		
		final String getAuthCodeInput() {
			return(mtfAuthCode.getText().trim());
		}
		
		final void updateState() {
			String strCode = getAuthCodeInput();
			// For example, input "  " trims to "", length 0, which disables OK; " abc " trims to
			// "abc", which enables it.
			getActionOk("").setEnabled(strCode.length() > 0);
		}
		
	}
	
	public interface DropboxUITextHolder {
		public String getTextDropboxAuthentication();
		public String getTextDropboxAuthenticationSteps();
		public String getTextURL();
		public String getTextOpen();
		public String getTextOk();
		public String getTextCancel();
		public String getTextAuthorizationCode();
		
		public JLabel createTitleLabel(String strTitle);
	}
	
	/**
	 * Returns the access token, or null if the key/secret JSON cannot be read, the user cancels or
	 * submits no code, or the exchange fails. Read and exchange errors are only printed to stderr.
	 */
	public static String updateAccessToken(String strKey, String strSecret, Window wndOwner, Component cmpRelative, DropboxUITextHolder text) {
		DbxAppInfo			appInfo = null;
		DbxAuthFinish		authFinish = null;
		
		AuthDialog				dlg = null;
		
		DbxRequestConfig	requestConfig;
		DbxWebAuth			webAuth;
		DbxWebAuth.Request	webAuthRequest;
		
		String			strAuthorizeUrl = null;
		String			strCode = null;
		
		try {
			try {
				// Key and secret are inserted into the JSON text as they are, so a quote or
				// backslash in either makes reading fail and the method returns null.
				appInfo = DbxAppInfo.Reader.readFully("{\"key\" : \"" + strKey + "\", " + "\"secret\" : \"" + strSecret + "\"}");
			} catch (JsonReadException e) {
				System.err.println("Error reading key/secret: " + e.getMessage());
			}
			if (appInfo != null) {
				requestConfig = new DbxRequestConfig("authorize");
				webAuth = new DbxWebAuth(requestConfig, appInfo);
				// With no redirect, Dropbox shows the code to the user in the browser, and the
				// user copies it into the dialog.
				webAuthRequest = DbxWebAuth.newRequestBuilder().withNoRedirect().build();
				strAuthorizeUrl = webAuth.authorize(webAuthRequest);
				dlg = new AuthDialog(wndOwner, strAuthorizeUrl, text);
				dlg.setLocationRelativeTo(cmpRelative);
				// Blocks here until the modal dialog is hidden by OK or Cancel.
				strCode = dlg.getAuthCode();
				if ((strCode != null) && (strCode.length() > 0)) {
					try {
						// Exchanges the pasted code for the token; on DbxException authFinish
						// stays null.
						authFinish = webAuth.finishFromCode(strCode);
					} catch (DbxException e) {
						System.err.println("Error when authorizing Dropbox app: " + e.getMessage());
					}
				}
			}
		} finally {
			// Runs even if an exception escapes authorize or the dialog, so the dialog is always
			// released once it has been created.
			if (dlg != null) {
				dlg.dispose();
				dlg = null;
			}
			strCode = null;
			strAuthorizeUrl = null;
			webAuthRequest = null;
			webAuth = null;
			requestConfig = null;
			appInfo = null;
		}
		
		return(authFinish == null ? null : authFinish.getAccessToken());
	}

}
