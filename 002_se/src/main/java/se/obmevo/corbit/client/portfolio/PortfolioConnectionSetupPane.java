package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.TextUtil;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.common.portfolio.PortfolioLoginType;

/**
 * PortfolioConnectionSetupPane is used to enter credentials to connect to the
 * portfolio system.
 * 
 */
@SuppressWarnings("nls")
public class PortfolioConnectionSetupPane extends AChangePane {
    /**
     * Creates a PortfolioConnectionSetupPane
     */
    public PortfolioConnectionSetupPane() {
        // The content is built once here; the credential fields are added later by updateLoginType
        // when a login toggle is selected.
        getStyleClass().addAll("connection-setup-container","portfolio");
        getChildren().add(getPaneContent());
    }
    /**
     * Implementation of the {@link AChangePane#clearImpl()} method.
     */
    @Override
    protected void clearImpl() {
        getTextFieldServerAddress().clear();
        getTextFieldServerPort().clear();
        
        getTextFieldLoginUserName().clear();
        getTextFieldPassword().clear();
        getTextFieldLoginAPIKey().clear();

        // Selecting the API key toggle fires the group listener, which swaps the visible fields so
        // the API key field shows after a clear.
        getToggleGroupLogin().selectToggle(getRadioLoginAPIKey());
    }

    /**
     * Created lazily on first use and reused afterwards, like the other controls of this pane.
     */
    private Label getLabelPort() {
        if(mlblServerPort==null) {
            mlblServerPort = new Label(TextUtil.get("port"));
        }
        return mlblServerPort;
    }

    /**
     * Returns the LoginAPIKey previously set with the
     * {@link #setLoginAPIKey(String)} method or entered in the pane.
     * 
     * @return the login API key
     */
    public String getLoginAPIKey() {
        return getTextFieldLoginAPIKey().getText();
    }

    /**
     * Returns the LoginType previously set with the
     * {@link #setLoginType(PortfolioLoginType)} method or selected in the pane.
     * 
     * @return the login type
     */
    public PortfolioLoginType getLoginType() {
        // Any state other than the API key button being selected, including no selection at all,
        // reports USER.
        if(getRadioLoginAPIKey().isSelected()) {
            return PortfolioLoginType.API;
        }
        return PortfolioLoginType.USER;
    }

    /**
     * Only the server address, port row and login type row are added here; the credential fields
     * are appended after them by updateLoginType, so they always come last.
     */
    private VBox getPaneContent() {
        if(mpnlContent==null) {
            mpnlContent = new VBox();
            mpnlContent.getStyleClass().addAll("connection-container","portfolio");
            
            HBox pnlPort = new HBox();
            pnlPort.setAlignment(Pos.CENTER_LEFT);
            pnlPort.setSpacing(13);
            pnlPort.getStyleClass().addAll("hbox-container","port");
            pnlPort.getChildren().addAll(getLabelPort(),getTextFieldServerPort());
            
            HBox pnlLoginType = new HBox();
            pnlLoginType.setAlignment(Pos.CENTER_LEFT);
            pnlLoginType.setSpacing(13);
            pnlLoginType.getStyleClass().addAll("hbox-container","login-type");
            pnlLoginType.getChildren().addAll(getRadioLoginAPIKey(),getRadioLoginUser());
            
            // The credential fields are not added here; until a toggle is selected none of them is
            // shown.
            mpnlContent.getChildren().addAll(getTextFieldServerAddress(),pnlPort,pnlLoginType);
        }
        return mpnlContent;
    }

    /**
     * Returns the Password previously set with the {@link #setPassword(String)}
     * method or entered in the pane.
     * 
     * @return the password
     */
    public String getPassword() {
        return getTextFieldPassword().getText();
    }

    /**
     * Returns the radio button that is used in deciding between login with API key
     * or with user name and password.
     * 
     * @return the radio button in deciding between login with API key or with user
     *         name and password.
     */
    public RadioButton getRadioLoginAPIKey() {
        if(mrbtnLoginAPIKey==null) {
            mrbtnLoginAPIKey = new RadioButton(TextUtil.get("loginAPIKey"));
            // Joining the group here means the button can only be reached already grouped, so the
            // two buttons stay mutually exclusive.
            getToggleGroupLogin().getToggles().add(mrbtnLoginAPIKey);
        }
        return mrbtnLoginAPIKey;
    }

