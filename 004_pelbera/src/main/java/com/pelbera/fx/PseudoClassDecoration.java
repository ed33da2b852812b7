package com.pelbera.fx;

import javafx.css.PseudoClass;
import javafx.scene.Node;

import org.controlsfx.control.decoration.Decoration;

/**
 * This decorator adds pseudo classes to the node
 */

public class PseudoClassDecoration extends Decoration {

    private final PseudoClass[] mclassPseudo;

    /**
     * Creates a Decorator to add the given pseudo classes to the target node
     *
     */
    public PseudoClassDecoration(PseudoClass... pseudoClass) {
        if (pseudoClass == null || pseudoClass.length == 0) {
            throw new IllegalArgumentException("var-arg pseudo class array must not be null or empty");
        }
        // The caller's array is kept without copying, so changing it afterwards changes which
        // pseudo classes get set and cleared.
        this.mclassPseudo = pseudoClass;
    }

    @Override
    public Node applyDecoration(Node targetNode) {
        for (PseudoClass pseudo : mclassPseudo) {
            targetNode.pseudoClassStateChanged(pseudo, true);
        }
        // No new node is returned, because the decoration only switches pseudo class states on the
        // target itself.
        return null;
    }

    @Override
    public void removeDecoration(Node targetNode) {
        for (PseudoClass pseudo : mclassPseudo) {
            // The same classes set in applyDecoration are switched off here, so both loops must
            // use one array.
            targetNode.pseudoClassStateChanged(pseudo, false);
        }
    }
}
