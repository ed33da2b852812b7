/*
 * Callback interface with one method, toggleTransition, which takes no arguments and returns
 * nothing.
 */
package com.pelbera.fx;

public interface ToggleTransition
{
	void toggleTransition();
}
