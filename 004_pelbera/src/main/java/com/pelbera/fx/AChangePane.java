/*
 * Base pane for editors that report edits as events and track whether their content may be saved.
 * When the listener from getInvalidationListener is registered on properties, each invalidation
 * stamps latestChangeTime and fires an InvalidatedEvent from this pane, unless the pane is silent.
 * Nodes added to the compulsory list get the CompulsoryListener on their text, value or canSave
 * property. Each such change rechecks and redecorates all compulsory nodes and updates
 * canSaveProperty, which a parent AChangePane can watch in turn. Silence and listener enablement
 * are counters, so nested suppressions, as in clear, undo in step.
 */
package com.pelbera.fx;

import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.StackPane;

public abstract class AChangePane extends StackPane
{
	/**
	 * Fired by fireEditingCancel; a single cached instance is reused for every firing.
	 */
	public static class EditingCancelEvent extends Event
	{
		private static final long serialVersionUID = 1L;

		public static final EventType< EditingCancelEvent> EDITING_CANCEL_TYPE =
				new EventType< EditingCancelEvent>( ANY, "EDITING CANCEL");

		public EditingCancelEvent( )
		{
			super( EDITING_CANCEL_TYPE);
		}
	}

	public static class EditingDoneEvent extends Event
	{
		private static final long serialVersionUID = 1L;

		public static final EventType< EditingDoneEvent> EDITING_DONE_TYPE = new EventType< EditingDoneEvent>( ANY, "EDITING DONE");

		public EditingDoneEvent( )
		{
			super( EDITING_DONE_TYPE);
		}
	}

	/**
	 * Its enablement is a counter that starts at 1. setEnabled(false) subtracts one,
	 * setEnabled(true) adds one, and it forwards only while the count is above 0. For example, two
	 * disables and one enable leave the count at 0, so it stays off.
	 */
	protected class GeneralInvalidationListener implements InvalidationListener
	{
		private IntegerProperty mpropEnabled;
		private AChangePane     mnode;

		public GeneralInvalidationListener( final AChangePane node)
		{
			super( );
			mnode = node;
		}

		public void setEnabled( final boolean f)
		{
			// The count is not clamped, so extra enable calls raise it above 1, and as many
			// disables are then needed to switch it off.
			enabledProperty( ).set( enabledProperty( ).get( ) + ( f ? 1: -1));
		}

		private IntegerProperty enabledProperty( )
		{
			if ( mpropEnabled == null)
				mpropEnabled = new SimpleIntegerProperty( this, "enabled", 1);
			return mpropEnabled;
		}

		public void fireChange( )
		{
			if ( isEnabled( ))
			{
				if ( getNode( ) != null)
					getNode( ).fireChange( );
			}
		}

		public AChangePane getNode( )
		{
			return mnode;
		}

		@Override
		public void invalidated( final Observable observable)
		{
			fireChange( );
		}

