/*
 * Setup pane for the task that fetches assets; with no own controls, it relies on the base for
 * clearing and loading and saves a PortfolioTaskGetAssetModel filled only by updateTask.
 */
package se.obmevo.corbit.client.portfolio;

import java.io.IOException;

import javafx.scene.layout.GridPane;

import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetModel;

public class PortfolioTaskSetupGetAssets
extends
    APortfolioTaskSetupAsset
{

    public PortfolioTaskSetupGetAssets(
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
     * Adds no rows to the grid.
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
        // Each save builds a fresh model and replaces the stored setup XML; an IOException is
        // printed and not rethrown.
        PortfolioTaskGetAssetModel task = new PortfolioTaskGetAssetModel();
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
