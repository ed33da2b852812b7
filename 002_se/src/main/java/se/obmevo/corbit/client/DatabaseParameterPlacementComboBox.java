/*
 * Combo box offering every DatabaseParameterPlacementType except NONE, with a label and a prompt
 * from TextUtil, and each cell showing the human name from CorbitClientUtil.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.DatabaseParameterPlacementType;

public class DatabaseParameterPlacementComboBox extends BComboBox<DatabaseParameterPlacementType>
{

    public DatabaseParameterPlacementComboBox()
    {
        cellLeftProperty().set(TextUtil.get("databaseParameterPlacement"));
        setPromptText(TextUtil.get("prompt-selectDatabaseParameterPlacement"));

        getItems().addAll(DatabaseParameterPlacementType.values());
        // values() includes NONE, which is then removed, so a placement must be one of the real
        // types.
        getItems().remove(DatabaseParameterPlacementType.NONE);
    }



    @Override
    protected void updateItemImpl(BListCell<DatabaseParameterPlacementType> cell, DatabaseParameterPlacementType item, boolean empty)
    {
        super.updateItemImpl(cell, item, empty);

        // Only cells that hold an item get text; empty cells keep the base rendering.
        if (empty == false)
        {
            String strText = "";

            strText = CorbitClientUtil.getHumanName(item);

            cell.setText(strText);
        }
    }
}
