package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.DatabaseParameterValueType;

/**
 * Lists the SQL value types a database parameter can have, in the order of the type enum.
 */
public class DatabaseParameterValueTypeComboBox extends BComboBox<DatabaseParameterValueType>
{

    public DatabaseParameterValueTypeComboBox()
    {
        cellLeftProperty().set(TextUtil.get("databaseParameterValueType"));
        setPromptText(TextUtil.get("prompt-selectDatabaseParameterValueType"));

        getItems().addAll(DatabaseParameterValueType.values());
    }



    @Override
    protected void updateItemImpl(BListCell<DatabaseParameterValueType> cell, DatabaseParameterValueType item, boolean empty)
    {
        super.updateItemImpl(cell, item, empty);

        if (empty == false)
        {
            cell.setText(CorbitClientUtil.getHumanName(item));
        }
    }
}
