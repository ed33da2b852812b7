package com.pelbera.util;

import com.pelbera.ProgressListener;
import se.obmevo.FileItem;
import se.obmevo.IFileItem;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 *
 * About: File utils and help classes
 *
 */
public class FileUtil
{
        private static    IFolderManager                mmgrFolder;

        /**
         * Hidden items are skipped entirely. Folders go through addFolderToZip. A file whose
         * stream is null gets no entry, and a read failure is only logged, which can leave a
         * partial entry in the archive.
         */
        private static void addFileToZip(String strPath, IFileItem file, ZipOutputStream zipOut, boolean fAddEmptyFolder, Logger logger)   throws IOException
        {
                InputStream   inputFile      = null;
                byte[]        rgb            = new byte[1024];
                ZipEntry      zipEntry       = null;
                int             iLength  = -1;

                try
                {
                        if (!isHidden(file))
                        {
                                if (file.isDirectory())
                                {
                                        addFolderToZip(strPath, file, zipOut, fAddEmptyFolder, logger);
                                }
                                else
                                {
                                                try
                                                {
                                                        inputFile = file.inputStream();
                                                        if (inputFile != null)
                                                        {
                                                                // Entry names join the parent path with "/". From
                                                                // the top level the path is "", so names start with
                                                                // "/", for example "/folder/a.txt".
                                                                zipEntry = new ZipEntry(strPath + "/" + file.getFileName());
                                                                zipOut.putNextEntry(zipEntry);
                                                                while ((iLength = inputFile.read(rgb)) >= 0)
                                                                {
                                                                        zipOut.write(rgb, 0, iLength);
                                                                }
                                                        }
                                                }
                                                catch (Exception e)
                                                {
                                                        LogUtil.log(logger, Level.WARNING, "Could not add zip entry ", file, e);
                                                }
                                                finally
                                                {
                                                        try
                                                        {
                                                                if (inputFile != null)
                                                                {
                                                                        inputFile.close();
                                                                }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                                LogUtil.log(logger, Level.WARNING, "Could not close input stream for zip from file ", file, e);
                                                        }
                                                        inputFile   = null;
                                                }
                                }
                        }
                }
                finally
                {
                        inputFile       = null;
                        rgb             = null;
                }
        }

        /**
         * Each child's entry path gets this folder's name added, so the tree layout is kept inside
         * the archive.
         */
        private static void addFolderToZip(String strPath, IFileItem file, ZipOutputStream zipOut, boolean fAddEmptyFolder, Logger logger)
        throws IOException
        {
                String[]        rgstrFile  = null;
                int             iM        = 0;

                try
                {
                        if (file.isDirectory())
                        {
                                rgstrFile = file.listFileNames();
                                iM  = rgstrFile == null ? 0 : rgstrFile.length;
                                for (int i = 0; i < iM; i++)
                                {
                                        addFileToZip(strPath + "/" + file.getFileName(), file.appendFileName(rgstrFile[i]), zipOut, fAddEmptyFolder, logger);
                                }
                                // This branch is empty, so fAddEmptyFolder has no effect, and
                                // empty folders do not appear in the archive.
                                if (rgstrFile != null && rgstrFile.length == 0 && fAddEmptyFolder)
                                {
                                        // Empty folders get no entry of their own
                                }
                        }
                        else
                        {
                                addFileToZip(strPath, file, zipOut, fAddEmptyFolder, logger);
                        }
                }
                finally
                {
                        rgstrFile       = null;
                }
        }

        public static boolean copy(IFileItem source, IFileItem dest) throws IOException
        {
                return copy(source, dest, false, true, null);
        }

        /**
         * Copies <b>source</b> to <b>dest</b>.
         * If <b>source</b> is full folder with sub files and folders, a full copy of all files and folders
         * will be made in <b>dest</b>.
         *
         * @param source the <seealso>se.obmevo.IFileItem</seealso> that shall be copied
         * @param dest <seealso>se.obmevo.IFileItem</seealso> destination - can also be folder if source also is a folder
         * @param fCreateLink if <b>true</b> a link file instead of copying the full file
         * @param fRestoreOnFailure if <b>true</b> an existing destination is restored when copying fails
         * @return returns true if file or folder is successfully copied
         */
        public static boolean copy(IFileItem source, IFileItem dest, boolean fCreateLink, boolean fRestoreOnFailure, Logger logger)
        throws IOException
        {
                String[]                        rgstrCLI                = null;
                InputStream                     in                      = null;
                long                            lTot                    = 0;
                long                            lTotal                  = 0;
                IFileItem                       fileTmp                 = null;
                boolean                         fSuccess                = false;

                LogUtil.log(logger, Level.FINER, "Copies <b>", source, "</b> to <b>", dest, "</b>...");

                // When source is null, the first test fails and the path check below throws
                // NullPointerException. A null dest fails in the same way.
                if (source != null && source.isDirectory())
                {
                        LogUtil.log(logger, Level.FINER, "Source is directory, copying full directory");
                        return copyFolder(source, dest, fCreateLink, fRestoreOnFailure, logger);
                }
                else if (source.getFilePath().equals(dest.getFilePath()))
                {
                        LogUtil.log(logger, Level.FINER, "The source and destination are the same, no copying necessary");
                        return true;
                }

                lTotal = source.fileSize();

                // The backup is made only when copying real bytes. A link never overwrites content
                // that needs restoring, and without fRestoreOnFailure the old destination is
                // simply deleted.
                if (!fCreateLink && dest.fileExists() && fRestoreOnFailure)
                {
                        // If it already exists, make backup copy in case method fails and wants to restore original state
                        LogUtil.log(logger, Level.FINER, "Destination exists and restore on failure is set, creates temp file...");
                        try
                        {
                                fileTmp = new FileItem(createTempFile("BFU", ".tmp"));
                                // Moving dest away also removes it, so the delete below only acts
                                // when the backup could not be made.
                                if (!move(dest, fileTmp, false, logger))
                                {
                                        LogUtil.log(logger, Level.FINER, "Temporary restoration could not be created");
                                        fileTmp = null;
                                }
                                else
                                {
                                        LogUtil.log(logger, Level.FINER, "Temporary restoration created");
                                }
                        }
                        catch (IOException e)
                        {
                                LogUtil.log(logger, Level.WARNING, "Creation of temporary restoration failed", e);
                        }
                }

                if (dest.fileExists())
                {
                        LogUtil.log(logger, Level.FINER, "Deletes destination before copying");
                        dest.deleteFile();
                }

                try
                {
                        if (fCreateLink)
                        {
                                // For cloud items, no link is made and fSuccess stays false, so
                                // the method reports failure without throwing.
                                if (!source.isInCloud() && !dest.isInCloud())
                                {
                                        LogUtil.log(logger, Level.FINER, "Creating link");
                                        if (OSUtil.isMacOSX() || OSUtil.isLinux())
                                        {
                                                // Symbolic link
                                                rgstrCLI = CommonUtil.executeCLI("ln", "-s", source.getFilePath(), dest.getFilePath());
                                                // executeCLI's first element is compared with "0",
                                                // which is the exit status for success. Elements 1
                                                // and 2 are used as stdout and stderr in the
                                                // exception message.
                                                fSuccess = "0".equals(rgstrCLI[0]);
                                        }
                                        else
                                        {
                                                // Windows shortcut
                                                rgstrCLI = CommonUtil.executeCLI("cmd", "/c",  new File("Shortcut.exe").getPath(), "/A:C", "/T:" + source.getFilePath(), "/F:" + dest.getFilePath() + (dest.getFileName().endsWith(".lnk") ? "" : ".lnk"));
                                                fSuccess = "0".equals(rgstrCLI[0]);
                                        }

                                        if (!fSuccess)
                                        {
                                                throw new IOException("[" + rgstrCLI[0] + "] out: " + rgstrCLI[1] + ", err: " + rgstrCLI[2]);
                                        }
                                }
                        }
                        else
                        {
                                LogUtil.log(logger, Level.FINER, "Starts copying bytes");
                                in = source.inputStream();

                                if (in == null)
                                {
                                        LogUtil.log(logger, Level.WARNING, "No input stream available for " + source);
                                }
                                else
                                {
                                        lTot = dest.writeFile(in);
                                        LogUtil.log(logger, Level.FINER, "Bytes copied: " + lTot + ", source: " + lTotal + ", difference: " + (lTot - lTotal));
                                        // Success means the number of written bytes equals the
                                        // size taken before copying. A source that changes during
                                        // the copy therefore counts as failure.
                                        fSuccess = (lTot == lTotal);
                                }
                        }
                }
                catch (IOException e)
                {
                        LogUtil.log(logger, Level.SEVERE, "Copying failed", e);
                }
                finally
                {
                        try
                        {
                                if (in != null)
                                {
                                        in.close();
                                }
                        }
                        catch (Exception e)
                        {
                                // Ignored, nothing more to do
                        }
                        in = null;
                }

                // If copy did go wrong
                if ( !fCreateLink && !fSuccess )
                {
                        // Restores if necessary
                        LogUtil.log(logger, Level.FINER, "Not complete copying, restores destination");
                        if (fileTmp != null && fileTmp.fileExists())
                        {
                                move(fileTmp, dest, false, logger);
                        }
                }

                // Reached after a successful copy, and also when the restore move failed, so the
                // backup is always removed at this point.
                if (fileTmp != null && fileTmp.fileExists())
                {
                        LogUtil.log(logger, Level.FINER, "Deletes restored item");
                        fileTmp.deleteFile();
                }

                LogUtil.log(logger, Level.FINER, "Copying <b>", source, "</b> to <b>", dest, "</b>", fSuccess ? " is successfully done" : " failed" );

                rgstrCLI              = null;
                in                      = null;
                fileTmp                 = null;
                return fSuccess;
        }

