/*
 * Matches the filtered object's name against a test value read from the restriction model's XML
 * value, with macros expanded for the current handler. LUtil.filterText decides the match, and the
 * outcome, with both strings, is appended to strLog as HTML. Any parse, XPath or argument error is
 * logged and the check fails.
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

public class FileNameRestriction extends AServerFilterRestriction {

  @Override
  public String getRestrictionID() {
    return "fileName";
  }

  @Override
  public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
    String strValueCheck = null;
    String strActualValue = null;
    boolean fPass = false;
    try {
      // The XPath "." with a STRING result reads the text content of the model value. It is
      // trimmed before expansion, so whitespace around the configured text takes no part in the
      // match.
      strValueCheck = (String) StringUtil.getXPathResult(mod.getValue(), ".", null, XPathConstants.STRING);
      strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck.trim(), null, handler,
          handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(),
          handler == null ? null : handler.getEmail());
      strActualValue = handler.getFilteredObject().getName();
      fPass = LUtil.filterText(strValueCheck, strActualValue);
      // The log line is written only when the match completes; on an exception this method adds
      // nothing to strLog.
      strLog.append(new StringBuilder("Tests file name <b>").append(strActualValue).append("</b> with test value <b>")
          .append(strValueCheck).append("</b>; Result: ").append(fPass).toString());
    } catch (ParseException | XPathExpressionException | IllegalArgumentException e) {
      handler.log(Level.SEVERE, "Error filtering file name", e);
    }
    strValueCheck = null;
    strActualValue = null;
    return fPass;
  }

}
