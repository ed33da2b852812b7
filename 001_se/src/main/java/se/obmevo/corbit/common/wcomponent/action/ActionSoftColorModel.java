package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * A soft color action data model.
 *
 */
public class ActionSoftColorModel extends AWorkflowActionModel {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The key of the property indicating whether separated settings for landscape
	 * images should be used. The prefix {@link #PREFIX_LANDSCAPE} should be used. */
	public static final String PROP_USE_SEPARATED_IMAGE_ORIENTED_SETUP = "useSeparatedImageOrientedSetup";

	/** The property prefix for settings that apply to portrait images. */
	public static final String PREFIX_PORTRAIT = "portrait";

	/** The property prefix for settings that apply to landscape images. */
	public static final String PREFIX_LANDSCAPE = "landscape";

	/** The key of the property holding the scale boolean. */
	public static final String PROP_SCALE = "scale";

	/** The key of the property holding the width value. */
	public static final String PROP_WIDTH = "width";

	/** The key of the property holding the height value. */
	public static final String PROP_HEIGHT = "height";

	/** The key of the property holding the max width value. */
	public static final String PROP_MAX_WIDTH = "maxWidth";

	/** The key of the property holding the max height value. */
	public static final String PROP_MAX_HEIGHT = "maxHeight";

	/** The key of the property holding the landscape width value. */
	public static final String PROP_LANDSCAPE_WIDTH = "landscapeWidth";

	/** The key of the property holding the portrait height value. */
	public static final String PROP_PORTRAIT_HEIGHT = "portraitHeight";

	/** The key of the property holding the resolution value. */
	public static final String PROP_RESOLUTION = "resolution";

	/** The key of the property holding the straightening angle, empty if
	 * no straigthening is used. */
	public static final String PROP_STRAIGHTEN_ANGLE = "straightenAngle";

	/** The key of the property holding the horizontal flip boolean. */
	public static final String PROP_FLIP_HORIZONTAL = "flipHorizontal";

	/** The key of the property holding the vertical flip boolean. */
	public static final String PROP_FLIP_VERTICAL = "flipVertical";

	/** The key of the property holding the output format. */
	public static final String PROP_OUTPUT_FORMAT = "outpufFormat";

	/** The key of the property holding the jpeg quality. */
	public static final String PROP_JPEG_QUALITY = "jpegQuality";

	/** The key of the property holding the jpeg optimization value. */
	public static final String PROP_JPEG_OPTIMIZED = "jpegOptimized";

	/** The key of the property holding the jpeg progressive value. */
	public static final String PROP_JPEG_PROGRESSIVE = "jpegProgressive";

	/** The key of the property holding the tiff compression type. */
	public static final String PROP_TIFF_COMPRESSION = "tiffCompression";

	/** The property key to the property holding the color correction automatic value. */
	public static final String PROP_COLOR_CORRECTION_AUTOMATIC = "colorCorrectionAutomatic";

	/** The property key to the property holding the color correction intensity value. */
	public static final String PROP_COLOR_CORRECTION_INTENSITY = "colorCorrectionIntensity";

	/** The property key to the property holding the color correction equalizer value. */
	public static final String PROP_COLOR_CORRECTION_EQ = "colorCorrectionEq";

	/** The number of color correction equalizer values in use. */
	public static final int PROP_COLOR_CORRECTION_EQ_NUMBER = 10;

	/** The property key to the property holding the color correction exposure value. */
	public static final String PROP_COLOR_CORRECTION_EXPOSURE = "colorCorrectionExposure";

	/** The property key to the property holding the color correction contrast value. */
	public static final String PROP_COLOR_CORRECTION_CONTRAST = "colorCorrectionContrast";

	/** The property key to the property holding the auto rotate value. */
	public static final String PROP_AUTO_ROTATE = "autoRotate";

	/** The property key to the property holding the rotation angle. */
	public static final String PROP_ROTATE_ANGLE = "rotateAngle";

	/** The property key to the property holding the crop x value. */
	public static final String PROP_CROP_X = "cropX";

	/** The property key to the property holding the crop y value. */
	public static final String PROP_CROP_Y = "cropY";

	/** The property key to the property holding the sharpen value. */
	public static final String PROP_SHARPEN = "sharpen";

	/** The property key to the property holding the soften value. */
	public static final String PROP_SOFTEN = "soften";

	/** The property key to the property holding the de-noise value. */
	public static final String PROP_DENOISE = "deNoise";

	/** The property key to the property holding the un-sharp amount value. */
	public static final String PROP_UNSHARP_AMOUNT = "unsharpAmount";

	/** The property key to the property holding the un-sharp radius value. */
	public static final String PROP_UNSHARP_RADIUS = "unsharpRadius";

	/** The property key to the property holding the un-sharp threshold value. */
	public static final String PROP_UNSHARP_THRESHOLD = "unsharpThreshold";

	/** The property key to the property holding the motion blur enabled value. */
	public static final String PROP_MOTION_BLUR_ENABLED = "motionBlurEnabled";

	/** The property key to the property holding the motion blur angle value. */
	public static final String PROP_MOTION_BLUR_ANGLE = "motionBlurAngle";

	/** The property key to the property holding the motion blur distance value. */
	public static final String PROP_MOTION_BLUR_DISTANCE = "motionBlurDistance";

	/** The property key to the property holding the ICC file value. */
	public static final String PROP_ICC_FILE = "iccFile";

	/** The property key to the property holding the ICC intent value. */
	public static final String PROP_ICC_INTENT = "iccIntent";

	/** The property key to the property holding the black point compensation value. */
	public static final String PROP_ICC_BLACK_POINT = "iccBlackPoint";

	/** The property key of the path property. */
	public static final String PROP_PATH = "path";

	/**
	 * The stored keys include "outpufFormat" as it is spelled. If the constant is changed,
	 * settings saved under the old key are no longer found.
	 */
	@Override
	public String getClassID() {
		return "system.action.softColor";
	}

	/**
	 * This action leaves the original item in place.
	 */
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
