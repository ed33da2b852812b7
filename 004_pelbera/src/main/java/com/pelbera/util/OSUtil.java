package com.pelbera.util;

import javafx.scene.input.MouseEvent;

/**
 * Operating system checks, and the mouse gestures that differ between the systems.
 */
public class OSUtil {
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isMacOSX() {
		return OS_NAME.startsWith("mac");
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}

	/**
	 * <code>true</code> when the press toggles the item's selection: Command on macOS, Control
	 * elsewhere.
	 */
	public static boolean isToggleSelection(MouseEvent evt) {
		return isMacOSX() ? evt.isMetaDown() : evt.isControlDown();
	}

	/**
	 * <code>true</code> when the press adds to the selection and keeps what is selected: Shift,
	 * or the toggle key.
	 */
	public static boolean isSelectionKeepingOld(MouseEvent evt) {
		return evt.isShiftDown() || isToggleSelection(evt);
	}
}
