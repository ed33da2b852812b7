/*
 * Matches the filtered object's name against a test value read from the restriction model's XML
 * value, with macros expanded for the current handler. LUtil.filterText decides the match, and the
 * outcome is logged to strLog as HTML. Parse, XPath or argument errors are logged and fail the
 * check.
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

public class FolderNameRestriction extends AServerFilterRestriction {

  @Override
  public String getRestrictionID() {
    return "folderName";
  }

  @Override
  public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
    String strValueCheck = null;
    String strActualValue = null;
    boolean fPass = false;
    try {
      // The XPath "." read as a STRING returns the value's text content; trimming before expansion
      // keeps whitespace around the configured text out of the match.
      strValueCheck = (String) StringUtil.getXPathResult(mod.getValue(), ".", null, XPathConstants.STRING);
      strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck.trim(), null, handler,
          handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(),
          handler == null ? null : handler.getEmail());
      // The name comes from the filtered object itself, the same getName call the file-name
      // restriction uses; only the log wording differs.
      strActualValue = handler.getFilteredObject().getName();
      fPass = LUtil.filterText(strValueCheck, strActualValue);
      strLog
          .append(new StringBuilder("Tests folder name <b>").append(strActualValue).append("</b> with test value <b>")
              .append(strValueCheck).append("</b>; Result: ").append(fPass).toString());
    } catch (ParseException | XPathExpressionException | IllegalArgumentException e) {
      handler.log(Level.SEVERE, "Error filtering folder name", e);
    }
    strValueCheck = null;
    strActualValue = null;
    return fPass;
  }

}