        /**
         * Copies <b>source</b> to <b>dest</b>.
         * If <b>source</b> is full folder with sub files and folders, a full copy of all files and folders
         * will be made in <b>dest</b>.
         *
         * @param source the file that shall be copied
         * @param dest destination - can also be folder if source also is a folder
         * @return returns true if file or folder is successfully copied
         */
        public static boolean copy(File source, File dest) throws IOException
        {
                return copy(false, source, dest);
        }

        /**
         * Copies <b>source</b> to <b>dest</b>.
         * If <b>source</b> is full folder with sub files and folders, a full copy of all files and folders
         * will be made in <b>dest</b>.
         *
         * @param fCreateLink if <b>true</b> a link file instead of copying the full file
         * @param source the file that shall be copied
         * @param dest destination - can also be folder if source also is a folder
         * @return returns true if file or folder is successfully copied
         */
        public static boolean copy(boolean fCreateLink, File source, File dest)  throws IOException
        {
                return copy( fCreateLink, source, dest, false );
        }

        /**
         * Copies <b>source</b> to <b>dest</b>.
         * If <b>source</b> is full folder with sub files and folders, a full copy of all files and folders
         * will be made in <b>dest</b>.
         *
         * @param source the file that shall be copied
         * @param dest destination - can also be folder if source also is a folder
         * @param fRestoreOnFailure if <b>true</b> an existing destination is restored when copying fails
         * @return returns true if file or folder is successfully copied
         */
        public static boolean copy(File source, File dest, boolean fRestoreOnFailure)  throws IOException
        {
                return copy(false, source, dest, fRestoreOnFailure);
        }

