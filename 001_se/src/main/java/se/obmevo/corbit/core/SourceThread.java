/*
 * Runs the polling of one source for a workflow. After a short start wait it marks the source
 * active, then either watches the source's hot folder for created or modified files or waits for
 * scheduled scan times. Each scan runs in its own scan thread, while a daemon timer thread
 * restarts the source if the scan outlasts the timeout; the calling thread waits in 50 ms steps
 * until the scan is done. forceScan sets a flag that only the scheduled loop reads, and on exit
 * the source is deactivated and the running flag cleared.
 */
package se.obmevo.corbit.core;

import com.pelbera.PelberaThread;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.LogUtil;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.corbit.common.IWorkflowSourceModel;
import se.obmevo.corbit.core.util.ServerSourceUtil;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.corbit.stationcomponent.source.ServerSourceFolder;
import se.obmevo.core.LUtil;

/**
 * Thread for managing a source's polling.
 * <p/>
 */
public class SourceThread extends PelberaThread {
    private ServerWorkflowModel mworkflow;
    private IWorkflowSourceModel msource;
    /**
     * Set by forceScan from another thread and cleared by the scheduled wait loop when it runs the
     * extra scan; the folder watch loop never reads it.
     */
    private boolean mfForceScan;
    /**
     * Epoch milliseconds of the next scheduled scan; zero or below means there is no scheduled
     * point, so only forced scans run.
     */
    private long mlNextScan;
    /**
     * True from activation in runImpl until the end of its finally block.
     */
    private boolean mfRunning;

    public SourceThread(int iThreadID, ServerSourceUtil util, ServerWorkflowModel workflow, IWorkflowSourceModel source, String strThreadClass) {
        super(
                iThreadID,
                util,
                strThreadClass,
                "Source " + source.getVCID() + " " + source.getName() + " (" + workflow.getName() + ")",
                CorbitServerUtil.getServer().getSourceThreadGroup()); // Server source thread group
        LUtil.log(Level.FINER, "Starts source thread, " + "source: " + source.getName() + ", " + "workflow: " + workflow.getName() + ", " + "thread id: " + iThreadID);
        msource = source;
        mworkflow = workflow;
    }

    /**
     * Takes effect only in scheduled mode, where the wait loop checks the flag every 100 ms.
     */
    public void forceScan() {
        mfForceScan = true;
    }

    public File getHotFolder() {
        // Null for any source that is not a ServerSourceFolder; pollFolder calls toPath on this
        // result without a null check.
        return getSource() instanceof ServerSourceFolder ? ((ServerSourceFolder) getSource()).getCurrentHotFolder() : null;
    }

    public IWorkflowSourceModel getSource() {
        return msource;
    }

    public ServerWorkflowModel getWorkflow() {
        return mworkflow;
    }

    public boolean isReallyAlive() {
        // The thread is already alive before activation and still alive during teardown; this is
        // true only while the source loop runs.
        return super.isAlive() && mfRunning;
    }

    private void log(Level level, Object... rgMessage) {
        getSource().log(level, rgMessage);
    }

    /**
     * Runs one scan in a SourceScanThread with a SourceTimeThread as watchdog and blocks until it
     * ends; if the source is already scanning it returns without starting anything.
     */
    private void performTimedScan() throws InterruptedException {

        //
        // Skip if source is busy
        //
        if (getSource().isScanning()) {
            log(Level.FINE, "Source <b>", getSource().getName(), "</b> is busy scanning, new scan cancelled");
            return;
        }

        //
        // Timeout value in seconds
        //
        int iTimeout = 30 * 60; // TODO get from source

        Date dateStart = Calendar.getInstance().getTime();
        Date dateScanEnd = null;
        // The timeout of 30 * 60 = 1800 seconds is passed as 1,800,000 ms; a watchdog that sleeps
        // that long without being interrupted restarts the source.
        SourceTimeThread thr = new SourceTimeThread(this, iTimeout * 1000);
        SourceScanThread thrScan = new SourceScanThread(getThreadGroup(), this);
        try {
            thr.start(); // Starts timeout checker thread
            thrScan.start(); // Starts source scan/"poll" thread
            // Wait
            while (thrScan.isAlive() || getSource().isScanning()) {
                // Keeps waiting while either the scan thread lives or the source still reports
                // scanning.
                sleep(50);
            }
        } catch (InterruptedException e) {
            try {
                log(Level.WARNING, "Source scan for <b>", getSource().getName(), "</b> was interrupted", e);
                // The scan thread is stopped too, so no scan keeps running after this thread gives
                // up.
                thrScan.interrupt(); // Interrupt scanner thread
            } catch (Exception e2) {
            }
            // Rethrown so the caller's loop ends and runImpl deactivates the source.
            throw e;
        } finally {
            try {
                // Interrupting the watchdog on every outcome keeps it from restarting a source
                // whose scan has already finished.
                if (thr != null) thr.interrupt(); // Interrupt timed scan thread
            } catch (Exception e) {
            }
        }

        dateScanEnd = Calendar.getInstance().getTime();
        // Elapsed time is the difference of the two timestamps in milliseconds.
        log(Level.FINE, "Scan of <b>", getSource().getName(), "</b> is done in ", dateScanEnd.getTime() - dateStart.getTime(), " ms");
        dateStart = null;
        dateScanEnd = null;
        thr = null;
        thrScan = null;
    }

