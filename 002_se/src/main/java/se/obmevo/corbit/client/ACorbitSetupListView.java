/*
 * Base list view for setup items that adds a confirmed delete of the current selection, which is
 * handed to the shared ServerBridge instance. The prompt uses one message for a single item and
 * another, followed by a readable list of the items, for several.
 */
package se.obmevo.corbit.client;

import com.pelbera.IComparablePropertySetupModel;
import com.pelbera.fx.ASetupListView;
import com.pelbera.fx.ASetupPane;
import com.pelbera.util.TextUtil;

import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.util.Callback;

public abstract class ACorbitSetupListView<T extends IComparablePropertySetupModel<?>> extends ASetupListView<T> {

	public ACorbitSetupListView(ObservableList<? extends T> lstDataSource) {
		// The raw cast lets a list of a subtype of T reach the superclass constructor.
		super((ObservableList) lstDataSource);
	}
	
	public ACorbitSetupListView(ObservableList<T> lstDataSource, Callback<T, ASetupPane<T>> setupPaneFactory) {
		super(lstDataSource, setupPaneFactory);
	}

	protected void deleteSelected() {
		Alert alert = new Alert(
		    Alert.AlertType.CONFIRMATION,
		    getPaneList().getSelectionModel().getSelectedItems().size() == 1 ?
		    		TextUtil.get("reallyDeleteItem") :
		    		TextUtil.get("reallyDeleteItems") + CorbitClientUtil.getPrettyList( getPaneList().getSelectionModel().getSelectedItems())
		    ,
		    new ButtonType[] { ButtonType.OK, ButtonType.CANCEL });

		alert.setHeaderText("");
		alert.setTitle(TextUtil.get("confirmDelete"));

		// The view must already be in a scene here, since the owner comes from its window.
		alert.initOwner(getScene().getWindow());

		Optional<ButtonType> res = alert.showAndWait();

		// Only OK deletes. Cancel or closing the dialog leaves the items unchanged.
		res.filter(response -> response == ButtonType.OK).ifPresent(response -> {
			ServerBridge.getCommonInstance().doDelete(getPaneList().getSelectionModel().getSelectedItems());
		});
	}

}
