/*
 * Edits one SMTP configuration through a form with name and description, host, port, SSL and TLS
 * switches, login and sender fields. dataModelChanged copies a model into the controls,
 * updateToDataModel copies them back, and clearImpl empties them. Each form input is created
 * lazily by its getter and registers the inherited invalidation listener, so any edit is reported
 * to the base class. A test button at the bottom of the dialog opens a popover that asks for a
 * recipient. Sending copies the on-screen values into a throwaway model, posts it to the server
 * and reports the outcome in an alert.
 */
package se.obmevo.corbit.client.smtp;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.TooltipBinding;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.http.AppServerResponse;
import com.pelbera.util.TextUtil;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.NameDescription;
import se.obmevo.corbit.client.ServerBridge;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.SMTPModel;

public class SMTPSetupPane extends ASetupPane<SMTPModel> {
	private VBox mpnlContent;
	private NameDescription mpnlNameDescription;
	private Label mlblServer;
	private CustomTextField mtfServer;
	private CustomTextField mtfPort;

	/**
	 * SSL and TLS are separate switches, and nothing in this form stops both from being on at
	 * once.
	 */
	private BToggleSwitch mchbSSL;
	private BToggleSwitch mchbTLS;
	private Label mlblLogin;
	private CustomTextField mtfUserAccount;
	private CustomPasswordField mtfPassword;

	private Label mlblSender;
	private CustomTextField mtfFromName;
	private CustomTextField mtfFromEmail;
	
	private Button mbtnTest;
	/**
	 * The popover holds the recipient field with cancel and send buttons. It is built on first use
	 * and reused on later tests.
	 */
	private PopOver mpopTestEmail;
	private VBox mnodeTestEmailAddress;
	private CustomTextField mtfTestEmailAddress;
	private Button mbtnSendTestEmail;
	private Button mbtnCancelTestEmail;


	public SMTPSetupPane() {
		getStyleClass().addAll("smtp-setup");
		// Building the content pane here creates every form control through the lazy getters, so
		// the invalidation listeners exist before any model is loaded.
		this.getChildren().add(getPaneContent());

		this.windowTitleProperty().bind(getNameAndDescription().nameProperty());
		// The test button goes in the bottom area of the dialog, not in the scrolling form.
		this.dialogBottomProperty().set(getButtonTest());		
	}


	/**
	 * Checks if the model can be saved.
	 * 
	 * @return True if the user can save, otherwise false.
	 */
	@Override
	public boolean checkCanSave() {
		// Adds no checks of its own, so saving is allowed exactly when the base class allows it.
		return super.checkCanSave();
	}

	/**
	 * Resets every control backed by the model and turns both switches off. The test recipient
	 * address keeps what was typed.
	 */
	protected void clearImpl() {
		getNameAndDescription().clear();
		getTextFieldServer().clear();
		getTextFieldPort().clear();
		getTextFieldUserAccount().clear();
		getTextFieldPassword().clear();
		getTextFieldFromName().clear();
		getTextFieldFromEmail().clear();
		getToggleSSL().setSelected(false);
		getToggleTLS().setSelected(false);
	}
	
	@Override
	protected void dataModelChanged(SMTPModel model) {
		getNameAndDescription().setName(model.getName());
		getNameAndDescription().setDescription(model.getDescription());
		getTextFieldServer().setText(model.getHost());
		// The int port becomes text by concatenation, so a model port of 587 shows as "587".
		getTextFieldPort().setText(model.getPort()+"");
		getTextFieldUserAccount().setText(model.getUser());
		getTextFieldPassword().setText(model.getPassword());
		getTextFieldFromName().setText(model.getSenderName());
		getTextFieldFromEmail().setText(model.getSenderEmail());
		getToggleSSL().setSelected(model.getSSL());
		getToggleTLS().setSelected(model.getTLS());	
	}


