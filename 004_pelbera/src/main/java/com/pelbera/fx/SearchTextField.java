/*
 * Text field with a search icon pane on its right side and the search-text-field style class for
 * CSS.
 */
package com.pelbera.fx;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * A textfield for searching stuff
 */
public class SearchTextField extends CustomTextField {
    public SearchTextField() {
        super();

        this.setRight(PelberaFXUtil.createCircleIconPane(14,12, new String[]{"search"}));

        this.getStyleClass().addAll("search-text-field");

    }
}
