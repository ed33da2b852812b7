/*
 * Deletes old entries from the log folder once a day. runImpl loops, calling cleanupLog and then
 * sleeping a day through sleepAndCheck, until an exception ends the loop. Plain files are aged by
 * their modification time, and subfolders by the date parsed from their yyyy-MM-dd name.
 */
package se.obmevo.corbit.service.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import se.obmevo.LThread;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.core.LUtil;

public class CleanupLogThread extends LThread {

	public CleanupLogThread(int iThreadID, CorbitServer server, String strThreadClass) {
		super(iThreadID, server, strThreadClass, "Cleanup logs");
	}

	private static void cleanupLog() {
		String[] rgstrFileName = null;
		Date dateCmp = null, date = null;
		File fileLogFolder = null, fileTmp = null;

		int i, iM;
		// Cutoff age in milliseconds: with 7 cleanup days this is 7 × 86,400,000 = 604,800,000 ms
		// before now.
		long lTimelap = (CorbitServer.getPrefManager().getLogFolderCleanupDays() * 24 * 60 * 60 * 1000L);
		int iDeletedFile = 0, iDeletedFolder = 0;

		fileLogFolder = LUtil.getLogFolder() == null ? null : LUtil.getLogFolder();

		if (fileLogFolder != null) {
			rgstrFileName = fileLogFolder.list();
			dateCmp = Calendar.getInstance().getTime();
			dateCmp.setTime(dateCmp.getTime() - lTimelap);
			iM = rgstrFileName == null ? 0 : rgstrFileName.length;
			long lModLimit = dateCmp.getTime();

			for (i = 0; i < iM; i++) {
				fileTmp = new File(fileLogFolder, rgstrFileName[i]);
				try {
					// Only files strictly older than the cutoff go; one modified exactly at it is
					// kept.
					if (fileTmp.isFile() && fileTmp.lastModified() < lModLimit) {
						LUtil.delete(fileTmp, null);
						iDeletedFile++;
					} else if (fileTmp.isDirectory()) {
						// A folder whose name does not start with a yyyy-MM-dd date throws here,
						// and the per-entry catch skips it, so only date-named folders are
						// removed.
						date = msdfLogFolder.parse(rgstrFileName[i]);
						if (date.before(dateCmp)) {
							LUtil.delete(fileTmp, null);
							iDeletedFolder++;
						}
					}
				} catch (Exception e) {}
			}
		}
		if (LUtil.isLogging(Level.INFO)) {
			LUtil.log(Level.INFO, "Log folder is being cleaned (removing older than " + LUtil.getTime(dateCmp, "yyyy-MM-dd HH.mm.ss") + "): files removed: " + iDeletedFile + ", folders removed: " + iDeletedFolder);
		}
		rgstrFileName = null;
		dateCmp = null;
		date = null;
		fileLogFolder = null;
		fileTmp = null;
	}

	public CorbitServer getServer() {
		return (CorbitServer) getThreadIDHolder();
	}

	public void runImpl() {
		try {
			// 24 × 60 × 60 × 1000 = 86,400,000 ms between passes; the first pass runs as soon as
			// the thread starts.
			long lInterval = 24 * 60 * 60 * 1000L; // check once every day
			while (true) {
				cleanupLog();
				sleepAndCheck(lInterval);
			}
		} catch (Exception e) {
		}
	}

	private transient static SimpleDateFormat msdfLogFolder = new SimpleDateFormat("yyyy-MM-dd");

}
