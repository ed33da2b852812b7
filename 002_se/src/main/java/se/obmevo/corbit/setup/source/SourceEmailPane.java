/*
 * Builds the setup form for an email source: a protocol combo, server address, login and password
 * fields, plus an advanced pane holding TLS, port, read flag and folder. dataModelChanged copies a
 * SourceEmailModel into the widgets, and updateToDataModel copies them back. Both then call
 * checkConnection, which starts a ConnectionThread only when the joined connection settings differ
 * from the last ones checked. The thread first tests that the host and port can be reached, then
 * opens a mail store and counts the messages in the folder. It reports each stage through
 * setConnectionStatus, which moves the work onto the FX thread.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.PelberaThread;
import com.pelbera.ThreadIDHolder;
import com.pelbera.email.EmailProtocol;
import com.pelbera.fx.BComboBox;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.StatusLabel;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;
import javafx.util.Duration;

import javax.mail.Folder;
import javax.mail.Store;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.EmailUtil;
import se.obmevo.corbit.client.workflowcomponent.source.ClientSourceEmailModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.wcomponent.source.SourceEmailModel;

/**
 * UI component for the SourceEmail.
 */
public class SourceEmailPane extends ASourceSetupPane implements ThreadIDHolder {

	/**
	 * Counts the connection checks started by this pane. It is raised just before each new
	 * ConnectionThread is built, so the latest check always holds the highest number.
	 * getCurrentThreadID reports this number for the connection thread key.
	 */
	private int CONNECTION_THREAD_ID = 0;
	/**
	 * Key for the connection-check thread kind. getCurrentThreadID answers with the counter only
	 * for this key and with 0 for any other.
	 */
	private static final String CONNECTION_THREAD_CLASS = "connectionThread";

	private CustomTextField mtfServerAddress;
	
	private BComboBox<EmailProtocol> mcmbProtocol;
	
	private CustomTextField mtfUserLogin;
	private CustomPasswordField mtfUserPassword;
	
	private StatusLabel mlblConnectionStatus;
	/**
	 * Connection string of the last check started; null until the first call of checkConnection.
	 */
	private String mstrLastConnection;	

	/**
	 * Turns off the automation and safety-margin options in the shared scan setup and collapses
	 * the advanced section. It also places the status label at the dialog bottom, where check
	 * results appear.
	 */
	public SourceEmailPane() {
		
		// no automation supported
		getScanSetupPane().showAutomatedProperty().set(false);

		// no safety margins
		getScanSetupPane().showSafetyMarginProperty().set(false);
		
		// advanced collapsed by default
		getPaneAdvancedContainer().setExpanded(false);

		// layout
		dialogBottomProperty().set(getLabelConnectionStatus());
	}
	
	@Override
	public boolean checkCanSave() {
		// Saving needs the base checks, a chosen protocol, a server address that is not blank
		// after trimming ("  " fails) and a scan setup that can save. Login and password may be
		// empty.
		if (super.checkCanSave() && getProtocol() != null && getTextFieldServerAddress().getText().trim().length() > 0 && getScanSetupPane().canSave()) {
			return true;
		} else {
			return false;
		}
	}

	private void checkConnection() {
		// A check runs only when the settings changed, so calling again with the same address,
		// port, login, password, folder and protocol starts nothing. With no editing model, both
		// strings are null: the counter still rises, but no thread is started.
		if (mstrLastConnection == null || !mstrLastConnection.equals(getConnectionString())) {
			mstrLastConnection = getConnectionString();
			// Raised before the thread is built, so the new thread carries the newest ID.
			CONNECTION_THREAD_ID++;

			if (getEditingDataModel() != null) {
				// The thread reads the editing model, not the widgets, so the model must already
				// hold the current values when this runs; updateToDataModel fills it first.
				new ConnectionThread(CONNECTION_THREAD_ID, this, CONNECTION_THREAD_CLASS, (SourceEmailModel) getEditingDataModel()).start();
			}
		}
	}

