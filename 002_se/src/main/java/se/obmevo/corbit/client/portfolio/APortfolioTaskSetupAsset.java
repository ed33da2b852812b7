package se.obmevo.corbit.client.portfolio;

import com.pelbera.util.TextUtil;

import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioAssetTermModel;
import se.obmevo.corbit.common.portfolio.PortfolioCatalogModel;
import se.obmevo.corbit.common.portfolio.PortfolioTaskAssetGeneralModel;

/**
 * Base pane for the portfolio tasks that work on assets: the catalog and the terms that select
 * the assets; subclasses add their own controls below them and save them together with these
 * fields through {@link #updateTask(PortfolioTaskAssetGeneralModel)}.
 */
public abstract class APortfolioTaskSetupAsset
extends
    PortfolioTaskSetupPane
{

    private PortfolioCatalogComboBox mcmbCatalog;
    private PortfolioAssetTermRowList mpnlTermList;
    private String mstrCatalogID;

    public APortfolioTaskSetupAsset(
        PortfolioServerBridge bridge
    ) {
        super(bridge);
    }

    @Override
    protected void
    catalogsAdded(
        List<? extends PortfolioCatalogModel> lstData
    ) {
        getComboCatalog().getItems().addAll(lstData);
        selectCatalog(mstrCatalogID);
    }

    @Override
    protected void
    catalogsRemoved(
        List<? extends PortfolioCatalogModel> lstData
    ) {
        getComboCatalog().getItems().removeAll(lstData);
    }

    @Override
    protected void
    clearImpl(
    ) {
        mstrCatalogID = null;
        getComboCatalog().setValue(null);
        getPaneTermList().getItems().clear();
    }

    /**
     * Loads the catalog and the asset terms from the task XML held by the data source.
     */
    @Override
    public void
    dataModelChanged(
        IPortfolioServerDataSource mod
    ) {
        PortfolioTaskAssetGeneralModel task = new PortfolioTaskAssetGeneralModel();
        PortfolioAssetTermRow row = null;

        task.setXML(mod.getPortfolioTaskSetup());
        mstrCatalogID = task.getCatalogID();
        selectCatalog(mstrCatalogID);
        getPaneTermList().getItems().clear();
        for (PortfolioAssetTermModel term : task.assetTerms()) {
            row = new PortfolioAssetTermRow(getPaneTermList());
            row.setAssetTerm((PortfolioAssetTermModel) term.createEditableCopy());
            getPaneTermList().getItems().add(row);
        }
    }

    /**
     * Called when the selected catalog, and with it the field definitions, changes.
     */
    protected void
    fieldDefUpdated(
    ) {
        getPaneTermList().catalogIDProperty().set(getCatalog() == null ? null : getCatalog().getID());
        if (getCatalog() == null) {
            getPaneTermList().fieldDefinitions().clear();
        } else {
            getPaneTermList().fieldDefinitions().setAll(getCatalog().fieldDefinitions());
        }
    }

    protected PortfolioCatalogModel
    getCatalog(
    ) {
        return getComboCatalog().getValue();
    }

    private PortfolioCatalogComboBox
    getComboCatalog(
    ) {
        if (mcmbCatalog == null) {
            mcmbCatalog = new PortfolioCatalogComboBox();
            mcmbCatalog.setMaxWidth(Double.MAX_VALUE);
            mcmbCatalog.valueProperty().addListener(getInvalidationListener());
            mcmbCatalog.valueProperty().addListener((o, oldV, newV) -> fieldDefUpdated());
        }
        return mcmbCatalog;
    }

    private PortfolioAssetTermRowList
    getPaneTermList(
    ) {
        if (mpnlTermList == null) {
            // The row factory builds empty rows bound to this list, used when the user adds a row.
            mpnlTermList = new PortfolioAssetTermRowList(this, (list) -> new PortfolioAssetTermRow(mpnlTermList));
            mpnlTermList.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
            mpnlTermList.latestChangeTimeProperty().addListener(getInvalidationListener());
        }
        return mpnlTermList;
    }

    private void
    selectCatalog(
        String strCatalogID
    ) {
        for (PortfolioCatalogModel catalog : getComboCatalog().getItems()) {
            if (catalog.getID().equals(strCatalogID)) {
                getComboCatalog().setValue(catalog);
                return;
            }
        }
    }

    @Override
    protected void
    updateContent(
        GridPane pnlContent
    ) {
        int iRow = 0;

        pnlContent.add(new Label(TextUtil.get("catalog")), 0, iRow);
        pnlContent.add(getComboCatalog(), 1, iRow++);
        GridPane.setHgrow(getComboCatalog(), Priority.ALWAYS);
        pnlContent.add(getPaneTermList(), 0, iRow++, 2, 1);
        GridPane.setHgrow(getPaneTermList(), Priority.ALWAYS);
        updateContentImpl(pnlContent, iRow);
    }

    protected abstract void
    updateContentImpl(
        GridPane pnl,
        int iRow
    );

    /**
     * Writes the catalog and the asset terms into the task.
     */
    protected void
    updateTask(
        PortfolioTaskAssetGeneralModel task
    ) {
        task.setCatalogID(getCatalog() == null ? "" : getCatalog().getID());
        task.assetTerms().clear();
        for (PortfolioAssetTermRow row : getPaneTermList().getItems()) {
            task.assetTerms().add(row.getAssetTerm());
        }
    }

}
