/*
 * Holds a column's width, whether it is fixed, and its relative share.
 */
package se.obmevo.ui.animation.layout;

public class Column {

    public int w;
    public boolean fixedWidth;
    public float relWidth;
}
