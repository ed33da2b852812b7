/*
 * Combo box offering every DatabaseConnectionType except NONE, with a left label and a prompt from
 * TextUtil, and each cell showing the human name from CorbitClientUtil.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.DatabaseConnectionType;

public class DatabaseConnectionTypeComboBox extends BComboBox<DatabaseConnectionType>
{

    public DatabaseConnectionTypeComboBox()
    {
        cellLeftProperty().set(TextUtil.get("databaseType"));
        setPromptText(TextUtil.get("prompt-selectSatabaseType"));

        getItems().addAll(DatabaseConnectionType.values());
        // NONE is added by values() and then removed, so only the real connection types can be
        // picked.
        getItems().remove(DatabaseConnectionType.NONE);
    }



    @Override
    protected void updateItemImpl(BListCell<DatabaseConnectionType> cell, DatabaseConnectionType item, boolean empty)
    {
        super.updateItemImpl(cell, item, empty);

        // Empty cells keep the base rendering; only cells that hold an item get the human name.
        if (empty == false)
        {
            String strText = "";

            strText = CorbitClientUtil.getHumanName(item);

            cell.setText(strText);
        }
    }
}
