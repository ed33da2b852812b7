/*
 * A stacking pane that serves as the base for editing forms. It fires three custom events
 * (invalidated, editing done and editing cancel) and tracks whether all compulsory fields are
 * filled. Subclasses attach the shared GeneralInvalidationListener to their fields. Each field
 * change then reaches fireChange, which stamps the latest-change time and fires InvalidatedEvent.
 * Fields registered through addCompulsoryField get the shared CompulsoryListener, which recomputes
 * canSave. A nested AChangePane counts as a compulsory field through its canSave property. Both
 * listeners and the silent state use counters, so nested disable and enable calls balance. clear()
 * uses them to reset fields without raising change events.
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
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.StackPane;

public abstract class AChangePane extends StackPane {

	/**
	 * Its type is a direct child of Event.ANY, so handlers for any event also receive it.
	 */
	public static class EditingCancelEvent extends Event {

		private static final long serialVersionUID = 1L;

		public EditingCancelEvent() {
			super(EDITING_CANCEL_TYPE);
		}

		/** The {@code EventType} used for {@code EditingCancelEvent} */
		public static final EventType<EditingCancelEvent> EDITING_CANCEL_TYPE = new EventType<EditingCancelEvent>(
				Event.ANY, "EDITING CANCEL");

	}

	public static class EditingDoneEvent extends Event {

		private static final long serialVersionUID = 1L;

		public EditingDoneEvent() {
			super(EDITING_DONE_TYPE);
		}

		/** The {@code EventType} used for {@code EditingDoneEvent} */
		public static final EventType<EditingDoneEvent> EDITING_DONE_TYPE = new EventType<EditingDoneEvent>(
				Event.ANY, "EDITING DONE");

	}
	
	public static class InvalidatedEvent extends Event {

		private static final long serialVersionUID = 1L;

		public InvalidatedEvent() {
			super(INVALIDATED_TYPE);
		}

		/** The {@code EventType} used for {@code InvalidatedEvent} */
		public static final EventType<InvalidatedEvent> INVALIDATED_TYPE = new EventType<InvalidatedEvent>(
				Event.ANY, "INVALIDATED");

	}

	/**
	 * Aliases of the nested event types, so handlers can be registered as
	 * AChangePane.EDITING_DONE_TYPE and so on.
	 */
	public static EventType<InvalidatedEvent> INVALIDATED_TYPE = InvalidatedEvent.INVALIDATED_TYPE;
	public static EventType<EditingDoneEvent> EDITING_DONE_TYPE = EditingDoneEvent.EDITING_DONE_TYPE;
	public static EventType<EditingCancelEvent> EDITING_CANCEL_TYPE = EditingCancelEvent.EDITING_CANCEL_TYPE;

	/**
	 * One instance is shared by every watched property. Removing that same instance detaches it.
	 */
	private transient GeneralInvalidationListener mlistenerInvalidated;
	protected transient CompulsoryListener mlistenerCompulsory;

	/**
	 * Each event object is created on first fire and reused for every later fire.
	 */
	private transient InvalidatedEvent mevent;
	private transient EditingDoneEvent meventEditingDone;
	private transient EditingCancelEvent meventEditingCancel;

	private transient LongProperty mpropLatestChange;

	private transient ObservableList<Node> mlstCompulsory;
	private transient BooleanProperty mpropCanSave;

	/**
	 * A random UUID made on first request and kept for this instance.
	 */
	private String mstrUID;

	/**
	 * Nesting depth of setSilent(true) calls. Zero means not silent.
	 */
	private IntegerProperty mpropSilent;

	/**
	 * Null is ignored. Adding triggers the list listener, which watches the node and checks it at
	 * once.
	 */
	protected void addCompulsoryField(Node node) {
		if (node != null) {
			getCompulsoryFields().add(node);
		}
	}

	public final boolean canSave() {
		return canSaveProperty().get();
	}

	/**
	 * Starts as true until a compulsory check says otherwise.
	 */
	public BooleanProperty canSaveProperty() {
		if (mpropCanSave == null) {
			mpropCanSave = new SimpleBooleanProperty(this, "can save", true);
		}
		return mpropCanSave;
	}

	public boolean checkCanSave() {
		boolean fCanSave = true;
		for (Node node : getCompulsoryFields()) {
			// The check is placed before && so it runs for every field, even after a failure, and
			// each field gets decorated. For example, if A is empty and B is filled, the result is
			// false and both are marked.
			fCanSave = checkAndDecorateCompulsory(node) && fCanSave;
		}
		return fCanSave;
	}

	/**
	 * TextInputControl, ComboBox and nested AChangePane are the only kinds checked. Any other node
	 * counts as filled.
	 */
	protected boolean checkAndDecorateCompulsory(Node node) {
		boolean fError = false;
		if (node instanceof TextInputControl) {
			fError = !PelberaFXUtil.checkCompulsory((TextInputControl) node);
		} else if (node instanceof ComboBox) {
			fError = !PelberaFXUtil.checkCompulsory((ComboBox<?>) node);
		} else if (node instanceof AChangePane) {
			fError = !((AChangePane) node).canSave();
		}
		// A lambda needs an effectively final copy of the result.
		boolean fE = fError;
		// Decoration is posted to a later FX pulse, so the visual mark appears after this method
		// returns.
		Platform.runLater(() -> {
			PelberaFXUtil.decorateCompulsory(node, fE);
		});
		return !fError;
	}

	/**
	 * Silencing suppresses InvalidatedEvent, and disabling the compulsory listener skips canSave
	 * recomputation while clearImpl runs. The finally block restores both even if clearImpl
	 * throws.
	 */
	public final void clear() {
		setSilent(true);
		if (mlistenerCompulsory != null) {
			mlistenerCompulsory.setEnabled(false);
		}
		try {
			clearImpl();
		} finally {
			if (mlistenerCompulsory != null) {
				mlistenerCompulsory.setEnabled(true);
			}
			setSilent(false);
		}
	}

	protected abstract void clearImpl();

	public void fireChange() {
		// The timestamp is set first, so event handlers read the new time.
		updateLatestChange();
		fireEvent(getInvalidationEvent());
	}

	public void fireCompulsoryChange() {
		boolean fCanSave = checkCanSave();
		// canSave listeners, including a parent pane's compulsory listener, hear only real
		// changes.
		if (canSave() != fCanSave) {
			canSaveProperty().set(fCanSave);
		}
	}

	public void fireEditingCancel() {
		fireEvent(getEditingCancelEvent());
	}

	public void fireEditingDone() {
		fireEvent(getEditingDoneEvent());
	}

	/**
	 * Created on first use, with a listener that keeps watchers in step with the list's contents.
	 */
	protected ObservableList<Node> getCompulsoryFields() {
		if (mlstCompulsory == null) {
			mlstCompulsory = FXCollections.observableArrayList();
			mlstCompulsory.addListener(new ListChangeListener<Node>() {
				@Override
				public void onChanged(
						javafx.collections.ListChangeListener.Change<? extends Node> c) {
					// Added fields are watched and checked at once. Removed fields lose the shared
					// listener. Nested AChangePanes are watched and checked through their
					// canSave.
					while (c.next()) {
						for (Node child : c.getAddedSubList()) {
							if (child instanceof TextInputControl) {
								((TextInputControl) child).textProperty()
										.addListener(getCompulsoryListener());
							} else if (child instanceof ComboBox) {
								((ComboBox<?>) child).valueProperty()
										.addListener(getCompulsoryListener());
							} else if (child instanceof AChangePane) {
								((AChangePane) child).canSaveProperty()
										.addListener(getCompulsoryListener());
							}
							// Checks the new field at once, which also marks it if it is empty.
							checkAndDecorateCompulsory(child);
						}
						for (Node child : c.getRemoved()) {
							if (child instanceof TextInputControl) {
								((TextInputControl) child)
										.textProperty().removeListener(
												getCompulsoryListener());
							} else if (child instanceof ComboBox) {
								((ComboBox<?>) child)
										.valueProperty().removeListener(
												getCompulsoryListener());
							} else if (child instanceof AChangePane) {
								((AChangePane) child).canSaveProperty()
										.removeListener(getCompulsoryListener());
							}
						}
					}
				}
			});
		}
		return mlstCompulsory;
	}

	protected CompulsoryListener getCompulsoryListener() {
		if (mlistenerCompulsory == null) {
			// A single listener serves every compulsory field of this pane.
			mlistenerCompulsory = new CompulsoryListener(this);
		}
		return mlistenerCompulsory;
	}

	public EditingCancelEvent getEditingCancelEvent() {
		if (meventEditingCancel == null) {
			meventEditingCancel = new EditingCancelEvent();
		}
		return meventEditingCancel;
	}

	public EditingDoneEvent getEditingDoneEvent() {
		if (meventEditingDone == null) {
			meventEditingDone = new EditingDoneEvent();
		}
		return meventEditingDone;
	}

	public InvalidatedEvent getInvalidationEvent() {
		if (mevent == null) {
			mevent = new InvalidatedEvent();
		}
		return mevent;
	}

	protected GeneralInvalidationListener getInvalidationListener() {
		if (mlistenerInvalidated == null) {
			mlistenerInvalidated = new GeneralInvalidationListener(this);
		}
		return mlistenerInvalidated;
	}

	public String getPaneUID() {
		if (mstrUID == null) {
			mstrUID = UUID.randomUUID().toString();
		}
		return mstrUID;
	}

	/**
	 * True while any setSilent(true) is still unmatched.
	 */
	public boolean isSilent() {
		if (silentProperty().get() > 0) {
			return true;
		}
		return false;
	}

	public LongProperty latestChangeTimeProperty() {
		if (mpropLatestChange == null) {
			// The property starts at the time it is created, not at the first change.
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time",
					System.currentTimeMillis());
		}
		return mpropLatestChange;
	}

	/**
	 * Nested calls are counted; the invalidation listener stays disabled
	 * while the counter is above zero.
	 */
	public final void setSilent(boolean fSilent) {
		// At zero, a false call changes nothing, so the counter never goes negative. For example,
		// calls of true, true, false leave 1, and the pane stays silent.
		int iSilent = silentProperty().get();
		if (fSilent) {
			silentProperty().set(iSilent + 1);
		} else if (iSilent > 0) {
			silentProperty().set(iSilent - 1);
		}
	}

	private IntegerProperty silentProperty() {
		if (mpropSilent == null) {
			mpropSilent = new SimpleIntegerProperty(this, "silent", 0);
			// The listener acts only on transitions to or from zero, and the counter moves by one
			// each time, so each disable pairs with one enable. For example, 0→1 disables, 1→2 and
			// 2→1 do nothing, and 1→0 enables.
			mpropSilent
					.addListener((ChangeListener<Number>) (observable, oldV, newV) -> {
						if (oldV.intValue() == 0) {
							getInvalidationListener().setEnabled(false);
						}
						if (newV.intValue() == 0) {
							getInvalidationListener().setEnabled(true);
						}
					});
		}
		return mpropSilent;
	}

	public void updateLatestChange() {
		latestChangeTimeProperty().set(System.currentTimeMillis());
		// Reading validates the property, so the next set notifies invalidation listeners again.
		latestChangeTimeProperty().get();
	}

	/**
	 * The enabled counter starts at 1, and each setEnabled call adds or subtracts one with no
	 * floor. Two false calls therefore need two true calls before it acts again.
	 */
	protected class CompulsoryListener implements InvalidationListener {

		private IntegerProperty mpropEnabled;
		private AChangePane mnode;

		public CompulsoryListener(AChangePane node) {
			mnode = node;
		}

		public void setEnabled(boolean f) {
			enabledProperty().set(enabledProperty().get() + (f ? 1 : -1));
		}

		private IntegerProperty enabledProperty() {
			if (mpropEnabled == null) {
				mpropEnabled = new SimpleIntegerProperty(this, "enabled", 1);
			}
			return mpropEnabled;
		}

		private void fireCompulsoryChange() {
			// Forwards only while enabled and attached to a pane.
			if (isEnabled() && getNode() != null) {
				getNode().fireCompulsoryChange();
			}
		}

		public AChangePane getNode() {
			return mnode;
		}

		@Override
		public void invalidated(Observable observable) {
			fireCompulsoryChange();
		}

		public boolean isEnabled() {
			if (enabledProperty().get() > 0) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Uses the same counter scheme as CompulsoryListener but forwards to the pane's fireChange.
	 * silentProperty switches it on and off.
	 */
	protected class GeneralInvalidationListener implements
			InvalidationListener {

		private IntegerProperty mpropEnabled;
		private AChangePane mnode;

		public GeneralInvalidationListener(AChangePane node) {
			mnode = node;
		}

		public void setEnabled(boolean f) {
			enabledProperty().set(enabledProperty().get() + (f ? 1 : -1));
		}

		private IntegerProperty enabledProperty() {
			if (mpropEnabled == null) {
				mpropEnabled = new SimpleIntegerProperty(this, "enabled", 1);
			}
			return mpropEnabled;
		}

		public void fireChange() {
			if (isEnabled() && getNode() != null) {
				getNode().fireChange();
			}
		}

		public AChangePane getNode() {
			return mnode;
		}

		@Override
		public void invalidated(Observable observable) {
			fireChange();
		}

		public boolean isEnabled() {
			if (enabledProperty().get() > 0) {
				return true;
			}
			return false;
		}

	}

}
