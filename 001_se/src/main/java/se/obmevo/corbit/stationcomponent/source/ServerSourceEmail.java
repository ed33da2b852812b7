/*
 * Acts as a workflow source that watches one folder on a mail server, INBOX when none is set, and
 * queues its messages as detected items. openConnection builds or reuses a JavaMail session and
 * store held in transient fields. doScan, readMessage and reportHandled each call it first, and
 * setActive(false) closes the store. doScan counts the folder's messages under folder locks taken
 * through LEmailUtil and adds each message ID once to the synchronized detected-item list.
 * startHandle later reads a chosen message from a folder object of its own and hands the filled
 * e-mail data on.
 */
package se.obmevo.corbit.stationcomponent.source;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.logging.Level;

import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;

import se.obmevo.LPrintStream;
import se.obmevo.corbit.common.FTLogger;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.common.notification.FTWarning;
import se.obmevo.corbit.common.wcomponent.source.SourceEmailModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerSource;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.core.util.ServerSourceUtil;
import se.obmevo.corbit.email.CorbitEmailData;
import se.obmevo.corbit.migrate.MigrationV6Util;
import se.obmevo.core.LUtil;
import se.obmevo.core.ProgressListener;
import se.obmevo.core.email.EmailLocker;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.email.LEmailUtil;

public class ServerSourceEmail extends SourceEmailModel implements ServerSource, EmailLocker
{
  private static final long serialVersionUID = 1L;
  /**
   * Session, store and scan folder are shared by the methods below and set by openConnection;
   * being transient, they start out null after deserialization and are rebuilt on the next
   * openConnection call.
   */
  private transient Session msession; 
  private transient Store mstore;
  private transient Folder mfolder;
  /**
   * Created lazily by getDebugStream and pointed at a log file only while session debugging is on.
   */
  private transient LPrintStream mstreamDebug;
  
  @Override
  protected void checkModelPropertiesImpl()
  {
    super.checkModelPropertiesImpl();
    String strOld = null;
    
    // The older single scanSchedule property is migrated into the schedule together with its
    // scan-at-activation flag; removing the old keys afterwards means the next call finds an empty
    // value and skips the migration.
    strOld = getModelProperty("scanSchedule", "");
    if (strOld.length() > 0)
    {
      setSchedule(MigrationV6Util.formatV6Schedule(strOld, "true".equals(getModelProperty(".scanAtActivation", "")), 0));
      removeModelProperty("scanSchedule");
      removeModelProperty(".scanAtActivation");
      removeModelProperty(".safetyMargin");
    }
  }
  /**
   * Closes the store and debug stream and ignores any failure. The store field keeps its value,
   * and openConnection reuses a store only while isConnected returns true, so the next call opens
   * a new store.
   */
  private void closeConnection()
  {
    log(Level.INFO, "Closing email connection");
    try { mstore.close(); } catch (Exception e) {}
    try { if (mstreamDebug != null) { mstreamDebug.close(); } } catch (Exception e) {}
  }
  
  /**
   * Returns the same constant for every object, so checksums never tell e-mails apart; doScan
   * identifies messages by their e-mail ID instead.
   */
  @Override
  public String createChecksum(Object object, boolean fInitial)
  {
    return "noChecksumNeeded";
  }
  
