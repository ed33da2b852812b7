/*
 * Checks whether the colorspace recorded for the handler's locally filtered file contains a
 * configured colorspace name. Image metadata lives in the handler's weak bucket, keyed by file
 * path. It is loaded on demand the first time a file is tested and reused afterwards. The stored
 * colorspace string is then searched for the configured value as a whole space-separated word.
 * Without a local file or image data, the restriction fails without a result log line.
 */
package se.obmevo.corbit.core.filterrestriction;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.xml.xpath.XPathExpressionException;

import com.pelbera.util.StringUtil;

import se.obmevo.IFileItem;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;

public class ColorspaceRestriction extends AServerFilterRestriction {

	@Override
	public String getRestrictionID() {
		return "colorspace";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		Map<String, String> mapSetup = null;
		Map<String, Object> mapImageData = null;
		boolean fPass = false;
		IFileItem fileTmp = null;
		Map<String, Object> mapBucketWeak = (handler == null) ? null : handler.getWeakBucket();
		String strValueCheck = null;
		try {
			// With no local file there is nothing to inspect, so the method falls through to
			// return false.
			fileTmp = handler.getLocalFilteredFile();
			if (fileTmp != null) {
				mapSetup = FTCommonUtil.parseRestrictionColorSpaceSetup(mod);

				//
				// Make sure we have the Image data in bucket!
				//
				if (mapBucketWeak != null && (!mapBucketWeak.containsKey("imageDataLoaded." + fileTmp.getFilePath()) || !"true".equals(mapBucketWeak.get("imageDataLoaded." + fileTmp.getFilePath())))) {
					strLog.append("Image data not yet loaded, loading now.");
					FTUtil.loadImageData(mapBucketWeak, fileTmp, handler == null ? null : handler.getWorkflow(), handler);
				}

				// Image data is now in the buckets:
				mapImageData = (Map<String, Object>) handler.getWeakBucketValue("source.imagedata." + fileTmp.getFilePath());
				if (mapImageData != null) {
					strValueCheck = mapSetup.get("valueID");
					String strCS = (String) mapImageData.get("colorspace");

					// The value must match a whole word: with "Gray RGB" and "RGB", endsWith("
					// RGB") passes, while "sRGB" does not match "RGB".
					fPass = strCS != null && (strCS.equals(strValueCheck) || strCS.startsWith(strValueCheck + " ") || strCS.endsWith(" " + strValueCheck) || strCS.indexOf(" " + strValueCheck + " ") != -1);
					strLog.append("Tests colorspace <b>" + StringUtil.htmlEscape(String.valueOf(strCS)) + "</b> with test value <b>" + StringUtil.htmlEscape(String.valueOf(strValueCheck)) + "</b>; result: " + fPass);
				}
			}
		} catch (IllegalArgumentException | IOException | MessagingException | InterruptedException | XPathExpressionException e) {
			// Load or setup failures are logged and the result stays false.
			handler.log(Level.SEVERE, "Error filtering colorspace", e);
		}
		mapSetup = null;
		mapImageData = null;
		fileTmp = null;
		mapBucketWeak = null;
		strValueCheck = null;
		return fPass;
	}

}
