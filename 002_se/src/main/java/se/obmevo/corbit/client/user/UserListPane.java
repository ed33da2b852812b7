/*
 * Lists the user manager's users sorted by name without regard to case, with a name filter,
 * sorting choices and editing in a separate window. Each cell opens the editor through its edit
 * action or a double click. The editor is a fresh UserSetupPane from the factory passed to the
 * superclass, shown in a scene that CorbitClientUtil builds. New entries start from an empty
 * CorbitUserModel. The edit window's title follows the setup pane's title, prefixed with the
 * localized word for user.
 */
package se.obmevo.corbit.client.user;

import com.pelbera.fx.ASetupListView;
import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.OkCancelListener;
import com.pelbera.util.TextUtil;

import java.util.Comparator;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.CorbitTransferNavigatorContent;
import se.obmevo.corbit.common.CorbitUserModel;

public class UserListPane extends ASetupListView<CorbitUserModel> implements CorbitTransferNavigatorContent  {


  public UserListPane() {
    // SortedList is a live view of the manager's list, so users the manager adds or removes appear
    // here without extra code. With compareToIgnoreCase, "alice" sorts before "Bob", whereas plain
    // compareTo would put "Bob" first.
    super(new SortedList<>(CorbitClientUtil.getUserManager().getDataModels(), new Comparator<CorbitUserModel>() {
      @Override
      public int compare(CorbitUserModel o1, CorbitUserModel o2) {
        return o1.getName().compareToIgnoreCase(o2.getName());
      }
    }), mod -> new UserSetupPane());
    hasControlNodeProperty().set(false);

    // Each entry pairs a localized label with a key string that identifies the sort column.
    getComboSorting().addSortingColumn(TextUtil.get("name"), "name");
    getComboSorting().addSortingColumn(TextUtil.get("userAccount"), "user.account");
    getComboSorting().addSortingColumn(TextUtil.get("email"), "user.email");
    getComboSorting().addSortingColumn(TextUtil.get("userRole"), "user.role");

    getStyleClass().addAll("user-list");
    textAddProperty().set(TextUtil.get("addNew"));
    textSaveProperty().set(TextUtil.get("save"));
    textCancelProperty().set(TextUtil.get("cancel"));
    textEditProperty().set(TextUtil.get("edit"));
    textSetupTitleProperty().set(TextUtil.get("userSetup"));
    textSearchProperty().set(TextUtil.get("search"));
    textSortingProperty().set(TextUtil.get("sorting"));
    textSearchPromptProperty().set("");
    setFilterVisible(true, false, true);
  }

  
  //********************************************************************************************************************
  //***********
  //*********** Protected methods
  //***********
  //********************************************************************************************************************

  @Override
  protected Callback<ListView<CorbitUserModel>, ListCell<CorbitUserModel>> createCellFactory()   {
      return new Callback<ListView<CorbitUserModel>, ListCell<CorbitUserModel>>() {
          @Override
          public ListCell<CorbitUserModel> call(final ListView<CorbitUserModel> param) {
              final UserListCell renderer = new UserListCell();
              // getItem() is read when the event fires, so a reused cell edits the user it shows
              // at that moment, not the one it showed when it was created.
              renderer.setOnEditAction(e -> startEdit(renderer.getItem(), null));
              renderer.addEventHandler(MouseEvent.MOUSE_CLICKED, (evt) -> {
                // Only an exact double click counts; single clicks and clicks that trigger a popup
                // do not open the editor.
                if(evt.getClickCount() == 2 && !evt.isPopupTrigger()) {
                  startEdit(renderer.getItem(), null);
                }
              });
              return renderer;
          }
      };
  }


  @Override
  public CorbitUserModel createDefaultModel(String strTypeID) {
    return new CorbitUserModel();
  }


  @Override
  protected Node createNodeEmpty() {
    return createEmptyLabel(TextUtil.get("noItemCreated"));
  }


  @Override
  protected CorbitUserModel createNewModel(String strTypeID) {
    // The type ID is ignored, so new entries and default models are both empty CorbitUserModel
    // instances.
    return createDefaultModel(strTypeID);
  }


  @Override
  protected Predicate<CorbitUserModel> createPredicate() {
    // Filtering
    final String strText = getTextFieldFilter().getText();
    // An empty or null filter yields null instead of a predicate. Otherwise only the name is
    // searched, as a substring without regard to case: "ann" matches "Joanna" but not a user whose
    // email alone contains it.
    return strText == null || strText.isEmpty() ? null : new Predicate<CorbitUserModel>() {
      @Override
      public boolean test(CorbitUserModel t) {
        String strLowerCaseFilter = strText.toLowerCase();

        if(t.getName().toLowerCase().contains(strLowerCaseFilter)) {
          return true;
        }
        return false;
      }
    };
  }


  @Override
  protected Scene createSceneForEdit(String strStageUID, ASetupPane<CorbitUserModel> pnlSetup, OkCancelListener listenerOC) {
    return CorbitClientUtil.createEditScene(strStageUID, pnlSetup, listenerOC);
  }


  @Override
  public Node getControllerNode() {
    return getPaneControl();
  }

  @Override
  protected boolean isEditingInOwnScene() {
    return true;
  }


  @Override
  protected void stageCreated(Stage stage, ASetupPane<CorbitUserModel> pnlSetup) {
    CorbitClientUtil.modifyStageHeight(stage);
    // Any earlier binding on the title is dropped before the new one is set. The binding depends
    // on windowTitleProperty, so the title is recomputed as the name is typed. If "user" resolves
    // to "User" and the pane title is "Alice", the result is "User - Alice".
    stage.titleProperty().unbind();
    stage.titleProperty().bind(Bindings.createStringBinding(() -> TextUtil.get("user") + " - " + pnlSetup.windowTitleProperty().get(), pnlSetup.windowTitleProperty()));
  }

}
