/*
 * Describes where and how one result file is put out: destination folder, routing, file name
 * pattern, overwrite and folder-structure flags, how the file relates to the job, attachment names
 * and a download button. toXML writes these settings into a resultFileOutput element, and
 * formatFromXML reads the same element and attribute names back, so the two must change together.
 * createDefault builds one entry per result ID from parallel static arrays, and isSimpleSetup
 * checks whether entries still match those defaults. formatFromXML also turns the old
 * duplicateAction setting into either the overwrite flag or a file name pattern.
 */
package se.obmevo.external.pdftoolbox;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.DestinationModel;
import se.obmevo.core.LUtil;

/**
 * The four static arrays are parallel: index i of each describes the same result. Entries must
 * therefore be added or removed in all of them at once, and INDEX_SUCCESS and INDEX_ERROR index
 * into them (RESULT_ID[3] is "3").
 */
public class CallasResultFile {
    
    /**
     * The short description.
     */
    public final static String[] RESULT_SHORT_NAME = {
            LUtil.getString("callasResultShort_0"),
            LUtil.getString("callasResultShort_1"),
            LUtil.getString("callasResultShort_2"),
            LUtil.getString("callasResultShort_3"),
            LUtil.getString("callasResultShort_5"),
            LUtil.getString("callasResultShort_6"),
            LUtil.getString("callasResultShort_7"),
            LUtil.getString("callasResultShort_8")
    };
    
    /**
     * The long description
     */
    public final static String[] RESULT_LONG_NAME = {
            LUtil.getString("callasResultLong_0"),
            LUtil.getString("callasResultLong_1"),
            LUtil.getString("callasResultLong_2"),
            LUtil.getString("callasResultLong_3"),
            LUtil.getString("callasResultLong_5"),
            LUtil.getString("callasResultLong_6"),
            LUtil.getString("callasResultLong_7"),
            LUtil.getString("callasResultLong_8")
    };
    
    /**
     * The numeric id of each result
     */
    public final static String[] RESULT_ID = {
            "0", "1", "2", "3", "5", "6", "7", "8"
    };
    
    /**
     * The copy-setup id of each result
     */
    public final static String[] DEFAULT_COPY_SETUP = {
            "-1", "0", "0", "-1", "0", "0", "0", "3"
    };
    
    /**
     * Default file name
     */
    public final static String DEFAULT_FILE_NAME = "%F%.pdf";
    
    /**
     * Default file tag
     */
    public final static String DEFAULT_FILE_TAG = "";
    
    /**
     * Index of a result that is "success"
     */
    public final static int INDEX_SUCCESS = 0;
    
    /**
     * Index of a result that is "error"
     */
    public final static int INDEX_ERROR = 3; 
    
    /* Duplicate actions that are no longer supported. */
    public final static String DUPLICATE_DO_NOTHING_DEPRECATED      = "0";
    /**
     * formatFromXML compares these with an old duplicateAction element. "3" turns overwrite on,
     * "2" rewrites the file name, and "0" and "1" leave the entry unchanged.
     */
    public final static String DUPLICATE_CREATE_FOLDER_DEPRECATED   = "1";
    public final static String DUPLICATE_ADD_NUMBER_DEPRECATED      = "2";
    public final static String DUPLICATE_OVERWRITE_DEPRECATED       = "3";
    
    /* This is hardcoded and should not change. */
    protected transient String mstrID = "";
    
    /* Single value */
    protected String mstrCopySetup = "-1";
    
    /* On output */
    protected String mstrDestinationRoot = "";
    /**
     * Like mstrDestinationRoot above, these strings stay non-null because their setters replace
     * null with an empty string. isSimpleSetup and formatFromXML depend on this when they call
     * length() and endsWith() on them.
     */
    protected String mstrDestinationRouting = "";
    protected String mstrFileName = "";
    protected String mstrFileTag = "";
    protected boolean mfOverwrite = false;
    protected boolean mfKeepFolderStructure = false;
    