  @Override
  public void doScan(IWorkflowModel workflow)
  {
    CorbitEmailData emailTmp = null;
    String strMessageID = null;
    LEmailUtil.HostLocker locker = null;
    Message msgTmp = null;
    int iMessageCount = 0;
    SourceDetectedItem item = null;
    
    try 
    {
      // Connect failures are logged inside openConnection, and any exception it throws is ignored
      // here; the mfolder check below decides whether scanning goes on.
      openConnection("scan");
    }
    catch (Exception e) {}
    
    if (mfolder == null)
    {
      log(Level.SEVERE, "Error: No connection to email server");
      fireError(new FTWarning(FTWarning.WARNING_CONNECTION_FAILED, FTWarning.AT_RUNTIME, getServerAddress(), this));
    }
    else
    {
      try
      {
        log(Level.FINE, "Getting number of emails in folder...");
        // The count is read under a short-lived lock that is released at once; each message is
        // locked again on its own in the loop below.
        locker = LEmailUtil.lockFolder(this, Folder.READ_WRITE, "Scan get number of emails", mfolder);
        iMessageCount = mfolder.getMessageCount();
        locker.unlock(true);
        log(Level.FINE, "Total number of emails in folder: ", iMessageCount);
      }
      catch (Exception e)
      {
        log(Level.SEVERE, "Could not get the number of emails in the folder", e);
        fireError(new FTWarning(FTWarning.WARNING_CONNECTION_FAILED, FTWarning.AT_RUNTIME, getServerAddress(), this));
        // Releasing and clearing the locker here makes the check below skip the whole scan.
        if (locker != null && locker.hasLock())
        {
          try { locker.unlock(true); } catch (MessagingException e2) { log(Level.SEVERE, "Could not close the folder lock", e2); }
          locker = null;
        }
      }
    }
    
    // A non-null locker means the count was read, so old detected items are cleaned up and
    // messages 1 to iMessageCount are visited.
    if (locker != null)
    {
      ServerSourceUtil.cleanupDetectedItems(this);
      
      try
      {
        // The loop stops early once the source is no longer active; each pass sleeps 3 ms, and an
        // interrupt during that sleep ends the scan.
        for (int i = 0, iM = iMessageCount; i < iM && CorbitServer.getSourceUtil().isActive(this); i++)
        {
          try { Thread.sleep(3);  } catch (InterruptedException e) { break; }
          
          try
          {
            // Cleared first, so a failed lock does not unlock the previous, released locker below.
            locker = null;
            locker = LEmailUtil.lockFolder(this, Folder.READ_WRITE, "Scan message "+(i+1)+"/"+iM, mfolder);
            // JavaMail message numbers start at 1, so index i maps to message i+1; for a count of
            // 5 the messages read are 1 to 5.
            msgTmp = mfolder.getMessage(i + 1);
            log(Level.FINER, "Asking for handling advise on email with ID <b>", LEmailData.getEmailID(msgTmp), "</b>");
            strMessageID = LEmailData.getEmailID(msgTmp);
            
            item = new SourceDetectedItem(msgTmp, strMessageID, mfolder.getFullName(), "", -1, 0l);
            
            // The list is shared with the checking thread, so the duplicate test and the add both
            // run under its monitor; an item already present is not added twice.
            synchronized (detectedItems())
            {
              if (!detectedItems().contains(item))
              {
                log(Level.FINE, "Adds email to handle: ", strMessageID);
                detectedItems().add(item);
              }
              else
              {
                log(Level.FINE, "Email is already detected: ", strMessageID);
              }
            }
          }
          catch (Exception e)
          {
            log(Level.SEVERE, "Error while scanning message ", i+1, "/", iM, e);
          }
          finally
          {
            if (locker != null)
            {
              try { locker.unlock(true); } catch (MessagingException e) { log(Level.SEVERE, "Could not close the folder lock", e); }
            }
          }
        }
      }
      catch (Exception e)
      {
        log(Level.SEVERE, "Error while scanning", e);
      }
    }
    
    emailTmp = null;
    strMessageID = null;
    locker = null;
  }

  /**
   * Builds a File whose path is the attachment ID as given; it does not contact the mail server or
   * use the data or the listener.
   */
  public File downloadEmailAttachmentLocally(LEmailData data, String strAttachmentID, ProgressListener listenerDownload) throws IOException, InterruptedException
  {
    return new File(strAttachmentID);
  }
  
  /**
   * Creates the stream on first use and returns the same instance afterwards; closeConnection
   * closes it but keeps the reference.
   */
  private LPrintStream getDebugStream()
  {
    if (mstreamDebug == null) { mstreamDebug = new LPrintStream(); } 
    return mstreamDebug;
  }
  
  @Override
  public String getEmailLockerID()
  {
    return getVIID();
  }
  
