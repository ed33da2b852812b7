/*
 * Holds a row's height, whether it is fixed, and its relative share.
 */
package se.obmevo.ui.animation.layout;

public class Row {

    public int h;
    public boolean fixedHeight;
    public float relHeight;
}
