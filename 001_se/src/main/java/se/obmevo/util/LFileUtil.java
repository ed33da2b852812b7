/*
 * Copies, moves and reads IFileItem files and folders, optionally creating symbolic links or
 * Windows shortcuts instead of byte copies. copy and move park an existing destination in a
 * temporary file and put it back when the operation does not complete. The two methods call each
 * other: move falls back to copy when a rename fails, and copy uses move to park and restore the
 * backup. copyFolder copies a folder entry by entry through copy, and moveFolder renames a whole
 * folder or falls back to copying it. isHidden flags system and dot names, and readFile decodes a
 * whole file into text.
 */
package se.obmevo.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.logging.Level;

import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

public class LFileUtil {
    /**
     * Defaults to a byte copy with the old destination restored on failure and no logging.
     */
    public static boolean copy(IFileItem file, IFileItem fileDest) throws IOException {
		return copy(file, fileDest, false, true, null);
	}

	/**
	 * Copy a file to the destination provided. Will not create the complete destination path.
	 */
	public static boolean copy(IFileItem file, IFileItem fileDest, boolean fCreateLink, boolean fRestoreOnFailure, LogListener logger) throws IOException {
		if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
			logger.log(Level.FINER, new StringBuilder()
					.append("Copying <b>").append(file).append("</b>")
					.append(" to <b>").append(fileDest).append("</b>")
					.append(" starts...").toString());
		}

