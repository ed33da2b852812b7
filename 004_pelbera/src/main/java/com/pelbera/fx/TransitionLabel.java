/*
 * A label that plays an optional transition each time its text changes to a different value. A
 * listener on the text property keeps the previous text through a weak reference and compares it
 * with the current text. The transition is set through a chainable setter and may be null, in
 * which case nothing plays.
 */
package com.pelbera.fx;

import java.lang.ref.WeakReference;

import javafx.animation.Transition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.control.Label;

public class TransitionLabel extends Label
{
	private Transition mtransitionTextChange;
	
	public TransitionLabel(String strText)
	{
		super(strText);
		final InvalidationListener dataObserver = new InvalidationListener()
		{
			private WeakReference<String> weakDataRef = new WeakReference<>(getText());

			@Override
			public void invalidated(Observable observable)
			{
				final String oldValue = weakDataRef.get();
				// Calling getText() here revalidates the property, so the invalidation listener
				// fires again on the next change.
				final String newValue = getText();
				weakDataRef = new WeakReference<> (newValue);

				// A cleared or null old value counts as a change and plays the transition. Equal
				// strings do not; for example, "A" replaced by a new "A" plays nothing.
				if (oldValue == null || !oldValue.equals(newValue)) playTextChangedTransition();
			}
		};
		this.textProperty().addListener(dataObserver);
	}
	
	public TransitionLabel setTextChangeTransition(Transition transition)
	{
		mtransitionTextChange = transition;
		return(this);
	}
	
	protected Transition getTextChangedTransition()
	{
		return(mtransitionTextChange);
	}
	
	protected void playTextChangedTransition()
	{
		if (getTextChangedTransition() != null) getTextChangedTransition().play();
	}
}
