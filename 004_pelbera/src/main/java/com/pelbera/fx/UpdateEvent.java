/*
 * An EventObject that carries its source and one EventType category, taken from the enum below and
 * stored in a public final field.
 */
package com.pelbera.fx;

import java.util.EventObject;

public class UpdateEvent extends EventObject
{
	public final EventType eventType;

	public enum EventType
	{
		RECALC,
		REDRAW,
		RESIZE,
		LED,
		LCD,
		VISIBILITY,
		INTERACTIVITY,
		FINISHED,
		SECTION,
	}

	public UpdateEvent(Object source, EventType type)
	{
		super(source);
		this.eventType = type;
	}
}
