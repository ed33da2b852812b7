/*
 * Passes when the time the handling model records as detected compares as configured with a
 * reference time. The reference is now minus the setup value times the millisecond multiplier of
 * the setup unit. No file is opened; only the model's time is used.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.CommonUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.RestrictionTimeUnit;
import se.obmevo.TimeCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.core.AServerFilterRestriction;

public class TimeFromDiscoveryRestriction extends AServerFilterRestriction
{

  @Override
  public String getRestrictionID()
  {
    return "timeFromDiscovery";
  }

  @Override
  public boolean filterImpl(final HandlingModel p_hModel, final FilterRestrictionModel p_oFilterRestrictionModel, final StringBuffer p_sbLog)
  {
    Map<String, String> l_mapSetup = null;
    TimeCompare l_compare = null;
    boolean l_fPass = false;
    long l_lTimeToCheck = 0;

    try
    {
      // retrieve the settings node
      l_mapSetup = FTCommonUtil.parseRestrictionTimeSetup(p_oFilterRestrictionModel);

      // The comparison operator is parsed before the span, so a bad operator is reported first.
      l_compare = TimeCompare.parse(l_mapSetup.get("compare"));

      l_lTimeToCheck = Long.parseLong(l_mapSetup.get("value"));
      // A value of 2 with a multiplier of 60000 gives a reference 120000 ms before now; a
      // non-numeric value throws NumberFormatException, which is caught as
      // IllegalArgumentException.
      l_lTimeToCheck = l_lTimeToCheck * RestrictionTimeUnit.getUnit(l_mapSetup.get("unit")).milliSecondMultplier();

      // The reference is the first operand and the detected time the second, in the same order as
      // the modification-time check.
      l_fPass = l_compare.compare(System.currentTimeMillis() - l_lTimeToCheck, p_hModel.getDetectedTime());

      // The clock is read again for the log, so the shown reference may be slightly later than the
      // one compared.
      p_sbLog.append("Tests detected time <b>").append(CommonUtil.getTime(p_hModel.getDetectedTime(), "yyyy-MM-dd HH:mm:ss")).append("</b> with ").append("<b>")
          .append(CommonUtil.getTime(System.currentTimeMillis() - l_lTimeToCheck, "yyyy-MM-dd HH:mm:ss")).append("</b>; Result: ").append(l_fPass);
    }
    catch (final IllegalArgumentException | XPathExpressionException | IOException e)
    {
      // The setup table is included when it was parsed before the failure.
      p_hModel.log(Level.SEVERE, "Error filtering detected time" + StringUtil.mapToHTMLTable(l_mapSetup), e);
    }
    l_mapSetup = null;
    return l_fPass;
  }

}
