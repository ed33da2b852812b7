/*
 * Names the four edges and the centre of an area.
 */
package se.obmevo.ui.animation;

public enum LAnimationSide {
	TOP, BOTTOM, LEFT, RIGHT, CENTER;
}
