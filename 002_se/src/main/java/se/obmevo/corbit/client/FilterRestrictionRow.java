/*
 * Shows one filter restriction as a row: a combo box of restriction setup panes beside a slide box
 * that holds the pane for the selected type. Choosing an entry in the combo box swaps the pane in
 * the slide box and moves a shared change listener from the old pane to the new one. As a result,
 * edits inside the shown pane and type changes both stamp the row's latest change time. The row
 * serves as its own display node and keeps an index property for the list that holds it.
 * setRestriction restores a saved model into the matching pane, and getRestriction builds a model
 * from the selected one.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.IRowItem;
import com.pelbera.fx.SlideBox;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.common.FilterRestrictionModel;

public class FilterRestrictionRow extends StackPane implements IRowItem {

   /**
    * Created once and reused, so the very instance added to a pane's change time property can
    * later be removed from it again.
    */
   private ChangeListener<? super Number> mlistenerUpdate;



   private LongProperty mpropLatestChange;



   private IntegerProperty mpropIndex;



   private HBox mpnlContent;



   private BComboBox<FilterRestrictionSetup> mcmbType;



   private SlideBox mpnlSetup;



   private FilterRestrictionSetup mpnlCurrent;



   private ObjectProperty<Node> mpropDisplay;



   /**
    * The list must hold at least one setup, because its first item is selected at once; that
    * selection fires the value listener, which puts the pane into the slide box.
    */
   public FilterRestrictionRow(List<FilterRestrictionSetup> lstRestriction) {
      super();
      setMaxWidth(Double.MAX_VALUE);
      getStyleClass().add("filter-restriction-row");
      getChildren().add(getPaneContent());
      getComboType().getItems().addAll(lstRestriction);
      getComboType().setValue(getComboType().getItems().get(0));
   }

   @Override
   public ObjectProperty<Node> displayProperty() {
      if (mpropDisplay == null) {
         mpropDisplay = new SimpleObjectProperty<Node>(this, "display", this); //$NON-NLS-1$
      }
      return mpropDisplay;
   }

   private BComboBox<FilterRestrictionSetup> getComboType() {
      if (mcmbType == null) {
         mcmbType = new BComboBox<>();
         mcmbType.getStyleClass().add("types");
         mcmbType.setCellFactory((e) -> {
            return new ListCell<FilterRestrictionSetup>() {

               @Override
               protected void updateItem(FilterRestrictionSetup item, boolean empty) {
                  super.updateItem(item, empty);
                  Platform.runLater(() -> {
                     if (item == null || empty) {
                        setGraphic(null);
                     } else {
                        setText(item.getHumanName());
                     }
                  });
               }
            };
         });
         // The button cell comes from the same factory, so the closed combo box shows the selected
         // type's human name just as the drop-down list does.
         mcmbType.setButtonCell(mcmbType.getCellFactory().call(null));

         mcmbType.valueProperty().addListener((ChangeListener<FilterRestrictionSetup>) (observable, oldValue, newValue) -> {
            showRestrictionSetup(mcmbType.getValue());
         });
      }
      return mcmbType;
   }

   @Override
   public int getIndex() {
      return indexProperty().get();
   }

   private ChangeListener<? super Number> getListenerUpdate() {
      if (mlistenerUpdate == null) {
         mlistenerUpdate = new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
               updateLatestChange();
            }
         };
      }
      return mlistenerUpdate;
   }

   private HBox getPaneContent() {
      if (mpnlContent == null) {
         mpnlContent = new HBox();
         mpnlContent.setMaxWidth(Double.MAX_VALUE);
         mpnlContent.setAlignment(Pos.TOP_LEFT);
         mpnlContent.getStyleClass().add("content");
         mpnlContent.getChildren().add(getComboType());
         mpnlContent.getChildren().add(getPaneSetup());
         HBox.setHgrow(getPaneSetup(), Priority.ALWAYS);
      }
      return mpnlContent;
   }

   private SlideBox getPaneSetup() {
      if (mpnlSetup == null) {
         mpnlSetup = new SlideBox();
         mpnlSetup.setMaxWidth(Double.MAX_VALUE);
         mpnlSetup.setSide(SlideBox.ExpandSource.LEFT);
         mpnlSetup.setTransitionDuration(0);
         mpnlSetup.getStyleClass().add("setup-container");
      }
      return mpnlSetup;
   }

   public FilterRestrictionModel getRestriction() {
      // Each call builds a new model from the selected pane's current controls; null comes back
      // only when nothing is selected.
      return getComboType().getValue() == null ? null : getComboType().getValue().getRestrictionModel();
   }

   @Override
   public IntegerProperty indexProperty() {
      if (mpropIndex == null) {
         mpropIndex = new SimpleIntegerProperty(this, "index");
      }
      return mpropIndex;
   }

   @Override
   public LongProperty latestChangeTimeProperty() {
      if (mpropLatestChange == null) {
         // Starts at the creation time, so a row that was never edited still has a change time.
         mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis()); //$NON-NLS-1$
      }
      return mpropLatestChange;
   }

   @Override
   public void setIndex(int iIndex) {
      indexProperty().set(iIndex);
   }

   /**
    * The first pane whose restriction ID equals the model's ID receives the model before it is
    * selected, so it is already filled when it becomes visible; with no match the selection and
    * all panes stay as they were.
    */
   public void setRestriction(FilterRestrictionModel restriction) {
      String strID = restriction == null ? "" : restriction.getRestrictionID(); //$NON-NLS-1$
      for (FilterRestrictionSetup pnl : getComboType().getItems()) {
         if (strID.equals(pnl.getRestrictionID())) {
            pnl.setRestrictionModel(restriction);
            getComboType().setValue(pnl);
            break;
         }
      }
      strID = null;
   }

   private void showRestrictionSetup(FilterRestrictionSetup restriction) {
      // Selecting the pane that is already shown returns early, so the change time is not bumped.
      if (mpnlCurrent != null && mpnlCurrent.equals(restriction)) {
         return;
      }
      mpnlCurrent = restriction;
      switchSetupPaneAndShow();
      updateLatestChange();
   }

   /**
    * Removing the shared listener from the old content before adding it to the new leaves only the
    * shown pane able to update this row's change time. When the combo box has no value, its first
    * item is used instead.
    */
   private void switchSetupPaneAndShow() {
      FilterRestrictionSetup pnl = (FilterRestrictionSetup) getPaneSetup().getContent();
      if (pnl != null) {
         pnl.latestChangeTimeProperty().removeListener(getListenerUpdate());
      }

      // Insert the new content
      pnl = getComboType().getValue() == null ? getComboType().getItems().get(0) : getComboType().getValue();
      if (pnl != null) {
         pnl.latestChangeTimeProperty().addListener(getListenerUpdate());
      }

      getPaneSetup().setContent(pnl);
   }

   private void updateLatestChange() {
      latestChangeTimeProperty().set(System.currentTimeMillis());
      latestChangeTimeProperty().get();
   }
}
