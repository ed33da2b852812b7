package se.obmevo.corbit.client.portfolio;

import com.pelbera.util.TextUtil;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.setup.action.ActionPortfolioPane;

/**
 * PortfolioTaskInfoGetAssetDerivative shows how to use the Corbit Export Action
 * software with an external portfolio system when using the
 * {@link PortfolioTask#GET_ASSET_DERIVATIVE} task.
 * 
 */
@SuppressWarnings("nls")
public class PortfolioTaskInfoGetAssetDerivative extends StackPane {
    /**
     * Create the pane
     */
    public PortfolioTaskInfoGetAssetDerivative(ActionPortfolioPane pnl) {
        getStyleClass().add("info-container");
        getChildren().add(getContent(pnl));
    }

    /**
     * The pane argument is not used; the text comes only from the localized key.
     */
    private Node getContent(ActionPortfolioPane pnl) {
        return CorbitClientUtil.createMarkdownRenderer(TextUtil.get("portfolioTaskInfo-getAssetDerivative"));
    }
}
