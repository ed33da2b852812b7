/*
 * Shows a fixed disclaimer about the portfolio file format, rendered as markdown inside a stack
 * pane styled as an info container.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.util.TextUtil;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.CorbitClientUtil;

/**
 * PortfolioFileFormatDisclaimerPane shows the disclaimer about the portfolio
 * file format.
 * 
 */
@SuppressWarnings("nls")
public class PortfolioFileFormatDisclaimerPane extends StackPane {
    /**
     * Create the pane
     */
    public PortfolioFileFormatDisclaimerPane() {
        getStyleClass().add("info-container");
        getChildren().add(getContent());
    }

    private Node getContent() {
        // The disclaimer text comes from a localized resource key, not from this code.
        return CorbitClientUtil.createMarkdownRenderer(TextUtil.get("disclaimer-portfolioFileFormat"));
    }
}
