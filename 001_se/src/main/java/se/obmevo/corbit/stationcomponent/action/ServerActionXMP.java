/*
 * Applies configured XMP edits to a file's metadata and writes the result through ExifTool.
 * handleItem makes sure the source XMP document is in the handler's weak bucket, applies each edit
 * to it in turn, and copies the source file to the destination when the destination is missing. It
 * then saves the edited document with a config text that getExifToolCustomConfigText builds from
 * the XMP models that were actually edited. The edited document is stored back under the same
 * bucket key, so later lookups for the same source path get the edited version.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.XMPInsertModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionXMPModel;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.external.ExifTool;
import se.obmevo.util.LFileUtil;
import se.obmevo.xmp.XMPUtil;

/**
 * Handles xmp actions, applying the configured xmp edits to the file
 *
 */
public class ServerActionXMP
extends ActionXMPModel
implements ServerAction
{
    private static final long serialVersionUID = 1L;

    /**
     * A temporary configuration file describing custom tags to write and read
     *
     * @param lstXMP List of xmp models to write (write config for them)
     * @return       Config file content
     */
    private String getExifToolCustomConfigText(List<XMPModel> lstXMP)
    {
        StringBuffer strContent = new StringBuffer();
        StringBuffer strTmp = new StringBuffer();


        String strPrefix = null;
        String strNS = null;
        List<ExifConfigContainer> lstExif = new ArrayList<ExifConfigContainer>();
        ExifConfigContainer exif = null;

        List<String> lstCustom = new ArrayList<String>();

        // A null list counts as empty, which gives only the empty UserDefined hash "(\n);\n".
        int iM = lstXMP == null ? 0 : lstXMP.size();
        for (int i=0; i<iM; i++)
        {
            strNS = lstXMP.get(i).getNamespaceURI();
            strPrefix = lstXMP.get(i).getPrefix();

            exif = null;
            // Models are grouped by namespace URI, ignoring case, so the prefix of the first model
            // seen for a namespace is used for the whole group.
            for (ExifConfigContainer exifTmp : lstExif)
            {
                if (exifTmp.getNamespaceURI().equalsIgnoreCase(strNS))
                {
                    exif = exifTmp;
                    break;
                }
            }

            if (exif == null)
            {
                exif = new ExifConfigContainer(strNS, strPrefix);
                lstExif.add(exif);
            }

            exif.addModel(lstXMP.get(i));
        }


        // This opens the UserDefined hash, which is closed at the final ");" after any standard
        // namespace entries and the Main entry.
        strContent.append("\n%Image::ExifTool::UserDefined = (\n");
        for (ExifConfigContainer exifTmp : lstExif)
        {
            // Custom namespaces get their own UserDefined::<prefix> table. Known ones are written
            // inline as an Image::ExifTool::XMP::<prefix> entry.
            if (ExifConfigContainer.isCustomNamespace(exifTmp.getNamespaceURI()))
            {
                strTmp = new StringBuffer();
                strTmp.append("\n\n%Image::ExifTool::UserDefined::")
                      .append(exifTmp.getPrefix())
                      .append(" = (\n")
                      .append("    GROUPS => { 0 => 'XMP', 1 => 'XMP-")
                      .append(exifTmp.getPrefix())
                      .append("' },\n")
                      .append("    NAMESPACE => { '")
                      .append(exifTmp.getPrefix())
                      .append("' => '")
                      .append(exifTmp.getNamespaceURI())
                      .append("' },\n")
                      .append("    WRITABLE => 'string',\n");

                // Only models flagged as custom fields get a tag line. Other models in the group
                // only cause the namespace header to be written.
                for (XMPModel xmp : exifTmp.xmpModels())
                {
                    if (xmp.isCustomField())
                    {
                        strTmp.append("    '")
                              .append(xmp.getPropertyName())
                              .append("' => {")
                              .append("Writable => '").append(ExifConfigContainer.getWritable(xmp)).append("'")
                              .append(ExifConfigContainer.isListItem(xmp) ? (", List => '" + ExifConfigContainer.getListTag(xmp) + "'") : "")
                              .append("},\n");
                    }
                }
                strTmp.append(");\n");

                // Custom tables are held back and appended after the UserDefined hash closes, each
                // as its own top-level definition.
                lstCustom.add(strTmp.toString());
            }
            else
            {
                strTmp = new StringBuffer();
                strTmp.append("    'Image::ExifTool::XMP::" + exifTmp.getPrefix() + "' => {\n");
                strTmp.append("    GROUPS => { 0 => 'XMP', 1 => 'XMP-").append(exifTmp.getPrefix()).append("' },\n")
                      .append("    NAMESPACE => { '")
                      .append(exifTmp.getPrefix())
                      .append("' => '")
                      .append(exifTmp.getNamespaceURI())
                      .append("' },\n")
                      .append("    WRITABLE => 'string',\n");

                for (XMPModel xmp : exifTmp.xmpModels())
                {
                    if (xmp.isCustomField())
                    {
                        strTmp.append("    '")
                              .append(xmp.getPropertyName())
                              .append("' => {")
                              .append("Writable => '").append(ExifConfigContainer.getWritable(xmp)).append("'")
                              .append(ExifConfigContainer.isListItem(xmp) ? (", List => '" + ExifConfigContainer.getListTag(xmp) + "'") : "")
                              .append("},\n");
                    }
                }

                strTmp.append("    },\n");
                strContent.append(strTmp);
            }
        }



        // The Main entry is written only when at least one custom namespace exists. It links each
        // custom prefix to its UserDefined::<prefix> table through SubDirectory.
        if (!lstCustom.isEmpty())
        {
            strTmp = new StringBuffer();
            strTmp.append("    'Image::ExifTool::XMP::Main' => {\n");
            for (ExifConfigContainer exifTmp : lstExif)
            {
                if (ExifConfigContainer.isCustomNamespace(exifTmp.getNamespaceURI()))
                {
                    strTmp.append("        '")
                          .append(exifTmp.getPrefix())
                          .append("' => {\n")
                          .append("            SubDirectory => {\n")
                          .append("                TagTable => 'Image::ExifTool::UserDefined::")
                          .append(exifTmp.getPrefix())
                          .append("',\n")
                          .append("            },\n")
                          .append("        },\n");
                }
            }
            strTmp.append("    },\n");

            strContent.append(strTmp);
        }
        strContent.append(");\n");

        for (String strUserCustom : lstCustom)
        {
            strContent.append(strUserCustom);
        }

        strTmp = null;
        strPrefix = null;
        strNS = null;
        lstExif = null;
        exif = null;
        lstCustom = null;

        return strContent.toString();
    }

    /*****
     * Does the handling of the action
     *
     * @param handler              Handler model
     * @param fileSource           Source file
     * @param fileDestination      Destination file, the source file is used if null
     * @param item                 Item
     * @return                     Outgoing connector items
     */
   @Override
    protected List<ConnectorItemPair> handleItem(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item)
    {
       List<ConnectorItemPair> lstResult = new ArrayList<>();
       Document docXMP = null;
       String strValue = null;
       List<XMPModel> lstXMP = new ArrayList<XMPModel>();
       XMPModel xmpData = null;
       boolean fSuccess = true;

       // The logger stays null when no log util is set, and it is passed on as null to the XMP and
       // ExifTool helpers.
       Logger logger = getLogUtil() == null ? null : getLogUtil().getLogger();

       IFileItem fileResult = null;


        handler.log(Level.FINER, "XMP handler for <b>" + fileSource + "</b>, logger: " + logger);

        /**
        * Loads source xmp metadata to bucket if not already
        */
        if (fileSource != null)
        {
            // XMP is loaded only when the handler has a weak bucket and the "xmpLoaded.<path>"
            // flag is missing or not "true". When there is no bucket, the else branch runs and
            // nothing is loaded.
            if (handler != null && handler.getWeakBucket() != null && (handler.getWeakBucket().containsKey("xmpLoaded." + fileSource.getPath()) == false || !"true".equals(handler.getWeakBucket().get("xmpLoaded." + fileSource.getPath()))))
            {
                handler.log(Level.FINE, "Loading XMP...");
                FTUtil.loadXMP(handler.getWeakBucket(), fileSource, logger);
                handler.log(Level.FINE, "XMP is loaded");
            }
            else
            {
                handler.log(Level.FINE, "XMP already loaded for this file");
            }

            try
            {
                // The cast accepts a null value. Any other non-Document value throws
                // ClassCastException, which the catch below does not list, so it leaves the
                // method.
                docXMP = (Document)handler.getWeakBucketValue("source.xmp." + fileSource.getPath());
                handler.log(Level.FINER, LogUtil.wrapCollapsible("XMP document loaded", StringUtil.htmlEscape(StringUtil.formatXML(docXMP))));

                /**
                 * We have xmp from source, proceed to treat each listed xmp edit value
                 */
                handler.log(Level.FINE, "Invokes " + getEdits().size() + " editing entries...");
                for (XMPInsertModel edit : getEdits())
                {
                    // Macros are expanded per item, so the same edit list can write different
                    // values for each item.
                    strValue = CorbitMacroUtil.parseMacroText(edit.getValue(), null, handler, item);

                    xmpData = FTUtil.getXMPManager().getXMP(edit.getXMPNamespace(), edit.getXMPProperty());
                    handler.log(Level.FINE, "Editing entry: XMP ns:property: " + edit.getXMPNamespace() + ":" + edit.getXMPProperty() +
                                     " &rarr; " + (xmpData == null ? "no XMP item found" : xmpData.getPrefixAndName()) +
                                     "<br />Value: " +  strValue);

                    // An edit whose namespace and property are not known to the XMP manager is
                    // skipped. It neither changes the document nor adds to the ExifTool config.
                    if (xmpData == null) continue;
                    // Each edit takes the document returned by the previous one, so edits build on
                    // each other in list order.
                    docXMP = xmpData.editXMPValue(docXMP, strValue, edit.getEditOption(), logger);
                    lstXMP.add(xmpData);
                }

                handler.log(Level.FINER, LogUtil.wrapCollapsible("Result XMP", StringUtil.htmlEscape(StringUtil.formatXML(docXMP))));

                /**
                * Handling edited file
                */
                if (fileDestination == null) fileResult = fileSource;
                else fileResult = fileDestination;

                // Copying first makes the destination a full copy of the source before the
                // metadata is written into it.
                if (!fileResult.fileExists())
                {
                    handler.log(Level.FINE, "Destination file does not yet exists, copying source file");
                    LFileUtil.copy(fileSource, fileResult);
                }

                handler.log(Level.FINE, "Saves XMP to file " + fileResult.getFilePath());
                // The config text covers only the models edited above, so ExifTool is told only
                // about those tags.
                XMPUtil.saveXMP(docXMP, fileResult, (ExifTool)CorbitServer.getExternalToolManager().getExternalTool("exiftool"), getExifToolCustomConfigText(lstXMP), getLogUtil() == null ? null : getLogUtil().getLogger());

                // fSuccess is set to false only in the catch, so reaching this line means the
                // edited document replaces the cached source XMP.
                if (fSuccess)
                {
                    handler.setWeakBucketValue("source.xmp." + fileSource.getPath(), docXMP);
                }
            }
            catch (TransformerException | IOException | SecurityException | NoSuchMethodException | ClassNotFoundException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | InstantiationException | ParseException e)
            {
                handler.log(Level.SEVERE, "Error handling XMP", e);
                fSuccess = false;
            }
        }

        // With no source file, nothing is edited and the item still goes out on "passon". After a
        // caught exception, the list is returned empty.
        if (fSuccess)
        {
            lstResult.add(new ConnectorItemPair("passon", item));
        }

        fileSource = null;
        fileResult = null;
        lstXMP = null;

        return lstResult;

    }

}
