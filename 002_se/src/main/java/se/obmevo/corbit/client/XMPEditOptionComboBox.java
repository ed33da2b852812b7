/*
 * A combo box offering three XMP edit options in the fixed order REPLACE, APPEND, PRECEDE, with
 * each cell labelled by its human name from CorbitClientUtil.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.XMPEditOption;

public class XMPEditOptionComboBox extends BComboBox<XMPEditOption> {

	/**
	 * Constructor
	 */
	public XMPEditOptionComboBox() {
		getItems().add(XMPEditOption.REPLACE);
		getItems().add(XMPEditOption.APPEND);
		getItems().add(XMPEditOption.PRECEDE);
		cellLeftProperty().set(TextUtil.get("XMPEditOption"));
		setPromptText(TextUtil.get("prompt-XMPEditOption"));
	}

	@Override
	protected void updateItemImpl(BListCell<XMPEditOption> cell, XMPEditOption item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		// Empty cells keep whatever text the superclass set.
		if (!empty)
			cell.setText(CorbitClientUtil.getHumanName(item));
	}
}
