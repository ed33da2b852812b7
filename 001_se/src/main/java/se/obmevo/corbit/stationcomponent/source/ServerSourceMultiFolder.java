/*
 * Scans a set of hot folders, each on its own background thread, and adds every visible, non-empty
 * entry it finds to the shared detected-item list, tagged with the hot folder it was found under.
 * Each doScan call raises the scan thread ID and starts one ScanThread per readable folder with
 * that ID, and getCurrentThreadID reports the latest ID for the "scanner" key. Subfolders are
 * walked recursively when enabled. startHandle later turns a detected item into an FTFile whose
 * path is relative to that root folder. Old schedule properties are migrated when the model
 * properties are checked.
 */
package se.obmevo.corbit.stationcomponent.source;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.logging.Level;

import se.obmevo.ChecksumType;
import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.common.notification.FTWarning;
import se.obmevo.corbit.common.wcomponent.source.SourceMultiFolderModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerSource;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.core.util.ServerSourceUtil;
import se.obmevo.corbit.migrate.MigrationV6Util;
import se.obmevo.core.LUtil;

/**
 * ServerSourceMultiFolder
 */
public class ServerSourceMultiFolder extends SourceMultiFolderModel implements ServerSource, ThreadIDHolder
{
    private static final long serialVersionUID = 1L;
    
