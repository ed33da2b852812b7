/*
 * Expands percent-delimited macros in a text into values taken from the current file, zip entry,
 * FTP file, email, handler buckets, workflow, meta map and file contents. The private
 * parseMacroTextInternal scans the text, matches each name against its macro table, expands
 * parameters by calling itself one nesting level deeper, and appends each result to a buffer while
 * building an indented HTML trace. The public parseMacroText and parseMacroTextInternal overloads
 * start that scan at level 1 and write the trace to the handler's log and to any logger stored
 * under "System.logger" in the meta map. parseFileMacroText runs the same expansion first, then
 * makes a second pass that resolves INDEX and DUPLICATE_FILE_EXTRA, which the first pass writes
 * back unchanged, using the root folder to find a free file name. Bucket reads go to per-call
 * copies of the handler's strong and weak maps, while FOR_EACH_IN_LIST writes loop items straight
 * into the handler so that nested calls see them.
 */
package se.obmevo.corbit.common.util;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;
import com.imagero.reader.tiff.ImageFileDirectory;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.ExifUtil;
import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketList;
import se.obmevo.bucket.BucketString;
import se.obmevo.bucket.IBucketFileItem;
import se.obmevo.bucket.IBucketItem;
import se.obmevo.bucket.IBucketListItem;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IFileTrainFileItem;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.ftp.LFtpFile;
import se.obmevo.external.ImageMagick;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroUtil;
import se.obmevo.macro.MathOperator;
import se.obmevo.macro.impl.MacroCASE;
import se.obmevo.macro.impl.MacroD;
import se.obmevo.macro.impl.MacroDATE_COMPARE;
import se.obmevo.macro.impl.MacroMATH;
import se.obmevo.macro.impl.MacroReplacement;
import se.obmevo.util.LFileUtil;
import se.obmevo.util.LImageUtil;
import se.obmevo.xml.common.NamespaceContextMap;

/**
 * Static common util functions for all modes of Corbit.
 */
public class CorbitMacroUtil
{
   /**
    * Shared list returned by getMacroListFull; it stays null until the first call builds it, and
    * every later call returns the same instance, so any change a caller makes to the list is seen
    * by all callers.
    */
   private static transient ObservableList<IMacro> mlstMacroFull;

   /**
    * Get the correct file path from a file source.
    * If file source is null an empty string will be returned.
    *
    * @param fileSource
    *           File source to get file path from.
    * @return File's path
    */
   public static final String getCanonicalPath(IFileItem fileSource)
   {
      // A null fileSource makes this call throw, and the catch then returns an empty string; a
      // non-null source whose getFilePath throws gets one more call in the catch, and an exception
      // from that second call leaves this method.
      try {
         return fileSource.getFilePath();
      }
      catch (Exception e) {
         return fileSource == null ? "" : fileSource.getFilePath();
      }
   }

   /**
    * Get list of all macros.
    *
    * @return List of all macros.
    */
   public static ObservableList<IMacro> getMacroListFull()
   {
      // Built once on first use: two MacroReplacement entries for the '%' and ',' tokens, followed
      // by the CASE, D, DATE_COMPARE and MATH macro objects, each created with a null argument.
      if (mlstMacroFull == null) {
         mlstMacroFull = FXCollections.observableArrayList();
         mlstMacroFull.add(new MacroReplacement("%", null));
         mlstMacroFull.add(new MacroReplacement(",", null));
         mlstMacroFull.add(new MacroCASE(null));
         mlstMacroFull.add(new MacroD(null));
         mlstMacroFull.add(new MacroDATE_COMPARE(null));
         mlstMacroFull.add(new MacroMATH(null));
      }

      return mlstMacroFull;
   }
   
   /**
    * Parse a string with file macros.
    *
    * @param strToken
    *           String to be parsed.
    * @param handler
    *           Current handler of module.
    * @param fEnableDuplicateRenaming
    *           Rename duplicated file name, or allow duplicated.
    * @param iUseThisFreeIndex
    *           Use anchored index if different than -1. If set to -1 next available index will be looked for.
    * @param hsMeta
    *           HashMap with all meta and system entries.
    * @param file
    *           Source file.
    * @param fileResult
    *           Root folder file.
    * @param fileFtp
    *           File FTP source.
    * @param email
    *           Source email.
    * @param iIndex
    *           Current module index;
    * @return Parsed string, if valid structure, else same as param.
    */
   public static String parseFileMacroText(String strToken, HandlingModel handler, boolean fEnableDuplicateRenaming,
                                           int iUseThisFreeIndex, Map<String, Object> hsMeta, IFileItem file,
                                           IFileItem fileResult, LFtpFile fileFtp, LEmailData email, int iIndex)
      throws ParseException
   {
      // Same as the overload below with no zip entry, so the file name for macros comes from the
      // file source or FTP file rather than from an archive entry.
      return parseFileMacroText(strToken, handler, fEnableDuplicateRenaming, iUseThisFreeIndex, hsMeta, file, null,
                                fileResult, fileFtp, email, iIndex);
   }

