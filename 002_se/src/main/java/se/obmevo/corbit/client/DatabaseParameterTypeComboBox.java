/*
 * Combo box offering the three parameter directions INPUT, OUTPUT and INPUT_OUTPUT, with a label
 * and a prompt from TextUtil and human names from CorbitClientUtil in the cells.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.DatabaseParameterType;

public class DatabaseParameterTypeComboBox extends BComboBox<DatabaseParameterType>
{

    public DatabaseParameterTypeComboBox()
    {
        cellLeftProperty().set(TextUtil.get("databaseParameterType"));
        setPromptText(TextUtil.get("prompt-selectDatabaseParameterType"));

        // The items are added one by one in this order, so the list shows only these three
        // constants.
        getItems().add(DatabaseParameterType.INPUT);
        getItems().add(DatabaseParameterType.OUTPUT);
        getItems().add(DatabaseParameterType.INPUT_OUTPUT);
    }



    @Override
    protected void updateItemImpl(BListCell<DatabaseParameterType> cell, DatabaseParameterType item, boolean empty)
    {
        super.updateItemImpl(cell, item, empty);

        // Cells that hold an item show its human name; empty cells are left to the base class.
        if (empty == false)
        {
            String strText = "";

            strText = CorbitClientUtil.getHumanName(item);

            cell.setText(strText);
        }
    }
}
