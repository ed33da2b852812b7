/*
 * Wraps an Ftps client so that it provides the connection operations declared by AFTPConnection,
 * and registers itself as that client's listener. Connect, connection-lost, transfer and progress
 * events go back out through the base class's fire methods, and sent commands and received
 * responses go to the debug log. The client is created lazily on the first connectImpl and is
 * created again after setConnectionStrategy clears it. Most operations call connect() first,
 * change the remote directory to the path's parent, and then act on the bare file name.
 * Single-file downloads run on a separate thread while the calling thread polls a timeout flag.
 */
package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpChangeDirEvent;
import com.jscape.inet.ftp.FtpCommandEvent;
import com.jscape.inet.ftp.FtpConnectedEvent;
import com.jscape.inet.ftp.FtpConnectionLostEvent;
import com.jscape.inet.ftp.FtpCreateDirEvent;
import com.jscape.inet.ftp.FtpDeleteDirEvent;
import com.jscape.inet.ftp.FtpDeleteFileEvent;
import com.jscape.inet.ftp.FtpDisconnectedEvent;
import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpListener;
import com.jscape.inet.ftp.FtpListingEvent;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpRenameFileEvent;
import com.jscape.inet.ftp.FtpResponseEvent;
import com.jscape.inet.ftp.FtpTimeoutException;
import com.jscape.inet.ftp.FtpUploadEvent;
import com.jscape.inet.ftps.Ftps;
import com.jscape.inet.sftp.SftpException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class FTPSConnection extends AFTPConnection implements FtpListener {
	/**
	 * 1000 * 30 = 30000 ms, the time limit given to the FTPTimeoutThread created for each
	 * single-file download.
	 */
	private static final long DOWNLOAD_TIMEOUT = 1000 * 30;

	private FTPSConnectionStrategy mConnectionStrategy;
	/**
	 * Null until the first connectImpl, and null again after setConnectionStrategy, so the next
	 * connect builds a fresh client.
	 */
	private Ftps mftp;


	public FTPSConnection() {
		super();
	}


	public FTPSConnection(Logger logger, PrintStream streamDebug) {
		super(logger, streamDebug);
	}


	@Override
	public void changeDir(FtpChangeDirEvent evt) {
	}


	@Override
	public void commandSent(FtpCommandEvent evt) {
		// The match is case-insensitive, so the password sent with a PASS command of any casing
		// never reaches the debug log.
		if (evt.getCommand().toLowerCase().startsWith("pass ")) {
			logDebug("\u21aa PASS **** HIDDEN ****");
		} else {
			logDebug("\u21aa " + evt.getCommand());
		}
	}


	@Override
	public void connectImpl() throws FtpException {
		// 512 * 1024 = 524288 bytes. This block size is applied on every connect, including when
		// the session is already open.
		int iBlocksize = 512 * 1024;

		// The client is built only once, so host, port, strategy and other settings are read at
		// first connect; a later strategy change takes effect through setConnectionStrategy, which
		// disconnects and discards the client first.
		if (mftp == null) {
			mftp = new Ftps(getHost(), getUser(), getPassword());
			mftp.setPort(getPort());
			mftp.setPassive(isPassive());
			mftp.setTimeout(getConnectionTimeout());
			mftp.setWireEncoding(getEncoding());

			// Each of the three strategies maps to the Ftps constant of the same name.
			switch (getConnectionStrategy()) {
			case AUTH_SSL:
				mftp.setConnectionType(Ftps.AUTH_SSL);
				break;
			case AUTH_TLS:
				mftp.setConnectionType(Ftps.AUTH_TLS);
				break;
			case IMPLICIT_SSL:
				mftp.setConnectionType(Ftps.IMPLICIT_SSL);
				break;
			default:
				break;
			}

			// Registering this object lets the listener callbacks in this class receive the
			// client's events.
			mftp.addFtpListener(this);
		}
		updateDebug();

		// Connecting only when disconnected lets repeated connect() calls reuse one session;
		// binary mode is set after each fresh connect.
		if (mftp != null && !mftp.isConnected()) {
			mftp.connect();
			mftp.setBinary();
		}

		mftp.setBlockTransferSize(iBlocksize);
	}


	@Override
	public void connected(FtpConnectedEvent evt) {
		fireConnectionEstablished();
	}


	@Override
	public void connectionLost(FtpConnectionLostEvent evt) {
		fireConnectionLost();
	}


	@Override
	public void createDir(FtpCreateDirEvent evt) {
	}


	@Override
	public boolean createFolder(String strPath) throws SftpException, FtpException {
		connect();

		// Returns true whenever makeDirRecursive does not throw.
		mftp.makeDirRecursive(strPath);

		return true;
	}


	@Override
	public void deleteDir(FtpDeleteDirEvent evt) {
	}


	@Override
	public void deleteFile(FtpDeleteFileEvent evt) {
	}


	@Override
	public void deleteFile(String strPath) throws FtpException, ParseException, SftpException {
		// The path is wrapped together with this connection's XML settings; the parent path, the
		// bare name and the directory test below all come from it.
		LFtpFile file = new LFtpFile(strPath, toXML());
		List<Object> vfile = null;

		log(Level.FINE, "--- delete file " + strPath);

		connect();

		// After moving into the parent directory, the delete calls below need only the bare name.
		if (file.getParentFilePath().length() > 0) {
			mftp.setDir(file.getParentFilePath());
		}

		// Directories are removed depth first. For example, deleting "a/b" that contains "c" first
		// calls deleteFile("a/b/c"), then deletes "b" from inside "a".
		if (file.isDirectory()) {
			log(Level.FINE, "--- file is directory, will remove all content...");

			vfile = list(file.getFilePath());
			// The recursive calls change the remote directory, so the current one is saved here
			// and restored before deleteDir uses the bare name.
			String strDirParent = mftp.getDir();

			for (int i = 0, iM = vfile.size(); i < iM; i++) {
				deleteFile(new String(strPath + "/" + ((FtpFile)vfile.get(i)).getFilename()));
			}
			mftp.setDir(strDirParent);

			log(Level.FINE, "--- file is directory, all content removed, finishing with deleting the folder");

			mftp.deleteDir(file.getFileName());
		} else {
			// "." and ".." entries are skipped.
			if (!".".equals(file.getFileName()) && !"..".equals(file.getFileName())) {
				mftp.deleteFile(file.getFileName());
			}
		}

		vfile = null;
	}


	@Override
	public void deleteFiles(List<String> lstPath) throws FtpException, ParseException, SftpException {
		// A null list counts as empty. An exception from one delete propagates and stops the
		// remaining deletes.
		for (int i = 0, iM = lstPath == null ? 0 : lstPath.size(); i < iM; i++) {
			deleteFile(lstPath.get(i));
		}
	}


	@Override
	protected void disconnectImpl() {
		if (mftp != null) {
			mftp.disconnect();
		}
	}


	@Override
	public void disconnected(FtpDisconnectedEvent evt) {
	}


	@Override
	public void download(FtpDownloadEvent evt) {
		fireDownloadFinished(evt);
	}


	@Override
	public List<File> download(List<String> lstPath, File fileDownloadFolder) throws FtpException, SftpException {
		List<File> vfileDownloaded = new ArrayList<File>();
		String strName = null;

		log(Level.FINE, "--- download " + LUtil.join(lstPath, ", "));

		for (int i = 0, iM = lstPath == null ? 0 : lstPath.size(); i < iM; i++) {
			strName = lstPath.get(i);
			// The local name is the part after the last "/", so "in/data/x.csv" becomes "x.csv".
			// Two remote files with the same base name both land on one local file, and the later
			// one overwrites the earlier.
			strName = strName.lastIndexOf("/") == -1 ? strName : strName.substring(strName.lastIndexOf("/") + 1);

			// Results are returned in the same order as lstPath.
			vfileDownloaded.add(downloadFile(lstPath.get(i), new File(fileDownloadFolder, strName)));
		}
		strName = null;

		return vfileDownloaded;
	}


	@Override
	public File downloadFile(String strPath, File fileDownload) throws FtpException, SftpException {
		LFtpFile file = new LFtpFile(strPath, toXML());
		File fileDownloaded = null;
		InputStream input = null;
		BufferedOutputStream output = null;
		FTPDownloadThread thrDownload = null;
		FTPTimeoutThread thrTimeout = null;
		long lTime = System.currentTimeMillis();
		boolean fError = false;

		log(Level.FINE, "--- downloading file " + strPath + " -> " + (fileDownload == null ? "" : fileDownload.getPath()));

		fireDownloadStarted(strPath);

		connect();

		if (file.getParentFilePath().length() > 0) {
			mftp.setDir(file.getParentFilePath());
		}
		// fileDownload must be non-null, and its parent becomes the client's local directory.
		mftp.setLocalDir(fileDownload.getParentFile());

		if (file.isDirectory()) {
			// A directory is fetched whole, and the returned File is that local directory plus the
			// name, not fileDownload itself.
			mftp.downloadDir(file.getFileName());
			fileDownloaded = new File(mftp.getLocalDir(), file.getFileName());
		} else {
			try {
				// Opened with append false, so an existing local file is truncated.
				output = new BufferedOutputStream(new FileOutputStream(fileDownload, false));
				input = mftp.getInputStream(file.getFileName(), 0);

				// The calling thread polls every 25 ms until the download thread ends or the 30 s
				// timeout flag is set.
				thrTimeout = new FTPTimeoutThread(DOWNLOAD_TIMEOUT);
				thrDownload = new FTPDownloadThread(thrTimeout, this, file, input, output);
				thrDownload.start();

				while (thrDownload.isAlive() && !thrTimeout.isTimeout()) {
					Thread.sleep(25);
				}

				if (thrTimeout.isTimeout()) {
					// The timeout is thrown so the catch below wraps and logs it like any other
					// failure.
					throw new FtpTimeoutException("");
				}

				// An error captured by the download thread is rethrown here so that it takes the
				// same path.
				if (thrDownload.getError() != null) {
					throw thrDownload.getError();
				}
			} catch (Exception e) {
				// Every failure, including a timeout or an interrupted sleep, is logged and
				// rethrown as FtpException.
				fError = true;
				log(Level.SEVERE, "Could not download file " + file.getFileName(), e);
				throw new FtpException("Could not download file " + file.getFileName() + " (" + e.getMessage() + ")", e);
			} finally {
				// Streams are closed quietly, a partial local file is deleted on error, and a
				// finished event is always fired with the elapsed milliseconds and, on error, a
				// size of 0.
				fileDownloaded = fileDownload;

				try {
					output.flush();
					output.close();
				} catch (Exception e) {}
				try {
					input.close();
				} catch (Exception e) {}

				if (fError) {
					fileDownload.delete();
				}

				lTime = System.currentTimeMillis() - lTime;
				fireDownloadFinished(new FtpDownloadEvent(this,
						file.getFileName(),
						file.getParentFilePath(),
						fileDownload.getPath(),
						fError ? 0 : file.getLength(),
						lTime));
			}
		}

		file = null;
		input = null;
		output = null;
		thrTimeout = null;
		thrDownload = null;

		return fileDownloaded;
	}


	@Override
	public void fromXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		super.fromXML(elRoot);

		// An absent or unknown attribute parses to null. Setting the strategy also disconnects and
		// drops the client.
		setConnectionStrategy(FTPSConnectionStrategy.parse((String)LUtil.getXPathResult(elRoot, "./@connectionStrategy", null, XPathConstants.STRING)));
	}


	@Override
	public String getChecksum(String strPath) throws FtpException, SftpException {
		connect();

		try {
			return mftp.getRemoteFileChecksum(strPath);
		} catch (Exception e) {
			// If the checksum call fails, the fallback is "path;size;timestamp", e.g. "a.txt;120;"
			// followed by the timestamp in milliseconds. An exception from either lookup
			// propagates.
			return strPath + ";" + getFileSize(strPath) + ";" + getTimestamp(strPath);
		}
	}


	public FTPSConnectionStrategy getConnectionStrategy() {
		return mConnectionStrategy;
	}


	@Override
	public long getFileSize(String strPath) throws FtpException, SftpException {
		connect();
		return mftp.getFilesize(strPath);
	}


	@Override
	public long getTimestamp(String strPath) throws SftpException, FtpException {
		connect();
		return mftp.getFileTimestamp(strPath).getTime();
	}


	@Override
	public boolean hasFile(String strPath) throws FtpException, SftpException {
		connect();

		// Only a size above zero counts, so an existing empty file yields false.
		if (mftp.getFilesize(strPath) > 0L) {
			return true;
		}

		return false;
	}


	@Override
	public InputStream inputStream(String strPath) throws FtpException, IOException {
		connect();
		return mftp.getInputStream(strPath, 0);
	}


	@Override
	public boolean isConnected() {
		// Returns false before the first connect, because the client is still null.
		if (mftp != null && mftp.isConnected()) {
			return true;
		}
		return false;
	}


	@Override
	public boolean isSSH() {
		return false;
	}


	@Override
	public List<Object> listImpl(String strRemoteFolderPath) throws FtpException, ParseException, SftpException {
		Enumeration<FtpFile> enmFile = null;
		String strDirOriginal = null;
		// A null or empty path lists the current remote directory.
		String strDir = strRemoteFolderPath == null ? "" : strRemoteFolderPath;
		FtpFile fileTmp = null;
		List<Object> vfile = new ArrayList<Object>();

		connect();

		strDirOriginal = mftp.getDir();

		if (strDir.length() > 0) {
			mftp.setDir(strDir);
		}

		enmFile = mftp.getDirListing();

		// If the listing is empty, FormaFtpFileParser is installed and the listing is read once
		// more. That parser stays on the client for all later listings.
		if (!enmFile.hasMoreElements()) {
			mftp.setFtpFileParser(new FormaFtpFileParser());
			enmFile = mftp.getDirListing();
		}

		while (enmFile.hasMoreElements()) {
			fileTmp = enmFile.nextElement();
			// "." and ".." are dropped so that the recursive deleteFile does not visit the
			// directory itself or its parent.
			if (!".".equals(fileTmp.getFilename()) && !"..".equals(fileTmp.getFilename())) {
				vfile.add(fileTmp);
			}
		}

		// Moving back to the original directory leaves the client where the caller had it.
		if (strDirOriginal != null && strDirOriginal.length() > 0) {
			mftp.setDir(strDirOriginal);
		}

		enmFile = null;
		strDir = null;
		fileTmp = null;

		return vfile;
	}


	@Override
	public void listing(FtpListingEvent evt) {
	}


	@Override
	public OutputStream outputStream(String strPath) throws FtpException, IOException {
		connect();
		return mftp.getOutputStream(strPath, 0, false);
	}


	@Override
	public void progress(FtpProgressEvent evt) {
		// mode 1 is a download, mode 0 an upload
		if (evt.getMode() == 1) {
			fireDownloadProgress(evt);
		}
		if (evt.getMode() == 0) {
			fireUploadProgress(evt);
		}
	}


	@Override
	public void renameFile(FtpRenameFileEvent evt) {
	}


	@Override
	public void responseReceived(FtpResponseEvent evt) {
		logDebug("\u21a9 " + evt.getResponse());
	}


	/**
	 * Disconnects and discards the client first so the next connect rebuilds it with the new type;
	 * returns this for chaining.
	 */
	public FTPSConnection setConnectionStrategy(FTPSConnectionStrategy strategy) {
		disconnect();
		mftp = null;

		mConnectionStrategy = strategy;

		return this;
	}


	@Override
	public Element toXML() {
		Element elRoot = super.toXML();
		// For AUTH_TLS this writes "authTLS", which fromXML reads back through
		// FTPSConnectionStrategy.parse.
		elRoot.setAttribute("connectionStrategy", getConnectionStrategy().getValue());
		return elRoot;
	}


	@Override
	protected void updateDebug() {
	}


	@Override
	public void upload(FtpUploadEvent evt) {
		fireUploaded(evt);
	}


	public boolean uploadFile(File fileLocal, String strFolderPath, String strFileName) throws FtpException, IOException,
			FileNotFoundException {
		boolean fSuccess = false;
		String strDirOriginal = null;

		log(Level.FINE, "--- uploading file " + (fileLocal == null ? "" : fileLocal.getPath()) + " to folder "
				+ (strFolderPath == null ? "" : strFolderPath) + " as file name " + strFileName);

		connect();
		// The directory is saved here and restored after the upload.
		strDirOriginal = mftp.getDir();

		// strFolderPath must not be null; a non-empty folder is created if missing and becomes the
		// current remote directory for the upload.
		if (strFolderPath.length() > 0) {
			mftp.makeDirRecursive(strFolderPath);
			mftp.setDir(strFolderPath);
		}

		// A directory is uploaded under its own name and then renamed when the target differs;
		// local "reports" sent as "archive" is uploaded as "reports" and renamed to "archive".
		if (fileLocal.isDirectory()) {
			mftp.uploadDir(fileLocal);
			if (!strFileName.equals(fileLocal.getName())) {
				mftp.renameFile(fileLocal.getName(), strFileName);
			}
			fSuccess = true;
		} else {
			mftp.upload(fileLocal, strFileName);
			// Success is true whenever no exception is thrown, because failures propagate instead.
			fSuccess = true;
		}
		if (strDirOriginal != null && strDirOriginal.length() > 0) {
			mftp.setDir(strDirOriginal);
		}

		return fSuccess;
	}


	@Override
	public List<Boolean> uploadFiles(List<File> vFile, List<String> vFolderPath, List<String> vName) throws FtpException,
			IOException, FileNotFoundException {
		List<Boolean> vfileSuccess = new ArrayList<Boolean>();

		for (int i = 0, iM = vFile == null ? 0 : vFile.size(); i < iM; i++) {
			// The three lists are parallel, with index i of each describing one upload, so
			// vFolderPath and vName need at least as many entries as vFile.
			vfileSuccess.add(uploadFile(vFile.get(i), vFolderPath.get(i), vName.get(i)));
		}
		return vfileSuccess;
	}


	@Override
	public long writeFile(InputStream input, String strPath) throws SftpException, FtpException {
		connect();
		log(Level.FINE, "--- uploading file with content stream to " + strPath);
		mftp.upload(input, strPath);

		// The returned value is the remote size read back after the upload, which costs one more
		// request.
		return getFileSize(strPath);
	}
}
