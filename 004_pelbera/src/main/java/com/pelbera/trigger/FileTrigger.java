/*
 * Watches one input folder and hands each visible file found there to every registered
 * TriggerListener. The check thread first tries a WatchService for file-creation events. It scans
 * the folder once, then pauses briefly and drains pending events in a loop until the watch key
 * becomes invalid. If the watcher cannot be created, or polling throws anything other than
 * InterruptedException, the thread switches to scanning the whole folder in an endless loop. Both
 * paths go through trigger, which walks the shared listener list.
 */
package com.pelbera.trigger;

import com.pelbera.PelberaThread;
import com.pelbera.ThreadIDHolder;
import com.pelbera.util.FileUtil;
import com.pelbera.util.LogUtil;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * <code>FileTrigger</code> triggers when data is available in a folder.
 *
 */
public class FileTrigger extends ATrigger {
    /**
     * File trigger check
     */
    public class CheckThread extends PelberaThread {
        /**
         * Constructor
         */
        public CheckThread(int iThreadID, ThreadIDHolder manager, String strThreadClass) {
            // The thread name is built from the enclosing trigger's folder.
            super(iThreadID, manager, strThreadClass, "File Trigger - " + getHotFolder());
        }

        /**
         * Polls the specified folder
         *
         * @throws Exception
         */
        private void pollFolder(WatchService watcher) throws Exception {
            WatchKey key = null;
            WatchEvent.Kind<?> kind = null;
            WatchEvent<Path> ev = null;
            Path filename = null;
            File fileSource = null;

            // Registering before the initial scan means files created while the scan runs still
            // raise events.
            key = getHotFolder().toPath().register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
            LogUtil.log(getLogger(), Level.FINE, "Initial scan");
            scanFolder();
            do {
                // pollEvents does not wait, so this pause sets how often pending events are
                // drained.
                sleepAndCheck(50);
                for (WatchEvent<?> event : key.pollEvents()) {
                    kind = event.kind();
                    // Overflow means events were lost. Its context is not a file name, so a full
                    // rescan replaces it.
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        scanFolder();
                        continue; // to get the next events
                    }

                    ev = (WatchEvent<Path>) event;
                    filename = ev.context();

                    // The event context is a name relative to the watched folder, so it is
                    // resolved against that folder.
                    fileSource = getHotFolder().toPath().resolve(filename).toFile();
                    if (fileSource.getParentFile().equals(getHotFolder()) && !FileUtil.isHidden(fileSource)) {
                        if (trigger(fileSource))
                            LogUtil.log(getLogger(), Level.FINER, "Polled file: ", fileSource);
                    }
                }
            } while (key.reset());
            // The loop ends when reset returns false because the key is no longer valid. runImpl
            // then returns without switching to scanning.
            LogUtil.log(getLogger(), Level.WARNING, "Input folder <b>", getHotFolder().getPath(), "</b> is no longer accessible, stops polling");
        }

        /**
         * @see Thread#run()
         */
        @Override
        protected void runImpl() throws InterruptedException {
            boolean fOldScan = false;
            WatchService watcher = null;

            try {
                watcher = FileSystems.getDefault().newWatchService();
            } catch (Exception e) {
                LogUtil.log(getLogger(), Level.WARNING, "Could not create input folder system watcher, will use traditional scans", e);
            }

            if (watcher != null) {
                LogUtil.log(getLogger(), Level.FINE, "Starts input folder polling on ", getHotFolder());
                try {
                    pollFolder(watcher);
                } catch (InterruptedException itre) {
                } catch (Exception e) {
                    // Any failure other than an interrupt switches to full scans after the watcher
                    // is closed.
                    fOldScan = true;
                    LogUtil.log(getLogger(), Level.WARNING, "Could not poll input folder, will use traditional scans", e);
                } finally {
                    try {
                        // Runs on every exit from polling, and errors while closing are ignored.
                        watcher.close();
                    } catch (Exception e) {
                    }
                }
            } else
                fOldScan = true;

            sleepAndCheck(100);
            if (fOldScan) {
                LogUtil.log(getLogger(), Level.FINE, "Starts input folder scanning");
                // Scans run every 500 units of sleepAndCheck and stop only when an
                // InterruptedException escapes.
                while (true) {
                    scanFolder();
                    sleepAndCheck(500);
                }
            }
        }

        /**
         * Scans for files in the hot folder
         *
         * @throws InterruptedException
         */
        private synchronized void scanFolder() throws InterruptedException {
            // list returns null if the folder is missing or unreadable, in which case nothing
            // is scanned.
            String[] rgfile = getHotFolder().list();
            File fileSource = null;
            // A null listing gives zero iterations.
            int iM = rgfile == null ? 0 : rgfile.length;

            for (int i = 0; i < iM; i++) {
                fileSource = new File(getHotFolder(), rgfile[i]);
                // Hidden files are skipped before any listener is called.
                if (!FileUtil.isHidden(fileSource) && trigger(fileSource))
                    LogUtil.log(getLogger(), Level.FINER, "File detected: ", fileSource);
            }
            rgfile = null;
            fileSource = null;
        }
    }

    // Input folder
    private File mfileHotFolder;

    /**
     * Constructor
     *
     * @param fileHotFolder input folder
     * @param logger Logger
     */
    public FileTrigger(File fileHotFolder, Logger logger) {
        super(logger);

        mfileHotFolder = fileHotFolder;
    }

    @Override
    protected PelberaThread createNewCheckThread(int iThreadID, ThreadIDHolder manager, String strThreadClass) {
        return new CheckThread(iThreadID, manager, strThreadClass);
    }

    public File getHotFolder() {
        return mfileHotFolder;
    }

    /**
     * Forces triggering of all listeners
     *
     * @param file File being triggered for
     * @return true if successful
     */
    protected boolean trigger(File file) {
        // The array holds class and listener in alternating pairs, so the loop steps by 2. The
        // iM-1 bound keeps i+1 inside the array.
        Object[] rglistener = getListenerList().getListenerList();

        // Process the listeners first to last, notifying
        // those that are interested in this event
        for (int i = 0, iM = rglistener.length; i < iM-1; i += 2) {
            if (rglistener[i] == TriggerListener.class) {
                ((TriggerListener)rglistener[i+1]).trigger(file, getLogger());
            }
        }

        // End
        rglistener = null;

        // The result is true even when there are no listeners, so callers always log the file.
        return true;
    }
}
