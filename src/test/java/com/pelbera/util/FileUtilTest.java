package com.pelbera.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.core.LUtil;

/**
 * The file copy and move the server does through LUtil (version backup of the setup, temporary
 * files of the ImageMagick and Portfolio actions), and the restore of the destination when a copy fails.
 */
class FileUtilTest {

	@TempDir
	Path mdir;

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private File write(String strPath, String strContent) throws Exception {
		File file = mdir.resolve(strPath).toFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), strContent.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	void copiesAFolderTreeAndAFileIntoANewFolder() throws Exception {
		File fileSetup = write("setup.xml", "<setup version=\"6\"/>");
		write("tree/a.txt", "A");
		write("tree/sub/b.txt", "B");

		File fileBackup = mdir.resolve("backup/version/setup 6.xml").toFile();
		fileBackup.getParentFile().mkdirs();
		assertTrue(LUtil.copy(fileSetup, fileBackup));
		assertEquals("<setup version=\"6\"/>", read(fileBackup));

		File dirCopy = mdir.resolve("copy").toFile();
		assertTrue(LUtil.copy(mdir.resolve("tree").toFile(), dirCopy));
		assertEquals("A", read(new File(dirCopy, "a.txt")));
		assertEquals("B", read(new File(dirCopy, "sub/b.txt")));
	}

	@Test
	void moveReplacesTheDestinationAndRemovesTheSource() throws Exception {
		File fileTmp = write("tmp/converted.jpg", "new");
		File fileDest = write("out/image.jpg", "old");

		assertTrue(LUtil.move(fileTmp, fileDest));
		assertEquals("new", read(fileDest));
		assertFalse(fileTmp.exists());

		assertFalse(LUtil.move(mdir.resolve("tmp/missing.jpg").toFile(), fileDest));
		assertEquals("new", read(fileDest));
	}

	@Test
	void failedCopyRestoresTheDestination() throws Exception {
		File fileDest = write("out/report.txt", "previous report");

		assertFalse(FileUtil.copy(mdir.resolve("in/missing.txt").toFile(), fileDest, true));
		assertEquals("previous report", read(fileDest));
	}

	@Test
	void textThatCannotBeWrittenFails() {
		// as the text file and ImageMagick actions write: into a folder that is not there
		assertThrows(IOException.class, () -> LUtil.writeFile(mdir.resolve("gone/note.txt").toFile(), "text", "UTF-8", false));
	}
}
