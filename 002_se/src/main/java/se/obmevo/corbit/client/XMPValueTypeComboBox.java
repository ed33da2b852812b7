/*
 * A combo box for choosing one of nine XMP data types, each shown with a localized label looked up
 * by a key chosen per type in updateItemImpl.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.xmp.XMPDataType;

public class XMPValueTypeComboBox extends BComboBox<XMPDataType> {

	/**
	 * Constructor
	 */
	public XMPValueTypeComboBox() {
		// Items are added in display order. CI_STRING is not added, although the label switch
		// below has a case for it.
		getItems().add(XMPDataType.STRING);
		getItems().add(XMPDataType.DATE);
		getItems().add(XMPDataType.LANGUAGE);
		getItems().add(XMPDataType.BAG);
		getItems().add(XMPDataType.SEQ_STRING);
		getItems().add(XMPDataType.SEQ_DATE);
		getItems().add(XMPDataType.INT);
		getItems().add(XMPDataType.BOOLEAN);
		getItems().add(XMPDataType.REAL);
		setPromptText(TextUtil.get("prompt-XMPValueType"));
	}

	@Override
	protected void updateItemImpl(BListCell<XMPDataType> cell, XMPDataType item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		// The label is only set for non-empty cells; empty cells keep the text the superclass
		// left.
		if (!empty) {
			String strText = "";
			
			// A type with no case here keeps the empty string as its label.
			switch(item) {
			
			case CI_STRING:
				strText = TextUtil.get("XMPValueType-ci-string");
				break;
			case STRING:
				strText = TextUtil.get("XMPValueType-string");
				break;
			case DATE:
				strText = TextUtil.get("XMPValueType-date");
				break;
			case LANGUAGE:
				strText = TextUtil.get("XMPValueType-language");
				break;
			case BAG:
				strText = TextUtil.get("XMPValueType-bag");
				break;
			case SEQ_STRING:
				strText = TextUtil.get("XMPValueType-seqString");
				break;
			case SEQ_DATE:
				strText = TextUtil.get("XMPValueType-seqDate");
				break;
			case INT:
				strText = TextUtil.get("XMPValueType-int");
				break;
			case BOOLEAN:
				strText = TextUtil.get("XMPValueType-boolean");
				break;
			case REAL:
				strText = TextUtil.get("XMPValueType-real");
				break;
			}
			cell.setText(strText);
		}
	}
}