   /**
    * Parse a string with file macros.
    *
    * @param strToken
    *           String to be parsed.
    * @param handler
    *           Current handler of module.
    * @param fEnableDuplicateRenaming
    *           Rename duplicated file name, or allow duplicated.
    * @param iUseThisFreeIndex
    *           Use anchored index if different than -1. If set to -1 next available index will be looked for.
    * @param hsMeta
    *           HashMap with all meta and system entries.
    * @param file2
    *           Source file.
    * @param zip2
    *           Source zip entry if a zip archive is unpacked.
    * @param fileRoot
    *           Root folder file.
    * @param fileFtp
    *           File FTP source.
    * @param email
    *           Source email.
    * @param iIndex
    *           Current module index;
    * @return Parsed string, if valid structure, else same as param.
    */
   @SuppressWarnings("unchecked")
   public static String parseFileMacroText(String strToken, HandlingModel handler, boolean fEnableDuplicateRenaming,
                                           int iUseThisFreeIndex, Map<String, Object> hsMeta, IFileItem file2,
                                           ZipEntry zip2, IFileItem fileRoot, LFtpFile fileFtp, LEmailData email,
                                           int iIndex)
      throws ParseException
   {
      // A null token returns null before any parsing or logging happens.
      if (strToken == null) {
         return null;
      }

      int iFormatLoc = 0;
      List<Integer> vIndexTmp = null;
      SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
      String strMacro = null;
      String strTmp = null;
      StringBuffer strRes = new StringBuffer();
      String strNameTmp = null;
      String strNameTmp2 = null;
      String strFileNameBase = null;
      String strFileName = null;
      // Only these names are recognized by this second pass; DUPLICATE_FILE_EXTRA and INDEX have
      // branches below, while FREE_INDEX found on its own falls into the re-emit branch and is
      // written back unchanged.
      String[] rgstrMacro = new String[] { "DUPLICATE_FILE_EXTRA", // Macro with extra parameter
                                           "FREE_INDEX",       // Macro with extra parameter
                                           "INDEX" };          // Macro without extra parameter
      int iMacroType = -1;
      StringBuffer strTLog = new StringBuffer();

      // First pass: every macro that parseMacroTextInternal handles is expanded here, sharing
      // strTLog so the trace of both passes ends up in one log entry. That pass writes
      // DUPLICATE_FILE_EXTRA, FREE_INDEX and INDEX back unchanged with their raw parameters, which
      // is why they are still present for the loop below.
      strToken = parseMacroTextInternal(strToken, hsMeta, handler, file2, zip2, fileFtp, email, strTLog, 1);

      // Records the intermediate text between the two passes, cut to its first 50 characters plus
      // '...'.
      strTLog.append(LogUtil.wrapDiv(Level.INFO, "Temporary result:<br /><div class=\"btn-primary-outline\">" +
                                                 StringUtil.htmlEscape(strToken.length() > 50 ?
                                                            strToken.substring(0, 50) + "..." : strToken) +
                                                 "</div>", null));

      IFileItem fileTmp = null;
      List<String> rgstrParameter = new ArrayList<String>();
      // The length is fixed here because strToken is not changed inside the loop; every offset
      // below refers to the first-pass result.
      int iM = strToken.length();

      // Scans left to right: plain characters are copied one at a time, and each '%' becomes a
      // literal, an escape, or the start of a macro whose end is located before the macro is
      // dispatched by name.
      while (iFormatLoc < iM) {
         // DEBUG THIS: Check special token '%'
         if (strToken.charAt(iFormatLoc) != '%') {
            strRes.append(strToken.charAt(iFormatLoc++));
            continue;
         }

         rgstrParameter.clear();
         // iMacroStart is the first character of the macro name; the name runs from here up to the
         // first '[' or up to the closing '%'.
         int iMacroStart = iFormatLoc + 1;

         // DEBUG THIS: Loop through all macro options to find a valid one
         iMacroType = LUtil.getMacroStartState(strToken.substring(iFormatLoc + 1), rgstrMacro);

         // DEBUG THIS: Check if % stop the parsing of macros
         if (iM <= (iFormatLoc + 1) || (iMacroType == -1)) {
            // A '%' that is the last character, or after which LUtil.getMacroStartState matches
            // none of rgstrMacro, is copied as a literal percent sign and scanning resumes at the
            // next character. The '%%' and '%,' escapes below are reached only when that lookup
            // returned a type other than -1.
            strRes.append("%");
            iFormatLoc++;
            continue;
         }

         // DEBUG THIS: Check if %% escapes macro parsing
         if (strToken.charAt(iFormatLoc + 1) == '%') {
            // '%%' emits a single '%' and skips both characters.
            strRes.append("%");
            iFormatLoc += 2;
            continue;
         }
         // DEBUG THIS: Check if % stop the parsing of macros, used as delimiter
         else if (strToken.charAt(iFormatLoc + 1) == ',') {
            // '%,' emits a plain comma and skips both characters, so a comma can appear in the
            // output without acting as a parameter separator.
            strRes.append(",");
            iFormatLoc += 2;
            continue;
         }

         // DEBUG THIS: Find out where macro ends
         int iMacroEnd = (iMacroType == 1 ? strToken.indexOf("%", iMacroStart) : strToken.indexOf("]%", iMacroStart));

         // DEBUG THIS: If macro is not complete, skip and return
         if (iMacroEnd == -1) {
            // iMacroEnd was found by searching for the next '%' when the macro type is 1, and for
            // the next ']%' otherwise. When there is no such terminator, the remaining text from
            // this '%' on is copied verbatim and the scan ends without an error.
            strRes.append(strToken.substring(iFormatLoc));
            break;
         }

         // DEBUG THIS: Fetch all parameter content
         int iMacroSubStart = strToken.indexOf("[", iFormatLoc + 1);
         // The first '[' after the '%' counts as the start of the parameters only if it lies
         // before the terminator found above; otherwise the macro has no parameters and its name
         // ends at iMacroEnd.
         int iMacroSubEnd = -1;

         int iMacroIDEnd = iMacroEnd;

         // Bracket depth is tracked so that nested macros inside parameters keep their own
         // brackets: the scan starts with one open '[' and stops just past the ']' that balances
         // it. For '%F[%SUBSTRING[x,1,2]%,3]%' the inner ']' brings closes to 1 while opens are 2,
         // so only the outer ']' ends the scan.
         if (iMacroSubStart != -1 && iMacroSubStart < iMacroEnd) {
            int iStartCount = 1, iEndCount = 0;
            iMacroIDEnd = iMacroSubStart;

            int iIndexTmp = iMacroSubStart + 1;

            // DEBUG THIS: Loop through all chars until end statement is found
            while (iStartCount != iEndCount && iIndexTmp < iM) {
               if (strToken.charAt(iIndexTmp) == '[') {
                  iStartCount++;
               }
               if (strToken.charAt(iIndexTmp) == ']') {
                  iEndCount++;
               }

               iIndexTmp++;
            }

            // DEBUG THIS: Check if all chars are parsed, then macro is invalid
            if (iIndexTmp == iM) {
               // iIndexTmp reaches iM both when no balancing ']' exists and when the balancing ']'
               // is the last character, which leaves no room for the closing '%'; both cases fail
               // here with the offset of this '%'.
               throw new ParseException("No valid macro. Macro '" + strToken.substring(iFormatLoc) +
                                        "' is missing end bracket ']' for sub content.",
                                        iFormatLoc);
            }

            // iIndexTmp is one past the balancing ']', so it is the position that must hold the
            // closing '%'; the macro end moves there, replacing the earlier search result when
            // brackets are nested.
            iMacroSubEnd = iIndexTmp;
            iMacroEnd = iMacroSubEnd;

            if (strToken.charAt(iMacroEnd) != '%') {
               throw new ParseException("No valid macro. Macro '" + strToken.substring(iFormatLoc) +
                                        "' is missing end '%' after sub content.",
                                        iFormatLoc);
            }

            // DEBUG THIS: Fetch macro parameters
            iMacroIDEnd = iMacroSubStart;
            if (iMacroSubEnd != -1) {
               // The text between '[' and the balancing ']' (iMacroSubEnd - 1 is that ']') is
               // split by MacroUtil.getMacroParameters. Example: in '%F[1,3]%' the '[' is at 2 and
               // the ']' at 6, so '1,3' is passed.
               rgstrParameter = MacroUtil.getMacroParameters(strToken.substring(iMacroSubStart + 1, iMacroSubEnd - 1));
            }
         }

         // Keeps the offset of this macro's '%' so DUPLICATE_FILE_EXTRA can cut the macro out of
         // the token and later insert its own text at that same place.
         int iDuplicateIndex = iFormatLoc;
         // The scan resumes after the closing '%'; any exception below therefore reports this
         // later offset, not the macro's start.
         iFormatLoc = iMacroEnd + 1;
         formatDate.applyPattern("yyyy-MM-dd");
         // For '%F[1,3]%' at offset 0, iMacroStart is 1 and iMacroIDEnd is the '[' at 2, giving
         // the name 'F'.
         strMacro = strToken.substring(iMacroStart, iMacroIDEnd);

         strTLog.append("<div>Found macro: <b>" + strMacro + "</b></div>");

         // Parse macro type
         try {
            // DUPLICATE_FILE_EXTRA produces text only when duplicate renaming is enabled and a
            // root folder is given; otherwise the macro is removed from the output and contributes
            // nothing.
            if (strMacro.equals("DUPLICATE_FILE_EXTRA")) {
               // Only done when enabled
               if (fEnableDuplicateRenaming && fileRoot != null) {
                  // The first parameter is macro-expanded before %FREE_INDEX% markers are searched
                  // for; the markers survive that expansion because the first pass writes
                  // FREE_INDEX back unchanged.
                  rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, file2, zip2,
                                                               fileFtp, email, strTLog, 1));

                  // Free index filtering
                  vIndexTmp = new ArrayList<Integer>();

                  // Free indexes start at 1 when no anchored index is given, otherwise at the
                  // anchored value.
                  int iIndexTmp = iUseThisFreeIndex == -1 ? 1 : iUseThisFreeIndex;

                  int iTmp;

                  // DEBUG THIS: Fetch all parameters.
                  while ((iTmp = rgstrParameter.get(0).indexOf("%FREE_INDEX%")) != -1) {
                     if (iTmp != -1) {
                        // Each %FREE_INDEX% marker is removed and its position recorded; positions
                        // refer to the text after earlier markers were already removed, so
                        // '_%FREE_INDEX%-%FREE_INDEX%' records 1 and 2 and leaves '_-'.
                        vIndexTmp.add(iTmp);
                        // 12 is the length of '%FREE_INDEX%', so the whole marker is cut out.
                        rgstrParameter.set(0, rgstrParameter.get(0).substring(0, iTmp) + rgstrParameter.get(0).substring(iTmp + 12));
                     }
                  }

                  // The base name is the whole token with this macro cut out, so
                  // 'report%DUPLICATE_FILE_EXTRA[_%FREE_INDEX%]%.pdf' gives 'report.pdf'; text
                  // after the macro may still hold INDEX macros that this pass has not reached
                  // yet.
                  strFileNameBase = strToken.substring(0, iDuplicateIndex) + strToken.substring(iFormatLoc);

                  strNameTmp = rgstrParameter.get(0);
                  strNameTmp2 = "";

                  // The base name is resolved against the root folder to check whether that file
                  // is already taken.
                  fileTmp = fileRoot.appendFileName(strFileNameBase);

                  // DEBUG THIS: Generate a version with free index.
                  if (iUseThisFreeIndex != -1 && fileTmp.fileExists()) {
                     // With an anchored index and a taken base name, the anchored number is
                     // inserted at every marker position, and whether the resulting name is free
                     // is not checked.
                     strTmp = iIndexTmp + "";

                     strNameTmp2 = strNameTmp;

                     for (int iL = 0, iLM = vIndexTmp.size(); iL < iLM; iL++) {
                        // Each earlier insertion shifts later positions by the length of the
                        // inserted number, hence the iL * strTmp.length() term: index 3 into
                        // positions 1 and 2 of '_-' gives '_3-3'.
                        strNameTmp2 = strNameTmp2.substring(0, vIndexTmp.get(iL) + (iL * strTmp.length())) + strTmp + strNameTmp2.substring(vIndexTmp.get(iL) + (iL * strTmp.length()));
                     }
                  }
                  else {
                     // DEBUG THIS: Generate a unique version of the file name.
                     while (fileTmp.fileExists()) {
                        // Tries indexes upward until the candidate file does not exist. If the
                        // base name is free the loop never runs and strNameTmp2 stays empty, so
                        // nothing is added. Example: with report.pdf and report_1.pdf taken, index
                        // 1 is tried, then 2, leaving '_2' and the name report_2.pdf.
                        strTmp = iIndexTmp + "";
                        iIndexTmp++;

                        strNameTmp2 = strNameTmp;

                        for (int iL = 0, iLM = vIndexTmp.size(); iL < iLM; iL++) {
                           strNameTmp2 = strNameTmp2.substring(0, vIndexTmp.get(iL) + (iL * strTmp.length())) + strTmp + strNameTmp2.substring(vIndexTmp.get(iL) + (iL * strTmp.length()));
                        }

                        // The candidate puts the generated text back where the macro stood;
                        // iDuplicateIndex is still valid in strFileNameBase because the cut-out
                        // part began there.
                        strFileName = strFileNameBase.substring(0, iDuplicateIndex) + strNameTmp2 + strFileNameBase.substring(iDuplicateIndex);
                        fileTmp = fileRoot.appendFileName(strFileName);

                        // Without markers every attempt yields the same name, so a single attempt
                        // is made and the loop stops even when that name exists too.
                        if (vIndexTmp.isEmpty()) {
                           break;
                        }
                     }
                  }

                  // Only the generated extra text is appended; the text around the macro is copied
                  // by the main scan.
                  strRes.append(strNameTmp2);
               }
            }
            else if (strMacro.equals("INDEX")) {
               // INDEX writes the iIndex argument as a decimal number.
               strRes.append(iIndex + "");
            }
            // Doesn't support keyword, parse as-is
            else {
               // Add start token
               strRes.append("%" + strMacro);

               // Parse parameters
               for (int iP = 0; iP < rgstrParameter.size(); iP++) {
                  // Unsupported names are written back as '%NAME%' or '%NAME[p1,p2]%', with
                  // parameters joined by commas and left unexpanded.
                  strRes.append((iP == 0 ? "[" : "") + rgstrParameter.get(iP) + (iP == rgstrParameter.size() - 1 ? "]" : ","));
               }

               // Add end token
               strRes.append("%");
            }
         }
         catch (Exception e) {
            // Any failure inside a macro, including an inner ParseException, is rethrown as a
            // ParseException carrying the macro name, the scan offset after the macro and the
            // original message.
            throw new ParseException("Unknown error in macro " + strMacro + " at location' (" + iFormatLoc + "): " +
                                     e.getMessage(), iFormatLoc);
         }
      }

      // Clean up
      vIndexTmp = null;
      formatDate = null;
      strTmp = null;
      strMacro = null;
      fileTmp = null;
      rgstrParameter = null;
      strNameTmp = null;
      strNameTmp2 = null;
      strFileNameBase = null;
      strFileName = null;

      // The final result and the trace collected by both passes are logged once through the
      // handler at FINER, under a title built from the input and the result, each cut to 30
      // characters.
      strTLog.append(LogUtil.wrapDiv(Level.INFO, "Macro result: <b>" + StringUtil.htmlEscape(strRes.toString()) + "</b>", null));

      if (handler != null) {
         handler.log(Level.FINER, LogUtil.wrapCollapsible(
            "Macro handling " +
            StringUtil.htmlEscape(strToken.length() > 30 ? strToken.substring(0, 30) + "..." : strToken) +
            " &rarr; " +
            StringUtil.htmlEscape(strRes.length() > 30 ? strRes.substring(0, 30) + "..." : strRes.toString()),
            strTLog.toString())
            );
      }

      return strRes.toString();
   }

   /**
    * Parse string with macros.
    * Will check for valid macros in source, and replace them with correct value.
    *
    * @param strToken
    *           String with source tokens.
    * @param mapMeta
    *           Meta map.
    * @param handler
    *           Handler
    * @param item
    *           Wrapper item that replaces all arguments called directly below.
    * @throws java.text.ParseException
    *            If object is malformed
    * @return The modified parsed text
    */
   public static String parseMacroText(String strToken, Map<String, Object> mapMeta, HandlingModel handler,
                                       IItemWrapper item)
      throws ParseException
   {
      // Picks the wrapper's role by type: an IFileTrainFileItem becomes the file source, an
      // LFtpFile the FTP source and an LEmailData the email; an item of none of these types makes
      // all three null, and no zip entry is passed.
      return parseMacroTextInternal(strToken, mapMeta, handler, item instanceof IFileTrainFileItem ? (IFileTrainFileItem)item : null, null, item instanceof LFtpFile ? (LFtpFile)item : null, item instanceof LEmailData ? (LEmailData)item : null);
   }

   /**
    * Parse string with macros.
    * Will check for valid macros in source, and replace them with correct value.
    *
    * @param strToken
    *           String with source tokens.
    * @param mapMeta
    *           Meta map.
    * @param handler
    *           Handler
    * @param fileSource
    *           File source to apply to macros.
    * @param fileFtp
    *           FTP source of file. Used to apply macros.
    * @param email
    *           Email to parse data from.
    * @throws java.text.ParseException
    *            If object is malformed
    * @return The modified parsed text
    */
   @SuppressWarnings({ "unchecked", "DuplicateStringLiteralInspection" })
   public static String parseMacroText(String strToken, Map<String, Object> mapMeta, HandlingModel handler,
                                       IFileItem fileSource, LFtpFile fileFtp, LEmailData email)
      throws ParseException
   {
      // Same expansion without a zip entry; logging is done by the public parseMacroTextInternal
      // overload.
      return parseMacroTextInternal(strToken, mapMeta, handler, fileSource, null, fileFtp, email);
   }

   /**
    * Parse string with macros.
    * Will check for valid macros in source, and replace them with correct value.
    *
    * @param strToken
    *           String with source tokens.
    * @param hsMeta
    *           Meta map.
    * @param handler
    *           Handler
    * @param fileSource
    *           File source to apply to macros.
    * @param zip2
    *           Zip entry if a zip folder was unpacked.
    * @param fileFtp
    *           FTP source of file. Used to apply macros.
    * @param email
    *           Email to parse data from.
    * @throws java.text.ParseException
    *            If object is malformed
    * @return The modified parsed text
    */
   @SuppressWarnings({ "unchecked", "DuplicateStringLiteralInspection" })
   public static String parseMacroTextInternal(String strToken, Map<String, Object> hsMeta, HandlingModel handler,
                                       IFileItem fileSource, ZipEntry zip2, LFtpFile fileFtp, LEmailData email)
      throws ParseException
   {
      // Trace buffer shared with all nested calls; each nesting level adds its own indented div to
      // it.
      StringBuffer strTLog = new StringBuffer();

      // Starts at nesting level 1, so the per-macro 'Sub macro result' lines are written only for
      // nested levels.
      String strRes = parseMacroTextInternal(strToken, hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, 1);

      // The result is appended to the trace before it is logged, so the collapsible block ends
      // with the final text.
      strTLog.append(LogUtil.wrapDiv(Level.INFO, "Macro result: <b>" + StringUtil.htmlEscape(strRes) + "</b>", null));

      if (handler != null) {
         handler.log(Level.FINER, LogUtil.wrapCollapsible(
            "Macro handling " +
            StringUtil.htmlEscape(strToken.length() > 30 ? strToken.substring(0, 30) + "..." : strToken) +
            " &rarr; " +
            StringUtil.htmlEscape(strRes.length() > 30 ? strRes.substring(0, 30) + "..." : strRes),
            strTLog.toString())
         );
      }

      // Besides the handler, the same trace goes to a logger stored in the meta map under
      // 'System.logger'; the value there must be a java.util.logging.Logger or the cast throws.
      if (hsMeta != null && hsMeta.containsKey("System.logger")) {
         Logger logger = ((Logger)hsMeta.get("System.logger"));

         logger.log(Level.FINER, LogUtil.wrapCollapsible(
            "Macro handling " +
            StringUtil.htmlEscape(strToken.length() > 30 ? strToken.substring(0, 30) + "..." : strToken) +
            " &rarr; " +
            StringUtil.htmlEscape(strRes.length() > 30 ? strRes.substring(0, 30) + "..." : strRes),
            strTLog.toString())
            );
      }

      return strRes;
   }

   /**
    * Parse string with macros.
    * Will check for valid macros in source, and replace them with correct value.
    *
    * @param strToken
    *           String with source tokens.
    * @param hsMeta
    *           Meta map.
    * @param handler
    *           Handler
    * @param fileSource
    *           File source to apply to macros.
    * @param fileFtp
    *           FTP source of file. Used to apply macros.
    * @param email
    *           Email to parse data from.
    * @param strTLog
    *           String buffer used for first and all through levels.
    * @param iLogLevel
    *           If > 1 a log will be written during parse process.
    * @throws java.text.ParseException
    *            If object is malformed
    * @return The modified parsed text
    */
   @SuppressWarnings({ "unchecked", "DuplicateStringLiteralInspection" })
   private static String parseMacroTextInternal(String strToken, Map<String, Object> hsMeta, HandlingModel handler,
                                                IFileItem fileSource, ZipEntry zip2, LFtpFile fileFtp,
                                                LEmailData email, StringBuffer strTLog, int iLogLevel)
      throws ParseException
   {
      // Null input returns null before the trace div is opened.
      if (strToken == null) {
         return null;
      }

      int iFormatLoc = 0;
      Object objTmp = null;
      // formatDate is reset to yyyy-MM-dd before every macro, so a pattern set by D, MOD or an
      // EMAIL_* macro applies only to that macro; formatDate1 and formatDate2 serve the two sides
      // of DATE_COMPARE.
      SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat formatDate1 = new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat formatDate2 = new SimpleDateFormat("yyyy-MM-dd");
      Date date1 = null, date2 = null;
      // Captures the current time once; D reads it through getTime, which returns a fresh Date
      // each time, so every %D% in one call is based on the same instant, and changing that Date
      // leaves calTmp untouched.
      Calendar calTmp = Calendar.getInstance();
      String strMacro = null;
      String strTmp = null;
      StringBuffer strRes = new StringBuffer();
      Document docXMP = null;
      XMPModel xmpData = null;
      float[] rgdTmp = null;
      String strTmp1 = null;

      // Each nesting level opens a div indented by ten times its level; the finally block after
      // the scan closes it, so the trace stays balanced even when a macro throws.
      strTLog.append("<div style=\"margin-left: " + (iLogLevel * 10) + "\">");

      // The workflow used by WORKFLOW_BUCKET and WORKFLOW_NAME comes from the handler; without a
      // handler or workflow, an entry under 'System.workflow' in the meta map is tried, and a
      // value of another type is only logged.
      IWorkflowModel workflow = handler == null ? null : handler.getWorkflow();

      if (workflow == null) {
         strTLog.append(LogUtil.wrapDiv(Level.FINER, "No handler available, checks if workflow is added in meta hash: " +
                                            (hsMeta != null && hsMeta.containsKey("System.workflow")), null));

         if (hsMeta != null && hsMeta.containsKey("System.workflow")) {
            try {
               workflow = ((IWorkflowModel)hsMeta.get("System.workflow"));
            }
            catch (Exception e) {
               strTLog.append(LogUtil.wrapDiv(Level.SEVERE, "Could not fetch workflow from meta hash", e));
            }
         }
      }

      // The file name comes from the file source, or from the FTP file when there is no file
      // source; a zip entry's last path segment overrides that, and a 'System.fileName' value in
      // the handler's weak bucket overrides everything.
      String strFileFullName = fileSource == null ? (fileFtp == null ? null : fileFtp.getFileName()) : fileSource.getFileName();

      // Inputs longer than 100 characters go into a collapsible block; shorter ones are shown
      // inline.
      strTLog.append(strToken.length() > 100 ? LogUtil.wrapCollapsible("Macro source", StringUtil.htmlEscape(strToken)) : LogUtil.wrapDiv(Level.INFO, "Macro source: <b>" + StringUtil.htmlEscape(strToken) + "</b>", null));

      if (zip2 != null) {
         strFileFullName = zip2.getName();

         // Zip entry names use '/' separators; only the part after the last one is kept, so
         // 'docs/a/report.v2.pdf' becomes 'report.v2.pdf'.
         int iIndexTmp = strFileFullName.lastIndexOf("/");

         if (iIndexTmp != -1) {
            strFileFullName = strFileFullName.substring(iIndexTmp + 1);
         }
      }

      if (handler != null && handler.getWeakBucketValue("System.fileName") != null) {
         strFileFullName = handler.getWeakBucketValue("System.fileName").toString();
      }

      // The stem is everything before the last '.', and the suffix is the rest including that dot:
      // 'report.v2.pdf' gives 'report.v2' and '.pdf'. A name without a dot gives the whole name
      // and an empty suffix, and no name at all gives empty strings for both.
      String strFileStem = strFileFullName == null ? "" : (strFileFullName.lastIndexOf(".") == -1 ? strFileFullName : strFileFullName.substring(0, strFileFullName.lastIndexOf(".")));
      String strFileSuffix = strFileFullName == null ? "" : (strFileFullName.lastIndexOf(".") == -1 ? "" : strFileFullName.substring(strFileFullName.lastIndexOf(".")));
      // Set only while a zip entry is being handled: the archive's own name from the file source
      // or FTP file, whose stem is what ZIPF slices.
      String strZipFileFullName = zip2 != null ? (fileSource == null ? (fileFtp == null ? null : fileFtp.getFileName()) : fileSource.getFileName()) : null;
      String strZipFileStem = strZipFileFullName == null ? "" : (strZipFileFullName.lastIndexOf(".") == -1 ? strZipFileFullName : strZipFileFullName.substring(0, strZipFileFullName.lastIndexOf(".")));

      IFileItem fileTmp = null;
      Date dateTmp = null;
      List<String> rgstrParameter = new ArrayList<String>();
      Map<?, ?> hsTmp = null;
      // Copies of the handler's weak and strong buckets, taken under each map's lock. Macros read
      // from and write to these copies; nested calls take fresh copies from the handler, so a
      // write made here is seen only by later macros of this same call and is dropped when the
      // call returns.
      Map<String, Object> hsBucketWeak2 = new HashMap<String, Object>();
      Map<String, IBucketItem> hsBucketStrong = new HashMap<String, IBucketItem>();

      if (handler != null) {
         synchronized (handler.getStrongBucket()) {
            hsBucketStrong.putAll(handler.getStrongBucket());
         }

         synchronized (handler.getWeakBucket()) {
            hsBucketWeak2.putAll(handler.getWeakBucket());
         }
      }

      // Line-break sequences that NR removes; each entry is searched for in array order.
      String[] rgstrReturn = new String[] { "\n",
                                            new String(new byte[] { (byte)13, (byte)10 }),
                                            new String(new byte[] { (byte)10, (byte)13 }),
                                            new String(new byte[] { (byte)13 }),
                                            new String(new byte[] { (byte)10 }) };

      // Names that LUtil.getMacroStartState can match after a '%'. A name missing here turns its
      // '%' into a literal, so a new macro needs an entry in this array and a branch below;
      // DUPLICATE_FILE_EXTRA, FREE_INDEX and INDEX are listed but have no branch, so they are
      // written back unchanged for parseFileMacroText.
      String[] rgstrMacro = new String[] { "ACTION_NAME",               // Macro without parameter
                                           "APP",                       // Macro with parameter (1)
                                           "ASSET",                     // Macro with parameter (1)
                                           "ASSET_ID",                  // Macro without parameter
                                           "ASSET_LIST",                // Macro with parameter (1 or 2)
                                           "ASSET_XML",                 // Macro without parameter
                                           "BASE64",                    // Macro with parameter (1 or 2)
                                           "BASE64_DECODE",             // Macro with parameter (1)
                                           "BASE64_FROM_FILE",          // Macro with parameter (1)
                                           "BUCKET",                    // Macro with parameter (1)
                                           "BUCKET_FILE_COUNT",         // Macro with parameter (1 or 2)
                                           "BUCKET_FILE_NAME_LIST",     // Macro with parameter (1 or 2)
                                           "BUCKET_LIST",               // Macro with parameter (1 or 2)
                                           "BUCKET_LIST_REMOVE_DUPLICATES",  // Macro with parameter (1)
                                           "CASE",                      // Macro with parameter (3)
                                           "CHAR",                      // Macro with parameter (1)
                                           "CLIPPING_PATH_LIST",        // Macro with parameter (0, 1 or 2)
                                           "D",                         // Macro with parameter (0, 1 or 2)
                                           "DATE_CHANGE",               // Macro with parameter (5)
                                           "DATE_COMPARE",              // Macro with parameter (4)
                                           "DUPLICATE_FILE_EXTRA",      // Macro with extra parameter, handled in parseFileMacroText
                                           "E",                         // Macro without parameter
                                           "EMAIL_BODY",                // Macro with parameter (0 or 1)
                                           "EMAIL_RECEIVED",            // Macro with parameter (0, 1 or 2)
                                           "EMAIL_SENDER_ADDRESS",      // Macro without parameter
                                           "EMAIL_SENDER_NAME",         // Macro without parameter
                                           "EMAIL_SENT",                // Macro with parameter (0, 1 or 2)
                                           "EMAIL_SUBJECT",             // Macro without parameter
                                           "EXIF",                      // Macro with parameter (1)
                                           "F",                         // Macro with parameter (0 or more)
                                           "FILE_CONTENT",              // Macro with parameter (0 to 4)
                                           "FILE_DIMENSION_W",          // Macro with parameter (0 or more)
                                           "FILE_DIMENSION",            // Macro with parameter (0 or more)
                                           "FILE_DIMENSION_H",          // Macro with parameter (0 or more)
                                           "FILE_EXISTS",               // Macro with parameter (1)
                                           "FILE_PAGE_COUNT",           // Macro with parameter (0 or 1)
                                           "FILE_PARENT_PATH",          // Macro without parameter
                                           "FILE_PATH",                 // Macro without parameter
                                           "FILL",                      // Macro with parameter (4)
                                           "FILTER_NAME",               // Macro without parameter
                                           "FOLDER_FILE_COUNT",         // Macro with parameter (1)
                                           "FOLDER_SIZE",               // Macro with parameter (1)
                                           "FOR_EACH_IN_LIST",          // Macro with parameter (3)
                                           "FORMAT_DATE",               // Macro with parameter (3)
                                           "FREE_INDEX",                // Macro with extra parameter, handled in parseFileMacroText
                                           "HTML_ENCODE",               // Macro with parameter (1)
                                           "IMAGE_HEIGHT",              // Macro with parameter (0 or 1)
                                           "IMAGE_WIDTH",               // Macro with parameter (0 or 1)
                                           "INDEX",                     // Macro without parameter, handled in parseFileMacroText
                                           "INDEX_OF",                  // Macro with parameter (2 or 3)
                                           "IPTC",                      // Macro with parameter (1)
                                           "JSON",                      // Macro with parameter (2)
                                           "LAST_INDEX_OF",             // Macro with parameter (2 or 3)
                                           "LENGTH",                    // Macro with parameter (1)
                                           "LOWER",                     // Macro with parameter (1)
                                           "MATH",                      // Macro with parameter (3 or 4)
                                           "META",                      // Macro with parameter (1)
                                           "MOD",                       // Macro with parameter (0, 1 or 2)
                                           "MOD_TIME",                  // Macro with parameter (0 or 1)
                                           "MP3_ALBUM",                 // Macro without parameter
                                           "MP3_ARTIST",                // Macro without parameter
                                           "MP3_COMMENT",               // Macro without parameter
                                           "MP3_GENRE",                 // Macro without parameter
                                           "MP3_TITLE",                 // Macro without parameter
                                           "MP3_TRACK",                 // Macro without parameter
                                           "MP3_TRACKCOUNT",            // Macro without parameter
                                           "MP3_YEAR",                  // Macro without parameter
                                           "NR",                        // Macro with parameter (1)
                                           "PF",                        // Macro with parameter (0 or more)
                                           "REMOVE_BOM",                // Macro with parameter (1)
                                           "REPLACE_ALL",               // Macro with parameter (3)
                                           "SFN",                       // Macro with parameter (1)
                                           "SFN2",                      // Macro with parameter (1 or 2)
                                           "SOURCE_FILE_EXISTS",        // Macro with parameter (1)
                                           "SOURCE_FOLDER_FILE_COUNT",  // Macro with parameter (1)
                                           "SOURCE_NAME",               // Macro without parameter
                                           "STRIP",                     // Macro with parameter (1 or 2)
                                           "SUBSTRING",                 // Macro with parameter (3)
                                           "SXML",                      // Macro with parameter (1)
                                           "SYSTEM_BUCKET",             // Macro with parameter (1)
                                           "TRIM",                      // Macro with parameter (1)
                                           "UPPER",                     // Macro with parameter (1)
                                           "URL_ENCODE",                // Macro with parameter (1)
                                           "UUID",                      // Macro with no parameter
                                           "WORKFLOW_BUCKET",           // Macro with parameter (1)
                                           "WORKFLOW_NAME",             // Macro without parameter
                                           "XMP",                       // Macro with parameter (1 or 2)
                                           "XPATH",                     // Macro with parameter (2 or more)
                                           "XPATHEL",                   // Macro with parameter (2 or more)
                                           "XPATHLIST",                 // Macro with parameter (3 or more)
                                           "XPATHLISTEL",               // Macro with parameter (3 or more)
                                           "ZIPF" };                    // Macro with parameter (0 or more)

      int iMacroType = -1;

      try {
         // The length is taken once; strToken is not modified during the scan.
         int iM = strToken.length();

         // Loop through all tokens in input
         while (iFormatLoc < iM) {
            // DEBUG THIS: Check special token '%'
            if (strToken.charAt(iFormatLoc) == '%') {
               // The parameter list is cleared for each macro; the bracket branch below replaces
               // it with a new list, so a macro written without brackets sees an empty list.
               rgstrParameter.clear();

               int iMacroStart = iFormatLoc + 1;

               // DEBUG THIS: Loop through all macro options to find a valid one
               iMacroType = LUtil.getMacroStartState(strToken.substring(iFormatLoc + 1), rgstrMacro);

               // DEBUG THIS: Check if % stop the parsing of macros
               if (iM <= (iFormatLoc + 1) || (iMacroType == -1)) {
                  // A '%' at the very end, or followed by no known name, is copied as a literal
                  // percent sign.
                  strRes.append("%");
                  iFormatLoc++;
                  continue;
               }

               // DEBUG THIS: Check if %% escapes macro parsing
               if (strToken.charAt(iFormatLoc + 1) == '%') {
                  // '%%' yields one '%'.
                  strRes.append("%");
                  iFormatLoc += 2;
                  continue;
               }
               // DEBUG THIS: Check if %, escapes a delimiter
               else if (strToken.charAt(iFormatLoc + 1) == ',') {
                  // '%,' yields a comma that is not treated as a parameter separator at this
                  // level.
                  strRes.append(",");
                  iFormatLoc += 2;
                  continue;
               }

               // DEBUG THIS: Find out where macro ends
               int iMacroEnd = (iMacroType == 1 ? strToken.indexOf("%", iMacroStart) : strToken.indexOf("]%", iMacroStart));

               // DEBUG THIS: If macro is not complete, skip and return
               if (iMacroEnd == -1) {
                  // An unterminated macro copies the rest of the input unchanged and stops
                  // scanning, without raising an exception.
                  strRes.append(strToken.substring(iFormatLoc));
                  break;
               }

               // DEBUG THIS: Fetch all parameter content
               int iMacroSubStart = strToken.indexOf("[", iFormatLoc + 1);
               // Parameters start at the first '[' after this '%', but only if it comes before the
               // terminator found above; a '[' further on belongs to later text.
               int iMacroSubEnd = -1;

               int iMacroIDEnd = iMacroEnd;

               if (iMacroSubStart != -1 && iMacroSubStart < iMacroEnd) {
                  // Counts brackets from the opening one until opens equal closes, stepping over
                  // the brackets of nested macros inside the parameters.
                  int iStartCount = 1, iEndCount = 0;
                  iMacroIDEnd = iMacroSubStart;

                  int iIndexTmp = iMacroSubStart + 1;

                  // DEBUG THIS: Loop through all chars until end statement is found
                  while (iStartCount != iEndCount && iIndexTmp < iM) {
                     if (strToken.charAt(iIndexTmp) == '[') {
                        iStartCount++;
                     }
                     if (strToken.charAt(iIndexTmp) == ']') {
                        iEndCount++;
                     }

                     iIndexTmp++;
                  }

                  // DEBUG THIS: Check if all chars are parsed, then macro is invalid
                  if (iIndexTmp == iM) {
                     // Running out of input before the balancing ']' has a following character
                     // fails the whole parse with this macro's offset.
                     throw new ParseException("Macro '" + strToken.substring(iFormatLoc) + "' is missing end bracket ']' for sub content.",
                                              iFormatLoc);
                  }

                  iMacroSubEnd = iIndexTmp;
                  // The end moves to the character after the balancing ']', which must be the
                  // closing '%'.
                  iMacroEnd = iMacroSubEnd;

                  if (strToken.charAt(iMacroEnd) != '%') {
                     throw new ParseException("Macro '" + strToken.substring(iFormatLoc) + "' is missing end '%' after sub content.",
                                              iFormatLoc);
                  }

                  // DEBUG THIS: Fetch macro parameters
                  iMacroIDEnd = iMacroSubStart;
                  if (iMacroSubEnd != -1) {
                     // Parameters are split from the text between the brackets; each branch below
                     // decides which of them it expands further with a recursive call.
                     rgstrParameter = MacroUtil.getMacroParameters(strToken.substring(iMacroSubStart + 1, iMacroSubEnd - 1));
                  }
               }

               // The scan advances before dispatch, so exception messages report the offset after
               // the macro.
               iFormatLoc = iMacroEnd + 1;
               formatDate.applyPattern("yyyy-MM-dd");
               // The name is the text between the '%' and either the '[' or the closing '%'.
               strMacro = strToken.substring(iMacroStart, iMacroIDEnd);

               strTLog.append("<div>Found macro: <b>" + strMacro + "</b></div>");

               // Parse macro type
               try {
                  // Branches compare names exactly; a parameter is expanded at iLogLevel + 1 only
                  // where its branch calls parseMacroTextInternal on it, and is otherwise used as
                  // written.
                  if (strMacro.equals("ACTION_NAME")) {
                     // Empty when there is no handler or no current action.
                     strRes.append(handler == null || handler.getCurrentAction() == null ? "" : handler.getCurrentAction().getName());
                  }
                  // %APP[key]% - Get value for key through LUtil
                  else if (strMacro.equals("APP")) {
                     // APP[0]
                     if (rgstrParameter.size() > 0) {
                        // The key is expanded first, then looked up with LUtil.get; a missing
                        // value gives an empty string and a missing parameter gives nothing.
                        objTmp = LUtil.get(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        strRes.append(objTmp == null ? "" : objTmp.toString());
                     }
                  }
                  // %ASSET[fieldName]% - Find value for field in document object that resides in strong bucket Portfolio.Asset
                  else if (strMacro.equals("ASSET")) {
                     PortfolioAssetModel asset = null;

                     if (handler != null) {
                        // Traces the raw strong-bucket asset value, which may be null.
                        handler.log(Level.FINER, LogUtil.wrapCollapsible("Strong bucket for asset: ", StringUtil.htmlEscape("" + handler.getStrongBucketValue("Portfolio.Asset"))));
                     }

                     // Reads the asset from the handler itself, not from the bucket copy; without
                     // an asset nothing is appended and the field name is not expanded.
                     if (handler != null && handler.getStrongBucketValue("Portfolio.Asset") != null) {
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        asset = new PortfolioAssetModel();
                        // The stored value's string form is reduced to its XML root element and
                        // loaded into a new PortfolioAssetModel for every macro.
                        asset.setXML(StringUtil.getXMLRootElement(handler.getStrongBucketValue("Portfolio.Asset").toString()));

                        Object objT = asset.getValueForField(rgstrParameter.get(0));

                        if (objT != null) {
                           if (objT instanceof List) {
                              // List-valued fields are joined with ', '; other values use
                              // toString, and a null field appends nothing.
                              strRes.append(StringUtil.join((List<?>)objT, ", "));
                           }
                           else {
                              strRes.append(objT.toString());
                           }
                        }
                     }
                  }
                  // %ASSET_ID% - Return id of asset object.
                  else if (strMacro.equals("ASSET_ID")) {
                     PortfolioAssetModel asset = null;

                     // Builds the asset as ASSET does and appends its id; nothing is appended when
                     // no asset is stored.
                     if (handler != null && handler.getStrongBucketValue("Portfolio.Asset") != null) {
                        asset = new PortfolioAssetModel();
                        asset.setXML(StringUtil.getXMLRootElement(handler.getStrongBucketValue("Portfolio.Asset").toString()));

                        strRes.append(asset.getID());
                     }
                  }
                  // %ASSET_LIST[fieldName,delimiter]% - Find value for list field in document object that resides in strong bucket Portfolio.Asset
                  else if (strMacro.equals("ASSET_LIST")) {
                     // The delimiter is expanded first; without one, list items are concatenated
                     // directly. Example: items a, b and c with delimiter ';' give 'a;b;c'.
                     String strDelimiter = rgstrParameter.size() > 1 ? parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1) : null;

                     strTmp = "";

                     PortfolioAssetModel asset = null;

                     if (rgstrParameter.size() > 0) {
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        if (handler != null) {
                           handler.log(Level.FINER, LogUtil.wrapCollapsible("Strong bucket for asset: ", StringUtil.htmlEscape("" + handler.getStrongBucketValue("Portfolio.Asset"))));
                        }

                        if (handler != null && handler.getStrongBucketValue("Portfolio.Asset") != null) {
                           asset = new PortfolioAssetModel();
                           asset.setXML(StringUtil.getXMLRootElement(handler.getStrongBucketValue("Portfolio.Asset").toString()));

                           Object objT = asset.getValueForField(rgstrParameter.get(0));

                           if (objT != null) {
                              if (objT instanceof List) {
                                 for (int k = 0, kM = ((List)objT).size(); k < kM; k++) {
                                    strTmp += (strTmp.length() > 0 ? (strDelimiter == null ? "" : strDelimiter) : "") + ((List)objT).get(k).toString();
                                 }
                              }
                              else {
                                 // A non-list value is appended as it is and the delimiter is not
                                 // used.
                                 strRes.append(objT.toString());
                              }
                           }
                        }
                     }

                     strDelimiter = null;

                     // strTmp is empty unless a list was joined above.
                     strRes.append(strTmp);
                  }
                  // %ASSET_XML% - Return XML structure for linked asset.
                  else if (strMacro.equals("ASSET_XML")) {
                     PortfolioAssetModel asset = null;

                     // The asset XML is reformatted from the model's small XML form; a missing
                     // asset logs a warning listing the strong bucket keys instead of appending
                     // anything.
                     if (handler != null && handler.getStrongBucketValue("Portfolio.Asset") != null) {
                        asset = new PortfolioAssetModel();
                        asset.setXML(StringUtil.getXMLRootElement(handler.getStrongBucketValue("Portfolio.Asset").toString()));

                        if (handler != null) {
                           handler.log(Level.FINER, LogUtil.wrapCollapsible("Found asset in weak bucket", StringUtil.htmlEscape(StringUtil.formatXML(asset.toSmallXML()))));
                        }

                        strRes.append(StringUtil.formatXML(asset.toSmallXML()));
                     }
                     else if (handler != null) {
                        handler.log(Level.WARNING, LogUtil.wrapCollapsible("No asset found in strong bucket",
                                                                           StringUtil.join(handler.getStrongBucket().keySet(), ", ")));
                     }
                  }
                  // %BASE64[text,encoding]% - Encode text in BASE64 format
                  else if (strMacro.equals("BASE64")) {
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     if (rgstrParameter.size() > 1) {
                        rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     }

                     // Encodes the expanded text using the expanded second parameter as character
                     // encoding, UTF-8 when it is absent.
                     strRes.append(new String(LUtil.string2Base64(rgstrParameter.get(0), rgstrParameter.size() > 1 ? rgstrParameter.get(1) : "UTF-8")));
                  }
                  // %BASE64_DECODE[text]% - Decode from BASE64
                  else if (strMacro.equals("BASE64_DECODE")) {
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // Decodes the expanded text through LUtil.decodeBase64.
                     strRes.append(LUtil.decodeBase64(rgstrParameter.get(0)));
                  }
                  // %BASE64_FROM_FILE[path]% - Get file's content encoded in BASE64
                  else if (strMacro.equals("BASE64_FROM_FILE")) {
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // The expanded parameter is a path whose file content LUtil.file2Base64
                     // encodes.
                     strRes.append(LUtil.file2Base64(rgstrParameter.get(0)));
                  }
                  // %BUCKET[key]% - Fetch bucket content
                  else if (strMacro.equals("BUCKET")) {
                     IBucketItem itemTmp = null;

                     // The key is expanded before lookup, so '%BUCKET[%META[k]%]%' reads the
                     // bucket named by the meta value.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // The strong bucket wins over the weak one for the same key; a weak value is
                     // wrapped in a BucketString of its toString form, and a missing key or null
                     // value gives an empty string.
                     itemTmp = hsBucketStrong != null && hsBucketStrong.containsKey(rgstrParameter.get(0)) ? hsBucketStrong.get(rgstrParameter.get(0)) : (hsBucketWeak2 != null && hsBucketWeak2.containsKey(rgstrParameter.get(0)) ? new BucketString((hsBucketWeak2.get(rgstrParameter.get(0))).toString()) : null);
                     strTmp = (itemTmp == null ? "" : itemTmp.toString());
                     itemTmp = null;
                     strRes.append(strTmp);
                  }
                  // %BUCKET_FILE_COUNT[bucketName,onlyFiles]% - Get number of files in list
                  else if (strMacro.equals("BUCKET_FILE_COUNT")) {
                     IBucketFileItem itemFileTmp = null;
                     int iCountTmp = 0;

                     // BUCKET_FILE_COUNT[bucket_name,onlyFiles]
                     if (rgstrParameter.size() > 0) {
                        // The bucket name is expanded; the second parameter is compared as
                        // written, after trimming.
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        objTmp = hsBucketStrong != null && hsBucketStrong.containsKey(rgstrParameter.get(0)) ? hsBucketStrong.get(rgstrParameter.get(0)) : (hsBucketWeak2 != null && hsBucketWeak2.containsKey(rgstrParameter.get(0)) ? hsBucketWeak2.get(rgstrParameter.get(0)) : null);

                        // Directories are skipped unless a second parameter other than 'true' is
                        // given. Example: a list holding a file, a directory and a plain string
                        // counts 2 by default and 3 with 'false'.
                        boolean fOnlyFile = (rgstrParameter.size() < 2 || "true".equals(rgstrParameter.get(1).trim()));

                        // IBucketListItem lists are checked for IBucketFileItem directories, plain
                        // Lists for IFileItem directories; any other element is counted, and a
                        // missing key or non-list value gives 0.
                        if (objTmp != null && objTmp instanceof IBucketListItem) {
                           for (int k = 0, kM = ((IBucketListItem)objTmp).size(); k < kM; k++) {
                              if (((IBucketListItem)objTmp).get(k) instanceof IBucketFileItem && (itemFileTmp = ((IBucketFileItem)((IBucketListItem)objTmp).get(k))).isDirectory() && fOnlyFile) {
                                 // Ignore
                              }
                              else {
                                 iCountTmp++;
                              }
                           }
                        }
                        else if (objTmp != null && objTmp instanceof List) {
                           for (int k = 0, kM = ((List)objTmp).size(); k < kM; k++) {
                              if (((List)objTmp).get(k) instanceof IFileItem && (fileTmp = ((IFileItem)((List)objTmp).get(k))).isDirectory() && fOnlyFile) {
                                 // Ignore
                              }
                              else {
                                 iCountTmp++;
                              }
                           }
                        }
                     }

                     itemFileTmp = null;

                     // A number is always appended, 0 when nothing matched.
                     strRes.append(iCountTmp + "");
                  }
                  // %BUCKET_FILE_NAME_LIST[bucketName,onlyFiles]% - Get a list with name of files in list
                  else if (strMacro.equals("BUCKET_FILE_NAME_LIST")) {
                     IBucketFileItem itemFileTmp = null;

                     strTmp = "";

                     if (rgstrParameter.size() > 0) {
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        objTmp = hsBucketStrong != null && hsBucketStrong.containsKey(rgstrParameter.get(0)) ? hsBucketStrong.get(rgstrParameter.get(0)) : (hsBucketWeak2 != null && hsBucketWeak2.containsKey(rgstrParameter.get(0)) ? hsBucketWeak2.get(rgstrParameter.get(0)) : null);

                        boolean fOnlyFile = (rgstrParameter.size() < 2 || "true".equals(rgstrParameter.get(1).trim()));

                        // Bucket lists contribute names of IBucketFileItem entries and toString of
                        // other entries, with directories dropped under the same rule as
                        // BUCKET_FILE_COUNT; names are joined with ', '.
                        if (objTmp != null && objTmp instanceof IBucketListItem) {
                           for (int k = 0, kM = ((IBucketListItem)objTmp).size(); k < kM; k++) {
                              if (((IBucketListItem)objTmp).get(k) instanceof IBucketFileItem) {
                                 itemFileTmp = ((IBucketFileItem)((IBucketListItem)objTmp).get(k));

                                 if (itemFileTmp.isDirectory() && fOnlyFile) {
                                    // Ignore
                                 }
                                 else {
                                    strTmp += (strTmp.length() > 0 ? ", " : "") + itemFileTmp.getName();
                                 }
                              }
                              else {
                                 strTmp += (strTmp.length() > 0 ? ", " : "") + (((IBucketListItem)objTmp).get(k).toString());
                              }
                           }
                        }
                        else if (objTmp != null && objTmp instanceof List) {
                           // Plain Lists contribute only IFileItem names and String values;
                           // elements of other types are skipped.
                           for (int k = 0, kM = ((List)objTmp).size(); k < kM; k++) {
                              if (((List)objTmp).get(k) instanceof IFileItem) {
                                 fileTmp = ((IFileItem)((List)objTmp).get(k));

                                 if (fileTmp.isDirectory() && fOnlyFile) {
                                    // Ignore
                                 }
                                 else {
                                    strTmp += (strTmp.length() > 0 ? ", " : "") + (fileTmp.getFileName());
                                 }
                              }
                              else if (((List)objTmp).get(k) instanceof String) {
                                 strTmp += (strTmp.length() > 0 ? ", " : "") + (((List)objTmp).get(k).toString());
                              }
                           }
                        }
                     }

                     itemFileTmp = null;

                     strRes.append(strTmp);
                  }
                  // %BUCKET_LIST[bucketName,separator]% - Get a list of all items in bucket with element separator
                  else if (strMacro.equals("BUCKET_LIST")) {
                     // Same lookup as BUCKET, but each list element is converted with toString and
                     // joined with the expanded delimiter, or concatenated when there is none; a
                     // non-list value appends nothing.
                     String strDelimiter = rgstrParameter.size() > 1 ? parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1) : null;

                     strTmp = "";

                     if (rgstrParameter.size() > 0) {
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        objTmp = hsBucketStrong != null && hsBucketStrong.containsKey(rgstrParameter.get(0)) ? hsBucketStrong.get(rgstrParameter.get(0)) : (hsBucketWeak2 != null && hsBucketWeak2.containsKey(rgstrParameter.get(0)) ? hsBucketWeak2.get(rgstrParameter.get(0)) : null);

                        if (objTmp != null && objTmp instanceof IBucketListItem) {
                           for (int k = 0, kM = ((IBucketListItem)objTmp).size(); k < kM; k++) {
                              strTmp += (strTmp.length() > 0 ? (strDelimiter == null ? "" : strDelimiter) : "") + (((IBucketListItem)objTmp).get(k).toString());
                           }
                        }
                        else if (objTmp != null && objTmp instanceof List) {
                           for (int k = 0, kM = ((List)objTmp).size(); k < kM; k++) {
                              strTmp += (strTmp.length() > 0 ? (strDelimiter == null ? "" : strDelimiter) : "") + (((List)objTmp).get(k).toString());
                           }
                        }
                     }

                     strDelimiter = null;

                     strRes.append(strTmp);
                  }
                  // %BUCKET_LIST_REMOVE_DUPLICATES[bucketName]% - Removes duplicated elements from bucket list
                  else if (strMacro.equals("BUCKET_LIST_REMOVE_DUPLICATES")) {
                     // BUCKET_LIST_REMOVE_DUPLICATES[bucket_name]
                     if (rgstrParameter.size() > 0) {
                        // The bucket name is expanded; this macro appends nothing and only
                        // rewrites the bucket copy.
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        // Picks the copy that receives the deduplicated list: the strong copy when
                        // it holds the key, otherwise the weak one.
                        boolean fWeak = (hsBucketStrong == null || !hsBucketStrong.containsKey(rgstrParameter.get(0)));

                        objTmp = hsBucketStrong != null && hsBucketStrong.containsKey(rgstrParameter.get(0)) ? hsBucketStrong.get(rgstrParameter.get(0)) : (hsBucketWeak2 != null && hsBucketWeak2.containsKey(rgstrParameter.get(0)) ? hsBucketWeak2.get(rgstrParameter.get(0)) : null);

                        if (objTmp != null && objTmp instanceof IBucketListItem) {
                           Object objTmp2 = null;

                           // Keeps the first occurrence of each element in its original order,
                           // using contains, so equality is decided by equals.
                           BucketList lstNew = new BucketList();

                           for (int k = 0, kM = ((IBucketListItem)objTmp).size(); k < kM; k++) {
                              if (!lstNew.contains((objTmp2 = ((IBucketListItem)objTmp).get(k)))) {
                                 lstNew.add(objTmp2);
                              }
                           }

                           if (fWeak) {
                              hsBucketWeak2.put(rgstrParameter.get(0), lstNew);
                           }
                           else {
                              hsBucketStrong.put(rgstrParameter.get(0), lstNew);
                           }

                           objTmp2 = null;
                           lstNew = null;
                        }
                        else if (fWeak && objTmp != null && objTmp instanceof List) {
                           // Plain Lists are handled only from the weak copy, and kept elements
                           // are stored as their toString form in an ArrayList.
                           Object objTmp2 = null;

                           List<String> lstNew = new ArrayList<String>();

                           for (int k = 0, kM = ((List)objTmp).size(); k < kM; k++) {
                              if (!lstNew.contains((objTmp2 = ((List)objTmp).get(k)))) {
                                 lstNew.add(objTmp2.toString());
                              }
                           }

                           hsBucketWeak2.put(rgstrParameter.get(0), lstNew);

                           objTmp2 = null;
                           lstNew = null;
                        }
                     }
                  }
                  // %CASE[condition,trueString,falseString]% - Parse a case.
                  else if (strMacro.equals("CASE")) {
                     // Only the condition is expanded first, and it is evaluated by MacroUtil;
                     // then just the chosen branch is expanded, so macros in the other branch
                     // never run and their bucket writes or file reads do not happen.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // DEBUG THIS: Check condition and parse value accordingly
                     if (MacroUtil.calculateCaseCondition(MacroUtil.parseCaseCondition(rgstrParameter.get(0)))) {
                        rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        strRes.append(rgstrParameter.get(1));
                     }
                     else {
                        rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        strRes.append(rgstrParameter.get(2));
                     }
                  }
                  // %CHAR[number]% - Get a string with unicode number chars
                  else if (strMacro.equals("CHAR")) {
                     StringBuffer strB = new StringBuffer();
                     // The parameter is parsed as a decimal code without expansion and narrowed to
                     // a 16-bit char, so '65' gives 'A'; a non-number fails the parse.
                     strB.append((char)(Integer.parseInt(rgstrParameter.get(0).trim())));
                     strRes.append(strB.toString());
                     strB = null;
                  }
                  // %CLIPPING_PATH_LIST[filePath,bucketKey]% - Store clipping paths of file in bucket
                  else if (strMacro.equals("CLIPPING_PATH_LIST")) {
                     // A non-blank first parameter is expanded and used as the path; otherwise the
                     // current file is used, which for an FTP source is the handler's local copy
                     // and so needs a handler.
                     if (rgstrParameter.size() != 0 && (rgstrParameter.size() > 0 && (rgstrParameter.get(0) != null && rgstrParameter.get(0).trim().length() >= 1))) {
                        fileTmp = new FileItem(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     }
                     else {
                        fileTmp = fileFtp == null ? (fileSource == null ? null : fileSource) : handler.getLocalFtpFile();
                     }

                     if (hsBucketWeak2 != null) {
                        // The clipping path list goes into the weak bucket copy under the second
                        // parameter, or under 'clippingpath-list' when that is absent or empty;
                        // nothing is appended to the output.
                        hsBucketWeak2.put(rgstrParameter.size() > 1 && rgstrParameter.get(1) != null && rgstrParameter.get(1).length() > 0 ? rgstrParameter.get(1) : "clippingpath-list", LImageUtil.getClippingPaths(fileTmp, null));
                     }
                  }
                  // D[delta,format] - Get current date in open format (offset)
                  else if (strMacro.equals("D")) {
                     // Starts from the instant captured in calTmp when this call began.
                     dateTmp = calTmp.getTime();

                     if (rgstrParameter.size() > 0) {
                        if (rgstrParameter.size() == 2) { // Delta is added
                           // With two parameters the first is a day offset whose first character
                           // is taken as the sign and dropped, so '+2' and '-2' work while '2'
                           // fails; any first character other than '-' counts as positive. The
                           // offset is not macro-expanded.
                           int iStart = Integer.parseInt(rgstrParameter.get(0).substring(1).trim());
                           iStart *= (rgstrParameter.get(0).charAt(0) == '-' ? -1 : 1);
                           // Long literals keep the milliseconds product in long range;
                           // '%D[-1,yyyyMMdd]%' formats the day before the call started.
                           dateTmp.setTime(dateTmp.getTime() + iStart * 24L * 60L * 60L * 1000L);
                           formatDate.applyPattern(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                        }
                        else { // No delta
                           // A single parameter is an expanded format pattern; no parameters keep
                           // yyyy-MM-dd.
                           formatDate.applyPattern(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                        }
                     }

                     strRes.append(formatDate.format(dateTmp));
                  }
                  // %DATE_CHANGE[dateStringToChange, dateFormat, amountChangeType, changeNumber, dateFormatOut[...]%
                  else if (strMacro.equals("DATE_CHANGE")) {
                     // All five parameters are expanded: the date text, its pattern, a unit, a
                     // whole amount and the output pattern.
                     String strDate = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);
                     String strFormat = parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);
                     String strUnit = parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);
                     String strAmount = parseMacroTextInternal(rgstrParameter.get(3), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);
                     String strResultFormat = parseMacroTextInternal(rgstrParameter.get(4), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);
                     SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
                     Date date = null;

                     // Accepted units are day, hour, minute and second, each mapped to
                     // milliseconds; the amount may be negative.
                     Map<String, Long> mapMultiplier = new HashMap<String, Long>();
                     mapMultiplier.put("day", 24L * 60 * 60 * 1000);
                     mapMultiplier.put("hour", 60L * 60 * 1000);
                     mapMultiplier.put("minute", 60L * 1000);
                     mapMultiplier.put("second", 1000L);

                     try {
                        date = sdf.parse(strDate);
                        // Example: '23:30,HH:mm,minute,45,HH:mm' adds 45 minutes and gives
                        // '00:15'. An unknown unit, a bad amount or an unparsable date ends in the
                        // empty catch below, so nothing is appended.
                        date = new Date(date.getTime() + mapMultiplier.get(strUnit) * Integer.parseInt(strAmount));
                        sdf.applyPattern(strResultFormat);
                        strRes.append(sdf.format(date));
                     }
                     catch (Exception e) {

                     }

                     strDate = null;
                     strFormat = null;
                     strUnit = null;
                     strAmount = null;
                     strResultFormat = null;
                     sdf = null;
                     date = null;
                     mapMultiplier = null;
                  }
                  // %DATE_COMPARE[date1,format1,date2,format2] Get difference between to dates in seconds, positive if date 1 is greater than date 2
                  else if (strMacro.equals("DATE_COMPARE")) {
                     // Parameters are date1, format1, date2 and format2, all expanded; a date that
                     // does not parse fails the whole macro with a ParseException.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(3, parseMacroTextInternal(rgstrParameter.get(3), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     formatDate1.applyPattern(rgstrParameter.get(1));
                     formatDate2.applyPattern(rgstrParameter.get(3));

                     date1 = formatDate1.parse(rgstrParameter.get(0));
                     date2 = formatDate2.parse(rgstrParameter.get(2));

                     // Each date is truncated to whole seconds before subtracting. Example:
                     // '10:00:30,HH:mm:ss,10:00:00,HH:mm:ss' gives 30, and swapping the two dates
                     // gives -30.
                     strRes.append(date1.getTime() / 1000 - date2.getTime() / 1000);
                  }
                  // %E% - Get file extension
                  else if (strMacro.equals("E")) {
                     // The suffix includes the dot, '.pdf' for 'report.pdf', and is empty for
                     // names without a dot.
                     strRes.append(strFileSuffix);
                  }
                  // %EMAIL_BODY[index]% - Get email body at index
                  else if (strMacro.equals("EMAIL_BODY")) {
                     strTmp = null;

                     if (rgstrParameter.size() > 0) {
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        // The expanded parameter is passed to email.getBody as a body key; when
                        // that returns null or empty text, or no parameter is given, the plain
                        // body is used. Without an email the result is empty.
                        strTmp = (email == null ? "" : email.getBody(rgstrParameter.get(0).trim()));
                     }

                     // DEBUG THIS: Check simple body
                     if (strTmp == null || strTmp.length() < 1) {
                        strTmp = (email == null ? "" : email.getBody());
                     }

                     strRes.append(strTmp);
                  }
                  // %EMAIL_RECEIVED[dateFormat]% - Get email received date
                  else if (strMacro.equals("EMAIL_RECEIVED")) {
                     // Received date of the email; nothing is appended when there is no email or
                     // no date.
                     dateTmp = email == null ? null : email.getReceivedDate();

                     if (rgstrParameter.size() > 0 && dateTmp != null) {
                        // The first parameter is expanded and trimmed; if it starts with '+' or
                        // '-' it is a day offset and the pattern comes from the second parameter,
                        // used without expansion, otherwise it is the pattern itself.
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1).trim());

                        if (rgstrParameter.get(0).charAt(0) != '+' && rgstrParameter.get(0).charAt(0) != '-') {
                           formatDate.applyPattern(rgstrParameter.get(0));
                        }
                        else {
                           int iStart = Integer.parseInt(rgstrParameter.get(0).substring(1));
                           iStart *= (rgstrParameter.get(0).charAt(0) == '-' ? -1 : 1);
                           dateTmp.setTime(dateTmp.getTime() + iStart * 24 * 60 * 60 * 1000);
                           formatDate.applyPattern(rgstrParameter.get(1));
                        }
                     }

                     if (dateTmp != null) {
                        strRes.append(formatDate.format(dateTmp));
                     }
                  }
                  // %EMAIL_SENDER_ADDRESS% - Get email sender email address
                  else if (strMacro.equals("EMAIL_SENDER_ADDRESS")) {
                     // Sender address here and sender personal name below come straight from the
                     // email; both are empty without one.
                     strTmp = (email == null ? "" : email.getFromAddress());

                     strRes.append(strTmp);
                  }
                  // %EMAIL_SENDER_NAME% - Get email sender name
                  else if (strMacro.equals("EMAIL_SENDER_NAME")) {
                     strTmp = (email == null ? "" : email.getFromPersonal());

                     strRes.append(strTmp);
                  }
                  // %EMAIL_SENT[dateFormat]% - Get email sent date
                  else if (strMacro.equals("EMAIL_SENT")) {
                     // Same rules as EMAIL_RECEIVED applied to the sent date, except that the
                     // first parameter is used as written, without expansion or trimming.
                     dateTmp = email == null ? null : email.getSentDate();

                     if (rgstrParameter.size() > 0 && dateTmp != null) {
                        if (rgstrParameter.get(0).charAt(0) != '+' && rgstrParameter.get(0).charAt(0) != '-') {
                           formatDate.applyPattern(rgstrParameter.get(0));
                        }
                        else {
                           int iStart = Integer.parseInt(rgstrParameter.get(0).substring(1));
                           iStart *= (rgstrParameter.get(0).charAt(0) == '-' ? -1 : 1);
                           dateTmp.setTime(dateTmp.getTime() + iStart * 24 * 60 * 60 * 1000);
                           formatDate.applyPattern(rgstrParameter.get(1));
                        }
                     }

                     if (dateTmp != null) {
                        strRes.append(formatDate.format(dateTmp));
                     }
                  }
                  // %EMAIL_SUBJECT% - Get email subject
                  else if (strMacro.equals("EMAIL_SUBJECT")) {
                     // Empty without an email.
                     strTmp = (email == null ? "" : email.getSubject());

                     strRes.append(strTmp);
                  }
                  // %EXIF[infoID]% - Get exif info from file
                  else if (strMacro.equals("EXIF")) {
                     // The info id is expanded and trimmed.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1).trim());

                     strTmp = null;

                     // EXIF data is loaded by FTUtil.loadExif into the weak bucket copy once per
                     // call and file, guarded by an 'exifLoaded.<path>' flag; fileSource must be
                     // set here, because its path keys both the flag and the data.
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("exifLoaded." + fileSource.getFilePath()) ||
                                                         !"true".equals(hsBucketWeak2.get("exifLoaded." + fileSource.getFilePath())))) {
                        FTUtil.loadExif(hsBucketWeak2, fileSource, handler == null ? null : handler.getWorkflow());
                     }

                     hsTmp = (Map<?, ?>)(hsBucketWeak2 == null ? null : hsBucketWeak2.get("source.exif." + fileSource.getFilePath()));

                     try {
                        // A numeric id looks up the Integer-keyed map stored under
                        // 'source.exif.<path>', and an id absent from it gives an empty string; a
                        // non-numeric id throws while parsing and falls through to the name lookup
                        // below.
                        strTmp = hsTmp != null && hsTmp.containsKey(new Integer(Integer.parseInt(rgstrParameter.get(0)))) ? hsTmp.get(new Integer(Integer.parseInt(rgstrParameter.get(0)))).toString() : "";
                     }
                     catch (Exception e) {
                        try {
                           // The name lookup reads the ImageFileDirectory array stored under
                           // 'source.exifDir.<path>'; its failures leave the result empty.
                           strTmp = ExifUtil.getExif((ImageFileDirectory[])(hsBucketWeak2.get("source.exifDir." + fileSource.getFilePath())), rgstrParameter.get(0));
                        }
                        catch(Exception e2) {
                           // Do nothing.
                        }
                     }

                     strRes.append(strTmp == null ? "" : strTmp);
                  }
                  // %F[start,end]% - Get file name without extension, with start and end point (start starts at 1 and not 0)
                  else if (strMacro.equals("F")) {
                     // Works on the file stem, in three modes: a numeric range '[start,end]', 'O'
                     // to cut at a text, and 'O' or 'OI' with an anchor, delta and length.
                     strTmp = strFileStem;

                     // F[start,end]
                     if (rgstrParameter.size() > 0) {
                        // DEBUG THIS: Get 'range of words'
                        if (!rgstrParameter.get(0).equalsIgnoreCase("O") && !rgstrParameter.get(0).equalsIgnoreCase("OI")) {
                           // DEBUG THIS: If there is an end parameter with extra delta
                           if (rgstrParameter.size() == 2) {
                              // -1 to handle 1 offset
                              int iStart = rgstrParameter.get(0).length() < 1 ? 0 : (Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1)) - 1);
                              // Range mode, used only with exactly two parameters: start is
                              // 1-based and end is an exclusive 0-based index, so '[2,4]' on
                              // 'abcdef' gives 'bcd'. An empty start means 1 and an empty end
                              // means the stem's length.
                              int iEnd = rgstrParameter.get(1).length() < 1 ? strTmp.length() : Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                              // Clamping keeps both indexes within the stem: '[5,99]' on 'abcdef'
                              // gives 'ef', and a start past the end yields an empty string.
                              iEnd = Math.max(0, Math.min(iEnd, strTmp.length()));
                              iStart = Math.max(0, Math.min(iStart, iEnd));

                              strTmp = new String(strTmp.substring(iStart, iEnd));
                           }
                        }
                        // DEBUG THIS: Use Offset <constant text> / Offset <constant text> index [delta] or Offset <constant text> <constant text> [delta] if different
                        else {
                           // 'O' or 'OI' with two parameters keeps the stem up to the first
                           // occurrence of the second parameter, used as written; '[O,_]' on
                           // 'invoice_final' gives 'invoice', and a text that is not found keeps
                           // the whole stem.
                           if (rgstrParameter.size() == 2) {
                              int iStart = 0;
                              int iEnd = strTmp.length();

                              if (rgstrParameter.get(1).length() > 0) {
                                 int iIndexTmp = strTmp.indexOf(rgstrParameter.get(1));

                                 if (iIndexTmp != -1) {
                                    iEnd = Math.max(iStart, Math.min(iEnd, iIndexTmp));
                                 }
                              }

                              strTmp = new String(strTmp.substring(iStart, iEnd));
                           }
                           else if (rgstrParameter.size() >= 3) {
                              // Three or more parameters: an anchor, a delta and an optional
                              // length. 'OI' reads the anchor as a number, with -1 meaning the
                              // end; 'O' finds the expanded text, using 0 when it is absent.
                              int iStart = 0;
                              int iEnd = strTmp.length();

                              int iIndexTmp = 0;

                              if (rgstrParameter.get(0).equals("OI")) {
                                 iIndexTmp = Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                                 if (iIndexTmp == -1) {
                                    iIndexTmp = iEnd;
                                 }
                              }
                              else {
                                 if (rgstrParameter.get(1).length() > 0) {
                                    iIndexTmp = strTmp.indexOf(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                                    if (iIndexTmp == -1) {
                                       iIndexTmp = 0;
                                    }
                                 }
                              }

                              iIndexTmp = Math.max(iStart, Math.min(iIndexTmp, iEnd));
                              // The delta is added after clamping and the sum is clamped again.
                              // Example: '[O,-,1,3]' on 'abc-def-ghi' anchors at 3, moves to 4 and
                              // takes 3 characters, giving 'def'.
                              iIndexTmp += Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                              iIndexTmp = Math.max(iStart, Math.min(iIndexTmp, iEnd));

                              int iStep = iEnd;

                              if (rgstrParameter.size() > 3 && rgstrParameter.get(3).length() > 0) {
                                 // The length, used without expansion, defaults to the stem's
                                 // length so the rest of the stem is taken; the end is capped at
                                 // the stem's end.
                                 iStep = Integer.parseInt(rgstrParameter.get(3).trim());
                              }

                              strTmp = new String(strTmp.substring(iIndexTmp, Math.min(iIndexTmp + iStep, iEnd)));
                           }
                        }
                     }

                     strRes.append(strTmp);
                  }
                  // %FILE_CONTENT[filePath, encoding, start, end]% - Get a file's content with encoding (UTF-8 by default), start and end point
                  else if (strMacro.equals("FILE_CONTENT")) {
                     // Reads the file named by the expanded first parameter, or the current file
                     // when that is blank; a missing file gives an empty text.
                     if (rgstrParameter.size() != 0 && (rgstrParameter.size() > 0 && (rgstrParameter.get(0) != null && rgstrParameter.get(0).trim().length() >= 1))) {
                        fileTmp = new FileItem(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     }
                     else {
                        fileTmp = fileFtp == null ? (fileSource == null ? null : fileSource) : handler.getLocalFtpFile();
                     }

                     // The second parameter is the encoding, used without expansion and defaulting
                     // to UTF-8.
                     strTmp = fileTmp == null || !fileTmp.fileExists() ? "" : (new String(LFileUtil.readFileChars(fileTmp,
                                                                                                                  rgstrParameter.size() < 2 ? "UTF-8" : rgstrParameter.get(1) == null ? "UTF-8" : rgstrParameter.get(1))));

                     if (rgstrParameter.size() > 2) {
                        // Optional start and end are expanded, parsed as decimals and truncated,
                        // then clamped so that start ≤ end ≤ length. Example: content 'hello
                        // world' with start 6 and no end gives 'world'.
                        int iStart = (int)Double.parseDouble(parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                        int iEnd = strTmp.length();

                        if (rgstrParameter.size() > 3) {
                           iEnd = (int)Double.parseDouble(parseMacroTextInternal(rgstrParameter.get(3), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                        }

                        iStart = Math.max(0, Math.min(strTmp.length(), iStart));
                        iEnd = Math.max(iStart, Math.min(strTmp.length(), iEnd));

                        strTmp = strTmp.substring(iStart, iEnd);
                     }

                     strRes.append(strTmp);
                  }
                  // %FILE_DIMENSION[decimals,boxTypes...]% - Get a file's dimension
                  else if (strMacro.equals("FILE_DIMENSION") || strMacro.equals("FILE_DIMENSION_W") || strMacro.equals("FILE_DIMENSION_H")) {
                     // Measures the current file; an FTP source uses the handler's local copy.
                     fileTmp = fileFtp == null ? (fileSource == null ? null : fileSource) : handler.getLocalFtpFile();

                     strTmp = "0";
                     boolean fTmp = false;
                     try {
                        if (rgstrParameter.size() > 0) {
                           // The first parameter is the number of decimals when it expands to an
                           // integer; otherwise it is kept as a box type and decimals stay 0.
                           strTmp = Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1)) + "";
                           fTmp = true;
                        }
                     }
                     catch (Exception e) {
                        // DO NOTHING
                     }

                     strTmp1 = "";

                     // The remaining parameters, expanded and joined with commas, name the boxes
                     // passed to LUtil.getFileDimension.
                     for (int iD = (fTmp ? 1 : 0), iDM = rgstrParameter.size(); iD < iDM; iD++) {
                        strTmp1 += (strTmp1.length() > 0 ? "," : "") + parseMacroTextInternal(rgstrParameter.get(iD), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);
                     }

                     if (strTmp1.length() < 1) {
                        // With no box names given, this default list is passed.
                        strTmp1 = "trimBox,mediaBox,cropBox,bleedBox,artBox";
                     }

                     // The imagemagick tool from the external tool manager is passed along;
                     // element 0 of the result is printed as width and element 1 as height.
                     rgdTmp = LUtil.getFileDimension(fileTmp, (ImageMagick)LUtil.getExternalToolManager().getExternalTool("imagemagick"), strTmp1, handler);

                     if (rgdTmp != null) {
                        // FILE_DIMENSION prints 'W x H' while the _W and _H forms print one value;
                        // a null result appends nothing. Example: '%FILE_DIMENSION_W[1]%' prints
                        // the width with one decimal.
                        if (strMacro.equals("FILE_DIMENSION")) {
                           strRes.append(LUtil.formatDecimals(rgdTmp[0], Integer.parseInt(strTmp)) + " x " + LUtil.formatDecimals(rgdTmp[1], Integer.parseInt(strTmp)));
                        }
                        else if (strMacro.equals("FILE_DIMENSION_W")) {
                           strRes.append(LUtil.formatDecimals(rgdTmp[0], Integer.parseInt(strTmp)) + "");
                        }
                        else if (strMacro.equals("FILE_DIMENSION_H")) {
                           strRes.append(LUtil.formatDecimals(rgdTmp[1], Integer.parseInt(strTmp)) + "");
                        }
                     }
                  }
                  // %FILE_EXISTS[filePath]% - Check if file exists
                  else if (strMacro.equals("FILE_EXISTS")) {
                     // Appends 'true' or 'false' for the expanded path.
                     fileTmp = new FileItem(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     strTmp = (fileTmp.fileExists()) ? ("true") : ("false");

                     strRes.append(strTmp);
                  }
                  // %FILE_PAGE_COUNT[filePath]% - Get file page count
                  else if (strMacro.equals("FILE_PAGE_COUNT")) {
                     strTmp = "";

                     // An explicit non-blank path is expanded and counted; otherwise the current
                     // file is used. A missing file gives '0'.
                     if (rgstrParameter.size() != 0 && (rgstrParameter.size() > 0 && (rgstrParameter.get(0) != null && rgstrParameter.get(0).trim().length() >= 1))) {
                        fileTmp = new FileItem(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        strTmp = fileTmp == null || !fileTmp.fileExists() ? "0" : (LUtil.getFilePageCount(fileTmp, null) + "");
                     }
                     else {
                        fileTmp = fileFtp == null ? (fileSource == null ? null : fileSource) : handler.getLocalFtpFile();

                        strTmp = fileTmp == null || !fileTmp.fileExists() ? "0" : (LUtil.getFilePageCount(fileTmp, null) + "");
                     }

                     strRes.append(strTmp);
                  }
                  // %FILE_PARENT_PATH%  - Get parent path of file or current path
                  else if (strMacro.equals("FILE_PARENT_PATH")) {
                     strTmp = fileFtp == null ? null : fileFtp.getFilePath();

                     // Uses the FTP path up to its last '/', so '/in/a/b.pdf' gives '/in/a';
                     // without an FTP path containing '/', the file source's parent path is used,
                     // or an empty string.
                     int iLastSlash = strTmp == null ? -1 : strTmp.lastIndexOf("/");

                     strRes.append(strTmp == null || iLastSlash == -1 ? (fileSource == null ? "" : fileSource.getParentFilePath()) : strTmp.substring(0, iLastSlash));
                  }
                  // %FILE_PATH% - Get full path of file, can be absolute or relative
                  else if (strMacro.equals("FILE_PATH")) {
                     // The FTP path takes precedence over the file source; neither gives an empty
                     // string.
                     strRes.append(fileFtp == null ? (fileSource == null ? "" : getCanonicalPath(fileSource)) : fileFtp.getFilePath());
                  }
                  // FILL[startEnd,string,fillChar,length] - Extend string with filler string
                  else if (strMacro.equals("FILL")) {
                     // All four parameters are expanded: side, text, filler and target length.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(3, parseMacroTextInternal(rgstrParameter.get(3), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     int iTmp = Integer.parseInt(rgstrParameter.get(3));

                     String strTmp2 = rgstrParameter.get(1);

                     // Pads at the start when the side is exactly 'start', otherwise at the end,
                     // adding the whole filler each round and trimming any overshoot from the
                     // padded side. Example: '[start,7,0,3]' gives '007' and '[end,x,ab,4]' gives
                     // 'xaba'; text already at or over the length is returned unchanged.
                     while (strTmp2.length() < iTmp) {
                        if ("start".equals(rgstrParameter.get(0))) {
                           strTmp2 = rgstrParameter.get(2) + strTmp2;

                           if (strTmp2.length() > iTmp) {
                              strTmp2 = strTmp2.substring(strTmp2.length() - iTmp);
                              break;
                           }
                        }
                        else {
                           strTmp2 = strTmp2 + rgstrParameter.get(2);

                           if (strTmp2.length() > iTmp) {
                              strTmp2 = strTmp2.substring(0, iTmp);
                              break;
                           }
                        }
                     }

                     strRes.append(strTmp2);
                  }
                  // %FILTER_NAME% - Get current name of module
                  else if (strMacro.equals("FILTER_NAME")) {
                     // Empty without a handler or current filter.
                     strRes.append(handler == null || handler.getCurrentFilter() == null ? "" : handler.getCurrentFilter().getName());
                  }
                  // %FOLDER_FILE_COUNT[folderPath]% - Get folder's file count
                  else if (strMacro.equals("FOLDER_FILE_COUNT")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     fileTmp = new FileItem(strTmp);

                     if (fileTmp.fileExists() && fileTmp.isDirectory()) {
                        // Element 0 of LUtil.calculateFolderSizes is written; a path that is
                        // missing or is not a directory gives '0'.
                        strTmp = LUtil.calculateFolderSizes(fileTmp)[0] + "";
                     }
                     else {
                        strTmp = "0";
                     }

                     strRes.append(strTmp);
                  }
                  // %FOLDER_SIZE[folderPath]% - Get folder's full size in bytes
                  else if (strMacro.equals("FOLDER_SIZE")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     fileTmp = new FileItem(strTmp);

                     if (fileTmp.fileExists() && fileTmp.isDirectory()) {
                        // Same as FOLDER_FILE_COUNT but writes element 4 of the size array.
                        strTmp = LUtil.calculateFolderSizes(fileTmp)[4] + "";
                     }
                     else {
                        strTmp = "0";
                     }

                     strRes.append(strTmp);
                  }
                  // %FOR_EACH_IN_LIST[bucketKeyList,localBucketKey,text]% - Parse every item of a list using local bucket and repeating tail text
                  else if (strMacro.equals("FOR_EACH_IN_LIST")) {
                     // The list key and the loop key are expanded; the template, the third
                     // parameter, is expanded once per element below.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // fWeak selects which bucket copy receives the result, as in
                     // BUCKET_LIST_REMOVE_DUPLICATES.
                     boolean fWeak = (hsBucketStrong == null || !hsBucketStrong.containsKey(rgstrParameter.get(0)));

                     objTmp = hsBucketStrong != null && hsBucketStrong.containsKey(rgstrParameter.get(0)) ? hsBucketStrong.get(rgstrParameter.get(0)) : (hsBucketWeak2 != null && hsBucketWeak2.containsKey(rgstrParameter.get(0)) ? hsBucketWeak2.get(rgstrParameter.get(0)) : null);

                     if (objTmp != null && objTmp instanceof IBucketListItem) {
                        BucketList lstNew = new BucketList();

                        for (int k = 0, kM = ((IBucketListItem)objTmp).size(); k < kM; k++) {
                           // Each element goes into the handler's own strong bucket under the loop
                           // key rather than into the copy, because the nested call builds its
                           // copies from the handler; it is cleared again once the template is
                           // expanded. This needs a handler.
                           handler.setStrongBucketValue(rgstrParameter.get(1), ((IBucketListItem)objTmp).get(k));

                           strTmp = parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                           handler.setStrongBucketValue(rgstrParameter.get(1), null);

                           lstNew.add(new BucketString(strTmp));
                        }

                        // The list of expanded results is stored under the loop key, not the list
                        // key, in this call's bucket copy. Example: list [a,b], loop key 'it' and
                        // template 'x_%BUCKET[it]%' store [x_a, x_b] under 'it', which a later
                        // '%BUCKET_LIST[it,;]%' in the same text reads as 'x_a;x_b'.
                        if (fWeak) {
                           hsBucketWeak2.put(rgstrParameter.get(1), lstNew);
                        }
                        else {
                           hsBucketStrong.put(rgstrParameter.get(1), lstNew);
                        }

                        lstNew = null;
                     }
                     else if (fWeak && objTmp != null && objTmp instanceof List) {
                        // Plain Lists, taken only from the weak copy, wrap each element's toString
                        // in a BucketString for the loop key and collect plain strings.
                        List<String> lstNew = new ArrayList<String>();

                        for (int k = 0, kM = ((List)objTmp).size(); k < kM; k++) {
                           handler.setStrongBucketValue(rgstrParameter.get(1), new BucketString(((List)objTmp).get(k).toString()));

                           strTmp = parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                           handler.setStrongBucketValue(rgstrParameter.get(1), null);

                           lstNew.add(strTmp);
                        }

                        hsBucketWeak2.put(rgstrParameter.get(1), lstNew);

                        lstNew = null;
                     }
                  }
                  // %FORMAT_DATE[dateText,dateFormatIn,dateFormatOut]% - Parse a date and change it's format
                  else if (strMacro.equals("FORMAT_DATE")) {
                     // Date text, input pattern and output pattern are expanded, then trimmed when
                     // used. Example: '0930,HHmm,HH:mm' gives '09:30'; text that does not match
                     // the input pattern fails with a ParseException.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     formatDate.applyPattern(rgstrParameter.get(1).trim());

                     dateTmp = formatDate.parse(rgstrParameter.get(0).trim());

                     formatDate.applyPattern(rgstrParameter.get(2).trim());

                     strRes.append(formatDate.format(dateTmp));
                  }
                  // %HTML_ENCODE[text]% - Escape HTML string
                  else if (strMacro.equals("HTML_ENCODE")) {
                     // Escapes the expanded text with LUtil.htmlEscape.
                     strTmp = LUtil.htmlEscape(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     strRes.append(strTmp);
                  }
                  // %IMAGE_HEIGHT[type]% - Calculate image's height
                  else if (strMacro.equals("IMAGE_HEIGHT")) {
                     // The unit defaults to 'px'; the value is looked up as 'height.<unit>' in the
                     // image data that FTUtil.loadImageData stores under 'source.imagedata.<path>'
                     // in the weak copy, loaded once per call and file. An unknown unit appends
                     // nothing, and fileSource must be set.
                     strTmp = "px";

                     if (rgstrParameter != null && rgstrParameter.size() > 0) {
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        strTmp = rgstrParameter.get(0);
                     }

                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("imageDataLoaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("imageDataLoaded." + fileSource.getFilePath()))
                        )) {
                        FTUtil.loadImageData(hsBucketWeak2, fileSource, handler == null ? null : handler.getWorkflow(), null);
                     }

                     hsTmp = (Map<?, ?>)(hsBucketWeak2 == null ? null : hsBucketWeak2.get("source.imagedata." + fileSource.getFilePath()));

                     strRes.append(hsTmp == null || !hsTmp.containsKey("height." + strTmp) ?
                                      "" : hsTmp.get("height." + strTmp).toString());
                  }
                  // %IMAGE_WIDTH[type]% - Calculate image's width
                  else if (strMacro.equals("IMAGE_WIDTH")) {
                     // Same as IMAGE_HEIGHT, reading 'width.<unit>'.
                     strTmp = "px";

                     if (rgstrParameter != null && rgstrParameter.size() > 0) {
                        rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        strTmp = rgstrParameter.get(0);
                     }

                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("imageDataLoaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("imageDataLoaded." + fileSource.getFilePath())))) {
                        FTUtil.loadImageData(hsBucketWeak2, fileSource, handler == null ? null : handler.getWorkflow(), null);
                     }

                     hsTmp = (Map<?, ?>)(hsBucketWeak2 == null ? null : hsBucketWeak2.get("source.imagedata." + fileSource.getFilePath()));

                     strRes.append(hsTmp == null || !hsTmp.containsKey("width." + strTmp) ?
                                      "" : hsTmp.get("width." + strTmp).toString());
                  }
                  // INDEX_OF[string,searchString,?startIndex] Get first position of a string.
                  else if (strMacro.equals("INDEX_OF")) {
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // The search starts at 0, or at the expanded third parameter parsed as a
                     // decimal and truncated; an unparsable start is ignored.
                     int iStart = 0;
                     if (rgstrParameter.size() == 3) {
                        rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        try {
                           iStart = (int)Double.parseDouble(rgstrParameter.get(2));
                        }
                        catch (Exception e) {
                           // Do nothing
                        }
                     }

                     // Writes the 0-based position, or -1 when not found. Example: '[a-b-c,-,2]'
                     // gives 3.
                     iStart = rgstrParameter.get(0).indexOf(rgstrParameter.get(1), iStart);
                     strTmp = iStart + "";

                     strRes.append(strTmp);
                  }
                  // %IPTC[infoID]% Get iptc info from file
                  else if (strMacro.equals("IPTC")) {
                     // IPTC data is loaded into the weak copy once per call and file; the id is
                     // parsed as an integer without expansion, and a non-numeric id fails with a
                     // ParseException.
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("iptcLoaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("iptcLoaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadIPTC(hsBucketWeak2, fileSource);
                     }

                     hsTmp = (Map<?, ?>)(hsBucketWeak2 == null ? null : hsBucketWeak2.get("source.iptc." + fileSource.getFilePath()));

                     strTmp = hsTmp == null || !hsTmp.containsKey(new Integer(Integer.parseInt(rgstrParameter.get(0)))) ? "" : hsTmp.get(new Integer(Integer.parseInt(rgstrParameter.get(0)))).toString();

                     strRes.append(strTmp);
                  }
                  // JSON[string,dataKey] Get data key from string in JSON format
                  else if (strMacro.equals("JSON")) {
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     JSONObject json = null;

                     // An empty JSON text appends nothing. Text starting with '[' uses the first
                     // object of the array, anything else is parsed as one object.
                     if (rgstrParameter.get(0).length() > 0) {
                        try {
                           if (rgstrParameter.get(0).startsWith("[")) {
                              json = new JSONArray(rgstrParameter.get(0)).getJSONObject(0);
                           }
                           else {
                              json = new JSONObject(rgstrParameter.get(0));
                           }
                        }
                        catch (Exception e) {
                           // Do nothing
                        }


                        Object objJson = null;

                        try {
                           // Only top-level keys are looked up: {"a":{"b":1}} with key 'a' gives
                           // {"b":1}. Invalid JSON leaves json null, and that failure and a
                           // missing key are both caught here, giving an empty string.
                           objJson = json.get(rgstrParameter.get(1));
                        }
                        catch (Exception e) {
                           // Do nothing
                        }

                        strRes.append(objJson == null ? "" : objJson.toString());

                        json = null;
                        objJson = null;
                     }
                  }
                  // LAST_INDEX_OF[string,searchString,?startIndex] Get last position of a string.
                  else if (strMacro.equals("LAST_INDEX_OF")) {
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // The search runs backward from the end, or from the expanded third parameter
                     // when it parses; '[a-b-c,-]' gives 3 and '[a-b-c,-,2]' gives 1.
                     int iStart = rgstrParameter.get(0).length();
                     if (rgstrParameter.size() == 3) {
                        rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        try {
                           iStart = (int)Double.parseDouble(rgstrParameter.get(2));
                        }
                        catch (Exception e) {
                           // Do nothing
                        }
                     }

                     iStart = rgstrParameter.get(0).lastIndexOf(rgstrParameter.get(1), iStart);

                     strTmp = iStart + "";

                     strRes.append(strTmp);
                  }
                  // %LENGTH[string]% Get the length of string
                  else if (strMacro.equals("LENGTH")) {
                     if (rgstrParameter.size() > 0) {
                        strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                        // Writes the length of the expanded text; without a parameter nothing is
                        // appended.
                        strRes.append(strTmp == null ? "0" : (strTmp.length() + ""));
                     }
                  }
                  // LOWER[string]% Lower case string
                  else if (strMacro.equals("LOWER")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     // Case conversion uses the JVM default locale.
                     strTmp = strTmp.toLowerCase();

                     strRes.append(strTmp);
                  }
                  // MATH[+,n1,n2,?decimals] Use common math symbols and return result
                  else if (strMacro.equals("MATH")) {
                     double dLeft = 0, dRight = 0;

                     // Operands are expanded and parsed as doubles, and one that does not parse
                     // counts as 0; the operator, the first parameter, is not expanded and is read
                     // by MathOperator.parse.
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     try {
                        dLeft = Double.parseDouble(rgstrParameter.get(1));
                     }
                     catch (Exception e) {
                        // Do nothing
                     }

                     rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     try {
                        dRight = Double.parseDouble(rgstrParameter.get(2));
                     }
                     catch (Exception e) {
                        // Do nothing
                     }

                     double dTmp = MacroUtil.calculateMathExpression(dLeft, MathOperator.parse(rgstrParameter.get(0)), dRight);

                     if (rgstrParameter.size() == 4) {
                        // With a fourth parameter the result is formatted to that many decimals;
                        // otherwise Double.toString is used, so '[+,2,3]' gives '5.0'.
                        int iTmp = Integer.parseInt(rgstrParameter.get(3).trim());

                        strTmp = LUtil.formatDecimals(dTmp, iTmp);
                     }
                     else {
                        strTmp = dTmp + "";
                     }

                     // A trailing '.' left by formatting is dropped.
                     if (strTmp.endsWith(".")) {
                        strTmp = strTmp.substring(0, strTmp.length() - 1);
                     }

                     strRes.append(strTmp);
                  }
                  // %META[key]% - Find value for meta key
                  else if (strMacro.equals("META")) {
                     if (rgstrParameter.size() > 0) {
                        // The key is expanded before lookup; a null meta map or a missing key
                        // gives an empty string.
                        objTmp = (hsMeta == null ? null : hsMeta.get(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1)));

                        strRes.append(objTmp == null ? "" : objTmp.toString());
                     }
                  }
                  // %MOD[delta,format]% - Get last modified date in open format (offset)
                  else if (strMacro.equals("MOD")) {
                     // The last-modified time comes from the zip entry, else the file source, else
                     // the FTP file. Parameters follow D, a signed day offset plus a pattern or
                     // just a pattern, both used without expansion.
                     dateTmp = zip2 == null && fileSource == null && fileFtp == null ? null : Calendar.getInstance().getTime();

                     // DEBUG THIS: Get last modify value
                     if (dateTmp != null) {
                        dateTmp.setTime(zip2 != null ? zip2.getTime() : (fileSource == null ? fileFtp.lastModified() : fileSource.lastModified()));
                     }

                     if (rgstrParameter.size() > 0) {
                        if (rgstrParameter.size() == 2) { // Delta is added
                           int iStart = Integer.parseInt(rgstrParameter.get(0).substring(1).trim());
                           iStart *= (rgstrParameter.get(0).charAt(0) == '-' ? -1 : 1);
                           dateTmp.setTime(dateTmp.getTime() + iStart * 24L * 60L * 60L * 1000L);
                           formatDate.applyPattern(rgstrParameter.get(1));
                        }
                        else { // No delta
                           formatDate.applyPattern(rgstrParameter.get(0));
                        }
                     }

                     strRes.append(dateTmp == null ? "" : formatDate.format(dateTmp));


                  }
                  // %MOD_TIME[file]% - Get last modified time in millisecond in open format
                  else if (strMacro.equals("MOD_TIME")) {
                     if (rgstrParameter.size() > 0) {
                        strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                        // With a parameter, the expanded text is a local path whose modification
                        // time in milliseconds is written only if the file exists; without one,
                        // the time of the zip entry, file source or FTP file is written, in that
                        // order.
                        if (strTmp != null && strTmp.length() > 0 && new File(strTmp).exists()) {
                           strRes.append(new File(strTmp).lastModified() + "");
                        }
                     }
                     else {
                        strRes.append(zip2 == null ? (fileSource == null ? (fileFtp == null ? "" : fileFtp.lastModified() + "") : fileSource.lastModified() + "") : zip2.getTime() + "");
                     }
                  }
                  // %MP3_ALBUM% - Read album tag from mp3 file
                  else if (strMacro.equals("MP3_ALBUM")) {
                     // MP3 tags are loaded by FTUtil.loadMP3 into the weak copy once per call and
                     // file, guarded by 'mp3Loaded.<path>', and read from the map under
                     // 'source.mp3.<path>'; fileSource must be set, and a missing tag gives an
                     // empty string.
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("mp3Loaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("mp3Loaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadMP3(hsBucketWeak2, fileSource);
                     }

                     hsTmp = hsBucketWeak2 != null && hsBucketWeak2.containsKey("source.mp3." + fileSource.getFilePath()) ? (Map<?, ?>)hsBucketWeak2.get("source.mp3." + fileSource.getFilePath()) : null;

                     strTmp = hsTmp != null && hsTmp.containsKey("album") ? hsTmp.get("album").toString() : "";

                     strRes.append(strTmp);
                  }
                  // %MP3_ARTIST% - Read artist tag from mp3 file
                  else if (strMacro.equals("MP3_ARTIST")) {
                     // Same loading as MP3_ALBUM, reading the 'artist' key.
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("mp3Loaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("mp3Loaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadMP3(hsBucketWeak2, fileSource);
                     }

                     hsTmp = hsBucketWeak2 != null && hsBucketWeak2.containsKey("source.mp3." + fileSource.getFilePath()) ? (Map<?, ?>)hsBucketWeak2.get("source.mp3." + fileSource.getFilePath()) : null;

                     strTmp = hsTmp != null && hsTmp.containsKey("artist") ? hsTmp.get("artist").toString() : "";

                     strRes.append(strTmp);
                  }
                  // %MP3_COMMENT% - Read comment tag from mp3 file
                  else if (strMacro.equals("MP3_COMMENT")) {
                     // Same loading as MP3_ALBUM, reading the 'comment' key.
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("mp3Loaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("mp3Loaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadMP3(hsBucketWeak2, fileSource);
                     }

                     hsTmp = hsBucketWeak2 != null && hsBucketWeak2.containsKey("source.mp3." + fileSource.getFilePath()) ? (Map<?, ?>)hsBucketWeak2.get("source.mp3." + fileSource.getFilePath()) : null;

                     strTmp = hsTmp != null && hsTmp.containsKey("comment") ? hsTmp.get("comment").toString() : "";

                     strRes.append(strTmp);
                  }
                  // %MP3_GENRE% - Read genre tag from mp3 file
                  else if (strMacro.equals("MP3_GENRE")) {
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("mp3Loaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("mp3Loaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadMP3(hsBucketWeak2, fileSource);
                     }

                     hsTmp = hsBucketWeak2 != null && hsBucketWeak2.containsKey("source.mp3." + fileSource.getFilePath()) ? (Map<?, ?>)hsBucketWeak2.get("source.mp3." + fileSource.getFilePath()) : null;

                     strTmp = hsTmp != null && hsTmp.containsKey("genre") ? hsTmp.get("genre").toString() : "";

                     strRes.append(strTmp);
                  }
                  // %MP3_TITLE% - Read title tag from mp3 file
                  else if (strMacro.equals("MP3_TITLE")) {
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("mp3Loaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("mp3Loaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadMP3(hsBucketWeak2, fileSource);
                     }

                     hsTmp = hsBucketWeak2 != null && hsBucketWeak2.containsKey("source.mp3." + fileSource.getFilePath()) ? (Map<?, ?>)hsBucketWeak2.get("source.mp3." + fileSource.getFilePath()) : null;

                     strTmp = hsTmp != null && hsTmp.containsKey("title") ? hsTmp.get("title").toString() : "";

                     strRes.append(strTmp);
                  }
                  // %MP3_TRACK% - Read track tag from mp3 file
                  else if (strMacro.equals("MP3_TRACK")) {
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("mp3Loaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("mp3Loaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadMP3(hsBucketWeak2, fileSource);
                     }

                     hsTmp = hsBucketWeak2 != null && hsBucketWeak2.containsKey("source.mp3." + fileSource.getFilePath()) ? (Map<?, ?>)hsBucketWeak2.get("source.mp3." + fileSource.getFilePath()) : null;

                     strTmp = hsTmp != null && hsTmp.containsKey("track") ? hsTmp.get("track").toString() : "";

                     strRes.append(strTmp);
                  }
                  // %MP3_TRACKCOUNT% - Read track count tag from mp3 file
                  else if (strMacro.equals("MP3_TRACKCOUNT")) {
                     // Same loading as MP3_ALBUM, reading the 'trackCount' key.
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("mp3Loaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("mp3Loaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadMP3(hsBucketWeak2, fileSource);
                     }

                     hsTmp = hsBucketWeak2 != null && hsBucketWeak2.containsKey("source.mp3." + fileSource.getFilePath()) ? (Map<?, ?>)hsBucketWeak2.get("source.mp3." + fileSource.getFilePath()) : null;

                     strTmp = hsTmp != null && hsTmp.containsKey("trackCount") ? hsTmp.get("trackCount").toString() : "";

                     strRes.append(strTmp);
                  }
                  // %MP3_YEAR% - Read year tag from mp3 file
                  else if (strMacro.equals("MP3_YEAR")) {
                     if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("mp3Loaded." + fileSource.getFilePath()) ||
                                                   !"true".equals(hsBucketWeak2.get("mp3Loaded." + fileSource.getFilePath())))
                        ) {
                        FTUtil.loadMP3(hsBucketWeak2, fileSource);
                     }

                     hsTmp = hsBucketWeak2 != null && hsBucketWeak2.containsKey("source.mp3." + fileSource.getFilePath()) ? (Map<?, ?>)hsBucketWeak2.get("source.mp3." + fileSource.getFilePath()) : null;

                     strTmp = hsTmp != null && hsTmp.containsKey("year") ? hsTmp.get("year").toString() : "";

                     strRes.append(strTmp);
                  }
                  // NR[string] - Replace line breaks in string with spaces
                  else if (strMacro.equals("NR")) {
                     // The expanded text has each entry of rgstrReturn removed in array order.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     int iRM = rgstrReturn.length;
                     int iIndexTmp;

                     for (int iR = 0; iR < iRM; iR++) {
                        while ((iIndexTmp = rgstrParameter.get(0).indexOf(rgstrReturn[iR])) != -1) {
                           rgstrParameter.set(0, rgstrParameter.get(0).substring(0, iIndexTmp) + rgstrParameter.get(0).substring(iIndexTmp + rgstrReturn[iR].length()));

                           // Add " " to replace return character
                           if (iIndexTmp > 0 && rgstrParameter.get(0).charAt(iIndexTmp - 1) != ' ') {
                              // A space takes the place of a removed break unless the break was at
                              // the very start or a space already precedes it, so 'a', break, 'b'
                              // becomes 'a b' and 'a ', break, 'b' also gives 'a b'.
                              rgstrParameter.set(0, rgstrParameter.get(0).substring(0, iIndexTmp) + " " + rgstrParameter.get(0).substring(iIndexTmp));
                           }
                        }
                     }

                     strRes.append(rgstrParameter.get(0));
                  }
                  // %PF[start,end]% - Get parent file name, with start and end point (start starts at 1 and not 0)
                  else if (strMacro.equals("PF")) {
                     strTmp = fileFtp == null ? null : fileFtp.getFilePath();

                     int iLastSlash = strTmp == null ? -1 : strTmp.lastIndexOf("/");
                     // The parent name is the segment between the last two '/' of the FTP path, so
                     // '/in/jobs/a.pdf' gives 'jobs'; without a suitable FTP path, the file
                     // source's parent file name is used.
                     int iLast2Slash = iLastSlash == -1 ? -1 : strTmp.lastIndexOf("/", iLastSlash - 1);

                     strTmp = (fileFtp == null || iLastSlash == -1) ? (fileSource == null ? null : (fileSource.getParentFileName() == null ? null : fileSource.getParentFileName())) : strTmp.substring(iLast2Slash == -1 ? 0 : (iLast2Slash + 1), iLastSlash);

                     // PF[start,end]
                     if (rgstrParameter.size() > 0) {
                        // DEBUG THIS: Get 'range of words'
                        if (!rgstrParameter.get(0).equalsIgnoreCase("O") && !rgstrParameter.get(0).equalsIgnoreCase("OI")) {
                           // DEBUG THIS: If there is an end parameter with extra delta
                           if (rgstrParameter.size() == 2) {
                              // -1 to handle 1 offset
                              int iStart = rgstrParameter.get(0).length() < 1 ? 0 : (Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1)) - 1);
                              // The same range, 'O' and 'OI' slicing as F then applies to the
                              // parent name.
                              int iEnd = rgstrParameter.get(1).length() < 1 ? strTmp.length() : Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                              iEnd = Math.max(0, Math.min(iEnd, strTmp.length()));
                              iStart = Math.max(0, Math.min(iStart, iEnd));

                              strTmp = new String(strTmp.substring(iStart, iEnd));
                           }
                        }
                        // DEBUG THIS: Use Offset <constant text> / Offset <constant text> index [delta] or Offset <constant text> <constant text> [delta] if different
                        else {
                           if (rgstrParameter.size() == 2) {
                              int iStart = 0;
                              int iEnd = strTmp.length();

                              if (rgstrParameter.get(1).length() > 0) {
                                 int iIndexTmp = strTmp.indexOf(rgstrParameter.get(1));

                                 if (iIndexTmp != -1) {
                                    iEnd = Math.max(iStart, Math.min(iEnd, iIndexTmp));
                                 }
                              }

                              strTmp = new String(strTmp.substring(iStart, iEnd));
                           }
                           else if (rgstrParameter.size() >= 3) {
                              int iStart = 0;
                              int iEnd = strTmp.length();

                              int iIndexTmp = 0;

                              if (rgstrParameter.get(0).equals("OI")) {
                                 iIndexTmp = Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                                 if (iIndexTmp == -1) {
                                    iIndexTmp = iEnd;
                                 }
                              }
                              else {
                                 if (rgstrParameter.get(1).length() > 0) {
                                    iIndexTmp = strTmp.indexOf(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                                    if (iIndexTmp == -1) {
                                       iIndexTmp = 0;
                                    }
                                 }
                              }

                              iIndexTmp = Math.max(iStart, Math.min(iIndexTmp, iEnd));

                              // The delta is read into iStep and added to the anchor, and iStep is
                              // then reset for the optional length.
                              int iStep = Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                              iIndexTmp += iStep;

                              iIndexTmp = Math.max(iStart, Math.min(iIndexTmp, iEnd));

                              iStep = iEnd;

                              if (rgstrParameter.size() > 3 && rgstrParameter.get(3).length() > 0) {
                                 iStep = Integer.parseInt(rgstrParameter.get(3).trim());
                              }

                              strTmp = new String(strTmp.substring(iIndexTmp, Math.min(iIndexTmp + iStep, iEnd)));
                           }
                        }
                     }

                     strRes.append(strTmp);
                  }
                  // %REMOVE_BOM[string] - Remove BOM part if it exists
                  else if (strMacro.equals("REMOVE_BOM")) {
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     strTmp = rgstrParameter.get(0);

                     if (strTmp.length() > 0 && strTmp.charAt(0) == '\ufeff') {
                        byte[] rgbTmp = rgstrParameter.get(0).getBytes();
                        strTmp = new String(rgbTmp, 3, rgbTmp.length - 3);
                        rgbTmp = null;
                     }

                     strRes.append(strTmp);
                  }
                  // REPLACE_ALL[string,searchString,replaceString] - Replace all found instances of string
                  else if (strMacro.equals("REPLACE_ALL")) {
                     // All three parameters are expanded, and the search text is a regular
                     // expression for String.replaceAll, so '[a.b,.,-]' gives '---'; a dollar sign
                     // or backslash in the replacement also has special meaning.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     strTmp = rgstrParameter.get(0).replaceAll(rgstrParameter.get(1), rgstrParameter.get(2));

                     strRes.append(strTmp);
                  }
                  // %SFN[string]% - Replace all invalid characters from string with _
                  else if (strMacro.equals("SFN")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     // Question marks, double quotes, exclamation marks, ampersands, slashes and
                     // colons each become '_', and a leading '.' becomes '_'.
                     strTmp = strTmp.replaceAll("[?]", "_");
                     strTmp = strTmp.replaceAll("[\"]", "_");
                     strTmp = strTmp.replaceAll("[!]", "_");
                     strTmp = strTmp.replaceAll("[&]", "_");
                     strTmp = strTmp.replaceAll("[/]", "_");

                     for (int iTmp = strTmp.indexOf("\\"); (iTmp != -1); iTmp = strTmp.indexOf("\\")) {
                        strTmp = strTmp.substring(0, iTmp) + "_ " + strTmp.substring(iTmp + 1);
                     }

                     strTmp = strTmp.replaceAll("[:]", "_");

                     if (strTmp.startsWith(".")) {
                        strTmp = "_" + strTmp.substring(1);
                     }

                     strRes.append(strTmp);
                  }
                  // %SFN2[string,fillerChar]% - Make string a safe file name using filler
                  else if (strMacro.equals("SFN2")) {
                     // The text and the filler, empty by default, are expanded;
                     // LUtil.string2safeFileName does the replacing, and a leading '.' in its
                     // result is replaced by the filler.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     strTmp1 = rgstrParameter.size() > 1 ? rgstrParameter.get(1) : "";

                     strTmp1 = parseMacroTextInternal(strTmp1, hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     strTmp = LUtil.string2safeFileName(rgstrParameter.get(0), false, strTmp1, false);

                     if (strTmp.startsWith(".")) {
                        strTmp = strTmp1 + strTmp.substring(1);
                     }

                     strRes.append(strTmp);
                  }
                  // %SOURCE_FILE_EXISTS[fileName]% - Get question if source has file
                  else if (strMacro.equals("SOURCE_FILE_EXISTS")) {
                     strTmp = "false";

                     // Asks the handler's source whether it has the expanded file name; 'false'
                     // without a handler or source.
                     if (handler != null && handler.getSource() != null) {
                        strTmp = handler.getSource().hasFile(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1)) ?
                                    "true" : "false";
                     }

                     strRes.append(strTmp);
                  }
                  // %SOURCE_FOLDER_FILE_COUNT[folderPath]% - Get file count of folder in source
                  else if (strMacro.equals("SOURCE_FOLDER_FILE_COUNT")) {
                     strTmp = "";

                     if (handler != null && handler.getSource() != null) {
                        // Empty without a handler or source; otherwise the source's count for the
                        // expanded folder path.
                        strTmp = handler.getSource().getFolderFileCount(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1)) + "";
                     }

                     strRes.append(strTmp);
                  }
                  // %SOURCE_NAME% - Return name of source
                  else if (strMacro.equals("SOURCE_NAME")) {
                     strRes.append(handler == null || handler.getSource() == null ? "" : handler.getSource().getName());
                  }
                  // STRIP[string,?option] - Strip string using LUtil.stringStrip
                  else if (strMacro.equals("STRIP")) {
                     // The text is expanded, and the optional second parameter is expanded before
                     // being passed to LUtil.stringStrip.
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     if (rgstrParameter.size() > 1) {
                        rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                        strTmp = LUtil.stringStrip(strTmp, rgstrParameter.get(1));
                     }
                     else {
                        strTmp = LUtil.stringStrip(strTmp);
                     }

                     strRes.append(strTmp);
                  }
                  // %SUBSTRING[text,start,end]% - Get a sub string of a text
                  else if (strMacro.equals("SUBSTRING")) {
                     int iStart, iEnd;

                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // Unlike F, indexes here are 0-based with an exclusive end: '[abcdef,1,3]'
                     // gives 'bc'. An empty start means 0 and an empty end the text length; start
                     // is raised to at least 0 and end cut to the length, but a start beyond the
                     // end fails with a ParseException.
                     if (rgstrParameter.get(1).trim().length() == 0) {
                        iStart = 0;
                     }
                     else {
                        iStart = Math.max(Integer.parseInt(rgstrParameter.get(1).trim()), 0);
                     }

                     if (rgstrParameter.get(2).trim().length() == 0) {
                        iEnd = rgstrParameter.get(0).length();
                     }
                     else {
                        iEnd = Math.min(Integer.parseInt(rgstrParameter.get(2).trim()), rgstrParameter.get(0).length());
                     }

                     strTmp = rgstrParameter.get(0).substring(iStart, iEnd);

                     strRes.append(strTmp);
                  }
                  // %SXML[string]% - Escape all XML stuff in string
                  else if (strMacro.equals("SXML")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     // Escapes the expanded text with LUtil.xmlEscape, passing false as its second
                     // argument.
                     strRes.append(LUtil.xmlEscape(strTmp, false));
                  }
                  // %SYSTEM_BUCKET[identifier]% - Return system bucket object of identifier
                  else if (strMacro.equals("SYSTEM_BUCKET")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     // Looks up the expanded identifier in FTUtil's system bucket manager; an
                     // unknown identifier gives an empty string.
                     BucketModel item = FTUtil.getSystemBucketManager().getSystemBucketWithKey(strTmp);

                     strRes.append(item == null ? "" : item.getValue());

                     item = null;
                  }
                  // TRIM[string] - Trim string for spaces at start and end
                  else if (strMacro.equals("TRIM")) {
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // Trims the expanded text with String.trim.
                     strTmp = rgstrParameter.get(0).trim();

                     strRes.append(strTmp);
                  }
                  // UPPER[string]% Upper case string
                  else if (strMacro.equals("UPPER")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     // Case conversion uses the JVM default locale.
                     strTmp = strTmp.toUpperCase();

                     strRes.append(strTmp);
                  }
                  // URL_ENCODE[string] - Encode a string as url encoded and replace space with %20
                  else if (strMacro.equals("URL_ENCODE")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     // URLEncoder form-encodes spaces as '+', which are then turned into '%20'; a
                     // literal '+' in the input was already encoded as '%2B', so only spaces
                     // change: 'a b+c' gives 'a%20b%2Bc'.
                     strTmp = URLEncoder.encode(strTmp, "UTF-8").toString();
                     strTmp = strTmp.replaceAll("[+]", "%20");

                     strRes.append(strTmp);
                  }
                  // %UUID% - Return a UUID string
                  else if (strMacro.equals("UUID")) {
                     // A new random UUID is made each time the macro runs, so two %UUID% in one
                     // text differ.
                     strRes.append(UUID.randomUUID().toString());
                  }
                  // %WORKFLOW_BUCKET[key]% - Fetch workflow bucket
                  else if (strMacro.equals("WORKFLOW_BUCKET")) {
                     strTmp = parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1);

                     // Reads the expanded key from the workflow resolved at the start of the call;
                     // empty without a workflow or value.
                     IBucketItem item = workflow == null ? null : workflow.getWorkflowBucket(strTmp);

                     strRes.append(item == null ? "" : item.toString());

                     item = null;
                  }
                  // %WORKFLOW_NAME% - Get current name of process
                  else if (strMacro.equals("WORKFLOW_NAME")) {
                     strRes.append(workflow == null ? "" : workflow.getName());
                  }
                  // %XMP[infoID,filePath]%
                  else if (strMacro.equals("XMP")) {
                     // The info id is expanded and trimmed; with exactly two parameters the second
                     // is an expanded file path, otherwise the file source is read.
                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1).trim());

                     IFileItem fileXMP = null;

                     if (rgstrParameter.size() == 2) {
                        rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1).trim());

                        fileXMP = new FileItem(rgstrParameter.get(1));
                     }
                     else {
                        fileXMP = fileSource;
                     }

                     if (fileXMP != null && fileXMP.fileExists()) {
                        // The XMP of that file is loaded into the weak copy once per call, keyed
                        // by its path, and read back as a DOM Document.
                        if (hsBucketWeak2 != null && (!hsBucketWeak2.containsKey("xmpLoaded." + fileXMP.getFilePath()) ||
                                                       !"true".equals(hsBucketWeak2.get("xmpLoaded." + fileXMP.getFilePath())))
                           ) {
                           FTUtil.loadXMP(hsBucketWeak2, fileXMP, null, null);
                        }

                        docXMP = (Document)(hsBucketWeak2 == null ? null : hsBucketWeak2.get("source.xmp." + fileXMP.getFilePath()));

                        try {
                           // The XMPModel for the id comes from FTUtil's XMP manager and extracts
                           // its value from that document; lookup failures are only traced, and a
                           // missing file appends nothing.
                           xmpData = FTUtil.getXMPManager().getXMP(rgstrParameter.get(0));

                           strTLog.append("<div>Has XMP data for <b>" + rgstrParameter.get(0) + "</b>: " + xmpData + "</div>");
                        }
                        catch (Exception e) {
                           strTLog.append(LogUtil.wrapDiv(Level.SEVERE, "Could not find XMP data for <b>" + rgstrParameter.get(0) + "</b>", e));
                        }

                        if (xmpData != null) {
                           strRes.append(xmpData.getXMPValueAsString(docXMP));
                        }
                     }
                  }
                  // %XPATH[structureID,xpath,namespace1=xyz,namespace2...]% - Get XPath value from XML structure string
                  else if (strMacro.equals("XPATH")) {
                     Document doc = null;
                     Element elRoot = null;
                     NamespaceContext ns = null;
                     Map<String, String> mapNS = new HashMap<String, String>();

                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // Parameters after the XPath are namespace bindings 'prefix=uri', split at
                     // the first '='; each one must contain '=' or the macro fails.
                     for (int iP = 2, iPM = rgstrParameter.size(); iP < iPM; iP++) {
                        strTmp = rgstrParameter.get(iP);

                        int iIndexTmp = strTmp.indexOf("=");

                        mapNS.put(strTmp.substring(0, iIndexTmp).trim(), strTmp.substring(iIndexTmp + 1).trim());
                     }

                     // The first parameter is XML text, parsed with LUtil.getXMLDocument; the
                     // XPath is evaluated from its root element and returns a string value.
                     doc = LUtil.getXMLDocument(rgstrParameter.get(0), true);
                     elRoot = doc.getDocumentElement();
                     ns = new NamespaceContextMap(mapNS);

                     strTmp = (String)LUtil.getXPathResult(elRoot, rgstrParameter.get(1), ns, XPathConstants.STRING);

                     strRes.append(strTmp);

                     doc = null;
                     elRoot = null;
                     ns = null;
                     mapNS = null;
                  }
                  // %XPATHEL[structureID,xpath,namespace1=xyz,namespace2...]% - Get XPath node as XML from XML structure string
                  else if (strMacro.equals("XPATHEL")) {
                     Document doc = null;
                     Element elRoot = null;
                     NamespaceContext ns = null;
                     Map<String, String> mapNS = new HashMap<String, String>();

                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     for (int iP = 2, iPM = rgstrParameter.size(); iP < iPM; iP++) {
                        strTmp = rgstrParameter.get(iP);

                        int iIndexTmp = strTmp.indexOf("=");

                        mapNS.put(strTmp.substring(0, iIndexTmp).trim(), strTmp.substring(iIndexTmp + 1).trim());
                     }

                     doc = LUtil.getXMLDocument(rgstrParameter.get(0), true);
                     elRoot = doc.getDocumentElement();
                     ns = new NamespaceContextMap(mapNS);

                     // Same as XPATH, but the selected node is written as formatted XML.
                     strTmp = LUtil.formatXML((Node)LUtil.getXPathResult(elRoot, rgstrParameter.get(1), ns, XPathConstants.NODE));

                     strRes.append(strTmp);

                     doc = null;
                     elRoot = null;
                     ns = null;
                     mapNS = null;
                  }
                  // %XPATHLIST[structureID,xpath,bucketKey,namespace1=xyz,namespace2...]% - Get XPath node list value from XML structure string
                  else if (strMacro.equals("XPATHLIST")) {
                     Document doc = null;
                     Element elRoot = null;
                     NodeList lst = null;
                     BucketList lstTmp = null;
                     NamespaceContext ns = null;
                     Map<String, String> mapNS = new HashMap<String, String>();

                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     // Namespace bindings start after the third parameter, which is the bucket key
                     // that receives the results.
                     for (int iP = 3, iPM = rgstrParameter.size(); iP < iPM; iP++) {
                        strTmp = rgstrParameter.get(iP);

                        int iIndexTmp = strTmp.indexOf("=");

                        mapNS.put(strTmp.substring(0, iIndexTmp).trim(), strTmp.substring(iIndexTmp + 1).trim());
                     }

                     doc = LUtil.getXMLDocument(rgstrParameter.get(0), true);
                     elRoot = doc.getDocumentElement();
                     ns = new NamespaceContextMap(mapNS);

                     lst = (NodeList)LUtil.getXPathResult(elRoot, rgstrParameter.get(1), ns, XPathConstants.NODESET);

                     lstTmp = new BucketList();

                     // Each matched node's value becomes a BucketString in a list stored under the
                     // key in the weak copy; nothing is appended to the output.
                     for (int k = 0, kM = lst == null ? 0 : lst.getLength(); k < kM; k++) {
                        lstTmp.add(new BucketString(LUtil.getNodeValue(lst.item(k))));
                     }

                     if (hsBucketWeak2 != null) {
                        hsBucketWeak2.put(rgstrParameter.get(2), lstTmp);
                     }

                     doc = null;
                     elRoot = null;
                     lst = null;
                     lstTmp = null;
                     ns = null;
                     mapNS = null;
                  }
                  // %XPATHLISTEL[structureID,xpath,bucketKey,namespace1=xyz,namespace2...]% - Get XPath node list as XML from XML structure string
                  else if (strMacro.equals("XPATHLISTEL")) {
                     Document doc = null;
                     Element elRoot = null;
                     NodeList lst = null;
                     BucketList lstTmp = null;
                     NamespaceContext ns = null;
                     Map<String, String> mapNS = new HashMap<String, String>();

                     rgstrParameter.set(0, parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(1, parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                     rgstrParameter.set(2, parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                     for (int iP = 3, iPM = rgstrParameter.size(); iP < iPM; iP++) {
                        strTmp = rgstrParameter.get(iP);

                        int iIndexTmp = strTmp.indexOf("=");

                        mapNS.put(strTmp.substring(0, iIndexTmp).trim(), strTmp.substring(iIndexTmp + 1).trim());
                     }

                     doc = LUtil.getXMLDocument(rgstrParameter.get(0), true);

                     // A document that could not be built is traced as a warning instead of
                     // failing; otherwise each matched node is stored as formatted XML.
                     if (doc != null) {
                        elRoot = doc.getDocumentElement();
                        ns = new NamespaceContextMap(mapNS);

                        lst = (NodeList)LUtil.getXPathResult(elRoot, rgstrParameter.get(1), ns, XPathConstants.NODESET);

                        lstTmp = new BucketList();

                        for (int k = 0, kM = lst == null ? 0 : lst.getLength(); k < kM; k++) {
                           lstTmp.add(new BucketString(LUtil.formatXML(lst.item(k))));
                        }

                        if (hsBucketWeak2 != null) {
                           hsBucketWeak2.put(rgstrParameter.get(2), lstTmp);
                        }
                     }
                     else {
                        strTLog.append(LogUtil.wrapDiv(Level.WARNING, "No XML document could be created", null));
                     }

                     doc = null;
                     elRoot = null;
                     lst = null;
                     lstTmp = null;
                     ns = null;
                     mapNS = null;
                  }
                  // %ZIPF[start,end]% - Get zip entry file name, with start and end point (start starts at 1 and not 0) or full name.
                  else if (strMacro.equals("ZIPF")) {
                     // Slices the stem of the archive name, which is set only when a zip entry is
                     // present and empty otherwise, with the same range and offset modes as F.
                     strTmp = strZipFileStem;

                     // DEBUG THIS: Get 'range of words'
                     if (rgstrParameter.size() > 0) {
                        // DEBUG THIS: Get 'range of words'
                        if (!rgstrParameter.get(0).equalsIgnoreCase("O") && !rgstrParameter.get(0).equalsIgnoreCase("OI")) {
                           // DEBUG THIS: If there is an end parameter with extra delta
                           if (rgstrParameter.size() == 2) {
                              // -1 to handle 1 offset
                              int iStart = rgstrParameter.get(0).length() < 1 ? 0 : (Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(0), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1)) - 1);
                              // Range mode as in F: '[1,3]' on 'photos' gives 'pho'.
                              int iEnd = rgstrParameter.get(1).length() < 1 ? strTmp.length() : Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                              iEnd = Math.max(0, Math.min(iEnd, strTmp.length()));
                              iStart = Math.max(0, Math.min(iStart, iEnd));

                              strTmp = new String(strTmp.substring(iStart, iEnd));
                           }
                        }
                        // DEBUG THIS: Use Offset [offset index] string [additional index] if different
                        else {
                           if (rgstrParameter.size() == 2) {
                              int iStart = 0;
                              int iEnd = strTmp.length();

                              if (rgstrParameter.get(1).length() > 0) {
                                 int iIndexTmp = strTmp.indexOf(rgstrParameter.get(1));

                                 if (iIndexTmp != -1) {
                                    iEnd = Math.max(iStart, Math.min(iEnd, iIndexTmp));
                                 }
                              }

                              strTmp = new String(strTmp.substring(iStart, iEnd));
                           }
                           else if (rgstrParameter.size() >= 3) {
                              int iStart = 0;
                              int iEnd = strTmp.length();

                              int iIndexTmp = 0;

                              if (rgstrParameter.get(0).equals("OI")) {
                                 iIndexTmp = Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                                 if (iIndexTmp == -1) {
                                    iIndexTmp = iEnd;
                                 }
                              }
                              else {
                                 if (rgstrParameter.get(1).length() > 0) {
                                    iIndexTmp = strTmp.indexOf(parseMacroTextInternal(rgstrParameter.get(1), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));

                                    if (iIndexTmp == -1) {
                                       iIndexTmp = 0;
                                    }
                                 }
                              }

                              iIndexTmp = Math.max(iStart, Math.min(iIndexTmp, iEnd));
                              iIndexTmp += Integer.parseInt(parseMacroTextInternal(rgstrParameter.get(2), hsMeta, handler, fileSource, zip2, fileFtp, email, strTLog, iLogLevel + 1));
                              iIndexTmp = Math.max(iStart, Math.min(iIndexTmp, iEnd));

                              int iStep = iEnd;

                              if (rgstrParameter.size() > 3 && rgstrParameter.get(3).length() > 0) {
                                 iStep = Integer.parseInt(rgstrParameter.get(3).trim());
                              }

                              strTmp = new String(strTmp.substring(iIndexTmp, Math.min(iIndexTmp + iStep, iEnd)));
                           }
                        }
                     }

                     strRes.append(strTmp);
                  }
                  // Doesn't support keyword, parse as-is
                  else {
                     // Add start token
                     strRes.append("%" + strMacro);

                     // Parse parameters
                     for (int iP = 0; iP < rgstrParameter.size(); iP++) {
                        // Names without a branch are written back with their parameters joined by
                        // commas and unexpanded, so a later pass such as parseFileMacroText can
                        // still find them.
                        strRes.append((iP == 0 ? "[" : "") + rgstrParameter.get(iP) + (iP == rgstrParameter.size() - 1 ? "]" : ","));
                     }

                     // Add end token
                     strRes.append("%");
                  }
               }
               catch (Exception e) {
                  // The error and the full token are traced at SEVERE before the ParseException is
                  // raised; the offset given is the one after the macro.
                  strTLog.append(LogUtil.wrapDiv(Level.SEVERE,
                                                 "Unknown error in macro '" + strMacro + "' at location " +
                                                 iFormatLoc + " for token <br>" + strToken, e));

                  throw new ParseException("Unknown error in macro " + strMacro + " at location' (" + iFormatLoc + "): " +
                                           e.getMessage(), iFormatLoc);
               }
               finally {
                  // Nested levels trace the output built so far at their level, cut to 100
                  // characters, after every macro.
                  if (iLogLevel > 1) {
                     strTLog.append("<div>Sub macro result: <b>" +
                                    StringUtil.htmlEscape(strRes.length() > 100 ?
                                          strRes.substring(0, 100) + "..." : strRes.toString()) +
                                    "</b></div>");
                  }
               }
            }
            // Copy plain character
            else {
               strRes.append(strToken.charAt(iFormatLoc++));
            }
         }
      }
      finally {
         // Closes the div opened for this level whether the scan finished or threw.
         strTLog.append("</div>");
      }

      // References are cleared before returning; only strRes carries the result, and changes made
      // to the bucket copies end here.
      calTmp = null;
      objTmp = null;
      formatDate = null;
      formatDate1 = null;
      formatDate2 = null;
      date1 = null;
      date2 = null;
      strTmp = null;
      strMacro = null;
      workflow = null;
      strFileFullName = null;
      strFileStem = null;
      strFileSuffix = null;
      fileTmp = null;
      dateTmp = null;
      rgstrParameter = null;
      hsTmp = null;
      hsBucketWeak2 = null;
      hsBucketStrong = null;
      rgstrReturn = null;
      docXMP = null;
      xmpData = null;
      rgdTmp = null;
      strTmp1 = null;

      return strRes.toString();
   }
}