    /**
     * Does one full timed scan to pick up files already present, then watches the hot folder and
     * hands the file of each create or modify event to the source; it returns only when the watch
     * key becomes invalid.
     */
    @SuppressWarnings({"unchecked"})
    private void pollFolder(WatchService watcher) throws Exception {
        WatchKey key = null;
        WatchEvent.Kind<?> kind = null;
        WatchEvent<Path> ev = null;
        Path filename = null;
        File fileSource = null;

        List<File> lstFile = new ArrayList<File>();

        // Do initial scan
        log(Level.INFO, "Initial scan for folder watch");
        performTimedScan();

        // Start polling
        log(Level.FINE, "Starts folder watch on <b>" + getHotFolder().toPath() + "</b>");
        // Only the hot folder itself is registered, so events in its subfolders are not reported.
        key = getHotFolder().toPath().register(watcher,
                StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_MODIFY);


        //
        // Main file polling loop
        //
        while (true) {

            //
            // Wait before trying to fetch events
            //
            sleepAndCheck(50);

            // Fetch events
            lstFile.clear();
            // pollEvents does not block, so the 50 ms sleep above sets the polling rate.
            for (WatchEvent<?> event : key.pollEvents()) {
                kind = event.kind();

                // This key is registered only
                // for ENTRY_CREATE and ENTRY_MODIFY events,
                // but an OVERFLOW event can
                // occur regardless if events
                // are lost or discarded.
                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    // After an overflow, events may have been lost and the event carries no file,
                    // so a full timed scan stands in for them.
                    performTimedScan();
                    continue;
                }

                // The filename is the
                // context of the event.
                ev = (WatchEvent<Path>) event;
                filename = ev.context();
                // The event context is a path relative to the watched folder, so it is resolved
                // against the hot folder to get the full file.
                fileSource = getHotFolder().toPath().resolve(filename).toFile();

                lstFile.add(fileSource);
                log(Level.FINER, "Polled file <b>" + fileSource + "</b>");
            }

            // Reset is needed for the key to be signalled again; files collected in this round are
            // still handed to the source even when the key has become invalid.
            boolean valid = key.reset();
            for (File file : lstFile) {
                getSource().filePolled(file);
            }

            if (!valid) {
                log(Level.WARNING, "Input folder <b>", getHotFolder().getPath(), "</b> is no longer accessible, stops polling");
                break;
            }

        }
    }

    /**
     * Waits 500 ms, announces activation to the workflow and the source util, then runs folder
     * watching or scheduled scans until interrupted or failing. The finally block undoes the
     * activation in reverse order, so the workflow hears of deactivation on every exit path.
     */
    @Override
    public void runImpl() {

        try {

            //
            // Initialize scan cycle,
            // "waiting" is here in order for
            // the thread to have time
            // to start totally in other contexts
            //
            sleepAndCheck(500);

            //
            // Activate root source
            //
            log(Level.INFO, LogUtil.wrapCollapsible(
                    "Activating source " + getSource().getName() + " (thread class " + getThreadClass() + ", ID " + getLocalThreadID() + ")",
                    getSource().toHTMLString()
            ));
            log(Level.FINER, "Thread holder current ID: " + getThreadHolder().getCurrentThreadID(getThreadClass()));
            getWorkflow().sourceActivated(this);
            // Set after sourceActivated, so isReallyAlive turns true only once the workflow knows
            // of this thread.
            mfRunning = true;
            CorbitServer.getSourceUtil().setActive(getWorkflow(), getSource(), true);

            if (getSource().isAutoFolderScan()) {

                //
                // Create source folder watcher
                //

                runAuto();


            } else {

                //
                // Scheduled scans
                //
                runNormal();

            }

        } catch (InterruptedException e) {
            // NOP
        } catch (Exception e) {
            // Any other error ends the source; it is logged but not rethrown, so the finally block
            // still runs the deactivation.
            log(Level.SEVERE, "Error running source", e);
        } finally {
            log(Level.FINE, LogUtil.wrapCollapsible(
                    "Deactivating source " + getSource().getName() + " (ID " + getLocalThreadID() + ")",
                    getSource().toHTMLString()
            ));
            CorbitServer.getSourceUtil().setActive(getWorkflow(), getSource(), false);
            log(Level.FINE, "Source fully stopped");
            getWorkflow().sourceDeactivated(this);
            mfRunning = false;
        }
    }

    /**
     * Tries folder watching and falls back to scheduled scans when no watch service can be created
     * or polling fails with an exception other than interruption.
     */
    private void runAuto() throws InterruptedException {

        // Register monitor
        WatchService watcher = null;
        try {
            watcher = FileSystems.getDefault().newWatchService();
        } catch (Exception e) {
            log(Level.WARNING, "Could not create input folder system watcher", e);
        }

        if (watcher != null) {

            //
            // Starts folder polling
            //
            log(Level.FINE, "Source is set for automatic polling");
            try {
                // A normal return means the folder key became invalid; runAuto then ends and
                // runImpl deactivates the source with no fallback to scheduled scans.
                pollFolder(watcher);
            } catch (InterruptedException e) {
                // NOP
            } catch (Exception e) {
                // runNormal loops until interrupted, so the InterruptedException it throws passes
                // out of runAuto after the finally block closes the watcher.
                log(Level.WARNING, "Could not poll input folder, will use traditional scans", e);
                try {
                    watcher.close();
                } catch (Exception e2) {
                }
                // TODO clear list of handled files
                runNormal();
            } finally {
                try {
                    watcher.close();
                } catch (Exception e) {
                }
            }

            //
            // Scanner/watcher could not be created, do traditional scans
            //
        } else {

            // TODO set warning in source
            log(Level.WARNING, "Could not create system watcher, will use traditional scans");
            runNormal();
        }
    }

    /**
     * calculateNext(true) gives the first scan time, and each later one comes from
     * calculateNext(false) after a scan.
     */
    private void runNormal() throws InterruptedException {
        mlNextScan = getSource().getSchedule().calculateNext(true);
        while (true) {
            log(Level.INFO, LogUtil.wrapCollapsible(
                    "Next scan: <b>" + CommonUtil.getTime(mlNextScan, "yyyy-MM-dd HH:mm:ss"),
                    "<h5>Schedule</h5>" + getSource().getSchedule().toHTMLString()
            ));

            //
            // Wait for next rendezvous point,
            // without a scheduled point only forced scans are run
            //
            while (mlNextScan <= 0 || mlNextScan - System.currentTimeMillis() > 0) {
                // With the next scan 5 seconds ahead, this runs about 50 times, each able to run a
                // forced scan, before the scheduled scan; with no scheduled point it never exits.
                sleepAndCheck(100); // This should wake earlier than 1 sec intervals
                if (mfForceScan) {
                    mfForceScan = false;
                    log(Level.INFO, "Forced scan");
                    performTimedScan();
                }
            }

            if (mlNextScan > 0) {

                //
                // Perform scan
                //
                performTimedScan();
            }

            //
            // Peek for next scan
            //
            mlNextScan = getSource().getSchedule().calculateNext(false);
        }

    }

    /**
     * Thread for timing out source scan.
     * <p/>
     */
    public class SourceTimeThread extends Thread {

        private int miTimeout;

        /**
         * thr is used only for the thread name; log, getSource and getWorkflow resolve to the
         * enclosing SourceThread.
         */
        public SourceTimeThread(SourceThread thr, int iTimeout) {
            super(CorbitServerUtil.getServer().getSourceThreadGroup(), "Scan timeout " + thr.getName());
            setDaemon(true); // Daemon thread, should not block stop
            miTimeout = iTimeout;
        }

        @Override
        public void run() {
            // Being interrupted during the sleep is the normal path when a scan ends in time; only
            // an uninterrupted full sleep leads to the restart.
            try {
                // Sleep for timeout interval
                sleep(miTimeout);
                // If not interrupted, set as hanging.
                log(Level.WARNING, "Scanning timed out, restarting source <b>", getSource().getName(), "</b>");
                // Restart source
                CorbitServer.getSourceUtil().restartSource(getWorkflow(), getSource());
                log(Level.FINE, "Restart of source <b>", getSource().getName(), "</b> is done.");
            } catch (InterruptedException e) {
                // This means the thread was terminated outside the timer
                // NOP
            } catch (Exception e) {
                // Failures of the restart itself are logged and end this timer thread.
                log(Level.SEVERE, "Error in source timeout thread", e);
            }
        }

    }

}
