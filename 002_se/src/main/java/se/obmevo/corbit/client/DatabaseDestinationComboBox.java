/*
 * Combo box limited to the SID and SERVICE destinations, in that order, with a label and a prompt
 * from TextUtil and human names from CorbitClientUtil in each cell.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.DatabaseDestinationType;

public class DatabaseDestinationComboBox extends BComboBox<DatabaseDestinationType>
{

    public DatabaseDestinationComboBox()
    {
        cellLeftProperty().set(TextUtil.get("databaseConnectionDestination"));
        setPromptText(TextUtil.get("prompt-databaseConnectionDestination"));

        // The items are added by name rather than through values(), so no other constant, such as
        // NONE, appears in the list.
        getItems().add(DatabaseDestinationType.SID);
        getItems().add(DatabaseDestinationType.SERVICE);
    }



    @Override
    protected void updateItemImpl(BListCell<DatabaseDestinationType> cell, DatabaseDestinationType item, boolean empty)
    {
        super.updateItemImpl(cell, item, empty);

        // Only cells that hold an item get text; empty cells are left to the base class.
        if (empty == false)
        {
            String strText = "";

            strText = CorbitClientUtil.getHumanName(item);

            cell.setText(strText);
        }
    }
}
