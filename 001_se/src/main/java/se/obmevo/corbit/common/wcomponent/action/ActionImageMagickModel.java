package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 *
 * The configuration model and component parts for ActionIM.
 */
public class ActionImageMagickModel extends AWorkflowActionModel {

    private static final long serialVersionUID = 0x1L;

    // //////////////////////////////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Property key for ImageMagick installation path.
     */
    public static final String PROP_IM_PATH_NOT_USED = "IMPath";

    /**
     * Property key for ImageMagick separate image oriented resize set up.
     */
    public static final String PROP_USE_SEPARATED_IMAGE_ORIENTED_SETUP = "useSeparatedImageOrientedSetup";
    public static final String PREFIX_PORTRAIT = "portrait";
    public static final String PREFIX_LANDSCAPE = "landscape";

    /**
     * Property key for ImageMagick resize, min width.
     */
    public static final String PROP_MIN_WIDTH = "minWidth";

    /**
     * Property key for ImageMagick resize, max width.
     */
    public static final String PROP_MAX_WIDTH = "maxWidth";

    /**
     * Property key for ImageMagick resize, min height.
     */
    public static final String PROP_MIN_HEIGHT = "minHeight";

    /**
     * Property key for ImageMagick resize, max height.
     */
    public static final String PROP_MAX_HEIGHT = "maxHeight";

    /**
     * Property key for ImageMagick resize, resolution in dpi.
     */
    public static final String PROP_RESOLUTION = "resolution";

    /**
     * Property key for ImageMagick resize, resample option.
     */
    public static final String PROP_RESAMPLE = "resample";

    /**
     * Property key for ImageMagick resize, Photoshop strip option.
     */
    public static final String PROP_STRIP = "stripProfiles";

    /**
     * Property key for ImageMagick resize, Keep Aspect Ratio.
     */
    public static final String PROP_KEEP_ASPECT_RATIO = "keepProportions";

    public static final String PROP_AUTO_ORIENT = "autoOrient";

    /**
     * Property key for ImageMagick extra pre parameters.
     */
    public static final String PROP_EXTRA_PRE_PARAMETERS = "extraPreParameters";

    /**
     * Property key for ImageMagick extra parameters.
     */
    public static final String PROP_EXTRA_PARAMETERS = "extraParameters";

    /**
     * Property key for ImageMagick antialias resize.
     */
    public static final String PROP_ANTIALIAS = "antialias";

    /**
     * Property key for ImageMagick quality.
     */
    public static final String PROP_QUALITY = "quality";

    /**
     * Property key for ImageMagick resize filter
     */
    public static final String PROP_RESIZE_FILTER = "resizeFilter";

    /**
     * Property key for ImageMagick colorspace
     */
    public static final String PROP_COLORSPACE = "colorspace";

    /**
     * Property key for input ICC profile location.
     */
    public static final String PROP_ICC_INPUT_FILE = "iccInputFile";

    /**
     * Property key for output ICC profile location.
     */
    public static final String PROP_ICC_OUTPUT_FILE = "iccFile";

    /**
     * Property key for profile intent
     */
    public static final String PROP_PROFILE_INTENT = "profileIntent";

    /**
     * -black-point-compensation
     */
    public static final String PROP_PROFILE_BLACK_POINT_COMPENSATION = "profileBlackPointCompensation";

    /**
     * Property key for profile dither.
     */
    public static final String PROP_PROFILE_DITHER = "profileDither";

    /**
     * Property key for ImageMagick jpeg:dct-method parameter.
     */
    public static final String PROP_JPEG_DCT = "jpegDCT";

    /**
     * Property key for ImageMagick jpeg:optimize-coding parameter.
     */
    public static final String PROP_JPEG_OPTIMIZED = "jpegOptimized";

    public static final String PROP_JPEG_EXTENT = "jpegExtent";

    public static final String PROP_JPEG_EXTENT_UNIT = "jpegExtentUnit";

    /**
     * Property key for ImageMagick clipping path.
     */
    public static final String PROP_PATH = "path";

