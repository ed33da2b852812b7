/*
 * A combo box that offers every CorbitUserRole value, in declaration order, with localized display
 * text for the admin and read roles.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.CorbitUserRole;

public class CorbitUserRoleComboBox extends BComboBox<CorbitUserRole> {

	public CorbitUserRoleComboBox() {
		super();
		getStyleClass().add("user-role-combo");
		setPromptText(TextUtil.get("prompt-selectUserRole"));
		cellLeftProperty().set(TextUtil.get("userRole"));
		for(CorbitUserRole role : CorbitUserRole.values()) {
			getItems().add(role);
		}
	}

    @Override
    protected void updateItemImpl(final BListCell<CorbitUserRole> cell, final CorbitUserRole item, final boolean empty) {
		if(cell.getLabel() != null) {
			cell.setGraphic(cell.getLabel());
		}
        if(item != null) {
        	switch(item) {
	        	case ADMIN:
	        		cell.setText(TextUtil.get("userRole-admin"));
	        		break;
	        	case READ:
	        		cell.setText(TextUtil.get("userRole-read"));
	        		break;
				default:
					break;
        	}
        }
	}
}
