package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpUploadEvent;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;
import com.jscape.inet.sftp.events.SftpDownloadEvent;
import com.jscape.inet.sftp.events.SftpProgressEvent;
import com.jscape.inet.sftp.events.SftpUploadEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * Shared base for FTP and SFTP connections: holds connection properties, listener registration and
 * event dispatch, while subclasses supply the transport through the abstract methods.
 */
public abstract class AFTPConnection {

  /**
   * Created lazily by the first add call, so every fire and remove method must allow it to be
   * null. It is transient and is not written by toXML, so listeners never survive serialization.
   */
  private transient EventListenerList mlistenerList;
  /**
   * Milliseconds by default; this class only stores the value, and a subclass applies it when it
   * connects.
   */
  private int miConnectionTimeout = 30000;

  private String     mstrHost;
  private String     mstrUser;
  private String     mstrPassword;
  private int        miPort;
  private boolean    mfPassive;
  private String     mstrEncoding;
  private Logger     mlogger;
  private PrintStream   mstreamDebug;



  public AFTPConnection() {
	  
  }


  /**
   * 
   * @param logger : A Logger to log any problems.
   * @param streamDebug : Send PrintStream to get connection messages. Can be a System.out.
   */
  public AFTPConnection(Logger logger, PrintStream streamDebug) {
    // The debug stream is set through setLogger so updateDebug runs while the object is still
    // being built; a subclass must be able to run updateDebug before its own fields are
    // initialized.
    this();
    setLogger(logger, streamDebug);
    if (streamDebug != null)
    	streamDebug.println("FTP connection created, not yet established");
  }


  
  public void addDownloadListener(DownloadListener listener) {
    if (mlistenerList == null)
      mlistenerList = new EventListenerList();
    mlistenerList.add(DownloadListener.class, listener);
  }


  /**
   * Adds an element as an instance of the given class, to this list.
   *
   * @param listener  the connection listener to add.
   */
  public void addFTPConnectionListener(FTPConnectionListener listener) {
    if (mlistenerList == null)
      mlistenerList = new EventListenerList();
    mlistenerList.add(FTPConnectionListener.class, listener);
  }



  /**
   * Adds an element as an instance of the given class, to this list.
   *
   * @param listener  the upload listener to add.
   */
  public void addUploadListener(UploadListener listener) {
    if (mlistenerList == null)
      mlistenerList = new EventListenerList();
    mlistenerList.add(UploadListener.class, listener);
  }


  /**
   * Connects to the Ftp server if not yet connected.
   * @throws SftpException 
   * @throws FtpException 
   */
  public final void connect()
    throws FtpException, SftpException
  {
    // Connecting twice is a no-op, so connectImpl only runs when isConnected reports false.
    if (isConnected())
    	return;

  	connectImpl();
  }


  
  public abstract void connectImpl()
    throws FtpException, SftpException
  ;
  
  
  
  /**
   * @throws SftpException 
   * @throws FtpException 
   * 
   */
  public abstract boolean createFolder(String strFolder)
	throws SftpException, FtpException;
  
  
  /**
   * @param lstStrRemoteFiles -
   * @throws FtpException 
   * @throws SftpException 
   * @throws ParseException 
   */
  public abstract void deleteFiles(List<String> lstStrRemoteFiles)
	throws FtpException, SftpException, ParseException;


  /**
   * 
   * @param strRemoteFile - path on the Ftp server.
   * @throws FtpException 
   * @throws SftpException 
   * @throws ParseException 
   */
  public abstract void deleteFile(String strRemoteFile)
	throws FtpException, SftpException, ParseException;
  
  
  /**
   * Disconnects from the Ftp server, if it is connected.
   */
  public final void disconnect() {
    // The debug stream is flushed on every disconnect; it belongs to the caller and stays open.
    if (isConnected()) {
      log(Level.FINER, "Disconnecting...");
      disconnectImpl();
      if (getDebugStream() != null)
          getDebugStream().flush();
    }
  }

  
  protected abstract void disconnectImpl();
  
  
  public abstract File downloadFile(String strRemotePath, File fileTarget)
	throws FtpException, SftpException;
  
  
  /**
   * @param lstStrRemoteFiles - full paths to the files to download.
   * @param dirLocalTarget - local target folder.
   * @return -
   * @throws FtpException 
   * @throws SftpException 
   */
  public abstract List<File> download(List<String> lstStrRemoteFiles, File dirLocalTarget)
  	throws FtpException, SftpException;
  
  
  /**
   * 'Equals' means same connection properties.
   * @param obj - AFTPConnection.
   * @return - 'equal' means same connection properties,
   *           not the same Ftp server file.
   */
  public boolean equals(Object obj) {
    // Compares property values through the getters, so null host, user and password match empty
    // strings and a blank encoding matches UTF-8. hashCode is not overridden, so equal connections
    // can still hash differently in hash-based collections.
    if (obj instanceof AFTPConnection)
    {
      if (getHost().equals(((AFTPConnection)obj).getHost()) &&
          getUser().equals(((AFTPConnection)obj).getUser()) &&
          getPassword().equals(((AFTPConnection)obj).getPassword()) &&
          getEncoding().equals(((AFTPConnection)obj).getEncoding()) &&
          getPort() == ((AFTPConnection)obj).getPort() &&
          isPassive() == ((AFTPConnection)obj).isPassive())
        return true;
    }
    return false;
  }



