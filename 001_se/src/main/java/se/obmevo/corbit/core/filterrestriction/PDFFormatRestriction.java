/*
 * Passes a PDF when both the width and the height of a chosen page box compare as configured with
 * macro-expanded test values. The sizes come from PDF info read from the local copy. filterImpl
 * reads the setup and the info map once and calls checkBox for the width, then for the height only
 * if the width passed. Unlike its neighbours, this restriction writes nothing to the log buffer.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.PDFBox;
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
import se.obmevo.pdf.PDFUtil;

public class PDFFormatRestriction extends AServerFilterRestriction
{

  /**
   * Checks one dimension. p_fWidth picks the valueWidth and compareWidth keys and index 0 of the
   * size array; otherwise the height keys and index 1 are used. The array is looked up in the info
   * map under the value of the parsed box type.
   */
  private boolean checkBox(final HandlingModel p_hModel, final Map<String, String> p_mapSetup, final Map<String, Object> p_mapPDFInfo, final boolean p_fWidth, final FilterRestrictionModel p_oFilterRestrictionModel) throws ParseException
  {
    NumberCompare l_compare = null;
    PDFBox l_pdfBox = null;
    float[] l_rgSize = null;
    float l_dSize = 0;
    String l_strValueCheck = p_mapSetup.get(p_fWidth ? "valueWidth" : "valueHeight");
    boolean l_fPass = false;

    // parse the box type to check
    l_pdfBox = PDFBox.parse(p_mapSetup.get("boxType"));

    // Expansion runs before the box is looked up, so a macro ParseException propagates even when
    // the box is absent.
    l_strValueCheck = CorbitMacroUtil.parseMacroText(l_strValueCheck, null, p_hModel, p_hModel == null ? null : p_hModel.getFile(), p_hModel == null ? null : p_hModel.getFTPFile(),
        p_hModel == null ? null : p_hModel.getEmail());

    // compute the actual filter size
    l_rgSize = (float[]) p_mapPDFInfo.get(l_pdfBox.getValue());
    // For a box array {595.0, 842.0}, the width check reads 595.0 and the height check 842.0; an
    // absent box gives -1.
    l_dSize = l_rgSize == null ? -1 : l_rgSize[p_fWidth ? 0 : 1];

    l_compare = NumberCompare.parse(p_mapSetup.get(p_fWidth ? "compareWidth" : "compareHeight"));

    // A missing or non-positive size fails the check whatever the comparison; an inverted
    // restriction then passes (AServerFilterRestriction.filter inverts the result).
    if (l_dSize > 0)
    {
      // The test value must parse as a double; a non-numeric one throws NumberFormatException,
      // which filterImpl catches as IllegalArgumentException.
      l_fPass = l_compare.check(l_dSize, Double.parseDouble(l_strValueCheck));
    }

    l_compare = null;
    l_pdfBox = null;
    l_rgSize = null;
    l_strValueCheck = null;
    return l_fPass;
  }

  @Override
  public String getRestrictionID()
  {
    return "PDFFormat";
  }

  @Override
  public boolean filterImpl(final HandlingModel p_hModel, final FilterRestrictionModel p_oFilterRestrictionModel, final StringBuffer p_sbLog)
  {
    Map<String, String> l_mapSetup = null;
    Map<String, Object> l_mapPDFInfo = null;
    boolean l_fPass = false;
    IFileItem l_fileTmp = null;

    try
    {
      l_fileTmp = p_hModel.getLocalFilteredFile();

      // only process if we've got a local copy of the file to parse
      if (l_fileTmp != null)
      {

        // retrieve the settings node
        l_mapSetup = FTCommonUtil.parseRestrictionPDFFormatSetup(p_oFilterRestrictionModel);

        // Read once and shared by both calls to checkBox.
        l_mapPDFInfo = PDFUtil.getPDFInfo(l_fileTmp, p_hModel);

        l_fPass = checkBox(p_hModel, l_mapSetup, l_mapPDFInfo, true, p_oFilterRestrictionModel);

        // The height is checked only after the width passed, so a failing width skips the second
        // expansion and comparison.
        if (l_fPass)
        {
          l_fPass = checkBox(p_hModel, l_mapSetup, l_mapPDFInfo, false, p_oFilterRestrictionModel);
        }
      }
    }
    catch (final IllegalArgumentException | XPathExpressionException | IOException | MessagingException | InterruptedException | ParseException e)
    {
      // The setup table is added to the message when it was already parsed.
      p_hModel.log(Level.SEVERE, "Error filtering PDF format" + StringUtil.mapToHTMLTable(l_mapSetup), e);
    }
    finally
    {
      l_mapSetup = null;
      l_mapPDFInfo = null;
      l_fileTmp = null;
    }
    return l_fPass;
  }

}
