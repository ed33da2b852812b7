/*
 * Adds edit, save and cancel round buttons to a dynamic-row list cell skin and shows each one
 * according to whether the cell is empty and whether it is being edited. When the cell's editing
 * state changes, updateChildren rebuilds the set of button children and counts them in the
 * inherited miControlButtonsPresent. layoutChildren then places the buttons from the right edge
 * leftward in the order cancel, save, add, delete, edit, and gives the width left over to the pane
 * container. The buttons are created on first use, and their click handlers call the cell's
 * startEdit, cancelEdit or commitEdit.
 */
package com.pelbera.fx.skin;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.EditableDynamicRowListCell;
import com.pelbera.fx.IEditableRowItem;
import com.pelbera.fx.RoundButton;

public class EditableDynamicRowListCellSkin<T extends IEditableRowItem> extends DynamicRowListCellSkin<T> {

	private RoundButton mbtnEdit;
	private RoundButton mbtnCancel;
	private RoundButton mbtnSave;
	
	public EditableDynamicRowListCellSkin(EditableDynamicRowListCell<T> control) {
		super(control);
		// Any change to editing, whether it starts from these buttons or elsewhere, rebuilds the
		// children so that edit swaps with save and cancel and add and delete are hidden.
		control.editingProperty().addListener((o) -> updateChildren());
	}

	protected void cancelEditRow() {
		((EditableDynamicRowListCell<T>)getSkinnable()).cancelEdit();
	}
	
	protected void editRow() {
		((EditableDynamicRowListCell<T>)getSkinnable()).startEdit();
	}
	
	/**
	 * Created once and then reused, so updateChildren and layoutChildren always work on the same
	 * instance.
	 */
	protected RoundButton getButtonCancel() {
		if(mbtnCancel == null) {
			mbtnCancel = new RoundButton(22.0f);
			mbtnCancel.setGraphic(PelberaFXUtil.createCircleIconPane(16, "cancel"));
			mbtnCancel.setOnMouseClicked((event) -> {
				cancelEditRow();
			});
		}
		return mbtnCancel;
	}
	
	protected RoundButton getButtonEdit() {
		if(mbtnEdit == null) {
			mbtnEdit = new RoundButton(22.0f);
			mbtnEdit.setGraphic(PelberaFXUtil.createCircleIconPane(16, "edit"));
			mbtnEdit.setOnMouseClicked((event) -> {
				editRow();
			});
		}
		return mbtnEdit;
	}
	
	protected RoundButton getButtonSave() {
		if(mbtnSave == null) {
			mbtnSave = new RoundButton(22.0f);
			mbtnSave.setGraphic(PelberaFXUtil.createCircleIconPane(16, "save"));
			mbtnSave.setOnMouseClicked((event) -> {
				saveRow();
			});
		}	
		return mbtnSave;
	}
	
