/*
 * Enumerates three easing choices as named constants: in, out, or both.
 */
package com.pelbera.fx.animations;

public enum EasingMode {
    EASE_IN,
    EASE_OUT,
    EASE_BOTH,
}