    /* As result file */
    protected boolean mfResultReplaceSource = false;
    /**
     * toXML writes these flags as attributes of the nested resultFile element.
     */
    protected boolean mfResultCopyJob = false;
    protected boolean mfAddResultToJob = false;
    protected boolean mfIgnoreResult = false;
    
    /* As custom property (attachment) */
    protected boolean mfAttachToSource = false;
    /**
     * The two attachment names may hold null, but their getters return an empty string instead.
     */
    protected String mstrAttachmentNameSource;
    protected boolean mfAttachToResult = false;
    protected String mstrAttachmentNameResult;
    protected boolean mfCopyFileProperties = false;
    
    /* Custom */
    protected boolean mfDownloadEnabled = false;
    protected String mstrDownloadButtonText = "";
    
    /**
     * Nothing in this class changes the ID after construction, so copyFrom keeps the target's own
     * ID.
     */
    public CallasResultFile(String strID) {
        mstrID = strID;
    }
    
    /**
     * Copies every setting from file except three. The ID and copy setup keep this object's
     * values, and the file tag is cleared instead of copied. Strings pass through the setters, so
     * a null root, routing or file name becomes an empty string.
     */
    public void copyFrom(CallasResultFile file) {

        setRootDestination(file.getRootDestination());
        setRouting(file.getRouting());
        setFileName(file.getFileName());
        setFileTag("");
        setOverwrite(file.getOverwrite());
        setKeepFolderStructure(file.getKeepFolderStructure());
        setResultFileAddToJob(file.getResultFileAddToJob());
        setResultFileCopyJob(file.getResultFileCopyJob());
        setResultFileIgnore(file.getResultFileIgnore());
        setResultFileReplaceSource(file.getResultFileReplaceSource());
        setResultFileAttachToSource(file.getResultFileAttachToSource());
        setResultFileAttachmentNameToSource(file.getResultFileAttachmentNameToSource());
        setResultFileAttachToResult(file.getResultFileAttachToResult());
        setResultFileAttachmentNameToResult(file.getResultFileAttachmentNameToResult());
        setCopyFileProperties(file.getCopyFileProperties());
        setDownloadButtonEnabled(file.isDownloadButtonEnabled(), file.getDownloadButtonText());
    }
    
    /**
     * Returns eight entries, one per RESULT_ID in order. Each gets the copy setup at the same
     * index of DEFAULT_COPY_SETUP, the default name and tag, and the ignore flag set. For example,
     * entry 3 gets ID "3" and copy setup "-1". Each entry therefore passes isSimpleSetup.
     */
    public static List<CallasResultFile> createDefault() {
        CallasResultFile data = null;
        List<CallasResultFile> vdata = new ArrayList<CallasResultFile>();
        int iM = RESULT_ID.length;
        for (int i = 0; i < iM; i++) {
            data = new CallasResultFile(RESULT_ID[i]);
            data.setCopySetup(DEFAULT_COPY_SETUP[i]);
            data.setFileName(DEFAULT_FILE_NAME);
            data.setFileTag(DEFAULT_FILE_TAG);
            data.setResultFileIgnore(true);
            vdata.add(data);
        }
        data = null;
        return vdata;
    }
    
