/*
 * Builds a JavaFX form for entering database connection settings and copies them to and from an
 * ActionDatabaseModel. Each control is created lazily by its own getter and reused afterwards, and
 * the constructor builds the whole grid, so every control exists once the pane is constructed. The
 * connection type combo drives the rest of the form: listeners and bindings on its value refill
 * the port field and enable or disable the instance field and the IWA radio. The login toggle
 * group in turn adds or removes the Windows domain field. importData, exportData and clearImpl
 * read and write the controls only through these getters and the public properties.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.common.DatabaseLoginType;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;
import se.obmevo.corbit.common.DatabaseConnectionType;
import se.obmevo.corbit.common.DatabaseDestinationType;

public class DatabaseConnectionSetupPane extends AChangePane {

  private GridPane mpnlContent;
  private DatabaseConnectionTypeComboBox mcmbConnectionType;
  private CustomTextField mtfServerAddress;
  private Label mlblServerPort;
  private CustomTextField mtfServerPort;
  private Button mbtnSetDefaultPort;
  private DatabaseDestinationComboBox mcmbDestination;
  private CustomTextField mtfDestination;
  private Label mlblInstance;
  private CustomTextField mtfInstance;

  /**
   * Created on first use by getToggleGroupLogin; both radio getters add their button to it, so the
   * two logins are mutually exclusive.
   */
  private ToggleGroup mgrpLogin;
  private RadioButton mrbtnLoginRegular;
  private RadioButton mrbtnLoginIWA;

  private HBox mpnlWindowsDomain;
  private CustomTextField mtfWindowsDomain;

  private CustomTextField mtfUser;
  private CustomPasswordField mtfPassword;

  /**
   * Filled once, when the grid is built, with the grid's direct children in the order they were
   * added.
   */
  private List<Node> mlstNodeForIndex;

  /**
   * Adding getPaneContent here creates every control through its getter, which wires up all
   * listeners and bindings before any caller can touch the properties.
   */
  public DatabaseConnectionSetupPane() {
    super();
    setMaxWidth(Double.MAX_VALUE);
    getStyleClass().add("database-connection-setup-container");
    getChildren().add(getPaneContent());
  }

  /**
   * Returns the combo's own value property, so setting it from outside runs the same port listener
   * and disable bindings as a user choice.
   */
  public ObjectProperty<DatabaseConnectionType> connectionTypeProperty() {
    return getComboConnectionType().valueProperty();
  }

  public ObjectProperty<DatabaseDestinationType> destinationTypeProperty() {
    return getComboDestination().valueProperty();
  }

  public StringProperty destinationValueProperty() {
    return getTextFieldDestination().textProperty();
  }

  @Override
  protected void clearImpl() {
    // Clearing the type disables the instance field and the IWA radio through their bindings. The
    // port is cleared explicitly below because the port listener only resets it when it still
    // holds the old default or no number.
    getComboConnectionType().getSelectionModel().clearSelection();
    getTextFieldServerAddress().clear();
    getTextFieldServerPort().clear();
    // The destination is reset to SID instead of being cleared, so after a clear the destination
    // combo still holds a value.
    getComboDestination().setValue(DatabaseDestinationType.SID);
    getTextFieldDestination().clear();
    getTextFieldInstance().clear();
    getTextFieldUser().clear();
    getTextFieldPassword().clear();
    getTextFieldWindowsDomain().clear();
    // Selecting regular login runs the toggle group listener, which removes and hides the domain
    // field.
    getToggleGroupLogin().selectToggle(getRadioLoginRegular());
  }

  public void exportData(ActionDatabaseModel mod) {
    mod.setConnectionType(getConnectionType());
    mod.setDestinationType(getDestinationType());
    mod.setSID(getDestinationValue());
    // A disabled instance field means the chosen type has no instance, so any leftover text in it
    // is exported as an empty string.
    mod.setInstance(getTextFieldInstance().isDisabled() ? "" : getTextFieldInstance().getText());
    mod.setServerAddress(getServerAddress());
    // This is -1 when the port field is empty or not an integer; see getServerPort.
    mod.setServerPort(getServerPort());
    mod.setLoginType(getLoginType());
    mod.setUser(getTextFieldUser().getText());
    mod.setPassword(getTextFieldPassword().getText());
    // Visibility follows the toggle group listener, so the domain text is exported only while IWA
    // login is selected.
    mod.setWindowsDomain(getTextFieldWindowsDomain().isVisible() ? getTextFieldWindowsDomain().getText() : "");
  }

  private Button getButtonSetDefaultPort() {
    if (mbtnSetDefaultPort == null) {
      mbtnSetDefaultPort = new Button(TextUtil.get("setDefaultPort"));
      // Fills the port with the current type's default, or empties it when no type is chosen. The
      // text change then reaches the base class listener like any typed edit.
      mbtnSetDefaultPort
          .setOnAction(evt -> getTextFieldServerPort().setText(getConnectionType() == null ? "" : getConnectionType().getDefaultPort() + ""));
    }
    return mbtnSetDefaultPort;
  }

  private DatabaseConnectionTypeComboBox getComboConnectionType() {
    if (mcmbConnectionType == null) {
      mcmbConnectionType = new DatabaseConnectionTypeComboBox();
      mcmbConnectionType.valueProperty().addListener(getInvalidationListener());
      // Overwrites the port only when the user has not entered a port of their own. For example,
      // if the old type's default is 1000 and the field reads "1000", switching to a type whose
      // default is 2000 sets "2000". If the field reads "1600", it stays unchanged. An empty field
      // also gets the new default, because getServerPort returns -1 for it.
      mcmbConnectionType.valueProperty().addListener((observable, oldValue, newValue) -> {
        if (oldValue == null || getServerPort() < 0 || oldValue.getDefaultPort() == getServerPort()) {
          getTextFieldServerPort().setText(newValue == null ? "" : newValue.getDefaultPort() + "");
        }
      });
    }
    return mcmbConnectionType;
  }

  private DatabaseDestinationComboBox getComboDestination() {
    if (mcmbDestination == null) {
      mcmbDestination = new DatabaseDestinationComboBox();
      mcmbDestination.valueProperty().addListener(getInvalidationListener());
    }
    return mcmbDestination;
  }

  public DatabaseConnectionType getConnectionType() {
    return connectionTypeProperty().get();
  }

  public DatabaseDestinationType getDestinationType() {
    return destinationTypeProperty().get();
  }

  public String getDestinationValue() {
    return destinationValueProperty().get();
  }

  private Label getLabelInstance() {
    if (mlblInstance == null) {
      mlblInstance = new Label(TextUtil.get("databaseInstance"));
      mlblInstance.disableProperty().bind(getTextFieldInstance().disabledProperty());
    }
    return mlblInstance;
  }

  private Label getLabelPort() {
    if (mlblServerPort == null) { mlblServerPort = new Label(TextUtil.get("port")); }
    return mlblServerPort;
  }

  public DatabaseLoginType getLoginType() {
    // IWA is reported only when the radio is both selected and enabled, so a selection left on a
    // disabled IWA radio still exports as REGULAR.
    return !getRadioLoginIWA().isDisable() && getRadioLoginIWA().isSelected() ? DatabaseLoginType.IWA : DatabaseLoginType.REGULAR;
  }

  private GridPane getPaneContent() {
    if (mpnlContent == null) {
      mpnlContent = new GridPane();
      mpnlContent.getStyleClass().addAll("connection-container", "database");

      // The row counter advances once per row. On label-and-field rows, only the second add uses
      // iRow++, so both nodes share that row.
      int iRow = 0;

      // combo connection type
      mpnlContent.add(getComboConnectionType(), 0, iRow++, 2, 1);

      // server address
      mpnlContent.add(getTextFieldServerAddress(), 0, iRow++, 2, 1);

      // server port
      HBox pnlPort = new HBox();
      pnlPort.setSpacing(13);
      pnlPort.getStyleClass().addAll("hbox-container", "port");
      pnlPort.getChildren().addAll(getTextFieldServerPort(), getButtonSetDefaultPort());
      mpnlContent.add(getLabelPort(), 0, iRow, 1, 1);
      mpnlContent.add(pnlPort, 1, iRow++, 1, 1);

      // radio regular login
      mpnlContent.add(getRadioLoginRegular(), 0, iRow++, 2, 1);

      // radio IWA login
      mpnlContent.add(getRadioLoginIWA(), 0, iRow++, 2, 1);

      // windows domain
      mpnlContent.add(getPaneWindowsDomain(), 0, iRow++, 2, 1);

      // user
      mpnlContent.add(getTextFieldUser(), 0, iRow++, 2, 1);

      // password
      mpnlContent.add(getTextFieldPassword(), 0, iRow++, 2, 1);

      // instance
      mpnlContent.add(getLabelInstance(), 0, iRow, 1, 1);
      mpnlContent.add(getTextFieldInstance(), 1, iRow++, 1, 1);

      // database combo and value
      HBox pnlDestination = new HBox();
      pnlDestination.setSpacing(13);
      pnlDestination.getStyleClass().addAll("hbox-container", "destination");
      pnlDestination.getChildren().addAll(getComboDestination(), getTextFieldDestination());
      mpnlContent.add(pnlDestination, 0, iRow++, 2, 1);

      // The two HBoxes count as single entries here; their own children are not included.
      nodeList().addAll(mpnlContent.getChildren());
    }
    return mpnlContent;
  }

  private HBox getPaneWindowsDomain() {
    if (mpnlWindowsDomain == null) {
      mpnlWindowsDomain = new HBox();
      mpnlWindowsDomain.getStyleClass().addAll("windows-domain-container");
      // The field starts inside its container and visible. It stays that way until the toggle
      // group's selection first changes.
      mpnlWindowsDomain.getChildren().addAll(getTextFieldWindowsDomain());
    }
    return mpnlWindowsDomain;
  }

  private RadioButton getRadioLoginRegular() {
    if (mrbtnLoginRegular == null) {
      mrbtnLoginRegular = new RadioButton(TextUtil.get("loginRegular"));
      GridPane.setFillWidth(mrbtnLoginRegular, false);
      GridPane.setHalignment(mrbtnLoginRegular, HPos.LEFT);
      getToggleGroupLogin().getToggles().add(mrbtnLoginRegular);
    }
    return mrbtnLoginRegular;
  }

  private RadioButton getRadioLoginIWA() {
    if (mrbtnLoginIWA == null) {
      mrbtnLoginIWA = new RadioButton(TextUtil.get("loginIWA"));
      // disabledProperty is also true when any ancestor is disabled. Disabling a parent of this
      // pane while IWA is selected therefore also switches the selection to regular login.
      mrbtnLoginIWA.disabledProperty().addListener((observable, oldValue, newValue) -> {
        if (newValue && mrbtnLoginIWA.isSelected()) { getToggleGroupLogin().selectToggle(getRadioLoginRegular()); }
      });
      // The radio is disabled unless a type is chosen and that type reports isIWA. With no type
      // selected, the expression is !(false), so the radio is disabled.
      mrbtnLoginIWA.disableProperty().bind(Bindings.createBooleanBinding(() -> !(getConnectionType() != null && getConnectionType().isIWA()),
          connectionTypeProperty()));
      GridPane.setFillWidth(mrbtnLoginIWA, false);
      GridPane.setHalignment(mrbtnLoginIWA, HPos.LEFT);
      getToggleGroupLogin().getToggles().add(mrbtnLoginIWA);
    }
    return mrbtnLoginIWA;
  }

  public String getServerAddress() {
    return serverAddressProperty().get();
  }

  public int getServerPort() {
    // Any failure, including an empty field, non-numeric text or a number too large for int, gives
    // -1. Callers test for a negative value to mean "no port". A typed "-5" returns -5 and is
    // treated the same way.
    try {
      return Integer.parseInt(serverPortProperty().get());
    } catch (Exception e) {
      return -1;
    }
  }

  private CustomTextField getTextFieldDestination() {
    if (mtfDestination == null) {
      mtfDestination = new CustomTextField();
      mtfDestination.textProperty().addListener(getInvalidationListener());
      GridPane.setFillWidth(mtfDestination, true);
      GridPane.setHgrow(mtfDestination, Priority.ALWAYS);
      mtfDestination.setMaxWidth(Double.MAX_VALUE);
    }
    return mtfDestination;
  }

  private CustomTextField getTextFieldInstance() {
    if (mtfInstance == null) {
      mtfInstance = new CustomTextField();
      mtfInstance.textProperty().addListener(getInvalidationListener());
      GridPane.setFillWidth(mtfInstance, true);
      GridPane.setHgrow(mtfInstance, Priority.ALWAYS);
      mtfInstance.setMaxWidth(Double.MAX_VALUE);
      mtfInstance.setPromptText(TextUtil.get("prompt-databaseInstance"));
      // Same rule as the IWA radio: the field is enabled only for a chosen type whose
      // isDatabaseInstance is true, and exportData then sends its text.
      mtfInstance
          .disableProperty()
          .bind(Bindings.createBooleanBinding(() -> !(getConnectionType() != null && getConnectionType().isDatabaseInstance()), connectionTypeProperty()));
    }
    return mtfInstance;
  }

  private CustomPasswordField getTextFieldPassword() {
    if (mtfPassword == null) {
      mtfPassword = new CustomPasswordField();
      mtfPassword.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "password"));
      mtfPassword.textProperty().addListener(getInvalidationListener());
      GridPane.setFillWidth(mtfPassword, true);
      GridPane.setHgrow(mtfPassword, Priority.ALWAYS);
      mtfPassword.setMaxWidth(Double.MAX_VALUE);
      mtfPassword.setPromptText(TextUtil.get("accountPasswordPrompt"));
    }
    return mtfPassword;
  }

  private CustomTextField getTextFieldServerAddress() {
    if (mtfServerAddress == null) {
      mtfServerAddress = new CustomTextField();
      mtfServerAddress.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "server"));
      mtfServerAddress.textProperty().addListener(getInvalidationListener());
      GridPane.setFillWidth(mtfServerAddress, true);
      GridPane.setHgrow(mtfServerAddress, Priority.ALWAYS);
      mtfServerAddress.setMaxWidth(Double.MAX_VALUE);
      mtfServerAddress.setPromptText(TextUtil.get("prompt-databaseServerAddress"));
    }
    return mtfServerAddress;
  }

  private CustomTextField getTextFieldServerPort() {
    if (mtfServerPort == null) {
      mtfServerPort = new CustomTextField();
      mtfServerPort.textProperty().addListener(getInvalidationListener());
    }
    return mtfServerPort;
  }

  private CustomTextField getTextFieldUser() {
    if (mtfUser == null) {
      mtfUser = new CustomTextField();
      mtfUser.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "user"));
      mtfUser.textProperty().addListener(getInvalidationListener());
      GridPane.setHgrow(mtfUser, Priority.ALWAYS);
      mtfUser.setMaxWidth(Double.MAX_VALUE);
      mtfUser.setPromptText(TextUtil.get("accountLoginPrompt"));
    }
    return mtfUser;
  }

  private CustomTextField getTextFieldWindowsDomain() {
    if (mtfWindowsDomain == null) {
      mtfWindowsDomain = new CustomTextField();
      mtfWindowsDomain.textProperty().addListener(getInvalidationListener());
      GridPane.setHgrow(mtfWindowsDomain, Priority.ALWAYS);
      mtfWindowsDomain.setMaxWidth(Double.MAX_VALUE);
      mtfWindowsDomain.setPromptText(TextUtil.get("prompt-windowsDomain"));
    }
    return mtfWindowsDomain;
  }

  private ToggleGroup getToggleGroupLogin() {
    if (mgrpLogin == null) {
      mgrpLogin = new ToggleGroup();

      mgrpLogin.selectedToggleProperty().addListener(getInvalidationListener());
      // The domain field is added to or removed from its container and shown or hidden with it.
      // That keeps it out of layout when IWA is not selected, and exportData tests isVisible on
      // this field to decide whether to send its text.
      mgrpLogin.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
        if (getRadioLoginIWA().equals(newValue)) {
          // Adding the field again when it is already a child would throw, so it is added only
          // when missing.
          if (!getPaneWindowsDomain().getChildren().contains(getTextFieldWindowsDomain())) {
            getPaneWindowsDomain().getChildren().add(getTextFieldWindowsDomain());
          }
          getTextFieldWindowsDomain().setVisible(true);
        } else {
          getPaneWindowsDomain().getChildren().remove(getTextFieldWindowsDomain());
          getTextFieldWindowsDomain().setVisible(false);
        }
      });
    }
    return mgrpLogin;
  }

  public void importData(ActionDatabaseModel mod) {
    // The connection type is set first. Its port listener may write a default port, which
    // setServerPort below then overwrites with the model's value. The type also updates the IWA
    // and instance bindings before the login choice is applied.
    connectionTypeProperty().set(mod.getDatabaseConnectionType());
    destinationTypeProperty().set(mod.getDatabaseDestinationType());
    destinationValueProperty().set(mod.getDatabaseSID());
    getTextFieldInstance().setText(mod.getDatabaseInstance());
    setServerAddress(mod.getDatabaseServerAddress());
    // A negative port from the model leaves the field empty; see setServerPort.
    setServerPort(mod.getDatabaseServerPort());
    getTextFieldUser().setText(mod.getDatabaseUser());
    getTextFieldPassword().setText(mod.getDatabasePassword());
    getTextFieldWindowsDomain().setText(mod.getDatabaseWindowsDomain());

    if (mod != null) {
      // If IWA is selected for a connection type without IWA support, the radio stays disabled and
      // getLoginType still reports REGULAR.
      switch (mod.getDatabaseLoginType()) {
      case REGULAR:
        getToggleGroupLogin().selectToggle(getRadioLoginRegular());
        break;
      case IWA:
        getToggleGroupLogin().selectToggle(getRadioLoginIWA());
        break;
      }
    }
  }

  private List<Node> nodeList() {
    if (mlstNodeForIndex == null) {
      mlstNodeForIndex = new ArrayList<>();
    }
    return mlstNodeForIndex;
  }

  public StringProperty serverAddressProperty() {
    return getTextFieldServerAddress().textProperty();
  }

  public StringProperty serverPortProperty() {
    return getTextFieldServerPort().textProperty();
  }

  public void setServerAddress(String str) {
    serverAddressProperty().set(str);
  }

  public void setServerPort(int iPort) {
    // A negative port is shown as an empty field, so a stored -1 and the -1 that getServerPort
    // returns for an empty field map to each other.
    serverPortProperty().set(iPort < 0 ? "" : iPort + "");
  }
}
