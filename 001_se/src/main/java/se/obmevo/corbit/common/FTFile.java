/*
 * Wraps a local java.io.File as a file item, so the rest of the program can query, copy, list,
 * rename, read and write files through one interface. Most methods delegate to the wrapped File
 * returned by getFile(); the copy methods build new FTFile instances from derived paths instead of
 * changing this one. Writing goes through outputStream, which keeps at most one open stream in
 * moutput until closeOutputStream or writeFile releases it. toXML and fromXML carry the object id
 * and path, so an item can be rebuilt from its XML form.
 */
package se.obmevo.corbit.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.FileItemLocalListener;
import se.obmevo.IFileItem;
import se.obmevo.core.LUtil;

public class FTFile implements IFileTrainFileItem {

    private static final long serialVersionUID = 1L;

    /**
     * Stored only for callers; getPathFromRoot turns a null value into an empty string.
     */
    public String mstrPathFromRoot;
    /**
     * The single stream opened by outputStream; held here so closeOutputStream can flush and close
     * it later.
     */
    private transient FileOutputStream moutput;
    /**
     * Transient, so it is not kept by Java serialization; the object id and path-from-root are
     * kept.
     */
    private transient File mfile;

    /**
     * Filled lazily by getObjectID unless fromXML or setObjectID set it first.
     */
    private String mstrObjectID;

    public FTFile() {
        // Bean
    }

    public FTFile(File fileParent, String strChild) {
        this(new File(fileParent, strChild));
    }

    public FTFile(String strParent, String strChild) {
        this(new File(strParent, strChild));
    }

    public FTFile(String strPath) {
        this(new File(strPath));
    }

    public FTFile(File file) {
        mfile = file;
    }

    @Override
    public void addLocalFileListener(FileItemLocalListener listener) {

    }

    @Override
    public FTFile appendFileName(String strFileName) {
        // Treats this item's path as the parent directory, e.g. "/data" plus "a.txt" gives
        // "/data/a.txt".
        return new FTFile(getPath(), strFileName);
    }

    @Override
    public boolean canExecute() {
        return getFile().canExecute();
    }

    @Override
    public boolean canRead() {
        return getFile().canRead();
    }

    @Override
    public boolean canWrite() {
        return getFile().canWrite();
    }

    @Override
    public void closeOutputStream() {
        // Flush and close are tried separately, so a failed flush still lets close run; both
        // errors are ignored.
        if (moutput != null) {
            try {
                moutput.flush();
            } catch (Exception err) {
            }
            try {
                moutput.close();
            } catch (Exception err) {
            }
        }
        // Cleared even when nothing was open, so the next outputStream call always opens a fresh
        // stream.
        moutput = null;
    }

    @Override
    public FTFile copyWithFileName(String strName) {
        // Keeps the parent directory and swaps the name, e.g. "/data/a.txt" with "b.txt" gives
        // "/data/b.txt".
        return new FTFile(getParentFile(), strName);
    }

    @Override
    public FTFile copyWithParent() {
        return new FTFile(getParentFile().getPath());
    }

    @Override
    public FTFile copyWithParentFilePath(String strPath) {
        // Moves the item under another directory, keeping its name: "/data/a.txt" with "/backup"
        // gives "/backup/a.txt". A directory adds an empty child name.
        return new FTFile(new File(strPath, (this.isDirectory() ? "" : this.getFileName())).getPath());
    }

    @Override
    public FTFile copyWithParentFilePathAndName(String strPath, String strFileName) {
        File file = null;

        // A null or empty name makes strPath alone the result.
        if ((strFileName != null) && (strFileName.length() > 0)) {
            file = new File(strPath, strFileName);
        } else {
            file = new File(strPath);
        }
        return new FTFile(file.getPath());
    }

    private FileOutputStream createOutputStream(File file, boolean fAppend) throws FileNotFoundException {
        // Guard against writing to suspiciously short paths.
        if (LUtil.getAlphaCharacterCount((file == null ? "" : file.getPath()), 3) < 3) {
            throw new FileNotFoundException("creation of output stream prevented due to " + "possible error for path " + file);
        }
        return new FileOutputStream(file, fAppend);
    }