		public boolean isEnabled( )
		{
			if ( enabledProperty( ).get( ) > 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Uses the same counter scheme as GeneralInvalidationListener, but forwards to
	 * fireCompulsoryChange so that canSave is recomputed.
	 */
	protected class CompulsoryListener implements InvalidationListener
	{
		private IntegerProperty mpropEnabled;
		private AChangePane     mnode;

		public CompulsoryListener( final AChangePane node)
		{
			super( );
			mnode = node;
		}

		public void setEnabled( final boolean fEnabled)
		{
			enabledProperty( ).set( enabledProperty( ).get( ) + ( fEnabled ? 1: -1));
		}

		private IntegerProperty enabledProperty( )
		{
			if ( mpropEnabled == null)
				mpropEnabled = new SimpleIntegerProperty( this, "enabled", 1);
			return mpropEnabled;
		}

		private void fireCompulsoryChange( )
		{
			if ( isEnabled( ))
			{
				if ( getNode( ) != null)
					getNode( ).fireCompulsoryChange( );
			}
		}

		public AChangePane getNode( )
		{
			return mnode;
		}

		@Override
		public void invalidated( final Observable observable)
		{
			fireCompulsoryChange( );
		}

		public boolean isEnabled( )
		{
			if ( enabledProperty( ).get( ) > 0)
				return true;
			else
				return false;
		}
	}

	public static class InvalidatedEvent extends Event
	{
		private static final long serialVersionUID = 1L;

		public static final EventType< InvalidatedEvent> INVALIDATED_TYPE = new EventType< InvalidatedEvent>( ANY, "INVALIDATED");

		public InvalidatedEvent( )
		{
			super( INVALIDATED_TYPE);
		}
	}

	/**
	 * Aliases of the nested event types, so handlers can be registered through AChangePane
	 * directly.
	 */
	public static EventType< InvalidatedEvent> INVALIDATED_TYPE = InvalidatedEvent.INVALIDATED_TYPE;

	public static EventType< EditingDoneEvent> EDITING_DONE_TYPE = EditingDoneEvent.EDITING_DONE_TYPE;

	public static EventType< EditingCancelEvent> EDITING_CANCEL_TYPE = EditingCancelEvent.EDITING_CANCEL_TYPE;

	/** listens to invalidations and calls {@link #fireChange()} while not silent */
	private transient GeneralInvalidationListener mlistenerInvalidated;

	/** listening to the compulsory fields changes in order to recheck the {@link #canSaveProperty()} */
	protected transient CompulsoryListener mlistenerCompulsory;

	/** the thrown {@link InvalidatedEvent} in case of {@link #fireChange()} */
	private transient InvalidatedEvent mevent;

	/** the thrown {@link EditingDoneEvent} in case of {@link #fireEditingDone()} */
	private transient EditingDoneEvent meventEditingDone;

	/** the thrown {@link EditingCancelEvent} in case of {@link #fireEditingCancel()} */
	private transient EditingCancelEvent meventEditingCancel;

	/** to keep the latest change time */
	private transient LongProperty mpropLatestChange;

	/** the list of those {@link Node}s that are compulsory. The {@link AChangePane} can save only if all compulsory are in
	 * passing checks of {@link PelberaFXUtil#checkCompulsory(TextInputControl)} */
	private transient ObservableList< Node> mlstCompulsory;

	/** the {@link BooleanProperty} property that indicates whether the {@link AChangePane} can be saved or not */
	private transient BooleanProperty       mpropCanSave;

	/** the UID of the {@link AChangePane} itself */
	private String                          mstrUID;

	/**
	 * Nesting counter for silence. The pane counts as silent while the value is above 0.
	 */
	private IntegerProperty                 mpropSilent;

	protected void addCompulsoryField( final Node node)
	{
		if ( node != null)
			getCompulsoryFields( ).add( node);
	}

	public final boolean canSave( )
	{
		return canSaveProperty( ).get( );
	}

	public BooleanProperty canSaveProperty( )
	{
		if ( mpropCanSave == null)
			mpropCanSave = new SimpleBooleanProperty( this, "can save", true);
		return mpropCanSave;
	}

	/** checks whether all compulsory fields are passing
	 * 
	 * @return <code>true</code> if all compulsory fields pass the check, <code>false</code> otherwise. */
	public boolean checkCanSave( )
	{
		boolean fCanSave = true;
		for ( final Node node: getCompulsoryFields( ))
			fCanSave = checkAndDecorateCompulsory( node) && fCanSave;
		return fCanSave;
	}

	/** checks a node and decorates it if its necessary
	 * 
	 * @param node the node which may be compulsory
	 * @return <code>true</code> if it passes the compulsory check, <code>false</code> if it does not. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected boolean checkAndDecorateCompulsory( final Node node)
	{
		boolean fError = false;
		// Node types other than these three leave fError false, so they always count as passing.
		if ( node instanceof TextInputControl)
		{
			final TextInputControl ctrl = (TextInputControl)node;
			fError = !PelberaFXUtil.checkCompulsory( ctrl);
		}
		else if ( node instanceof ComboBox)
		{
			final ComboBox combo = (ComboBox)node;
			fError = !PelberaFXUtil.checkCompulsory( combo);
		}
		else if ( node instanceof AChangePane)
		{
			fError = !( (AChangePane)node).canSave( );
		}

		// fError is reassigned above, so a final copy is needed before the lambda can capture it.
		// Decoration is deferred to the FX thread, so the visual state can lag behind the returned
		// result.
		final boolean fE = fError;
		Platform.runLater( ( ) ->
		{
			PelberaFXUtil.decorateCompulsory( node, fE);
		});

		return !fError;
	}

	public final void clear( )
	{
		// Silence and the disabled compulsory listener keep clearImpl from firing an
		// InvalidatedEvent or a save recheck for each cleared field. The finally block restores
		// both even if clearImpl throws. canSave is not recomputed here.
		setSilent( true);
		// The compulsory listener is null until getCompulsoryListener has been called, for example
		// when the first compulsory field is added.
		if ( mlistenerCompulsory != null)
			mlistenerCompulsory.setEnabled( false);

		try
		{
			clearImpl( );
		}
		finally
		{
			if ( mlistenerCompulsory != null)
				mlistenerCompulsory.setEnabled( true);
			setSilent( false);
		}
	}

	protected abstract void clearImpl( );

	public void fireChange( )
	{
		// The timestamp is updated first, so handlers of the event already see the new change
		// time.
		updateLatestChange( );
		fireEvent( getInvalidationEvent( ));
	}

	/** revalidates the {@link #canSave()} property */
	public void fireCompulsoryChange( )
	{
		final boolean fCanSave = checkCanSave( );
		if ( canSave( ) != fCanSave)
			canSaveProperty( ).set( fCanSave);
	}

	public void fireEditingCancel( )
	{
		fireEvent( getEditingCancelEvent( ));
	}

	public void fireEditingDone( )
	{
		fireEvent( getEditingDoneEvent( ));
	}

	protected ObservableList< Node> getCompulsoryFields( )
	{
		if ( mlstCompulsory == null)
		{
			mlstCompulsory = FXCollections.observableArrayList( );
			// Every added node gets the shared CompulsoryListener on the property that matters for
			// its type, and is then checked and decorated at once. The result is ignored here, so
			// canSaveProperty changes only through fireCompulsoryChange.
			mlstCompulsory.addListener( new ListChangeListener< Node>( )
			{

				@SuppressWarnings({ "rawtypes", "unchecked" })
				@Override
				public void onChanged( final ListChangeListener.Change< ? extends Node> c)
				{
					while ( c.next( ))
					{
						for ( final Node child: c.getAddedSubList( ))
						{
							if ( child instanceof TextInputControl)
							{
								final TextInputControl ctrl = (TextInputControl)child;
								ctrl.textProperty( ).addListener( getCompulsoryListener( ));
							}
							else if ( child instanceof ComboBox)
							{
								final ComboBox combo = (ComboBox)child;
								combo.valueProperty( ).addListener( getCompulsoryListener( ));
							}

							else if ( child instanceof AChangePane)
							{
								final AChangePane pane = (AChangePane)child;
								// Watching a nested pane's canSave lets a parent refuse to save
								// while any compulsory child pane cannot save.
								pane.canSaveProperty( ).addListener( getCompulsoryListener( ));
							}
							checkAndDecorateCompulsory( child);
						}
						// Removed nodes lose the listener, but their decoration is not reset here.
						for ( final Node child: c.getRemoved( ))
						{
							if ( child instanceof TextInputControl)
							{
								final TextInputControl ctrl = (TextInputControl)child;
								ctrl.textProperty( ).removeListener( getCompulsoryListener( ));
							}
							else if ( child instanceof ComboBox)
							{
								final ComboBox combo = (ComboBox)child;
								combo.valueProperty( ).removeListener( getCompulsoryListener( ));
							}
							else if ( child instanceof AChangePane)
							{
								final AChangePane pane = (AChangePane)child;
								pane.canSaveProperty( ).removeListener( getCompulsoryListener( ));
							}
						}
					}
				}
			});
		}
		return mlstCompulsory;
	}

	protected CompulsoryListener getCompulsoryListener( )
	{
		if ( mlistenerCompulsory == null)
			mlistenerCompulsory = new CompulsoryListener( this);
		return mlistenerCompulsory;
	}

	public EditingCancelEvent getEditingCancelEvent( )
	{
		if ( meventEditingCancel == null)
			meventEditingCancel = new EditingCancelEvent( );
		return meventEditingCancel;
	}

	public EditingDoneEvent getEditingDoneEvent( )
	{
		if ( meventEditingDone == null)
			meventEditingDone = new EditingDoneEvent( );
		return meventEditingDone;
	}

	public InvalidatedEvent getInvalidationEvent( )
	{
		if ( mevent == null)
			mevent = new InvalidatedEvent( );
		return mevent;
	}

	protected GeneralInvalidationListener getInvalidationListener( )
	{
		if ( mlistenerInvalidated == null)
			mlistenerInvalidated = new GeneralInvalidationListener( this);
		return mlistenerInvalidated;
	}

	/**
	 * Generated randomly on first call and then kept. Unlike the other fields it is not transient.
	 */
	public String getPaneUID( )
	{
		if ( mstrUID == null)
			mstrUID = UUID.randomUUID( ).toString( );
		return mstrUID;
	}

	public boolean isSilent( )
	{
		if ( silentProperty( ).get( ) > 0)
			return true;
		return false;
	}

	/** @return the {@link LongProperty} provides the time in {@link System#currentTimeMillis()} format in which the latest change
	 *         occurred */
	public LongProperty latestChangeTimeProperty( )
	{
		// Starts at the time the property was first requested.
		if ( mpropLatestChange == null)
			mpropLatestChange = new SimpleLongProperty( this, "Latest change time", System.currentTimeMillis( ));
		return mpropLatestChange;
	}

	/**
	 * Calls nest. Clearing at 0 is ignored, so the count never goes negative. For example, true,
	 * true, false leaves 1, and the pane is still silent.
	 */
	public final void setSilent( final boolean fSilent)
	{
		final int iSilent = silentProperty( ).get( );
		if ( fSilent)
			silentProperty( ).set( iSilent + 1);
		else
			if ( iSilent > 0)
				silentProperty( ).set( iSilent - 1);
	}

	private IntegerProperty silentProperty( )
	{
		if ( mpropSilent == null)
		{
			mpropSilent = new SimpleIntegerProperty( this, "silent", 0);
			// Toggles the invalidation listener only when the counter leaves 0 or returns to 0.
			// Its enable counter therefore moves once per silent period, however deep the nesting
			// goes.
			mpropSilent.addListener(( observable, oldValue, newValue)->
			{
				if ( oldValue.intValue( ) == 0)
					getInvalidationListener( ).setEnabled( false);
				if ( newValue.intValue( ) == 0)
					getInvalidationListener( ).setEnabled( true);
			});
		}
		return mpropSilent;
	}

	/** sets the {@link #latestChangeTimeProperty()} to be <code>&quot;now&quot;</code> */
	public void updateLatestChange( )
	{
		latestChangeTimeProperty( ).set( System.currentTimeMillis( ));
		// Reading the value marks the property valid again, so its invalidation listeners are
		// notified on the next change as well.
		latestChangeTimeProperty( ).get( );
	}
}
