/*
 * Passes the filtered item when a configured path names something that exists on the local file
 * system. The path is the "filePath" entry of the map parsed from the restriction model, with
 * macros expanded for the handler's file, FTP file and email. Parse and macro errors are logged
 * with that map as an HTML table, and the check then fails.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;

public class FileExistsRestriction extends AServerFilterRestriction {

  @Override
  public String getRestrictionID() {
    return "fileExists";
  }

  @Override
  public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
    Map<String, String> mapSetup = null;
    String strPath = null;
    File fileTest = null;
    boolean fPass = false;
    try {
      mapSetup = FTCommonUtil.parseRestrictionFileExists(mod);
      strPath = mapSetup.get("filePath");
      strPath = CorbitMacroUtil.parseMacroText(strPath, null, handler, handler == null ? null : handler.getFile(),
          handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail());
      // An empty path after expansion leaves fileTest null, so fPass stays false and exists() is
      // never called.
      if (strPath.length() > 0) {
        fileTest = new File(strPath);
      }
      fPass = (fileTest != null && fileTest.exists());
    } catch (XPathExpressionException | IllegalArgumentException | IOException | ParseException e) {
      handler.log(Level.SEVERE, new StringBuilder("Error filtering if file exists")
          .append(StringUtil.mapToHTMLTable(mapSetup)).toString(), e);
    }
    mapSetup = null;
    strPath = null;
    fileTest = null;
    return fPass;
  }

}