  /**
   * Reuses the store while it is connected; otherwise it builds properties from the protocol,
   * creates a session with the stored credentials and connects. Whenever a store exists, the
   * folder is looked up again. Only after a fresh connect is each message of the folder loaded
   * once under a read-only lock. Connect errors are logged and leave the store null, while errors
   * during that loading reach the caller.
   */
  private void openConnection(String strLogID) throws MessagingException, InterruptedException
  {
    Properties props = new Properties();
    LEmailData emailTmp = null;
    LEmailUtil.HostLocker locker = null;
    boolean fUpdatePresentObjects = false;
    // With a protocol value of imap the prefix is mail.imap, which gives keys such as
    // mail.imap.host and mail.imap.port.
    String strPropPrefix = "mail." + getProtocol().getValue();
    
    if (mstore != null && mstore.isConnected())
    {
      log(Level.FINER, "Existing store is connected, will reuse this store");
    }
    else
    {
      log(Level.FINER, "No current store is connected, creating new session");
      
      try
      {
        if (getProtocol().isSSL()) 
        {
          props.setProperty(strPropPrefix+".ssl.enable", "true");
        }
        else
        {
          props.remove(strPropPrefix+".socketFactory.class");
        }
        
        if (isTLS())
        {
          props.setProperty("mail.starttls.enable", "true");
          props.setProperty(strPropPrefix+".starttls.enable", "true");
        }
        else
        {
          props.remove("mail.starttls.enable");
          props.remove(strPropPrefix+".starttls.enable");
        }
        
        // A null or empty login leaves the user property unset.
        if (getAccountLogin() == null || getAccountLogin().length() == 0)
        {
          props.remove(strPropPrefix + ".user");
        }
        else
        {
          props.put(strPropPrefix + ".user", getAccountLogin());
        }
        
        props.put(strPropPrefix + ".host", getServerAddress());
        props.put(strPropPrefix + ".port", ""+getServerPort());
        props.put(strPropPrefix + ".socketFactory.port", ""+getServerPort());
        // JavaMail reads the connection timeout in milliseconds, 30 seconds here, and the fetch
        // size in bytes.
        props.put(strPropPrefix + ".connectiontimeout", "30000");
        props.put(strPropPrefix + ".fetchsize", "819200");
        msession = Session.getInstance(props, new MyAuthenticator(getAccountLogin(), getAccountPassword()));
        try
        {
          // Protocol debug output goes to a log file only when FINEST or ALL logging is on; a
          // failure here is ignored, so connecting still proceeds.
          if (LUtil.isLogging(Level.ALL) || LUtil.isLogging(Level.FINEST))
          {
            msession.setDebug(true);
            setDebugStreamLog("connect");
            msession.setDebugOut(getDebugStream());
          }
          else
          {
            msession.setDebug(false);
          }
        }
        catch (Exception e) {}
    
        log(Level.FINER, "Gets the session store for '"+getProtocol().getValue()+"'");
        mstore = msession.getStore(getProtocol().getValue());
    
        log(Level.FINER, "Connecting store to '"+getServerAddress()+":"+getServerPort()+"'");
        mstore.connect(getServerAddress(), getServerPort(), getAccountLogin(), getAccountPassword());
        // Set only after a successful connect, so the present messages are loaded once per new
        // connection.
        fUpdatePresentObjects = true;
      }
      catch (Exception e)
      {
        // A failed connect leaves the store null, so the folder lookup below is skipped.
        mstore = null;
        log(Level.SEVERE, "ERROR when connecting to email server", e);
      }
    }
    
    if (mstore != null)
    {
      // When debugging is on, this points the debug log at a file named after this call's log ID,
      // such as scan or read- followed by the e-mail ID.
      setDebugStreamLog(strLogID);
      /** Open folder **/
      try
      {
        // An empty folder setting means INBOX.
        mfolder = mstore.getFolder(getServerFolder().length() == 0 ? "INBOX" : getServerFolder());
      }
      catch (Exception e)
      {
        log(Level.SEVERE, "Can not open email folder '"+getServerFolder(), e);
        fireError(new FTWarning(FTWarning.WARNING_EMAIL_FOLDER_READ, FTWarning.AT_RUNTIME, getServerFolder(), this));
      }
    }
    
    if (fUpdatePresentObjects)
    {
      try
      {
        log(Level.FINE, "Locking folder before updating present objects");
        // Each message is loaded with the flag false, unlike the true used in readMessage and
        // startHandle when content is read; the loaded objects are not stored here.
        locker = LEmailUtil.lockFolder(this, Folder.READ_ONLY, "Update present objects", mfolder);
      
        //get initial emails
        int iM = mfolder.getMessageCount();
        for (int i = 0; i < iM; i++)
        {
          emailTmp = new LEmailData();
          emailTmp.setMessage(mfolder.getMessage(i+1), false, null);
        }
      }
      finally
      {
        // The lock is released even when loading a message fails, and that exception still reaches
        // the caller.
        if (locker != null)
        {
          try 
          { 
            log(Level.FINE, "Unlocking folder before updating present objects");
            locker.unlock(true); 
          } 
          catch (MessagingException e) 
          { 
            log(Level.SEVERE, "Could not close the folder lock", e);
          }
        }
      }
    }
    
    props = null;
    emailTmp = null;
    locker = null;
  }
  
  /**
   * Reads the message of an e-mail (known by its ID) from the folder again, with its content. The
   * folder is opened as an object of its own, apart from the one the scan and startHandle use.
   */
  public void readMessage(LEmailData email) throws MessagingException, InterruptedException
  {
    LEmailUtil.HostLocker locker = null;
    Message msg = null;
    Folder folder = null;
    
    // Ensures a connected store and mfolder exist before a separate folder object is made from
    // mfolder's full name.
    openConnection("read-"+email.getObjectID());
    try
    {
      folder = mstore.getFolder(mfolder.getFullName());
      locker = LEmailUtil.lockFolder(this, Folder.READ_WRITE, "Read email "+email.getObjectID(), folder);
      msg = LEmailUtil.getRealMessage(folder, email.getObjectID());
      log(Level.FINER, "Reads email ", email.getObjectID(), msg == null ? ": not found in the folder" : "");
      // When no message matches the ID, the e-mail data is left unchanged.
      if (msg != null)
        email.setMessage(msg, true, null);
    }
    finally
    {
      // Unlock runs only when the lock was obtained, and a MessagingException from it reaches the
      // caller.
      if (locker != null)
        locker.unlock(true);
    }
    msg = null;
    folder = null;
    locker = null;
  }
  
