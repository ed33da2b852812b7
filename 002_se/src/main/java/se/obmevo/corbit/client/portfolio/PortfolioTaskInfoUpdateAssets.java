package se.obmevo.corbit.client.portfolio;

import com.pelbera.util.TextUtil;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.setup.action.ActionPortfolioPane;

/**
 * PortfolioTaskInfoUpdateAssets shows how to use the Corbit Export Action
 * software with an external portfolio system when using the
 * {@link PortfolioTask#UPDATE_ASSETS} task.
 * 
 */
public class PortfolioTaskInfoUpdateAssets extends StackPane {
    /**
     * Create the pane
     */
    public PortfolioTaskInfoUpdateAssets(ActionPortfolioPane pnl) {
        getStyleClass().add("info-container");
        getChildren().add(getContent(pnl));
    }

    /**
     * The pane argument is not used; only the localized text is rendered as Markdown.
     */
    private Node getContent(ActionPortfolioPane pnl) {
        return CorbitClientUtil.createMarkdownRenderer(TextUtil.get("portfolioTaskInfo-updateAssets"));
    }
}