        /**
         * Copies <b>source</b> to <b>dest</b>.
         * If <b>source</b> is full folder with sub files and folders, a full copy of all files and folders
         * will be made in <b>dest</b>.
         *
         * @param fCreateLink if <b>true</b> a link file instead of copying the full file
         * @param source the file that shall be copied
         * @param dest destination - can also be folder if source also is a folder
         * @param fRestoreOnFailure if <b>true</b> an existing destination is restored when copying fails
         * @return returns true if file or folder is successfully copied
         */
        public static boolean copy(boolean fCreateLink, final File source, final File dest, boolean fRestoreOnFailure)
        throws IOException
        {
                String[]                        rgstrCLI        = null;
                RandomAccessFile                raIn            = null;
                RandomAccessFile                raOut           = null;
                // A buffer of about 1 MB per call, allocated before the early returns below.
                byte[]                          rgb             = new byte[1024000];
                long                            lTot            = 0;
                long                            lTotal          = 0;
                File                            fileTmp         = null;
                boolean                         fRun            = true;
                boolean                         fSuccess        = false;

                LogUtil.log(Level.FINER, "Copying <b>", source == null ? "-" : source.getPath(), "</b> to <b>", dest == null ? "-" : dest.getPath(), "</b>...");

                if (source != null && source.isDirectory())
                {
                        LogUtil.log(Level.FINER, "File is directory, copying full directory");
                        return copyFolder(fCreateLink, source, dest, fRestoreOnFailure);
                }
                else if (source.getPath().equals(dest.getPath()))
                {
                        LogUtil.log(Level.FINER, "The source and destination are the same file, no copying necessary");
                        return true;
                }

                lTotal = source.length();

                if (!fCreateLink && dest.exists() && fRestoreOnFailure)
                {
                        // If it already exists, make backup copy in case method fails and wants to restore original state
                        LogUtil.log(Level.FINER, "Destination file exists and restore on failure is set, creating temp file...");
                        try
                        {
                                fileTmp = createTempFile("Copy", ".tmp");
                                if (!move(dest, fileTmp, false))
                                {
                                        LogUtil.log(Level.FINER, "Temporary restoration file could not be created");
                                        fileTmp = null;
                                }
                                else
                                {
                                        LogUtil.log(Level.FINER, "Temporary restoration file is created");
                                }
                        }
                        catch (IOException e)
                        {
                                LogUtil.log(Level.WARNING, "Creation of temporary restoration file failed", e);
                        }
                }

                if (dest.exists())
                {
                        LogUtil.log(Level.FINER, "Deleting destination file before copying");
                        dest.delete();
                }

                try
                {
                        if (!fCreateLink)
                        {
                                raIn = new RandomAccessFile(source, "r");
                                // "rw" does not truncate, but dest was deleted above. setLength
                                // below still cuts off any stale tail left if the delete failed.
                                raOut = new RandomAccessFile(dest, "rw");

                                while (fRun)
                                {
                                        int    iRead = raIn.read(rgb);

                                        if (iRead == -1)
                                        {
                                                fRun = false;
                                                break;
                                        }

                                        lTot += iRead;
                                        raOut.write(rgb, 0, iRead); // write
                                }

                                if (lTot - lTotal != 0)
                                {
                                        LogUtil.log(Level.FINER, "Bytes copied: ", lTot, ", source file: ", lTotal, ", difference: ", lTot - lTotal);
                                }

                                // Trims the output to exactly the bytes written, so leftover
                                // content from an old file never survives.
                                raOut.setLength(lTot);
                                fSuccess = (lTot == lTotal);
                        }
                        else
                        {
                                LogUtil.log(Level.FINER, "Creating link");
                                if (OSUtil.isWindows())
                                {
                                        // Windows shortcut
                                        rgstrCLI = CommonUtil.executeCLI("cmd", "/c",  new File("Shortcut.exe").getPath(), "/A:C", "/T:" + source.getPath(), "/F:" + dest.getPath() + (dest.getName().endsWith(".lnk") ? "" : ".lnk"));
                                        fSuccess = "0".equals(rgstrCLI[0]);
                                }
                                else
                                {
                                        // Linux / MacOS X
                                        rgstrCLI = CommonUtil.executeCLI("ln", "-s", source.getPath(), dest.getPath());
                                        fSuccess = "0".equals(rgstrCLI[0]);
                                }

                                if (!fSuccess)
                                {
                                        throw new IOException("[" + rgstrCLI[0] + "] out: " + rgstrCLI[1] + ", err: " + rgstrCLI[2]);
                                }
                        }
                }
                catch (IOException e)
                {
                        LogUtil.log(Level.SEVERE, "Copying failed", e);
                }
                finally
                {
                        try
                        {
                                // raIn and raOut stay null for links and for open failures. The
                                // resulting NullPointerException is caught and ignored.
                                raIn.close();
                        }
                        catch (Exception e)
                        {
                                // Ignored, stream may not have been opened
                        }
                        raIn = null;

                        try
                        {
                                raOut.close();
                        }
                        catch (Exception e)
                        {
                                // Ignored, stream may not have been opened
                        }
                        raOut = null;
                }

                // If copy did go wrong
                if (!fCreateLink && !fSuccess)
                {
                        // Moves back if necessary
                        LogUtil.log(Level.FINER, "Not complete copying, moving back restoration file");
                        if (fileTmp != null && fileTmp.exists())
                        {
                                move(fileTmp, dest, false);
                        }
                }

                if (fileTmp != null && fileTmp.exists())
                {
                        LogUtil.log(Level.FINER, "Deletes restoration file");
                        fileTmp.delete();
                }

                LogUtil.log(Level.FINER, "Copying <b>", source == null ? "-" : source.getPath(), "</b> to <b>", dest == null ? "-" : dest.getPath(), "</b>", fSuccess ? " is successfully done" : " failed" );

                rgstrCLI        = null;
                raIn            = null;
                raOut           = null;
                rgb             = null;
                fileTmp         = null;
                return fSuccess;
        }


        /**
         * Copies entire <b>source</b> folder into folder <b>dest</b>
         * 
         * @param source source folder
         * @param dest destination file
         * @return <b>true</b> if all files and folders has been copied
         *
         */
        public static boolean copyFolder(IFileItem source, IFileItem dest, boolean fCreateLink, boolean fRestoreOnFailure, Logger logger)
        throws IOException
        {
                String[]                      rgstrCLI         = null;
                String[]                      rgstr           = null;
                boolean                       fRes            = true;

                if (source != null && !source.isDirectory())
                {
                        return false;
                }

                // With a null source, the test above lets it through and this line throws
                // NullPointerException.
                rgstr = source.listFileNames();
                // In link mode, only the folder itself is linked, and the loop below does not
                // visit its children. In copy mode, the destination folder is created first.
                if (fCreateLink)
                {
                        if (!source.isInCloud() && !dest.isInCloud())
                        {
                                if (OSUtil.isMacOSX() || OSUtil.isLinux())
                                {
                                        rgstrCLI = CommonUtil.executeCLI("ln", "-s", source.getFilePath(), dest.getFilePath());
                                        fRes    = "0".equals(rgstrCLI[0]);
                                }
                                else
                                {
                                        // Windows shortcut
                                        rgstrCLI = CommonUtil.executeCLI("cmd", "/c",  new File("Shortcut.exe").getPath(), "/A:C", "/T:" + source.getFilePath(), "/F:" + dest.getFilePath() + (dest.getFileName().endsWith(".lnk") ? "" : ".lnk"));
                                        fRes = "0".equals(rgstrCLI[0]);
                                }
                        }
                }
                else if (!dest.fileExists() && !dest.mkdirs())
                {
                        return false;
                }

                int       i = 0;
                IFileItem fileTmp;
                // Stops at the first child that fails, so later children are never copied and the
                // result is false.
                while (!fCreateLink && i < rgstr.length && fRes)
                {
                        fileTmp = source.appendFileName(rgstr[i]);
                        // Recursion goes through copy, so sub folders come back here through its
                        // directory branch.
                        fRes = fRes && copy(fileTmp, dest.appendFileName(rgstr[i]), fCreateLink, fRestoreOnFailure, logger);
                        i++;
                }

                rgstrCLI        = null;
                rgstr           = null;
                fileTmp         = null;
                return fRes;
        }

