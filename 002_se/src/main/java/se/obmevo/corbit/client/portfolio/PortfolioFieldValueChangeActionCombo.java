package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.portfolio.PortfolioFieldValueChangeAction;

/**
 * PortfolioFieldValueChangeActionCombo is the combo box used for
 * selecting the action when updating external metadata.
 * 
 */
public class PortfolioFieldValueChangeActionCombo extends BComboBox<PortfolioFieldValueChangeAction> {
    /**
     * Create the combo box
     */
    public PortfolioFieldValueChangeActionCombo() {
        // How should the combo box look
        cellLeftProperty().set(TextUtil.get("action"));
        // Every value of the enum is offered, in declaration order.
        setPromptText(TextUtil.get("prompt-selectAction"));
        // Fill the combo box with supported actions
        getItems().addAll(PortfolioFieldValueChangeAction.values());
    }

    /**
     * Implementation of the
     * {@link BComboBox#updateItemImpl(BListCell,Object,
     * boolean)} method
     */
    @Override
    protected void updateItemImpl(BListCell<PortfolioFieldValueChangeAction> cell,
            PortfolioFieldValueChangeAction item, boolean bEmpty) {
        super.updateItemImpl(cell,item,bEmpty);
        if(!bEmpty) {
            String strText = "";
            // The shown label comes from CorbitClientUtil rather than the enum name.
            strText = CorbitClientUtil.getHumanName(item);
            // Sets the text
            cell.setText(strText);
        }
    }
}
