package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.portfolio.PortfolioTask;

/**
 * PortfolioTaskComboBox is the combo box used for selecting a task to perform
 * on external metadata.
 * 
 */
@SuppressWarnings("nls")
public class PortfolioTaskComboBox extends BComboBox<PortfolioTask> {
    /**
     * Create the combo box
     */
    public PortfolioTaskComboBox() {
        // How should the combo box look
        cellLeftProperty().set(TextUtil.get("task"));
        // The task list is filled with every enum value first, then NONE is removed below.
        setPromptText(TextUtil.get("prompt-selectTask"));
        // Fill the combo box with supported tasks
        getItems().addAll(PortfolioTask.values());
        // The NONE task is not offered
        getItems().remove(PortfolioTask.NONE);
        // Clear any selection that may have been made
        getSelectionModel().clearSelection();
    }

    @Override
    protected void updateItemImpl(BListCell<PortfolioTask> cell, PortfolioTask item, boolean bEmpty) {
        super.updateItemImpl(cell,item,bEmpty);
        if(!bEmpty) {
            String strText = "";
            // The label comes from CorbitClientUtil; empty cells keep the superclass text.
            strText = CorbitClientUtil.getHumanName(item);
            // Sets the text
            cell.setText(strText);
        }
    }
}