    // //////////////////////////////////////////////////////////////////////////////////////
    // Overridden methods
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Return the class id.
     *
     * @return the class id.
     * @see se.obmevo.corbit.common.IWComponentModel#getClassID()
     */
    @Override
    public String getClassID()
    {
        return "system.action.imageMagick";
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // Getters
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Return the colorspace.
     *
     * @return a string.
     * @see #PROP_COLORSPACE
     */
    public String getColorspace()
    {
        return getModelProperty(PROP_COLORSPACE, "");
    }

    /**
     * Return the crop clipping path.
     *
     * @return a string.
     */
    public String getCropClippingPath()
    {
        return getModelProperty(PROP_PATH, "");
    }

    /**
     * Return the extra parameters.
     *
     * @return a string.
     * @see #PROP_EXTRA_PARAMETERS
     */
    public String getExtraParameters()
    {
        return getModelProperty(PROP_EXTRA_PARAMETERS, "");
    }

    /**
     * Return the ICC input file.
     *
     * @return a string.
     * @see #PROP_ICC_INPUT_FILE
     */
    public String getICCInputFilePath()
    {
        return getModelProperty(PROP_ICC_INPUT_FILE, "");
    }

    /**
     * Return the ICC output file.
     *
     * @return a string.
     * @see #PROP_ICC_OUTPUT_FILE
     */
    public String getICCOutputFilePath()
    {
        return getModelProperty(PROP_ICC_OUTPUT_FILE, "");
    }

    /**
     * Return the jpeg dct method.
     *
     * @return a string.
     * @see #PROP_JPEG_DCT
     */
    public String getJpegDCT()
    {
        return getModelProperty(PROP_JPEG_DCT, "");
    }

    /**
     * Return the jpeg extent.
     *
     * @return a string.
     * @see #PROP_JPEG_EXTENT
     */
    public String getJpegExtent()
    {
        return getModelProperty(PROP_JPEG_EXTENT, "");
    }

    /**
     * Return the jpeg extent unit.
     *
     * @return a string.
     * @see #PROP_JPEG_EXTENT_UNIT
     */
    public String getJpegExtentUnit()
    {
        // The unit defaults to "b" when none is stored.
        return getModelProperty(PROP_JPEG_EXTENT_UNIT, "b");
    }

    /**
     * Return the profile dither.
     *
     * @return a string.
     * @see #PROP_PROFILE_DITHER
     */
    public String getProfileDither()
    {
        return getModelProperty(PROP_PROFILE_DITHER, "");
    }

    /**
     * Return the profile intent.
     *
     * @return a string.
     * @see #PROP_PROFILE_INTENT
     */
    public String getProfileIntent()
    {
        return getModelProperty(PROP_PROFILE_INTENT, "");
    }

    /**
     * Return the quality 0-100.
     *
     * @return a int.
     */
    public int getQuality()
    {
        // 80 is used both when the property is missing and when the stored text does not parse,
        // for example "abc".
        int iQ = 80;
        try {
            iQ = Integer.parseInt(getModelProperty(PROP_QUALITY, "80"));
        } catch (Exception e) {
            // Keep the default quality when the value can not be parsed
        }
        return iQ;
    }

    /**
     * Return the resize filter.
     *
     * @return a string.
     * @see #PROP_RESIZE_FILTER
     */
    public String getResizeFilter()
    {
        return getModelProperty(PROP_RESIZE_FILTER, "");
    }

    /**
     * Return the max height.
     *
     * @param strPrefix a string.
     * @return a string.
     * @see #PROP_MAX_HEIGHT
     */
    public String getResizeMaxHeight(String strPrefix)
    {
        // The prefix selects one setup, for example "portrait" + "maxHeight" gives the key
        // "portraitmaxHeight"; an empty prefix gives the shared key.
        return getModelProperty(strPrefix + PROP_MAX_HEIGHT, "");
    }

    /**
     * Return the max width.
     *
     * @param strPrefix a string.
     * @return a string.
     * @see #PROP_MAX_WIDTH
     */
    public String getResizeMaxWidth(String strPrefix)
    {
        return getModelProperty(strPrefix + PROP_MAX_WIDTH, "");
    }

    /**
     * Return the min height.
     *
     * @param strPrefix a string.
     * @return a string.
     * @see #PROP_MIN_HEIGHT
     */
    public String getResizeMinHeight(String strPrefix)
    {
        return getModelProperty(strPrefix + PROP_MIN_HEIGHT, "");
    }

    /**
     * Return the min width.
     *
     * @param strPrefix a string.
     * @return a string.
     * @see #PROP_MIN_WIDTH
     */
    public String getResizeMinWidth(String strPrefix)
    {
        return getModelProperty(strPrefix + PROP_MIN_WIDTH, "");
    }

    /**
     * Return the resolution.
     *
     * @param strPrefix a string.
     *
     * @return a string.
     * @see #PROP_RESOLUTION
     */
    public String getResizeResolution(String strPrefix)
    {
        return getModelProperty(strPrefix + PROP_RESOLUTION, "");
    }

    /**
     * Return true will add antialias filter.
     *
     * @return a boolean.
     * @see #PROP_ANTIALIAS
     */
    public boolean isAntialias()
    {
        // Only the exact text "true" counts as on; any other value, including "TRUE", is off.
        return "true".equals(getModelProperty(PROP_ANTIALIAS, "false"));
    }

    public boolean isAutoOrient()
    {
        return "true".equals(getModelProperty(PROP_AUTO_ORIENT, "false"));
    }

    public boolean isBlackPointCompensation()
    {
        // Unlike the other flags this one defaults to on when unset.
        return "true".equals(getModelProperty(PROP_PROFILE_BLACK_POINT_COMPENSATION, "true"));
    }

    /**
     * Return true when JPEG optimize-coding is used.
     *
     * @return a boolean.
     * @see #PROP_JPEG_OPTIMIZED
     */
    public boolean isJpegOptimized()
    {
        return "true".equals(getModelProperty(PROP_JPEG_OPTIMIZED, "false"));
    }

    /**
     * Return the keep aspect ratio.
     *
     * @param strPrefix a string.
     *
     * @return a boolean.
     */
    public boolean isResizeKeepAspectRatio(String strPrefix)
    {
        // Keep aspect ratio also defaults to on when unset for the given prefix.
        return "true".equals(getModelProperty(
                strPrefix + PROP_KEEP_ASPECT_RATIO,
                "true"));
    }

    /**
     * Return the strip Photoshop profiles.
     *
     * @param strPrefix a string.
     *
     * @return a boolean.
     */
    public boolean isResizePhotoshopStrip(String strPrefix)
    {
        return "true".equals(getModelProperty(
                strPrefix + PROP_STRIP,
                "false"));
    }

    /**
     * Return the resample.
     *
     * @param strPrefix a string.
     *
     * @return a boolean.
     */
    public boolean isResizeResample(String strPrefix)
    {
        return "true".equals(getModelProperty(
                strPrefix + PROP_RESAMPLE,
                "false"));
    }

    /**
     * Will return true if any separated image oriented setup is used or not.
     *
     * @return true when used.
     */
    public boolean isUsingSeparateImageOrientedSetup()
    {
        // When on, callers are expected to read the resize values with PREFIX_PORTRAIT or
        // PREFIX_LANDSCAPE.
        return "true".equals(getModelProperty(
                PROP_USE_SEPARATED_IMAGE_ORIENTED_SETUP,
                "false"));
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // Setters
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Set antialias state.
     *
     * @param fSet a boolean.
     * @see #isAntialias()
     */
    public void setAntialias(boolean fSet)
    {
        setModelProperty(
                PROP_ANTIALIAS,
                fSet ? "true" : "false");
    }

    public void setAutoOrient(boolean f)
    {
        setModelProperty(
                PROP_AUTO_ORIENT,
                f ? "true" : "false");
    }

    public void setBlackPointCompensation(boolean f)
    {
        setModelProperty(
                PROP_PROFILE_BLACK_POINT_COMPENSATION,
                f ? "true" : "false");
    }

    /**
     * Set the colorspace.
     *
     * @param str a string.
     * @see #getColorspace()
     */
    public void setColorspace(String str)
    {
        setModelProperty(PROP_COLORSPACE, str);
    }

    /**
     * The crop clipping path.
     *
     * @param str a string.
     */
    public void setCropClippingPath(String str)
    {
        setModelProperty(PROP_PATH, str);
    }

    /**
     * Set the extra parameters.
     *
     * @param str a string.
     * @see #getExtraParameters()
     */
    public void setExtraParameters(String str)
    {
        setModelProperty(PROP_EXTRA_PARAMETERS, str);
    }

    /**
     * Set the ICC input file.
     *
     * @param str a string.
     * @see #getICCInputFilePath()
     */
    public void setICCInputFilePath(String str)
    {
        setModelProperty(PROP_ICC_INPUT_FILE, str);
    }

    /**
     * Set the ICC output file.
     *
     * @param str a string.
     * @see #getICCOutputFilePath()
     */
    public void setICCOutputFilePath(String str)
    {
        setModelProperty(PROP_ICC_OUTPUT_FILE, str);
    }

    /**
     * Set the JPEG dct method.
     *
     * @param str a string.
     * @see #getJpegDCT()
     */
    public void setJpegDCT(String str)
    {
        setModelProperty(PROP_JPEG_DCT, str);
    }

    /**
     * Set the JPEG extent.
     *
     * @param str a string.
     * @see #getJpegExtent()
     */
    public void setJpegExtent(String str)
    {
        setModelProperty(PROP_JPEG_EXTENT, str);
    }

    /**
     * Set the JPEG extent unit.
     *
     * @param str a string.
     * @see #getJpegExtentUnit()
     */
    public void setJpegExtentUnit(String str)
    {
        setModelProperty(PROP_JPEG_EXTENT_UNIT, str);
    }

    /**
     * Set JPEG optimize-coding.
     *
     * @param fSet a boolean.
     * @see #isJpegOptimized()
     */
    public void setJpegOptimized(boolean fSet)
    {
        setModelProperty(
                PROP_JPEG_OPTIMIZED,
                fSet ? "true" : "false");
    }

    public void setProfileDither(String str)
    {
        setModelProperty(PROP_PROFILE_DITHER, str);
    }

    public void setProfileIntent(String str)
    {
        setModelProperty(PROP_PROFILE_INTENT, str);
    }

    /**
     * Set the quality, limited to 0-100.
     *
     * @param iQ a int.
     * @see #getQuality()
     */
    public void setQuality(int iQ)
    {
        // Values are clamped before storing, for example 150 is stored as "100" and -5 as "0".
        setModelProperty(
                PROP_QUALITY,
                Integer.toString(Math.min(100, Math.max(0, iQ))));
    }

    /**
     * Set the resize filter.
     *
     * @param str a string.
     * @see #getResizeFilter()
     */
    public void setResizeFilter(String str)
    {
        setModelProperty(PROP_RESIZE_FILTER, str);
    }

    /**
     * Set keep aspect ratio.
     *
     * @param strPrefix a string.
     * @param fSet a boolean.
     * @see #isResizeKeepAspectRatio(String)
     */
    public void setResizeKeepAspectRatio(String strPrefix, boolean fSet)
    {
        setModelProperty(
                strPrefix + PROP_KEEP_ASPECT_RATIO,
                fSet ? "true" : "false");
    }

    /**
     * Set max height.
     *
     * @param strPrefix a string.
     * @param str a string.
     * @see #getResizeMaxHeight(String)
     */
    public void setResizeMaxHeight(String strPrefix, String str)
    {
        setModelProperty(strPrefix + PROP_MAX_HEIGHT, str);
    }

    /**
     * Set max width.
     *
     * @param strPrefix a string.
     * @param str a string.
     * @see #getResizeMaxWidth(String)
     */
    public void setResizeMaxWidth(String strPrefix, String str)
    {
        setModelProperty(strPrefix + PROP_MAX_WIDTH, str);
    }

    /**
     * Set min height.
     *
     * @param strPrefix a string.
     * @param str a string.
     * @see #getResizeMinHeight(String)
     */
    public void setResizeMinHeight(String strPrefix, String str)
    {
        setModelProperty(strPrefix + PROP_MIN_HEIGHT, str);
    }

    /**
     * Set min width.
     *
     * @param strPrefix a string.
     * @param str a string.
     * @see #getResizeMinWidth(String)
     */
    public void setResizeMinWidth(String strPrefix, String str)
    {
        setModelProperty(strPrefix + PROP_MIN_WIDTH, str);
    }

    /**
     * Set strip Photoshop profiles.
     *
     * @param strPrefix a string.
     * @param fSet a boolean.
     * @see #isResizePhotoshopStrip(String)
     */
    public void setResizePhotoshopStrip(String strPrefix, boolean fSet)
    {
        setModelProperty(
                strPrefix + PROP_STRIP,
                fSet ? "true" : "false");
    }

    /**
     * Set resample.
     *
     * @param strPrefix a string.
     * @param fSet a boolean.
     * @see #isResizeResample(String)
     */
    public void setResizeResample(String strPrefix, boolean fSet)
    {
        setModelProperty(
                strPrefix + PROP_RESAMPLE,
                fSet ? "true" : "false");
    }

    /**
     * Set resolution.
     *
     * @param strPrefix a string.
     * @param str a string.
     * @see #getResizeResolution(String)
     */
    public void setResizeResolution(String strPrefix, String str)
    {
        setModelProperty(strPrefix + PROP_RESOLUTION, str);
    }

    /**
     * Should any profile imports have separated configuration.
     *
     * @param fSet a boolean.
     * @see #isUsingSeparateImageOrientedSetup()
     */
    public void setUseSeparateImageOrientedSetup(boolean fSet)
    {
        setModelProperty(
                PROP_USE_SEPARATED_IMAGE_ORIENTED_SETUP,
                fSet ? "true" : "false");
    }

    /**
     * ImageMagick component does not remove original item.
     *
     * @return false
     * @see se.obmevo.corbit.common.AWorkflowComponentModel#willRemoveOriginalItem()
     */
    @Override
    public boolean willRemoveOriginalItem()
    {
        return false;
    }
}
