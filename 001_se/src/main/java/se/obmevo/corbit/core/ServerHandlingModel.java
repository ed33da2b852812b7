package se.obmevo.corbit.core;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingEvent;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.stationcomponent.source.ServerSourceFTP;
import se.obmevo.core.ftp.DownloadListener;
import se.obmevo.core.ftp.LFtpFile;

public class ServerHandlingModel extends HandlingModel {

	private static final long serialVersionUID = 1L;

	// Connected active workflow
	private transient ServerWorkflowModel	mworkflow;
	// Connected active source
	private transient AWorkflowSourceModel	msource;

	/**
	 * No arg constructor
	 */
	public ServerHandlingModel() {
		 super();
	}
	
	/**
	 * Construct new handler model.
	 * @param strWorkflowUID
	 * @param strSourceQID
	 * @param objSource
	 * @param objHandle
	 */
	public ServerHandlingModel(String strWorkflowUID, String strSourceQID, IItemWrapper objSource,
			SourceDetectedItem objHandle) {
		super(strWorkflowUID, strSourceQID, objSource, objHandle);
	}

	/**
	 * <p>Either return a (cached) FTP source's File as local or download the FTP file and return the local file.
	 * <p>The result may be null even if <code>fDownloadMissing</code> is true, e.g. when the download fails
	 * or the local file is already flagged removed.
	 * @param fileFTP	FTP source file to download
	 * @param fDownloadMissing	Set true if download is needed if local file does not exist here
	 * @return File	local or null if not locally available or not yet downloaded.
	 * @throws IOException 	If local file cannot be handled due to IO error
	 * @see se.obmevo.corbit.common.HandlingModel#getLocalFtpFile(se.obmevo.core.ftp.LFtpFile, boolean)
	 * */
	@Override
	public FTFile getLocalFtpFile(LFtpFile fileFTP, boolean fDownloadMissing) throws IOException {
		HandlingEvent eventTmp = null;
		File fileLocalTmp = null;
		FTFile fileLocalTmp2 = null;
		FTFile fileResult = null;
		DownloadListener listenerDownload = new FTFTPDownloadListener(this);
		if (fileFTP == null)
			return null;
		// The whole check-download-store sequence holds the local files map lock, so two threads
		// asking for the same object never download it twice; a slow download blocks every other
		// caller on this handler.
		synchronized (getLocalFiles()) {
			// Check if local FTP file is already flagged removed but downloading by another thread is not yet ready
			if (getLocalFilesRemoved().containsKey(fileFTP.getObjectID()) && getLocalFilesRemoved().get(fileFTP.getObjectID()))
				// yes, file is already removed by actions connected with this handler, return null
				return null;
			// No, we are good to go with local copy
			if ((getLocalFiles().get(fileFTP.getObjectID()) == null || !getLocalFiles().get(fileFTP.getObjectID()).fileExists() ) && fDownloadMissing) {
				eventTmp = new HandlingEvent(fileFTP);
				eventTmp.setType("downloadStarts");
				(CorbitServer.getHandlerManager()).addEvent(this, eventTmp);
				// Assumes the source is a ServerSourceFTP; any other source type throws
				// ClassCastException here.
				fileLocalTmp = ((ServerSourceFTP)getSource()).downloadFTPFileLocally(fileFTP, this, listenerDownload);
				// Check result
				if (fileLocalTmp != null && fileLocalTmp.exists()) {
					eventTmp = new HandlingEvent(fileFTP);
					eventTmp.setType("downloadEnds");
					(CorbitServer.getHandlerManager()).addEvent(this, eventTmp);
					
					// Copies the remote modification time onto the local copy so later comparisons
					// see the server's timestamp.
					fileLocalTmp.setLastModified(fileFTP.lastModified());
					fileLocalTmp2 = new FTFile(fileLocalTmp.getPath());
					fileLocalTmp2.setPathFromRoot(fileFTP.getPathFromRoot());
				}
				log(Level.FINE, "Adds local FTP file: <b>"+fileLocalTmp2+"</b>");
				// A failed download still stores null under the object ID, so callers get null
				// until the entry is replaced.
				getLocalFiles().put(fileFTP.getObjectID(), fileLocalTmp2);
				// Marks the entry live again, clearing any earlier removed flag for this object.
				getLocalFilesRemoved().put(fileFTP.getObjectID(), false);
			}
			fileResult = getLocalFiles().get(fileFTP.getObjectID());
		}
		eventTmp = null;
		listenerDownload = null;
		fileLocalTmp = null;
		fileLocalTmp2 = null;
		return fileResult;
	}

	/**
	 * Get the source that triggered this handler from its VCID
	 * @return the source, or null if the workflow is not found
	 * 
	 * @see se.obmevo.corbit.common.HandlingModel#getSource()
	 * */
	 @Override
	 public AWorkflowSourceModel getSource() {
		// Resolved lazily because the field is transient and is null after deserialization; stays
		// null while the workflow cannot be found.
		if (msource == null) {
			msource = getWorkflow() == null ? null : getWorkflow().getSourceWithVCID(getSourceVCID());
		}
		 return msource;
	 }
	/**
	 * @return the mworkflow
	 */
	@Override
	public ServerWorkflowModel getWorkflow() {
		// Cached lookup; reset when the workflow VCID property changes so the next call resolves
		// the new workflow.
		if (mworkflow == null) {
			mworkflow = CorbitServer.getWorkflowManager().getWorkflowWithVCID(getWorkflowVCID());
		}
		return mworkflow;
	}
	
	@Override
	protected void modelPropertySet(String strKey, String strValue) {
		super.modelPropertySet(strKey, strValue);
		
		// Clears the cached workflow so getWorkflow reloads it for the new VCID; the cached source
		// is not cleared here.
		if ("workflowVCID".equals(strKey))
			mworkflow = null;
	}	
	
	/**
	 * Called when a file was removed. If it is the locally downloaded FTP file, the file is also deleted from the FTP source.
	 * @param fileRemoved
	 * @see se.obmevo.corbit.common.HandlingModel#reportRemoved(se.obmevo.corbit.common.FTFile)
	 */
	@Override
	public void reportRemoved(FTFile fileRemoved) {
		HandlingEvent eventTmp = null;
		String strPathLocalFTP = null;
		
		if (fileRemoved != null) {
			try {
				// Is removed file our locally downloaded FTP file (or null if it is only found on FTP source but no files were downloaded)
				strPathLocalFTP = getLocalFtpFile(getFTPFile(), false) == null ? null : getLocalFtpFile(getFTPFile(), false).getFilePath(); 
				
				// Called on a non-null file; a null strPathLocalFTP simply makes this comparison
				// false.
				if (fileRemoved.getFilePath().equals(strPathLocalFTP)) {
					log(Level.FINER, "Removed file was locally downloaded FTP file, remove from FTP source");
					
					if (getSource() != null) {
						eventTmp = new HandlingEvent(getSourceObject());
						eventTmp.setType("deleteFTP");
						(CorbitServer.getHandlerManager()).addEvent(this, eventTmp);					
						((ServerSourceFTP)getSource()).deleteFtpFile(getFTPFile());
					}
				}
				
			} catch (IOException e) {
				log(Level.SEVERE, "Could not remove FTP file", e);
			}
		}
		// Always runs, even when the FTP delete failed or the file was null.
		super.reportRemoved(fileRemoved);
		eventTmp = null;
		strPathLocalFTP = null;
}	
}