	private Button getButtonTest() {
		if (mbtnTest==null) {
			mbtnTest = new Button();
			mbtnTest.getStyleClass().add("send-test-email");
			mbtnTest.setText(TextUtil.get("sendTestEmail")+"\u2026");
			mbtnTest.setOnAction(evt -> initiateTestEmail());
		}
		return mbtnTest;
	}
	
	
	private Button getButtonTestEmailCancel() {
		if (mbtnCancelTestEmail==null) {
			mbtnCancelTestEmail = new Button();
			mbtnCancelTestEmail.setText(TextUtil.get("cancel"));
			mbtnCancelTestEmail.setOnAction(evt -> {
				getPopTestEmail().hide();
			});
		}
		return mbtnCancelTestEmail;
	}


	private Button getButtonTestEmailSend() {
		if (mbtnSendTestEmail==null) {
			mbtnSendTestEmail = new Button();
			mbtnSendTestEmail.setText(TextUtil.get("send"));
			mbtnSendTestEmail.setOnAction(evt -> {
				// The popover is hidden before the blocking send, so it does not stay over the
				// result alert.
				getPopTestEmail().hide();
				sendTestEmail();
			});
		}
		return mbtnSendTestEmail;
	}
	
	
	public Label getLabelLogin() {
		if (mlblLogin==null) {
			mlblLogin = new Label(TextUtil.get("login"));
			mlblLogin.getStyleClass().add("title1");
		}
		return mlblLogin;
	}

	
	public Label getLabelSender() {
		if (mlblSender==null) {
			mlblSender = new Label(TextUtil.get("emailSender"));
			mlblSender.getStyleClass().add("title1");
		}
		return mlblSender;
	}

	public Label getLabelServer() {
		if (mlblServer==null) {
			mlblServer = new Label(TextUtil.get("server"));
			mlblServer.getStyleClass().add("title1");
		}
		return mlblServer;
	}