        /**
         * Copies entire <b>source</b> folder into folder <b>dest</b>
         * 
         * @param source source folder
         * @param dest destination folder (required)
         * @return <b>true</b> if all files and folders has been copied
         *
         */
        public static boolean copyFolder(boolean fCreateLink, File source, File dest, boolean fRestoreOnFailure)
        throws IOException
        {
                String[]        rgstrCLI        = null;
                String[]        rgstr           = null;
                boolean         fRes            = true;

                if (source != null && !source.isDirectory())
                {
                        return false;
                }

                // list returns null on an I/O error, which makes the rgstr.length check below
                // throw.
                rgstr = source.list();
                if (fCreateLink)
                {
                        if (OSUtil.isWindows())
                        {
                                // Windows shortcut
                                rgstrCLI = CommonUtil.executeCLI("cmd", "/c",  new File("Shortcut.exe").getPath(), "/A:C", "/T:" + source.getPath(), "/F:" + dest.getPath() + (dest.getName().endsWith(".lnk") ? "" : ".lnk"));
                                fRes    = "0".equals(rgstrCLI[0]);
                        }
                        else
                        {
                                // Linux / MacOS X
                                rgstrCLI = CommonUtil.executeCLI("ln", "-s", source.getPath(), dest.getPath());
                                fRes    = "0".equals(rgstrCLI[0]);
                        }
                }
                else if (!dest.exists() && !dest.mkdirs())
                {
                        return false;
                }

                int     i = 0;
                File    fileTmp;
                while (!fCreateLink && i < rgstr.length && fRes)
                {
                        fileTmp = new File(source, rgstr[i]);
                        fRes = fRes && copy(fCreateLink, fileTmp, new File(dest, rgstr[i]), fRestoreOnFailure);
                        i++;
                }

                rgstrCLI        = null;
                rgstr           = null;
                fileTmp         = null;

                return fRes;
        }

        /**
 *
         * Creates temporary file in temp file folder
         *
         * @param strStart prefix for file name after temp files prefix
         * @param strEnd file extension
 */
        public static File createTempFile(String strStart, String strEnd)
        throws IOException
        {
                File      file      = null;
                // Keeps the generated name near 32 characters but never gives the random part
                // fewer than 6 characters. For example, "Copy" and ".tmp" give 32 - 4 - 4 = 24
                // random characters, and a 30-character prefix still gets 6.
                int       iUUIDLength   = Math.max(6, 32 - (strStart == null ? 0 : strStart.length()) - (strEnd == null ? 0 : strEnd.length()));

                // Regenerates names until one does not exist yet. The file itself is not created,
                // so the caller gets only an unused path.
                do
                {
                        file = getTempFolder();
                        if (file == null)
                        {
                                // Breaks with null only when getTempFolder returns null, which the
                                // shown code never does, since it falls back to java.io.tmpdir.
                                break;
                        }
                        file = new File(file, getTempFilePrefix() + (strStart == null ? "" : strStart) + CommonUtil.createUUID(iUUIDLength) +
                                (strEnd == null ? "" : strEnd));
                }
                while (file.exists());

                return file;
        }

        /**
         * Creates temporary folder in temp folder
         * 
         * @param strStart
         * @param strEnd
         * @return
         * @throws IOException 
         */
        public static File createTempFolder(String strStart, String strEnd)
                throws IOException
        {
                // createTempFile only picks a free name, so delete here usually finds nothing. The
                // name is then reused for the folder.
                File    file    = createTempFile(strStart, strEnd);

                delete(file);
                file = new File(file.getParentFile(), file.getName());

                file.mkdirs();

                return file;
        }

        /**
         * Deletes file or folder and all sub files and folders
         * @param source
         * @return 
         */
        public final static boolean delete(final File source)
        {
                // A null File throws here. Only the Path overload checks for null.
                return delete(source.toPath());
        }

        /**
         * Deletes file or folder and all sub files and folders
         * @param path
         * @return 
         */
        public final static boolean delete(final Path path)
        {
                if (path == null)
                {
                        return false;
                }

                // Returns false for a missing path, so deleting something that does not exist
                // counts as failure.
                if (!Files.exists(path))
                {
                        return false;
                }

                if (Files.isDirectory(path))
                {
                        return doDeleteFolder(path);
                }

                return doDeleteFile(path);
        }

        public static String deslashify(String strSource)
        {
                int     iIndex    = 0;

                if (strSource != null)
                {
                        do
                        {
                                // Searches from the last hit. Each backslash becomes one "/", so
                                // the length is unchanged and no character is skipped. For
                                // example, "a\\b\\c" becomes "a/b/c".
                                iIndex = strSource.indexOf("\\", iIndex);
                                if (iIndex != -1)
                                {
                                        strSource = strSource.substring(0, iIndex) + "/" + strSource.substring(iIndex + 1);
                                }
                        }
                        while (iIndex != -1);
                }
                return strSource;
        }

        private final static boolean doDeleteFile(Path path)
        {
                try
                {
                        LogUtil.log(Level.FINER, "Deletes file <b>", path, "</b>");
                        return Files.deleteIfExists(path);
                }
                catch (IOException e)
                {
                        LogUtil.log(Level.WARNING, e, "Unable to delete file ", path.normalize().toString());
                }
                return false;
        }

        private final static boolean doDeleteFolder(Path path)
        {
                // A one-element array, so the value can still be changed from code that needs an
                // effectively final variable.
                boolean[]       rgSuccess       = new boolean[] { true };

                try
                {
                        List<Path>      lstP    = new ArrayList<>();

                        // The walk yields the root first, then parents before their children.
                        // Collecting the whole list before deleting keeps the walk from seeing
                        // entries disappear under it.
                        Files.walk(path).forEach((pathTmp1) ->
                        {
                                lstP.add(pathTmp1);
                        });

                        for (Path pathTmp: lstP)
                        {
                                // Entries inside already deleted sub folders are skipped
                                if (!pathTmp.equals(path) && Files.exists(pathTmp) && !delete(pathTmp))
                                {
                                        rgSuccess[0] = false;
                                }
                        }

                        // Throws when the folder is not empty, for example if a child could not be
                        // deleted. The catch then records the failure.
                        Files.delete(path);
                }
                catch (IOException e)
                {
                        LogUtil.log(Level.WARNING, "Unable to walk through file tree or delete folder ", path.normalize().toString(), e);
                        rgSuccess[0] = false;
                }

                return rgSuccess[0];
        }

        /**.
         * Returns cache folder.
         * The folder pointed out in returned File is the actual folder.
         *@return .
         */
        public static File getCacheFolder()
        {
                if (getFolderManager() != null)
                {
                        return getFolderManager().getCacheFolder();
                }
                else
                {
                        return null;
                }
        }

        /**
         * .
         * Returns application folder manager
         * @return .
         */
        public static IFolderManager getFolderManager()
        {
                return mmgrFolder;
        }

        /**
         *.
         * Returns lib folder.
         * The folder pointed out in returned File is the actual folder.
         *@return .
         */
        public static File getLibFolder()
        {
                if (getFolderManager() != null)
                {
                        return getFolderManager().getLibFolder();
                }
                else
                {
                        return null;
                }
        }

        /**
         * .
         * Returns log folder.
         * The folder pointed out in returned File is the actual folder.
         * @return .
         */
        public static File getLogFolder()
        {
                if (getFolderManager() != null)
                {
                        return getFolderManager().getLogFolder();
                }
                else
                {
                        return null;
                }
        }

