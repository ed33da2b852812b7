package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.portfolio.PortfolioCatalogModel;

/**
 * The catalog combo box. Uses a catalog DTO as its registered item representation.
 */
public class PortfolioCatalogComboBox extends BComboBox<PortfolioCatalogModel> {

	/**
	 * Constructor for this class. 
	 */
	public PortfolioCatalogComboBox() {
		super();
		setPromptText(TextUtil.get("prompt-selectPortfolioCatalog"));
	}
	
	@Override
	protected void updateItemImpl(BListCell<PortfolioCatalogModel> cell, PortfolioCatalogModel item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		// A non-empty cell is expected to have a non-null item, otherwise getName() throws.
		if (!empty) {
			cell.setText(item.getName());
		}
	}

}
