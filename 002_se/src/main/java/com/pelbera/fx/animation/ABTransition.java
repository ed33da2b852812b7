/*
 * Wraps a JavaFX Transition built by a subclass so that each toggle turns it around from where it
 * currently is. The constructor stores the duration, builds the transition and disables
 * auto-reverse. The first toggle only plays forward; later toggles pause, seek to the current time
 * and negate the rate before playing again.
 */
package com.pelbera.fx.animation;

import com.pelbera.fx.ToggleTransition;

import javafx.animation.Transition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.util.Duration;

public abstract class ABTransition<E extends Transition> implements ToggleTransition {

	public ABTransition(Duration duration, Node node) {

		setDuration(duration);

		// Runs inside the superclass constructor, before subclass field initializers, so
		// implementations should rely only on the arguments.
		transitionProperty().set(this.createTransition(duration, node));

		this.getTransition().setAutoReverse(false);

	}

	protected abstract E createTransition(Duration duration, Node node);

	protected ObjectProperty<Duration> durationProperty() {
		if (mpropDuration == null) {
			mpropDuration = new SimpleObjectProperty<Duration>(this, "duration");
		}
		return mpropDuration;
	}

	public Duration getDuration() {
		return this.durationProperty().get();
	}

	public double getRate() {
		return getTransition().getRate();
	}

	public E getTransition() {
		return this.transitionProperty().get();
	}

	public void setDuration(Duration value) {
		this.durationProperty().set(value);
	}

	public void toggleTransition() {

		synchronized (transitionProperty()) {

			try {

				this.getTransition().pause();

				if (mfToggle) {

					// Fraction of the duration already played
					double dPercentDone = getDuration().toMillis() == 0 ? 1 : //
							this.getTransition().getCurrentTime().toMillis() / getDuration().toMillis();

					// With a 400 ms duration and 100 ms played, the fraction is 0.25 and the
					// offset 100 ms; a zero duration gives an offset of 0.
					Duration durationOffset = getDuration().isUnknown() ? this.getTransition().getCurrentTime() : //
							new Duration(getDuration().toMillis() * dPercentDone);

					this.getTransition().jumpTo(durationOffset);

					// A rate of 1 becomes -1, so play runs back toward the start; the next toggle
					// turns it to 1 again.
					this.getTransition().setRate(-1 * this.getTransition().getRate());

				}

				mfToggle = true;

				this.getTransition().play();

			} catch (Exception xex) {
				// BLATANTLY IGNORE
			}

		}

	}

	protected ObjectProperty<E> transitionProperty() {
		if (mpropTransition == null) {
			mpropTransition = new SimpleObjectProperty<E>(this, "transition");
		}
		return mpropTransition;
	}

	private boolean mfToggle = false;
	private ObjectProperty<E> mpropTransition;
	private ObjectProperty<Duration> mpropDuration;

}
