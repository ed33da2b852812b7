/*
 * Offers the REST call types other than NONE as choices, shows each with a localized label, and
 * can select one by its string value.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.RESTCallType;

public class RESTTypeComboBox extends BComboBox<RESTCallType> {

	public RESTTypeComboBox() {
		cellLeftProperty().set(TextUtil.get("restCallType"));
		setPromptText(TextUtil.get("prompt-restCallType"));
		getItems().addAll(RESTCallType.values());
		// NONE is dropped from the choices, so setType can never select it.
		getItems().remove(RESTCallType.NONE);
	}

	public void setType(String type) {
		// Selects the first item whose getValue equals type; if none matches, the current
		// selection is left as it was.
		for (RESTCallType item : getItems()) {
			if (item.getValue().equals(type)) {
				this.setValue(item);
				break;
			}
		}
	}

	@Override
	protected void updateItemImpl(BListCell<RESTCallType> cell, RESTCallType item, boolean empty) {
		super.updateItemImpl(cell, item, empty);

		// Each type's text comes from its own localized key, and types without a case keep the
		// text the base class set. Empty or null cells get their graphic cleared instead.
		if ((item != null) && !empty) {
			switch (item) {
			case DELETE:
				cell.setText(TextUtil.get("restCallType-delete"));
				break;
			case GET:
				cell.setText(TextUtil.get("restCallType-get"));
				break;
			case NONE:
				cell.setText("");
				break;
			case POST:
				cell.setText(TextUtil.get("restCallType-post"));
				break;
			case PUT:
				cell.setText(TextUtil.get("restCallType-put"));
				break;
			default:
				break;
			}
		} else {
			cell.setGraphic(null);
		}
	}
}