    /**
     * Parses one element in the form toXML writes. Each value is read in its own try block, so a
     * value that cannot be read leaves that field at its default and the parse goes on. If the
     * document itself cannot be read, the outer catch swallows the error and null is returned,
     * because data is created only after the root element is obtained.
     */
    public final static CallasResultFile formatFromXML(String strXML) {
        Document doc = null;
        Element elRoot = null;
        CallasResultFile data = null;
        String strDuplicateAction = null;
        String strDuplicatePrefix = "";
        String strTmp = null;
        try {
            doc = LUtil.getXMLDocument(strXML, false);
            elRoot = doc.getDocumentElement();
            data = new CallasResultFile(LUtil.getNodeAttribute(elRoot, "id"));
            // If this read yields null, setCopySetup stores "-1".
            data.setCopySetup(LUtil.getNodeAttribute(elRoot, "copySetup"));
            try { data.setRootDestination(LUtil.getNodeValue(elRoot.getElementsByTagName("destinationRoot").item(0))); } catch (Exception e) {}
            try { data.setRouting(LUtil.getNodeValue(elRoot.getElementsByTagName("routing").item(0))); } catch (Exception e) {}
            try { data.setFileName(LUtil.getNodeValue(elRoot.getElementsByTagName("fileName").item(0))); } catch (Exception e) {}
            try { data.setFileTag(LUtil.getNodeValue(elRoot.getElementsByTagName("fileTag").item(0))); } catch (Exception e) {}
            // Booleans are compared with "true" exactly, so any other text, including "TRUE",
            // reads as false.
            try { data.setKeepFolderStructure("true".equals(LUtil.getNodeValue(elRoot.getElementsByTagName("keepFolderStructure").item(0)))); } catch (Exception e) {}
            try { data.setOverwrite("true".equals(LUtil.getNodeValue(elRoot.getElementsByTagName("overwrite").item(0)))); } catch (Exception e) {}
            /* Support for old duplicate action (deprecated) */
            try { strDuplicateAction = LUtil.getNodeValue(elRoot.getElementsByTagName("duplicateAction").item(0)); } catch (Exception e) {}
            // The prefix is placed in front of %FREE_INDEX% in the rewritten name. It stays an
            // empty string if this read throws.
            try { strDuplicatePrefix = LUtil.getNodeValue(elRoot.getElementsByTagName("duplicatePrefix").item(0)); } catch (Exception e) {}
            // This runs after fileName and overwrite are read, so the old setting can override
            // them. "3" forces overwrite on, "2" rewrites the name read above, and any other value
            // changes nothing.
            if (strDuplicateAction != null) {
                if (DUPLICATE_OVERWRITE_DEPRECATED.equals(strDuplicateAction)) {
                    data.setOverwrite(true);
                } else if (DUPLICATE_ADD_NUMBER_DEPRECATED.equals(strDuplicateAction)) {
                    strTmp = data.getFileName();
                    // The name is never null here, since setFileName stores an empty string for
                    // null. Every branch below also clears the file tag. An empty name gets the
                    // whole pattern; with prefix "_" it becomes
                    // "%F%%DUPLICATE_FILE_EXTRA[_%FREE_INDEX%]%%E%".
                    if (strTmp.length() < 1) {
                        data.setFileName("%F%%DUPLICATE_FILE_EXTRA["+strDuplicatePrefix+"%FREE_INDEX%]%%E%");
                        data.setFileTag("");
                    } else if (strTmp.endsWith("%E%")) {
                        data.setFileName(strTmp.substring(0, strTmp.length()-3)+"%DUPLICATE_FILE_EXTRA["+strDuplicatePrefix+"%FREE_INDEX%]%%E%");
                        data.setFileTag("");
                    } else {
                        // Otherwise the extra part goes before the last dot, so "%F%.pdf" with
                        // prefix "_" becomes "%F%%DUPLICATE_FILE_EXTRA[_%FREE_INDEX%]%.pdf". A
                        // name with no dot gets it added at the end.
                        int iIndex = strTmp.lastIndexOf(".");
                        if (iIndex != -1) {
                            data.setFileName(strTmp.substring(0, iIndex)+"%DUPLICATE_FILE_EXTRA["+strDuplicatePrefix+"%FREE_INDEX%]%"+strTmp.substring(iIndex));
                            data.setFileTag("");
                        } else {
                            data.setFileName(strTmp+"%DUPLICATE_FILE_EXTRA["+strDuplicatePrefix+"%FREE_INDEX%]%");
                            data.setFileTag("");
                        }
                    }
                } else {
                    /* Nothing to do in all other cases. */
                }
            }
            /* Result file */
            try { data.setResultFileAddToJob("true".equals(LUtil.getNodeAttribute(elRoot.getElementsByTagName("resultFile").item(0), "addToJob"))); } catch (Exception e) {}
            // These all read attributes of the first resultFile element. If that element is
            // missing, the flags stay false.
            try { data.setResultFileCopyJob("true".equals(LUtil.getNodeAttribute(elRoot.getElementsByTagName("resultFile").item(0), "copyJob"))); } catch (Exception e) {}
            try { data.setResultFileIgnore("true".equals(LUtil.getNodeAttribute(elRoot.getElementsByTagName("resultFile").item(0), "ignore"))); } catch (Exception e) {}
            try { data.setResultFileReplaceSource("true".equals(LUtil.getNodeAttribute(elRoot.getElementsByTagName("resultFile").item(0), "replaceSource"))); } catch (Exception e) {}
            // The flag and its name share one try block. If reading the name throws, the flag
            // already set is kept and the name stays unset, which its getter shows as an empty
            // string.
            try {
                data.setResultFileAttachToSource("true".equals(LUtil.getNodeAttribute(elRoot.getElementsByTagName("resultFile").item(0), "attachToSource")));
                data.setResultFileAttachmentNameToSource(LUtil.getNodeValue(((Element)elRoot.getElementsByTagName("resultFile").item(0)).getElementsByTagName("attachmentNameSource").item(0)));
            } catch (Exception e) {}
            try {
                data.setResultFileAttachToResult("true".equals(LUtil.getNodeAttribute(elRoot.getElementsByTagName("resultFile").item(0), "attachToResult")));
                data.setResultFileAttachmentNameToResult(LUtil.getNodeValue(((Element)elRoot.getElementsByTagName("resultFile").item(0)).getElementsByTagName("attachmentNameResult").item(0)));
            } catch (Exception e) {}
            try { data.setCopyFileProperties("true".equals(LUtil.getNodeAttribute(elRoot.getElementsByTagName("resultFile").item(0), "copyFileProperties"))); } catch (Exception e) {}
            // Both arguments are read before the single setter call. If either read throws, the
            // flag and the text both keep their defaults, false and an empty string.
            try {
                data.setDownloadButtonEnabled(
                        "true".equals(LUtil.getNodeAttribute(elRoot.getElementsByTagName("resultFile").item(0), "allowDownload")),
                        LUtil.getNodeValue(((Element)elRoot.getElementsByTagName("resultFile").item(0)).getElementsByTagName("downloadText").item(0))
                );
            } catch (Exception e) {}
        } catch (Throwable e) {
        }
        doc = null;
        elRoot = null;
        strDuplicateAction = null;
        strDuplicatePrefix = null; 
        strTmp = null;
        return data;
    }
    