  protected void fireConnectionEstablished()
  {
    Object[]  rglistener;

    rglistener = mlistenerList == null ? null : mlistenerList.getListenerList();
    log(Level.FINER, "Connected");
    // EventListenerList stores class and listener in alternating slots, so the loop steps by two
    // and reads the listener at i+1. For example, with two listeners the array length is 4, iM is
    // 3, and i takes 0 and 2.
    for(int i = 0, iM = rglistener == null ? 0 : rglistener.length-1; i<iM; i+=2)
    {
      // Listener exceptions are swallowed so one failing listener cannot stop the others or the
      // transfer; anything thrown is lost without a log entry.
      if (rglistener[i] == FTPConnectionListener.class)
        try
        {
          ((FTPConnectionListener)rglistener[i+1]).ftpConnectionEstablished(this);
        }
        catch(Throwable t)
        {
        }
    }
    rglistener = null;
  }



  protected void fireConnectionLost()
  {
    Object[]  rglistener;

    rglistener = mlistenerList == null ? null : mlistenerList.getListenerList();
    log(Level.FINER, "Connection lost");
    for(int i = 0, iM = rglistener == null ? 0 : rglistener.length-1; i<iM; i+=2)
    {
      if (rglistener[i] == FTPConnectionListener.class)
        try
        {
          ((FTPConnectionListener)rglistener[i+1]).ftpConnectionLost(this);
        }
        catch(Throwable t)
        {
        }
    }
    rglistener = null;
  }


  protected void fireDownloadFinished(SftpDownloadEvent event) {
	  // Converts the SFTP event to the FTP event type, so listeners only ever deal with the FTP
	  // classes.
	  fireDownloadFinished(	new FtpDownloadEvent(event.getSource(), event.getFilename(), event.getPath(), event.getLocalPath(), 
			  				event.getFilesize(), event.getTime()));
  }

  protected void fireDownloadFinished(FtpDownloadEvent event)
  {
    Object[]  rglistener;


    rglistener = mlistenerList == null ? null : mlistenerList.getListenerList();
    log(Level.FINER, "Download finished: " + event.getFilename() + " " + 
        event.getSize() + " bytes" +
        " (FTP: " + event.getPath() + ", local: " + event.getLocalPath() + ")");
    for(int i = 0, iM = rglistener == null ? 0 : rglistener.length-1; i<iM; i+=2)
    {
      if (rglistener[i] == DownloadListener.class)
        try
        {
          ((DownloadListener)rglistener[i+1]).downloadFinished(this, event);
        }
        catch(Throwable t)
        {
        }
    }
    rglistener = null;
  }


  
  protected void fireDownloadProgress(SftpProgressEvent event) {
	  // SftpProgressEvent carries no remote path here, so listeners receive an empty path in
	  // progress events.
	  fireDownloadProgress(	new FtpProgressEvent(event.getSource(), event.getFilename(), "", event.getMode(),
				  				event.getBytes(), event.getTotalBytes()));
  }
  
  protected void fireDownloadProgress(FtpProgressEvent event)
  {
    Object[]  rglistener;

    rglistener = mlistenerList == null ? null : mlistenerList.getListenerList();
    for(int i = 0, iM = rglistener == null ? 0 : rglistener.length-1; i<iM; i+=2)
    {
      if (rglistener[i] == DownloadListener.class)
        try
        {
          ((DownloadListener)rglistener[i+1]).downloadProgress(this, event);
        }
        catch(Throwable t)
        {
        }
    }
    rglistener = null;
  }




