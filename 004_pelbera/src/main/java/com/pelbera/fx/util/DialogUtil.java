/*
 * Moves a window so its centre lines up with the centre of a node's screen bounds.
 */
package com.pelbera.fx.util;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.stage.Window;

public class DialogUtil {
    public static void centerRelativeTo(Window wnd, Node node){
        Bounds screenBounds = node.localToScreen(node.getBoundsInLocal());

        double x = screenBounds.getMinX();
        double y = screenBounds.getMinY();
        // Sizes are truncated to int, so halving drops fractions too: a width of 101.7 becomes 101
        // and its half 50.
        int width = (int)screenBounds.getWidth();
        int height = (int)screenBounds.getHeight();

        x = x + width/2 - wnd.getWidth()/ 2;
        y = y + height/2 - wnd.getHeight()/2;

        wnd.setX(x);
        wnd.setY(y);
    }
}
