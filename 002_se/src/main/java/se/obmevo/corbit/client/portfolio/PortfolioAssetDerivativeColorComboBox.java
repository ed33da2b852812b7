/*
 * Offers every colorspace constant in a combo box and selects one by matching its string value.
 * Entries display a localized label for GRAY and the raw value for all other constants.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.portfolio.PortfolioAssetDerivativeColorspace;

/**
 * The color combo box. Uses the color space value as its item representation object ({@link PortfolioAssetDerivativeColorspace}).
 */
public class PortfolioAssetDerivativeColorComboBox extends BComboBox<PortfolioAssetDerivativeColorspace> {

	public PortfolioAssetDerivativeColorComboBox() {
		super();
		// values() returns the constants in declaration order, so the list follows the enum's own
		// order.
		getItems().addAll(PortfolioAssetDerivativeColorspace.values());
	}
	
	public void setColorspace(String strCS) {
		for (PortfolioAssetDerivativeColorspace item : getItems()) {
			// A null or unmatched string leaves the current selection unchanged, because equals
			// returns false and the loop ends without calling setValue.
			if (item.getValue().equals(strCS)) {
				setValue(item);
				break;
			}
		}
	}
	
	@Override
	protected void updateItemImpl(BListCell<PortfolioAssetDerivativeColorspace> cell, PortfolioAssetDerivativeColorspace item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		// Only non-empty cells get text here. For empty cells this method clears only the graphic
		// and leaves any other reset to the superclass call above.
		if (item != null && !empty) {
			switch (item) {
				case GRAY: cell.setText(TextUtil.get("colorspaceGray")); break;
				default: cell.setText(item.getValue()); break;
			}
		}
		else {
			cell.setGraphic(null);
		}
	}

}