  protected void fireDownloadStarted(String strRemotePath)
  {
    Object[]  rglistener;


    rglistener = mlistenerList == null ? null : mlistenerList.getListenerList();
    for(int i = 0, iM = rglistener == null ? 0 : rglistener.length-1; i<iM; i+=2)
    {
      if (rglistener[i] == DownloadListener.class)
        try
        {
          ((DownloadListener)rglistener[i+1]).downloadStarted(this, strRemotePath);
        }
        catch(Throwable t)
        {
        }
    }
    rglistener = null;
  }



  protected void fireUploaded(SftpUploadEvent event) {
	  fireUploaded(	new FtpUploadEvent(event.getSource(), event.getFilename(), event.getPath(), event.getLocalPath(), 
			  			event.getFilesize(), event.getTime()));
  }

  protected void fireUploaded(FtpUploadEvent event)
  {
    Object[]  rglistener;


    rglistener = mlistenerList == null ? null : mlistenerList.getListenerList();
    log(Level.FINER, "Upload finished: " + event.getFilename() + " " + 
        event.getSize() + " bytes" +
        " (FTP: " + event.getPath() + ", local: " + event.getLocalPath() + ")");
    for(int i = 0, iM = rglistener == null ? 0 : rglistener.length-1; i<iM; i+=2)
    {
      if (rglistener[i] == UploadListener.class)
        try
        {
          ((UploadListener)rglistener[i+1]).uploaded(event);
        }
        catch(Throwable t)
        {
        }
    }
    rglistener = null;
  }


  protected void fireUploadProgress(SftpProgressEvent event) {
	  fireUploadProgress(	new FtpProgressEvent(event.getSource(), event.getFilename(), "", event.getMode(), 
				event.getBytes(), event.getTotalBytes()));
  }

  protected void fireUploadProgress(FtpProgressEvent event)
  {
    Object[]  rglistener;

    rglistener = mlistenerList == null ? null : mlistenerList.getListenerList();
    for(int i = 0, iM = rglistener == null ? 0 : rglistener.length-1; i<iM; i+=2)
    {
      if (rglistener[i] == UploadListener.class)
        try
        {
          ((UploadListener)rglistener[i+1]).uploadProgress(event);
        }
        catch(Throwable t)
        {
        }
    }
    rglistener = null;
  }


  /**
   * @param strRemoteFile
   * @return
   * @throws SftpException 
   * @throws FtpException 
   */
  public abstract long getFileSize(String strRemoteFile)
	throws FtpException, SftpException;

  

  public abstract String getChecksum(String strRemoteFile)
	throws FtpException, SftpException;
  
  
  public abstract long getTimestamp(String strFile)
    throws SftpException, FtpException;


  public int getConnectionTimeout()
  {
    return miConnectionTimeout;
  }


  public PrintStream getDebugStream() {
    return mstreamDebug;
  }


  public String getEncoding() {
	  // A null or empty encoding reads back as UTF-8, and toXML writes that default out
	  // explicitly.
	  return (mstrEncoding == null || mstrEncoding.length() == 0) ? "UTF-8" : mstrEncoding;
  }


  public Object getFile(String strRemoteFileName)
  	throws FtpException, SftpException, ParseException 
  {
    // The path must contain '/'. Without one, lastIndexOf returns -1 and substring throws. For
    // "/a/b.txt" the folder is "/a" and the name is "b.txt"; for "/b.txt" the folder is the empty
    // string.
    String strFolder = strRemoteFileName.substring(0, strRemoteFileName.lastIndexOf("/"));
    String strFileName = strRemoteFileName.substring(strRemoteFileName.lastIndexOf("/")+1);
    Object obj = null, file = null;

    log(Level.FINER, "Gets file '" + strRemoteFileName + "'");
    // Returns the first entry whose name matches, or null if none matches. Only FtpFile and
    // SftpFile entries are compared.
    for (Iterator iter = list(strFolder).iterator(); iter.hasNext();)
    {
    	obj = iter.next();
    	if (obj instanceof FtpFile && ((FtpFile)obj).getFilename().equals(strFileName))
    	{
    		file = obj;
    		break;
    	}
    	else if (obj instanceof SftpFile && ((SftpFile)obj).getFilename().equals(strFileName))
    	{
    		file = obj;
    		break;
    	}
    }
	return file;
  }

  

  public String getHost()
  {
    return mstrHost == null ? "" : mstrHost;
  }


  public Logger getLogger() {
    return mlogger;
  }


  public String getPassword()
  {
    return mstrPassword == null ? "" : mstrPassword;
  }


  public int getPort()
  {
    return miPort;
  }


  public String getUser()
  {
    return mstrUser == null ? "" : mstrUser;
  }