    @Override
    public boolean deleteFile() {
        return LUtil.delete(getFile(), null);
    }

    @Override
    public boolean fileExists() {
        return getFile().exists();
    }

    @Override
    public long fileSize() {
        return getFile().length();
    }

    /**
     * Set to represented model object using supplied XML.
     *
     * @param elRoot
     */
    @Override
    public void fromXML(Element elRoot) {
        String strObjectID = null;

        try {
            // Failures while reading the attribute are ignored, and only a non-empty id replaces
            // the current one.
            strObjectID = (String) LUtil.getXPathResult(elRoot, "./@object-id", null, XPathConstants.STRING);
        } catch (XPathExpressionException | IllegalArgumentException err) {
        }
        if ((strObjectID != null) && (!strObjectID.isEmpty())) {
            setObjectID(strObjectID);
        }

        try {
            // The text of the path element becomes the wrapped file; if reading it fails, the
            // previous file stays.
            mfile = new File((String) LUtil.getXPathResult(elRoot, "./path", null, XPathConstants.STRING));
        } catch (Exception err) {
        }
    }

    @Override
    public FTFile getCopy() {
        return new FTFile(getPath());
    }

    public File getFile() {
        return mfile;
    }

    @Override
    public String getFileName() {
        return getName();
    }

    @Override
    public String getFilePath() {
        // Backslashes become forward slashes, e.g. "C:\dir\a.txt" becomes "C:/dir/a.txt".
        return getPath().replaceAll("[\\\\]", "/");
    }

    /* See IFileItem. */
    @Override
    public long getLastModified() {
        return lastModified();
    }

    @Override
    public long getLength() {
        return getFile().length();
    }

    @Override
    public File getLocalFile() {
        return getFile();
    }

    @Override
    public String getName() {
        return getFile().getName();
    }

    /* See IWrapper. */
    @Override
    public String getObjectID() {
        if (mstrObjectID == null) {
            // Built on first use from name, modification time, size and the first five characters
            // of a random UUID, so two items with the same file still get different ids. The id is
            // then fixed, even if the file changes.
            mstrObjectID = "File " + getName() + " (" + lastModified() + " - " + getLength() + " b)" + " - " + UUID.randomUUID().toString().substring(0, 5);
        }
        return mstrObjectID;
    }

    public String getParent() {
        return getFile().getParent();
    }

    public File getParentFile() {
        return getFile().getParentFile();
    }

    @Override
    public String getParentFileName() {
        return getParent();
    }

    @Override
    public String getParentFilePath() {
        return getParentFile().getPath();
    }

    public String getPath() {
        return getFile().getPath();
    }

    public String getPathFromRoot() {
        return mstrPathFromRoot == null ? "" : mstrPathFromRoot;
    }

    @Override
    public boolean hasLocalFile() {
        return fileExists();
    }

    @Override
    public InputStream inputStream() {
        // Returns null when the item is not an existing regular file or cannot be opened. The
        // caller owns and must close any stream returned.
        if (isFile() && fileExists()) {
            try {
                return new FileInputStream(getFile());
            } catch (FileNotFoundException err) {
                LUtil.log(Level.SEVERE, "Could not create input stream for " + this, err);
            }
        }
        return null;
    }

    @Override
    public boolean isDirectory() {
        return getFile().isDirectory();
    }

    @Override
    public boolean isFile() {
        return getFile().isFile();
    }

    @Override
    public boolean isHidden() {
        return LUtil.isHidden(getFile());
    }

    /* See IItemWrapper. */
    @Override
    public boolean isInCloud() {
        return false;
    }

    @Override
    public boolean isSameFile(IFileItem file) {
        // Same instance, or a local item whose file has the same path.
        return this.equals(file) || ((file != null) && !file.isInCloud() && (getFile() != null) && getFile().equals(file.getLocalFile()));
    }

    @Override
    public boolean isWeakReference() {
        return false;
    }

