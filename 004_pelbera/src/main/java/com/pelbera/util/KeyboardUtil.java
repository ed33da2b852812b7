package com.pelbera.util;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Utility class to help with trapping keyboard key combinations, at any location within the application.
 *
 */
public class KeyboardUtil {
	/** Indicates the keyboards manager has been initialized. This will only happen on the first call to keyALTPressedProperty() */
	private static boolean mfInit = false;

	/** Property holding if ALT key is or is not hold down. */
	private static BooleanProperty mpropALT = null;

	/**
	 * Property indicating if the ALT key is pressed.
	 *
	 * @return The property indicating if the ALT key is pressed.
	 */
	public static BooleanProperty keyALTPressedProperty() {
		// Creating the property also installs the AWT key post-processor, so ALT tracking starts
		// only after the first call.
		if (mpropALT == null) {
			mpropALT = new SimpleBooleanProperty(false);

			if (!mfInit) {
				init();
			}
		}
		return mpropALT;
	}

	/**
	 * Initialize the subsystem.
	 */
	private static void init() {
		// The AWT focus manager only sees key events from AWT/Swing windows.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new UKeyEventPostProcessor());
		mfInit = true;
	}

	/**
	 * Keyboard Event processor that will check for ALT key.
	 *
	 */
	private static class UKeyEventPostProcessor implements KeyEventPostProcessor
	{
		/**
		 * Method to post process a keyboard event (check for the ALT key).
		 */
		@Override
		public boolean postProcessKeyEvent(KeyEvent evt)
		{
			// Updates on every key event, so the value reflects the ALT modifier of the most
			// recent event; the set runs on the FX thread, where its listeners and bindings live.
			// Returning false leaves the event unconsumed for other processors.
			Platform.runLater(() -> keyALTPressedProperty().set(evt.isAltDown()));
			return false;
		}	
	}
}