	@Override
	protected SourceEmailAdvancedPane createAdvancedContent() {
		SourceEmailAdvancedPane pnl = new SourceEmailAdvancedPane(this);
		// Changes in the advanced pane notify the same invalidation listener as the main fields.
		pnl.latestChangeTimeProperty().addListener(getInvalidationListener());
		return pnl;
	}

	@Override
	public AWorkflowSourceModel createModel() {
		return new ClientSourceEmailModel();
	}

	@Override
	protected void dataModelChanged(AWorkflowSourceModel mod) {
		// A null model leaves the widgets as they are, but the base handling, status clearing and
		// connection check still run.
		if (mod != null) {
			getTextFieldServerAddress().setText(((SourceEmailModel) mod).getServerAddress());
			getTextFieldUserLogin().setText(((SourceEmailModel) mod).getAccountLogin());
			getTextFieldUserPassword().setText(((SourceEmailModel) mod).getAccountPassword());
			// Setting the protocol fires the value listener, which may call updatePort. The port
			// is set after this, so the stored model port wins over any protocol default.
			getComboProtocol().setValue(((SourceEmailModel) mod).getProtocol());
			getPaneAdvancedContent().setTLS(((SourceEmailModel) mod).isTLS());
			getPaneAdvancedContent().setPort(((SourceEmailModel) mod).getServerPort());
			getPaneAdvancedContent().setResetReadFlag(((SourceEmailModel) mod).isKeepingReadFlag());
			getPaneAdvancedContent().setFolder(((SourceEmailModel) mod).getServerFolder());
		}

		super.dataModelChanged(mod);

		// Old statuses are removed first. If the connection string equals the last one,
		// checkConnection starts no thread and the label stays empty.
		getLabelConnectionStatus().clearStatuses();
		checkConnection();
	}
	
	@Override
	protected void fillContent(Pane pnlContent) {
		// The order of this list is the order in which the controls appear in the form.
		pnlContent.getChildren().addAll(	
				getNameAndDescription(), 
				getComboProtocol(), 
				getTextFieldServerAddress(), 
				getTextFieldUserLogin(), 
				getTextFieldUserPassword(), 
				getPaneScanningContainer(),
				getPaneAdvancedContainer());
	}

	protected BComboBox<EmailProtocol> getComboProtocol() {
		if (mcmbProtocol == null) {
			mcmbProtocol = new BComboBox<EmailProtocol>();
			// Four protocol choices in this order. No value is selected at first, so the prompt
			// text shows.
			mcmbProtocol.getItems().add(EmailProtocol.IMAP);
			mcmbProtocol.getItems().add(EmailProtocol.IMAP_SSL);
			mcmbProtocol.getItems().add(EmailProtocol.POP);
			mcmbProtocol.getItems().add(EmailProtocol.POP_SSL);
			mcmbProtocol.setCellFactory(
					new Callback<ListView<EmailProtocol>, ListCell<EmailProtocol>>() {
						@Override
						public ListCell<EmailProtocol> call(ListView<EmailProtocol> view) {
							return new ListCell<EmailProtocol>() {
								@Override
								protected void updateItem(final EmailProtocol item, boolean empty) {
									super.updateItem(item, empty);
									// The text is applied later on the FX thread, using the item
									// and the empty flag captured at the time of the call.
									Platform.runLater(() -> {
										if (item != null && !empty) {
											String strText = "";
											switch (item) {
											case POP:
												strText = TextUtil.get("pop");
												break;
											case POP_SSL:
												strText = TextUtil.get("popSSL");
												break;
											case IMAP:
												strText = TextUtil.get("imap");
												break;
											case IMAP_SSL:
												strText = TextUtil.get("imapSSL");
												break;
											default:
												break;
											}
											setText(strText);
										} else {
											setGraphic(null);
										}
									});
								}
							};
						}
					});

			// A button cell built from the same factory, with a null list view, lets the closed
			// combo show the same localized name as the list.
			mcmbProtocol.setButtonCell(mcmbProtocol.getCellFactory().call(null));
			mcmbProtocol.valueProperty().addListener(getInvalidationListener());
			// A protocol change both marks the form changed and may move the port to the new
			// protocol's default.
			mcmbProtocol.valueProperty().addListener((observable, oldValue, newValue) -> {
				updatePort(oldValue, newValue);
			});

			mcmbProtocol.setPromptText(TextUtil.get("emailProtocolPrompt"));
		}
		return mcmbProtocol;
	}

