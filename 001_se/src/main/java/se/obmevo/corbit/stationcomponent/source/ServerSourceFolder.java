package se.obmevo.corbit.stationcomponent.source;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import se.obmevo.ChecksumType;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.common.notification.FTWarning;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.source.SourceFolderModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerSource;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.core.util.ServerSourceUtil;
import se.obmevo.corbit.migrate.MigrationV6Util;
import se.obmevo.core.LUtil;

/**
 * Implementation of the folder source 
 */
public class ServerSourceFolder extends SourceFolderModel implements ServerSource
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Comparator used to sort detected items.
     * The list will have unreported items first, then on modification time or name.
     */
    public class SourceDetectedComparator implements Comparator<SourceDetectedItem>
    {
        /** @param source The source this comparator is for */
        public SourceDetectedComparator(final ServerSourceFolder source)
        {
            msource = source;
        }
        
        /**
         * @param o1 {@inheritDoc}
         * @param o2 {@inheritDoc}
         */
        @Override
        public int compare(final SourceDetectedItem o1, final SourceDetectedItem o2)
        {
            if (o1.isReported() != o2.isReported()) {
                // Reported (polled) items sort after unreported ones, so a negative result puts o1
                // first when only o2 is reported.
                return o1.isReported() ? 1 : -1;
            }
            // Equal reported state falls through to modification time (oldest first) or, when not
            // ordering by time, to plain name order, which is case sensitive.
            if (getSource().isHandlingInModTimeOrder()) {
                return Long.valueOf(o1.getModificationTime()).compareTo(Long.valueOf(o2.getModificationTime()));
            }
            return o1.getName().compareTo(o2.getName());
        }
        
        /**
         * @return The source
         */
        private ServerSourceFolder getSource()
        {
            return msource;
        }
        
        /** The source */
        private ServerSourceFolder msource;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkModelPropertiesImpl()
    {
        super.checkModelPropertiesImpl();
        String strOld = null;
        // An old "scanSchedule" property is folded into the current schedule once; the three old
        // keys are removed afterwards so the migration does not run again.
        strOld = getModelProperty("scanSchedule", "");
        if (strOld.length() > 0) {
            setSchedule(MigrationV6Util.formatV6Schedule(strOld, ("true".equals(getModelProperty(".scanAtActivation", ""))),
                    Integer.parseInt(getModelProperty(".safetyMargin", "10"))));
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
            // The checksum is a SHA-256 of the file contents, so a file still being written gives
            // a different value on each scan.
            return LUtil.checksum((File) object, ChecksumType.SHA_256);
        } catch (NoSuchAlgorithmException | IOException x) {
            // All unreadable files share this same checksum string, so they cannot be told apart
            // by checksum.
            return "noChecksum";
        }
    }
    
    /**
     * @return {@inheritDoc}
     * @see se.obmevo.corbit.common.wcomponent.source.SourceFolderModel#createDetectedComparator()
     */
    @Override
    protected Comparator<? super SourceDetectedItem> createDetectedComparator()
    {
        return new SourceDetectedComparator(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void doScan(final IWorkflowModel workflow)
    {
        String strFolder = null;
        File fileHot = getCurrentHotFolder();
        List<SourceDetectedItem> lstCurrent = new ArrayList<>();
        List<SourceDetectedItem> lstCurrentPresent = new ArrayList<>();
        List<SourceDetectedItem> lstCurrentRemove = new ArrayList<>();
        // Snapshot of what was detected before this scan; items in it that are not seen again are
        // removed at the end.
        lstCurrent.addAll(detectedItems());
        if (fileHot == null) {
            log(Level.SEVERE, "No hot folder specified");
            // strFolder is always null here, so the warning always reports "-".
            fireError(new FTWarning(FTWarning.WARNING_HOTFOLDER_NOT_FOUND, FTWarning.AT_RUNTIME, strFolder == null ? "-" : strFolder, this));
        } else if (!fileHot.canRead()) {
            log(Level.SEVERE, "The hot folder can not be read: ", fileHot == null ? "-" : fileHot.getPath());
            fireError(new FTWarning(FTWarning.WARNING_HOTFOLDER_NOT_FOUND, FTWarning.AT_RUNTIME, fileHot == null ? "-" : fileHot.getPath(), this));
        } else {
            try {
                // Any failure inside the scan is only logged; the removal step below still runs on
                // whatever was marked present up to that point.
                doScanImpl(fileHot, lstCurrent, lstCurrentPresent);
            } catch (Throwable x) {
                log(Level.SEVERE, "Unexpected error during scan", x);
            }
        }
        // Build deletion list
        for (SourceDetectedItem item : lstCurrent) {
            // When the hot folder is missing or unreadable nothing is marked present, so every
            // previously detected item is dropped.
            if (!lstCurrentPresent.contains(item)) {
                lstCurrentRemove.add(item);
            } 
        }
        log(Level.FINE, new StringBuilder("Handling items that has been detected and that is no longer present: ").append(lstCurrentRemove.size())
                .append(", current detected size: ").append(lstCurrent.size()).toString());
        for (SourceDetectedItem item : lstCurrentRemove) {
            log(Level.FINE, new StringBuilder("Removes item that is no longer present: ").append(item.getObject()).toString());
            detectedItems().remove(item);
        }
        strFolder = null;
    }
    
    /**
     * Recursive method for scans.
     * @param fileHot The folder to scan
     * @param lstCurrent Current detected items
     * @param lstCurrentPresent List that will hold entries of those that was previously detected
     */
    private void doScanImpl(final File fileHot, final List<SourceDetectedItem> lstCurrent, final List<SourceDetectedItem> lstCurrentPresent)
    {
        String[] rgstrEntry = null;
        File fileTmp = null;
        // Runs again for every subfolder, because doScanImpl recurses into itself.
        ServerSourceUtil.cleanupDetectedItems(this);
        // Scan
        log(Level.FINE, "Scans <b>", fileHot, "</b>");
        // Small pause for IO
        try {
            // An interrupt during this first pause is swallowed and scanning goes on, unlike the
            // per-entry pause below.
            Thread.sleep(5);
        } catch (Exception x) {
            ;
        }
        // list() returns null for a non-directory or on an I/O error; this is then treated as an
        // empty folder.
        rgstrEntry = fileHot == null ? null : fileHot.list();
        int iM = rgstrEntry == null ? 0 : rgstrEntry.length;
        for (int i = 0; i < iM; i++) {
            // Stops mid-folder once the source is deactivated; items not yet reached are not
            // marked present and so get removed.
            if (!CorbitServer.getSourceUtil().isActive(this)) {
                break;
            }
            try {
                Thread.sleep(3);
            } catch (InterruptedException x) {
                // An interrupt ends only this folder level; the interrupt flag is cleared, so
                // parent levels keep scanning.
                break;
            }
            fileTmp = new File(fileHot, rgstrEntry[i]);
            // Skip invisible?
            if (isIgnoringInvisible() && LUtil.isHidden(fileTmp)) {
                continue;
            }
            // Should zero sized files be ignored?
            if (isIgnoringZeroSized() && (fileTmp.isFile() ? fileTmp.length() == 0 : fileTmp.list() == null || fileTmp.list().length == 0)) {
                log(Level.FINE, createLogDiv(null, fileTmp, AWorkflowSourceModel.LogType.IGNORED, "File is zero sized!"));
                continue;
            }
            // Mark as detected
            for (SourceDetectedItem item : lstCurrent) {
                // Matching uses File.equals, which compares paths, so a changed file at the same
                // path still counts as present.
                if (item.getObject().equals(fileTmp)) {
                    lstCurrentPresent.add(item);
                    break;
                }
            }
            // Registers every entry that is not skipped, folders included, whether or not
            // subfolders are scanned.
            registerFile(fileTmp, false);
            // Recursive scan subfolders?
            if (fileTmp.isDirectory() && isScanSubfolders()) {
                doScanImpl(fileTmp, lstCurrent, lstCurrentPresent);
            }   
        }
        rgstrEntry = null;
        fileTmp = null;
    }
    
    /**
     * Handles a file polled per folder poller. Does bypass the safety interval by registering a file with interval set to 0
     * to have it handled directly.
     * @param fileSource The file polled
     */
    @Override
    public void filePolled(final File fileSource)
    {
        // Skip invisible?
        if (isIgnoringInvisible() && LUtil.isHidden(fileSource)) {
            return;
        }
        // Should zero sized files be ignored?
        if (isIgnoringZeroSized() && ((fileSource.isFile() && fileSource.length() == 0) || (!fileSource.isFile() && (fileSource.list() == null
                || fileSource.list().length == 0)))) {
            log(Level.FINE, createLogDiv(null, fileSource, AWorkflowSourceModel.LogType.IGNORED, "File is zero sized!"));
            return;
        }
        SourceDetectedItem item = registerFile(fileSource, true);
        // The poller reports a new file more than once (created, modified) and a scan may have
        // found it too: a file already detected as it is now is not handled again.
        if (item == null) {
            return;
        }
        // A zero interval lets the polled file be handled at once instead of waiting out the
        // safety margin.
        item.setSafetyInterval(0);
        log(Level.INFO, createLogDiv(item, item.getObject(), AWorkflowSourceModel.LogType.POLLED, "Detected items: #" + detectedItems().size()));
        startHandle(item);
    }
    
    /**
     * @return The hot folder file, calculated through macro
     */
    public File getCurrentHotFolder()
    {
        File fileHot = null;
        String strFolderRaw = null;
        String strFolder = null;
        Map<String, Object> mapMeta = new HashMap<>();
        if (getLogUtil() != null) {
            if (getLogUtil().getLogger() != null) {
                mapMeta.put("System.logger", getLogUtil().getLogger());
            }
            if (getLogUtil().getWorkflow() != null) {
                mapMeta.put("System.workflow", getLogUtil().getWorkflow());
            }
        }
        try {
            strFolderRaw = getHotfolder();
            // The hot folder path may hold macros, which are expanded with the logger and workflow
            // available as "System.logger" and "System.workflow".
            strFolder = CorbitMacroUtil.parseMacroText(strFolderRaw, mapMeta, null, null, null, null);
            log(Level.FINER, new StringBuilder("Hotfolder: <b>").append(strFolder).append("</b>")
                    .append(strFolderRaw.equals(strFolder) ? "" : new StringBuilder(" (calculated from <b>").append(strFolderRaw)
                    .append("</b>)").toString()).toString());
            fileHot = new File(strFolder);
        } catch (ParseException x) {
            // On a macro parse error this returns null; doScan reports that as a missing hot
            // folder.
            x.printStackTrace();
        }
        strFolderRaw = null;
        strFolder = null;
        return fileHot;
    }
    
    /**
     * Registers an entry in the detected items unless it is already detected
     * @param file The file to check 
     * @param fReported Set to true if the file is reported (polled) rather than found by a scan
     * @return The entry created for the file, or null if it is already detected (a reported file:
     *         with the same modification time)
     */
    private SourceDetectedItem registerFile(final File file, final boolean fReported)
    {
        // The hot folder is worked out again for each file, and its path becomes the item's root
        // folder, which startHandle uses to build the relative path.
        SourceDetectedItem item = new SourceDetectedItem(file, file.getName(), getCurrentHotFolder().getPath(), createChecksum(file, true),
                file.lastModified(), getSchedule().getSafetyMargin());
        if (fReported) {
            item.setReported(true);
        }
        synchronized (detectedItems()) {
            // Duplicate detection relies on SourceDetectedItem.equals; a new item that matches is
            // thrown away and the stored one is kept, unless a polled file has changed.
            int iDetected = detectedItems().indexOf(item);
            if (iDetected < 0) {
                log(Level.FINE, "Adds file to handle: ", file);
                detectedItems().add(item);
            } else if (fReported && detectedItems().get(iDetected).getModificationTime() != item.getModificationTime()) {
                // Written again or put back: the new entry replaces the stored one
                log(Level.FINE, "Adds changed file to handle: ", file);
                detectedItems().set(iDetected, item);
            } else {
                log(Level.FINE, "File is already detected: ", file);
                item = null;
            }
        }
        return item;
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
     * {@inheritDoc}
     */
    @Override
    public void startHandle(final SourceDetectedItem item)
    {
        try {
            FTFile fileHandle = new FTFile(((File) item.getObject()).getPath());
            // Relative path: the parent path with the root prefix cut off. For example, root
            // "/hot" and parent "/hot/a/b" give "/a/b". The file's parent must start with the root
            // path.
            fileHandle.setPathFromRoot(((File) item.getObject()).getParent().substring(item.getRootFolder().length()));
            fireHandleFile(fileHandle, item);
            fileHandle = null;
        } catch (Exception x) {
            log(Level.SEVERE, "Could not fire handling request", x);
        }
    }
}