  @Override
  public void reportHandled(Object objHandled)
  {
    LEmailData emailTmp = objHandled instanceof LEmailData ? (LEmailData)objHandled : null;
    // The flag is restored only when the source keeps read flags; the original seen value is
    // passed along, so a message that was already read stays read.
    boolean fResetReadFlag = isKeepingReadFlag();
    
    if (emailTmp != null && fResetReadFlag)
    {
      log(Level.FINER, "Email read flag for ", emailTmp.getShortInfo(), " was ", emailTmp.getOriginalFlagSeen(), emailTmp.getOriginalFlagSeen() ? " no need to reset since it was read" : "resetting to unseen...");
      
      try
      {
        openConnection("resetFlag-"+emailTmp.getObjectID());
        LEmailUtil.resetSeenFlag(this, emailTmp.getFolder(), emailTmp.getObjectID(), emailTmp.getOriginalFlagSeen(), "Email handled: "+emailTmp.getShortInfo());
      }
      catch (Exception e)
      {
        log(Level.SEVERE, "Error while resetting the email read flag", e);
      }
    }
    
    // Any handled e-mail is closed, whether or not its flag was reset, before the base
    // reportHandled runs.
    if (emailTmp != null)
    {
      emailTmp.close(null);
    }
    
    emailTmp = null;
    super.reportHandled(objHandled);
  }
  
  @Override
  public void setActive(boolean fActive, ServerWorkflowModel workflow)
  {
    // Deactivation closes the connection before the source utility is told of the new state;
    // activation opens nothing here, because scans connect when they run.
    if (!fActive)
    {
      closeConnection();
    }
    
    CorbitServer.getSourceUtil().sourceActiveStateChanged(workflow, this, fActive);
  }
  
  private void setDebugStreamLog(String strLogID)
  {
    // Does nothing unless session debugging is on. The log name joins the time as HHmmss-, the
    // source name and the log ID; a scan at 14:25:30 on a source named Inbox gives
    // 142530-Inbox-scan.
    if (msession != null && msession.getDebug())
    {
      try
      {
        getDebugStream().setStream(FTLogger.getLogStream("EMAIL", LUtil.getTime("HHmmss-")+getName()+"-"+strLogID));
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void startHandle(SourceDetectedItem item)
  {
    // The item name is the e-mail ID stored by doScan, and the answer decides whether the message
    // is read at all.
    boolean fHandle = fireEmailHandleQuestion(item.getName());
    log(Level.FINER, "Checks if email should be handled: "+fHandle);
    
    if (fHandle)
    { // yes
      LEmailData emailTmp = new LEmailData();
      // the message is read from a folder object of its own: the checking thread holds the
      // detected items, so it cannot wait for the lock of the folder the scan uses
      Folder folder = null;
      try
      {
        folder = mstore.getFolder(mfolder.getFullName());
        folder.open(Folder.READ_WRITE);
        Message msg = LEmailUtil.getRealMessage(folder, item.getName());
        // The message is set twice: first with false, then with true, and the second pass is where
        // content such as attachments is checked.
        emailTmp.setMessage(msg, false, null);
        log(Level.FINER, "Checking email content (attachment etc)");
        emailTmp.setMessage(msg, true, null);
      }
      catch (MessagingException e)
      {
        log(Level.SEVERE, "Could not open the folder to read the email", e);
        fireError(new FTWarning(FTWarning.WARNING_EMAIL_FOLDER_READ, FTWarning.AT_RUNTIME, getServerFolder(), this));
        // On a folder error the warning is fired and the item is not handed on.
        return;
      }
      finally
      {
        // Closing with false does not expunge deleted messages; the close runs on both the success
        // path and the error path.
        try { if (folder != null && folder.isOpen()) folder.close(false); } catch (MessagingException e) { log(Level.SEVERE, "Could not close the folder", e); }
      }
      fireHandleEmail(emailTmp, item);
    }
  }
  
  /**
   * Gives JavaMail the stored login and password whenever the session asks for authentication.
   */
  public static class MyAuthenticator extends Authenticator
  {
    private String mstrUser;
    private String mstrPW;
    
    public MyAuthenticator(String strUser, String strPW)
    {
      mstrUser = strUser;
      mstrPW = strPW;
    }

    public PasswordAuthentication getPasswordAuthentication()
    {
      return new PasswordAuthentication(mstrUser, mstrPW);
    }
  }


}
