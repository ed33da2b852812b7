/*
 * Builds the help pane for the list-catalogs task: a localized intro naming the action pane's
 * current item, followed by a fenced sample of the catalog list XML, rendered as markdown.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.util.TextUtil;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.setup.action.ActionPortfolioPane;

/**
 * PortfolioTaskInfoListCatalogs shows how to use the Corbit Export Action
 * software with an external portfolio system when using the
 * {@link PortfolioTask#LIST_CATALOGS} task.
 * 
 */
@SuppressWarnings("nls")
public class PortfolioTaskInfoListCatalogs extends StackPane {
    /**
     * Create the pane
     */
    public PortfolioTaskInfoListCatalogs(ActionPortfolioPane pnl) {
        getStyleClass().add("info-container");
        getChildren().add(getContent(pnl));
    }

    private Node getContent(ActionPortfolioPane pnl) {
        // The localized text takes the pane's current name as its argument.
        StringBuilder bui = new StringBuilder(String.valueOf(TextUtil.get("portfolioTaskInfo-listCatalogs",pnl.getCurrentName())));

        // A blank line between the intro and the fence keeps the code block from joining the
        // paragraph.
        bui.append(System.lineSeparator());
        bui.append(System.lineSeparator());
        // The sample shows one catalog element with its id, storage type and versioning flag; the
        // closing fence sits on its own line.
        bui.append("```\n")

           .append("<catalogList>")
           .append(" \n  <catalog id=\"[id]\" storageType=\"[type]\" isVersioningEnabled=\"[true | false]\">")
           .append(" \n    <name>[name]</name>")
           .append(" \n  </catalog>")
           .append(" \n  ...")
           .append("\n</catalogList>\n```");
        return CorbitClientUtil.createMarkdownRenderer(bui.toString());
    }
}
