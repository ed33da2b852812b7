/*
 * Skins a browse text field so that macro overlay nodes among its children sit exactly over the
 * characters of their macros. A listener on the control's present-macro list sends each change's
 * removed items to macrosRemoved, which drops the matching overlays and their underlays and
 * requests layout. It sends added items to macrosAdded. Each layout pass lets the superclass place
 * the text first, then sizes every MacroNode child and its linked underlay to its macro's
 * character box.
 */
package se.obmevo.fx.skin;

import impl.org.controlsfx.skin.CustomTextFieldSkin;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.TextField;

import se.obmevo.fx.control.MacroBrowseTextField;
import se.obmevo.macro.MacroItem;

public class MacroBrowseTextFieldSkin extends
        CustomTextFieldSkin {

    public MacroBrowseTextFieldSkin(MacroBrowseTextField control) {

        super(control);

        // Within each change step, removals are handled before additions, and looping on next()
        // covers every step of a compound change.
        control.getPresentMacros().addListener(
                new ListChangeListener<MacroItem>() {
                    @Override
                    public void onChanged(
                            javafx.collections.ListChangeListener.Change<? extends MacroItem> c) {

                        while (c.next()) {
                            if (!c.getRemoved().isEmpty()) {

                                macrosRemoved(c.getRemoved());
                            }

                            if (!c.getAddedSubList().isEmpty()) {

                                macrosAdded(c.getAddedSubList());
                            }

                        }

                    }

                });

        // Items already present when the skin is built raise no change event, so they are passed
        // to macrosAdded once here.
        macrosAdded(control.getPresentMacros());
    }

    public MacroBrowseTextField getMacroField() {

        return (MacroBrowseTextField) super.getSkinnable();
    }

    @Override
    protected void layoutChildren(double contentX, double contentY,
            double contentWidth, double contentHeight) {

        // The superclass places the text first, so the character bounds read below belong to this
        // pass.
        super.layoutChildren(contentX, contentY, contentWidth, contentHeight);

        Rectangle2D rectStart = null;
        Rectangle2D rectEnd = null;

        double dX = 0.0;
        double dY = 0.0;
        double dW = 0.0;
        double dH = 0.0;

        for (Node child : getChildren()) {

            if (child instanceof MacroNode) {

                rectStart = getCharacterBounds(((MacroNode) child).getMacro()
                        .getStartLocation());
                // The end location is treated as one past the macro's last character, hence the
                // minus one.
                rectEnd = getCharacterBounds(((MacroNode) child).getMacro()
                        .getEndLocation() - 1);

                // Example: start bounds x 10–18, y 2–16 and end bounds x 34–42, y 2–16 give a box
                // at (10, 2) of width 32 and height 14.
                dX = rectStart.getMinX();
                dY = Math.min(rectStart.getMinY(), rectEnd.getMinY());
                dW = rectEnd.getMaxX() - rectStart.getMinX();
                dH = Math.max(rectStart.getMaxY(), rectEnd.getMaxY()) - dY;

                ((MacroNode) child).resizeRelocate(dX, dY, dW, dH);
                ((Node) child.getProperties().get("macro.underlay"))
                        .resizeRelocate(dX, dY, dW, dH);
            }

        }

        rectStart = null;
        rectEnd = null;
    }

    @Override
    public ObjectProperty<Node> leftProperty() {

        return null;
    }

    private void macrosAdded(List<? extends MacroItem> lstMacro) {

        MacroNode nodeTmp = null;

        nodeTmp = null;
    }

    private void macrosRemoved(List<? extends MacroItem> lstMacro) {

        // Matches are collected first and removed after the loop, since the child list must not
        // change while it is being iterated.
        List<Node> lstRemove = new ArrayList<Node>();

        for (Node child : getChildren()) {

            if (child instanceof MacroNode
                    && lstMacro.contains(((MacroNode) child).getMacro())) {

                lstRemove.add(child);
                lstRemove.add(((Node) child.getProperties().get(
                        "macro.underlay")));
            }

        }

        // Overlay and underlay leave together, and the layout request lets the remaining overlays
        // be placed again.
        getChildren().removeAll(lstRemove);
        ((TextField) getSkinnable()).requestLayout();

        lstRemove = null;
    }

    @Override
    public ObjectProperty<Node> rightProperty() {

        return null;
    }
}
