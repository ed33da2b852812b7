/*
 * Passes when any attachment name of the handler's email matches a text pattern taken from the
 * restriction's XML value. The pattern is the string value of the XML node, trimmed and
 * macro-expanded. Each name is then tested with LUtil.filterText. Testing stops at the first
 * matching attachment. Each name tested is logged.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.StringUtil;

import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailAttachment;
import se.obmevo.core.email.LEmailData;

/**
 * 
 * Check an attachment name in email.
 *
 */
public class EmailAttachmentNameRestriction extends AServerFilterRestriction {

	@Override
	public String getRestrictionID() {
		return "attName";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		LEmailData email = (handler.getEmail() == null) ? null : handler.getEmail();
		String strValueCheck = null;
		boolean fPass = false;
		try {
			// The XPath "." with a STRING result yields the node's whole text content.
			strValueCheck = (String) StringUtil.getXPathResult(mod.getValue(), ".", null, XPathConstants.STRING);
			strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck.trim(), null, handler, handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail());

			List<LEmailAttachment> vAtt = email.getAttachments();
			// A null attachment list counts as zero attachments, so the loop is skipped and the
			// result stays false with no log entry.
			int iM = (vAtt == null) ? 0 : vAtt.size();
			// The !fPass condition ends the loop at the first match, so later attachments are
			// neither tested nor logged.
			for (int i = 0; !fPass && i < iM; i++) {
				fPass = fPass || LUtil.filterText(strValueCheck == null ? "" : strValueCheck, vAtt.get(i).getAttachmentName());
				// The log shows the attachment object's string form, which may differ from the
				// name used for matching.
				strLog.append("Tests attachments name <b>" + StringUtil.htmlEscape(String.valueOf(vAtt.get(i))) + "</b> with test value <b>" + StringUtil.htmlEscape(String.valueOf(strValueCheck)) + "</b>; Result: " + fPass);
			}
			vAtt = null;
		} catch (IllegalArgumentException | ParseException | XPathExpressionException e) {
			handler.log(Level.SEVERE, "Error filtering email attachment name", e);
		}
		email = null;
		strValueCheck = null;
		return fPass;
	}

}