  /**
   * Tells is a given file exists on the Ftp server.
   * @param strRemoteFile - the full Unix-style file path.
   * @return - true is the file exists in the Ftp file system.
   * @throws FtpException 
   * @throws SftpException 
   */
  public abstract boolean hasFile(String strRemoteFile)
  	throws FtpException, SftpException;


  /**
   * 
   * @param strRemoteFile : Absolute path to Ftp file.
   * @return Inputstream to data transferred from the Ftp file.
   * @throws FtpException 
   * @throws SftpException 
   * @throws IOException 
   */
  public abstract InputStream inputStream(String strRemoteFile)
    throws SftpException, FtpException, IOException;


  /**
   * Tells if we have a connection to the Ftp server.
   * @return - true if we have a connection to the Ftp server.
   */
  public abstract boolean isConnected();


  public boolean isDebug() {
  	if (getDebugStream() != null)
  		return true;
  	else
  		return false;
  }

  

  public boolean isPassive()
  {
    return mfPassive;
  }


  public abstract boolean isSSH();


  /**
   * Lists the given Ftp server folder.
   * @param strFolder
   * @return  a list of FtpFile or SftpFile objects
   * @throws FtpException 
   * @throws SftpException 
   * @throws ParseException 
   */
  public final List<Object> list(String strFolder)
  	throws FtpException, SftpException, ParseException  
  {
    // If this call has to open the connection itself, it closes it again even when the listing
    // fails; a connection that was already open is left open.
    boolean  fDisconnect = !isConnected();
    List<Object>     lstResult = null;
    
    try
    {
    	lstResult = listImpl(strFolder);
    }
    finally
    {
	    if (fDisconnect)
	    	disconnect();
    }
    return lstResult;
  }

  
  protected abstract List<Object> listImpl(String strFolder)
	  throws FtpException, SftpException, ParseException;
  
  
  /**
   * Outputs standard error message to application log (Logger) and debug track.
   * @param level Message level.
   * @param str Message Text.
   */
  protected void log(Level level, String str)
  {
	  log(level, str, null);
  }


  /**
   * Outputs standard error message to application log (Logger) and debug track.
   * @param level Message level.
   * @param str Message Text.
   * @param e Exception e.
   */
  protected void log(Level level, String str, Throwable e) 
  {
      if (getLogger() != null)
    	  getLogger().log(level, str, e);
	
      if (getDebugStream() != null)
      {
        // Lines on the debug stream get a timestamp prefix, while the Logger receives the plain
        // text.
        getDebugStream().println(LUtil.getTime("yyyy-MM-dd HH:mm:ss   ") + str);
        if (e != null)
        	getDebugStream().println("Short error: " + e.getMessage());
      }
    }



  protected void logDebug(String str)
  {
    if (getDebugStream() != null)
      getDebugStream().println(LUtil.getTime("yyyy-MM-dd HH:mm:ss   ") + str);
  }



  /**
   * 
   * @param strRemoteFile : Absolute path to Ftp file.
   * @return Outputstream to data transferred to the Ftp file.
   * @throws FtpException 
   * @throws SftpException 
   * @throws IOException 
   */
  public abstract OutputStream outputStream(String strRemoteFile)
    throws SftpException, FtpException, IOException;


