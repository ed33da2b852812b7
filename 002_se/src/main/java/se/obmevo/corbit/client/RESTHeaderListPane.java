/*
 * Dynamic list of REST header rows that plugs header-specific names, prefix and source node into
 * the transferable row list base class.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.TextUtil;

import javafx.scene.Node;

public class RESTHeaderListPane extends ATransferableDynamicRowList<RESTHeaderRow> {

	//==================================================
	// Constructors.
	//--------------------------------------------------
	public RESTHeaderListPane(ACorbitTransferableSetupPane<?> pnlSetup)
	{
		super(pnlSetup);
	}

	@Override
	protected RESTHeaderRow createRow(DynamicRowList<RESTHeaderRow> view)
	{
		return new RESTHeaderRow();
	}

	@Override
	protected String getTransferName(TransferableInputNode input)
	{
		// The transfer label is the localized headerName text followed by the row's key in
		// brackets, so a key of Accept gives that text plus " [Accept]".
		return TextUtil.get("headerName") + " [" + ((RESTHeaderRow) input.getInputNode().getNode()).getKey() + "]";
	}

	@Override
	protected String getTransferRowPrefix()
	{
		// Prefix for this list's transfer row identifiers, which keeps header rows apart from
		// other lists.
		return "headername.";
	}

	@Override
	protected Node getTransferSourceNode(RESTHeaderRow row)
	{
		// The row's value input, not its key, is the node offered as the transfer source.
		return row.getInputValue();
	}
}
