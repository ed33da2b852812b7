/*
 * Builds a full-width heading. An outer pane styled "headline-container" holds an inner pane
 * styled "headline", and that inner pane holds one label. The text methods read and write that
 * label.
 */
package com.pelbera.fx;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * A headline style content container.
 */
public class Headline extends StackPane {

    /**
     * Construct Headline.
     */
    public Headline() {
        super();
        // A maximum width of Double.MAX_VALUE on both panes lets a parent layout stretch them to
        // the available width instead of stopping at their preferred width.
        Headline.this.setMaxWidth(Double.MAX_VALUE);
        getStyleClass().add("headline-container");
        final StackPane pnl = new StackPane();
        pnl.setMaxWidth(Double.MAX_VALUE);
        pnl.getStyleClass().add("headline");
        pnl.getChildren().add(getLabel());

        getChildren().add(pnl);
    }

    /**
     * Construct Headline.
     */
    public Headline(String strText) {
        // this() runs first so that the label exists in the inner pane before its text is set.
        this();
        setText(strText);
    }

    /**
     * Get the label.
     */
    private Label getLabel() {
        // The constructor makes the label, so every text call works on the label that is already
        // shown.
        if (mlbl == null) {
            mlbl = new Label();
        }
        return mlbl;
    }

    /**
     * Set  text.
     */
    public void setText(String strText)
        {
        getLabel().setText(strText);
        }

    /**
     * The text property.
     *
     * @return {@link StringProperty}
     */
    public StringProperty textProperty() {
        return getLabel().textProperty();
    }

    private Label mlbl;
}