  /**
   * Creates a connection of the class named in the element and reads its properties.
   * @param elRoot : The XML element containing the node attributes.
   * @return The connection, or null if elRoot is null.
   */
  public static AFTPConnection parse(Element elRoot)
  	throws XPathExpressionException, IllegalArgumentException,
  	       InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    if (elRoot == null)
      return null;
    // The class attribute must name a concrete subclass with a public no-argument constructor. An
    // empty or unknown name raises ClassNotFoundException.
    String strClass = (String)LUtil.getXPathResult(elRoot, "./@class", null, XPathConstants.STRING);
    AFTPConnection conn = (AFTPConnection)Class.forName(strClass).newInstance();
    conn.fromXML(elRoot);
    return conn;
  }
  

  /**
   * Removes a DownloadListener.
   *
   * @param listener  the DownloadListener to remove.
   */
  public void removeDownloadListener(DownloadListener listener) {
    if (mlistenerList == null)
      return;
    mlistenerList.remove(DownloadListener.class, listener);
  }


  /**
   * Removes an FTPConnectionListener.
   *
   * @param listener  the FTPConnectionListener to remove.
   */
  public void removeFTPConnectionListener(FTPConnectionListener listener) {
    if (mlistenerList == null)
      return;
    mlistenerList.remove(FTPConnectionListener.class, listener);
  }


  /**
   * Removes an UploadListener.
   *
   * @param listener  the UploadListener to remove.
   */
  public void removeUploadListener(UploadListener listener) {
    if (mlistenerList == null)
      return;
    mlistenerList.remove(UploadListener.class, listener);
  }


  /**
   * Sets the timeout of an FTP connection attempt.
   * @param iTimeout : Timeout.
   */
  public void setConnectionTimeout(int iTimeout)
  {
    miConnectionTimeout = iTimeout;
  }


  public AFTPConnection setEncoding(String strEncoding)	
  {
	    // Each setter disconnects first, so a changed property only takes effect on the next
	    // connect.
	    disconnect();
	    mstrEncoding = strEncoding;
	    return this;
  }

  

  public AFTPConnection setHost(String strHost) {
    disconnect();
    mstrHost = strHost;
    return this;
  }

  

  private void setLogger(Logger logger, PrintStream streamDebug) {
	  mlogger = logger;
	  mstreamDebug = streamDebug;
	  updateDebug();
  }


  

  protected abstract void updateDebug();

  

  public AFTPConnection setPassive(boolean fPassive) {
	    disconnect();
	    mfPassive = fPassive;
	    return this;
  }
	

  public AFTPConnection setPassword(String strPassword)
  {
    disconnect();
    mstrPassword = strPassword;
    return this;
  }


  public AFTPConnection setPort(int iPort) {
    disconnect();
    miPort = iPort;
    return this;
  }


  public AFTPConnection setUser(String strUser) {
    disconnect();
    mstrUser = strUser;
    return this;
  }


  
  /**
   * @param elRoot : The XML element containing the node attributes.
   * @throws XPathExpressionException 
   * @throws IllegalArgumentException 
   */
  public void
  fromXML(Element elRoot)
  	throws XPathExpressionException, IllegalArgumentException
  {
    // Each setter disconnects, and attribute order matters only for that reason. A missing port
    // attribute makes parseInt throw NumberFormatException before passive and encoding are read.
    setHost((String)LUtil.getXPathResult(elRoot, "./@host", null, XPathConstants.STRING));
    setUser((String)LUtil.getXPathResult(elRoot, "./@user", null, XPathConstants.STRING));
    setPassword(LUtil.decodePassword((String)LUtil.getXPathResult(elRoot, "./@password", null, XPathConstants.STRING)));
    setPort(Integer.parseInt((String)LUtil.getXPathResult(elRoot, "./@port", null, XPathConstants.STRING)));
    // Only the exact string "true" enables passive mode; any other value or a missing attribute
    // means active.
    setPassive("true".equals(LUtil.getXPathResult(elRoot, "./@passive", null, XPathConstants.STRING)));
    setEncoding((String)LUtil.getXPathResult(elRoot, "./@encoding", null, XPathConstants.STRING));
  }



  /**
   * toXML()
   * @return
   */
  public Element toXML()
  {
    Document  dom;
    Element   elRoot = null;

    try
    {
      dom = LUtil.getEmptyDocument("ftpConnection");
    }
    catch(IOException e)
    {
      // If the empty document cannot be created, the error is printed and the method returns null
      // instead of throwing.
      e.printStackTrace();
      dom = null;
    }
    if (dom != null)
    {
      elRoot = dom.getDocumentElement();
      elRoot.setAttribute("class", getClass().getName());
      elRoot.setAttribute("host", getHost());
      elRoot.setAttribute("user", getUser());
      // The password is written through encodePassword and read back in fromXML through
      // decodePassword, so the two must stay paired.
      elRoot.setAttribute("password", LUtil.encodePassword(getPassword()));
      elRoot.setAttribute("port", "" + getPort());
      elRoot.setAttribute("passive", isPassive() ? "true" : "false");
      elRoot.setAttribute("encoding", getEncoding());
    }
    return elRoot;
  }

  

  /**
   * 
   * @param lstLocalFiles
   * @param lstRemoteFolders
   * @param lstRemoteFilenames
   * @return -
   * @throws FtpException 
   * @throws SftpException 
   * @throws IOException 
   * @throws FileNotFoundException 
   */
  public abstract List<Boolean> uploadFiles(List<File>   lstLocalFiles, List<String> lstRemoteFolders, List<String> lstRemoteFilenames)
	throws FtpException, SftpException, IOException, FileNotFoundException;
  
  
  /**
   * 
   * 
   * @param streamIn
   * @param strRemoteFile
   * @return
   * @throws SftpException 
   * @throws FtpException 
   */
  public abstract long writeFile(InputStream streamIn, String strRemoteFile)
	throws SftpException, FtpException;

  

}
