package com.pelbera;

/**
 * Interface for models that can be run.
 */
public interface RunnableModel {
	
	/**
	 * Get the current running state
	 */
	public ActiveState getActiveState();
	
	/** Set the current activity state */
	public void setActiveState(ActiveState state);
	
}
