/*
 * Keeps each parent the label is put into hidden. On every parent change it hides the parent and
 * adds a listener that hides it again whenever it turns visible. A Pane parent also gets a
 * background fill and a maximum size of 0 by 0, so a layout cannot grow it.
 */
package com.pelbera.fx;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

/**
 * A label that keeps its parent hidden.
 */
public class HideParentLabel extends Label {
	/**
	 * Construct HideParentLabel.
	 */
    public HideParentLabel() {
        super();
        parentProperty().addListener((InvalidationListener)observable -> {
            if (getParent() != null) {
            	getParent().setVisible(false);
            	getParent().visibleProperty().addListener((InvalidationListener)observableParent -> {
            		if (getParent().isVisible()) {
                		getParent().setVisible(false);
                	}
            	});
            	if (getParent() instanceof Pane) {
            		
            		(((Pane)getParent())).setBackground(PelberaFXUtil.getBackground(Color.BLUEVIOLET));
            		(((Pane)getParent())).setMaxSize(0, 0);
            	}
            }
        });
    }
}
