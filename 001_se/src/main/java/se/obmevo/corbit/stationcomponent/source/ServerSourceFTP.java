package se.obmevo.corbit.stationcomponent.source;

import com.pelbera.util.FileUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;
import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.common.notification.FTWarning;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.util.FTPUtil;
import se.obmevo.corbit.common.wcomponent.source.SourceFTPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerSource;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.core.util.ServerSourceUtil;
import se.obmevo.corbit.migrate.MigrationV6Util;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;
import se.obmevo.core.ftp.AFTPConnection;
import se.obmevo.core.ftp.DownloadListener;
import se.obmevo.core.ftp.FTPConnection;
import se.obmevo.core.ftp.FTPConnectionListener;
import se.obmevo.core.ftp.FTPSConnection;
import se.obmevo.core.ftp.LFtpFile;
import se.obmevo.core.ftp.SFTPConnection;

public class ServerSourceFTP extends SourceFTPModel implements ServerSource,ThreadIDHolder{
	/**Serialisation UID*/
	private final static long serialVersionUID = 1;
	/**The id for the thread that contains the scanner*/
	private transient int SCAN_THREAD_ID = 0;
	/**The key for the thread that contains the scanner*/
	private transient String SCAN_THREAD_KEY = "scanner";
	/**The thread running the scan*/
	private transient ScanThread mthrScan;
	
	/**Creates a new FTP source model*/
	public ServerSourceFTP(){
		// One thread group is shared by all FTP sources and created only the first time. Its
		// parent is the server's source thread group.
		if(LUtil.get("FTPSourceThread") == null) LUtil.put("FTPSourceThread",new ScanTGroup(CorbitServerUtil.getServer().getSourceThreadGroup()));
	}
	
	/**
	 * Make the necessary changes when upgrading.<br>
	 * These upgrade are executed when the model has been updated from a file.
	 */
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();
		String strOld=null;
		
