/*
 * Abstract base for portfolio task setup panes. It keeps the server bridge, relays changes to the
 * bridge's catalog list to the catalogsAdded and catalogsRemoved hooks, and owns a lazily built
 * GridPane that subclasses fill through updateContent. The constructor stores the bridge before
 * anything reads it, attaches the list listener, then passes catalogs already present to
 * catalogsAdded once.
 */
package se.obmevo.corbit.client.portfolio;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.layout.GridPane;

import se.obmevo.corbit.client.ACorbitTransferableSetupPane;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioCatalogModel;

public abstract class PortfolioTaskSetupPane
extends
    ACorbitTransferableSetupPane<IPortfolioServerDataSource>
{

    private GridPane mpnlContent;
    private PortfolioServerBridge mbridgeServer;

    public PortfolioTaskSetupPane(
        PortfolioServerBridge bridge
    ) {
        super();
        mbridgeServer = bridge;
        // A null catalog list means no listener is attached and no catalogs are passed on.
        // Subclass overrides of catalogsAdded and updateContent run from this constructor, before
        // the subclass's own field initializers and constructor body.
        if (catalogs() != null) {
            catalogs().addListener(new ListChangeListener<PortfolioCatalogModel>() {
                @Override
                public void onChanged(Change<? extends PortfolioCatalogModel> c) {
                    // One Change can carry several steps, and a replacement reports both added and
                    // removed items, so both hooks may fire for one step, with added first.
                    while (c.next()) {
                        if (!c.getAddedSubList().isEmpty()) {
                            catalogsAdded(c.getAddedSubList());
                        }
                        if (!c.getRemoved().isEmpty()) {
                            catalogsRemoved(c.getRemoved());
                        }
                    }
                }
            });
            // Catalogs present before the listener was attached are sent to catalogsAdded once
            // here, so subclasses see them too.
            if (!catalogs().isEmpty()) {
                catalogsAdded(catalogs());
            }
        }
        getStyleClass().add("portfolio-task-setup-container");
        // The first getPaneContent call builds the grid and fills it through updateContent.
        getChildren().add(getPaneContent());
    }

    protected ObservableList<PortfolioCatalogModel>
    catalogs(
    ) {
        return getBridge().catalogs();
    }

    /**
     * Empty by default; subclasses override it to react to catalogs appearing in the bridge's
     * list.
     */
    protected void
    catalogsAdded(
        List<? extends PortfolioCatalogModel> lstData
    ) {
    }

    protected void
    catalogsRemoved(
        List<? extends PortfolioCatalogModel> lstData
    ) {
    }

    @Override
    public abstract void
    dataModelChanged(
        IPortfolioServerDataSource mod
    );

    /**
     * Builds the grid on first call with 8-pixel gaps, and updateContent runs only then, so later
     * calls return the same filled grid.
     */
    protected GridPane
    getPaneContent(
    ) {
        if (mpnlContent == null) {
            mpnlContent = new GridPane();
            mpnlContent.setHgap(8);
            mpnlContent.setVgap(8);
            mpnlContent.getStyleClass().add("content");
            updateContent(mpnlContent);
        }
        return mpnlContent;
    }

    protected PortfolioServerBridge
    getBridge(
    ) {
        return mbridgeServer;
    }

    /**
     * Does nothing at this level; task setups are written through updateToDataModel instead.
     */
    @Override
    public void
    saveToBackend(
        IPortfolioServerDataSource mod
    ) {
    }

    @Override
    public abstract void
    updateToDataModel(
        IPortfolioServerDataSource mod
    );

    protected abstract void
    updateContent(
        GridPane pnlContent
    );

}
