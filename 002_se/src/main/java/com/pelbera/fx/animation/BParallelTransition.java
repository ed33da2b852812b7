package com.pelbera.fx.animation;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.ParallelTransition;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.util.Duration;

public class BParallelTransition extends ABTransition<ParallelTransition> {

	public BParallelTransition() {

		// No duration or node of its own; timing comes from the child transitions.
		super(Duration.UNKNOWN, null);

	}

	protected ParallelTransition createTransition(Duration duration, Node node) {
		return new ParallelTransition(node);
	}

	public final ObservableList<ABTransition<?>> getChildren() {
		if (mchildren == null) {

			mchildren = FXCollections.observableArrayList();

			mchildren.addListener(new ListChangeListener<ABTransition<?>>() {

				@Override
				public void onChanged(Change<? extends ABTransition<?>> pcChange) {

					// Keeps the wrapped ParallelTransition's children in step with this list:
					// adding or removing a wrapper adds or removes its inner transition.
					while (pcChange.next()) {

						for (ABTransition<?> xchild : pcChange.getAddedSubList()) {

							getTransition().getChildren().add(xchild.getTransition());

						}

						for (ABTransition<?> xchild : pcChange.getRemoved()) {

							getTransition().getChildren().remove(xchild.getTransition());

						}

					}

				}

			});

		}
		return mchildren;
	}

	public @Override void toggleTransition() {

		// Any parallel transition will be toggled by its children
		// We still want to ensure the cooridnating transition is paused
		this.getTransition().pause();

		// Create a temp copy of the children of the parallel transition
		// Toggle the children
		// Add back into the parent transition
		List<ABTransition<?>> lstChildren = new ArrayList<ABTransition<?>>();

		lstChildren.addAll(this.getChildren());

		// Clearing empties the inner ParallelTransition through the listener, so each child can be
		// toggled while it is detached. Re-adding afterwards re-attaches their transitions.
		this.getChildren().clear();

		for (ABTransition<?> xchild : lstChildren) {
			xchild.toggleTransition();
		}

		this.getChildren().addAll(lstChildren);

		// Reverses and plays the coordinating transition with its children attached again.
		super.toggleTransition();
		lstChildren = null;

	}

	private ObservableList<ABTransition<?>> mchildren;

}