        /**
         * Returns file stem, which is the file name without extension.
         * The extension point "." is not included.
         * @param strFileName
         * @return
         */
        public static String getStem(String strFileName)
        {
                // The stem is cut at the last ".", so "a.b.txt" gives "a.b". The index comes from
                // the untrimmed name, so leading spaces shift the cut. For example, " ab.c" gives
                // "ab." after trimming.
                return strFileName.indexOf(".") == -1 ? strFileName.trim() : strFileName.trim().substring(0, strFileName.lastIndexOf("."));
        }

        /**.
         * Returns temp files prefix
         */
        public static String getTempFilePrefix()
        {
                String  strPrefix = "";
                if (getFolderManager() != null)
                {
                        strPrefix = getFolderManager().getTempFilePrefix();
                }
                // A null prefix becomes "", so temp names never contain "null".
                return strPrefix == null ? "" : strPrefix;
        }

        /**.
         * Returns temporary files folder based on application folder manager
         *@return .
         */
        public static File getTempFolder()
        {
                File    file    = null;
                if (getFolderManager() != null)
                {
                        file = getFolderManager().getTempFolder();
                }
                // Falls back to java.io.tmpdir when there is no manager or it has no temp folder,
                // so the result is never null.
                return file == null ? new File(System.getProperty("java.io.tmpdir")) : file;
        }

        /**
         * Returns whether <b>source</b> is a file with the zip extension
         *  
         * @param source
         * @return 
         */
        public static boolean isZip(IFileItem source)
        {
                // The match ignores case, so "A.ZIP" counts. Folders are never zip files, whatever
                // their name.
                if (source.isFile() && "zip".equals(StringUtil.fileExtension(source.getFileName()).toLowerCase()))
                {
                        return true;
                }
                return false;
        }

        /**
         * Returns whether file / folder shall be considered as hidden
         * @param file
         * @return 
         */
        public static boolean isHidden(IFileItem file)
        {
                // Combines the platform hidden flag, name prefixes and fixed folder names. The
                // folder names apply only to directories.
                String  strName = file.getFileName();
                boolean         fRes = file.isHidden();

                fRes = fRes || isHiddenFileName(strName);
                if (file.isDirectory())
                {
                        fRes = fRes || isHiddenFolderName(strName);
                }
                strName         = null;

                return fRes;
        }

        public static boolean isHiddenFileName(String strName)
        {
                boolean         fRes = strName.startsWith(".");

                fRes = fRes || strName.startsWith("__MACOSX");

                return fRes;
        }

        public static boolean isHiddenFolderName(String strName)
        {
                boolean         fRes = strName.equals("Network Trash Folder");

                fRes = fRes || strName.equals("Temporary Items");
                fRes = fRes || strName.equals("TheFindByContentFolder");
                fRes = fRes || strName.equals("TheVolumeSettingsFolder");

                return fRes;
        }

        public static boolean isHidden(File file)
        {
                String  strName = file.getName();
                boolean         fRes = file.isHidden();

                fRes = fRes || strName.startsWith(".");
                fRes = fRes || strName.startsWith("__MACOSX");

                if (file.isDirectory())
                {
                        fRes = fRes || strName.equals("Network Trash Folder");
                        fRes = fRes || strName.equals("Temporary Items");
                        fRes = fRes || strName.equals("TheFindByContentFolder");
                        fRes = fRes || strName.equals("TheVolumeSettingsFolder");
                }
                strName         = null;

                return fRes;
        }

        /**
         * 
         * Moves <b>source</b> to <b>dest</b>
         * 
         * @param source source <seealso>se.obmevo.IFileItem</seealso>
         * @param dest destination <seealso>se.obmevo.IFileItem</seealso>
         * @param fRestoreOnFailure if <b>true</b>, a backup copy of existing destination file will be created
         * @return <b>true</b> if file or folder is moved successfully
         */
        public static boolean move(IFileItem source, IFileItem dest, boolean fRestoreOnFailure, Logger logger)
                throws IOException
        {
                IFileItem         fileTmp      = null;
                boolean           fSuccess     = false;
                // The modification time is read before anything changes, so the copy fallback can
                // restore it on dest.
                long              lmod         = source == null ? 0L : source.lastModified();

                if (source == null || !source.fileExists())
                {
                        LogUtil.log(logger, Level.WARNING, "Source <b>", source, "</b> can not be found");
                        return false;
                }

                if (dest == null)
                {
                        LogUtil.log(logger, Level.WARNING, "Destination is null");
                        return false;
                }

                if (source.isDirectory())
                {
                        LogUtil.log(logger, Level.WARNING, "Source is a folder, trying to move complete folder");
                        return moveFolder(source, dest, fRestoreOnFailure, logger);
                }
                else if (source.getFilePath().equals(dest.getFilePath()))
                {
                        LogUtil.log(logger, Level.WARNING, "Source and destination is the same!");
                        return true;
                }

                if (dest.fileExists())
                {
                        LogUtil.log(logger, Level.FINER, "Destination already exists! (" + dest.fileSize() + " bytes)");
                }
                // mkdirs is called on dest itself and not on its parent, so an absent dest may be
                // created as a folder here.
                dest.mkdirs();

                if (dest.fileExists() && !dest.isInCloud() && fRestoreOnFailure)
                {
                        LogUtil.log(logger, Level.FINER, "Destination wants to be restored on failure, making safety copy");
                        // Safety copy
                        try
                        {
                                fileTmp  = new FileItem(createTempFile("BFU", ".tmp"));
                                // The rename result is not checked. If it fails, fileTmp still
                                // points at a path that does not exist, and the restore move below
                                // then returns false.
                                dest.getLocalFile().renameTo(fileTmp.getLocalFile());
                        }
                        catch (Exception e)
                        {
                                LogUtil.log(logger, Level.WARNING, "Destination safety copy failed", e);
                                fileTmp  = null;
                        }
                }

                if (source.renameTo(dest))
                {
                        LogUtil.log(logger, Level.FINER, "Source rename succeeded");
                        fSuccess = true;
                }
                else
                {
                        LogUtil.log(logger, Level.FINER, "Simple rename of source failed, copying and deleting instead");
                        // Copy is called without a backup because the backup was already made
                        // above. dest gets the original timestamp only on this path, since rename
                        // keeps it.
                        if (copy(source, dest, false, false, logger))
                        {
                                LogUtil.log(logger, Level.FINER, "Source has been copied to destination, deleting source");
                                fSuccess = true;
                                dest.setLastModifiedTime(lmod);
                                if (!source.deleteFile())
                                {
                                        LogUtil.log(logger, Level.WARNING, "Source could not be deleted!");
                                }
                        }
                }

                // The restore is attempted only when fileTmp was set. A failed rename-to-temp
                // gives the same result as having no backup.
                if (!fSuccess && fileTmp != null)
                {
                        LogUtil.log(logger, Level.FINER, "Restoring safety backup of source since move failed");
                        // Moves the backup back into place. Since the backup is a plain file, this
                        // goes through the file branch.
                        move(fileTmp, dest, false, logger);
                }

                try
                {
                        if (fileTmp != null)
                        {
                                fileTmp.deleteFile();
                        }
                }
                catch (Exception e)
                {
                        // Ignored, temporary file is only a leftover
                }

                return fSuccess;
        }

