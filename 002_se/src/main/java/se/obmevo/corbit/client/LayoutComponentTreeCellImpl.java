/*
 * Tree cell for layout component models that keeps hover in step in both directions. The cell's
 * own hover is written into the item's hover state, and the item's hover state is mirrored back
 * onto the cell through setHover. The text is bound to the item's human-readable text. Cells are
 * reused for different items, so updateItem detaches the listener from the previous item before
 * attaching it to the new one.
 */
package se.obmevo.corbit.client;

import com.pelbera.layout.ILayoutComponentModel;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeCell;

public class LayoutComponentTreeCellImpl
extends TreeCell<ILayoutComponentModel> {
	/* Members */
	private ChangeListener<Boolean> mlistenerHover;
	/**
	 * Remembers the item that currently carries the hover listener, so that item can be detached
	 * on the next update.
	 */
	private ILayoutComponentModel mitem;

	public LayoutComponentTreeCellImpl() {
		getStyleClass().add("layout-tree-cell");
		
		/* Pass the cell's hover state on to its item. */
		hoverProperty().addListener((observable, oldValue, newValue) -> {
			if (getItem() != null) {
				getItem().hoverStateProperty().set(newValue);
			}
		});
	}

	private ChangeListener<? super Boolean> getListenerHover() {
		// A single listener instance is created lazily. removeListener then gets the same object
		// that addListener received; a fresh instance would not be found.
		if (mlistenerHover == null) {
			mlistenerHover = new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable,
						Boolean oldValue, Boolean newValue) {
					setHover(newValue);
					
				}
			};
		}
		return mlistenerHover;
	}

	/* Overrides */
	@Override
	public void updateItem(ILayoutComponentModel item, boolean bEmpty) {
		if (mitem != null) {
			mitem.hoverStateProperty().removeListener(getListenerHover());
		}
		super.updateItem(item, bEmpty);
		
		mitem = item;
		// The text property has to be unbound first: setting a bound property throws, and binding
		// over an existing binding would replace it silently.
		textProperty().unbind();
		if (mitem != null) {
			textProperty().bind(item.componentHumanTextProperty());
			mitem.hoverStateProperty().addListener(getListenerHover());
		}
		else {
			setText("");
		}
		
	}
}
