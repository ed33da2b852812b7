/*
 * Declares an enum with exactly two constants, IN and OUT.
 */
package se.obmevo.ui.animation;

public enum LAnimationFade {
	IN,
	OUT;
}
