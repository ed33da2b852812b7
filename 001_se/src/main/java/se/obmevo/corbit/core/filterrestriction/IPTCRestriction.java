/*
 * Tests one IPTC metadata field of the local copy of the filtered file against a configured value.
 * IPTC data is cached per file path in the handler's weak bucket. A marker key "iptcLoaded.<path>"
 * decides whether FTUtil.loadIPTC must run, and the field map is then read back under
 * "source.iptc.<path>". The field number, comparison type, case sensitivity and macro-expanded
 * test value come from the IPTC setup map. Without a local file or a cached map the check fails,
 * and errors are logged with the setup map.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.IFileItem;
import se.obmevo.StringCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;

public class IPTCRestriction extends AServerFilterRestriction {

  @Override
  public String getRestrictionID() {
    return "iptc";
  }

  @Override
  public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
    Map<String, String> mapSetup = null;
    Map<Integer, String> mapIPTC = null;
    boolean fPass = false;
    IFileItem fileTmp = null;
    // When the weak bucket is null, loading is skipped and only the lookup through
    // getWeakBucketValue is made.
    Map<String, Object> mapBucketWeak = handler == null ? null : handler.getWeakBucket();
    String strIPTCValue = null;
    String strValueCheck = null;
    boolean fCaseSensitive = false;
    try {
      fileTmp = handler.getLocalFilteredFile();
      if (fileTmp != null) {
        mapSetup = FTCommonUtil.parseRestrictionIPTCSetup(mod);
        // Only the exact string "true" turns on case-sensitive matching; a missing entry or "TRUE"
        // leaves it off.
        fCaseSensitive = "true".equals(mapSetup.get("caseSensitive"));
        strValueCheck = mapSetup.get("value");
        strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck, null, handler,
            handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(),
            handler == null ? null : handler.getEmail());
        // Loading runs when the marker for this path is absent or is anything but exactly "true",
        // so a file whose marker already reads "true" is not loaded again.
        if (mapBucketWeak != null && (!mapBucketWeak.containsKey(new StringBuilder("iptcLoaded.")
            .append(fileTmp.getFilePath()).toString())
            || !"true".equals(mapBucketWeak.get(new StringBuilder("iptcLoaded.").append(fileTmp.getFilePath()).toString())))) {
          strLog.append("IPTC not yet loaded, loading now.");
          FTUtil.loadIPTC(mapBucketWeak, fileTmp);
        }
        mapIPTC = (Map<Integer, String>) handler
            .getWeakBucketValue(new StringBuilder("source.iptc.").append(fileTmp.getFilePath()).toString());
        if (mapIPTC != null) {
          // The configured field number is parsed to an int to match the map's Integer keys. A
          // non-numeric field id throws NumberFormatException and is logged as an error, and an
          // absent field leaves strIPTCValue null.
          strIPTCValue = mapIPTC.containsKey(Integer.parseInt(mapSetup.get("iptc")))
              ? mapIPTC.get(Integer.parseInt(mapSetup.get("iptc")))
              : null;
          strLog.append(new StringBuilder("IPTC value for field ").append(mapSetup.get("iptc")).append(": <b>")
              .append(strIPTCValue).append("</b>").toString());
          // A compare type not handled by the switch leaves fPass false.
          switch (StringCompare.parse(mapSetup.get("compare"))) {
          case EQUALS:
            // An absent field never equals the test value.
            fPass = strIPTCValue == null ? false
                : fCaseSensitive ? strIPTCValue.equals(strValueCheck) : strIPTCValue.equalsIgnoreCase(strValueCheck);
            break;
          case CONTAINS:
            // The case-insensitive branch lowercases both sides with the default locale before
            // searching for the test value inside the field value.
            fPass = strIPTCValue == null ? false
                : fCaseSensitive ? strIPTCValue.indexOf(strValueCheck) != -1
                    : strIPTCValue.toLowerCase().indexOf(strValueCheck.toLowerCase()) != -1;
            break;
          case HAS_VALUE:
            // HAS_VALUE ignores the test value and passes for any non-empty field.
            fPass = strIPTCValue != null && strIPTCValue.length() > 0;
            break;
          }
        }
      }
    } catch (IllegalArgumentException | XPathExpressionException | IOException | ParseException | MessagingException
        | InterruptedException e) {
      handler.log(Level.SEVERE,
          new StringBuilder("Error filtering IPTC").append(StringUtil.mapToHTMLTable(mapSetup)).toString(), e);
    }
    mapSetup = null;
    mapIPTC = null;
    fileTmp = null;
    mapBucketWeak = null;
    strIPTCValue = null;
    strValueCheck = null;
    return fPass;
  }

}
