/*
 * Keeps a dynamic, transferable list of asset term rows, each built by the factory passed to the
 * constructor. It also holds state its rows read. The catalog ID decides whether a row's field
 * menu lists fields. The field definition list is what rows sort and listen to. For transfers each
 * row is its own source node, named by the localized filter word and the term's field name.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.TextUtil;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.util.Callback;

import se.obmevo.corbit.client.ACorbitTransferableSetupPane;
import se.obmevo.corbit.client.ATransferableDynamicRowList;
import se.obmevo.corbit.client.TransferableInputNode;
import se.obmevo.corbit.common.portfolio.PortfolioFieldDefModel;

public class PortfolioAssetTermRowList extends ATransferableDynamicRowList<PortfolioAssetTermRow> {

	private Callback<DynamicRowList<PortfolioAssetTermRow>, PortfolioAssetTermRow> mcontentFactory;
	/**
	 * Both fields are transient and created lazily, so their getters create them when they are
	 * null.
	 */
	private transient ObservableList<PortfolioFieldDefModel> mlstFieldDef;
	private transient StringProperty mpropCatalogID;
	
	public PortfolioAssetTermRowList(ACorbitTransferableSetupPane<?> pnlSetup, Callback<DynamicRowList<PortfolioAssetTermRow>, PortfolioAssetTermRow> contentFactory) {
		super(pnlSetup);
		mcontentFactory = contentFactory;
	}
	
	public StringProperty catalogIDProperty() {
		if (mpropCatalogID == null) {
			// The catalog ID starts as null, which rows treat as no catalog selected.
			mpropCatalogID = new SimpleStringProperty(this, "catalog ID");
		}
		return mpropCatalogID;
	}
	
	@Override
	protected PortfolioAssetTermRow createRow(DynamicRowList<PortfolioAssetTermRow> view) {
		return mcontentFactory.call(view);
	}
	
	public ObservableList<PortfolioFieldDefModel> fieldDefinitions() {
		if (mlstFieldDef == null) {
			// The same list instance is returned on every call, and rows attach listeners and
			// sorted views to it. Definitions must therefore be updated in this list rather than
			// elsewhere.
			mlstFieldDef = FXCollections.observableArrayList();
		}
		return mlstFieldDef;
	}

	@Override
	protected String getTransferName(TransferableInputNode input) {
		// The cast expects the transferred node to be a row, matching getTransferSourceNode below.
		// A term with field name "price" gives the localized filter word, a space, then "price".
		return TextUtil.get("filter") + " " + ((PortfolioAssetTermRow)input.getInputNode().getNode()).getAssetTerm().getFieldName();
	}

	@Override
	protected String getTransferRowPrefix() {
		return "portfolio-asset-term.";
	}

	@Override
	protected Node getTransferSourceNode(PortfolioAssetTermRow row) {
		return row;
	}
	
}