		// A directory source is handed to copyFolder with the same flags, and identical source and
		// destination paths return true without touching either file.
		if (file != null) {
			if (file.isDirectory()) {
				if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
					logger.log(Level.FINER, "File is directory, copying full directory");
				}
				return copyFolder(file, fileDest, fCreateLink, fRestoreOnFailure, logger);
			}
			if (file.getFilePath().equals(fileDest.getFilePath())) {
				if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
					logger.log(Level.FINER, "The source and destination are the same file, no copying necessary");
				}
				return true;
			}
		}

		String[] rgstrCLI = null;
		InputStream raIn = null;
		// lTotal is the source size in bytes; a byte copy counts as successful only when exactly
		// that many bytes are written, so 1000 of 1000 passes while 900 of 1000 fails and triggers
		// the restore further down.
		long lTot = 0, lTotal = file.fileSize();
		IFileItem fileTmp = null;
		boolean fSuccess = false;

		// The backup is made only for byte copies over an existing destination. move is called
		// with its own restore off, so parking the old file makes no second backup. If the temp
		// file cannot be created or the move fails, fileTmp is left null and nothing can be
		// restored later.
		if ( !fCreateLink && fileDest.fileExists() && fRestoreOnFailure ) {
			// Move the destination as a backup on the root temporary folder, if it fails it will be copied back...
			if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
				logger.log(Level.FINER, "Destination file exists and restore on failure is set, creating temp file...");
			}

			try {
				fileTmp = new FileItem(LUtil.createTempFile("LS-c-", ".tmp"));
				if ( !move(fileDest, fileTmp, false, logger) ) {
					if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
						logger.log(Level.FINER, "Temporary restoration file could not be created");
					}
					fileTmp = null;
				}
				else {
					if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
						logger.log(Level.FINER, "Temporary restoration file is created");
					}
				}
	        } catch (IOException e) {
		        if ( (logger != null) && (logger.isLogging(Level.WARNING)) ) {
		        	logger.log(Level.WARNING, "Creation of temporary restoration file failed", e);
		        }
	        }
		}

		// Whatever still sits at the destination is deleted so the link or the writer starts from
		// an empty slot; after a successful backup it is already gone.
		if ( fileDest.fileExists() ) {
			if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
				logger.log(Level.FINER, "Deleting destination file before copying");
			}
			fileDest.deleteFile();
		}

		try {
			// Links are made only when both sides are local; with either side in the cloud nothing
			// is created and fSuccess stays false.
			if (fCreateLink) {
				if ( !file.isInCloud() && !fileDest.isInCloud() ) {
					if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
						logger.log(Level.FINER, "Creating link");
					}

					if (!LUtil.WIN) {
						// executeCLI gives the exit status as text at index 0, followed by output
						// and error text that the exception below reports; "0" is read as success.
						rgstrCLI = LUtil.executeCLI("ln", "-s", file.getFilePath(), fileDest.getFilePath());
						fSuccess = "0".equals(rgstrCLI[0]);
					}
					else {
						// The Shortcut.exe call names the target with /T: and the link file with
						// /F:, adding .lnk unless the destination name already ends with it, so
						// C:\out\a becomes C:\out\a.lnk.
						rgstrCLI = LUtil.executeCLI("cmd", "/c", new File("Shortcut.exe").getPath(), "/A:C", new StringBuilder().append("/T:").append(file.getFilePath()).toString(),
							new StringBuilder().append("/F:").append(fileDest.getFilePath()).append(fileDest.getFileName().endsWith(".lnk") ? "" : ".lnk").toString());
						fSuccess = "0".equals(rgstrCLI[0]);
					}

					if (!fSuccess) {
						// This exception is caught by the handler below and only logged, so a
						// failed link makes the method return false instead of throwing.
						throw new IOException(new StringBuilder().append("[").append(rgstrCLI[0]).append("] out: ").append(rgstrCLI[1]).append(", err: ").append(rgstrCLI[2]).toString());
					}
				}
			} else {
				if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
					logger.log(Level.FINER, "Starts copying bytes");
				}

				// A null stream leaves lTot at 0, so the copy fails unless the source size is also
				// 0.
				raIn = file.inputStream();
				if (raIn != null) {
					lTot = fileDest.writeFile(raIn);
					if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
						logger.log(Level.FINER, new StringBuilder()
								.append("Bytes copied: ").append(lTot)
								.append(", source file: ").append(lTotal)
								.append(", difference: ").append(lTot - lTotal)
								.toString());
					}
				}
				else {
					if ( (logger != null) && (logger.isLogging(Level.WARNING)) ) {
						logger.log(Level.WARNING, "No input stream available, nothing copied");
					}
				}
				fSuccess = (lTot == lTotal);
			}
		} catch (IOException e) {
	        if ((logger != null) && (logger.isLogging(Level.SEVERE))) {
	        	logger.log(Level.SEVERE, "Copying failed", e);
	        }
		}
		finally {
			try {
				if (raIn != null)
					raIn.close();
			}
			catch (Exception e) {
				;
			}
		}

		// On a complete local copy, LUtil.changeFileTC is applied from source to destination,
		// which per the log text changes file type and creator; on a short copy the parked backup
		// is moved back. For cloud copies only the restore is done. Link mode never restores,
		// since it never made a backup.
		if ( !fCreateLink && !file.isInCloud() && !fileDest.isInCloud() ) {
			if (lTot == lTotal) {
				if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
					logger.log(Level.FINER, "Successful copying, changing file type and creator");
				}
				LUtil.changeFileTC(file.getFilePath(), fileDest.getFilePath());
			}
			else {
				if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
					logger.log(Level.FINER, "Not complete copying, moving back restoration file");
				}
				if ( (fileTmp != null) && fileTmp.fileExists() ) {
					// If the destination existed then move it back
					move(fileTmp, fileDest, false, logger);
				}
			}
		}
		else if ( !fCreateLink && (lTot != lTotal) && (fileTmp != null) && fileTmp.fileExists() ) {
			// If the destination existed then move it back
			move(fileTmp, fileDest, false, logger);
		}

		// After success the backup is discarded here; after a restore it has been moved away, so
		// fileExists is false and nothing is deleted.
		if ( (fileTmp != null) && fileTmp.fileExists() ) {
			if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
				logger.log(Level.FINER, "Deletes restoration file");
			}
			fileTmp.deleteFile();
		}

		if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
			logger.log(Level.FINER, new StringBuilder()
					.append("Copying <b>")
					.append(file == null ? "-" : file.getFilePath()).append("</b>")
					.append(" to <b>")
					.append(fileDest == null ? "-" : fileDest.getFilePath()).append("</b>")
					.append(fSuccess ? " is successfully done" : " failed")
					.toString());
		}

		rgstrCLI = null;
		raIn = null;
		fileTmp = null;

		return fSuccess;
	}

	/**
	 * Copy a folder to the destination provided. The destination will contain the complete path.
	 */
    public static boolean copyFolder(IFileItem file, IFileItem fileDest, boolean fCreateLink, boolean fRestoreOnFailure, LogListener logger) throws IOException {
		// A source that is not a directory returns false before anything is listed or created.
		if ( (file != null) && !file.isDirectory() ) {
			return false;
		}

		String[] rgstrCLI = null;
		String[] rgstr = file.listFileNames();
		boolean fRes = true;

		if (fCreateLink) {
			if ( !file.isInCloud() && !fileDest.isInCloud() ) {
				if (!LUtil.WIN) {
					rgstrCLI = LUtil.executeCLI("ln", "-sfn", file.getFilePath(), fileDest.getFilePath());//An existing link is replaced, not followed
					fRes = "0".equals(rgstrCLI[0]);
				}
				else {
					rgstrCLI = LUtil.executeCLI("cmd", "/c", new File("Shortcut.exe").getPath(), "/A:C", new StringBuilder().append("/T:").append(file.getFilePath()).toString(),
						new StringBuilder().append("/F:").append(fileDest.getFilePath()).append(fileDest.getFileName().endsWith(".lnk") ? "" : ".lnk").toString());
					fRes = "0".equals(rgstrCLI[0]);
				}
			}
		}
		else {
			// For a byte copy the destination folder must exist before entries are copied into it;
			// if mkdirs fails the method returns false.
			if ( !fileDest.fileExists() ) {
				if ( !fileDest.mkdirs() ) {
					return false;
				}
			}
		}

		IFileItem fileTmp;
		// The folder's link shows its content: a child linked under it would replace the source's own file
		for (int i = 0; (i < rgstr.length) && fRes && !fCreateLink; i++) {
			// Each entry is copied through copy, which routes subfolders back here, so the tree is
			// walked depth first. The loop ends at the first false: with entries a, b and c where
			// b fails, c is never tried and the result is false. In link mode the loop body does
			// not run.
			fileTmp = file.appendFileName(rgstr[i]);
			fRes = fRes && copy(fileTmp, fileDest.appendFileName(rgstr[i]), fCreateLink, fRestoreOnFailure, logger);
		}

		rgstrCLI = null;
		rgstr = null;
		fileTmp = null;

		return fRes;
	}

	/**
	 * Combines the item's own hidden flag with name rules: a leading dot or a __MACOSX prefix
	 * hides anything, while the four fixed folder names hide only directories.
	 */
	public static boolean isHidden(IFileItem file) {
		boolean fRes = false;
		String strName = file.getFileName();

		fRes = file.isHidden();
		fRes = fRes || strName.startsWith(".");
		fRes = fRes || strName.startsWith("__MACOSX"); // Apple thing
		if (file.isDirectory()) {
			fRes = fRes || strName.equals("Network Trash Folder");
			fRes = fRes || strName.equals("Temporary Items");
			fRes = fRes || strName.equals("TheFindByContentFolder");
			fRes = fRes || strName.equals("TheVolumeSettingsFolder");
		}

		strName = null;

		return fRes;
	}

	/**
	 * Name-only variant with no filesystem check: the four folder names count for any name, so a
	 * plain file called Temporary Items is hidden here but not by the IFileItem form unless its
	 * own flag or a leading dot says so.
	 */
	public static boolean isHidden(String strName) {
		boolean fRes = false;

		fRes = strName.startsWith(".");
		fRes = fRes || strName.equals("Network Trash Folder");
		fRes = fRes || strName.equals("Temporary Items");
		fRes = fRes || strName.equals("TheFindByContentFolder");
		fRes = fRes || strName.equals("TheVolumeSettingsFolder");
		fRes = fRes || strName.startsWith("__MACOSX"); // Apple thing

		return fRes;
	}

	/**
	 * Move a file to the destination provided. Will not create the complete destination path.
	 */
	public static boolean move(IFileItem file, IFileItem fileDest, boolean fRestoreOnFailure, LogListener logger) throws IOException {
		IFileItem fileTmp = null;
		boolean fSuccess = false;
		// The source timestamp is read before anything changes so it can be put back on the
		// destination if the move ends up as copy plus delete.
		long lmod = file.lastModified();

		// Refuse destinations whose path is too short
		if ( (LUtil.getAlphaCharacterCount(fileDest == null ? "" : fileDest.getFilePath(), 3) < 3) ) {
			if ( (logger != null) && (logger.isLogging(Level.WARNING)) ) {
				logger.log(Level.WARNING, new StringBuilder()
						.append("Will not move to destination <b>")
						.append(fileDest).append("</b> since file path is to short").toString());
			}
			return false;
		}

		// Validate input
		if (file == null || !file.fileExists()) {
			if ((logger != null) && (logger.isLogging(Level.WARNING))) {
				logger.log(Level.WARNING,
						new StringBuilder().append("Source file ")
								.append(file == null ? "-" : file.getFilePath()).append(" can not be found").toString());
			}

			return false;
		}

		if (fileDest == null) {
			if ((logger != null) && (logger.isLogging(Level.WARNING))) {
				logger.log(Level.WARNING, "Destination file is null");
			}

			return false;
		}

		// Directories go to moveFolder, and an unchanged path returns true with no action; an
		// existing destination is only logged here and is dealt with further down.
		if (file.isDirectory()) {
			if ((logger != null) && (logger.isLogging(Level.FINER))) {
				logger.log(Level.WARNING, "Source file is a folder, trying to move complete folder");
			}
			return moveFolder(file, fileDest, fRestoreOnFailure, logger);
		}
		if (file.getFilePath().equals(fileDest.getFilePath())) {
			if ((logger != null) && (logger.isLogging(Level.FINER))) {
				logger.log(Level.WARNING,
						new StringBuilder().append("Source file and destination file is the same! (")
								.append(file.getFilePath()).append(")").toString());
			}
			return true;
		} else {
			if (fileDest.fileExists()) {
				if ((logger != null) && (logger.isLogging(Level.FINER))) {
					logger.log(Level.FINER, new StringBuilder().append("Destination file already exists! (")
							.append(fileDest.fileSize()).append(" bytes)").toString());
				}
			}
		}

		// The safety copy applies only to an existing local destination when restore is requested.
		// A temp file name is reserved, then deleted, so the destination can be renamed onto that
		// name on the local file system; if the rename returns false, fileTmp is dropped and no
		// restore is possible.
		if ( fileDest.fileExists() && !fileDest.isInCloud() && fRestoreOnFailure ) {
			// This will make sure that we can restore a destination if the file exists
			if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
				logger.log(Level.FINER, "Destination file wants to be restored on failure, making safety copy");
			}

			try {
				// Move the destination as a backup on the root temporary folder, if it fails it will be moved back...
				fileTmp = new FileItem(LUtil.createTempFile("LS-m-", ".tmp"));
				fileTmp.deleteFile();
				if ( !fileDest.getLocalFile().renameTo(fileTmp.getLocalFile()) ) {
					fileTmp = null;
				}
	        } catch (Exception e) {
		        if ( (logger != null) && (logger.isLogging(Level.WARNING)) ) {
		        	logger.log(Level.WARNING, "Destination file safety copy failed", e);
		        }
		        fileTmp = null;
	        }
		}

		// A plain rename is tried first. If it fails, the file is copied with copy's own backup
		// switched off, because move handles restoring, and the source is then deleted. A source
		// that cannot be deleted is only logged, so the move still reports true with the file in
		// both places.
		if (file.renameTo(fileDest)) {
			if ((logger != null) && (logger.isLogging(Level.FINER))) {
				logger.log(Level.FINER, "Rename of source file succeeded");
			}
			fSuccess = true;
		} else {
			if ((logger != null) && (logger.isLogging(Level.FINER))) {
				logger.log(Level.FINER, "Simple rename of source file failed, copying and deleting instead.");
			}

			// Copy the file to the new destination
			if (copy(file, fileDest, false, false, logger)) {
				if ((logger != null) && (logger.isLogging(Level.FINER))) {
					logger.log(Level.FINER, "Source file has been copied to destination, deleting source file");
				}

				fSuccess = true;
				// Need to reset this time stamp since copy does not save it
				fileDest.setLastModifiedTime(lmod);

				if (!file.deleteFile()) {
					if ((logger != null) && (logger.isLogging(Level.WARNING))) {
						logger.log(Level.WARNING, "Source file could not be deleted!");
					}
				}
			}
		}

		// On failure the parked destination is moved back with restore off, so this recursive call
		// makes no further backup.
		if ( !fSuccess && (fileTmp != null) ) {
			if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
				logger.log(Level.FINER, "Restoring safety backup of source file since move failed");
			}
			// Move back the destination since we could not move the source file
			move(fileTmp, fileDest, false, logger);
		}

		// Any backup still present is removed: after success it is no longer needed, and after a
		// restore it has already been moved away.
		try { if (fileTmp != null) fileTmp.deleteFile(); } catch (Exception e) { }
		return fSuccess;
	}

	/**
	 * Null or missing sources return false; a plain file goes back to move, so move and moveFolder
	 * hand an item to each other at most once.
	 */
	protected static boolean moveFolder(IFileItem file, IFileItem fileDest, boolean fRestoreOnFailure, LogListener logger) throws IOException {
		if ((file == null) || (!file.fileExists())) {
			return false;
		}

		long lmod = file.lastModified();

		if (file.isFile()) {
			return move(file, fileDest, fRestoreOnFailure, logger);
		} else {
			// Ensure destination folder for complete folder
			if (fileDest.fileExists() && fileDest.isFile()) {
				fileDest = fileDest.copyWithParent();
			}

			// A failed rename falls back to copy with default settings, which routes to
			// copyFolder. After that copy the folder timestamp is restored and the result of
			// deleting the source is returned; a failed copy returns false and leaves the source
			// in place.
			if (file.renameTo(fileDest)) {
				return true;
			} else {
				// Copy all files
				if (copy(file, fileDest)) {
					// Need to reset this time stamp since copy does not copy it
					fileDest.setLastModifiedTime(lmod);

					return file.deleteFile();
				} else {
					return false;
				}
			}
		}
	}

    /**
     * Decodes the whole file as UTF-8.
     */
    public static String readFile(IFileItem file) throws IOException {
		return readFile(file, "UTF-8");
	}

    public static String readFile(IFileItem file, String strEnc) throws IOException {
		return new String( readFileChars(file, strEnc) );
	}

    /**
     * Sizes the char buffer from the file's byte count and reads until read returns 0 or -1; a
     * full buffer asks for 0 chars and gets 0, ending the loop. The array is then cut to what was
     * read, so a 6-byte UTF-8 file holding "héllo" gives 5 chars. A null encoding also means
     * UTF-8.
     */
    public static char[] readFileChars(IFileItem file, String strEnc) throws IOException {
    	InputStream is = file.inputStream();
    	if ( is == null ) {
    		throw new IOException( new StringBuilder().append("Could not open input stream to ").append(file).toString() );
    	}
    	InputStreamReader input = new InputStreamReader( is, strEnc == null ? "UTF-8" : strEnc );
    	char[] rgch = new char[ (int)file.fileSize() ];
    	int iOffset = 0, iRead = 0;

    	iRead = input.read(rgch, iOffset, rgch.length - iOffset);
    	while (iRead > 0) {
    		iOffset += iRead;
    		iRead = input.read(rgch, iOffset, rgch.length - iOffset);
    	}
    	rgch = Arrays.copyOf(rgch, iOffset);

    	input.close();
    	input = null;

    	return rgch;
    }
}
