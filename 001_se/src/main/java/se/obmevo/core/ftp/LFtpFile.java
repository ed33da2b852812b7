package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.FileItemLocalListener;
import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.LThread;
import se.obmevo.LogListener;
import se.obmevo.ThreadIDHolder;
import se.obmevo.core.LUtil;

/**
 * File on an FTP or SFTP server
 */
public class LFtpFile implements IItemWrapper, IFileItem, ThreadIDHolder {

    /*
     * ***********************************************************************************************
     * Inner class Thread
     * ***********************************************************************************************
     */

    public class DeleteLocalFileThread extends LThread {

        public DeleteLocalFileThread(int iThreadID, LFtpFile item, String strThreadClass) {
            super(iThreadID, item, strThreadClass, "Delete local file " + item.getFileName());
        }

        @Override
        public void runImpl() throws InterruptedException {
            // Waits two minutes before deleting so a listener added meanwhile can set
            // mfCanRemoveLocal back to false and keep the local copy.
            sleepAndCheck(120000l);
            // doDeleteLocal rechecks both flags, so a listener added during the wait prevents
            // removal.
            doDeleteLocal();
        }

    }

    /*****************************************************************************************************
     * Serial version
     *****************************************************************************************************/

    private static final long serialVersionUID = 1L;

    /*****************************************************************************************************
     * Private variables
     *****************************************************************************************************/

    private int THREAD_ID_DELETE = 0;
    private String THREAD_ID_DELETE_KEY = "deleteLocalFile";

    /** Stores local file listeners */
    protected transient EventListenerList mlstListener;

    /** Stores if allowed to remove temporary file */
    private transient boolean mfCanRemoveLocal;

    /** Stores if has local file */
    private transient boolean mfHasLocal;

    /** Stores a log listener */
    private transient LogListener mlogger;

    /** Stores XML connection */
    private transient Element melConnection;

    /** Stores connection */
    private transient AFTPConnection mconnection;

    /** Stores path */
    private transient String mstrPath;

    public transient String mstrPathFromRoot;

    /** Stores modification time */
    private transient long mlModificationTime = -1;

    /** Stores file size */
    private transient long mlSize = -1;

    /** Stores if is a directory */
    private transient Boolean mfDirectory;

    /** Stores file item */
    private transient Object mfileItem;

    /** Stores an output stream */
    private transient OutputStream moutput;

    /** Stores temporary local file */
    private transient File mfileTempLocal;

    /*****************************************************************************************************
     * Variables
     *****************************************************************************************************/

    private String mstrObjectID;

    /*****************************************************************************************************
     * Constructors
     *****************************************************************************************************/

    /**
     * Constructor
     */
    public LFtpFile() {
        // Nothing to do
    }

    /**
     * Constructor
     * 
     * @param strPath
     * @param elConnection
     */
    public LFtpFile(String strPath, Element elConnection) {
        this();

        // Set path
        setPath(strPath);

        // Set connection
        setConnectionXML(elConnection);
    }

    /*****************************************************************************************************
     * Methods
     *****************************************************************************************************/

