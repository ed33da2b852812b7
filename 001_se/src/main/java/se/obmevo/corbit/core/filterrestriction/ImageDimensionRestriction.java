/*
 * Checks the pixel width and height of the local copy of the filtered image against configured
 * limits. FTUtil.loadImageData fills the handler's weak bucket when the "imageDataLoaded.<path>"
 * marker is missing or not "true". The data is then read back as a map under
 * "source.imagedata.<path>". checkDimension tests one axis with its own operator and
 * macro-expanded value. filterImpl tests height only after width passes, so both must pass, and
 * any error is logged and fails the check.
 */
package se.obmevo.corbit.core.filterrestriction;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.IFileItem;
import se.obmevo.NumberCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;

public class ImageDimensionRestriction extends AServerFilterRestriction {

	/**
	 * A zero or negative pixel size fails the check, whatever the operator; an inverted
	 * restriction then passes (AServerFilterRestriction.filter inverts the result).
	 */
	private boolean checkDimension(HandlingModel handler, Map<String, String> mapSetup, Map<String, Object> mapImageData, boolean fWidth,
			FilterRestrictionModel mod) throws ParseException {
		NumberCompare compare = null;
		// Holds the whole-pixel size: the int cast below truncates, so a cached "1200.7" becomes
		// 1200.
		int dSize = 0;
		// Width uses the valueW/compareW pair and height the valueH/compareH pair, so each axis
		// has its own operator and limit.
		String strValueCheck = mapSetup.get(fWidth ? "valueW" : "valueH");
		boolean fPass = false;
		strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck, null, handler, handler == null ? null : handler.getFile(),
				handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail());
		// The cached pixel values are stored as strings ("1200.0") and are parsed to int here.
		dSize = (int) Double.parseDouble((String) mapImageData.get(fWidth ? "width.px" : "height.px"));
		compare = NumberCompare.parse(mapSetup.get(fWidth ? "compareW" : "compareH"));
		if (dSize > 0) {
			// The limit is parsed as a double after macro expansion, so it may be fractional. A
			// non-numeric limit throws NumberFormatException, which filterImpl catches as an
			// IllegalArgumentException.
			fPass = compare.check(dSize, Double.parseDouble(strValueCheck));
		}
		compare = null;
		strValueCheck = null;
		return fPass;
	}

	@Override
	public String getRestrictionID() {
		return "imageDimensions";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		Map<String, String> mapSetup = null;
		Map<String, Object> mapImageData = null;
		boolean fPass = false;
		IFileItem fileTmp = null;
		Map<String, Object> mapBucketWeak = handler == null ? null : handler.getWeakBucket();
		try {
			fileTmp = handler.getLocalFilteredFile();
			if (fileTmp != null) {
				mapSetup = FTCommonUtil.parseRestrictionImageDimensionSetup(mod);
				// The image data is loaded only when the marker for this path is absent or is
				// anything but exactly "true"; otherwise the cached entry is used as is.
				if (mapBucketWeak != null
						&& (!mapBucketWeak.containsKey(new StringBuilder("imageDataLoaded.").append(fileTmp.getFilePath()).toString()) || !"true"
								.equals(mapBucketWeak.get(new StringBuilder("imageDataLoaded.").append(fileTmp.getFilePath()).toString())))) {
					strLog.append("Image data not yet loaded, loading now.");
					FTUtil.loadImageData(mapBucketWeak, fileTmp, handler == null ? null : handler.getWorkflow(), handler);
				}
				mapImageData = (Map<String, Object>) handler
						.getWeakBucketValue(new StringBuilder("source.imagedata.").append(fileTmp.getFilePath()).toString());
				// Missing image data, for example after the weak bucket has cleared it, fails the
				// check (an inverted restriction then passes).
				if (mapImageData != null) {
					// Height is checked only after width passes. For a 1200x800 image with limits
					// "width at least 1000" and "height at least 1000", width passes, height fails
					// and fPass is false.
					fPass = checkDimension(handler, mapSetup, mapImageData, true, mod);
					if (fPass) {
						fPass = checkDimension(handler, mapSetup, mapImageData, false, mod);
					}
				}
			}
		} catch (IllegalArgumentException | IOException | MessagingException | InterruptedException | XPathExpressionException | ParseException e) {
			handler.log(Level.SEVERE, "Error filtering image dimension", e);
		}
		mapSetup = null;
		mapImageData = null;
		fileTmp = null;
		mapBucketWeak = null;
		return fPass;
	}

}
