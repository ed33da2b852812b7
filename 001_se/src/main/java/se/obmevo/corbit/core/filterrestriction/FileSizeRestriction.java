/*
 * Compares the filtered object's length in bytes with a configured size limit. The map from
 * FTCommonUtil.parseRestrictionSizeSetup supplies the macro-expanded "value", its "unit" and the
 * "compare" operator. The value is scaled to bytes and compared through NumberCompare, and the
 * test is written to strLog as HTML. Failures, including a non-numeric value, which throws
 * NumberFormatException, an IllegalArgumentException, are logged with the setup map and fail the
 * check.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.FileSizeUnit;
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

public class FileSizeRestriction extends AServerFilterRestriction {

  @Override
  public String getRestrictionID() {
    return "fileSize";
  }

  @Override
  public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
    Map<String, String> mapSetup = null;
    String strValueCheck = null;
    NumberCompare compare = null;
    boolean fPass = false;
    try {
      mapSetup = FTCommonUtil.parseRestrictionSizeSetup(mod);
      strValueCheck = mapSetup.get("value");
      strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck, null, handler,
          handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(),
          handler == null ? null : handler.getEmail());
      // The limit is multiplied by the unit's bytesMultiplyer and kept as a double, so fractions
      // are allowed: a value of 1.5 with a multiplier of 1024 becomes 1536.0.
      double dValueCheck = Double
          .parseDouble(strValueCheck) * FileSizeUnit.parse(mapSetup.get("unit")).bytesMultiplyer();
      long lLength = handler.getFilteredObject().getLength();
      // The length is the first operand of check and the byte limit the second.
      compare = NumberCompare.parse(mapSetup.get("compare"));
      fPass = compare.check(lLength, dValueCheck);
      strLog.append(new StringBuilder("Tests size <b>").append(lLength).append("</b> with test value <b>")
          .append(dValueCheck).append("</b> and comparison: ").append(mapSetup.get("compare")).append("; Result: ")
          .append(fPass).toString());
    } catch (IllegalArgumentException | ParseException | XPathExpressionException | IOException e) {
      handler.log(Level.SEVERE, new StringBuilder("Error filtering file size")
          .append(StringUtil.mapToHTMLTable(mapSetup)).toString(), e);
    }
    mapSetup = null;
    strValueCheck = null;
    return fPass;
  }

}
