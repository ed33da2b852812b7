package com.pelbera.fx.animation;

/**
 * The kinds of show and dismiss animation a {@link PelberaAnimation} plays.
 */
public enum AnimationType
{
	FADE,
	SLIDE,
	POPUP,
}
