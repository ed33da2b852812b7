package com.pelbera.fx;

import javafx.animation.FadeTransition;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * A custom text field with a panel of small icon buttons on its right that fade in and out. A node
 * set with setRight is shown in that panel, before the buttons.
 */
public class CustomHoverTextField extends CustomTextField {

	/**
	 * The same fade length as the browse and clear fields' buttons.
	 */
	protected static final Duration FADE_DURATION = Duration.millis(350);

	private HBox mpnlButton;
	private HBox mpnlRight;

	public CustomHoverTextField() {
		getStyleClass().add("hover-field");
		setRight(getPaneRight());

		// A node that a caller sets on the right goes in front of the buttons instead of
		// replacing them.
		rightProperty().addListener((o, oldV, newV) -> {
			if (newV != getPaneRight()) {
				getPaneRight().getChildren().setAll(getPaneButton());
				if (newV != null) {
					getPaneRight().getChildren().add(0, newV);
				}
				setRight(getPaneRight());
			}
		});

		textProperty().addListener(ob -> textUpdate());
	}

	/**
	 * Fades the node to the given opacity, at once when fInstant is set.
	 * 
	 * @return The started fade, so that the caller can stop it.
	 */
	protected FadeTransition addFader(Node node, double dToValue, boolean fInstant) {
		FadeTransition fader = new FadeTransition(fInstant ? Duration.ZERO : FADE_DURATION, node);
		fader.setCycleCount(1);
		fader.setToValue(dToValue);
		fader.play();
		return fader;
	}

	/**
	 * Creates an icon button, hidden at first; the caller adds it to {@link #getPaneButton()}. A
	 * hover button fades in while the mouse is over the field.
	 */
	protected Label createButton(String strIcon, EventHandler<? super MouseEvent> handler, boolean fHover) {
		Label lbl = new Label();
		lbl.setGraphic(PelberaFXUtil.createCircleIconPane(16, 16, strIcon));
		lbl.setOpacity(0.0);
		lbl.setCursor(Cursor.DEFAULT);
		lbl.setOnMouseClicked(handler);
		// A read-only field shows no buttons.
		lbl.managedProperty().bind(editableProperty());
		lbl.visibleProperty().bind(editableProperty());
		if (fHover) {
			addEventFilter(MouseEvent.MOUSE_ENTERED, evt -> addFader(lbl, 1, false));
			addEventFilter(MouseEvent.MOUSE_EXITED, evt -> addFader(lbl, 0, false));
		}
		return lbl;
	}

	protected HBox getPaneButton() {
		if (mpnlButton == null) {
			mpnlButton = new HBox();
			mpnlButton.setSpacing(8);
			mpnlButton.getStyleClass().add("hover");
			mpnlButton.setAlignment(Pos.CENTER_RIGHT);
		}
		return mpnlButton;
	}

	private HBox getPaneRight() {
		if (mpnlRight == null) {
			mpnlRight = new HBox();
			mpnlRight.setSpacing(8);
			mpnlRight.setAlignment(Pos.CENTER_RIGHT);
			mpnlRight.getChildren().add(getPaneButton());
		}
		return mpnlRight;
	}

	/**
	 * Called on each change of the text: shows the text as the tooltip, after the prompt text if
	 * there is one.
	 */
	protected void textUpdate() {
		String text = getText();
		boolean isTextEmpty = text == null || text.isEmpty();

		if (getPromptText() != null && !getPromptText().isEmpty()) {
			text = getPromptText() + ": " + text;
		}
		setTooltip(isTextEmpty ? null : new Tooltip(text));
	}
}
