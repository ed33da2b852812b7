/*
 * Callback that receives each UpdateEvent; because it is a functional interface, it can be
 * supplied as a lambda.
 */
package com.pelbera.fx;

import java.util.EventListener;

@FunctionalInterface
public interface UpdateEventListener extends EventListener
{
	public void onUpdateEvent(UpdateEvent evt);
}
