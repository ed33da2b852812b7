/*
 * Makes a dynamic row editable. A double click that is not a popup trigger starts editing. A cell
 * that moves from no row (index -1) to a row starts editing on a later FX pass. While a cell holds
 * an item, that item's editing flag is bound to whether the cell is editing it.
 */
package com.pelbera.fx;

import com.pelbera.fx.skin.EditableDynamicRowListCellSkin;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.EventHandler;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Skin;
import javafx.scene.input.MouseEvent;

public class EditableDynamicRowListCell<T extends IEditableRowItem> extends DynamicRowListCell<T> {

    public EditableDynamicRowListCell() {
        getStyleClass().addAll(DEFAULT_STYLE_CLASS);
        setAccessibleRole(AccessibleRole.LIST_ITEM);

        addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // A click count of exactly 2 reacts only to the second click of a double click,
                // and popup-trigger clicks are left to context menus.
                if (event.getClickCount() == 2 && event.isPopupTrigger() != true) {
                    startEdit();
                }
            }
        });
    }

    /**
     * Create the default {@link Skin}.
     */
    @Override
    protected Skin<?> createDefaultSkin()
        {
        return new EditableDynamicRowListCellSkin<T>(this);
        }

    @Override
    public void cancelEdit() {
        if (mfRemoveOnCancelEdit) {
            System.out.println("Wants to remove XXX");
        }
        super.cancelEdit();
    }
    
    /**
     * indexChangedImpl implementation override.
     */
    @Override
    protected void indexChangedImpl(int prevIndex, int index) {
        // The flag is cleared on every index change, so only the deferred start below, after a
        // first placement, leaves it set for cancelEdit to read.
        mfRemoveOnCancelEdit = false;
        super.indexChangedImpl(prevIndex, index);
        // Example: -1 to 3 means the cell has just been given a row. runLater waits until the
        // current update returns before it starts the edit.
        if (prevIndex == -1 && index != -1) {
            Platform.runLater(() -> {
                mfRemoveOnCancelEdit = true;
                startEdit();
            });
        }
    }

    /**
     * Update the item.
     */
    @Override
    protected void updateItem(T item, boolean bln) {
        super.updateItem(item, bln);
        // The binding depends on both the cell's editing and item properties. Once the cell is
        // reused for another item, getItem() no longer equals this item, so this item's flag falls
        // to false even if the cell goes on editing.
        if (item != null) {
            item.editingProperty().unbind();
            // The item's editing flag follows the cell while the cell holds it. Unbinding first
            // drops any binding left from a cell that held this item before.
            item.editingProperty().bind(Bindings.createBooleanBinding(() -> getItem() == item && isEditing(), editingProperty(), itemProperty()));
        }
    }

    private static final String DEFAULT_STYLE_CLASS = "editable-dynamic-list-cell";

    private boolean mfRemoveOnCancelEdit;

}