    /**
     * Returns the radio button that is used in deciding between login with user
     * name and password or with API key.
     * 
     * @return the radio button in deciding between login with user name and
     *         password or with API key.
     */
    public RadioButton getRadioLoginUser() {
        if(mrbtnLoginUser==null) {
            mrbtnLoginUser = new RadioButton(TextUtil.get("loginUser"));
            getToggleGroupLogin().getToggles().add(mrbtnLoginUser);
        }
        return mrbtnLoginUser;
    }

    /**
     * Returns the ServerAddress previously set with the
     * {@link #setServerAddress(String)} method or entered in the pane.
     * 
     * @return the server address
     */
    public String getServerAddress() {
        return getTextFieldServerAddress().getText();
    }

    /**
     * Returns the ServerPort previously set with the
     * {@link #setServerPort(int)} method or entered in the pane.
     * 
     * @return the server port, or -1 if it is not a valid number
     */
    public int getServerPort() {
        try {
            // Any parse failure, including an empty field or a number too large for an int, yields
            // -1, the same value setServerPort turns back into an empty field.
            return Integer.parseInt(getTextFieldServerPort().getText());
        } catch(Exception ex) {
            return -1;
        }
    }

    private CustomTextField getTextFieldLoginAPIKey() {
        if(mtfLoginAPIKey==null) {
            mtfLoginAPIKey = new CustomTextField();
            mtfLoginAPIKey.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "key"));
            // Each field reports text changes to the change listener of the base pane so edits
            // mark the pane as changed.
            mtfLoginAPIKey.textProperty().addListener(getInvalidationListener());
            GridPane.setHgrow(mtfLoginAPIKey, Priority.ALWAYS);
            mtfLoginAPIKey.setMaxWidth(Double.MAX_VALUE);
            mtfLoginAPIKey.setPromptText(TextUtil.get("prompt-apiKey"));
        }
        return mtfLoginAPIKey;
    }

    private CustomTextField getTextFieldLoginUserName() {
        if(mtfUserLogin==null) {
            mtfUserLogin = new CustomTextField();
            mtfUserLogin.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "user"));
            mtfUserLogin.textProperty().addListener(getInvalidationListener());
            GridPane.setHgrow(mtfUserLogin, Priority.ALWAYS);
            mtfUserLogin.setMaxWidth(Double.MAX_VALUE);
            mtfUserLogin.setPromptText(TextUtil.get("accountLoginPrompt"));
        }
        return mtfUserLogin;
    }

    private CustomPasswordField getTextFieldPassword() {
        if(mtfUserPassword==null) {
            mtfUserPassword = new CustomPasswordField();
            mtfUserPassword.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "password"));
            mtfUserPassword.textProperty().addListener(getInvalidationListener());
            GridPane.setHgrow(mtfUserPassword, Priority.ALWAYS);
            mtfUserPassword.setMaxWidth(Double.MAX_VALUE);
            mtfUserPassword.setPromptText(TextUtil.get("accountPasswordPrompt"));
        }
        return mtfUserPassword;
    }

    /**
     * Returns the text field that holds the server address.
     * 
     * @return the text field that holds the server address
     */
    public CustomTextField getTextFieldServerAddress() {
        if(mtfServerAddress==null) {
            mtfServerAddress = new CustomTextField();
            mtfServerAddress.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "server"));
            mtfServerAddress.textProperty().addListener(getInvalidationListener());
            GridPane.setHgrow(mtfServerAddress, Priority.ALWAYS);
            mtfServerAddress.setMaxWidth(Double.MAX_VALUE);
            mtfServerAddress.setPromptText(TextUtil.get("prompt-databaseServerAddress"));
        }
        return mtfServerAddress;
    }

    private CustomTextField getTextFieldServerPort() {
        if(mtfServerPort==null) {
            mtfServerPort = new CustomTextField();
            // No upper bound is checked here; values like 99999 parse fine and are returned as is.
            mtfServerPort.textProperty().addListener(getInvalidationListener());
        }
        return mtfServerPort;
    }

    /**
     * Returns the toggle group used for the radio buttons that are used in
     * deciding between login with API key or with user name and password.
     * 
     * @return the toggle group for the radio buttons that are used in deciding
     *         between login with API key or with user name and password.
     */
    public ToggleGroup getToggleGroupLogin() {
        if(mgrpLogin==null) {
            mgrpLogin = new ToggleGroup();
            // Two listeners: one marks the pane changed, the other swaps the credential fields
            // shown.
            mgrpLogin.selectedToggleProperty().addListener(getInvalidationListener());
            mgrpLogin.selectedToggleProperty().addListener((ChangeListener<Toggle>) (
                    (observable, oldValue, newValue) -> {
                        // Runs on every toggle change, including programmatic ones from clearImpl
                        // and setLoginType.
                        updateLoginType();
                    }));
        }
        return mgrpLogin;
    }

    /**
     * Returns the user name previously set with the {@link #setUser(String)}
     * method or entered in the pane.
     * 
     * @return the user name
     */
    public String getUser() {
        return getTextFieldLoginUserName().getText();
    }

    /**
     * Sets the LoginAPIKey in the text field that holds the API key.
     * 
     * @param strLoginAPIKey is the login API key
     */
    public void setLoginAPIKey(String strLoginAPIKey) {
        getTextFieldLoginAPIKey().setText(strLoginAPIKey);
    }

    /**
     * Sets the LoginType in the right place of the pane.
     * 
     * @param type is the login type.
     *            <ul>
     *            <li>{@link PortfolioLoginType#USER}</li>
     *            <li>{@link PortfolioLoginType#API}</li>
     *            </ul>
     */
    public void setLoginType(PortfolioLoginType type) {
        // A null type throws a NullPointerException from the switch; other values leave the
        // selection unchanged.
        switch(type) {
        case API:
            getToggleGroupLogin().selectToggle(getRadioLoginAPIKey());
            break;

        case USER:
            getToggleGroupLogin().selectToggle(getRadioLoginUser());
            break;
        default:
            break;
        }
    }

    /**
     * Sets the Password in the text field that holds the account password.
     * 
     * @param strPassword is the password
     */
    public void setPassword(String strPassword) {
        getTextFieldPassword().setText(strPassword);
    }

    /**
     * Sets the ServerAddress in the text field that holds the server address.
     * 
     * @param strServerAddress is the server address
     */
    public void setServerAddress(String strServerAddress) {
        getTextFieldServerAddress().setText(strServerAddress);
    }

    /**
     * Sets the port in the panel. A negative port clears the field.
     * 
     * @param iPort is the port
     */
    public void setServerPort(int iPort) {
        // For example -1 gives an empty field and 8080 gives "8080".
        getTextFieldServerPort().setText(iPort<0?"":iPort+"");
    }

    /**
     * Sets the user name in the text field that holds the account user name.
     * 
     * @param strUser is the user name
     */
    public void setUser(String strUser) {
        getTextFieldLoginUserName().setText(strUser);
    }

    // Shows either the API key field or the user name and password fields
    private void updateLoginType() {
        if(getRadioLoginAPIKey().isSelected()) {
            // Removing a node that is not present is a no-op, so this is harmless on the first
            // switch.
            getPaneContent().getChildren().remove(getTextFieldLoginUserName());
            getPaneContent().getChildren().remove(getTextFieldPassword());
            getPaneContent().getChildren().add(getTextFieldLoginAPIKey());
        } else {
            getPaneContent().getChildren().remove(getTextFieldLoginAPIKey());
            // Adding after removal keeps each node in the list once; the fields land at the end in
            // the order user name then password.
            getPaneContent().getChildren().add(getTextFieldLoginUserName());
            getPaneContent().getChildren().add(getTextFieldPassword());
        }
    }

    private CustomTextField mtfServerAddress;
    private VBox mpnlContent;
    private Label mlblServerPort;
    private CustomTextField mtfServerPort;
    private RadioButton mrbtnLoginUser;
    private RadioButton mrbtnLoginAPIKey;
    private ToggleGroup mgrpLogin;
    private CustomTextField mtfUserLogin;
    private CustomPasswordField mtfUserPassword;
    private CustomTextField mtfLoginAPIKey;
}
