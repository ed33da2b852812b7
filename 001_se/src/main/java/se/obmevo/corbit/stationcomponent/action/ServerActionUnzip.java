package se.obmevo.corbit.stationcomponent.action;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.action.ActionUnzipModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.corbit.core.util.ServerActionUtil;

public class ServerActionUnzip
extends ActionUnzipModel
implements ServerAction
{
    private static final long serialVersionUID = 1L;

    /*****
     * Does the handling of the action.
     * Unzips each entry of the source file next to the destination file.
     *
     * @param handler             Handler model
     * @param fileSource          Source zip file
     * @param fileDestination     Destination file, its parent folder receives the unzipped entries
     * @param item                Item wrapper
     * @return                    True if success
     *
     * @throws IOException        If error occurs during unzipping
     * @throws ParseException     If error occurs getting result files
     * @throws XPathExpressionException    If error occurs getting result files
     * @throws IllegalArgumentException    If error occurs getting result files
     */
    private boolean doHandle(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item) throws IOException, ParseException, XPathExpressionException, IllegalArgumentException
    {
        IFileItem fileUnzipTmp = null;
        ZipFile fileZip = null;
        Enumeration<? extends ZipEntry> enmUnzip = null;
        ZipEntry zipEntry = null;
        Path pathFolder = null;
        boolean fSuccess = true;
        int iIndex = 0;

        if (fileDestination != null)
        {
            handler.log(Level.FINE, "Unzipping '"+fileSource.getName()+" to <b>"+fileDestination+"</b>");

            // Normalised absolute form of the target folder, used as the prefix every extracted
            // path must share.
            pathFolder = new FileItem(fileDestination.getParentFilePath()).getLocalFile().toPath().toAbsolutePath().normalize();
            fileZip = new ZipFile(fileSource.getFilePath());
            try
            {
                enmUnzip = fileZip.entries();
                while (enmUnzip.hasMoreElements())
                {
                    zipEntry = enmUnzip.nextElement();
                    fileUnzipTmp = ServerActionUtil.getResultFile(this, handler, fileSource, zipEntry, new FileItem(fileDestination.getParentFilePath()), true, -1, iIndex++);

                    // Entries whose resolved path leaves the target folder, such as names with
                    // "../", abort the whole unzip with an IOException before anything is written
                    // for them.
                    if (!fileUnzipTmp.getLocalFile().toPath().toAbsolutePath().normalize().startsWith(pathFolder))
                    {
                        throw new IOException("Zip entry '" + zipEntry.getName() + "' is outside of the target folder");
                    }

                    if (zipEntry.isDirectory())
                    {
                        fileUnzipTmp.mkdirs();
                    }
                    else
                    {
                        // Parent folders are created first because entries may come without their
                        // own directory entries.
                        fileUnzipTmp.copyWithParent().mkdirs();
                        // An entry that copies fewer bytes than its recorded size stops extraction
                        // and reports failure; files already extracted stay on disk.
                        if (Files.copy(fileZip.getInputStream(zipEntry), fileUnzipTmp.getLocalFile().toPath(), StandardCopyOption.REPLACE_EXISTING) < zipEntry.getSize())
                        {
                            fSuccess = false;
                            break;
                        }
                    }
                }
            }
            finally
            {
                // Closed even on failure so the archive file handle is released.
                fileZip.close();
            }
        }

        fileUnzipTmp = null;
        fileZip = null;
        enmUnzip = null;
        zipEntry = null;
        pathFolder = null;

        return fSuccess;
    }

    @Override
    protected List<ConnectorItemPair> handleItem(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item)
    {
        List<ConnectorItemPair> lstResult = new ArrayList<>();
        try
        {
            // Only a full successful unzip passes the item on; any thrown error is logged and
            // yields no outgoing items.
            if (doHandle(handler, fileSource, fileDestination, item))
            {
                lstResult.add(new ConnectorItemPair("passon", item));
            }
        }
        catch (IOException | ParseException | XPathExpressionException | IllegalArgumentException e)
        {
             handler.log(Level.SEVERE, "Could not unzip", e);
        }
        return lstResult;
    }
}
