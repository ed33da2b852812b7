/*
 * A StackPane that reports edits of its content as events: fireChange stamps
 * latestChangeTimeProperty with the current time and then dispatches an InvalidatedEvent, while
 * fireEditingDone and fireEditingCancel dispatch their events without touching the timestamp. Each
 * event object is created on first use, and the same instance is dispatched on every later firing.
 * Child content reaches fireChange through the listener from getInvalidationListener, which
 * forwards each invalidation while its enable counter is above zero.
 */
package se.obmevo.fx;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.layout.StackPane;

/**
 * ChangePane will fire InvalidationEvent if any of its subnode is updated. It requires each of the subnode contains {@link GeneralInvalidationListener} for forwarding.
 * 
 * 
 */
public class ALFXChangePane extends StackPane
{
	/**
	 * Raised when content of the pane has been changed.
	 */
	public static class InvalidatedEvent extends Event
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Declared with Event.ANY as its supertype, so a handler registered for Event.ANY on this
		 * pane or an ancestor also receives these events.
		 */
		public static final EventType<InvalidatedEvent> INVALIDATED_TYPE = new EventType<InvalidatedEvent>(Event.ANY, "ALFX INVALIDATED");

		public InvalidatedEvent()
		{
			super(INVALIDATED_TYPE);
		}
	}
	
	/**
	 * Raised when content editing is accepted.
	 */
	public static class EditingDoneEvent extends Event
	{
		private static final long serialVersionUID = 1L;
		public static final EventType<EditingDoneEvent> EDITING_DONE_TYPE = new EventType<EditingDoneEvent>(Event.ANY, "ALFX EDITING DONE");

		public EditingDoneEvent()
		{
			super(EDITING_DONE_TYPE);
		}
	}

	/**
	 * Raised when content editing is canceled.
	 */
	public static class EditingCancelEvent extends Event
	{
		private static final long serialVersionUID = 1L;
		public static final EventType<EditingCancelEvent> EDITING_CANCEL_TYPE = new EventType<EditingCancelEvent>(Event.ANY, "ALFX EDITING CANCEL");

		public EditingCancelEvent()
		{
			super(EDITING_CANCEL_TYPE);
		}
	}

	// ///////////////////////////////////////////////
	//
	// ALFXChangePane
	//
	// ///////////////////////////////////////////////
	public static EventType<InvalidatedEvent> INVALIDATED_TYPE = InvalidatedEvent.INVALIDATED_TYPE;
	public static EventType<EditingDoneEvent> EDITING_DONE_TYPE = EditingDoneEvent.EDITING_DONE_TYPE;
	public static EventType<EditingCancelEvent> EDITING_CANCEL_TYPE = EditingCancelEvent.EDITING_CANCEL_TYPE;

	private transient GeneralInvalidationListener mlistenerInvalidated;
	private transient InvalidatedEvent mevent;
	private transient EditingDoneEvent meventEditingDone;
	private transient EditingCancelEvent meventEditingCancel;
	private transient LongProperty mpropLatestChange;

	public void fireChange()
	{
		// The timestamp is set before dispatch, so handlers of the InvalidatedEvent that read
		// latestChangeTimeProperty see the time of this change.
		updateLatestChange();
		fireEvent(getInvalidationEvent());
	}
	public void fireEditingCancel()
	{
		fireEvent(getEditingCancelEvent());
	}
	public void fireEditingDone()
	{
		fireEvent(getEditingDoneEvent());
	}
	public EditingCancelEvent getEditingCancelEvent()
	{
		if (meventEditingCancel == null)
		{
			meventEditingCancel = new EditingCancelEvent();
		}
		
		return meventEditingCancel;
	}
	public EditingDoneEvent getEditingDoneEvent()
	{
		if (meventEditingDone == null)
		{
			meventEditingDone = new EditingDoneEvent();
		}

		return meventEditingDone;
	}
	public InvalidatedEvent getInvalidationEvent()
	{
		if (mevent == null)
			mevent = new InvalidatedEvent();

		return mevent;
	}
	/**
	 * Returns the same listener on every call; attach it to a child's observable properties so
	 * their invalidations reach fireChange.
	 */
	protected GeneralInvalidationListener getInvalidationListener()
	{
		if (mlistenerInvalidated == null)
			mlistenerInvalidated = new GeneralInvalidationListener(this);

		return mlistenerInvalidated;
	}
	public LongProperty latestChangeTimeProperty()
	{
		// Created on first access with the current time, so a pane that has never changed reports
		// the moment the property was first requested rather than zero.
		if (mpropLatestChange == null) mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
		return mpropLatestChange;
	}
	
	public void updateLatestChange()
	{
		latestChangeTimeProperty().set(System.currentTimeMillis());
		latestChangeTimeProperty().get();
	}

	/**
	 * Invalidation listener that will fire changed event on its node when it receives invalidation, as long as it is enabled.
	 * 
	 * 
	 */
	protected class GeneralInvalidationListener implements InvalidationListener
	{
		private IntegerProperty mpropEnabled;
		private ALFXChangePane mnode;

		public GeneralInvalidationListener(ALFXChangePane node)
		{
			mnode = node;
		}
		public void setEnabled(boolean f)
		{
			// Counts rather than toggles: the value starts at 1, false subtracts one and true adds
			// one. Two calls with false leave -1, and a single true then gives 0, which is still
			// disabled until a second true.
			enabledProperty().set(enabledProperty().get() + (f ? 1 : -1));
		}
		private IntegerProperty enabledProperty()
		{
			if (mpropEnabled == null) mpropEnabled = new SimpleIntegerProperty(this, "enabled", 1);
			return mpropEnabled;
		}
		/**
		 * Forwards only while the counter is above zero and a node was supplied; a listener built
		 * with a null node ignores every invalidation.
		 */
		private void fireChange()
		{
			if (isEnabled() && getNode() != null)
			{
				getNode().fireChange();
			}
		}
		public ALFXChangePane getNode()
		{
			return mnode;
		}
		@Override
		public void invalidated(Observable observable)
		{
			fireChange();
		}
		public boolean isEnabled()
		{
			if (enabledProperty().get() > 0) return true;
			return false;
		}
	}
}
