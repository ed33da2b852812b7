package com.pelbera.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log files of the server's loggers (general, managers, workflows) in the log folder.
 */
class LogUtilTest {

	@TempDir
	Path mdir;

	@Test
	void newLoggerGetsItsOwnFileWhenTodaysFileExists() {
		File folderLog = mdir.toFile();
		LogUtil.setFolderManager(new IFolderManager() {
			public File getCacheFolder() { return folderLog; }
			public File getLibFolder() { return folderLog; }
			public File getLogFolder() { return folderLog; }
			public String getTempFilePrefix() { return "t"; }
			public File getTempFolder() { return folderLog; }
		});
		try {
			LogUtil.log(LogUtil.addLogger("LogUtilTest.first", "unique", "app"), Level.SEVERE, "first");
			LogUtil.log(LogUtil.addLogger("LogUtilTest.second", "unique", "app"), Level.SEVERE, "second");
			File folder = new File(LogUtil.getFullLogFilePath("unique", "app")).getParentFile();
			assertTrue(new File(folder, "app_0.0.html").exists());
			assertTrue(new File(folder, "app#2_0.0.html").exists(), "second logger's file");
		} finally {
			LogUtil.setFolderManager(null);
		}
	}
}