    /** {@inheritDoc} */
    @Override
    protected void checkModelPropertiesImpl()
    {
        String strOld = null;
        // The base class checks its properties first, and only then are the old schedule keys read
        // and migrated.
        super.checkModelPropertiesImpl();
        strOld = getModelProperty("scanSchedule", "");
        // Migration runs only when the old "scanSchedule" key holds text; a missing safety margin
        // counts as 10, and a non-numeric one makes Integer.parseInt throw.
        if (strOld.length() > 0) {
            setSchedule(MigrationV6Util.formatV6Schedule(strOld, ("true".equals(getModelProperty(".scanAtActivation", ""))),
                  Integer.parseInt(getModelProperty(".safetyMargin", "10"))));
            // Removing the old keys after the new schedule is set means a later check finds an
            // empty "scanSchedule" and does not migrate again.
            removeModelProperty("scanSchedule");
            removeModelProperty(".scanAtActivation");
            removeModelProperty(".safetyMargin");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String createChecksum(final Object object, final boolean fInitial)
    {
        try {
            // The SHA-256 checksum of the file's contents is the value later compared to see
            // whether a detected file has changed.
            return LUtil.checksum((File) object, ChecksumType.SHA_256);
        } catch (NoSuchAlgorithmException | IOException x) {
            // If hashing fails, every such file gets the same fixed checksum text, so its changes
            // can no longer be seen through the checksum.
            return "noChecksum";
        }
    }
    
    /**
     * Same order as the single-folder source: unreported items first, then oldest first when the
     * files are handled in modification time order, else by name.
     */
    @Override
    protected Comparator<? super SourceDetectedItem> createDetectedComparator()
    {
        // Items with different reported flags, or any pair when modification time order is off, go
        // to the base comparator; otherwise older files come first, e.g. times 100 and 200 put the
        // 100 item ahead.
        final Comparator<? super SourceDetectedItem> cmpName = super.createDetectedComparator();
        return (o1, o2) -> isHandlingInModTimeOrder() && o1.isReported() == o2.isReported()
                ? Long.compare(o1.getModificationTime(), o2.getModificationTime()) : cmpName.compare(o1, o2);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void doScan(final IWorkflowModel workflow)
    {
        // Just start the scan threads, will return immediately       
        File fileHot = null;
        // Each scan gets a new ID, so threads from an earlier scan carry a lower ID than the one
        // getCurrentThreadID now reports.
        SCAN_THREAD_ID++;
        for (String strPath : getHotfolderPaths()) {
            fileHot = new File(strPath); 
            // An unreadable folder raises a runtime warning and is skipped; the other folders are
            // still scanned.
            if (!fileHot.canRead()) {
                log(Level.SEVERE, "The hot folder can not be read: ", fileHot == null ? "-" : fileHot.getPath());
                fireError(new FTWarning(FTWarning.WARNING_HOTFOLDER_NOT_FOUND, FTWarning.AT_RUNTIME, fileHot == null ? "-" : fileHot.getPath(), this));
                continue;
            }
            // Start scan thread
            new ScanThread(SCAN_THREAD_ID, this, SCAN_THREAD_KEY, fileHot).start();
        }
        fileHot = null;
    }
    
    /**
     * Thread for scanning hotfolders
     */
    public class ScanThread extends LThread
    {       
        /** @param file The folder to scan */
        public ScanThread(final int iThreadID, final ThreadIDHolder manager, final String strThreadClass, final File file)
        {
            // The thread is named after the folder it scans and is placed in the thread group that
            // LUtil stores under "FTPSourceThread".
            super(iThreadID, manager, strThreadClass, new StringBuilder("Folder scan - ").append(file.getName()).toString(),
                    (ThreadGroup) LUtil.get("FTPSourceThread"));
            mfile = file;
        }
        
        /**
         * Recursive method for scans.
         * @param fileHot The folder to scan
         * @param strRootFolder The root folder of the scan
         * @throws InterruptedException
         */
        private void doScan(final File fileHot, final String strRootFolder) throws InterruptedException
        {
            String[] rgstrEntry = null;
            File fileTmp = null;
            SourceDetectedItem item = null;
            // Detected items are cleaned up before each folder is listed, in recursive calls as
            // well.
            ServerSourceUtil.cleanupDetectedItems((AWorkflowSourceModel) getThreadIDHolder());
            // Scan
            ServerSourceMultiFolder.this.log(Level.FINE, "Scans <b>", fileHot, "</b>");
            // Small pause for IO
            sleepAndCheck(5);
            // File.list returns null for a non-directory or on an I/O error; the count then
            // becomes 0 and nothing is scanned.
            rgstrEntry = fileHot == null ? null : fileHot.list();
            int iM = rgstrEntry == null ? 0 : rgstrEntry.length;
            for (int i = 0; i < iM; i++) {
                // The loop ends as soon as the source is no longer active, leaving the rest of the
                // folder unscanned.
                if (!CorbitServer.getSourceUtil().isActive(ServerSourceMultiFolder.this)) {
                    break;
                }
                try {
                    // Being interrupted while pausing between entries ends this folder's loop
                    // rather than the whole thread.
                    sleepAndCheck(3);
                } catch (InterruptedException x) {
                    break;
                }
                fileTmp = new File(fileHot, rgstrEntry[i]);
                // Skip invisible?
                if (isIgnoringInvisible() && LUtil.isHidden(fileTmp)) {
                    continue;
                }
                // Should zero sized files be ignored?
                if (isIgnoringZeroSized() && (fileTmp.isFile() ? fileTmp.length() == 0 : fileTmp.list() == null || fileTmp.list().length == 0)) {
                    ServerSourceMultiFolder.this.log(Level.FINE, createLogDiv(null, fileTmp, AWorkflowSourceModel.LogType.IGNORED, "File is zero sized!"));
                    continue;
                }
                // Register
                item = new SourceDetectedItem(fileTmp, fileTmp.getName(), strRootFolder, createChecksum(fileTmp, true), fileTmp.lastModified(),
                        getSchedule().getSafetyMargin());
                // Several scan threads share the detected-item list, so checking for a duplicate
                // and adding are done under its lock. An equal item that is already present is
                // kept, and the new one is dropped.
                synchronized (detectedItems()) {
                    if (!detectedItems().contains(item)) {
                        ServerSourceMultiFolder.this.log(Level.FINE, "Adds file to handle: ", fileTmp);
                        detectedItems().add(item);
                    } else {
                        ServerSourceMultiFolder.this.log(Level.FINER, "File is already detected: ", fileTmp);
                    }
                }
                // Recursive scan subfolders?
                if (fileTmp.isDirectory() && isScanSubfolders()) {
                    // The same root folder is passed down, so entries in subfolders keep the top
                    // hot folder as their root.
                    doScan(fileTmp, strRootFolder);
                }   
            }
            rgstrEntry = null;
            fileTmp = null;            
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void runImpl()
        {
            try {
                // The scanned folder's own path is the root folder for every item this thread
                // registers.
                doScan(mfile, mfile.getPath());
            } catch (InterruptedException x) {
                // Scan was interrupted
            }
        }
        
        /** The file to scan */
        private File mfile;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurrentThreadID(final String strThreadClass)
    {
        // Only the "scanner" key has an ID; any other key gets 0.
        if (SCAN_THREAD_KEY.equals(strThreadClass)) {
            return SCAN_THREAD_ID;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActive(final boolean fActive, final ServerWorkflowModel workflow)
    {
        CorbitServer.getSourceUtil().sourceActiveStateChanged(workflow, this, fActive);
    }
    
    /**
     * @param item {@inheritDoc}
     * @see se.obmevo.corbit.core.ServerSource#startHandle(se.obmevo.corbit.common.SourceDetectedItem)
     */
    @Override
    public void startHandle(final SourceDetectedItem item)
    {
        // The path from the root is the parent folder with the root prefix removed. For example,
        // root "/hot" and file "/hot/a/b.pdf" give "/a", and a file directly in the root gives "".
        // Errors are not caught here and reach the caller.
        FTFile fileHandle = new FTFile(((File) item.getObject()).getPath());
        fileHandle.setPathFromRoot(((File) item.getObject()).getParent().substring(item.getRootFolder().length()));
        fireHandleFile(fileHandle, item);
        fileHandle = null;
    }
    
    /** Holding scan thread id */
    private transient int SCAN_THREAD_ID = 0;
    /** Scan thread key */
    private transient String SCAN_THREAD_KEY = "scanner";
}
