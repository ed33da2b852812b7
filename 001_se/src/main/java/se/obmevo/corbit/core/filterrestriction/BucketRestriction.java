/*
 * Compares a value stored in one of three bucket scopes against a macro-expanded test value from
 * the restriction setup. The setup map supplies the scope, the key, the test value, the comparison
 * mode and the case flag. The bucket item is looked up in the chosen scope and turned into a
 * string. It is then compared by equality, substring or presence. Any setup, parse or I/O error is
 * logged and leaves the result false. The result is written to the log as a collapsible HTML
 * entry.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.StringCompare;
import se.obmevo.bucket.IBucketItem;
import se.obmevo.corbit.common.BucketType;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.corbit.core.CorbitServer;

public class BucketRestriction extends AServerFilterRestriction {

	@Override
	public String getRestrictionID() {
		return "bucket";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		// fPass starts false, so every early exit through the catch blocks reports "not passed".
		Map<String, String> mapSetup = null;
		boolean fPass = false, fCaseSensitive = false;
		String strBucketValue = null, strValueCheck = null;
		IBucketItem bucket = null;

		try {
			mapSetup = FTCommonUtil.parseRestrictionBucket(mod);
			// Only the exact string "true" enables case-sensitive matching; a missing or other
			// value means case-insensitive.
			fCaseSensitive = "true".equals(mapSetup.get("caseSensitive"));

			// OBJECT reads the handler's strong bucket, STATION reads the workflow's bucket and
			// SYSTEM reads the server-wide bucket, all by the same key.
			switch (BucketType.parse(mapSetup.get("bucketType"))) {
			case OBJECT:
				bucket = handler.getStrongBucketValue(mapSetup.get("key"));
				break;
			case STATION:
				bucket = handler.getWorkflow().getWorkflowBucket(mapSetup.get("key"));
				break;
			case SYSTEM:
				bucket = CorbitServer.getSystemBucketValue(mapSetup.get("key"));
				break;
			}

			// A missing bucket item is treated as an empty string, so HAS_VALUE fails and EQUALS
			// only matches an empty test value.
			strBucketValue = bucket == null ? "" : bucket.toString();

			try {
				// If macro parsing fails, strValueCheck stays null; EQUALS and CONTAINS then
				// fail.
				strValueCheck = CorbitMacroUtil.parseMacroText(mapSetup.get("value"), null, handler, handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail());
			} catch (ParseException e) {
				handler.log(Level.SEVERE, "Error filtering bucket: " + StringUtil.mapToHTMLTable(mapSetup), e);
			}
			switch (StringCompare.parse(mapSetup.get("compare"))) {
			case EQUALS:
				fPass = strBucketValue == null ? false : fCaseSensitive ? strBucketValue.equals(strValueCheck) : strBucketValue.equalsIgnoreCase(strValueCheck);
				break;
			case CONTAINS:
				// Case-insensitive CONTAINS lower-cases both sides, so bucket value "Report_A"
				// with test value "report" gives "report_a".indexOf("report") = 0 and passes.
				fPass = strBucketValue == null || strValueCheck == null ? false : fCaseSensitive ? strBucketValue.indexOf(strValueCheck) != -1 : strBucketValue.toLowerCase().indexOf(strValueCheck.toLowerCase()) != -1;
				break;
			case HAS_VALUE:
				// Passes for any non-empty string form of the bucket item; the test value is
				// ignored.
				fPass = ((strBucketValue != null) && (strBucketValue.length() > 0));
				break;
			}

			// Log

			strLog.append(LogUtil.wrapCollapsible("Tests [" + mapSetup.get("bucketType") + "] bucket <b>" + StringUtil.xmlEscape(mapSetup.get("key")) + "</b>  " + StringCompare.parse(mapSetup.get("compare")) + ", result: " + fPass,
					"<b>Bucket value</b><br />" + StringUtil.htmlEscape(strBucketValue) + "<p><b>Value to check</b><br />" + StringUtil.htmlEscape(strValueCheck) + "</p>"));

		} catch (XPathExpressionException | IllegalArgumentException | IOException e1) {
			handler.log(Level.SEVERE, "Error filtering bucket" + StringUtil.mapToHTMLTable(mapSetup), e1);
		}
		// Only local references are cleared; the returned flag is unaffected.
		mapSetup = null;
		strBucketValue = null;
		strValueCheck = null;
		return fPass;
	}

}
