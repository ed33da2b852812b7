/*
 * Passes a file when a text MP3 property, read from its local copy, matches a macro-expanded test
 * text through LUtil.filterText. The MP3 data is loaded into the handling model's weak bucket
 * keyed by file path, unless it is flagged as already loaded, and read back from there. The
 * property name is the part of the configured restriction id after the prefix.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.IFileItem;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.core.LUtil;

public class MP3StringRestriction extends AServerFilterRestriction
{

  @Override
  public String getRestrictionID()
  {
    // Only the base id; filterImpl reads the property suffix from the configured model's id.
    return "mp3string";
  }

  @Override
  public boolean filterImpl(final HandlingModel p_hModel, final FilterRestrictionModel p_oFilterRestrictionModel, final StringBuffer p_sbLog)
  {
    Map<String, String> l_mapMP3 = null;
    boolean l_fPass = false;
    IFileItem l_fileTmp = null;
    final Map<String, Object> l_mapBucketWeak = p_hModel == null ? null : p_hModel.getWeakBucket();
    String l_strValueCheck = null;

    try
    {
      // Without a local copy the method returns false and writes no log line.
      l_fileTmp = p_hModel.getLocalFilteredFile();

      // only process if we've got a local copy of the file to parse
      if (l_fileTmp != null)
      {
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

        // Unlike the int variant, a missing property is not filtered out here; it fails at the
        // match below, and a log line is still written.
        if (l_mapMP3 != null)
        {
          // process the filter test value
          final String l_strValue = (String) StringUtil.getXPathResult(p_oFilterRestrictionModel.getValue(), ".", null, XPathConstants.STRING);
          // The test text is the string value of the model's value node (XPath "." as a string),
          // trimmed, then macro-expanded against the model's file, FTP file and email.
          l_strValueCheck = CorbitMacroUtil.parseMacroText(l_strValue.trim(), null, p_hModel, p_hModel == null ? null : p_hModel.getFile(), p_hModel == null ? null
              : p_hModel.getFTPFile(), p_hModel == null ? null : p_hModel.getEmail());
          // the info key follows the "mp3string." prefix of the restriction id
          final String l_strMP3Value = l_mapMP3.get(p_oFilterRestrictionModel.getRestrictionID().substring(10));
          // A missing MP3 value fails without calling filterText; a null expanded test text is
          // matched as the empty string, and the MP3 value is trimmed first.
          l_fPass = l_strMP3Value != null && LUtil.filterText(l_strValueCheck == null ? "" : l_strValueCheck.toString(),
              l_strMP3Value.trim());

          // construct logging output
          p_sbLog.append("Tests MP3 value <b>").append(l_strMP3Value == null ? null : l_strMP3Value.trim()).append("</b> with test value <b>")
              .append(l_strValueCheck).append("</b>; result: ").append(l_fPass);
        }
      }
    }
    catch (final IllegalArgumentException | IOException | ParseException | MessagingException | InterruptedException | XPathExpressionException e)
    {
      // Handled errors are logged, and the result stays false.
      p_hModel.log(Level.SEVERE, "Error filtering MP3 string value", e);
    }
    finally
    {
      l_fileTmp = null;
      l_strValueCheck = null;
    }

    return l_fPass;
  }

}