        /**
         * Moves <b>source</b> to <b>dest</b>
         * 
         * @param source source file
         * @param dest destination file
         * @return <b>true</b> if file or folder is moved successfully
         */
        public static boolean move(File source, File dest)  throws IOException
        {
                return move(source, dest, false);
        }

        /**
         * Moves <b>source</b> to <b>dest</b>
         * 
         * @param source source file
         * @param dest destination file
         * @param fRestoreOnFailure if <b>true</b> a backup copy of existing destination file will be created
         * @return <b>true</b> if file or folder is moved successfully
         */
        public static boolean move(File source, File dest, boolean fRestoreOnFailure)
                throws IOException
        {
                File        fileTmp         = null;
                boolean     fSuccess        = false;
                long        lmod            = source == null ? 0L : source.lastModified();

                if (source == null || !source.exists())
                {
                        LogUtil.log(Level.WARNING, "Source file ", source == null ? "-" : source.getPath(), " can not be found");
                        return false;
                }

                if (dest == null)
                {
                        LogUtil.log(Level.WARNING, "Destination file is null");
                        return false;
                }

                if (source.isDirectory())
                {
                        return moveFolder(source, dest, fRestoreOnFailure);
                }
                else if (source.getPath().equals(dest.getPath()))
                {
                        LogUtil.log(Level.WARNING, "Source file and destination file is the same! ", source.getPath());
                        return true;
                }

                LogUtil.log(Level.FINER, "Moving file <b>", source.getPath(), "</b> (", source.length(), " bytes) to <b>", dest.getPath(),
                        "</b><br />Source file access rights: ", source.canRead() ? "R" : "-", source.canWrite() ? "W" : "-", source.canExecute() ? "X" : "-",
                        "<br />Destination folder access rights: ", dest == null || dest.getParentFile() == null ? "No destination folder" :
                        (dest.getParentFile().canRead() ? "R" : "-") + (dest.getParentFile().canWrite() ? "W" : "-") + (dest.getParentFile().canExecute() ? "X" : "-"));

                if (dest.exists())
                {
                        LogUtil.log(Level.FINER, "Destination file already exists! (", dest.length(), " bytes)");
                }
                // The parent must exist before rename or copy. getParentFile is null for a bare
                // name, which makes this throw.
                dest.getParentFile().mkdirs();

                if (dest.exists() && fRestoreOnFailure)
                {
                        LogUtil.log(Level.FINER, "Destination file wants to be restored on failure, making safety copy");
                        // Safety copy
                        try
                        {
                                fileTmp = createTempFile("Restore", ".tmp");
                                // As in the IFileItem version, the rename result is ignored, so
                                // the backup may be missing.
                                dest.renameTo(fileTmp);
                        }
                        catch (IOException e)
                        {
                                LogUtil.log(Level.WARNING, "Destination file safety copy failed", e);
                                fileTmp  = null;
                        }
                }

                if (source.renameTo(dest))
                {
                        LogUtil.log(Level.FINER, "Rename of source file succeeded");
                        fSuccess = true;
                }
                else
                {
                        LogUtil.log(Level.FINER, "Simple rename of source file failed, copying and deleting instead.");
                        // fRestoreOnFailure is passed on, but dest was already renamed away, so
                        // copy has nothing left to back up.
                        if (copy(source, dest, fRestoreOnFailure))
                        {
                                LogUtil.log(Level.FINER, "Source file has been copied to destination, deleting source file");
                                fSuccess = true;
                                dest.setLastModified(lmod);
                                // delete returns false for a missing source and for a partial
                                // folder removal. Either way this only logs, and the move still
                                // counts as successful.
                                if (!delete(source))
                                {
                                        LogUtil.log(Level.WARNING, "Source file could not be deleted!");
                                }
                        }
                        else
                        {
                                LogUtil.log(Level.WARNING, "Failed to copy!");
                        }
                }

                if (!fSuccess)
                {
                        if (fileTmp != null)
                        {
                                LogUtil.log(Level.FINER, "Restoring safety backup of source file since move failed");
                                move(fileTmp, dest, false);
                        }
                }

                if (fileTmp != null)
                {
                        delete(fileTmp);
                }

                return fSuccess;
        }

        protected static boolean moveFolder(IFileItem source, IFileItem dest, boolean fRestoreOnFailure, Logger logger)
                throws IOException
        {
                long        lmod    = 0;

                if (source == null || !source.fileExists())
                {
                        return false;
                }

                lmod    = source.lastModified();

                if (source.isFile())
                {
                        return move(source, dest, fRestoreOnFailure, logger);
                }

                // When dest is an existing file, copyWithParent gives the item to use instead. Its
                // exact result depends on IFileItem.
                if (dest.fileExists() && dest.isFile())
                {
                        dest = dest.copyWithParent();
                }

                if (source.renameTo(dest))
                {
                        // Rename succeeded
                        return true;
                }
                else
                {
                        // The two-argument copy gives no link and restore on failure. Its result
                        // decides whether the source tree is deleted.
                        if (copy(source, dest))
                        {
                                dest.setLastModifiedTime(lmod);
                                // Source is deleted only after a full copy, so a failed copy
                                // leaves the source untouched.
                                return source.deleteFile();
                        }
                        else
                        {
                                return false;
                        }
                }
        }


        protected static boolean moveFolder(File source, File dest, boolean fRestoreOnFailure)
                throws IOException
        {
                long        lmod    = 0;

                if (source == null || !source.exists())
                {
                        LogUtil.log(Level.WARNING, "Source folder ", source == null ? "-" : source.getPath(), " can not be found");
                        return false;
                }

                lmod    = source.lastModified();

                if (source.isFile())
                {
                        return move(source, dest, fRestoreOnFailure);
                }

                // When the destination is a file, the folder is moved onto that file's parent
                // folder instead.
                if (dest.exists() && dest.isFile())
                {
                        // Destination is a file, use its parent folder instead
                        dest = new File(dest.getParent());
                }

                if (source.renameTo(dest))
                {
                        // Rename succeeded
                        return true;
                }
                else
                {
                        if (copy(source, dest))
                        {
                                dest.setLastModified(lmod);
                                // Returns whether the recursive delete fully succeeded, even
                                // though the copy is already complete.
                                return delete(source);
                        }
                        else
                        {
                                return false;
                        }
                }
        }

        /**
         * Reads bytes from <b>file</b> as UTF-8 and returns them as a <b>String</b>
         * 
         * @param file file to read from
         * @return the read string
         */
        public static String read(IFileItem file)
        throws IOException
        {
                return read(file, "UTF-8");
        }

