/*
 * Passes a PDF when its version number compares as configured with a macro-expanded test value.
 * The local copy is opened with PDFBox. The version comes from the document catalog when that
 * holds one, and otherwise from CorbitServerUtil.getPDFVersion on the file. The document is closed
 * in the finally block on every path.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.pdfbox.pdmodel.PDDocument;

import se.obmevo.IFileItem;
import se.obmevo.NumberCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.corbit.service.util.CorbitServerUtil;

public class PDFVersionRestriction extends AServerFilterRestriction
{

  @Override
  public String getRestrictionID()
  {
    return "PDFVersion";
  }

  @Override
  public boolean filterImpl(final HandlingModel p_hModel, final FilterRestrictionModel p_oFilterRestrictionModel, final StringBuffer p_sbLog)
  {
    Map<String, String> l_mapSetup = null;
    PDDocument l_docPDF = null;
    boolean l_fPass = false;
    IFileItem l_fileTmp = null;
    double l_dRealVersion = 0;
    String l_strValueCheck = null;
    NumberCompare l_compare = null;

    try
    {
      l_fileTmp = p_hModel.getLocalFilteredFile();

      // only process if we've got a local copy of the file to parse
      if (l_fileTmp != null)
      {
        l_mapSetup = FTCommonUtil.parseRestrictionSizeSetup(p_oFilterRestrictionModel);

        // Loading needs the local file; the loaded document is closed in the finally block below.
        l_docPDF = PDDocument.load(l_fileTmp.getLocalFile());

        // read the version from the file itself when the document catalog has none
        l_dRealVersion = l_docPDF.getDocumentCatalog().getVersion() == null ? CorbitServerUtil.getPDFVersion(l_fileTmp.getLocalFile()) : Double.parseDouble(l_docPDF.getDocumentCatalog().getVersion());

        // process the test value (macros etc.)
        l_strValueCheck = l_mapSetup.get("value");
        // Expansion runs even when no usable version is found, so macro errors are logged in that
        // case too.
        l_strValueCheck = CorbitMacroUtil.parseMacroText(l_strValueCheck, null, p_hModel, p_hModel == null ? null : p_hModel.getFile(), p_hModel == null ? null : p_hModel.getFTPFile(),
            p_hModel == null ? null : p_hModel.getEmail());

        // A version of zero or less counts as unknown and fails without comparing.
        if (l_dRealVersion > 0)
        {

          l_compare = NumberCompare.parse(l_mapSetup.get("compare"));


          // A catalog version "1.7" becomes 1.7 and is compared with the parsed test value, for
          // example 1.4.
          l_fPass = l_compare.check(l_dRealVersion, Double.parseDouble(l_strValueCheck));
        }
      }
    }
    catch (final IllegalArgumentException | XPathExpressionException | IOException | MessagingException | InterruptedException | ParseException e)
    {
      // Any handled error is logged with the setup table, and the result stays false.
      p_hModel.log(Level.SEVERE, "Error filtering PDF version" + StringUtil.mapToHTMLTable(l_mapSetup), e);
    }
    finally
    {
      try
      {
        // Failures while closing are swallowed, so they cannot replace the result or an error
        // already logged.
        if (l_docPDF != null)
        {
          l_docPDF.close();
        }
      }
      catch (final Exception e2)
      {
      }
    }
    l_mapSetup = null;
    l_docPDF = null;
    l_fileTmp = null;
    l_strValueCheck = null;
    l_compare = null;
    return l_fPass;
  }
}