    @Override
    public long lastModified() {
        return getFile().lastModified();
    }

    @Override
    public String[] listFileNames() {
        return getFile().list();
    }

    @Override
    public IFileItem[] listFiles() {
        // File.listFiles returns null for a non-directory or on an I/O error; either case becomes
        // an empty array, so callers never get null.
        File[] rgfile = (getFile() == null ? null : getFile().listFiles());
        if (rgfile == null) {
            rgfile = new File[0];
        }
        final IFileItem[] rgData = new IFileItem[rgfile.length];
        int iM = rgfile.length;

        for (int i = 0; i < iM; i++) {
            // Each child is wrapped in a new FTFile with no object id or path-from-root set.
            rgData[i] = new FTFile(rgfile[i]);
        }
        return rgData;
    }

    @Override
    public boolean mkdirs() {
        return getFile().mkdirs();
    }

    @Override
    public OutputStream outputStream(boolean fAppend) throws IOException {
        // Closes any stream still held, so each instance has at most one open output stream.
        if (moutput != null) {
            closeOutputStream();
        }
        try {
            moutput = createOutputStream(getFile(), fAppend);
        } catch (Exception err) {
            moutput = null;
            LUtil.log(Level.SEVERE, "Could not create output stream for " + this, err);
        }
        // Creation errors are logged and then reported as an IOException instead of returning
        // null.
        if (moutput == null) {
            throw new IOException("Could not create output stream for " + this.toString());
        }
        return moutput;
    }

    @Override
    public void removeLocalFileListener(FileItemLocalListener listener) {

    }

    @Override
    public boolean renameTo(IFileItem file) {
        // A cloud target is refused without touching the disk. Otherwise the result is
        // File.renameTo on the target's local file.
        return ((!file.isInCloud() && getFile().renameTo(file.getLocalFile())) ? true : false);
    }

    /* See IFileItem. */
    @Override
    public void setLastModifiedTime(long time) {
        getFile().setLastModified(time);
    }

    /* See IItemWrapper. */
    @Override
    public void setObjectID(String strObjectID) {
        mstrObjectID = strObjectID;
    }

    public void setPathFromRoot(String strPathFromRoot) {
        mstrPathFromRoot = strPathFromRoot;
    }

    @Override
    public String toString() {
        return "[File] " + getFilePath();
    }

    @Override
    public Element toXML() throws IOException {
        Document doc = LUtil.getEmptyDocument("FTFile");
        Element elRoot = doc.getDocumentElement();
        Element elTmp = null;

        // Set object id.
        elRoot.setAttribute("object-id", getObjectID());
        // Path
        elTmp = doc.createElement("path");
        elTmp.appendChild(doc.createTextNode(getPath()));
        elRoot.appendChild(elTmp);
        // Last Mod.
        elTmp = doc.createElement("lastMod");
        // lastMod and size are written for reference only; fromXML reads back just the id and
        // path.
        elTmp.appendChild(doc.createTextNode(lastModified() + ""));
        elRoot.appendChild(elTmp);
        // Size.
        elTmp = doc.createElement("size");
        elTmp.appendChild(doc.createTextNode(getLength() + ""));
        elRoot.appendChild(elTmp);
        return elRoot;
    }

    @Override
    public long writeFile(InputStream input) throws IOException {
        OutputStream output = null;
        byte[] rgb = null;
        boolean fRun = true;
        int iRead = 0;
        long lTot = 0;

        // Opens without append, so any existing content is replaced.
        output = outputStream(false);
        // Copies in chunks of 1,024,000 bytes; for example reads of 1,024,000, 1,024,000 and
        // 452,000 bytes give a total of 2,500,000.
        rgb = new byte[1024 * 1000];
        while (fRun) {
            if ((iRead = input.read(rgb)) == -1) {
                fRun = false;
                break;
            }
            lTot += iRead;
            output.write(rgb, 0, iRead);
        }
        // Only the output stream is closed here; the input stream stays open for the caller to
        // close.
        closeOutputStream();
        output = null;
        rgb = null;
        return lTot;
    }
}
