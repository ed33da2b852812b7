/*
 * Setup pane for the task that fetches an asset's original; it adds no controls of its own, so
 * clearing and loading defer to the base, and saving stores a PortfolioTaskGetAssetOriginalModel
 * holding only the fields updateTask fills.
 */
package se.obmevo.corbit.client.portfolio;

import java.io.IOException;

import javafx.scene.layout.GridPane;

import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetOriginalModel;

public class PortfolioTaskSetupGetAssetOriginal
extends
    APortfolioTaskSetupAsset
{

    public PortfolioTaskSetupGetAssetOriginal(
        PortfolioServerBridge bridge
    ) {
        super(bridge);
    }

    @Override
    protected void
    clearImpl(
    ) {
        super.clearImpl();
    }

    @Override
    public void
    dataModelChanged(
        IPortfolioServerDataSource mod
    ) {
        super.dataModelChanged(mod);
    }

    /**
     * Places no rows of its own.
     */
    @Override
    protected void
    updateContentImpl(
        GridPane pnl,
        int iRow
    ) {
    }

    @Override
    public void
    updateToDataModel(
        IPortfolioServerDataSource mod
    ) {
        // A fresh model is built on each save, and its XML replaces the data source's task setup;
        // an IOException is only printed.
        PortfolioTaskGetAssetOriginalModel task = new PortfolioTaskGetAssetOriginalModel();
        updateTask(task);
        try {
            mod.setPortfolioTaskSetup(task.toXML());
        } catch (
            IOException e
        ) {
            e.printStackTrace();
        }
        task = null;
    }

}