        /**
         * Reads bytes from <b>file</b> as character encoding <b>strEnc</b> and returns them as a <b>String</b>
         * 
         * @param file file to read from
         * @param strEnc character encoding
         * @return the read string
         */
        public static String read(IFileItem file, String strEnc)
                throws IOException
        {
                return new String(readChars(file, strEnc));
        }

        /**
         * Reads bytes from <b>file</b> and returns them as a <b>char[]</b>
         * 
         * @param file
         * @param strEnc
         * @return
         * @throws IOException
         */
        public static char[] readChars(IFileItem file, String strEnc)
                throws IOException
        {
                InputStream is = file.inputStream();
                if (is == null)
                {
                        throw new IOException("Could not open input stream to " + file);
                }

                InputStreamReader  input     = null;
                // The buffer is sized from the byte count. A character never takes fewer bytes
                // than one char in this decoding, so the buffer is large enough. The cast to int
                // limits this to files under 2 GB.
                char[]           rgch       = new char[ (int)file.fileSize() ];
                int              iRead      = 0;
                int              iOffset    = 0;

                try
                {
                        input   = is == null ? null : new InputStreamReader(is, strEnc == null ? "UTF-8" : strEnc);

                        iRead   = input.read( rgch, iOffset, rgch.length - iOffset );
                        // The loop stops when read returns 0, which happens once the buffer is
                        // full, or -1 at end of stream. A file that grows after fileSize was taken
                        // is cut at the original size.
                        while ( iRead > 0 )
                        {
                                iOffset         += iRead;
                                iRead           = input.read( rgch, iOffset, rgch.length - iOffset );
                        }

                        // Trims the buffer to the number of chars actually decoded. For example, a
                        // 10-byte UTF-8 file holding two 3-byte characters and 4 ASCII bytes
                        // yields 6 chars, not 10.
                        rgch            = Arrays.copyOf( rgch, iOffset );
                }
                finally
                {
                        try
                        {
                                if (input != null)
                                {
                                        input.close();
                                }
                        }
                        catch (Exception e)
                        {
                                // Ignored, reading is done
                        }

                        input   = null;
                }

                return rgch;
        }


        /**
         * Reads bytes from <b>file</b> as UTF-8 and returns them as a <b>String</b>
         * 
         * @param file
         * @return
         * @throws IOException 
         *
         */
        public static String readFile(File file)
        throws IOException
        {
                return readFile( file, "UTF-8" );
        }

        /**
         * Reads bytes from <b>file</b> as character encoding <b>strEnc</b> and returns them as a <b>String</b>
         * 
         * @param file
         * @param strEnc
         * @return
         * @throws IOException 
         *
         */
        public static String readFile(File file, String strEnc)
        throws IOException
        {
                return new String(readFileChars(file, strEnc));
        }

        /**
         * 
         * Reads bytes from <b>file</b> and returns them as a <b>char[]</b>
         * 
         * @param file
         * @param strEnc
         * @return
         * @throws IOException 
         *
         */
        public static char[] readFileChars(File file, String strEnc)
        throws IOException
        {
                InputStreamReader  input     = new InputStreamReader( new FileInputStream( file ), strEnc == null ? "UTF-8" : strEnc );
                // The same sizing rule applies here: the byte length is an upper bound on the char
                // count for the encodings used.
                char[]           rgch       = new char[ (int)file.length() ];
                int              iRead      = 0;
                int              iOffset    = 0;

                iRead = input.read( rgch, iOffset, rgch.length - iOffset );
                while( iRead > 0 )
                {
                        iOffset         += iRead;
                        iRead           = input.read( rgch, iOffset, rgch.length - iOffset );
                }

                rgch            = Arrays.copyOf( rgch, iOffset );
                
                // This stream is not closed when read throws, because there is no finally block
                // here.
                input.close();
                input = null;

                return rgch;
        }

        /**.
         * Sets folder manager used by the application
         *@param mgr .
         */
        public static void setFolderManager(IFolderManager mgr)
        {
                mmgrFolder = mgr;
        }

        /**
         * Unzips a zip file into folder <b>dest</b>.
         * If folder e.g. e:\root\data.zip will be unzipped into
         * folder e:\dest all files and folders inside data.zip
         * will be unziped into e:\dest folder. The data.zip
         * folder itself will not be created.
         * 
         * @param fileZip source zip file
         * @param fileDest destination folder
         * @param listenerProgress progress listener, may be <b>null</b>
         * @return returns the unzipped files and folders
         */
        public static List<IFileItem> unzip(IFileItem fileZip, IFileItem fileDest, ProgressListener listenerProgress)
        throws IOException
        {
                // fileZip's stream is handed over and closed by unzip.
                return unzip( fileZip.inputStream(), fileDest, listenerProgress );
        }

        /**
         * Unzips a zip stream into folder <b>dest</b>.
         * If folder e.g. e:\root\data.zip will be unzipped into
         * folder e:\dest all files and folders inside data.zip
         * will be unziped into e:\dest folder. The data.zip
         * folder itself will not be created.
         * 
         * @param is source zip stream
         * @param fileDest destination folder
         * @param listenerProgress progress listener, may be <b>null</b>
         * @return returns the unzipped files and folders
         */
        public static List<IFileItem> unzip(InputStream is, IFileItem fileDest, ProgressListener listenerProgress)
        throws IOException
        {
                return unzip( is, fileDest, listenerProgress, null );
        }

        public static List<IFileItem> unzip(InputStream is, IFileItem fileDest, ProgressListener listenerProgress, Logger logger)
        throws IOException
        {
                // The returned stream wraps is, and unzip closes it at the end, which also closes
                // the caller's stream.
                return unzip(new ZipInputStream(is), fileDest, listenerProgress, logger );
        }