    public boolean getCopyFileProperties() {
        return mfCopyFileProperties;
    }
    
    public String getCopySetup() {
        return mstrCopySetup;
    }
    
    /**
     * Builds a new DestinationModel from the five destination settings on every call. Changes made
     * to the returned model do not reach this object's fields.
     */
    public DestinationModel getDestination() {
        DestinationModel dest = new DestinationModel();
        dest.setRootFolder(this.getRootDestination());
        dest.setRoutingFolder(this.getRouting());
        dest.setFileName(this.getFileName());
        dest.setOverwrite(this.getOverwrite());
        dest.setKeepFolderStructure(this.getKeepFolderStructure());
        return dest;
    }
    
    public String getDownloadButtonText() {
        return mstrDownloadButtonText;
    }
    
    public String getFileName() {
        return mstrFileName;
    }
    
    public String getFileTag() {
        return mstrFileTag;
    }
    
    public String getID() {
        return mstrID;
    }
    
    public boolean getKeepFolderStructure() {
        return mfKeepFolderStructure;
    }
    
    /**
     * toXML uses this as the root element name. formatFromXML reads whatever root element it is
     * given and does not check this name.
     */
    public final static String getMainTagName() {
        return "resultFileOutput";
    }
    
    public boolean getOverwrite() {
        return mfOverwrite;
    }
    
