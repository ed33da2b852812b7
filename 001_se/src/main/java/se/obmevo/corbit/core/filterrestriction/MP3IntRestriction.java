/*
 * Passes a file when a whole-number MP3 property, read from its local copy, compares as configured
 * with a macro-expanded test value. The MP3 data is loaded into the handling model's weak bucket,
 * keyed by file path, and read back from it. Several MP3 restrictions on one file can therefore
 * share one load. The property name is the part of the configured restriction id after the prefix.
 */
package se.obmevo.corbit.core.filterrestriction;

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
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;

public class MP3IntRestriction extends AServerFilterRestriction
{

  @Override
  public String getRestrictionID()
  {
    // Only the base id; the configured FilterRestrictionModel carries the longer id with the
    // property suffix that filterImpl cuts off.
    return "mp3int";
  }

  @Override
  public boolean filterImpl(final HandlingModel p_hModel, final FilterRestrictionModel p_oFilterRestrictionModel, final StringBuffer p_sbLog)
  {
    Map<String, String> l_mapSetup = null;
    Map<String, String> l_mapMP3 = null;
    boolean l_fPass = false;
    IFileItem l_fileTmp = null;
    // With no model the bucket is null, and loading is skipped.
    final Map<String, Object> l_mapBucketWeak = p_hModel == null ? null : p_hModel.getWeakBucket();
    String l_strValueCheck = null;
    NumberCompare l_compare = null;

    try
    {
      // Without a local copy nothing is checked or logged, and the method returns false.
      l_fileTmp = p_hModel.getLocalFilteredFile();

      // only process if we've got a local copy of the file to parse
      if (l_fileTmp != null)
      {
        // The setup supplies the keys value and compare used below.
        l_mapSetup = FTCommonUtil.parseRestrictionSizeSetup(p_oFilterRestrictionModel);

        if (l_mapBucketWeak != null)
        {
          // load the MP3 information when there is none yet loaded
          if (!(l_mapBucketWeak.containsKey("mp3Loaded." + l_fileTmp.getFilePath()) && "true".equals(l_mapBucketWeak.get("mp3Loaded." + l_fileTmp.getFilePath()))))
          {
            FTUtil.loadMP3(l_mapBucketWeak, l_fileTmp);
          }
        }

        // read the info map
        l_mapMP3 = (Map<String, String>) p_hModel.getWeakBucketValue("source.mp3." + l_fileTmp.getFilePath());

        // A file with no MP3 info map, or without the tested value, fails the test silently.
        if (l_mapMP3 != null && l_mapMP3.get(p_oFilterRestrictionModel.getRestrictionID().substring(7)) != null)
        {
          // process the filter test value
          l_strValueCheck = l_mapSetup.get("value");
          // Macros are expanded before parsing, so the test value may be built from the model's
          // file, FTP file or email; the result must parse as an int.
          l_strValueCheck = CorbitMacroUtil.parseMacroText(l_strValueCheck, null, p_hModel, p_hModel == null ? null : p_hModel.getFile(), p_hModel == null ? null : p_hModel.getFTPFile(),
              p_hModel == null ? null : p_hModel.getEmail());

          // the info key follows the "mp3int." prefix of the restriction id
          final int iValue = Integer.parseInt(l_mapMP3.get(p_oFilterRestrictionModel.getRestrictionID().substring(7)).trim());
          l_compare = NumberCompare.parse(l_mapSetup.get("compare"));

          // The MP3 value is the first operand and the test value the second, checked with the
          // operator named by the compare setting.
          l_fPass = l_compare.check(iValue, Integer.parseInt(l_strValueCheck));

          // construct logging output
          p_sbLog.append("Tests MP3 value <b>").append(iValue).append("</b> with test value <b>").append(l_strValueCheck).append("</b>; result: ").append(l_fPass);
        }
      }
    }
    catch (final IllegalArgumentException | IOException | ParseException | MessagingException | InterruptedException | XPathExpressionException e)
    {
      // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException, so
      // a non-numeric MP3 or test value is logged here and the result stays false.
      p_hModel.log(Level.SEVERE, "Error filtering MP3 int value", e);
    }
    finally
    {
      l_mapSetup = null;
      l_mapMP3 = null;
      l_fileTmp = null;
      l_strValueCheck = null;
      l_compare = null;
    }

    // This is true only when the comparison ran and held.
    return l_fPass;
  }

}