	@Override
	public boolean isAddButtonPresent() {
		// Keeps the base rule for the add button but hides it while the cell is editing.
		if(super.isAddButtonPresent() && (!((EditableDynamicRowListCell<T>)getSkinnable()).isEditing())) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isCancelButtonPresent() {
		// Cancel and save share this rule: a non-empty cell in editing mode. On a non-empty cell,
		// edit is the exact opposite, so edit never shows together with save or cancel.
		if(!((EditableDynamicRowListCell<T>)getSkinnable()).isEmpty() && ((EditableDynamicRowListCell<T>)getSkinnable()).isEditing()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isDeleteButtonPresent() {
		if(super.isDeleteButtonPresent() && (!((EditableDynamicRowListCell<T>)getSkinnable()).isEditing())) {
			return true;
		} else {
			return false;
		}		
	}
	
	public boolean isEditButtonPresent() {
		if(!((EditableDynamicRowListCell<T>)getSkinnable()).isEmpty() && !((EditableDynamicRowListCell<T>)getSkinnable()).isEditing()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSaveButtonPresent() {
		if(!((EditableDynamicRowListCell<T>)getSkinnable()).isEmpty() && ((EditableDynamicRowListCell<T>)getSkinnable()).isEditing()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void layoutChildren(double dLeftX, double dTopY, double dW, double dH) {	
		// dX starts at the right edge and moves left by each placed button plus a 2px gap.
		double dX = dLeftX + dW;
		double dY = 0, dButtonWidth=0, dH2 = 0;
		
		if(isCancelButtonPresent()) {
			dButtonWidth = getControlButtonSize();
			dH2 = getControlButtonSize();
		
			// Vertical placement: rows taller than 30 keep the button at the top. Shorter rows
			// center it; for example, with a 22 button in a 24 row, dY = dTopY + (24 - 22) / 2 =
			// dTopY + 1.
			dX -= dButtonWidth;
			
			//only center button on short rows
			dY = dH > 30.0 ? dTopY : dTopY + (dH - dH2) / 2.0;
			getButtonCancel().resizeRelocate(dX, dY, dButtonWidth, dH2);
			
			dX -= 2;
		}
		
		if(isSaveButtonPresent()) {
			dButtonWidth = getControlButtonSize();
			dH2 = getControlButtonSize();
		
			dX -= dButtonWidth;
			
			//only center button on short rows
			dY = dH > 30.0 ? dTopY : dTopY + (dH - dH2) / 2.0;
			getButtonSave().resizeRelocate(dX, dY, dButtonWidth, dH2);
			
			dX -= 2;
		}
		
		if(isAddButtonPresent()) {
			dButtonWidth = getControlButtonSize();
			dH2 = getControlButtonSize();
		
			dX -= dButtonWidth;
			
			//only center button on short rows
			dY = dH > 30.0 ? dTopY : dTopY + (dH - dH2) / 2.0;
			getButtonAdd().resizeRelocate(dX, dY, dButtonWidth, dH2);
			
			dX -= 2;
		}	
		
		// The delete button is positioned only on non-empty cells.
		if(isDeleteButtonPresent() && !((EditableDynamicRowListCell<T>)getSkinnable()).isEmpty()) {
			dButtonWidth = getControlButtonSize();
			dH2 = getControlButtonSize();
		
			dX -= dButtonWidth;
			
			//only center button on short rows
			dY = dH > 30.0 ? dTopY : dTopY + (dH - dH2) / 2.0;
			getButtonDelete().resizeRelocate(dX, dY, dButtonWidth, dH2);
			
			dX -= 2;
		}
		
		if(isEditButtonPresent()) {
			// Together with the trailing 2px from the previous button, this leaves a 4px gap
			// before edit.
			dX-=2; //pad a little from delete
			dButtonWidth = getControlButtonSize();
			dH2 = getControlButtonSize();
		
			dX -= dButtonWidth;
			
			//only center button on short rows
			dY = dH > 30.0 ? dTopY : dTopY + (dH - dH2) / 2.0;
			getButtonEdit().resizeRelocate(dX, dY, dButtonWidth, dH2);
			
			dX -= 2;
		}
		
		// Whatever remains goes to the content pane. For example, with dLeftX = 0, dW = 200 and
		// cancel and save both of size 22: 200 - 22 - 2 - 22 - 2 = 152, floored.
		dButtonWidth = dX - dLeftX;
		getPaneContainer().resizeRelocate(dLeftX, dTopY, Math.floor(dButtonWidth), dH);
	}

	/**
	 * Asks the row item for its committed value and passes that value to the cell's commitEdit.
	 * This is reached through the save button, which appears only on a non-empty cell that is
	 * editing.
	 */
	protected void saveRow() {
		((EditableDynamicRowListCell<T>)getSkinnable()).commitEdit((T) ((EditableDynamicRowListCell<T>)getSkinnable()).getItem().commitEdit());
	}

	@Override
	protected void updateChildren() {				
		// All flags are read before the children change, so every check sees the same state.
		boolean fEditButton = isEditButtonPresent(); 
		boolean fAddButton = isAddButtonPresent(); 
		boolean fDeleteButton = isDeleteButtonPresent(); 
		boolean fSaveButton = isSaveButtonPresent(); 
		boolean fCancelButton = isCancelButtonPresent();
		miControlButtonsPresent = 0; //total buttons present
		
		// Removing every button before adding any back prevents duplicate children and makes the
		// child order match the add order below.
		getChildren().remove(getButtonCancel());
		getChildren().remove(getButtonSave());
		getChildren().remove(getButtonEdit());
		getChildren().remove(getButtonDelete());
		getChildren().remove(getButtonAdd());
		
		if(fCancelButton) {
			getChildren().add(getButtonCancel());
			miControlButtonsPresent++;
		}
		if(fSaveButton) {
			getChildren().add(getButtonSave());		
			miControlButtonsPresent++;
		}
		if(fEditButton) {
			getChildren().add(getButtonEdit());
			miControlButtonsPresent++;
		} 
		if(fDeleteButton) {
			getChildren().add(getButtonDelete());
			miControlButtonsPresent++;
		}
		if(fAddButton) {
			getChildren().add(getButtonAdd());
			miControlButtonsPresent++;
		}		
	}
}
