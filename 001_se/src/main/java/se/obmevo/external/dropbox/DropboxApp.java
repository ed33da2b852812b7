/*
 * Stores a Dropbox account's key, secret, access token and UID as named data properties of the
 * inherited SystemData model, and runs file operations on Dropbox paths using that access token.
 * The path operations build a fresh Dropbox client from the stored token and log their intent at
 * FINER. They then call the Dropbox files API and, on a DbxException, usually log at SEVERE and
 * return a fallback value instead of throwing. The access token must be set before any path
 * operation can succeed. Log text is escaped, wrapped in an HTML block and handed to the caller's
 * LogListener.
 */
package se.obmevo.external.dropbox;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.sharing.FolderAction;
import com.dropbox.core.v2.sharing.FolderPermission;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import se.obmevo.LogListener;
import se.obmevo.UIDData;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

/**
 * Meets UIDData by keeping the UID as a data property, which getUID creates on first read when
 * none is stored.
 */
public class  DropboxApp
	extends SystemData
	implements UIDData, Serializable {

	// ----------------------------------------------------------------------
	// STATIC DEFINITION

	/** Version ID */
	static final long serialVersionUID = 1;

	/** Property name for UID. */
	public static final String PROP_UID = "UID";

	/** Property name for key. */
	public static final String PROP_KEY = "key";

	/** Property name for secret. */
	public static final String PROP_SECRET = "secret";

	/** Property name for access token. */
	public static final String PROP_ACCESS_TOKEN = "accessToken";

	// ----------------------------------------------------------------------
	// CONSTRUCTORS

	/** Creates a new instance of DropboxApp */
	public DropboxApp() {
		super();
	}

	/** Creates a new instance of DropboxApp */
	public DropboxApp(int iid) {
		super(iid);
	}

	// ----------------------------------------------------------------------
	// METHODS

	public boolean canRead(String strPath, LogListener logger) {

		// Read access is judged only by whether metadata for the path can be fetched. A missing
		// path yields false with no SEVERE entry. Other failures are logged and also yield false.
		DbxUserFilesRequests reqFiles = getDropboxClient("checkReadAccess", logger).files();
		Metadata meta = null;
		boolean fSuccess = false;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Checking read permission for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			meta = reqFiles.getMetadata(strPath);
			fSuccess = meta != null;
		}
		catch(DbxException ex) {
			// Dropbox reports a missing path inside the exception message text, so the message is
			// searched for that JSON fragment. For example, getMetadata on a path that does not
			// exist throws with it, and false is returned silently.
			if(ex.getMessage().indexOf("\"path\":\"not_found\"") < 0) {
				if(logger != null && logger.isLogging(Level.SEVERE))
					log(logger, Level.SEVERE, new StringBuilder("Could not check read permission for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
			}
			// We ignore this exception if type is "not_found", since no such file exists
			else fSuccess = false;
		}

		reqFiles = null;

		return fSuccess;
	}

	public boolean canWrite(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("checkWriteAccess", logger).files();
		Metadata meta = null;
		List<FolderPermission> lstPermission = null;
		boolean fSuccess = false;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Checking write permission for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {

			meta = reqFiles.getMetadata(strPath);
			// Write access comes only from shared-folder permissions. A second client looks up the
			// path's parent shared folder, and its permissions are filtered to allowed
			// EDIT_CONTENTS actions. For example, metadata with no parent shared folder id leaves
			// the list null, giving false. A shared folder whose EDIT_CONTENTS permission has
			// allow true gives a one-element list and true.
			if(meta.getParentSharedFolderId() != null) lstPermission = getDropboxClient("checkWriteAccess", logger)
				.sharing().getFolderMetadata(meta.getParentSharedFolderId()).getPermissions().stream()
				.filter(permission -> permission.getAction() == FolderAction.EDIT_CONTENTS && permission.getAllow())
				.collect(Collectors.toList());
			fSuccess = lstPermission != null && lstPermission.size() > 0;
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not check write permission for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;

		return fSuccess;
	}

	public boolean createFolder(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("createFolder", logger).files();
		FolderMetadata meta = null;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Creates folder for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			// Success is judged by getting folder metadata back. Any DbxException is logged and
			// leaves meta null, so false is returned.
			meta = reqFiles.createFolder(strPath);
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not create folder for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);

		}

		reqFiles = null;

		if(meta != null) return true;
		return false;
	}

	public boolean delete(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("deleteFile", logger).files();
		boolean fSuccess = false;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Deleting dropbox path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			// Success means the delete call returned without a DbxException; the metadata it
			// returns is not inspected.
			reqFiles.delete(strPath);
			fSuccess = true;
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not delete dropbox path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;

		return fSuccess;
	}

	public boolean exists(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("checkExists", logger).files();
		Metadata meta = null;
		boolean fSuccess = false;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Checking exists for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			// Uses the same not_found handling as canRead: a missing path returns false with no
			// log entry, while other failures are logged at SEVERE.
			meta = reqFiles.getMetadata(strPath);
			fSuccess = meta != null;
		}
		catch(DbxException ex) {
			if(ex.getMessage().indexOf("\"path\":\"not_found\"") < 0) {
				if(logger != null && logger.isLogging(Level.SEVERE))
					log(logger, Level.SEVERE, new StringBuilder("Could not check exists for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
			}
			// We ignore this exception if type is "not_found", since no such file exists
		}

		reqFiles = null;

		return fSuccess;
	}

	/**
	 * Returns the access token used by this data model.
	 */
	public String getAccessToken() {
		return getDataProperty(PROP_ACCESS_TOKEN);
	}

	public long getByteSize(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("getByteSize", logger).files();
		Metadata meta = null;
		// Long.MIN_VALUE means the size is unknown. It remains when the metadata is neither a file
		// nor a folder, or when the lookup fails for a reason other than not_found.
		long lSize = Long.MIN_VALUE;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Checking byte size for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			meta = reqFiles.getMetadata(strPath);
			// Files report their stored byte size, while folders and missing paths both report 0.
			// So a result of 0 alone does not tell an empty file from an absent path.
			if(meta instanceof FileMetadata) lSize = ((FileMetadata)meta).getSize();
			else if(meta instanceof FolderMetadata) lSize = 0;
		}
		catch(DbxException ex) {
			if(ex.getMessage().indexOf("\"path\":\"not_found\"") >= 0) {
				lSize = 0;
			}
			else {
				if(logger != null && logger.isLogging(Level.SEVERE))
					log(logger, Level.SEVERE, new StringBuilder("Could not check byte size for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
			}
		}

		reqFiles = null;

		return lSize;
	}

	private DbxClientV2 getDropboxClient(String strClientID, LogListener logger) {

		DbxRequestConfig reqConfig = null;
		DbxClientV2 client = null;

		// Each call builds a new config and client, with the operation label as the client
		// identifier. The access token is read from the properties every time, so a token set
		// through setAccessToken applies to the very next operation.
		reqConfig = new DbxRequestConfig(strClientID);
		client = new DbxClientV2(reqConfig, getAccessToken());

		reqConfig = null;

		return client;
	}

	/**
	 * Returns the key used by this Dropbox account.
	 */
	public String getKey() {
		return getDataProperty(PROP_KEY);
	}

	/**
	 * Returns the secret used by this Dropbox account.
	 */
	public String getSecret() {
		return getDataProperty(PROP_SECRET);
	}

	/**
	 * Returns the UID for this Dropbox account.
	 */
	public String getUID() {
		String strUID = getDataProperty(PROP_UID);
		// When no UID is stored yet, resetUID stores a random UUID and its result is returned
		// instead.
		if(strUID == null || strUID.length() < 1) strUID = resetUID();
		return strUID;
	}

	public InputStream inputStream(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("inputStream", logger).files();

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Getting input stream for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			// The download's stream is handed to the caller, who reads the file content from it
			// and closes it afterwards. Null is returned when the download cannot be started.
			return reqFiles.download(strPath).getInputStream();
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not get input stream for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;

		return null;
	}

	public boolean isDirectory(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("isDirectory", logger).files();
		Metadata meta = null;
		boolean fResult = false;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Checking if path is directory for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			meta = reqFiles.getMetadata(strPath);
			// Only folder metadata gives true. Files give false, and so do failed lookups, which
			// are logged at SEVERE even for not_found, unlike exists.
			if(meta instanceof FolderMetadata) fResult = true;
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not check if path is directory for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;

		return fResult;
	}

	public boolean isFile(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("isFile", logger).files();
		Metadata meta = null;
		boolean fResult = false;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Checking if path is file for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			meta = reqFiles.getMetadata(strPath);
			// Only file metadata gives true. Folders and failed lookups give false, and every
			// DbxException is logged at SEVERE, including not_found.
			if(meta instanceof FileMetadata) fResult = true;
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not check if path is file for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;

		return fResult;
	}

	public long lastModified(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("lastModified", logger).files();
		Metadata meta = null;
		long lMod = Long.MIN_VALUE;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Checking last modification for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			meta = reqFiles.getMetadata(strPath);
			// Files yield their client-modified timestamp, which getTime turns into milliseconds
			// since the epoch. This is not the server modification time. Folders, other metadata
			// and failed lookups keep Long.MIN_VALUE.
			if(meta instanceof FileMetadata) lMod = ((FileMetadata)meta).getClientModified().getTime();
			else { boolean fFolder = meta instanceof FolderMetadata; }
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not check last modification for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;

		return lMod;
	}

	public String[] listContent(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("listContent", logger).files();
		List<Metadata> lstMeta = null;
		List<String> lstContent = new ArrayList<>();

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Lists content for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			// All pages of entries from listFolder are read; a failure yields an empty
			// array, never null.
			ListFolderResult result = reqFiles.listFolder(strPath);
			// Each page's entry names, not full paths, are appended in listing order. While
			// getHasMore is true, the cursor from the current page fetches the next one, so names
			// gathered before a failing continuation call are still returned.
			while(true) {
				lstMeta = result.getEntries();
				for(Metadata meta : lstMeta) lstContent.add(meta.getName());
				if(!result.getHasMore()) break;
				result = reqFiles.listFolderContinue(result.getCursor());
			}
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not list content for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;
		lstMeta = null;

		return lstContent.toArray(new String[0]);
	}

	private void log(LogListener logger, Level level, String strMessage) {
		// This overload has no throwable. Both overloads call the logger directly, so callers test
		// it for null first, as each call site here does.
		log(logger, level, strMessage, null);
	}

	private void log(LogListener logger, Level level, String strMessage, Throwable ex) {
		// wrapLogMessage is applied here, so each entry from this class reaches the listener as a
		// styled HTML block.
		logger.log(level, wrapLogMessage(strMessage), ex);
	}

	public java.io.OutputStream outputStream(String strPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("outputStream", logger).files();

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Getting output stream for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			// Bytes written to this stream go to the upload, which completes when the caller
			// closes it; null means it could not be opened.
			final UploadUploader uploader = reqFiles.upload(strPath);
			// Bytes written to the returned stream go straight into the uploader's stream. Nothing
			// is committed to Dropbox until close calls finish.
			return new FilterOutputStream(uploader.getOutputStream()) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException {
					try {
						// finish commits the uploaded bytes as the file at strPath. Its
						// DbxException is rethrown as IOException, because close may only throw
						// IOException. The finally block releases the uploader even when finish
						// fails.
						uploader.finish();
					}
					catch(DbxException ex) {
						throw new IOException(ex);
					}
					finally {
						uploader.close();
					}
				}
			};
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not get output stream for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;

		return null;
	}

	public boolean move(String strPath, String strNewPath, LogListener logger) {

		DbxUserFilesRequests reqFiles = getDropboxClient("rename", logger).files();
		Metadata meta = null;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Renames path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b> to <b>").append(LUtil.string2safeXMLLog(strNewPath)).append("</b>").toString());

		try {
			// Success is reported when move returns metadata for the new location. Failures are
			// logged with both paths and return false.
			meta = reqFiles.move(strPath, strNewPath);
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not rename path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b> to <b>").append(LUtil.string2safeXMLLog(strNewPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;

		if(meta != null) return true;
		return false;
	}

	/**
	 * Resets the UID for this Dropbox account to a new UID.
	 */
	public String resetUID() {
		// A new random UUID replaces any existing UID, and the stored value is then read back
		// through getUID.
		setUID(UUID.randomUUID().toString());
		return getUID();
	}

	/**
	 * Sets a new UID for this Dropbox account.
	 *
	 * @strUID The new UID.
	 */
	public void setUID(String strUID) {
		// Null or empty input is replaced by a random UUID, so an empty UID is never stored
		// through this method.
		if(strUID == null || strUID.length() < 1) strUID = UUID.randomUUID().toString();
		setProperty(PROP_UID, strUID);
	}

	/**
	 * Defines the access token to use for this Dropbox account.
	 *
	 * @strAccessToken The new access token.
	 */
	public void setAccessToken(String strAccessToken) {

		setDataProperty(PROP_ACCESS_TOKEN, strAccessToken, false);
	}

	/**
	 * Defines the key to use for this Dropbox account.
	 *
	 * @strKey The new key.
	 */
	public void setKey(String strKey) {

		setDataProperty(PROP_KEY, strKey, false);
	}

	public void setLastModified(String strPath, long lModified) {

	}

	/**
	 * Defines the secret to use for this Dropbox account.
	 *
	 * @strSecret The new secret.
	 */
	public void setSecret(String strSecret) {

		setDataProperty(PROP_SECRET, strSecret, false);
	}

	private String wrapLogMessage(String strMessage) {
		// The message is placed inside a padded, bordered div with a translucent grey background
		// without further escaping. Path text therefore arrives already escaped, as the callers do
		// with string2safeXMLLog.
		return new StringBuilder("<div style=\"padding: 2px; border: 1px solid rgba(180,180,210,1); background: rgba(180,180,180,0.5);\">").append(strMessage).append("</div>").toString();
	}

	public long writeFile(java.io.InputStream input, String strPath, LogListener logger) throws IOException {

		DbxUserFilesRequests reqFiles = getDropboxClient("writeFile", logger).files();
		FileMetadata meta = null;
		long lBytes = 0;

		if(logger != null && logger.isLogging(Level.FINER))
			log(logger, Level.FINER, new StringBuilder("Writing file for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString());

		try {
			// uploadAndFinish reads input to its end and commits the file, and the byte count is
			// taken from the returned metadata. A DbxException is logged and yields 0, the same
			// value an empty file gives. An IOException from reading input is thrown on to the
			// caller.
			meta = reqFiles.upload(strPath).uploadAndFinish(input);
			lBytes = meta.getSize();
		}
		catch(DbxException ex) {
			if(logger != null && logger.isLogging(Level.SEVERE))
				log(logger, Level.SEVERE, new StringBuilder("Could not write file for path <b>").append(LUtil.string2safeXMLLog(strPath)).append("</b>").toString(), ex);
		}

		reqFiles = null;
		meta = null;

		return lBytes;
	}
}
