package se.obmevo.corbit.client;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.TextUtil;

import javafx.scene.Node;

/**
 * Dynamic list of the buckets a query result is put in that can be transferred; each row serves
 * as its own transfer source node.
 */
public class DatabaseQueryResultBucketListPane extends ATransferableDynamicRowList<DatabaseResultBucketRow>
{

    public DatabaseQueryResultBucketListPane(ACorbitTransferableSetupPane<?> pnlSetup)
    {
        super(pnlSetup);
    }



    @Override
    protected DatabaseResultBucketRow createRow(DynamicRowList<DatabaseResultBucketRow> view)
    {
        return new DatabaseResultBucketRow();
    }



    @Override
    protected String getTransferName(TransferableInputNode input)
    {
        // Yields names such as "Parameter 3", so the name follows the row's current index.
        return new StringBuilder(String.valueOf(TextUtil.get("bucket"))).append(" ").append(((DatabaseResultBucketRow) input.getInputNode().getNode()).getIndex()).toString();
    }



    @Override
    protected String getTransferRowPrefix()
    {
        // The trailing dot separates this prefix from the row-specific part of the transfer key.
        return "database-query-result-bucket.";
    }



    @Override
    protected Node getTransferSourceNode(DatabaseResultBucketRow row)
    {
        return row;
    }

}
