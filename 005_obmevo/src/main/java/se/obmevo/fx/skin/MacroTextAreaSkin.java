/*
 * Skins a text area so that macro overlay nodes among its children cover the characters of their
 * macros, using the same listener, layout and removal scheme as the text-field skins. Changes to
 * the control's present-macro list send removed items to macrosRemoved and added items to
 * macrosAdded. Each layout pass sizes every MacroNode and its linked underlay.
 */
package se.obmevo.fx.skin;

import com.sun.javafx.scene.control.skin.TextAreaSkin;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.TextArea;

import se.obmevo.fx.control.MacroTextArea;
import se.obmevo.macro.MacroItem;

public class MacroTextAreaSkin extends TextAreaSkin {

    public MacroTextAreaSkin(MacroTextArea control) {

        super(control);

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

        macrosAdded(control.getPresentMacros());
    }
    
    /**
     * In MacroUIUtil, a click on a parameter node adds its macro to the setup view, while a click
     * on any other node makes that macro the root and shows the pop-over.
     */
    protected MacroNode createOverlay(MacroItem macro) {
        
        return MacroUIUtil.createMacroOverlay(macro, getMacroField().isParameterNode());
    }
    
    public MacroTextArea getMacroField() {

        return (MacroTextArea) super.getSkinnable();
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
                // Minus one because the end location is taken as one past the last character.
                rectEnd = getCharacterBounds(((MacroNode) child).getMacro()
                        .getEndLocation() - 1);

                dX = rectStart.getMinX();
                // Taking the lower top and the higher bottom of the two character boxes makes the
                // box span both rows when a macro wraps. Example: start y 0–14 and end y 14–28
                // give top 0 and height 28.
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

    private void macrosAdded(List<? extends MacroItem> lstMacro) {

        MacroNode nodeTmp = null;

        nodeTmp = null;
    }

    private void macrosRemoved(List<? extends MacroItem> lstMacro) {

        List<Node> lstRemove = new ArrayList<Node>();

        // Matching uses the list's contains, so items match by equals; matching nodes and their
        // underlays are gathered before removal, since the child list must not change while it is
        // iterated.
        for (Node child : getChildren()) {

            if (child instanceof MacroNode
                    && lstMacro.contains(((MacroNode) child).getMacro())) {

                lstRemove.add(child);
                lstRemove.add(((Node) child.getProperties().get(
                        "macro.underlay")));
            }

        }

        getChildren().removeAll(lstRemove);
        ((TextArea) getSkinnable()).requestLayout();

        lstRemove = null;
    }

}
