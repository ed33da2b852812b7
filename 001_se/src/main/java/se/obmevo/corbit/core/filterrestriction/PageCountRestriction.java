/*
 * Passes a file when its page count, found by LUtil.getFilePageCount on the local copy, compares
 * as configured with a macro-expanded whole-number test value. A missing local copy or any handled
 * error gives false.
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
import se.obmevo.NumberCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.core.LUtil;

public class PageCountRestriction extends AServerFilterRestriction
{

  @Override
  public String getRestrictionID()
  {
    return "pageCount";
  }

  @Override
  public boolean filterImpl(final HandlingModel p_hModel, final FilterRestrictionModel p_oFilterRestrictionModel, final StringBuffer p_sbLog)
  {
    Map<String, String> l_mapSetup = null;
    String l_strValueCheck = null;
    IFileItem l_fileTmp = null;
    boolean l_fPass = false;
    NumberCompare l_compare = null;

    try
    {
      // Without a local copy the method returns false with no log line.
      l_fileTmp = p_hModel.getLocalFilteredFile();

      // only process if we've got a local copy of the file to parse
      if (l_fileTmp != null)
      {

        // retrieve the settings node
        l_mapSetup = FTCommonUtil.parseRestrictionSizeSetup(p_oFilterRestrictionModel);

        // The setup holds the keys value and compare.
        l_strValueCheck = l_mapSetup.get("value");

        l_strValueCheck = CorbitMacroUtil.parseMacroText(l_strValueCheck, null, p_hModel, p_hModel == null ? null : p_hModel.getFile(), p_hModel == null ? null : p_hModel.getFTPFile(),
            p_hModel == null ? null : p_hModel.getEmail());

        // The count is taken from the local copy, with the model passed along.
        final int l_iPageCount = LUtil.getFilePageCount(l_fileTmp, p_hModel);
        l_compare = NumberCompare.parse(l_mapSetup.get("compare"));

        // The test value must parse as an int: 10 works, but 10.0 throws NumberFormatException,
        // which is caught below as IllegalArgumentException.
        l_fPass = l_compare.check(l_iPageCount, Integer.parseInt(l_strValueCheck));

        // The raw compare setting is logged beside both values, so the operator used is visible.
        p_sbLog.append("Tests page count <b>").append(l_iPageCount).append("</b> with test value <b>").append(l_strValueCheck).append("</b> and comparison: ").append(l_mapSetup.get("compare")).append("; Result: ")
            .append(l_fPass);
      }
    }
    catch (final IllegalArgumentException | ParseException | XPathExpressionException | IOException | MessagingException | InterruptedException e)
    {
      p_hModel.log(Level.SEVERE, "Error filtering page count" + StringUtil.mapToHTMLTable(l_mapSetup), e);
    }
    finally
    {
      l_mapSetup = null;
      l_strValueCheck = null;
      l_fileTmp = null;
    }
    return l_fPass;
  }

}