	private String getConnectionString() {
		SourceEmailModel mod = (SourceEmailModel) getEditingDataModel();
		if (mod == null) {
			return null;
		}
		// Joins address, port, login, password, folder and protocol with dashes, for example
		// "host-993-user-secret-Work-IMAP_SSL". Null parts become the text "null". Because the
		// password is part of the string, changing only the password also starts a new check.
		return new StringBuilder(String.valueOf(mod.getServerAddress())).append("-").append(mod.getServerPort()).append("-").append(mod.getAccountLogin()).append("-").append(mod.getAccountPassword()).append("-").append(mod.getServerFolder()).append("-").append(mod.getProtocol()).toString();
	}

	@Override
	public int getCurrentThreadID(String strThreadClass) {
		if (CONNECTION_THREAD_CLASS.equals(strThreadClass))
			return CONNECTION_THREAD_ID;
		return 0;
	}

	@Override
	protected String getDefaultNameFromUI() {
		// The server address text serves as the default name for the source.
		return getTextFieldServerAddress().getText();
	}

	public StatusLabel getLabelConnectionStatus() {
		if (mlblConnectionStatus == null) {
			mlblConnectionStatus = new StatusLabel();
			mlblConnectionStatus.getStyleClass().addAll("status", "connection");
		}
		return mlblConnectionStatus;
	}	

	@Override
	protected SourceEmailAdvancedPane getPaneAdvancedContent() {
		// The cast relies on createAdvancedContent having built a SourceEmailAdvancedPane.
		return (SourceEmailAdvancedPane) super.getPaneAdvancedContent();
	}
	
	public EmailProtocol getProtocol() {
		// Null until the user or a model picks a protocol; checkCanSave refuses to save in that
		// case.
		return getComboProtocol().getValue();
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.source.email");
	}

