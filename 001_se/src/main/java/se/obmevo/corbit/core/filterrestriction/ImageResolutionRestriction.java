/*
 * Checks the horizontal and vertical resolution of the local copy of the filtered image against
 * configured limits. It uses the same weak-bucket image-data cache, keyed by file path, as the
 * dimension restriction. checkResolution tests one axis, taking the value and operator from the X
 * or Y setup entries. filterImpl tests Y only after X passes. A missing local file, missing data
 * or any logged error fails the check.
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

public class ImageResolutionRestriction extends AServerFilterRestriction {

	/**
	 * A resolution of 0 or less always fails.
	 */
	private boolean checkResolution(HandlingModel handler, Map<String, String> mapSetup, Map<String, Object> mapImageData, boolean fX,
			FilterRestrictionModel mod) throws ParseException {
		NumberCompare compare = null;
		double dResolution = 0;
		// X reads valueX/compareX and Y reads valueY/compareY, so each axis is configured
		// separately.
		String strValueCheck = mapSetup.get(fX ? "valueX" : "valueY");
		boolean fPass = false;
		strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck, null, handler, handler == null ? null : handler.getFile(),
				handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail());
		// Unlike the pixel sizes, the resolution entries are cast straight to double, so the cache
		// must hold them as Double objects rather than strings.
		dResolution = (double) mapImageData.get(fX ? "resolution.x" : "resolution.y");
		compare = NumberCompare.parse(mapSetup.get(fX ? "compareX" : "compareY"));
		if (dResolution > 0) {
			// The limit may be fractional. For example, with a "greater or equal" compareX and a
			// valueX of "300", a resolution of 72 fails and 300 passes.
			fPass = compare.check(dResolution, Double.parseDouble(strValueCheck));
		}
		compare = null;
		strValueCheck = null;
		return fPass;
	}

	@Override
	public String getRestrictionID() {
		return "resolution";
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
				mapSetup = FTCommonUtil.parseRestrictionImageResolutionSetup(mod);
				// Loading runs only when this path's marker is absent or is anything but exactly
				// "true".
				if (mapBucketWeak != null
						&& (!mapBucketWeak.containsKey(new StringBuilder("imageDataLoaded.").append(fileTmp.getFilePath()).toString()) || !"true"
								.equals(mapBucketWeak.get(new StringBuilder("imageDataLoaded.").append(fileTmp.getFilePath()).toString())))) {
					strLog.append("Image data not yet loaded, loading now.");
					FTUtil.loadImageData(mapBucketWeak, fileTmp, handler == null ? null : handler.getWorkflow(), handler);
				}
				mapImageData = (Map<String, Object>) handler
						.getWeakBucketValue(new StringBuilder("source.imagedata.").append(fileTmp.getFilePath()).toString());
				// With no cached image data, fPass stays false.
				if (mapImageData != null) {
					fPass = checkResolution(handler, mapSetup, mapImageData, true, mod);
					if (fPass) {
						// Y is tested only when X has passed, so both axes must pass.
						fPass = checkResolution(handler, mapSetup, mapImageData, false, mod);
					}
				}
			}
		} catch (IllegalArgumentException | IOException | MessagingException | InterruptedException | XPathExpressionException | ParseException e) {
			handler.log(Level.SEVERE, "Error filtering image resolution", e);
		}
		mapSetup = null;
		mapImageData = null;
		fileTmp = null;
		mapBucketWeak = null;
		return fPass;
	}

}