        public static List<IFileItem> unzip(ZipInputStream zis, IFileItem fileDest, ProgressListener listenerProgress, Logger logger)
        throws IOException
        {
                ZipEntry              ze              = null;
                String                strFileName     = null;
                IFileItem             fileUnzip       = null;
                OutputStream          fos             = null;
                List<IFileItem>       lstUnzipped     = new ArrayList<>();
                byte[]                rgb             = new byte[8192];
                int                   len             = 0;
                long                  lUnzipped       = 0;

                LogUtil.log(logger, Level.FINER, "Unzipping to ", fileDest.getFilePath());

                ze = zis.getNextEntry();
                LogUtil.log(logger, Level.FINER, "Has first entry: ", ze);

                while (ze != null)
                {
                        strFileName = ze.getName();
                        // Add restriction to remove any files starting with "." including .DS_Store
                        if ((!ze.isDirectory() || !isHiddenFolderName(strFileName)) && (ze.isDirectory() || !isHiddenFileName(strFileName)))
                        {
                                fileUnzip = fileDest.appendFileName(strFileName);

                                // Entry names come from the archive, so a name such as "../x"
                                // would resolve outside fileDest. Both paths are canonicalised
                                // before the prefix test, so ".." segments and symbolic links are
                                // resolved first. Entries that fail the test are skipped and
                                // logged, and never written.
                                if (!isInsideFolder(fileDest.getLocalFile(), fileUnzip.getLocalFile()))
                                {
                                        LogUtil.log(logger, Level.WARNING, "Skipped zip entry outside destination folder <b>", strFileName, "</b>");
                                }
                                else if (!ze.isDirectory())
                                {
                                        // Folder may already be created by previous files in the zip file,
                                        // so the returned value is ignored.
                                        fileUnzip.getLocalFile().getParentFile().mkdirs();// Local file so we may use mkdirs

                                        // The stream is opened with false, which suggests
                                        // overwrite rather than append. It is closed after each
                                        // entry, so no handle stays open while the loop moves on.
                                        fos = fileUnzip.outputStream(false);

                                        // Reads until the current entry is exhausted, where read
                                        // returns -1. The running total covers all entries, so
                                        // progress is cumulative, and -1 is passed as the total
                                        // because it is unknown until the end.
                                        while ((len = zis.read(rgb)) > 0)
                                        {
                                                lUnzipped += len;

                                                if (listenerProgress != null)
                                                {
                                                        listenerProgress.progress(fileDest, lUnzipped, -1);
                                                }

                                                fos.write(rgb, 0, len);
                                        }

                                        fos.close();
                                        LogUtil.log(logger, Level.FINER, "Unzipped file <b>", fileUnzip.getFilePath(), "</b>");
                                        lstUnzipped.add(fileUnzip);
                                }
                                else
                                {
                                        // Folder may already be created by previous files in the zip file,
                                        // so the returned value is ignored.
                    
                                        fileUnzip.mkdirs();

                                        LogUtil.log(logger, Level.FINER, "Unzip created folder <b>", fileUnzip.getFilePath(), "</b>");
                                        lstUnzipped.add(fileUnzip);
                                }
                        }
                        ze = zis.getNextEntry();
                }

                if ( listenerProgress != null )
                {
                        // The final call reports the total as both done and expected, which
                        // signals completion to the listener.
                        listenerProgress.progress(fileDest, lUnzipped, lUnzipped);
                }

                // Close runs only on success. An exception part way through leaves both the zip
                // stream and the open entry stream unclosed.
                zis.closeEntry();
                zis.close();

                ze              = null;
                strFileName     = null;
                fileUnzip       = null;
                fos             = null;
                rgb             = null;

                return lstUnzipped;
        }

        /**
         * Compares canonical paths with Path.startsWith, which matches whole name elements. For
         * example /a/bc does not count as inside /a/b. Canonicalising can throw IOException, and
         * that ends the unzip.
         */
        private static boolean isInsideFolder(File folder, File file)
        throws IOException
        {
                Path    pathFolder      = folder.getCanonicalFile().toPath();

                return file.getCanonicalFile().toPath().startsWith(pathFolder);
        }

        /**.
         * Writes bytes to file.
         *@param file .
         *@param rgb .
         *@param fAppend if <b>true</b> bytes will be added to the end of the file
         */
        public static void writeFileBytes(File file, byte[] rgb, boolean fAppend)
        throws IOException
        {
                if (file == null)
                {
                        return;
                }

                // The stream is not closed when write throws.
                BufferedOutputStream    output  =
                        new BufferedOutputStream(new FileOutputStream(file, fAppend));
                output.write(rgb);
                output.flush();
                output.close();
        }

        /**.
         * Writes string to file.
         *@param path .
         *@param str .
         *@param fAppend if <b>true</b> string will be added to the end of the file
         */
        public static void writeFile(Path path, String str, boolean fAppend)
        throws IOException
        {
                writeFile(path, str, StandardCharsets.UTF_8, fAppend);
        }

        /**.
         * Writes string to file.
         *@param path .
         *@param str .
         *@param chset .
         *@param fAppend if <b>true</b> string will be added to the end of the file
         */
        public static void writeFile(Path path, String str, Charset chset, boolean fAppend)
        throws IOException
        {
                if ( path != null && str != null )
                {
                    Charset     chsetFile       = chset == null ? StandardCharsets.UTF_8 : chset;

                    // CREATE with TRUNCATE_EXISTING or APPEND means a missing file is created
                    // either way.
                    try (BufferedWriter writer = Files.newBufferedWriter(path, chsetFile, StandardOpenOption.CREATE, fAppend ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING))
                    {
                        writer.write(str, 0, str.length());
                    }
                    catch ( IOException x )
                    {
                        // Write failures are printed and then passed on to the caller.
                        System.err.format("IOException: %s%n", x);
                        throw x;
                    }

                    chsetFile   = null;
                }
        }

        public static void zip(IFileItem fileSource, IFileItem fileDest, boolean fAddEmptyFolder)
        throws IOException
        {
                zip(fileSource, fileDest, fAddEmptyFolder, null);
        }

        /**
         * Zips <b>fileSource</b> with all its files and folders into zip file <b>fileDest</b>.
         * 
         * @param fileSource source file or folder
         * @param fileDest destination zip file
         */
        public static void zip(IFileItem fileSource, IFileItem fileDest, boolean fAddEmptyFolder, Logger logger)
        throws IOException
        {
                List<IFileItem> lstContent   = new ArrayList<>();

                lstContent.add(fileSource);
                zip(lstContent, fileDest, fAddEmptyFolder, logger);

                lstContent   = null;
        }

        public static void zip(List<? extends IFileItem> vfileSource, IFileItem fileDest, boolean fAddEmptyFolder, Logger logger)
        throws IOException
        {
                ZipOutputStream        zipOut         = null;
                OutputStream           output         = null;

                try
                {
                        // With a null stream, nothing is written, but closeOutputStream still
                        // runs.
                        output = fileDest.outputStream(false);
                        if (output != null)
                        {
                                zipOut = new ZipOutputStream(output);
    
                                int         iM = vfileSource.size();
                                for (int i = 0; i < iM; i++)
                                {
                                        addFileToZip("", vfileSource.get(i), zipOut, fAddEmptyFolder, logger);
                                }
                                zipOut.flush();
                        }
                }
                finally
                {
                        // zipOut.close runs before closeOutputStream, so the zip trailer is
                        // written while the stream is still open.
                        try
                        {
                                if (zipOut != null)
                                {
                                        zipOut.close();
                                }
                        }
                        catch (Exception e)
                        {
                                LogUtil.log(logger, Level.SEVERE, "Could not close output zip entry ", zipOut, e);
                        }

                        fileDest.closeOutputStream();
                }
                zipOut   = null;
                output   = null;
        }
}
