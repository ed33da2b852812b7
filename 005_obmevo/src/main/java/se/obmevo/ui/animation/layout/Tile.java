package se.obmevo.ui.animation.layout;

import java.awt.Component;

/**
 * One placed cell of a grid: its component, the row and column it is placed in, the layer
 * constraint it is added with, and the bounds and opacity computed for it.
 */
public class Tile {

    public int x, y, w, h;
    public int row, col;
    public Component cmp;
    public Object constraint;
    /**
     * Target opacity; a negative value means the opacity is not animated.
     */
    public float opacity = -1f;

    public Object getConstraint() {
        return constraint;
    }

    public int getHeight() {
        return h;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getWidth() {
        return w;
    }
}
