/*
 * Edit form for one user: name and description, account, password, email and role, stacked top to
 * bottom in a VBox. Each control is created lazily by its getter on first call and hooked to the
 * superclass's invalidation listener, so any edit is reported. The account, password and role
 * controls are also disabled together with the pane. dataModelChanged copies a model into the
 * controls, updateToDataModel copies the controls back into a model, clearImpl empties them, and
 * saveToBackend passes the model to CorbitClientUtil.
 */
package se.obmevo.corbit.client.user;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.TooltipBinding;
import com.pelbera.util.TextUtil;

import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.CorbitUserRoleComboBox;
import se.obmevo.corbit.client.NameDescription;
import se.obmevo.corbit.common.CorbitUserModel;

public class UserSetupPane extends ASetupPane<CorbitUserModel> {

  //********************************************************************************************************************
  //***********
  //*********** Member variables
  //***********
  //********************************************************************************************************************
  // Components
  private VBox                   mpnlContent;
  /**
   * Each component field stays null until its getter first runs, so other code should go through
   * the getters, not the fields.
   */
  private NameDescription        mpnlNameDescription;
  private CustomTextField        mtfUserAccount;
  private CustomPasswordField    mtfPassword;
  private CustomTextField        mtfEmail;
  private CorbitUserRoleComboBox mcmbRole;
  

  //********************************************************************************************************************
  //***********
  //*********** Public methods
  //***********
  //********************************************************************************************************************
  public UserSetupPane() {
    getStyleClass().addAll("user-setup");
    // getPaneContent calls every control getter, so all controls exist once the constructor
    // finishes.
    getChildren().add(getPaneContent());
    // The window title follows the name as it is typed; UserListPane adds its own prefix to it.
    windowTitleProperty().bind(getNameAndDescription().nameProperty());
  }


  @Override
  public boolean checkCanSave() {
    // Adds no checks of its own beyond those of the superclass.
    return super.checkCanSave();
  }


  @Override
  protected void clearImpl() {
    getNameAndDescription().clear();
    getTextFieldUserAccount().clear();
    getTextFieldPassword().clear();
    getTextFieldEmail().clear();
    getComboRole().getSelectionModel().clearSelection();
  }


  @Override
  protected void dataModelChanged(CorbitUserModel model) {
    // The model must not be null. Setting text or value here may fire the controls' invalidation
    // listeners, just as typing does.
    getNameAndDescription().setName(model.getName());
    getNameAndDescription().setDescription(model.getDescription());
    getTextFieldUserAccount().setText(model.getLogin());
    getTextFieldPassword().setText(model.getPassword());
    getTextFieldEmail().setText(model.getEmail());
    getComboRole().setValue(model.getRole());
  }


  //********************************************************************************************************************
  //***********
  //*********** Protected methods
  //***********
  //********************************************************************************************************************
  protected CorbitUserRoleComboBox getComboRole() {
    if(mcmbRole == null) {
      mcmbRole = new CorbitUserRoleComboBox();
      // A role change is reported through the same listener as text edits.
      mcmbRole.valueProperty().addListener(getInvalidationListener());
      mcmbRole.disableProperty().bind(disabledProperty());
      // The tooltip text follows the combo's prompt text.
      mcmbRole.tooltipProperty().bind(new TooltipBinding(mcmbRole.promptTextProperty()));
    }
    return mcmbRole;
  }


  protected NameDescription getNameAndDescription() {
    if(mpnlNameDescription == null) {
      mpnlNameDescription = new NameDescription();
      mpnlNameDescription.setMaxWidth(Double.MAX_VALUE);
      // The name part reports edits through its latest-change time, not through a text property.
      mpnlNameDescription.latestChangeTimeProperty().addListener(getInvalidationListener());
    }
    return mpnlNameDescription;
  }


  protected VBox getPaneContent() {
    if(mpnlContent == null) {
      mpnlContent = new VBox();
      mpnlContent.getStyleClass().add("item-setup-root-view");
      mpnlContent.setMaxWidth(Double.MAX_VALUE);
      mpnlContent.setMaxHeight(Double.MAX_VALUE);
      // The order of the children is the on-screen order, from top to bottom.
      mpnlContent.getChildren().addAll(getNameAndDescription(), getTextFieldUserAccount(), getTextFieldPassword(), getTextFieldEmail(), getComboRole());
    }
    return mpnlContent;
  }


  protected CustomTextField getTextFieldEmail() {
    if(mtfEmail == null) {
      mtfEmail = new CustomTextField();
      mtfEmail.textProperty().addListener(getInvalidationListener());
      mtfEmail.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "email"));
      mtfEmail.setPromptText(TextUtil.get("email"));
      mtfEmail.tooltipProperty().bind(new TooltipBinding(mtfEmail.promptTextProperty()));
    }
    return mtfEmail;
  }


  protected CustomPasswordField getTextFieldPassword() {
    if(mtfPassword == null) {
      mtfPassword = new CustomPasswordField();
      mtfPassword.textProperty().addListener(getInvalidationListener());
      mtfPassword.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "password"));
      mtfPassword.setPromptText(TextUtil.get("password"));
      mtfPassword.tooltipProperty().bind(new TooltipBinding(mtfPassword.promptTextProperty()));
      mtfPassword.disableProperty().bind(disabledProperty());
    }
    return mtfPassword;
  }


  protected CustomTextField getTextFieldUserAccount() {
    if(mtfUserAccount == null) {
      mtfUserAccount = new CustomTextField();
      mtfUserAccount.textProperty().addListener(getInvalidationListener());
      mtfUserAccount.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "user"));
      // Sets the preferred width to about 25 characters.
      mtfUserAccount.setPrefColumnCount(25);
      mtfUserAccount.setPromptText(TextUtil.get("userAccount"));
      mtfUserAccount.disableProperty().bind(disabledProperty());
      mtfUserAccount.tooltipProperty().bind(new TooltipBinding(mtfUserAccount.promptTextProperty()));
    }
    return mtfUserAccount;
  }


  @Override
  public void saveToBackend(CorbitUserModel mod) {
    // The setup pane delegates the save itself to CorbitClientUtil.
    CorbitClientUtil.saveUserToBackend(mod);
  }


  @Override
  protected void sceneCreated() {
    super.sceneCreated();
  }


  @Override
  protected void updateToDataModel(CorbitUserModel model) {
    // This mirrors dataModelChanged field for field. With no role selected, getValue returns null
    // and the model's role is set to null. The password is copied exactly as typed.
    model.setName(getNameAndDescription().getName());
    model.setDescription(getNameAndDescription().getDescription());
    model.setLogin(getTextFieldUserAccount().getText());
    model.setPassword(getTextFieldPassword().getText());
    model.setEmail(getTextFieldEmail().getText());
    model.setRole(getComboRole().getValue());
  }

}
