/*
 * Compares the number of attachments on the handler's email with a number taken from the
 * restriction setup. The setup is read with the size-setup parser into a value and a comparison
 * mode. The value is macro-expanded and parsed as an integer. NumberCompare then applies the
 * chosen comparison to the attachment count. Errors are logged and give a false result.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.NumberCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.core.email.LEmailData;

/**
 * 
 * Check number of attachments in email.
 *
 */
public class EmailAttachmentCountRestriction extends AServerFilterRestriction {

	@Override
	public String getRestrictionID() {
		return "attCount";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		Map<String, String> mapSetup = null;
		LEmailData email = (handler.getEmail() == null) ? null : handler.getEmail();
		String strValueCheck = null;
		NumberCompare compare = null;
		boolean fPass = false;

		try {
			mapSetup = FTCommonUtil.parseRestrictionSizeSetup(mod);
			strValueCheck = mapSetup.get("value");
			// Macros are expanded before parsing, so the configured value may come from handler
			// data instead of a literal number.
			strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck, null, handler, handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail());

			int iAttachmentCount = email.getAttachmentCount();
			compare = NumberCompare.parse(mapSetup.get("compare"));

			// For 3 attachments and value "2", compare.check(3, 2) decides the outcome; a
			// non-numeric value throws NumberFormatException, an IllegalArgumentException, which
			// the catch below turns into false.
			fPass = compare.check(iAttachmentCount, Integer.parseInt(strValueCheck));

			strLog.append("Tests attachment count <b>" + iAttachmentCount + "</b> with test value <b>" + StringUtil.htmlEscape(String.valueOf(strValueCheck)) + "</b> and comparison: " + StringUtil.htmlEscape(String.valueOf(mapSetup.get("compare"))) + "; Result: " + fPass);

		} catch (IllegalArgumentException | ParseException | XPathExpressionException | IOException e) {
			// The setup map is rendered as an HTML table so the log shows the configuration that
			// failed.
			handler.log(Level.SEVERE, "Error filtering email attachment count" + StringUtil.mapToHTMLTable(mapSetup), e);
		}
		mapSetup = null;
		email = null;
		strValueCheck = null;
		return fPass;
	}

}
