/*
 * Passes when the filtered object's last-modified time compares as configured with a reference
 * time. The reference is now minus a span: the setup value times the millisecond multiplier of the
 * setup unit. The time comes from the object's metadata, so no local copy is needed.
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

public class ModificationTimeRestriction extends AServerFilterRestriction
{

  @Override
  public String getRestrictionID()
  {
    return "modificationTime";
  }

  @Override
  public boolean filterImpl(final HandlingModel p_hModel, final FilterRestrictionModel p_oFilterRestrictionModel, final StringBuffer p_sbLog)
  {
    Map<String, String> l_mapSetup = null;
    TimeCompare l_compare = null;
    boolean l_fPass = false;
    long l_lTimeToCheck = 0;
    long l_lModTime = -1;

    try
    {
      // This is read from the filtered object, not from a downloaded copy.
      l_lModTime = p_hModel.getFilteredObject().getLastModified();

      // retrieve the settings node
      l_mapSetup = FTCommonUtil.parseRestrictionTimeSetup(p_oFilterRestrictionModel);

      l_compare = TimeCompare.parse(l_mapSetup.get("compare"));

      // A non-numeric value throws NumberFormatException, which is caught as
      // IllegalArgumentException, so the error is logged and the result is false.
      l_lTimeToCheck = Long.parseLong(l_mapSetup.get("value"));
      // A value of 3 with a multiplier of 60000 gives 180000 ms, so the reference lies 180000 ms
      // before now.
      l_lTimeToCheck = l_lTimeToCheck * RestrictionTimeUnit.getUnit(l_mapSetup.get("unit")).milliSecondMultplier();

      // do the comparison
      l_fPass = l_compare.compare(System.currentTimeMillis() - l_lTimeToCheck, l_lModTime);

      // The clock is read again for the log, so the shown reference can be a few milliseconds
      // later than the one compared.
      p_sbLog.append("Tests modification time <b>").append(CommonUtil.getTime(l_lModTime, "yyyy-MM-dd HH:mm:ss")).append("</b> with ").append("<b>")
          .append(CommonUtil.getTime(System.currentTimeMillis() - l_lTimeToCheck, "yyyy-MM-dd HH:mm:ss")).append("</b>; Result: ").append(l_fPass);
    }
    catch (final IllegalArgumentException | XPathExpressionException | IOException e)
    {
      // The setup map, if it was already parsed, is added as an HTML table so the log shows which
      // settings were in use.
      p_hModel.log(Level.SEVERE, "Error filtering modification time" + StringUtil.mapToHTMLTable(l_mapSetup), e);
    }
    finally
    {
      l_mapSetup = null;
    }
    return l_fPass;
  }

}
