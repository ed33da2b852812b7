/*
 * Keeps this pane's rows in step with the system bucket manager's shared list of bucket models,
 * and writes local row changes back to the backend. A listener on the manager's list turns
 * server-side removals and additions into row removals and additions, matching rows to models by
 * VCID. The constructor also seeds rows from models that are already present. Each added row gets
 * a listener that saves its model whenever its latest-change time moves, and a row whose VCID the
 * manager does not list yet is saved at once. Removing a row asks for confirmation, and
 * itemsRemoved sends a delete to the server for each removed row.
 */
package se.obmevo.corbit.client.systembucket;

import com.pelbera.util.TextUtil;

import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import se.obmevo.corbit.client.BucketListPane;
import se.obmevo.corbit.client.BucketRow;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.CorbitTransferNavigatorContent;
import se.obmevo.corbit.client.ServerBridge;
import se.obmevo.corbit.common.BucketModel;

public class SystemBucketListPane extends BucketListPane implements CorbitTransferNavigatorContent  {


  //********************************************************************************************************************
  //***********
  //*********** Public methods
  //***********
  //********************************************************************************************************************
  public SystemBucketListPane() {
    super(null);

    getStyleClass().addAll("systembucket-list");

    // The listener is registered before the seeding below, so a model added to the manager after
    // the emptiness check still reaches itemsFromServerAdded.
    CorbitClientUtil.getSystemBucketManager().getDataModels().addListener(new ListChangeListener<BucketModel>() {
      @Override
      public void onChanged(ListChangeListener.Change<? extends BucketModel> c) {
        // One Change can carry several sub-changes, and a replaced model shows up as removed and
        // added in the same step. Removals run first: if a model with VCID X is replaced, its row
        // is dropped and a new row is built from the new model. In the other order, the add would
        // find the old row with X and skip, and the removal would then delete it, leaving no row.
        while(c.next()) {
          if(!c.getRemoved().isEmpty()) {
            itemsFromServerRemoved(c.getRemoved());
          }
          if(!c.getAddedSubList().isEmpty()) {
            itemsFromServerAdded(c.getAddedSubList());
          }
        }
      }
    });
    // Models already held before this pane existed get rows here; itemsFromServerAdded skips any
    // VCID already shown.
    if(!CorbitClientUtil.getSystemBucketManager().getDataModels().isEmpty()) {
      itemsFromServerAdded(CorbitClientUtil.getSystemBucketManager().getDataModels());
    }
  }


  //********************************************************************************************************************
  //***********
  //*********** Protected methods
  //***********
  //********************************************************************************************************************
  @Override
  public BucketModel createDefaultModel(String strTypeID) {
    return new BucketModel();
  }


  @Override
  public Node getControllerNode() {
    return null;
  }


  @Override
  protected void itemsAdded(List<? extends BucketRow> lstData) {
    super.itemsAdded(lstData);
    boolean            fFromServer = false;

    for(BucketRow row : lstData) {
      // The listener reads its row's model each time it fires, so every later change to the row
      // saves that row's current model.
      row.latestChangeTimeProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
        CorbitClientUtil.saveSystemBucketToBackend(row.getBucketModel());
      });
      //Save to server
      fFromServer = false;
      // This is a linear scan over the manager's models by VCID. Rows built from models the
      // manager already lists are not saved again, so server data is not written straight back.
      // Rows with a new VCID, such as ones made by createDefaultModel, are saved immediately.
      for(BucketModel modServer : CorbitClientUtil.getSystemBucketManager().getDataModels()) {
        if(modServer.getVCID().equals(row.getBucketModel().getVCID())) {
          fFromServer = true;
          break;
        }
      }
      if(!fFromServer) {
        CorbitClientUtil.saveSystemBucketToBackend(row.getBucketModel());
      }
    }
  }


  @Override
  public void removeRow(int iIndex) {
    Alert              alert;
    BucketRow          row      = null;
    boolean            fFromServer = false;

    // An index outside 0..size-1 or a null row is ignored, and no dialog is shown.
    if(iIndex >= 0 && iIndex < getItems().size()) {
      row = getItems().get(iIndex);
      if(row != null) {
        fFromServer = false;
        for(BucketModel modServer : CorbitClientUtil.getSystemBucketManager().getDataModels()) {
          if(modServer.getVCID().equals(row.getBucketModel().getVCID())) {
            fFromServer = true;
            break;
          }
        }
        // Only rows whose VCID the manager lists get the dialog. Any other row is left in place.
        if(fFromServer) {
          alert = new Alert(Alert.AlertType.CONFIRMATION, TextUtil.get("reallyDeleteItem") +
              CorbitClientUtil.getPrettyList(Collections.singletonList(row.getBucketModel())), ButtonType.OK, ButtonType.CANCEL);
          alert.setHeaderText("");
          alert.setTitle(TextUtil.get("confirmDelete"));
          // The dialog is owned by this pane's window, so the pane must be in a scene when
          // removeRow is called.
          alert.initOwner(getScene().getWindow());
          // The row is removed only on OK. Cancel, or closing the dialog without a choice, leaves
          // an empty Optional and the row stays.
          alert .showAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> {
            super.removeRow(iIndex);
          });
        }
      }
    }
  }


  @Override
  protected void itemsRemoved(List<? extends BucketRow> lstData) {
    super.itemsRemoved(lstData);
    for(BucketRow row : lstData) {
      ServerBridge.getCommonInstance().doDelete(row.getBucketModel());
    }
  }


  /**
   * Adds one row per model whose VCID is not already shown. Rows are added inside the loop, so a
   * VCID that appears twice in lstData also yields only one row. For example, models with VCIDs A,
   * A, B on an empty pane give rows A and B.
   */
  protected void itemsFromServerAdded(List<? extends BucketModel> lstData) {
    boolean fHasData = false;

    for(BucketModel data : lstData) {
      fHasData = false;
      for(BucketRow row : getItems()) {
        if(row.getBucketModel().getVCID().equals(data.getVCID())) {
          fHasData = true;
          break;
        }
      }
      if(!fHasData) {
        getItems().add(new BucketRow(data));
      }
    }
  }


  /**
   * Removes at most the first row per model with a matching VCID. The break also ends iteration
   * right after the list was modified.
   */
  protected void itemsFromServerRemoved(List<? extends BucketModel> lstData) {
    for(BucketModel data : lstData) {
      for(BucketRow row : getItems()) {
        if(row.getBucketModel().getVCID().equals(data.getVCID())) {
          getItems().remove(row);
          break;
        }
      }
    }
  }

 }
