/*
 * Tests the sender address of the handler's email against a text pattern taken from the
 * restriction's XML value. The pattern is the node's string value, trimmed and macro-expanded. It
 * is then matched with LUtil.filterText. Errors are logged and leave the result false.
 */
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
 * Check email sender address
 *
 */
public class EmailSenderRestriction extends AServerFilterRestriction {

	@Override
	public String getRestrictionID() {
		return "emailSender";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		LEmailData email = (handler.getEmail() == null) ? null : handler.getEmail();
		String strValueCheck = null;
		boolean fPass = false;
		try {
			strValueCheck = (String) StringUtil.getXPathResult(mod.getValue(), ".", null, XPathConstants.STRING);
			// Trimming first drops whitespace around the pattern text in the XML.
			strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck.trim(), null, handler, handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail());

			// A null expanded pattern is replaced by an empty string before matching.
			fPass = LUtil.filterText(strValueCheck == null ? "" : strValueCheck.toString(), email.getFromAddress());
			// String.valueOf lets a missing sender log as "null".
			strLog.append("Tests email sender <b>" + StringUtil.htmlEscape(String.valueOf(email.getFromAddress())) + "</b> with test value <b>" + StringUtil.htmlEscape(String.valueOf(strValueCheck)) + "</b>; Result: " + fPass);
		} catch (IllegalArgumentException | ParseException | XPathExpressionException e) {
			handler.log(Level.SEVERE, "Error filtering email sender", e);
		}
		email = null;
		strValueCheck = null;
		return fPass;
	}

}
