/*
 * Uploads the current source file, or a folder's entries, to an FTP, SFTP or FTPS server described
 * by the model properties. handleItem delegates to doHandle, which builds the connection for the
 * chosen protocol and gathers the files with collectFiles. It then works out each remote folder
 * and name from the parsed DestinationModel, optionally skips names already on the server, and
 * uploads the rest one by one. Lists of uploaded and rejected paths are stored in handler buckets,
 * and the item is passed on only when no upload was rejected. At FINE logging the connection's
 * debug output is captured in a temporary file and logged at the end.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.FileUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpUploadEvent;
import com.jscape.inet.sftp.SftpFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.DestinationModel;
import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionFTPModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.ftp.AFTPConnection;
import se.obmevo.core.ftp.FTPConnection;
import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.FTPSConnection;
import se.obmevo.core.ftp.SFTPConnection;
import se.obmevo.core.ftp.UploadListener;

public class ServerActionFTP extends ActionFTPModel implements ServerAction {

	private static final long serialVersionUID = 1L;

	// ### internal methods ###################################################

	private void collectFiles(File file, String strRootPath,
			List<FTFile> vFile) {
		// Adds only the given entry itself, never its children, tagged with the source's
		// root-relative path; hidden entries are left out.
		FTFile fileTmp = null;

		if (FileUtil.isHidden(file)) {
			return;
		}
		fileTmp = new FTFile(file.getPath());
		fileTmp.setPathFromRoot(strRootPath);
		vFile.add(fileTmp);
		fileTmp = null;
	}

	/**
	 * Returns true when every attempted upload succeeded, which includes having nothing to send,
	 * such as an empty folder or every name skipped as a duplicate. Skipped files count neither as
	 * sent nor as failed.
	 */
	private boolean doHandle(HandlingModel handler, FTFile fileSource,
			IItemWrapper item) throws IOException, ParseException,
			XPathExpressionException, IllegalArgumentException, FtpException {
		boolean fSuccess = false;
		String[] rgstrTmp = null;
		AFTPConnection conn = null;
		DestinationModel dest = DestinationModel.parseDestination(
				getModelStringProperties(), null);
		List<FTFile> lstFileToSend = new ArrayList<FTFile>();
		List<String> lstPathToSend = new ArrayList<String>();
		List<String> lstNameToSend = new ArrayList<String>();
		List<FTFile> lstFile = new ArrayList<FTFile>();
		List<Boolean> lstSentSuccess = null;
		boolean fAllSent = true;
		String strFileOk = null;
		String strFileError = null;
		// A single listener serves all uploads; setFile is called on it before each one.
		MyUploadListener listenerUpload = new MyUploadListener(handler);
		int iIndexTmp = -1;
		String strPathTmp = null;
		String strNameTmp = null;
		List<Object> lstfileTmp = null;
		List<Integer> lstSendAttempt = new ArrayList<Integer>();
		File fileDebugLog = null;
		PrintStream streamDebug = null;

		try {
			// The debug file is created only at FINE logging; if it cannot be opened, the upload
			// goes ahead without a debug stream.
			if (handler.isLogging(Level.FINE)) {
				fileDebugLog = FileUtil.createTempFile("Corbit-FTP", "txt");
				streamDebug = new PrintStream(new FileOutputStream(
						fileDebugLog), true);
			}
		} catch (UnsupportedEncodingException | FileNotFoundException e) {
			handler.log(Level.WARNING, "Could not create FTP debug stream", e);
		}
		handler.log(Level.FINE, "FTP upload");
		try {
			// Each branch wraps the shared debug stream in its own PrintStream. FTP and FTPS also
			// take the passive-mode setting, and SFTP takes a private key path only when one is
			// configured.
			switch (getFTPConnectionType()) {
			case FTP:
				conn = new FTPConnection(null, null == streamDebug ? null
						: new PrintStream(streamDebug));
				((FTPConnection) conn).setPassive(isFTPPassive());
				break;
			case SFTP:
				conn = new SFTPConnection(null, null == streamDebug ? null
						: new PrintStream(streamDebug));
				if (null != getSFTPAuthPublicKeyPrivateKeyPath()
						&& !getSFTPAuthPublicKeyPrivateKeyPath().isEmpty()) {
					((SFTPConnection) conn)
							.setPrivateKeyPath(getSFTPAuthPublicKeyPrivateKeyPath());
				}
				break;
			case FTPS:
				conn = new FTPSConnection(null, null == streamDebug ? null
						: new PrintStream(streamDebug));
				((FTPSConnection) conn).setPassive(isFTPPassive());
				((FTPSConnection) conn)
						.setConnectionStrategy(getFTPSConnectionStrategy());
				break;
			}
			conn.setHost(getFTPServerAddress());
			conn.setUser(getFTPUser());
			conn.setPassword(getFTPPassword());
			conn.setPort(getFTPServerPort());
			conn.setEncoding(getFTPEncoding());
			conn.addUploadListener(listenerUpload);
			// A directory marked to ignore its surrounding folder contributes its direct children,
			// each carrying the directory's own root path. Otherwise the directory, like a plain
			// file, is added as a single entry.
			if (fileSource.isDirectory()) {
				if (isIgnoringSurroundingSourceFolder()) {
					rgstrTmp = fileSource.listFileNames();
					for (int i = 0; i < rgstrTmp.length; i++) {
						collectFiles(new File(fileSource.getFile(),
								rgstrTmp[i]), fileSource.getPathFromRoot(),
								lstFile);
					}
				} else {
					collectFiles(fileSource.getFile(),
							fileSource.getPathFromRoot(), lstFile);
				}
			} else {
				collectFiles(fileSource.getFile(),
						fileSource.getPathFromRoot(), lstFile);
			}
			handler.log(Level.FINE, "Connecting to FTP to transfer "
					+ lstFile.size() + " files.");
			for (int i = 0, iM = lstFile.size(); i < iM; i++) {
				// The routing folder is macro-expanded once per collected file, so its macros can
				// resolve differently for each file.
				strPathTmp = CorbitMacroUtil.parseMacroText(
						dest.getRoutingFolder(), null, handler,
						(IItemWrapper) lstFile.get(i));
				handler.log(Level.FINER, "File " + (i + 1) + "/" + iM + ": "
						+ "file extra path: " + lstFile.get(i).getPathFromRoot());
				// With folder structure kept, the file's root-relative path is appended with one
				// separating slash: routing "/out" and path "sub\\x" give "/out/sub\\x".
				if (dest.getKeepFolderStructure()
						&& null != lstFile.get(i).getPathFromRoot()
						&& lstFile.get(i).getPathFromRoot().length() > 0) {
					strPathTmp += (lstFile.get(i).getPathFromRoot()
							.startsWith("/") ? "" : "/")
							+ lstFile.get(i).getPathFromRoot();
				}
				// Trailing slashes are stripped, so "/out/" becomes "/out"; this happens before
				// backslashes are turned into slashes below.
				for (; strPathTmp.endsWith("/");) {
					strPathTmp = strPathTmp.substring(0,
							strPathTmp.length() - 1);
				}
				handler.log(Level.FINER,
						"Path on server before Windows transformation: "
								+ strPathTmp);
				// Every backslash becomes a forward slash, so "/out/sub\\x" ends as "/out/sub/x".
				iIndexTmp = strPathTmp.indexOf("\\");
				for (; iIndexTmp != -1;) {
					strPathTmp = strPathTmp.substring(0, iIndexTmp) + "/"
							+ strPathTmp.substring(iIndexTmp + 1);
					iIndexTmp = strPathTmp.indexOf("\\");
				}
				handler.log(Level.FINER, "Final path on server: " + strPathTmp);
				// An empty destination file name keeps the local name; otherwise the name macro is
				// expanded for each file.
				strNameTmp = (dest.getFileName().length() < 1 ? lstFile.get(i)
						.getName() : CorbitMacroUtil.parseMacroText(
						dest.getFileName(), null, handler,
						(IItemWrapper) lstFile.get(i)));
				boolean fSendTmp = true;
				// Without overwrite, the remote folder is listed and the file is skipped when an
				// entry's name equals the target name exactly, case included. Entries that are
				// neither FTP nor SFTP file objects compare as an empty name.
				if (!dest.getOverwrite()) {
					try {
						lstfileTmp = conn.list(strPathTmp);
						for (int iF = 0, iFM = null == lstfileTmp ? 0
								: lstfileTmp.size(); iF < iFM; iF++) {
							String strName = "";
							if (lstfileTmp.get(iF) instanceof FtpFile) {
								strName = ((FtpFile) lstfileTmp.get(iF))
										.getFilename();
							}
							if (lstfileTmp.get(iF) instanceof SftpFile) {
								strName = ((SftpFile) lstfileTmp.get(iF))
										.getFilename();
							}
							if (strName.equals(strNameTmp)) {
								handler.log(
										Level.FINE,
										"Skipping file '"
												+ strPathTmp
												+ "/"
												+ strNameTmp
												+ "' due to duplicate file on server");
								fSendTmp = false;
								break;
							}
							strName = null;
						}
					} catch (Exception e) {
						// listing failed; the file is sent anyway
					}
				}
				// The four lists stay index-aligned: entry i of each describes the same pending
				// upload.
				if (fSendTmp) {
					lstFileToSend.add(lstFile.get(i));
					lstPathToSend.add(strPathTmp);
					lstNameToSend.add(strNameTmp);
					lstSendAttempt.add(Integer.valueOf(0));
				}
			}
			strFileOk = "";
			strFileError = "";
			handler.log(Level.FINER, "Sending files (#" + lstFileToSend.size()
					+ ")");
			for (int i = 0, iM = lstFileToSend.size(); i < iM; i++) {
				// Each file is uploaded once here, so the attempt number passed to the listener is
				// 1.
				lstSendAttempt.set(i, lstSendAttempt.get(i).intValue() + 1);
				listenerUpload.setFile(lstFileToSend.get(i).getFile(),
						lstSendAttempt.get(i).intValue());
				lstSentSuccess = null;
				handler.log(
						Level.FINER,
						"Sending file " + (i + 1) + " of " + iM
								+ "<br />Local file: "
								+ lstFileToSend.get(i).getPath() + " ["
								+ lstFileToSend.get(i).getLength() + " bytes]"
								+ "<br />Server path: " + lstPathToSend.get(i)
								+ "<br />Server name: " + lstNameToSend.get(i));
				// Files go up one at a time, each as a one-element list, so a failure is tied to a
				// single path.
				lstSentSuccess = conn.uploadFiles(
						Arrays.asList(new File[] { lstFileToSend.get(i)
								.getFile() }), Arrays.asList(new String[] { lstPathToSend
								.get(i) }), Arrays.asList(new String[] { lstNameToSend
								.get(i) }));
				// A null result counts as success. Any FALSE marks the file as failed, adds its
				// local path to the comma-separated error list and moves on to the next file.
				if (null != lstSentSuccess
						&& lstSentSuccess.contains(Boolean.FALSE)) {
					fAllSent = false;
					handler.log(Level.SEVERE, "Could not upload "
							+ lstFileToSend.get(i).getPath());
					strFileError += (strFileError.length() > 0 ? "," : "")
							+ lstFileToSend.get(i).getPath();
					continue;
				}
				handler.log(Level.INFO,
						"Uploaded " + lstFileToSend.get(i).getPath());
				strFileOk += (strFileOk.length() > 0 ? "," : "")
						+ lstFileToSend.get(i).getPath();
			}
			handler.log(Level.FINER, "Done sending files");
			conn.removeUploadListener(listenerUpload);
			// The bucket keys carry the action name, so several FTP actions in one workflow keep
			// separate lists. The error list holds the files that the server rejected.
			handler.setStrongBucketValue(
					"FTPSendOkList-" + getName(),
					new BucketString(strFileOk));
			handler.setStrongBucketValue(
					"FTPSendErrorList-" + getName(),
					new BucketString(strFileError));
			fSuccess = fAllSent;
		} finally {
			// The connection is disconnected before the debug stream is closed and read.
			// Disconnect errors are ignored, so the log and cleanup below still run.
			try {
				if (null != conn) {
					conn.disconnect();
				}
			} catch (Exception e) {
			}
			if (null != streamDebug) {
				streamDebug.close();
			}
			// The captured protocol trace is HTML-escaped and logged as a collapsible FINE entry,
			// then the temporary file is deleted.
			if (null != fileDebugLog) {
				handler.log(
						Level.FINE,
						LogUtil.wrapCollapsible("FTP transfer", StringUtil
								.htmlEscape(FileUtil.readFile(fileDebugLog))));
				FileUtil.delete(fileDebugLog);
			}
		}
		return fSuccess;
	}

	@Override
	protected List<ConnectorItemPair> handleItem(HandlingModel handler,
			FTFile fileSource, IFileItem fileDestination, IItemWrapper item) {
		// Only the exception types doHandle declares are caught and logged. In that case, or when
		// any upload was rejected, the list stays empty and the item is not passed on.
		List<ConnectorItemPair> lstResult = new ArrayList<ConnectorItemPair>();

		try {
			if (doHandle(handler, fileSource, item)) {
				lstResult.add(new ConnectorItemPair("passon", item));
			}
		} catch (IOException | ParseException | XPathExpressionException
				| IllegalArgumentException | FtpException e) {
			handler.log(Level.SEVERE, "Could not send FTP", e);
		}
		return lstResult;
	}

	/**
	 * Returns false; doHandle builds the remote paths and names from the DestinationModel itself.
	 */
	@Override
	protected boolean shouldCalculateDestinationFile() {
		return false;
	}

	// #### subclasses ########################################################

	private class MyUploadListener implements UploadListener {
		/**
		 * Holds the workflow, current file and attempt number; both callbacks have empty bodies,
		 * so these values are only recorded.
		 */
		private HandlingModel mobjWorkflow;
		private int miAttempt;
		private File mfile;

		public MyUploadListener(HandlingModel objWorkflow) {
			mobjWorkflow = objWorkflow;
		}

		public void setFile(File file, int iAttempt) {
			mfile = file;
			miAttempt = iAttempt;
		}

		@Override
		public void uploadProgress(FtpProgressEvent evt) {
		}

		@Override
		public void uploaded(FtpUploadEvent evt) {
		}
	}
}
