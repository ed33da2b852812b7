package se.obmevo.corbit.client;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.TextUtil;

import javafx.scene.Node;

/**
 * Dynamic list of procedure parameter rows that can be transferred; each row serves as its own
 * transfer source node.
 */
public class DatabaseProcedureParameterListPane extends ATransferableDynamicRowList<DatabaseProcedureParameterRow>
{

    public DatabaseProcedureParameterListPane(ACorbitTransferableSetupPane<?> pnlSetup)
    {
        super(pnlSetup);
    }



    @Override
    protected DatabaseProcedureParameterRow createRow(DynamicRowList<DatabaseProcedureParameterRow> view)
    {
        return new DatabaseProcedureParameterRow();
    }



    @Override
    protected String getTransferName(TransferableInputNode input)
    {
        // Yields names such as "Parameter 3", so the name follows the row's current index.
        return new StringBuilder(String.valueOf(TextUtil.get("parameter"))).append(" ").append(((DatabaseProcedureParameterRow) input.getInputNode().getNode()).getIndex()).toString();
    }



    @Override
    protected String getTransferRowPrefix()
    {
        // The trailing dot separates this prefix from the row-specific part of the transfer key.
        return "database-procedure-parameter.";
    }



    @Override
    protected Node getTransferSourceNode(DatabaseProcedureParameterRow row)
    {
        return row;
    }

}
