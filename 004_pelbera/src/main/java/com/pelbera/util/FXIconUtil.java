package com.pelbera.util;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javafx.scene.image.Image;

/**
 * Utility class for dealing with icons in the Pelbera toolkit.
 *
 */
public class FXIconUtil {

	/** Map to hold the images for later use */
	private static Map<String, Object> mmapIcon;

	/** The rendering scale of the current device */
	private static Double mdDeviceScaleFactor = null;

	/**
	 * Adds the icon to internal list of icons. The icon won't be immediately loaded but when you need it. This saves a lot of loading time.
	 */
	public static final void addIconLazily(String strIconKey, String strImagePath) {
		// Only the path string is stored here; getImage turns it into an Image on first use and
		// caches that Image under a size-specific ID.
		getIcons().put(strIconKey, strImagePath);
	}

	/**
	 * Gets the current system's scaling factor. The idea is to get the most appropriately scaled images.
	 *
	 * @return Current scaling factor. If not defined it is assumed to be 1 (no scaling).
	 */
	public static double getDeviceScaleFactor() {
		// The result is cached after the first call, including the fallback of 1.0, so a screen
		// change after startup is not seen.
		if (mdDeviceScaleFactor == null) {
			mdDeviceScaleFactor = 1.;

			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice device = env.getDefaultScreenDevice();

			try {
				// Reads a non-public "scale" field of the device class by reflection. Where the
				// field is missing or inaccessible, the exception is swallowed and the factor
				// stays 1.0.
				Field field = device.getClass().getDeclaredField("scale");
				if (null != field) {
					field.setAccessible(true);
					Object scale = field.get(device);
					if (null != scale) {
						// The value is parsed from its string form, so any numeric field type
						// works, for example an Integer 2 becomes 2.0.
						mdDeviceScaleFactor = Double.parseDouble(scale.toString());
					}
				}
			} catch (Exception e) {
				// We cannot do anything right now.
			}
		}
		return mdDeviceScaleFactor;
	}

	/**
	 * Get the map (create it if necessary.)
	 *
	 * @return The map of IDs and icons.
	 */
	private static Map<String, Object> getIcons() {
		// Lazy creation is not synchronized, so the first calls are expected to come from a single
		// thread.
		if (mmapIcon == null) {
			mmapIcon = new HashMap<>();
		}
		return mmapIcon;
	}

	/**
	 * Gets an image via an ID.
	 *
	 * @param strImageKey
	 *            The ID of the icon.
	 * @return JavaFX Image or null if the image cannot be found for the specified ID.
	 */
	public static Image getImage(String strImageKey) {
		return getImage(strImageKey, -1, -1);
	}

	/**
	 * Gets an image via an ID and given sizes.
	 *
	 * @param strImageKey
	 *            The ID of the icon.
	 * @return JavaFX Image or null if the image cannot be found for the specified ID.
	 */
	public static Image getImage(String strImageKey, float dWidth, float dHeight) {
		// First build the ID to find.
		String strID = strImageKey + "-" + dWidth + "-" + dHeight;

		// The cache key includes the size, for example "logo" at 16x16 becomes "logo-16.0-16.0",
		// so each requested size is cached separately from the unsized image.
		Image img = null;
		URL imgURL = null;
		Object obj = null;

		// Find it and load it into an image
		obj = getIcons().get(strID);
		// The size-specific ID may hold a loaded Image. The plain key holds the path string
		// registered by addIconLazily.
		if (obj != null && obj instanceof Image) {
			img = (Image) obj;
		} else {
			obj = getIcons().get(strImageKey);

			// A key that was never registered falls through and returns null.
			if (obj != null) {
				try {
					// First load the icon
					imgURL = ClassLoader.getSystemResource(obj.toString());

					// Passing a single positive dimension is allowed; with preserveRatio true, the
					// other side is derived from the image's aspect ratio.
					if (dWidth > 0 || dHeight > 0) {
						img = new Image(imgURL.toExternalForm(), dWidth, dHeight, true, true);
					} else {
						img = new Image(imgURL.toExternalForm());
					}

					// Check for scaled images.
					if (getDeviceScaleFactor() > 1.0) {
						String strTmp = obj.toString();
						int iIndex = strTmp.lastIndexOf(".");
						strTmp = strTmp.substring(0, iIndex) + "@" + ((int) getDeviceScaleFactor()) + "x" + strTmp.substring(iIndex);
						try {
							// The variant URL is looked up but not used to build img, so the
							// returned image is still the base one.
							imgURL = ClassLoader.getSystemResource(strTmp);
						} catch (Exception e) {
							LogUtil.log(Level.WARNING, "Could not find scaled (retina) image: ", strTmp);
						}
					}

					if (img != null) {
						getIcons().put(strID, img);
					}
				} catch (Throwable e) {
					// A missing resource leaves imgURL null, so toExternalForm throws. That ends
					// up here, and null is returned without being cached.
					LogUtil.log(Level.WARNING, "Could not load icon '", strImageKey, "'", e);
				}
			}
		}

		imgURL = null;
		obj = null;
		return img;
	}
}
