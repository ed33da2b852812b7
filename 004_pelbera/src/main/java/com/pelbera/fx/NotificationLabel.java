/*
 * Label that turns two boolean flags into a badge: with neither flag set it shows nothing,
 * otherwise it shows an icon and carries a style class for each set flag.
 */
package com.pelbera.fx;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;

public class NotificationLabel extends Label
{
	private BooleanProperty mpropWarning;
	private BooleanProperty mpropError;

	public NotificationLabel()
	{
		getStyleClass().add("notification-round");
	}

	public BooleanProperty errorProperty()
	{
		if (mpropError == null) {
			mpropError = new SimpleBooleanProperty(this, "error", false);
			mpropError.addListener((observable, oldV, newV) -> {
				update();
			});
		}
		return mpropError;
	}

	/**
	 * Deferred to the JavaFX application thread, it reads both flags when it runs, so quick
	 * successive changes settle on their final values.
	 */
	private void update() {
		Platform.runLater(() -> {
			if (!warningProperty().get() && !errorProperty().get()) {
				setGraphic(null);
				// -1 is Region.USE_COMPUTED_SIZE, which returns the minimum size to its computed
				// value.
				setMinSize(-1, -1);
				getStyleClass().remove("warning");
				getStyleClass().remove("error");
			} else {
				// The error icon wins when both flags are set, though both style classes are
				// added.
				setGraphic(PelberaFXUtil.createCircleIconPane(24, 16, errorProperty().get() ? "error" : "warning"));
				setMinSize(24, 24);
				getStyleClass().removeAll("warning", "error");
				if (warningProperty().get()) {
					// Existing entries are cleared above, so each class appears at most once.
					getStyleClass().add("warning");
				}
				if (errorProperty().get()) {
					getStyleClass().add("error");
				}
			}
		});
	}

	public BooleanProperty warningProperty()
	{
		if (mpropWarning == null) {
			mpropWarning = new SimpleBooleanProperty(this, "warning", false);
			mpropWarning.addListener((observable, oldV, newV) -> {
				update();
			});
		}
		return mpropWarning;
	}
}
