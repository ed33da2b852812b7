/*
 * Builds the help pane for the get-assets task: a localized intro that names the action pane's
 * current item, then a fenced block sketching the asset list XML, all rendered as markdown.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.util.TextUtil;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.setup.action.ActionPortfolioPane;

/**
 * PortfolioTaskInfoGetAssets shows how to use the Corbit Export Action software with an
 * external portfolio system when using the
 * {@link PortfolioTask#GET_ASSETS} task.
 * 
 */
@SuppressWarnings("nls")
public class PortfolioTaskInfoGetAssets extends StackPane {
    /**
     * Create the pane
     */
    public PortfolioTaskInfoGetAssets(ActionPortfolioPane pnl) {
        getStyleClass().add("info-container");
        getChildren().add(getContent(pnl));
    }

    private Node getContent(ActionPortfolioPane pnl) {
        // The current name of the action pane fills the placeholder in the localized intro.
        StringBuilder bui = new StringBuilder(String.valueOf(TextUtil.get("portfolioTaskInfo-getAssets",
                pnl.getCurrentName())));

        // The two line separators leave a blank line, so markdown starts the code fence as its own
        // block.
        bui.append(System.lineSeparator());
        bui.append(System.lineSeparator());
        // Each appended line begins with a space and a newline, which lays the XML out one element
        // per line inside the fence.
        bui.append("```\n")

           .append("<assetList>")
           .append(" \n  <asset id=\"[id]\" [field name]=\"[value]\" ...>")
           .append(" \n    <[field name]>[value]</[field name]>")
           .append(" \n    <[field name]-list>")
           .append(" \n      <[field name]>[value]</[field name]>")
           .append(" \n    </[field name]-list>")
           .append(" \n    ...")
           .append(" \n  </asset>")
           .append(" \n  ...")
           .append("\n</assetList>\n```");

        return CorbitClientUtil.createMarkdownRenderer(bui.toString());
    }
}
