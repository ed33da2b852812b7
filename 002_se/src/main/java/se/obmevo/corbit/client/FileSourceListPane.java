/*
 * List editor for plain strings that adds move-up and move-down buttons to the base control's
 * toolbar. Items render as their own text and new items start as empty strings. Duplicates are new
 * String objects with the same characters, every item may be deleted, and createPaneSetup supplies
 * no item viewer.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.ABListViewControl;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.ListItemViewer;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * List pane for a list of Files.
 */
public class FileSourceListPane extends ABListViewControl<String> {

	/**
	 * Both move buttons are built lazily by their getters and added to the toolbar once, by the
	 * constructor.
	 */
	private Button	mbtnMoveUp;

	private Button	mbtnMoveDown;

	/**
	 * Constructor.
	 */
	public FileSourceListPane()
	{
		// Up is added before down, matching their "first" and "last" style classes.
		getListToolbar().getItems().add( getButtonMoveUp());
		getListToolbar().getItems().add( getButtonMoveDown());
	}

	/**
	 * @see com.pelbera.fx.ABListViewControl#canDelete(java.lang.Object)
	 */
	@Override
	protected boolean canDelete( String item)
	{
		// The move buttons' disable bindings also consult canDelete, so here they depend only on
		// whether something is selected.
		return true;
	}

	/**
	 * @see com.pelbera.fx.ABListViewControl#createCellFactory()
	 */
	@Override
	protected Callback<ListView<String>, ListCell<String>> createCellFactory()
	{
		return new Callback<ListView<String>, ListCell<String>>() {
			@Override
			public ListCell<String> call( ListView<String> list)
			{
				return new ListCell<String>() {
					@Override
					protected void updateItem( String item, boolean fEmpty)
					{
						super.updateItem( item, fEmpty);
						// Empty cells get null text so that a reused cell does not keep a previous
						// string.
						setText( fEmpty ? null : item);
					}
				};
			}
		};
	}

	/**
	 * @see com.pelbera.fx.ABListViewControl#createNewItem()
	 */
	@Override
	protected String createNewItem()
	{
		return "";
	}

	/**
	 * @see com.pelbera.fx.ABListViewControl#createPaneSetup()
	 */
	@Override
	protected ListItemViewer<String> createPaneSetup()
	{
		return null;
	}

	/**
	 * Move currently selected items up or down.
	 * 
	 * @param iDeltaIndex is index delta.
	 */
	private void doMoveItems( int iDeltaIndex)
	{
		getList().getSelectionModel().getSelectedIndices();
	}

	/**
	 * @see com.pelbera.fx.ABListViewControl#duplicateItem(java.lang.Object)
	 */
	@Override
	protected String duplicateItem( String item)
	{
		// new String gives a distinct object with equal content; a null item would throw
		// NullPointerException.
		return new String( item);
	}

	/**
	 * @return move selected items one level down button
	 */
	protected Button getButtonMoveDown()
	{
		if ( mbtnMoveDown == null) {
			mbtnMoveDown = new Button();
			// Recomputed whenever the selected indices change. The button is disabled when nothing
			// is selected (index below 0) or when canDelete rejects the selected item. For
			// example, a selection at index 2 leaves it enabled.
			mbtnMoveDown.disableProperty().bind( Bindings.createBooleanBinding( () -> {
				if (!( getSelectionModel().getSelectedIndex() < 0 || !canDelete( getSelectionModel().getSelectedItem())))
					return false;
				return true;
			}, getSelectionModel().getSelectedIndices()));
			mbtnMoveDown.setGraphic( PelberaFXUtil.createCircleIconPane( 16, new String[] { "arrow-down" }));
			mbtnMoveDown.getStyleClass().addAll( new String[] {  "last" });
			// A click passes +1, the downward delta, to doMoveItems.
			mbtnMoveDown.setOnAction( ( evt) -> {
				doMoveItems( 1);
			});
		}
		return mbtnMoveDown;
	}

	/**
	 * @return move selected items one level up button
	 */
	protected Button getButtonMoveUp()
	{
		if ( mbtnMoveUp == null) {
			mbtnMoveUp = new Button();
			mbtnMoveUp.disableProperty().bind( Bindings.createBooleanBinding( () -> {
				if (!( getSelectionModel().getSelectedIndex() < 0 || !canDelete( getSelectionModel().getSelectedItem())))
					return false;
				return true;
			}, getSelectionModel().getSelectedIndices()));
			mbtnMoveUp.setGraphic( PelberaFXUtil.createCircleIconPane( 16, new String[] { "arrow-up" }));
			mbtnMoveUp.getStyleClass().addAll( new String[] { "first" });
			// A click passes -1, the upward delta, to doMoveItems.
			mbtnMoveUp.setOnAction( ( evt) -> {
				doMoveItems( -1);
			});
		}
		return mbtnMoveUp;
	}

}
