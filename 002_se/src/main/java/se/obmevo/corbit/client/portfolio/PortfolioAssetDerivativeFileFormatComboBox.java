/*
 * Offers every file format constant in a combo box and selects one by matching its string value.
 * Entries display the raw value, except MR_SID, which gets a fixed spelling.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;

import se.obmevo.corbit.common.portfolio.PortfolioAssetDerivativeFileFormat;

/**
 * The file format combo box. Uses the file format value as its item representation object ({@link PortfolioAssetDerivativeFileFormat}).
 */
public class PortfolioAssetDerivativeFileFormatComboBox extends BComboBox<PortfolioAssetDerivativeFileFormat> {

	public PortfolioAssetDerivativeFileFormatComboBox() {
		super();
		getItems().addAll(PortfolioAssetDerivativeFileFormat.values());
	}
	
	public void setFileFormat(String fileFormat) {
		for (PortfolioAssetDerivativeFileFormat item : getItems()) {
			// A null or unmatched string leaves the current selection unchanged, since no item's
			// value equals it.
			if (item.getValue().equals(fileFormat)) {
				setValue(item);
				break;
			}
		}
	}
	
	@Override
	protected void updateItemImpl(BListCell<PortfolioAssetDerivativeFileFormat> cell, PortfolioAssetDerivativeFileFormat item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		if (item != null && !empty) {
			switch (item) {
				// This label is a fixed literal, not a TextUtil lookup, so it is the same in every
				// locale.
				case MR_SID: cell.setText("MrSID"); break;
				default: cell.setText(item.getValue()); break;
			}
		}
		else {
			// Empty or null cells clear only the graphic here.
			cell.setGraphic(null);
		}
	}

}