    public boolean getResultFileAddToJob() {
        return mfAddResultToJob;
    }
    
    public String getResultFileAttachmentNameToResult() {
        return mstrAttachmentNameResult == null ? "" : mstrAttachmentNameResult;
    }
    
    public String getResultFileAttachmentNameToSource() {
        return mstrAttachmentNameSource == null ? "" : mstrAttachmentNameSource;
    }
    
    public boolean getResultFileAttachToResult() {
        return mfAttachToResult;
    }
    
    public boolean getResultFileAttachToSource() {
        return mfAttachToSource;
    }
    
    public boolean getResultFileCopyJob() {
        return mfResultCopyJob;
    }
    
    public boolean getResultFileIgnore() {
        return mfIgnoreResult;
    }
    
    public boolean getResultFileReplaceSource() {
        return mfResultReplaceSource;
    }
    
    public String getRootDestination() {
        return mstrDestinationRoot;
    }
    
    public String getRouting() {
        return mstrDestinationRouting;
    }
    
    public boolean isDownloadButtonEnabled() {
        return mfDownloadEnabled;
    }

    /**
     * Returns true for a null or empty list. Otherwise it is true only if every entry passes the
     * single-entry check, and it stops at the first entry that fails.
     */
    public final static boolean isSimpleSetup(List<CallasResultFile> v) {
        boolean fSimple = true;
        int iM = v == null ? 0 : v.size();
        for (int i = 0; i < iM; i++) {
            fSimple = fSimple && isSimpleSetup(v.get(i));
            if (!fSimple) {
                break;
            }
        }
        return fSimple;
    }
    
    /**
     * An entry is simple when its ID is one of RESULT_ID and its copy setup equals the default at
     * that index. For IDs whose default is "-1" ("0" and "3"), the file name must also be
     * "%F%.pdf" and the routing empty. An unknown ID gives false. Example: ID "1" with copy setup
     * "0" is simple whatever its name or routing.
     */
    public final static boolean isSimpleSetup(CallasResultFile data) {
        boolean fSimple = false;
        String strID = data.getID();
        for (int i = 0; i < RESULT_ID.length; i++) {
            if (RESULT_ID[i].equals(strID)) {
                fSimple = DEFAULT_COPY_SETUP[i].equals(data.getCopySetup());
                if (fSimple) {
                    if (DEFAULT_COPY_SETUP[i].equals("-1")) {
                        fSimple = fSimple && data.getFileName().equals(DEFAULT_FILE_NAME);
                        fSimple = fSimple && data.getRouting().length() == 0;
                    }
                }
                break;
            }
        }
        strID = null;
        return fSimple;
    }
    
    public void setCopyFileProperties(boolean enabled) {
        mfCopyFileProperties = enabled;
    }
    
    public void setCopySetup(String copySetup) {
        // Null becomes "-1", the same value the field starts with, so getCopySetup never returns
        // null and isSimpleSetup can compare it directly.
        mstrCopySetup = copySetup == null ? "-1" : copySetup;
    }
    
    public void setDownloadButtonEnabled(boolean enabled, String strButtonText) {
        mfDownloadEnabled = enabled;
        mstrDownloadButtonText = strButtonText;
    }
    
    public void setFileName(String fileName) {
        mstrFileName = fileName == null ? "" : fileName;
    }
    
    public void setFileTag(String fileTag) {
        mstrFileTag = fileTag == null ? "" : fileTag;
    }
    
    public void setKeepFolderStructure(boolean enabled) {
        mfKeepFolderStructure = enabled;
    }
    
