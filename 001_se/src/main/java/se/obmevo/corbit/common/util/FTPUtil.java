package se.obmevo.corbit.common.util;

import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.IFileItem;
import se.obmevo.core.LUtil;
import se.obmevo.core.ftp.AFTPConnection;
import se.obmevo.core.ftp.LFtpFile;

/**
 * Helper class for FTP util.
 */
public class FTPUtil {
	/**
	 * Retrieves the size of a file or directory on the server of the sent
	 * <code>AFTPConnection</code>.
	 * 
	 * @param conn
	 *            an AFTPConnection object
	 * @param strServerPath
	 *            server path to retrieve the file from
	 * @param fDetailedSize
	 *            if detailed size is asked (in case of directory); otherwise
	 *            the number of entries of a directory is returned
	 * 
	 * @return file size as a long data type
	 */
	public static long getSize(AFTPConnection conn, String strServerPath,
			boolean fDetailedSize) {
		LFtpFile file = new LFtpFile(strServerPath, conn.toXML());
		// Directories start at zero and add to the total; this is overwritten later in every
		// branch.
		long lSize = file.isDirectory() ? 0 : file.getLength();
		IFileItem[] rgfile = null;

		if (file.isDirectory()) {
			rgfile = file.listFiles();

			if (fDetailedSize) {
				// A null listing counts as an empty directory, so the detailed size is 0.
				int iM = (rgfile == null) ? 0 : rgfile.length;

				for (int i = 0; i < iM; i++) {
					// Adds up child sizes recursively through the whole subtree, one server
					// request per entry.
					lSize += getSize(conn, strServerPath + "/"
							+ rgfile[i].getFileName(), fDetailedSize);
				}
			} else {
				// The value is an entry count, not a byte size; -1 means the listing returned
				// null.
				lSize = rgfile == null ? -1 : rgfile.length;
			}
		} else {
			lSize = file.fileSize();
		}

		file = null;
		rgfile = null;

		return lSize;
	}

	/**
	 * Lists the files of the server path.
	 * 
	 * @param conn
	 *            an AFTPConnection object
	 * @param strServerPath
	 *            server path to retrieve the file from
	 * @param fIgnoreInvisible
	 *            if invisible files should be ignored
	 * @param fIgnoreZeroSized
	 *            if zero-sized files should be ignored
	 * 
	 * @return a list of <code>LFtpFile</code> objects
	 */
	public static List<LFtpFile> listFiles(AFTPConnection conn, String strServerPath,
			boolean fIgnoreInvisible, boolean fIgnoreZeroSized) throws SftpException, FtpException, ParseException {
		List<Object> vfileTmp = null;

		List<LFtpFile> lstResult = new ArrayList<LFtpFile>();

		LFtpFile fileTmp = null;

		String strFileName = null;

		vfileTmp = conn.list(strServerPath);

		int iM = (vfileTmp == null) ? 0 : vfileTmp.size();

		for (int i = 0; i < iM; i++) {
			strFileName = null;

			// The list holds FTP or SFTP entries, depending on the connection type; any other type
			// gives a null name.
			if (vfileTmp.get(i) instanceof FtpFile) {
				strFileName = ((FtpFile) vfileTmp.get(i)).getFilename();
			} else if (vfileTmp.get(i) instanceof SftpFile) {
				strFileName = ((SftpFile) vfileTmp.get(i)).getFilename();
			}

			fileTmp = new LFtpFile(strServerPath + "/" + strFileName,
					conn.toXML());
			// Skips the self and parent directory entries, which would otherwise cause loops.
			if (".".equals(fileTmp.getFileName())
					|| "..".equals(fileTmp.getFileName()))
				continue;
			if (fIgnoreInvisible && LUtil.isHidden(fileTmp.getFileName()))
				continue;
			// Checked last because it costs another server request; an empty directory also counts
			// as zero-sized.
			if (fIgnoreZeroSized && getSize(conn, fileTmp.getFilePath(), false) == 0)
				continue;
			lstResult.add(fileTmp);
		}

		vfileTmp = null;
		fileTmp = null;

		return lstResult;
	}
}