	protected NameDescription getNameAndDescription() {
		if (mpnlNameDescription==null) {
			mpnlNameDescription = new NameDescription();
			mpnlNameDescription.setMaxWidth(Double.MAX_VALUE);
			// Name and description report edits through their latest-change time rather than
			// through text properties.
			mpnlNameDescription.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlNameDescription;
	}
	
	
	protected VBox getPaneContent() {
		if (mpnlContent==null) {
			mpnlContent = new VBox();
			mpnlContent.getStyleClass().add("item-setup-root-view");
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setMaxHeight(Double.MAX_VALUE);

			// The order here is the top-to-bottom order on screen: identity, then server, then
			// login, then sender.
			mpnlContent.getChildren().addAll(
				getNameAndDescription(), 
				getLabelServer(),
				getTextFieldServer(),
				getTextFieldPort(),
				CommonFXUIUtil.createToggleContainer(getToggleSSL(), getClass().getName()+"main"),
				CommonFXUIUtil.createToggleContainer(getToggleTLS(), getClass().getName()+"main"),
				getLabelLogin(),
				getTextFieldUserAccount(),
				getTextFieldPassword(),
				getLabelSender(),
				getTextFieldFromName(),
				getTextFieldFromEmail()
			);
		}
		return mpnlContent;
	}

	public PopOver getPopTestEmail() {
		if (mpopTestEmail==null) {
			mpopTestEmail = PelberaFXUtil.createPopOver(false);
			mpopTestEmail.setContentNode(getTestEmailNode());
		}
		return mpopTestEmail;
	}
	
	
	// Falls back to port 25 when the field cannot be parsed.
	public int getPort() {
		try {
			// parseInt also fails on spaces, so " 587" yields 25, and empty or null text yields 25
			// too. Numbers outside the port range, such as 0 or 70000, are passed through
			// unchanged.
			return Integer.parseInt(getTextFieldPort().getText());
		} catch (Exception e) {
			return 25;
		}
	}


	private VBox getTestEmailNode() {
		if (mnodeTestEmailAddress==null) {
			mnodeTestEmailAddress = new VBox();
			mnodeTestEmailAddress.setSpacing(13);
			mnodeTestEmailAddress.getStyleClass().addAll("test-email-box");
			HBox pnlButton = new HBox();
			pnlButton.setSpacing(13);
			pnlButton.getStyleClass().addAll("button-box");
			pnlButton.setAlignment(Pos.CENTER_RIGHT);
			pnlButton.getChildren().addAll(getButtonTestEmailCancel(), getButtonTestEmailSend());
			mnodeTestEmailAddress.getChildren().addAll(
					getTextFieldTestEmailAddress(),
					pnlButton
			);
		}
		return mnodeTestEmailAddress;
	}


	protected CustomTextField getTextFieldFromEmail() {
		if (mtfFromEmail==null) {
			mtfFromEmail = new CustomTextField();
			mtfFromEmail.textProperty().addListener(getInvalidationListener());
			mtfFromEmail.setPromptText(TextUtil.get("smtpFromEmail"));
			mtfFromEmail.tooltipProperty().bind(new TooltipBinding(mtfFromEmail.promptTextProperty()));
		}
		return mtfFromEmail;
	}
	

	protected CustomTextField getTextFieldFromName() {
		if (mtfFromName==null) {
			mtfFromName = new CustomTextField();
			mtfFromName.textProperty().addListener(getInvalidationListener());
			mtfFromName.setPromptText(TextUtil.get("smtpFromName"));
			mtfFromName.tooltipProperty().bind(new TooltipBinding(mtfFromName.promptTextProperty()));
		}
		return mtfFromName;
	}


	protected CustomPasswordField getTextFieldPassword() {
		if (mtfPassword==null) {
			mtfPassword = new CustomPasswordField();
			mtfPassword.textProperty().addListener(getInvalidationListener());
			mtfPassword.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "password"));
			mtfPassword.setPromptText(TextUtil.get("password"));
			mtfPassword.tooltipProperty().bind(new TooltipBinding(mtfPassword.promptTextProperty()));
			// The password, port and user account fields follow the pane's own disabled state
			// through this binding. The server and sender fields have no such binding.
			mtfPassword.disableProperty().bind(disabledProperty());
		}
		return mtfPassword;
	}


	protected CustomTextField getTextFieldPort() {
		if (mtfPort==null) {
			mtfPort = new CustomTextField();
			mtfPort.textProperty().addListener(getInvalidationListener());
			mtfPort.setPrefColumnCount(6);
			mtfPort.setPromptText(TextUtil.get("port"));
			mtfPort.disableProperty().bind(disabledProperty());
			mtfPort.tooltipProperty().bind(new TooltipBinding(mtfPort.promptTextProperty()));
		}
		return mtfPort;
	}

	
	protected CustomTextField getTextFieldServer() {
		if (mtfServer==null) {
			mtfServer = new CustomTextField();
			mtfServer.textProperty().addListener(getInvalidationListener());
			mtfServer.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "server"));
			mtfServer.setPrefColumnCount(25);
			mtfServer.setPromptText(TextUtil.get("smtpServerPrompt"));
			mtfServer.tooltipProperty().bind(new TooltipBinding(mtfServer.promptTextProperty()));
		}
		return mtfServer;
	}
	
	
	/**
	 * This field registers no invalidation listener, so typing a recipient does not count as an
	 * edit of the configuration.
	 */
	protected CustomTextField getTextFieldTestEmailAddress() {
		if (mtfTestEmailAddress==null) {
			mtfTestEmailAddress = new CustomTextField();
			mtfTestEmailAddress.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "email"));
			mtfTestEmailAddress.setPrefColumnCount(25);
			mtfTestEmailAddress.setPromptText(TextUtil.get("emailAddressPrompt"));
			mtfTestEmailAddress.tooltipProperty().bind(new TooltipBinding(mtfTestEmailAddress.promptTextProperty()));
		}
		return mtfTestEmailAddress;
	}
	
	
	protected CustomTextField getTextFieldUserAccount() {
		if (mtfUserAccount==null) {
			mtfUserAccount = new CustomTextField();
			mtfUserAccount.textProperty().addListener(getInvalidationListener());
			mtfUserAccount.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "user"));
			mtfUserAccount.setPrefColumnCount(25);
			mtfUserAccount.setPromptText(TextUtil.get("userAccount"));
			mtfUserAccount.disableProperty().bind(disabledProperty());
			mtfUserAccount.tooltipProperty().bind(new TooltipBinding(mtfUserAccount.promptTextProperty()));
		}
		return mtfUserAccount;
	}

	
	public BToggleSwitch getToggleSSL() {
		if (mchbSSL==null) {
			mchbSSL = new BToggleSwitch();
			mchbSSL.setText(TextUtil.get("smtpSSL"));
			mchbSSL.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbSSL;
	}

	
	public BToggleSwitch getToggleTLS() {
		if (mchbTLS==null) {
			mchbTLS = new BToggleSwitch();
			mchbTLS.setText(TextUtil.get("smtpTLS"));
			mchbTLS.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbTLS;
	}

	
	private void initiateTestEmail() {
		// The popover is anchored to the test button that opened it.
		getPopTestEmail().show(getButtonTest());
	}


	@Override
	public void saveToBackend(SMTPModel mod) {		
		// Saving goes through the shared client utility, and the pane keeps no state about whether
		// the save succeeded.
		CorbitClientUtil.saveSMTPToBackend(mod);
	}


	@Override
	protected void sceneCreated() {
		super.sceneCreated();
	}

	
	private void sendTestEmail() {
		// The wait cursor covers the whole synchronous exchange. The catch below absorbs any
		// exception, so the reset to the default cursor at the end runs on the success, error and
		// exception paths.
		setCursor(Cursor.WAIT);
		try {
			SMTPModel smtp = new SMTPModel();
			// The form is copied into a new model, so the test uses the unsaved values on screen
			// without changing the model being edited.
			updateToDataModel(smtp);
			// The request runs on the calling thread. For a button handler that is the JavaFX
			// application thread, so the UI waits until the server answers.
			AppServerResponse response = ServerBridge.getCommonInstance().doSendTestEmail(smtp, getTextFieldTestEmailAddress().getText());
			// Only a result equal to the OK code counts as success. Any other code puts the
			// server's notifications, formatted by wrapResponseNotifications, into the error text.
			if (response.getResponseResult()==FileTrainResponseCode.OK.getCode()) {
				Alert alert = new Alert(AlertType.INFORMATION, TextUtil.get("smtpTestOK"), ButtonType.OK);
				alert.setHeaderText("");
				alert.setTitle(TextUtil.get("sendTestEmailSuccess"));
				// Owning the alert by the dialog's window keeps it in front of that dialog while
				// showAndWait blocks.
				alert.initOwner(getScene().getWindow());
				alert.showAndWait();
			} else {
				Alert alert = new Alert(AlertType.ERROR, TextUtil.get("smtpTestError", CorbitClientUtil.wrapResponseNotifications(response.getResponseNotifications())), ButtonType.OK);
				alert.setHeaderText("");
				alert.setTitle(TextUtil.get("sendTestEmailFailed"));
				alert.initOwner(getScene().getWindow());
				alert.showAndWait();
			}
			
			smtp = null;
			response = null;
		} catch (Exception e) {
			// Exceptions raised while building the model or during the request end up here, and
			// the exception's message goes into the same error text used for server failures.
			Alert alert = new Alert(AlertType.ERROR, TextUtil.get("smtpTestError", e.getMessage()), ButtonType.OK);
			alert.setHeaderText("");
			alert.setTitle(TextUtil.get("sendTestEmailFailed"));
			alert.initOwner(getScene().getWindow());
			alert.showAndWait();
		}
		setCursor(Cursor.DEFAULT);
	}


	@Override
	protected void updateToDataModel(SMTPModel model) {
		model.setName(getNameAndDescription().getName());
		model.setDescription(getNameAndDescription().getDescription());
		model.setHost(getTextFieldServer().getText());
		model.setPort(getPort());
		model.setUser(getTextFieldUserAccount().getText());
		model.setPassword(getTextFieldPassword().getText());
		model.setSenderName(getTextFieldFromName().getText());
		model.setSenderEmail(getTextFieldFromEmail().getText());
		model.setSSL(getToggleSSL().isSelected());
		model.setTLS(getToggleTLS().isSelected());
	}
}