		//Check if we need to migrate the V6 scanSchedule
		strOld = getModelProperty("scanSchedule","");
		// This only applies to models saved with the old V6 key. The old keys are removed
		// afterwards, so the migration runs only once.
		if(strOld.length()>0){
			setSchedule(MigrationV6Util.formatV6Schedule(strOld,"true".equals(getModelProperty(".scanAtActivation",""))
					, Integer.parseInt(getModelProperty(".safetyMargin","10"))));
			removeModelProperty("scanSchedule");
			removeModelProperty(".scanAtActivation");
			removeModelProperty(".safetyMargin");
		}
	}

	/**
	 * Creates an FTP connection instance configured to this source
	 * @param streamDebug Where to log any returned debug information. This could be <code>null</code>
	 * @return Connection that can be used just to get activities done
	 */
	private AFTPConnection createConnection(OutputStream streamDebug){
		AFTPConnection					conn			= null;//The connection to create
		
		//Create the connection to use
		switch(getFTPConnectionType()){
			case FTP:
				conn = new FTPConnection(null,streamDebug==null?null:new PrintStream(streamDebug));
				conn.setPassive(isFTPPassive());
				break;
			case SFTP:
				conn =new SFTPConnection(null,streamDebug==null?null:new PrintStream(streamDebug));
				// The key path is only set when it is non-empty, so an empty setting leaves the
				// connection's default authentication in place.
				if(getSFTPAuthPublicKeyPrivateKeyPath() != null && !getSFTPAuthPublicKeyPrivateKeyPath().isEmpty()){
					((SFTPConnection)conn).setPrivateKeyPath(getSFTPAuthPublicKeyPrivateKeyPath());
				}
				break;
			case FTPS:
				conn =new FTPSConnection(null,streamDebug==null?null:new PrintStream(streamDebug));
				conn.setPassive(isFTPPassive());
				((FTPSConnection)conn).setConnectionStrategy(getFTPSConnectionStrategy());
				break;
		}
		
		//Configure the connection
		conn.setHost(getFTPServerAddress());
		conn.setUser(getFTPUser());
		conn.setPassword(getFTPPassword());
		conn.setPort(getFTPServerPort());
		conn.setEncoding(getFTPEncoding());

		return conn;
	}
	@Override
	public String createChecksum(Object object,boolean fInitial) {
		ByteArrayOutputStream		streamDebug = new ByteArrayOutputStream();//Stream to log debug info in
		AFTPConnection				conn = null;//The connection used to calculate the checksum
		String						strResult=null;//The checksum to return
		try{
			// The connection is never explicitly connected here; the checksum call runs on a fresh
			// connection object.
			conn = createConnection(streamDebug);
			strResult = createChecksum(conn, object, fInitial);
		}finally{
			//Disconnect
			try{if(conn!=null)conn.disconnect();}catch(Exception eDisconnect){}
			//Log debug info if any
			if(streamDebug!=null){
				// The debug stream is logged as UTF-8 and HTML-escaped, because the log output is
				// HTML.
				try {log(Level.FINER,LogUtil.wrapCollapsible("FTP transaction log",StringUtil.htmlEscape(streamDebug.toString("UTF-8"))));} catch (UnsupportedEncodingException eEncoded) {}
				try {streamDebug.close();} catch (Exception eClose) {}
			}
		}
		streamDebug = null;
		conn = null;

		return strResult;
	}
	/**
	 * Creates the checksum value of given file object
	 * @param conn Conenction to use to download one small piece of file
	 * @param object The file to create checksum for
	 * @param fInitial If this is the initial checksum creating
	 * @return The checksum of the data in the file object or <code>"---"</code> if it could not be created
	 */
	private String createChecksum(AFTPConnection conn,Object object,boolean fInitial) {
		// "---" is returned whenever the checksum cannot be fetched, so every failed file gets the
		// same value.
		String					strChecksum = "---";//The checksum to set
		
		try{
			strChecksum = conn.getChecksum(((LFtpFile)object).getFilePath());			
		}catch(Exception eChecksum){
			log(Level.SEVERE,"Could not get checksum: ",object,eChecksum);
		}
		conn = null;
		
	    return strChecksum;
	}
	
	/**
	 * Deletes an FTP file
	 * @param fileFTP The file object to delete
	 * @throws IOException If file could not be deleted
	 */
	public void deleteFtpFile(LFtpFile fileFTP) throws IOException{
		log(Level.FINE,"Deleting FTP file: "+fileFTP.getFileName());
		fileFTP.deleteFile();
		// This calls finalize directly after deleting. Any error from it is only printed, not
		// passed on.
		try {fileFTP.finalize();} catch (Throwable eThrowable) {eThrowable.printStackTrace();}
	}	
	
	@Override
	public void doScan(IWorkflowModel workflow) {
		// Each scan gets a new thread with the next id. A running scan is not stopped, so scans
		// can overlap.
		mthrScan = new ScanThread(++SCAN_THREAD_ID,this,SCAN_THREAD_KEY,this);
		mthrScan.start();
	}

	/**
	 * Scans the configured FTP server folder and it's subfolders if configured to do so
	 * @param conn The connection to use when scanning
	 * @param strFolderPath The path of this folder to scan
	 * @param strRootFolder The scanned FTP root folder
	 * @param lstCurrent The current detected items list
	 * @param lstCurrentPresent A list that keep track of if current items are yet detected
	 * @throws SftpException If something goes wrong when scanning
 	 * @throws FtpException  If something goes wrong when scanning
 	 * @throws ParseException If the file listing could not be parsed
	 */
	protected void doScan(AFTPConnection conn,String strFolderPath,String strRootFolder,List<SourceDetectedItem> lstCurrent,List<SourceDetectedItem> lstCurrentPresent) throws SftpException, FtpException, ParseException {
		List<LFtpFile>				lstFile=null;//The FTP files to handle
		LFtpFile					fileTmp=null;//Current file being handled
		SourceDetectedItem			item=null;//The detected item to add if it does not already exist
		
		//Clean up the detected items before scanning
		ServerSourceUtil.cleanupDetectedItems(this);
		
		//Wait a bit before scanning
		try{Thread.sleep(5);}catch(Exception eSleep){}
		
		//Scan the FTP server for files
		lstFile = listFiles(conn, strFolderPath, isFTPIgnoringInvisible(), isIgnoringZeroSized());
		log(Level.FINE,"Scan of folder <i>",strFolderPath,"</i> result: "+(lstFile==null?"no objects":lstFile.size()+" possible items"));
		int iM = lstFile==null?0:lstFile.size();
		for(int i=0;i<iM;i++){
			//Handle the source detect
			if(CorbitServer.getSourceUtil().isActive(this)==false)break;
			// If the thread is interrupted, this folder's scan ends at once, leaving later entries
			// unlisted.
			try{Thread.sleep(3);}catch(InterruptedException eInterrupt){return;}//Wait a few milliseconds
			fileTmp = lstFile.get(i);
			// The part of the parent path below the scanned root is kept by cutting off the root's
			// length. This assumes every listed path starts with strRootFolder; for example, root
			// "/in" and parent "/in/a" give "/a".
			fileTmp.setPathFromRoot(fileTmp.getParentFilePath().substring(strRootFolder.length()));
			//Gather the detected item IF it already exist and consider it as handled
			for(SourceDetectedItem itemC:lstCurrent){
				if(itemC.getObject().equals(fileTmp)){
					lstCurrentPresent.add(itemC);
					break;
				}
			}
			//Create handled source item object
			item = new SourceDetectedItem(fileTmp, fileTmp.getFileName(), strRootFolder,createChecksum(conn, fileTmp, true),fileTmp.lastModified(),getSchedule().getSafetyMargin());
			//Do not handle the same files more than once
			synchronized(detectedItems()){
				if(detectedItems().contains(item)==false){
					log(Level.FINE,"Adds file to handle: ",fileTmp);
					detectedItems().add(item);//Add object to list so server can handle it
				}else{
					log(Level.FINER,"File is already detected: ",fileTmp);
				}
			}
			//Check if subfolders should be consider as well
			if(fileTmp.isDirectory() && isScanSubfolders()){
				doScan(conn, fileTmp.getFilePath(),strRootFolder,lstCurrent,lstCurrentPresent);
			}
		}
	}

	/**
	 * Downloads a file from the FTP server and returns it as a local temporary file
	 * @param fileFTP The file that should be downloaded
	 * @param objWorkflow The current workflow handling downloaded file to delete when workflow iteration is ready
	 * @param listenerDownloadExtra A listener to get events from when download progress, may be <code>null</code>
	 * @return The downloaded file
	 * @throws IOException If something went wrong when handling download
	 */
	public File downloadFTPFileLocally(LFtpFile fileFTP,HandlingModel objWorkflow,DownloadListener listenerDownloadExtra) throws IOException{
		ByteArrayOutputStream		streamDebug = new ByteArrayOutputStream();//Stream to log debug info in
		String						strLocalTempPath = null;//Path to folder where to download the file
		File						fileDownloadFolder=null,fileDownload2=null;//The downloaded file
		AFTPConnection				conn = null;//The connection to use when downloading
		DownloadListener			listenerDownload = new DownloadListener(){//To get download progress information from the connection

			@Override
			public void downloadFinished(AFTPConnection aftpConnection, FtpDownloadEvent ftpDownloadEvent) {}

			@Override
			public void downloadProgress(AFTPConnection aftpConnection, FtpProgressEvent ftpProgressEvent) {}

			@Override
			public void downloadStarted(AFTPConnection aftpConnection, String strPathDownload) {}
		};

		// strLocalTempPath is always null at this point, so a fresh temp name is always created.
		// It is then deleted so that the same path can be remade as a folder.
		if(strLocalTempPath==null||strLocalTempPath.length()<1){
			fileDownloadFolder = LUtil.createTempFile("L-FTP", "");
			fileDownloadFolder.delete();
		}
		fileDownloadFolder.mkdirs();
		// The folder is registered for cleanup before the download, so it is removed after
		// handling even if nothing lands in it.
		objWorkflow.addFileToDeleteAfterHandling(fileDownloadFolder);
		// On Windows, "*" is not allowed in file names, so it is replaced with "#".
		fileDownload2 = new File(fileDownloadFolder,LUtil.WIN?fileFTP.getFileName().replaceAll("\\*","#"):fileFTP.getFileName());
		log(Level.FINE,"Downloading files to temp file "+fileDownload2.getPath());
		try {
			//Create connection and set listeners
			conn = createConnection(streamDebug);
			conn.addDownloadListener(listenerDownload);
			if(listenerDownloadExtra!=null) conn.addDownloadListener(listenerDownloadExtra);
			//Download the file from the server
			fileDownload2 = conn.downloadFile(fileFTP.getFilePath(), fileDownload2);
		}catch(Exception eDownload){
			log(Level.SEVERE,"Could not download FTP file "+fileFTP,eDownload);
			// On failure the temp folder is removed right away, and the cause is rethrown as an
			// IOException that carries only the message.
			FileUtil.delete(fileDownloadFolder);
			throw new IOException("Error downloading: "+eDownload.getMessage());
		}finally{
			// If createConnection threw, conn is still null here and this call fails before the
			// disconnect and the log step run.
			conn.removeDownloadListener(listenerDownload);
			//Disconnect
			try{if(conn!=null)conn.disconnect();}catch(Exception eDisconnect){}
			//Log debug info if any
			if(streamDebug!=null){
				try {log(Level.FINER,LogUtil.wrapCollapsible("FTP transaction log",StringUtil.htmlEscape(streamDebug.toString("UTF-8"))));} catch (UnsupportedEncodingException eEncoded) {}
				try {streamDebug.close();} catch (Exception eClose) {}
			}
		}

		fileDownloadFolder = null;
		strLocalTempPath = null;
		conn = null;

		return fileDownload2;
	}

	@Override
	public int getCurrentThreadID(String strThreadClass) {
		// Only the scanner key is known; any other key gives 0.
		if(SCAN_THREAD_KEY.equals(strThreadClass)) return SCAN_THREAD_ID;
		return 0;
	}

	@Override
	public int getFolderFileCount(String strPath) {
		AFTPConnection				conn = null;//The connection to use when obtaining the information
		ByteArrayOutputStream		streamDebug = new ByteArrayOutputStream();//Stream to log debug info in
		List<LFtpFile>				lstFile=null;//The returned files at the current path
		int							iCount=0;
		
		try{
			//Connect and login to the FTP server
			conn = createConnection(streamDebug);
			// Unlike createChecksum, this method connects explicitly before listing.
			conn.connect();
			
			//Scan the FTP server for files
			lstFile = listFiles(conn, strPath, true, false);
			int iM = lstFile.size();
			for(int i=0;i<iM;i++){
				if(lstFile.get(i).isDirectory()==false) iCount++;
			}
		}catch(Exception eCount){
			log(Level.SEVERE,"Could not check folder file count for path ",strPath,eCount);
		}finally{
			//Disconnect
			try{if(conn!=null)conn.disconnect();}catch(Exception eDisconnect){}
			//Log debug info if any
			if(streamDebug!=null){
				try {log(Level.FINER,LogUtil.wrapCollapsible("FTP transaction log",StringUtil.htmlEscape(streamDebug.toString("UTF-8"))));} catch (UnsupportedEncodingException eEncoded) {}
				try {streamDebug.close();} catch (Exception eClose) {}
			}
		}
		conn = null;
		streamDebug = null;
		lstFile = null;

		return iCount;
	}

	@Override
	public boolean hasFile(String strPath) {
		AFTPConnection				conn = null;//The connection to use when checking if file exists
		ByteArrayOutputStream		streamDebug = new ByteArrayOutputStream();//Stream to log debug info in
		boolean						fHasFile=false;
		
		try{
			//Connect and login to the FTP server
			conn = createConnection(streamDebug);
			conn.connect();
			
			fHasFile = conn.hasFile(strPath);
		}catch(Exception eCount){
			log(Level.SEVERE,"Could not check if file exists: ",strPath,eCount);
		}finally{
			//Disconnect
			try{if(conn!=null)conn.disconnect();}catch(Exception eDisconnect){}
			//Log debug info if any
			if(streamDebug!=null){
				try {log(Level.FINER,LogUtil.wrapCollapsible("FTP transaction log",StringUtil.htmlEscape(streamDebug.toString("UTF-8"))));} catch (UnsupportedEncodingException eEncoded) {}
				try {streamDebug.close();} catch (Exception eClose) {}
			}
		}
		conn = null;
		streamDebug = null;

		return fHasFile;
	}

	/**
	 * List all the files within a server folder
	 * @param conn The connection to use when obtaining the information
	 * @param strServerPath The path to scan files for
	 * @param fIgnoreInvisible If invisible files should be ignored
	 * @param fIgnoreZeroSized Will zero sized objects be ignored
	 * @return The found objects
	 * @throws SftpException If something goes wrong when scanning
 	 * @throws FtpException  If something goes wrong when scanning
 	 * @throws ParseException If the file listing could not be parsed
	 */
	private List<LFtpFile> listFiles(AFTPConnection conn,String strServerPath,boolean fIgnoreInvisible,boolean fIgnoreZeroSized) throws SftpException, FtpException, ParseException{
		List<Object>				vfileTmp=null;//Returned files
		List<LFtpFile>				lstResult=new ArrayList<LFtpFile>();//Items to return
		LFtpFile						fileTmp=null;//Cureent file being handled
		String						strFileName=null;//Name of current file being handled
		
		//Scan the FTP server for files
		vfileTmp = conn.list(strServerPath);
		int iM = vfileTmp==null?0:vfileTmp.size();
		for(int i=0;i<iM;i++){
			//Get the correct filename from current object
			if(vfileTmp.get(i) instanceof FtpFile){
				strFileName = ((FtpFile)vfileTmp.get(i)).getFilename();
			}else if(vfileTmp.get(i) instanceof SftpFile){
				strFileName = ((SftpFile)vfileTmp.get(i)).getFilename();
			}
			// Paths are joined with "/" whatever the local platform is, as the server expects.
			fileTmp = new LFtpFile(strServerPath+"/"+strFileName,conn.toXML());
			//Check if file should be ignored
			if(".".equals(strFileName)==false && "..".equals(strFileName)==false && ((fIgnoreInvisible&&LUtil.isHidden(strFileName))==false) && ((fIgnoreZeroSized && (FTPUtil.getSize(conn,fileTmp.getFilePath(),false)==0))==false)) lstResult.add(fileTmp);
		}
		vfileTmp = null;
		fileTmp = null;
		
		return lstResult;
	}
	
	/**
	 * Keeps the handled item among the detected items, as the folder source does, so a file that
	 * stays on the server is not handled again; the scan removes the item once the file is gone.
	 */
	@Override
	public void reportHandled(Object objHandled) {
	}

	@Override
	public void setActive(boolean fActive,ServerWorkflowModel workflow) {
		CorbitServer.getSourceUtil().sourceActiveStateChanged(workflow,this,fActive);
	}

	@Override
	public void startHandle(SourceDetectedItem item) {
		//Holds the current handled object
		LFtpFile				file = (LFtpFile)item.getObject();//The file object to start workflow from
		// The path from root is worked out again here, in the same way as during scanning, from
		// the root folder stored on the detected item.
		file.setPathFromRoot(file.getParentFilePath().substring(item.getRootFolder().length()));
		fireHandleFTP(file,item);
		file = null;
	}

	/**
	 * Thread group for FTP source threads
	 */
	public class ScanTGroup extends ThreadGroup{
		public ScanTGroup(ThreadGroup tgrp) {
			super(tgrp,"FTP scanner group");
		}
		public void uncaughtException(Thread t, Throwable e) {
			log(Level.SEVERE,"Uncaught error ("+e.getClass()+") in FTP source thread: "+t,e);
		}
	}
	
	/**
	 * Thread that performs the FTP scan
	 */
	public class ScanThread extends LThread implements FTPConnectionListener{
		/**Creates a new thread to use when scanning an FTP server*/
		public ScanThread(int iThreadID,ThreadIDHolder manager,String strThreadClass,ServerSourceFTP source) {
			// The thread joins the shared group created in the constructor, so uncaught errors go
			// to ScanTGroup's log.
			super(iThreadID,manager, strThreadClass,"FTP ["+ServerSourceFTP.this.getName()+"] scan",(ThreadGroup)LUtil.get("FTPSourceThread"));
			// It is a daemon thread, so it does not keep the JVM alive while a scan is running.
			setDaemon(true);
		}
		@Override
		public void ftpConnectionEstablished(AFTPConnection aftpConnection) {
			ServerSourceFTP.this.log(Level.FINER,"Connection established");
		}
		@Override
		public void ftpConnectionLost(AFTPConnection aftpConnection) {
			ServerSourceFTP.this.log(Level.FINER,"Connection lost");
		}
		/**Run main scanner data object*/
		@Override
		public void runImpl() {
			AFTPConnection				conn = null;//The connection to use
			String						strFolder = null;//Current scan folder
			ByteArrayOutputStream		streamDebug = new ByteArrayOutputStream();//Stream to log debug info in
			List<SourceDetectedItem>	lstCurrent = new ArrayList<SourceDetectedItem>();//Current detected items
			List<SourceDetectedItem>	lstCurrentPresent = new ArrayList<SourceDetectedItem>();//Used to check which items that are yet present
			List<SourceDetectedItem>	lstCurrentRemove = new ArrayList<SourceDetectedItem>();//Items that should be removed

			// This snapshot is taken before the scan starts, so items added during this pass never
			// count as candidates for removal at the end.
			lstCurrent.addAll(detectedItems());//Copy current detected items for connection error handling

			//Parse macro in scan folder if any
			try {
				strFolder = getFTPServerPath();
				// If macro parsing fails, strFolder stays as the raw configured path.
				strFolder = CorbitMacroUtil.parseMacroText(strFolder,null,null,null,null,null);
			} catch (ParseException eParse) {
				eParse.printStackTrace();
			}

			//Scan the FTP
			ServerSourceFTP.this.log(Level.FINE,"Scans <b>",strFolder,"</b>");
			ServerSourceFTP.this.log(Level.FINER,"Current FTP scans: ",CorbitServerUtil.getThreadGroupInfo((ThreadGroup)LUtil.get("FTPSourceThread")));
			try{
				//Connect and login to the FTP server
				conn = createConnection(streamDebug);
				conn.addFTPConnectionListener(this);
				conn.connect();
				//Scan the FTP server for files
				doScan(conn, strFolder,strFolder,lstCurrent,lstCurrentPresent);
			}catch(Exception eScan){
				// The connection failure is reported as a warning event with the server address.
				fireError(new FTWarning(FTWarning.WARNING_CONNECTION_FAILED,FTWarning.AT_RUNTIME,getFTPServerAddress()+": "+eScan.getMessage(),this));
				lstCurrentPresent.addAll(lstCurrent);//The server could not be scanned: no detected item is removed
				eScan.printStackTrace();
			}finally{
				//Disconnect and remove connection listener
				try{if(conn!=null){conn.removeFTPConnectionListener(this);conn.disconnect();}}catch(Exception eDisconnect){}
				//Log debug info if any
				if(streamDebug!=null){
					try {ServerSourceFTP.this.log(Level.FINER,LogUtil.wrapCollapsible("FTP transaction log",StringUtil.htmlEscape(streamDebug.toString("UTF-8"))));} catch (UnsupportedEncodingException eEncoded) {}
					try {streamDebug.close();} catch (Exception eClose) {}
				}
			}

			//Remove any detected items that may no longer be present
			for(SourceDetectedItem item:lstCurrent){
				if(lstCurrentPresent.contains(item)==false) lstCurrentRemove.add(item);
			}
			ServerSourceFTP.this.log(Level.FINE,"Handling items that has been detected and that is no longer present: "+lstCurrentRemove.size()+", current detected size: "+lstCurrent.size());
			for(SourceDetectedItem item:lstCurrentRemove){
				ServerSourceFTP.this.log(Level.FINE,"Removes item that is no longer present: "+item.getObject());
				detectedItems().remove(item);
			}

			streamDebug = null;
		}
	}
}
