/*
 * Holds a growable list of REST parameter rows and tells the transfer support how to name each
 * row, which prefix its rows use and which control acts as a row's transfer source.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.TextUtil;

import javafx.scene.Node;

public class RESTParameterListPane extends ATransferableDynamicRowList<RESTParameterRow> {

	public RESTParameterListPane(ACorbitTransferableSetupPane<?> pnlSetup) {
		super(pnlSetup);
		
	}

	@Override
	protected RESTParameterRow createRow(DynamicRowList<RESTParameterRow> view) {
		return new RESTParameterRow();
	}

	@Override
	protected String getTransferName(TransferableInputNode input) {
		// Casts the input's node to RESTParameterRow. With key id, the name is the localized
		// parameterName text followed by " [id]".
		return new StringBuilder(String.valueOf(TextUtil.get("parameterName"))).append(" [")
			.append(((RESTParameterRow) input.getInputNode()
				.getNode())
				.getKey())
			.append("]")
			.toString();
	}

	@Override
	protected String getTransferRowPrefix() {
		return "parametername.";
	}

	@Override
	protected Node getTransferSourceNode(RESTParameterRow row) {
		return row.getInputValue();
	}

}
