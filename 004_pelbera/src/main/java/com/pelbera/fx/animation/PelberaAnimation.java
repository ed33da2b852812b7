package com.pelbera.fx.animation;

import javafx.util.Duration;

/**
 * A show and dismiss animation of a node or stage.
 */
public interface PelberaAnimation
{
	public AnimationType getAnimationType();

	/**
	 * Shows, waits for the delay, then dismisses.
	 */
	public void playSequential(Duration dismissDelay);

	public void playShowAnimation();

	public void playDismissAnimation();

	public boolean isShowing();
}