	protected CustomTextField getTextFieldServerAddress() {
		if (mtfServerAddress == null) {
			mtfServerAddress = new CustomTextField();
			mtfServerAddress.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "server"));
			// Every edit notifies the shared invalidation listener.
			mtfServerAddress.textProperty().addListener(getInvalidationListener());
			GridPane.setHgrow(mtfServerAddress, Priority.ALWAYS);
			mtfServerAddress.setMaxWidth(Double.MAX_VALUE);
			mtfServerAddress.setPromptText(TextUtil.get("emailServerAddressPrompt"));
		}
		return mtfServerAddress;
	}

	protected CustomTextField getTextFieldUserLogin() {
		if (mtfUserLogin == null) {
			mtfUserLogin = new CustomTextField();
			mtfUserLogin.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "user"));
			mtfUserLogin.textProperty().addListener(getInvalidationListener());
			GridPane.setHgrow(mtfUserLogin, Priority.ALWAYS);
			mtfUserLogin.setMaxWidth(Double.MAX_VALUE);
			mtfUserLogin.setPromptText(TextUtil.get("accountLoginPrompt"));
		}
		return mtfUserLogin;
	}

	protected CustomPasswordField getTextFieldUserPassword() {
		if (mtfUserPassword == null) {
			mtfUserPassword = new CustomPasswordField();
			mtfUserPassword.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "password"));
			mtfUserPassword.textProperty().addListener(getInvalidationListener());
			GridPane.setHgrow(mtfUserPassword, Priority.ALWAYS);
			mtfUserPassword.setMaxWidth(Double.MAX_VALUE);
			mtfUserPassword.setPromptText(TextUtil.get("accountPasswordPrompt"));
		}
		return mtfUserPassword;
	}

	@Override
	protected void sceneCreated() {
		super.sceneCreated();
	}

	public void setConnectionStatus(Node graphic, String strStatus, String strTooltip) {		
		// ConnectionThread calls this from its own thread. The call posts itself back through
		// runLater, so the label and tooltip are changed only on the FX thread.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> setConnectionStatus(graphic, strStatus, strTooltip));
			return;
		}
		// Statuses build up on the label until dataModelChanged clears them.
		getLabelConnectionStatus().addStatus(graphic, strStatus);
		Tooltip tip = new Tooltip();
		tip.setText(strTooltip);
		Tooltip.install(getLabelConnectionStatus(), strTooltip == null ? null : tip);
	}
	
	private void updatePort(EmailProtocol oldValue, EmailProtocol newValue) {
		int iPort = getPaneAdvancedContent().getPort();
		// Replaces the port only when it is unset (zero or less) or still equals the old
		// protocol's default, so a port the user typed in is kept. For example, a port equal to
		// the IMAP default moves to the IMAP_SSL default when that protocol is picked, while 2525
		// stays. Clearing the protocol sets -1.
		if (iPort <= 0 || (oldValue != null && oldValue.getDefaultPort() == iPort)) {
			getPaneAdvancedContent().setPort(newValue == null ? -1 : newValue.getDefaultPort());
		}
	}

	/**
	 * Copies every widget value into the model; the cast assumes a SourceEmailModel.
	 */
	@Override
	protected void updateToDataModel(AWorkflowSourceModel mod) {
		((SourceEmailModel) mod).setServerAddress(getTextFieldServerAddress().getText());
		((SourceEmailModel) mod).setAccountLogin(getTextFieldUserLogin().getText());
		((SourceEmailModel) mod).setAccountPassword(getTextFieldUserPassword().getText());
		((SourceEmailModel) mod).setProtocol(getProtocol());
		((SourceEmailModel) mod).setTLS(getPaneAdvancedContent().isTLS());
		((SourceEmailModel) mod).setServerPort(getPaneAdvancedContent().getPort());
		((SourceEmailModel) mod).setKeepReadFlag(getPaneAdvancedContent().isResetReadFlag());
		((SourceEmailModel) mod).setServerFolder(getPaneAdvancedContent().getFolder());
		
		super.updateToDataModel(mod);

		// Runs after the model is filled, so the check compares and tests the values just entered.
		checkConnection();
	}
	
	//
	// connection
	//
	public class ConnectionThread extends PelberaThread {

		/**
		 * The model whose settings are tested. It is only assigned in the constructor and is read
		 * throughout runImpl.
		 */
		private SourceEmailModel mmod;

		private StackPane miconError;
		private StackPane miconOk;
		private StackPane miconProcessing;

		public ConnectionThread(int iID, SourceEmailPane pnl, String strThreadKey, SourceEmailModel mod) {
			// Passes the ID, this pane as the ID holder, the thread key and a display name to
			// PelberaThread.
			super(iID, pnl, strThreadKey, "Email test connection"); //$NON-NLS-1$
			mmod = mod;
		}

		public StackPane getIconError() {
			if (miconError == null) {
				miconError = PelberaFXUtil.createCircleIconPane(16, "error");
			}
			return miconError;
		}

		public StackPane getIconOk() {
			if (miconOk == null) {
				miconOk = PelberaFXUtil.createCircleIconPane(16, "ok");
			}
			return miconOk;
		}

		public StackPane getIconProcessing() {
			if (miconProcessing == null) {
				miconProcessing = PelberaFXUtil.createCircleIconPane(16, "processing");

				// Once first requested, the processing icon turns a full circle every 1000 ms
				// without end. The animation starts when the icon is created.
				RotateTransition transition = new RotateTransition(Duration.millis(1000), miconProcessing);
				transition.setFromAngle(0);
				transition.setToAngle(360);
				transition.setCycleCount(Timeline.INDEFINITE);
				transition.playFromStart();
			}
			return miconProcessing;
		}

		public SourceEmailModel getModel() {
			return mmod;
		}

		@Override
		public void runImpl() {
			// An empty server address skips all network work and posts an empty status with no
			// icon.
			if (getModel().getServerAddress().length() > 0) {
				try {
					// Waits 450 ms before showing any progress. An InterruptedException from any
					// sleepAndCheck ends the run through the matching catch, without a status.
					sleepAndCheck(450);
					SourceEmailPane.this.setConnectionStatus(getIconProcessing(), TextUtil.get("connectionStartedAtServerAndPort", getModel().getServerAddress(), String.valueOf(getModel().getServerPort())), null);

					sleepAndCheck(50);
					// First checks that the address and port can be reached, with a limit of 5000.
					// Credentials are tried only after this succeeds.
					if (CommonUtil.isConnectionOk(getModel().getServerAddress(), getModel().getServerPort(), 5000)) {
						SourceEmailPane.this.setConnectionStatus(getIconProcessing(), TextUtil.get("connectionServerOkCheckingUser"), null);

						try {
							sleepAndCheck(50);
							// Opens the store from the model's settings with a limit of 4000. Any
							// failure here other than an interrupt is reported as an
							// authentication error.
							Store store = EmailUtil.openConnection(getModel(), 4000);

							Folder folder = null;
							try {
								// An empty folder setting falls back to "INBOX".
								folder = store.getFolder(getModel().getServerFolder().length() > 0 ? getModel().getServerFolder() : "INBOX"); //$NON-NLS-1$
								// Reading the message count proves the folder can be opened; the
								// count appears in the success status.
								int iMessageCount = folder.getMessageCount();
								SourceEmailPane.this.setConnectionStatus(getIconOk(), TextUtil.get("connectionEmailServerOk", folder.getFullName(), String.valueOf(iMessageCount)), null);
							} catch (Exception e) {
								SourceEmailPane.this.setConnectionStatus(getIconError(), TextUtil.get("connectionEmailServerErrorFolder", folder.getFullName()), e.getLocalizedMessage());
							}

							// Folder and store are closed separately and close errors are ignored,
							// so one failure doesn't stop the other close. close(false) does not
							// expunge deleted messages.
							try {
								if (folder != null)
									folder.close(false);
							} catch (Exception e) {
							}
							try {
								store.close();
							} catch (Exception e) {
							}
							
						} catch (InterruptedException eInt) {
							// Thread stopped	
						} catch (Exception e) {
							// Pauses again before posting the error; an interrupt here leaves this
							// block.
							sleepAndCheck(50);
							SourceEmailPane.this.setConnectionStatus(getIconError(), TextUtil.get("connectionServerErrorAuthentication"), e.getLocalizedMessage());
						}
					} else {
						// The host or port could not be reached, so no login is tried.
						SourceEmailPane.this.setConnectionStatus(getIconError(), TextUtil.get("connectionServerError", getModel().getServerAddress(), String.valueOf(getModel().getServerPort())), null);
					}
				} catch (InterruptedException eInt) {
					// Thread stopped	
				} catch (Exception e) {
					// Any other failure in the outer block is shown as a server error, with the
					// exception message as tooltip.
					SourceEmailPane.this.setConnectionStatus(getIconError(), TextUtil.get("connectionServerError", getModel().getServerAddress(), String.valueOf(getModel().getServerPort())), e.getLocalizedMessage());
				}
			} else {
				SourceEmailPane.this.setConnectionStatus(null, "", null); //$NON-NLS-1$
			}
		}
	}
}