    /**
     * @see se.obmevo.FileItemLocalListener#addLocalFileListener(se.obmevo.FileItemLocalListener)
     */
    @Override
    public void addLocalFileListener(FileItemLocalListener listener) {
        // Adding a listener blocks removal of the temporary copy before the download, so a pending
        // delete thread does nothing.
        getListeners().add(FileItemLocalListener.class, listener);
        mfCanRemoveLocal = false;

        // Download if has not local
        try {
            // A download failure is only logged; hasLocalFile then stays false and getLocalFile
            // returns null.
            ensureLocalFile();
        }
        catch (IOException e) {
            if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                getLogger().log(Level.SEVERE, new StringBuilder("Could not download file ").append(this)
                        .append(" to local temporary location").toString(), e);
            }
        }
    }

    /**
     * If file is a folder, <code>strFileName</code> will be added
     * as a file.
     * 
     * @see se.obmevo.core.file.AFile#appendFileName(java.lang.String)
     */
    @Override
    public LFtpFile appendFileName(String strFileName) {
        String strNewPath = getFilePath();

        // Avoids a doubled separator: "/dir/" and "/dir" both become "/dir/name".
        if (!strNewPath.endsWith("/")) {
            strNewPath += "/";
        }

        strNewPath += strFileName;

        return new LFtpFile(strNewPath, getConnectionXML());
    }

    /**
     * Returns if can execute
     * 
     * @return if can execute
     * @see java.io.File#canExecute()
     */
    @Override
    public boolean canExecute() {
        return false;
    }

    /**
     * Returns <i>true</i>
     * 
     * @see se.obmevo.IFileItem#canRead()
     */
    @Override
    public boolean canRead() {
        return true;
    }

    /**
     * Returns <i>true</i>
     * 
     * @see se.obmevo.IFileItem#canWrite()
     */
    @Override
    public boolean canWrite() {
        return true;
    }

    /**
     * Closes output stream
     * 
     * @see se.obmevo.core.file.AFile#closeOutputStream()
     */
    @Override
    public void closeOutputStream() {
        if (moutput != null) {
            try {
                moutput.flush();
            }
            catch (Exception e) {
                // Do nothing
            }
            try {
                moutput.close();
            }
            catch (Exception e) {
                // Do nothing
            }
        }
        moutput = null;
    }

    /**
     * Copies this file and sets the name of this new copy
     * to <code>strName</code>
     * 
     * @see se.obmevo.IFileItem#copyWithFileName(java.lang.String)
     */
    @Override
    public IFileItem copyWithFileName(String strName) {
        // Unlike appendFileName no check is made for a trailing "/", and a top-level file whose
        // parent is "" gets the path "/name".
        return new LFtpFile(getParentFilePath() + "/" + strName, getConnectionXML());
    }

    /**
     * @see se.obmevo.IFileItem#copyWithParent()
     */
    @Override
    public IFileItem copyWithParent() {
        return new LFtpFile(getParentFilePath(), getConnectionXML());
    }

    /**
     * @see se.obmevo.IFileItem#copyWithParentFilePath(java.lang.String)
     */
    @Override
    public IFileItem copyWithParentFilePath(String strPath) {
        return new LFtpFile(strPath + "/" + getFileName(), getConnectionXML());
    }

    /**
     * @see se.obmevo.IFileItem#copyWithParentFilePathAndName(java.lang.String, java.lang.String)
     */
    @Override
    public IFileItem copyWithParentFilePathAndName(String strPath, String strFileName) {
        return new LFtpFile(strPath + "/" + strFileName, getConnectionXML());
    }

    /**
     * Creates an instance of a FTP file
     * 
     * @param file
     *           file
     * @param strServerPath
     *           server path
     * @param conn
     *           connection
     * @return instance of a FTP file
     */
    public static LFtpFile create(FtpFile file, String strServerPath, AFTPConnection conn) {
        // Create FTP file
        LFtpFile fileFTP = new LFtpFile(strServerPath + "/" + file.getFilename(), conn.toXML());

        // Set type
        fileFTP.setDirectory(file.isDirectory());

        // Get modification time
        try {
            // A failed timestamp lookup is printed and ignored, leaving -1 so lastModified retries
            // later.
            fileFTP.setLastModifiedTime(conn.getTimestamp(fileFTP.getFilePath()));
        }
        catch (SftpException | FtpException e) {
            e.printStackTrace();
        }

        // Set file size
        fileFTP.setLength(file.getFilesize());

        // Set file item
        fileFTP.setFileItem(file);

        // Return FTP file
        return fileFTP;
    }

    /**
     * Creates an instance of a FTP file
     * 
     * @param file
     *           file
     * @param strServerPath
     *           server path
     * @param conn
     *           connection
     * @return instance of a FTP file
     */
    public static LFtpFile create(SftpFile file, String strServerPath, AFTPConnection conn) {
        // Create FTP file
        LFtpFile fileFTP = new LFtpFile(strServerPath + "/" + file.getFilename(), conn.toXML());

        // Set type
        fileFTP.setDirectory(file.isDirectory());

        // Get modification time
        try {
            fileFTP.setLastModifiedTime(conn.getTimestamp(fileFTP.getFilePath()));
        }
        catch (SftpException | FtpException e) {
            e.printStackTrace();
        }

        // Set file size
        fileFTP.setLength(file.getFilesize());

        // Set file item
        fileFTP.setFileItem(file);

        // Return FTP file
        return fileFTP;
    }

    /**
     * Deletes this file
     * 
     * @see se.obmevo.IFileItem#deleteFile()
     */
    @Override
    public boolean deleteFile() {
        boolean fDeleted = true;

        // Delete local
        doDeleteLocal();

        // The local copy is removed before the remote check, so a file without a connection loses
        // its local copy and still reports false.
        if (getConnection() == null) {
            return false;
        }

        // Every remote call follows the same rule: if the connection was not open beforehand the
        // call opens it, and the finally block closes it again, so a connection opened by the
        // caller stays open.
        boolean fDisconnect = !getConnection().isConnected();
        try {
            // Delete
            getConnection().deleteFile(getFilePath());
        }
        catch (SftpException | FtpException | ParseException e) {
            fDeleted = false;
            if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                getLogger().log(Level.SEVERE, "Could not delete FTP file", e);
            }
        }
        finally {
            if (fDisconnect) {
                // Disconnect
                getConnection().disconnect();
            }
        }
        return fDeleted;
    }

    private void doDeleteLocal() {
        // Both flags are needed: a local copy must exist and no listener may still need it.
        if (mfHasLocal && mfCanRemoveLocal) {
            // Log
            if ((getLogger() != null) && getLogger().isLogging(Level.FINER)) {
                getLogger().log(Level.FINER,
                        new StringBuilder("Deletes temporary local file <b>").append(getLocalFile()).append("</b>")
                                .toString());
            }

            // Delete
            mfHasLocal = false;
            // The temp file is passed directly, since getLocalFile returns null once mfHasLocal is
            // cleared; the reference is dropped on the next line.
            LUtil.delete(mfileTempLocal, null);
            mfileTempLocal = null;
        }
    }

    /**
     * Ensures local
     * 
     * @throws IOException
     */
    private void ensureLocalFile() throws IOException {
        // Ensure temporary local file exists
        File fileTmp = getTempLocalFile();

        // Stores input
        BufferedInputStream input = null;

        //
        try {
            // inputStream returns null for directories, missing files or on error; the buffered
            // stream then fails on first read, and the IOException reaches the caller with
            // mfHasLocal still false.
            input = new BufferedInputStream(inputStream());

            // Log
            if ((getLogger() != null) && getLogger().isLogging(Level.FINER)) {
                getLogger().log(Level.FINER, new StringBuilder("Download temporary local file <b>").append(this)
                        .append("</b> to <b>").append(fileTmp).append("</b>").toString());
            }

            // Download
            LUtil.writeFile(fileTmp, input, false);
            // Set only after the write finishes, so a failed download never reports a local copy.
            mfHasLocal = true;
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Returns whether this file is equal to <code>file</code>,
     * which is true if both are FTP files with the same path
     * and equal connections.
     * 
     * @param file
     *           object
     * @return <i>true</i> if equal
     * @see se.obmevo.IFileItem#equals(se.obmevo.IFileItem)
     */
    @Override
    public boolean equals(Object file) {
        // Two files are equal when both paths match and both connections are null or equal;
        // hashCode is not overridden, so equal files can hash differently in hash-based
        // collections.
        if ((file instanceof LFtpFile) && this.getFilePath().equals(((LFtpFile) file).getFilePath())
                && (getConnection() == null
                        ? ((LFtpFile) file).getConnection() == null
                        : getConnection().equals(((LFtpFile) file).getConnection()))) {
            return true;
        }

        return false;
    }

    /**
     * Returns if this file exists
     * 
     * @see se.obmevo.IFileItem#fileExists()
     */
    @Override
    public boolean fileExists() {
        boolean fExists = false;

        if (getConnection() != null) {
            // Check exists on FTP server
            boolean fDisconnect = !getConnection().isConnected();
            try {
                fExists = getConnection().hasFile(getFilePath());
            }
            catch (SftpException | FtpException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE, "Could not check if file exists", e);
                }
            }
            finally {
                if (fDisconnect) {
                    // Disconnect
                    getConnection().disconnect();
                }
            }
        }

        return fExists;
    }

    /**
     * Returns file size for this file
     * 
     * @return file size for this file
     * @see se.obmevo.IFileItem#fileSize()
     */
    @Override
    public long fileSize() {
        return getLength();
    }

    /**
     * Method for finalizing the object
     * 
     * @throws Throwable
     *            Throwable
     * @see java.lang.Object#finalize()
     */
    @Override
    public void finalize() throws Throwable {
        // Disconnect connection if not null
        if (mconnection != null) {
            // Finalization closes any connection this instance parsed, which also affects callers
            // still using it through getConnection.
            mconnection.disconnect();
        }

        // Call super finalize
        super.finalize();
    }

    /**
     * @see se.obmevo.core.xml.AXMLParsable#fromXML(org.w3c.dom.Element)
     */
    @Override
    public void fromXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
        String strObjectID = null;

        // Set object ID
        try {
            // A missing attribute is ignored; the object ID then stays unset and getObjectID
            // generates one on demand.
            strObjectID = (String) LUtil.getXPathResult(elRoot, "./@object-id", null, XPathConstants.STRING);
        }
        catch (XPathExpressionException | IllegalArgumentException e) {
            // Do nothing
        }
        if ((strObjectID != null) && !strObjectID.isEmpty()) {
            setObjectID(strObjectID);
        }

        // Set properties
        setPath((String) LUtil.getXPathResult(elRoot, "./path", null, XPathConstants.STRING));
        // Reads the attribute or child element; an absent value gives an empty string through the
        // STRING result, and getPathFromRoot also maps null to an empty string.
        setPathFromRoot((String) LUtil.getXPathResult(elRoot, "./@pathFromRoot | ./pathFromRoot", null,
                XPathConstants.STRING));
        // Anything but the exact text "true", including an absent element, marks the file as not a
        // directory, so after parsing isDirectory never queries the server.
        setDirectory(
                "true".equals(LUtil.getXPathResult(elRoot, "./@isDirectory | ./isDirectory", null,
                        XPathConstants.STRING)) ? true : false);
        // A missing or non-numeric value leaves the time at -1, so lastModified fetches it from
        // the server on first use.
        try {
            setLastModifiedTime(
                    Long.parseLong((String) LUtil.getXPathResult(elRoot, "./@lastMod | ./lastMod", null,
                            XPathConstants.STRING)));
        }
        catch (Exception e) {
            // Do nothing
        }
        // As with the time, a failed parse keeps the size at -1 and getLength fetches it lazily.
        try {
            setLength(Long.parseLong((String) LUtil.getXPathResult(elRoot, "./@length | ./length", null,
                    XPathConstants.STRING)));
        }
        catch (Exception e) {
            // Do nothing
        }

        // Parse connection
        setConnectionXML((Element) LUtil.getXPathResult(elRoot, "./connection/*[1]", null, XPathConstants.NODE));
    }

    /**
     * Returns connection for this file
     * 
     * @return connection
     */
    public AFTPConnection getConnection() {
        if (mconnection == null) {
            try {
                mconnection = AFTPConnection.parse(getConnectionXML());
            }
            catch (XPathExpressionException | IllegalArgumentException | InstantiationException
                    | IllegalAccessException | ClassNotFoundException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE, "Could not get FTP connection", e);
                }
                else if (LUtil.isLogging(Level.SEVERE)) {
                    LUtil.log(Level.SEVERE, "Could not get FTP connection", e);
                }
            }
        }
        return mconnection;
    }

    /**
     * Returns connection XML for this file
     * 
     * @return connection XML
     */
    public Element getConnectionXML() {
        return melConnection;
    }

    /**
     * @see se.obmevo.IItemWrapper#getCopy()
     */
    @Override
    public IFileItem getCopy() {
        return new LFtpFile(getFilePath(), getConnectionXML());
    }

    @Override
    public int getCurrentThreadID(String strThreadClass) {
        if (THREAD_ID_DELETE_KEY.equals(strThreadClass)) {
            return THREAD_ID_DELETE;
        }
        else {
            return 0;
        }
    }

    /**
     * Returns file item of this file
     * 
     * @return file item of this file
     */
    public Object getFile() {
        // Only non-SSH connections fetch a file item; for SFTP the item stays whatever create set,
        // so isDirectory there relies on mfDirectory or returns false.
        if ((mfileItem == null) && (getConnection() != null) && !getConnection().isSSH()) {
            // Cahce file item
            boolean fDisconnect = !getConnection().isConnected();
            try {
                mfileItem = getConnection().getFile(getFilePath());
            }
            catch (SftpException | FtpException | ParseException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE, "Could not get FTP file", e);
                }
            }
            finally {
                if (fDisconnect) {
                    // Disconnect
                    getConnection().disconnect();
                }
            }
        }

        // Return file item
        return mfileItem;
    }

    /**
     * Returns file name of this file
     * 
     * @return file name of this file
     * @see se.obmevo.IFileItem#getFileName()
     */
    @Override
    public String getFileName() {
        // Text after the last "/", or the whole path when there is none; a path ending in "/"
        // gives an empty name.
        return getFilePath().substring(getFilePath().lastIndexOf("/") + 1);
    }

    /**
     * Returns file path of this file.
     * Can return <i>null</i> if the structure of this file does not reside in a
     * folder structure.
     * 
     * @see se.obmevo.IFileItem#getFilePath()
     */
    @Override
    public String getFilePath() {
        return mstrPath;
    }

    /**
     * @see se.obmevo.IFileItem#getLastModified()
     */
    @Override
    public long getLastModified() {
        return lastModified();
    }

    /**
     * Returns length for this file
     * 
     * @return length for this file
     */
    @Override
    public long getLength() {
        // -1 marks an unknown size; a failed lookup keeps -1 and is retried on the next call.
        if (mlSize == -1 && (getConnection() != null)) {
            boolean fDisconnect = !getConnection().isConnected();
            try {
                mlSize = getConnection().getFileSize(getFilePath());
            }
            catch (SftpException | FtpException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE, "Could not get FTP file size on remote FTP server", e);
                }
            }
            finally {
                if (fDisconnect) {
                    // Disconnect
                    getConnection().disconnect();
                }
            }
        }
        return mlSize;
    }

    /**
     * Returns listeners
     * 
     * @return listeners
     */
    protected EventListenerList getListeners() {
        if (mlstListener == null) {
            mlstListener = new EventListenerList();
        }
        return mlstListener;
    }

    /**
     * Returns local copy of this file.
     * Can return <i>null</i>, depending if infrastructure supports
     * local copies of infrastructure files.
     * 
     * @return local copy
     */
    @Override
    public File getLocalFile() {
        return hasLocalFile() ? getTempLocalFile() : null;
    }

    /**
     * Returns log listener for this file
     * 
     * @return log listener
     */
    public LogListener getLogger() {
        return mlogger;
    }

    /**
     * Returns file name for this file
     * 
     * @return file name for this file
     * @see se.obmevo.IItemWrapper#getName()
     */
    @Override
    public String getName() {
        return getFileName();
    }

    /**
     * Returns object ID
     * 
     * @return object ID
     */
    @Override
    public String getObjectID() {
        if (mstrObjectID == null) {
            // Generated once and then cached; five characters of a random UUID make IDs of the
            // same path and host differ between instances unless one is set.
            mstrObjectID = new StringBuilder("FTP ").append(getFilePath())
                    .append(getConnection() == null
                            ? ""
                            : new StringBuilder(" (").append(getConnection().getHost()).append(":")
                                    .append(getConnection().getPort()).append(")").append(" - ")
                                    .append(UUID.randomUUID().toString().substring(0, 5))
                                    .toString())
                    .toString();
        }

        // Return object ID
        return mstrObjectID;
    }

    /**
     * Returns parent file name for this file
     * 
     * @see se.obmevo.IFileItem#getParentFileName()
     */
    @Override
    public String getParentFileName() {
        StringBuffer strPath = new StringBuffer(getParentFilePath());
        while ((strPath.length() > 0) && ((strPath.charAt(strPath.length() - 1) == '/')
                || (strPath.charAt(strPath.length() - 1) == '\\'))) {
            strPath.setLength(strPath.length() - 1);
        }
        // Same trimming as getParentFilePath, then the last segment: "/a/b/c" gives "b".
        return strPath.lastIndexOf("/") == -1
                ? strPath.toString()
                : strPath.substring(strPath.lastIndexOf("/") + 1);
    }

    /**
     * Returns parent file path for this file
     * 
     * @see se.obmevo.IFileItem#getParentFilePath()
     */
    @Override
    public String getParentFilePath() {
        StringBuffer strPath = new StringBuffer(getFilePath());
        while ((strPath.length() > 0) && ((strPath.charAt(strPath.length() - 1) == '/')
                || (strPath.charAt(strPath.length() - 1) == '\\'))) {
            strPath.setLength(strPath.length() - 1);
        }
        // Trailing "/" and "\" are stripped first, so "/a/b/" gives "/a"; a path with no "/"
        // returns itself, and "/a" gives an empty string.
        return strPath.lastIndexOf("/") == -1 ? strPath.toString() : strPath.substring(0, strPath.lastIndexOf("/"));
    }

    /**
     * Returns path from root folder of configuration
     * 
     * @return path from root folder of configuration
     */
    public String getPathFromRoot() {
        return mstrPathFromRoot == null ? "" : mstrPathFromRoot;
    }

    /**
     * Returns temporary local file of this file.
     * Creates temporary local file if not exists.
     * 
     * @return temporary local file of this file
     */
    private File getTempLocalFile() {
        if (mfileTempLocal == null) {
            try {
                // Created once per instance and reused; deleteOnExit removes it at JVM exit if not
                // deleted earlier.
                mfileTempLocal = LUtil.createTempFile("ObmevoFTP", getFileName());
            }
            catch (IOException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE,
                            new StringBuilder("Could not create temporary local file for ").append(this).toString(), e);
                }
            }
            // If creating the temp file failed, mfileTempLocal is still null here and this call
            // throws NullPointerException.
            mfileTempLocal.deleteOnExit();
        }
        return mfileTempLocal;
    }

    /**
     * Returns if has local file for this file
     * 
     * @return if has local file
     * @see se.obmevo.FileItemLocalListener#hasLocalFile()
     */
    @Override
    public boolean hasLocalFile() {
        return mfHasLocal;
    }

    /**
     * Returns input stream for this file
     * 
     * @return input stream
     */
    @Override
    public InputStream inputStream() {
        if (isFile() && fileExists()) {
            try {
                return getConnection().inputStream(getFilePath());
            }
            catch (FtpException | IOException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE,
                            new StringBuilder("Could not create input stream for ").append(this).toString(), e);
                }
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Returns <i>true</i> if the underlying pathname denotes a directory
     * that exists at the time this method is invoked
     * 
     * @return <i>true</i> if the underlying pathname denotes a directory
     *         that exists at the time this method is invoked
     * @see se.obmevo.IFileItem#isDirectory()
     */
    @Override
    public boolean isDirectory() {
        // A cached flag from create, fromXML or setDirectory takes priority; otherwise the file
        // item decides, and a missing item means "not a directory".
        if (mfDirectory != null) {
            return mfDirectory;
        }
        else if (getFile() != null) {
            if (getFile() instanceof FtpFile) {
                return ((FtpFile) getFile()).isDirectory();
            }
            else if (getFile() instanceof SftpFile) {
                return ((SftpFile) getFile()).isDirectory();
            }
        }
        return false;
    }

    /**
     * Returns <i>true</i> if the underlying pathname denotes a file
     * that exists at the time this method is invoked
     * 
     * @return <i>true</i> if the underlying pathname denotes a file
     *         that exists at the time this method is invoked
     * @see se.obmevo.IFileItem#isFile()
     */
    @Override
    public boolean isFile() {
        // Any path that is not known as a directory counts as a file, including one that does not
        // exist.
        return !isDirectory();
    }

    /**
     * Returns <i>true</i> if the underlying file is hidden
     * 
     * @return <i>true</i> if the underlying file is hidden
     * @see se.obmevo.IFileItem#isHidden()
     */
    @Override
    public boolean isHidden() {
        return LUtil.isHidden(getFileName());
    }

    /**
     * Returns true
     * 
     * @see se.obmevo.IFileItem#isInCloud()
     */
    @Override
    public boolean isInCloud() {
        return true;
    }

    /**
     * @see se.obmevo.IFileItem#isSameFile(se.obmevo.IFileItem)
     */
    @Override
    public boolean isSameFile(IFileItem file) {
        return equals(file);
    }

    /**
     * Returns <i>true</i> if underlying file is a weak reference,
     * i.e. currently has no file item
     * 
     * @return <i>true</i> if underlying file is a weak reference,
     *         i.e. currently has no file item
     * @see se.obmevo.IFileItem#isWeakReference()
     */
    @Override
    public boolean isWeakReference() {
        if (mfileItem == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns modification time for this file
     * 
     * @return modification time
     * @see se.obmevo.IFileItem#lastModified()
     */
    @Override
    public long lastModified() {
        // -1 marks "not known yet"; directories get 0 without asking the server. A failed lookup
        // leaves -1, so the next call asks again.
        if (mlModificationTime == -1) {
            if (isDirectory()) {
                mlModificationTime = 0;
            }
            else if ((getConnection() != null)) {
                boolean fDisconnect = !getConnection().isConnected();
                try {
                    mlModificationTime = getConnection().getTimestamp(getFilePath());
                }
                catch (SftpException | FtpException e) {
                    if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                        getLogger().log(Level.SEVERE,
                                new StringBuilder("Could not get timestamp for ").append(this).toString(),
                                e);
                    }
                }
                finally {
                    if (fDisconnect) {
                        // Disconnect
                        getConnection().disconnect();
                    }
                }
            }
        }
        return mlModificationTime;
    }

    /**
     * Returns file names for all files within this folder.
     * Returns an empty array if folder does not exist or is not a folder.
     * 
     * @return file names
     * @see se.obmevo.IFileItem#listFileNames()
     */
    @Override
    public String[] listFileNames() {
        // Stores list
        List<Object> lst = null;

        // Stores array
        String[] rgstr = new String[0];

        if (getConnection() != null) {
            boolean fDisconnect = !getConnection().isConnected();
            try {
                // List
                lst = getConnection().list(getFilePath());

                // Create array
                if (lst != null) {
                    // Entries that are neither FtpFile nor SftpFile leave null slots in the array.
                    rgstr = new String[lst.size()];
                    int iM = rgstr.length;
                    for (int i = 0; i < iM; i++) {
                        if (lst.get(i) instanceof FtpFile) {
                            rgstr[i] = ((FtpFile) lst.get(i)).getFilename();
                        }
                        else if (lst.get(i) instanceof SftpFile) {
                            rgstr[i] = ((SftpFile) lst.get(i)).getFilename();
                        }
                    }
                }

            }
            catch (SftpException | FtpException | ParseException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE,
                            new StringBuilder("Could not list remote FTP folder for '").append(getFilePath())
                                    .append("'").toString(),
                            e);
                }
            }
            finally {
                if (fDisconnect) {
                    // Disconnect
                    getConnection().disconnect();
                }
            }
        }
        // Clear list
        lst = null;

        // Return array
        return rgstr;
    }

    /**
     * Returns files from this file.
     * Returns an empty array if folder does not exist or is not a folder.
     * 
     * @return files
     * @see se.obmevo.IFileItem#listFiles()
     */
    @Override
    public IFileItem[] listFiles() {
        // Stores list
        List<Object> lst = null;

        // Stores array
        IFileItem[] rgFile = new LFtpFile[0];

        if (getConnection() != null) {
            boolean fDisconnect = !getConnection().isConnected();
            try {
                // List
                lst = getConnection().list(getFilePath());

                // Create array
                if (lst != null) {
                    // Unrecognised entries stay null; children are built from the path and
                    // connection XML only, so type, size and time are fetched lazily later.
                    rgFile = new LFtpFile[lst.size()];
                    int iM = rgFile.length;
                    for (int i = 0; i < iM; i++) {
                        if (lst.get(i) instanceof FtpFile) {
                            rgFile[i] = new LFtpFile(getFilePath() + "/" + ((FtpFile) lst.get(i)).getFilename(),
                                    getConnectionXML());
                        }
                        else if (lst.get(i) instanceof SftpFile) {
                            rgFile[i] = new LFtpFile(getFilePath() + "/" + ((SftpFile) lst.get(i)).getFilename(),
                                    getConnectionXML());
                        }
                    }
                }
            }
            catch (SftpException | FtpException | ParseException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE,
                            new StringBuilder("Could not list remote FTP folder for '").append(getFilePath())
                                    .append("'").toString(),
                            e);
                }
            }
            finally {
                if (fDisconnect) {
                    // Disconnect
                    getConnection().disconnect();
                }
            }
        }

        // Clear list
        lst = null;

        // Return array
        return rgFile;
    }

    /**
     * @see se.obmevo.IFileItem#mkdirs()
     */
    @Override
    public boolean mkdirs() {
        if (getConnection() == null) {
            return false;
        }

        // Create folder
        boolean fDisconnect = !getConnection().isConnected();
        try {
            // A failure returns false; the finally still runs first, so the connection is closed
            // before returning.
            getConnection().createFolder(getFilePath());
        }
        catch (SftpException | FtpException e) {
            if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                getLogger().log(Level.SEVERE, new StringBuilder("Could not create folder for ").append(this).toString(),
                        e);
            }
            return false;
        }
        finally {
            if (fDisconnect) {
                // Disconnect
                getConnection().disconnect();
            }
        }
        return true;
    }

    /**
     * Returns output stream for this file
     * 
     * @param fAppend
     * @return output stream
     * @throws IOException
     */
    @Override
    public OutputStream outputStream(boolean fAppend) throws IOException {
        // Only one output stream per file is kept; asking again closes the previous one first.
        if (moutput != null) {
            closeOutputStream();
        }
        try {
            moutput = getConnection() == null ? null : getConnection().outputStream(getFilePath());
        }
        catch (FtpException e) {
            // Do nothing
        }
        // An FtpException or a missing connection both end in an IOException here, so callers
        // never get null.
        if (moutput == null) {
            throw new IOException(new StringBuilder("Could not create output stream for ").append(toString()).toString());
        }
        return moutput;
    }

    /**
     * @see java.io.Serializable
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Read object
        try {
            // The whole state travels as one UTF string of XML written by writeObject; fields
            // marked transient are rebuilt only from what fromXML reads back, so connection, path,
            // type, time and size survive while listeners, logger, stream and temp file start
            // empty.
            fromXML(LUtil.getXMLDocument(in.readUTF()).getDocumentElement());
        }
        catch (XPathExpressionException | IllegalArgumentException e) {
            LUtil.log(Level.SEVERE, "Could not read FTP file object", e);
        }
    }

    /**
     * @see se.obmevo.FileItemLocalListener#removeLocalFileListener(se.obmevo.FileItemLocalListener)
     */
    @Override
    public void removeLocalFileListener(FileItemLocalListener listener) {
        getListeners().remove(FileItemLocalListener.class, listener);
        Object[] rglistener = getListeners().getListenerList();
        boolean fEmpty = true;
        // EventListenerList stores pairs of class and listener, so only even indexes hold classes;
        // stopping at length - 1 keeps i + 1 inside the array for every pair.
        int iM = rglistener == null ? 0 : rglistener.length - 1;
        for (int i = 0; i < iM; i += 2) {
            if (rglistener[i] == FileItemLocalListener.class) {
                fEmpty = false;
                break;
            }
        }
        // Only when no local-file listener remains may the temporary copy go; the deletion itself
        // is delayed by the thread started in removeLocalIsOk.
        if (fEmpty) {
            removeLocalIsOk();
        }
        rglistener = null;
    }

    /**
     * Removes local temporary file
     */
    private void removeLocalIsOk() {
        // Set removal
        mfCanRemoveLocal = true;

        // Launch thread
        new DeleteLocalFileThread(++THREAD_ID_DELETE, this, THREAD_ID_DELETE_KEY).start();
    }

    /**
     * Returns <i>false</i>, not supported
     * 
     * @see se.obmevo.IFileItem#renameTo(IFileItem)
     */
    @Override
    public boolean renameTo(IFileItem file) {
        return false;
    }

    /**
     * Sets connection XML for this file
     * 
     * @param elConnection
     *           connection XML
     * @return this instance
     */
    public LFtpFile setConnectionXML(Element elConnection) {
        // Unset current connection
        mconnection = null;

        // Set connection
        melConnection = elConnection;

        // Return this
        return this;
    }

    /**
     * Sets if this file is a directory or not
     * 
     * @param fDirectory
     *           if this file is a directory
     * @return this instance
     */
    public LFtpFile setDirectory(boolean fDirectory) {
        mfDirectory = fDirectory;
        return this;
    }

    /**
     * Sets file item
     * 
     * @param item
     *           file item to set
     */
    protected void setFileItem(Object item) {
        mfileItem = item;
    }

    /**
     * Sets modification time for this file
     * 
     * @param time
     *           time
     * @see se.obmevo.IFileItem#setLastModifiedTime(long)
     */
    @Override
    public void setLastModifiedTime(long time) {
        mlModificationTime = time;
    }

    public LFtpFile setLength(long lSize) {
        mlSize = lSize;
        return this;
    }

    /**
     * Sets log listener
     * 
     * @param logger
     *           log listener
     * @return this instance
     */
    public LFtpFile setLogger(LogListener logger) {
        mlogger = logger;
        return this;
    }

    /**
     * Sets object ID
     * 
     * @param str
     *           object ID
     */
    @Override
    public void setObjectID(String str) {
        mstrObjectID = str;
    }

    /**
     * Sets path for this file
     * 
     * @param str
     *           path to set
     * @return this instance
     */
    public LFtpFile setPath(String str) {
        mstrPath = str;
        return this;
    }

    /**
     * Sets path from root
     * 
     * @param str
     *           path from root
     * @return this instance
     */
    public LFtpFile setPathFromRoot(String str) {
        mstrPathFromRoot = str;
        return this;
    }

    /**
     * Returns string description of this file
     * 
     * @return string description of this file
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuffer("FTP file[").append(getFilePath()).append(", host: ")
                .append(getConnection() == null ? "?" : getConnection().getHost())
                .append("]")
                .toString();
    }

    /**
     * @see se.obmevo.core.xml.AXMLParsable#toXML()
     */
    @Override
    public Element toXML() throws IOException {
        // Create document
        Document doc = LUtil.getEmptyDocument("lftpFile");
        Element elRoot = doc.getDocumentElement();

        // Create elements
        Element elTmp = null;

        // Add attributes
        elRoot.setAttribute("object-id", getObjectID());
        // These values go out as attributes of the root; fromXML reads them back from either
        // these attributes or child elements of the same names.
        elRoot.setAttribute("isDirectory", isDirectory() ? "true" : "false");
        elRoot.setAttribute("lastMod", getLastModified() + "");
        elRoot.setAttribute("length", getLength() + "");
        elRoot.setAttribute("pathFromRoot", getPathFromRoot());

        // Add path
        elTmp = doc.createElement("path");
        elTmp.appendChild(doc.createTextNode(getFilePath()));
        elRoot.appendChild(elTmp);

        // Add connection
        elTmp = doc.createElement("connection");
        if (getConnectionXML() != null) {
            // adoptNode moves the stored connection element into the new document, detaching it
            // from its former owner, so the element this file still holds in melConnection now
            // belongs to the document built here.
            elTmp.appendChild(doc.adoptNode(getConnectionXML()));
        }
        elRoot.appendChild(elTmp);

        // Return root
        return elRoot;
    }

    /**
     * Writes stream to file in infrastructure
     * 
     * @param input
     *           input to write
     * @return bytes written
     * @throws IOException
     */
    @Override
    public long writeFile(InputStream input) throws IOException {
        // 0 is returned both when there is no connection and when the write fails.
        long lWritten = 0;

        if (getConnection() != null) {
            boolean fDisconnect = !getConnection().isConnected();
            try {
                lWritten = getConnection().writeFile(input, getFilePath());
            }
            catch (FtpException e) {
                if ((getLogger() != null) && getLogger().isLogging(Level.SEVERE)) {
                    getLogger().log(Level.SEVERE,
                            new StringBuilder("Could not write file ").append(this).toString(),
                            e);
                }
            }
            finally {
                if (fDisconnect) {
                    // Disconnect
                    getConnection().disconnect();
                }
            }
        }

        return lWritten;
    }

    /**
     * @throws IOException
     * @see java.io.Serializable
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Write object
        try {
            // Serialized form is the formatted XML of toXML, read back by readObject with readUTF;
            // writeUTF limits the encoded string to 65535 bytes, so a very large connection
            // element makes serialization fail with an exception.
            out.writeUTF(LUtil.formatXML(toXML()));
        }
        catch (TransformerException e) {
            LUtil.log(Level.SEVERE, "Could not write FTP file object", e);
        }
    }

}
