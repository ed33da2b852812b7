package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.portfolio.PortfolioFieldDefModel;

/**
 * PortfolioFieldDefComboBox is the combo box used for selecting a field in a
 * list of fields.
 * 
 */
@SuppressWarnings("nls")
public class PortfolioFieldDefComboBox extends BComboBox<PortfolioFieldDefModel> {
    /*
     * Create the combo box
     */
    public PortfolioFieldDefComboBox() {
        // How should the combo box look
        cellLeftProperty().set(TextUtil.get("field"));

        // The items are not filled here; callers must add them before setFieldName can find
        // anything.
        setPromptText(TextUtil.get("prompt-selectField"));
    }

    /**
     * Sets the field name in the combo by locating it in the list and select
     * the found item. Nothing changes if no item has the name.
     * 
     * @param strFieldName is the field to locate and select
     */
    public void setFieldName(String strFieldName) {
        // Only the first item with an equal name is selected; a null item name throws a
        // NullPointerException.
        for(PortfolioFieldDefModel item: getItems()) {
            if(item.getName().equals(strFieldName)) {
                setValue(item);
                break;
            }
        }
    }

    /*
     * Implementation of the {@link BComboBox#updateItemImpl(BListCell,Object,
     * boolean)} method
     */
    @Override
    protected void updateItemImpl(BListCell<PortfolioFieldDefModel> cell, PortfolioFieldDefModel item,
            boolean bEmpty) {
        super.updateItemImpl(cell,item,bEmpty);
        if(!bEmpty) {
            // Empty cells keep whatever text the superclass set for them.
            String strText = "";

            // Sets the text with the name of the field definition
            strText = item.getName();

            // Sets the text
            cell.setText(strText);
        }
    }
}