    public void setOverwrite(boolean enabled) {
        mfOverwrite = enabled;
    }
    
    public void setResultFileAddToJob(boolean enabled) {
        mfAddResultToJob = enabled;
    }
    
    public void setResultFileAttachmentNameToResult(String name) {
        mstrAttachmentNameResult = name;
    }
    
    public void setResultFileAttachmentNameToSource(String name) {
        mstrAttachmentNameSource = name;
    }
    
    public void setResultFileAttachToResult(boolean enabled) {
        mfAttachToResult = enabled;
    }
    
    public void setResultFileAttachToSource(boolean enabled) {
        mfAttachToSource = enabled;
    }
    
    public void setResultFileCopyJob(boolean enabled) {
        mfResultCopyJob = enabled;
    }
    
    public void setResultFileIgnore(boolean enabled) {
        mfIgnoreResult = enabled;
    }
    
    public void setResultFileReplaceSource(boolean enabled) {
        mfResultReplaceSource = enabled;
    }
    
    public void setRootDestination(String rootDestination) {
        mstrDestinationRoot = rootDestination == null ? "" : rootDestination;
    }
    
    public void setRouting(String routing) {
        mstrDestinationRouting = routing == null ? "" : routing;
    }
    
    /**
     * Returns the same string as toXML, so printing an entry shows its full XML.
     */
    public String toString() {
        return toXML();
    }
    
    /**
     * Writes the ID and copy setup as attributes of the root, and the destination strings as CDATA
     * child elements. The result flags become attributes of one nested resultFile element, which
     * also holds the download and attachment texts. Booleans are written as "true" or "false",
     * which matches the exact checks formatFromXML makes when it reads the same names.
     */
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append("<"+getMainTagName());
        xml.append(" id=\"");
        xml.append(getID());
        xml.append("\"");
        xml.append(" copySetup=\"");
        xml.append(getCopySetup());
        xml.append("\">");
        /* Destination */
        xml.append("<destinationRoot><![CDATA["+getRootDestination()+"]]></destinationRoot>");
        xml.append("<routing><![CDATA["+getRouting()+"]]></routing>");
        xml.append("<fileName><![CDATA["+getFileName()+"]]></fileName>");
        xml.append("<fileTag><![CDATA["+getFileTag()+"]]></fileTag>");
        xml.append("<overwrite>");
        xml.append(getOverwrite());
        xml.append("</overwrite>");
        /* Output */
        xml.append("<keepFolderStructure>");
        xml.append(getKeepFolderStructure());
        xml.append("</keepFolderStructure>");
        /* As result file */
        xml.append("<resultFile addToJob=\""+getResultFileAddToJob()+"\" copyJob=\""+getResultFileCopyJob()+"\" ignore=\""+getResultFileIgnore()+"\"");
        xml.append(" copyFileProperties=\""+getCopyFileProperties()+"\"");
        xml.append(" attachToSource=\""+getResultFileAttachToSource()+"\"");
        xml.append(" attachToResult=\""+getResultFileAttachToResult()+"\"");
        xml.append(" replaceSource=\""+getResultFileReplaceSource()+"\"");
        // formatFromXML reads the enabled flag from allowDownload and the button text from
        // downloadText below.
        xml.append(" allowDownload=\""+isDownloadButtonEnabled()+"\"");
        xml.append(" >");
        xml.append("<downloadText><![CDATA["+getDownloadButtonText()+"]]></downloadText>");
        xml.append("<attachmentNameSource><![CDATA["+getResultFileAttachmentNameToSource()+"]]></attachmentNameSource>");
        xml.append("<attachmentNameResult><![CDATA["+getResultFileAttachmentNameToResult()+"]]></attachmentNameResult>");
        xml.append("</resultFile>");
        xml.append("</"+getMainTagName()+">");
        return xml.toString();
    }
    
}
