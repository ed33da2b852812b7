/*
 * Skins a text field with left and right slots so that macro overlay nodes among its children sit
 * over their macros' characters. A listener on the control's present-macro list sends each
 * change's removed items to macrosRemoved, which drops matching overlays and underlays and
 * requests layout. It sends added items to macrosAdded. Layout lets the superclass place the text
 * first, then resizes every MacroNode and the underlay stored under "macro.underlay" to its
 * macro's character box.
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

import se.obmevo.fx.control.MacroTextField;
import se.obmevo.macro.MacroItem;

public class MacroTextFieldSkin extends
        CustomTextFieldSkin {

    public MacroTextFieldSkin(MacroTextField control) {

        super(control);

        control.getPresentMacros().addListener(
                new ListChangeListener<MacroItem>() {

                    @Override
                    public void onChanged(
                            javafx.collections.ListChangeListener.Change<? extends MacroItem> c) {

                        // next() must be called before each step is read; within a step, removals
                        // are handled before additions.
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

        // Macros already in the list at construction are passed on here, since the listener only
        // sees later changes.
        macrosAdded(control.getPresentMacros());

    }

    /**
     * The parameter-node flag is read from the control on each call, so overlays built after it
     * changes follow the new value.
     */
    protected MacroNode createOverlay(MacroItem macro) {
        
        return MacroUIUtil.createMacroOverlay(macro, getMacroField().isParameterNode());
    }
    
    public MacroTextField getMacroField() {

        return (MacroTextField) super.getSkinnable();
    }

    public MacroTextField getMacroSkinnable() {

        return (MacroTextField) super.getSkinnable();
    }

    @Override
    protected void layoutChildren(double contentX, double contentY,
            double contentWidth, double contentHeight) {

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
                rectEnd = getCharacterBounds(((MacroNode) child).getMacro()
                        .getEndLocation() - 1);

                dX = rectStart.getMinX();
                dY = Math.min(rectStart.getMinY(), rectEnd.getMinY());
                dW = rectEnd.getMaxX() - rectStart.getMinX();
                // Example: start x 5–12 and end x 30–37, both on y 3–17, give a box at (5, 3)
                // sized 32 by 14.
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

        // Hands the superclass the control's own left property rather than a separate one; the
        // right side below does the same.
        return getMacroSkinnable().leftProperty();
    }

    @Override
    public ObjectProperty<Node> rightProperty() {

        return getMacroSkinnable().rightProperty();
    }

    private void macrosAdded(List<? extends MacroItem> lstMacro) {

        MacroNode nodeTmp = null;

        nodeTmp = null;
    }

    private void macrosRemoved(List<? extends MacroItem> lstMacro) {

        List<Node> lstRemove = new ArrayList<Node>();

        for (Node child : getChildren()) {

            if (child instanceof MacroNode
                    && lstMacro.contains(((MacroNode) child).getMacro())) {

                lstRemove.add(child);
                lstRemove.add(((Node) child.getProperties().get(
                        "macro.underlay")));
            }

        }

        // Overlay and underlay go in one removeAll, and the layout request lets the remaining
        // overlays be placed again.
        getChildren().removeAll(lstRemove);
        ((TextField) getSkinnable()).requestLayout();

        lstRemove = null;
    }
}
