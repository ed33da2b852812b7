package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.StringUtil;

import java.text.ParseException;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailData;

/**
 * 
 * Check email body
 *
 */
public class EmailBodyRestriction extends AServerFilterRestriction {

	@Override
	public String getRestrictionID() {
		return "emailBody";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		LEmailData email = (handler.getEmail() == null) ? null : handler.getEmail();
		String strValueCheck = null;
		boolean fPass = false;
		try {
			strValueCheck = (String) StringUtil.getXPathResult(mod.getValue(), ".", null, XPathConstants.STRING);
			strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck.trim(), null, handler, handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail());

			// Matching uses the full body (plain text, else HTML, else another part), while the log
			// shows only its first 100 characters.
			fPass = LUtil.filterText(strValueCheck == null ? "" : strValueCheck.toString(), email.getBody());
			// Math.min keeps substring within range when the body is shorter than 100 characters;
			// String.valueOf lets a mail without a text body log as "null" instead of throwing.
			strLog.append("Tests email body <b>" + StringUtil.htmlEscape(String.valueOf(email.getBody()).substring(0, Math.min(100, String.valueOf(email.getBody()).length()))) + "...</b> with test value <b>" + StringUtil.htmlEscape(String.valueOf(strValueCheck)) + "</b>; Result: " + fPass);
		} catch (IllegalArgumentException | ParseException | XPathExpressionException e) {
			handler.log(Level.SEVERE, "Error filtering email body", e);
		}
		email = null;
		strValueCheck = null;
		return fPass;
	}

}
