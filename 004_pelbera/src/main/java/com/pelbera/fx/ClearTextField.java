package com.pelbera.fx;

import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * A custom text field with a clear text field button.
 */
public class ClearTextField extends CustomTextField {

	/**
	 * The same fade length as the browse field's buttons.
	 */
	private static final Duration FADE_DURATION = Duration.millis(350);

	private FadeTransition mfaderClear;
	private HBox mpnlButton;
	private StackPane mpnlClear;

	/**
	 * Creates a new {@link ClearTextField}.
	 */
	public ClearTextField() {
		getStyleClass().add("clearable-field");
		setRight(getPaneButton());

		// listener for text changes
		textProperty().addListener(new InvalidationListener() {

			@Override
			public void invalidated(Observable ob) {
				update();
			}

		});

		// right panel
		update();
	}

	private FadeTransition getFaderClear() {
		if (mfaderClear == null) {
			// Built on first use; update() in the constructor is the first caller and creates the
			// clear pane through this.
			mfaderClear = new FadeTransition(FADE_DURATION, getPaneClearButton());
			mfaderClear.setCycleCount(1);
		}
		return mfaderClear;
	}

	/**
	 * The node right button panel.
	 * 
	 * @return The node in the textfield.
	 */
	private Node getPaneButton() {
		if (mpnlButton == null) {
			mpnlButton = new HBox();
			mpnlButton.setAlignment(Pos.CENTER_RIGHT);
			mpnlButton.getChildren().addAll(getPaneClearButton());
		}
		return mpnlButton;
	}

	/**
	 * The clear button pane.
	 * 
	 * @return The clear button pane.
	 */
	private StackPane getPaneClearButton() {
		if (mpnlClear == null) {
			mpnlClear = PelberaFXUtil.createCircleIconPane(16, 16, "clear");
			// Unlike the browse field the opacity is not set to 0 here, so the pane starts at its
			// default opacity and the first update() with empty text fades it out.
			mpnlClear.setCursor(Cursor.DEFAULT);
			mpnlClear.setOnMouseClicked(e -> clear());
			mpnlClear.managedProperty().bind(editableProperty());
			// Read-only fields never show the clear button.
			mpnlClear.visibleProperty().bind(editableProperty());
		}
		return mpnlClear;
	}

	// fade the clear button in or out
	private void setClearButtonVisible(boolean visible) {
		// Stopping first lets a fade that is still running be reversed without two animations
		// fighting over the opacity.
		getFaderClear().stop();
		getFaderClear().setFromValue(visible ? 0 : 1);
		getFaderClear().setToValue(visible ? 1 : 0);
		getFaderClear().play();
	}

	/**
	 * Updates the visibility and tooltip by the changed text.
	 */
	private void update() {
		String text = getText();
		boolean isTextEmpty = text == null || text.isEmpty();
		// Any opacity above 0, including a running fade, counts as visible.
		boolean isClearButtonVisible = getFaderClear().getNode().getOpacity() > 0.0;

		if (getPromptText() != null && !getPromptText().isEmpty()) {
			// With a prompt "Name" and text "abc" the tooltip reads "Name: abc".
			text = getPromptText() + ": " + text;
		}

		// set the new tooltip
		setTooltip(isTextEmpty ? null : new Tooltip(text));

		// A fade runs only on an actual change between empty and non-empty text.
		if (isTextEmpty && isClearButtonVisible) {
			setClearButtonVisible(false);
		} else if (!isTextEmpty && !isClearButtonVisible) {
			setClearButtonVisible(true);
		}
	}
}
