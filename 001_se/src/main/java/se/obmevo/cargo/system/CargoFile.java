/*
 * Represents one stored file. Scalar attributes are kept as strings through the inherited
 * setDataProperty and getDataProperty. Getters parse numbers back and fall back to -1, or 0 for
 * the Dropbox ID, when the text is missing or not a number. Setters usually store null for times
 * that are zero or negative. Metadata lives in an ID-keyed map and a string-keyed map.
 * setMetaValue is the only path that edits the ID-keyed map: it records old/new pairs in the
 * change map, which setMeta, copy and getUpdatedMeta build on and resetNewMetaFlags empties. Tags,
 * attachments and the PDF box cache are created on first access.
 */
package se.obmevo.cargo.system;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.cargo.FileMetaIDMap;
import se.obmevo.cargo.FileMetaStringMap;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

public class CargoFile extends SystemData
        implements Cloneable, Serializable {
    /*
     * Serial Version UID
     */
    static final long serialVersionUID = 1L;

    /**
     * Bit flags combined inside the PROP_TYPE value and tested with a bitwise AND. A stored type
     * of 3 marks a file as both PDF-ready and proof, while 2 marks proof only.
     */
    public final static int TYPE_CONNECT_PDF_READY = 0x1;
    public final static int TYPE_CONNECT_PDF_PROOF = 0x2;
    /**
     * Property keys under which every attribute is stored as text; time keys hold a long written
     * as decimal digits.
     */
    public final static String PROP_TIME_CREATED = "timeCreated";
    public final static String PROP_TIME_LATEST_CHANGE = "timeLatestChange";
    public final static String PROP_TIME_MODIFICATION = "timeModification";
    public final static String PROP_TIME_MODIFICATION_THUMBNAIL = "timeThumbnailModification";
    public final static String PROP_TIME_CHECK_OUT = "timeCheckOut";
    public final static String PROP_TIME_DOWNLOAD = "timeDownload";
    public final static String PROP_TIME_ACTION_EXECUTED = "timeActionExecuted";
    public final static String PROP_TIME_CLEANUP = "timeCleanup";
    public final static String PROP_ACTION_EXECUTION_USER_ID = "actionExecutionUserID";
    public final static String PROP_DOWNLOAD_USER_NAME = "downloadUserName";
    public final static String PROP_PROCESSING = "processing";
    public final static String PROP_READ = "read";
    public final static String PROP_MISSING = "missing";
    public final static String PROP_DIRTY = "dirty";
    public final static String PROP_META2_ACTIVATED = "meta2Activated";
    public final static String PROP_SIZE = "size";
    public final static String PROP_JOB_ID = "jobID";
    public final static String PROP_STATUS = "status";
    public final static String PROP_JOB_STATUS = "jobStatus";
    public final static String PROP_TYPE = "type";
    public final static String PROP_PAGE_COUNT = "pageCount";
    public final static String PROP_CHECK_OUT_USER_ID = "checkOutUserID";
    public final static String PROP_CLEANUP_RULE_ID = "cleanupRuleID";
    public final static String PROP_USAGE_COUNT = "usageCount";
    public final static String PROP_ORIGINAL_NAME = "originalName";
    public final static String PROP_FILE_NAME = "fileName";
    public final static String PROP_PREVIEW_NAME = "previewName";
    public final static String PROP_THUMBNAIL_NAME = "thumbnailName";
    public final static String PROP_DESCRIPTION = "description";
    public final static String PROP_SOURCE_NAME = "sourceName";
    public final static String PROP_SERVER_PATH = "serverPath";
    public final static String PROP_PREVIEW_PATH = "previewPath";
    public final static String PROP_THUMBNAIL_PATH = "thumbnailPath";
    public final static String PROP_EXTERNAL_PREVIEW_PATH = "externalPreviewPath";
    public final static String PROP_EXTERNAL_THUMBNAIL_PATH = "externalThumbnailPath";
    public final static String PROP_FIRST_THUMBNAIL_PATH = "firstThumbnailPath";
    public final static String PROP_FIRST_EXTERNAL_THUMBNAIL_PATH = "firstExternalThumbnailPath";
    public final static String PROP_DIRECT_DOWNLOAD_LINK = "directDownloadLink";
    public final static String PROP_CHECK_OUT_USER_NAME = "checkOutUserName";
    public final static String PROP_OUTSIDE_FIREWALL_FOLDER = "outsideFirewallFolder";
    public final static String PROP_DROPBOX_APP_ID = "dropboxAppID";
    public final static String PROP_PDF_OUTPUT_INTENT_PROFILE = "pdfOutputIntentProfile";
    public final static String PROP_PDFX_VERSION = "pdfXVersion";
    /**
     * Metadata edits since the last reset, keyed by meta ID. Index 0 holds the value before the
     * first edit and index 1 holds the latest value, with null meaning the value was removed.
     */
    private Map<Integer, String[]> mmapMetaValueNewSet;
    /**
     * Live ID-keyed metadata; it never holds null values, because setMetaValue removes the key
     * instead.
     */
    private Map<Integer, String> mhsMetaV2;
    /**
     * String-keyed metadata, replaced as a whole by setMeta and written directly by
     * setUnsortedMetaValue, without change tracking.
     */
    private Map<String, String> mhsMetaV1;
    private List<CargoFileAttachment> mlstAttachment;
    private List<String> mlstTag;
    /**
     * Cache filled by getBoxBounds. As a transient field it is empty after deserialization and is
     * rebuilt on demand; setMetaValue does not touch it.
     */
    private transient Map<String, Rectangle2D.Float> mmapPDFBoxBound;
    private byte[] rgbThumbnail;
    
    public CargoFile() {
    }
    
    /**
     * A fully specified Cargo file. Metadata must be set separately.
     * @param iID
     * @param fRead
     * @param strOutsideFirewallFolder
     * @param dateDownload
     * @param strDownloadUser
     * @param iExecutionUserID
     * @param timeExecution
     * @param iPageCount
     * @param strFileTag
     * */
    public CargoFile(int iID, boolean fRead, String strOutsideFirewallFolder,
            long dateDownload, String strDownloadUser, int iExecutionUserID,
            long timeExecution, int iPageCount, String strFileTag) {
        // Hands the ID to SystemData; the calls below then fill the properties through the
        // ordinary setters.
        super(iID);
        setRead(fRead);
        // An empty string or the literal text "null" in any letter case is stored as null, so
        // isOutsideFirewall reports false for it.
        setOutsideFirewallFolder(strOutsideFirewallFolder == null
                || strOutsideFirewallFolder.length() == 0
                || strOutsideFirewallFolder.equalsIgnoreCase("null") ? null : strOutsideFirewallFolder);
        // A download time of zero or less stores no time, so isDownloaded returns false for this
        // file.
        setDownloaded(dateDownload, strDownloadUser);
        // A time of zero or less stores the user ID as "-1" whatever ID was passed, so
        // isActionExecution returns false.
        setActionExecution(iExecutionUserID, timeExecution);
        setPageCount(iPageCount);
        
        // Splits the comma-separated tag list and passes each part to addTag. For example "a,
        // b,,a" gives the tags "a" and "b": parts are trimmed, empty parts are skipped and the
        // repeated "a" is dropped.
        StringTokenizer tokenTag = new StringTokenizer(
                strFileTag == null ? "" : strFileTag, ",");
        while (tokenTag.hasMoreTokens())
            addTag(tokenTag.nextToken().trim());
        tokenTag = null;
    }
    
    /**
     * Trims the tag, then ignores null, empty and already present values. The comparison uses
     * List.contains, so it is case-sensitive and scans the whole list.
     */
    public void addTag(String strTag) {
        String str = strTag == null ? null : strTag.trim();
        if (str == null || str.length() < 1 || getTags().contains(str)) return;
        
        getTags().add(str);
        str = null;
        return;
    }
    
    @Override
    public CargoFile copy(int iSystemID) throws InstantiationException, IllegalAccessException {
        // The base copy comes first. The thumbnail array is then shared by reference. The
        // attachment list is new, but its elements are the same objects.
        CargoFile dataCopy = (CargoFile) super.copy(iSystemID);
        
        dataCopy.setThumbnail(getThumbnail());
        dataCopy.setAttachments(getAttachments());
        // setMeta fills the copy through setMetaValue, which logs every value as a change in the
        // copy. resetNewMetaFlags discards those entries so the source's pairs can be copied in
        // next as fresh arrays.
        dataCopy.setMeta(getUnsortedMeta(), getMeta());
        
        // Clear changed meta data flags
        dataCopy.resetNewMetaFlags();
        for (int iMeta : getChangedMeta().keySet()) {
            dataCopy.getChangedMeta().put(iMeta, new String[] {
                        getChangedMeta().get(iMeta)[0], getChangedMeta().get(iMeta)[1] });
        }
        
        // Appended directly, so addTag's trimming and duplicate check are not applied here.
        dataCopy.getTags().addAll(getTags());
        return dataCopy;
    }
    
    @Override
    protected String createLogInfoFull() {
        // Builds an HTML table for logs: a header with class, path and ID, then one row per data
        // property, then the metadata and change tables.
        StringBuffer str = new StringBuffer();
        Map<String, Object> hs = getProperties();
        Iterator<String> enm = hs == null ? null : hs.keySet().iterator();
        String strKey = null;
        Object objValue = null;
        String strTitle = null;
        String strShownValue = null;
        str
                .append("<table class=\"table table-sm\"><tbody>")
                .append("<tr><th colspan=\"2\">").append(getClass().getName())
                .append(": ").append(getFilePath()).append(", ID ").append(getSystemID())
                .append("</th></tr>");
        while (enm != null && enm.hasNext()) {
            strKey = enm.next();
            objValue = hs.get(strKey);
            // The title attribute gets the full text. A Map value becomes a nested HTML table
            // instead of toString output.
            strTitle = objValue == null ? "" : objValue instanceof Map ? LUtil
                    .mapToHTMLTable((Map) objValue) : objValue.toString();
            strShownValue = strTitle;
            // Long strings are cut for display only. An 800-character value shows its first 499
            // characters plus an ellipsis, while the title keeps all 800.
            if (objValue != null && objValue instanceof String && strShownValue.length() > 500)
                strShownValue = strShownValue.substring(0, 499) + "\u2026";
            
            // The XML test runs first, so a key flagged as XML is escaped for logging even if it
            // is also a password key. Password values are masked in both cell and title. Map
            // tables are inserted unescaped because they are already HTML.
            if (objValue != null && objValue instanceof String && isDataPropertyXML(strKey))
                strShownValue = LUtil.string2safeXMLLog(strShownValue);
            else if (isDataPropertyPassword(strKey)) {
                strShownValue = "*** [Password not shown]";
                strTitle = strShownValue;
            } else if (!(objValue instanceof Map))
                strShownValue = LUtil.string2safeXMLParameter(strShownValue);
            // The key and title are always escaped; the cell value was escaped or masked above.
            str.append("<tr><td>").append(LUtil.string2safeXMLParameter(strKey)).append("</td><td title=\"")
                    .append(LUtil.string2safeXMLParameter(strTitle)).append("\">")
                    .append(strShownValue).append("</td></tr>");
        }
        // Rendered from the copy returned by getMeta.
        str
                .append("<tr><td>Meta Values</td><td>").append(LUtil.mapToHTMLTable(getMeta()))
                .append("</td></tr>");
        str.append("<tr><td>Changed Meta Values</td><td>");
        str.append(CargoUtil.changedMetaToHTMLTable(getChangedMeta()));
        str.append("</td></tr>");
        
        str.append("</tbody></table>");
        hs = null;
        enm = null;
        strKey = null;
        objValue = null;
        strTitle = null;
        strShownValue = null;
        return str.toString();
    }
    
    @Override
    protected String createLogInfoCompact() {
        // One line with the class, the bold path, the ID and the numeric type from getFileType.
        StringBuffer str = new StringBuffer();
        str.append(getClass().getName()).append(": <b>").append(getFilePath())
                .append("</b>, ID ").append(getSystemID()).append(", type: ").append(getFileType());
        return str.toString();
    }
    
    /**
     * Returns the live list, so callers' additions and removals change this file.
     */
    public List<CargoFileAttachment> getAttachments() {
        if (mlstAttachment == null) mlstAttachment = new ArrayList<CargoFileAttachment>();
        return mlstAttachment;
    }
    
    /**
     * Reads the metadata named "Dimension.<key>.x", ".y", ".width" and ".height" and parses each
     * as a float. Missing or empty x or y becomes Float.MIN_VALUE, the smallest positive float;
     * width or height becomes 0. For key "Crop" with x "10" and no width, the result is x 10, y
     * MIN_VALUE, width 0. Non-numeric text throws NumberFormatException. The cached rectangle
     * itself is returned, so changing it alters later results.
     */
    public Rectangle2D.Float getBoxBounds(String strBoxKey) {
        if (mmapPDFBoxBound == null) mmapPDFBoxBound = new HashMap<String, Rectangle2D.Float>();
        
        if (!mmapPDFBoxBound.containsKey(strBoxKey)) {
            MetadataModel metaTmp = null;
            Rectangle2D.Float rect = new Rectangle2D.Float();
            
            metaTmp = CargoUtil.getMetadataWithName("Dimension." + strBoxKey + ".x");
            // getMetaValue returns "" for an unset ID, which the length check below treats like a
            // missing value.
            String strTmp = metaTmp == null ? null : getMetaValue(metaTmp.getSystemID());
            rect.x = strTmp != null && strTmp.length() >= 1 ? Float.parseFloat(strTmp)
                    : Float.MIN_VALUE;
            
            metaTmp = CargoUtil.getMetadataWithName("Dimension." + strBoxKey + ".y");
            strTmp = metaTmp == null ? null : getMetaValue(metaTmp.getSystemID());
            rect.y = strTmp != null && strTmp.length() >= 1 ? Float.parseFloat(strTmp)
                    : Float.MIN_VALUE;
            
            metaTmp = CargoUtil.getMetadataWithName("Dimension." + strBoxKey + ".width");
            strTmp = metaTmp == null ? null : getMetaValue(metaTmp.getSystemID());
            rect.width = strTmp != null && strTmp.length() >= 1 ? Float.parseFloat(strTmp)
                    : (float) 0.0;
            
            metaTmp = CargoUtil.getMetadataWithName("Dimension." + strBoxKey + ".height");
            strTmp = metaTmp == null ? null : getMetaValue(metaTmp.getSystemID());
            rect.height = strTmp != null && strTmp.length() >= 1 ? Float.parseFloat(strTmp)
                    : (float) 0.0;
            
            mmapPDFBoxBound.put(strBoxKey, rect);
            metaTmp = null;
            strTmp = null;
            rect = null;
        }
        return mmapPDFBoxBound.get(strBoxKey);
    }
    
    /**
     * Live change map: entries put here by callers are reported by getUpdatedMeta and copied by
     * copy.
     */
    public Map<Integer, String[]> getChangedMeta() {
        if (mmapMetaValueNewSet == null) mmapMetaValueNewSet = new HashMap<Integer, String[]>();
        return mmapMetaValueNewSet;
    }
    
    public long getCheckedOutDate() {
        return getTime(getDataProperty(PROP_TIME_CHECK_OUT));
    }
    
    public int getCheckedOutUserID() {
        try {
            // A missing or non-numeric property makes parseInt throw, and -1 is returned instead.
            return Integer.parseInt(getDataProperty(PROP_CHECK_OUT_USER_ID));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public String getCheckedOutUserName() {
        return getDataProperty(PROP_CHECK_OUT_USER_NAME);
    }
    
    public int getCleanupRuleID() {
        try {
            return Integer.parseInt(getDataProperty(PROP_CLEANUP_RULE_ID));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public long getCleanupTime() {
        return getTime(getDataProperty(PROP_TIME_CLEANUP));
    }
    
    public long getDownloadDate() {
        return getTime(getDataProperty(PROP_TIME_DOWNLOAD));
    }
    
    public String getDownloadUserName() {
        return getDataProperty(PROP_DOWNLOAD_USER_NAME);
    }
    
    /**
     * Falls back to 0, not -1; isDropboxed needs a value above 0.
     */
    public int getDropboxAppID() {
        try {
            return Integer.parseInt(getDataProperty(PROP_DROPBOX_APP_ID));
        } catch (Exception e) {
            return 0;
        }
    }
    
    public Date getExecutionTime() {
        String str = getDataProperty(PROP_TIME_ACTION_EXECUTED);
        // Returns null when no execution time is stored. There is no catch here, so non-numeric
        // text throws NumberFormatException.
        return str == null ? null : parseTime(Long.parseLong(str));
    }
    
    public int getExecutionUserID() {
        try {
            return Integer.parseInt(getDataProperty(PROP_ACTION_EXECUTION_USER_ID));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public String getExternalPreviewPath() {
        return getDataProperty(PROP_EXTERNAL_PREVIEW_PATH);
    }
    
    public String getExternalThumbnailPath() {
        return getDataProperty(PROP_EXTERNAL_THUMBNAIL_PATH);
    }
    
    public long getFileCreated() {
        return getTime(getDataProperty(PROP_TIME_CREATED));
    }
    
    public String getFileDescriptor() {
        return getDataProperty(PROP_DESCRIPTION);
    }
    
    public String getFileDirectDownloadLink() {
        return getDataProperty(PROP_DIRECT_DOWNLOAD_LINK);
    }
    
    public int getFileJobID() {
        try {
            return Integer.parseInt(getDataProperty(PROP_JOB_ID));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public int getFileJobStatus() {
        try {
            return Integer.parseInt(getDataProperty(PROP_JOB_STATUS));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public long getFileLatestChange() {
        return getTime(getDataProperty(PROP_TIME_LATEST_CHANGE));
    }
    
    public long getFileMod() {
        return getTime(getDataProperty(PROP_TIME_MODIFICATION));
    }
    
    public String getFileName() {
        return getDataProperty(PROP_FILE_NAME);
    }
    
    public String getFileOriginalName() {
        return getDataProperty(PROP_ORIGINAL_NAME);
    }
    
    public String getFilePath() {
        // Plain concatenation with "/": a null server path or name appears as the text "null".
        return getServerPath() + "/" + getFileName();
    }
    
    public String getFilePreviewName() {
        return getDataProperty(PROP_PREVIEW_NAME);
    }
    
    /**
     * -1 when the size is missing or not a number, which a size of zero cannot be confused with.
     */
    public long getFileSize() {
        try {
            return Long.parseLong(getDataProperty(PROP_SIZE));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public String getFileSourceName() {
        return getDataProperty(PROP_SOURCE_NAME);
    }
    
    public int getFileStatus() {
        try {
            return Integer.parseInt(getDataProperty(PROP_STATUS));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public String getFileThumbnailName() {
        return getDataProperty(PROP_THUMBNAIL_NAME);
    }
    
    public int getFileType() {
        try {
            return Integer.parseInt(getDataProperty(PROP_TYPE));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public int getFileUsageCount() {
        try {
            return getDataProperty(PROP_USAGE_COUNT) == null ? -1 : Integer
                    .parseInt(getDataProperty(PROP_USAGE_COUNT));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public String getFirstExternalThumbnailPath() {
        return getDataProperty(PROP_FIRST_EXTERNAL_THUMBNAIL_PATH);
    }
    
    public String getFirstThumbnailPath() {
        return getDataProperty(PROP_FIRST_THUMBNAIL_PATH);
    }
    
    public File getLocalFile2() {
        // Unlike getFilePath, java.io.File joins the parts with the platform separator.
        return new File(getServerPath(), getFileName());
    }
    
    public Map<Integer, String> getMeta() {
        // Returns a new FileMetaIDMap filled from the live map, so editing the result does not
        // change this file; use setMetaValue or setMeta.
        Map<Integer, String> hsCopy = new FileMetaIDMap<Integer, String>();
        LUtil.copyMap(getMetaCore(), hsCopy, false);
        return hsCopy;
    }
    
    private Map<Integer, String> getMetaCore() {
        if (mhsMetaV2 == null) mhsMetaV2 = new FileMetaIDMap<Integer, String>();
        return mhsMetaV2;
    }
    
    private Map<String, String> getMetaCoreV1() {
        if (mhsMetaV1 == null) mhsMetaV1 = new FileMetaStringMap<String, String>();
        return mhsMetaV1;
    }
    
    public String getMetaValue(int iMetaID) {
        // Answers "" for IDs without a value rather than null.
        return getMetaCore().containsKey(iMetaID) ? getMetaCore().get(iMetaID) : ""; // GET
        // RID
        // OF
        // NULL
    }
    
    public String getOutsideFirewallFolder() {
        return getDataProperty(PROP_OUTSIDE_FIREWALL_FOLDER);
    }
    
    public int getPageCount() {
        try {
            return Integer.parseInt(getDataProperty(PROP_PAGE_COUNT));
        } catch (Exception e) {
            return -1;
        }
    }
    
    public String getPDFOutputIntentProfile() {
        String str = getDataProperty(PROP_PDF_OUTPUT_INTENT_PROFILE);
        // An unset profile reads as "", never null.
        return str == null ? "" : str;
    }
    
    public String getPDFXVersion() {
        String str = getDataProperty(PROP_PDFX_VERSION);
        return str == null ? "" : str;
    }
    
    public String getPreviewPath() {
        return getDataProperty(PROP_PREVIEW_PATH);
    }
    
    public String getServerPath() {
        return getDataProperty(PROP_SERVER_PATH);
    }
    
    public List<String> getTags() {
        if (mlstTag == null) mlstTag = new ArrayList<String>();
        return mlstTag;
    }
    
    /**
     * Joins tags with commas, the same format the constructor splits.
     */
    public String getTagString() {
        List<String> lst = getTags();
        String strResult = null;
        strResult = LUtil.join(lst, ",");
        lst = null;
        return strResult;
    }
    
    public byte[] getThumbnail() {
        // Returns the stored array itself, not a copy.
        return rgbThumbnail;
    }
    
    public long getThumbnailMod() {
        return getTime(getDataProperty(PROP_TIME_MODIFICATION_THUMBNAIL));
    }
    
    public String getThumbnailPath() {
        return getDataProperty(PROP_THUMBNAIL_PATH);
    }
    
    public Map<String, String> getUnsortedMeta() {
        // A detached copy, as with getMeta.
        Map<String, String> hsCopy = new FileMetaStringMap<String, String>();
        LUtil.copyMap(getMetaCoreV1(), hsCopy, false);
        return hsCopy;
    }
    
    public String getUnsortedMetaValue(String strKey) {
        // Live lookup; returns null for an unknown key.
        return getMetaCoreV1().get(strKey);
    }
    
    /**
     * @return the new value of each changed meta value, keyed by meta ID
     */
    public Map<Integer, String> getUpdatedMeta() {
        // Takes index 1, the latest value, of each change pair; removed values come out as null.
        Map<Integer, String[]> mapChange = getChangedMeta();
        Map<Integer, String> mapUpdate = new HashMap<Integer, String>();
        for (int iID : mapChange.keySet()) {
            mapUpdate.put(iID, mapChange.get(iID)[1]);
        }
        mapChange = null;
        return mapUpdate;
    }
    
    public boolean hasTag(String strTag) {
        // Trims the argument before the lookup, so " a " matches the tag "a"; matching is
        // case-sensitive.
        if (strTag == null || !getTags().contains(strTag.trim())) return false;
        return true;
    }
    
    public boolean isActionExecution() {
        // True only for a user ID above 0, so the "-1" stored by setActionExecution and unparsable
        // values both count as no execution.
        if (getExecutionUserID() > 0) return true;
        return false;
    }
    
    public boolean isConnectPDFProofFile() {
        if ((getFileType() & TYPE_CONNECT_PDF_PROOF) == TYPE_CONNECT_PDF_PROOF) return true;
        return false;
    }
    
    public boolean isConnectPDFReadyFile() {
        if ((getFileType() & TYPE_CONNECT_PDF_READY) == TYPE_CONNECT_PDF_READY) return true;
        return false;
    }
    
    public boolean isDirty() {
        // Flags are stored as "true" or "false"; any other text, or none, reads as false.
        return "true".equals(getDataProperty(PROP_DIRTY));
    }
    
    public boolean isDownloaded() {
        if (getDownloadDate() > 0) return true;
        return false;
    }
    
    public boolean isDropboxed() {
        if (getDropboxAppID() > 0) return true;
        return false;
    }
    
    public boolean isMeta2Activated() {
        return "true".equals(getDataProperty(PROP_META2_ACTIVATED));
    }
    
    public boolean isMissing() {
        return "true".equals(getDataProperty(PROP_MISSING));
    }
    
    public boolean isOutsideFirewall() {
        // An empty folder name counts as not outside the firewall, in line with the constructor's
        // normalisation.
        if (getOutsideFirewallFolder() != null && getOutsideFirewallFolder().length() > 0)
            return true;
        return false;
    }
    
    public boolean isProcessing() {
        return "true".equals(getDataProperty(PROP_PROCESSING));
    }
    
    public boolean isRead() {
        return "true".equals(getDataProperty(PROP_READ));
    }
    
    /**
     * Reset new meta values list.
     */
    public void resetNewMetaFlags() {
        // Only the change log is cleared; the metadata values themselves stay.
        getChangedMeta().clear();
    }
    
    public void setActionExecution(int iUserID, long lTime) {
        
        // A time of zero or less clears the execution: the user becomes "-1" and the time property
        // is set to null.
        setDataProperty(PROP_ACTION_EXECUTION_USER_ID,
                lTime <= 0 ? "-1" : String.valueOf(iUserID), false);
        setDataProperty(PROP_TIME_ACTION_EXECUTED, lTime <= 0 ? null : lTime + "", false);
    }
    
    public void setAttachments(List<CargoFileAttachment> lstAtt) {
        // Copies the elements into this file's own list; later changes to the caller's list are
        // not seen, but the elements are shared.
        getAttachments().clear();
        getAttachments().addAll(lstAtt);
    }
    
    public void setCheckedOut(long lTime, int iUserID, String strUserName) {
        // A negative user ID is stored as null, while 0 is kept as "0".
        setDataProperty(PROP_TIME_CHECK_OUT, lTime <= 0 ? null : lTime + "", false);
        setDataProperty(PROP_CHECK_OUT_USER_ID, iUserID < 0 ? null : String.valueOf(iUserID), false);
        setDataProperty(PROP_CHECK_OUT_USER_NAME, strUserName, false);
    }
    
    public void setCleanupRuleID(int i) {
        setDataProperty(PROP_CLEANUP_RULE_ID, String.valueOf(i), false);
    }
    
    public void setCleanupTime(long lTime) {
        setDataProperty(PROP_TIME_CLEANUP, lTime <= 0 ? null : lTime + "", false);
    }
    
    public void setDirty(boolean f) {
        setDataProperty(PROP_DIRTY, f ? "true" : "false", false);
    }
    
    public void setDownloaded(long lTime, String strUserName) {
        setDataProperty(PROP_TIME_DOWNLOAD, lTime <= 0 ? null : lTime + "", false);
        setDataProperty(PROP_DOWNLOAD_USER_NAME, strUserName, false);
    }
    
    public void setDropboxAppID(int iID) {
        // Stored even when 0, which isDropboxed treats as not dropboxed.
        setDataProperty(PROP_DROPBOX_APP_ID, iID + "", false);
    }
    
    public void setExternalPreviewPath(String str) {
        setDataProperty(PROP_EXTERNAL_PREVIEW_PATH, str, false);
    }
    
    public void setExternalThumbnailPath(String str) {
        setDataProperty(PROP_EXTERNAL_THUMBNAIL_PATH, str, false);
    }
    
    public void setFileCreated(long lTime) {
        setDataProperty(PROP_TIME_CREATED, lTime <= 0 ? null : lTime + "", false);
    }
    
    public void setFileDescriptor(String str) {
        setDataProperty(PROP_DESCRIPTION, str, false);
    }
    
    public void setFileDirectDownloadLink(String str) {
        setDataProperty(PROP_DIRECT_DOWNLOAD_LINK, str, false);
    }
    
    public void setFileJobID(int i) {
        setDataProperty(PROP_JOB_ID, String.valueOf(i), false);
    }
    
    public void setFileJobStatus(int i) {
        setDataProperty(PROP_JOB_STATUS, String.valueOf(i), false);
    }
    
    public void setFileLatestChange(long lTime) {
        setDataProperty(PROP_TIME_LATEST_CHANGE, lTime <= 0 ? null : lTime + "", false);
    }
    
    public void setFileMod(long lTime) {
        setDataProperty(PROP_TIME_MODIFICATION, lTime <= 0 ? null : lTime + "", false);
    }
    
    public CargoFile setFileName(String str) {
        // Returns this so it can be chained with setServerPath.
        setDataProperty(PROP_FILE_NAME, str, false);
        return this;
    }
    
    public void setFileOriginalName(String str) {
        setDataProperty(PROP_ORIGINAL_NAME, str, false);
    }
    
    public void setFilePreviewName(String str) {
        setDataProperty(PROP_PREVIEW_NAME, str, false);
    }
    
    public void setFileSize(long l) {
        setDataProperty(PROP_SIZE, String.valueOf(l), false);
    }
    
    public void setFileSourceName(String str) {
        setDataProperty(PROP_SOURCE_NAME, str, false);
    }
    
    public void setFileStatus(int i) {
        setDataProperty(PROP_STATUS, String.valueOf(i), false);
    }
    
    public void setFileThumbnailName(String str) {
        setDataProperty(PROP_THUMBNAIL_NAME, str, false);
    }
    
    public void setFileType(int iType) {
        setDataProperty(PROP_TYPE, String.valueOf(iType), false);
    }
    
    public void setFileUsageCount(int i) {
        setDataProperty(PROP_USAGE_COUNT, String.valueOf(i), false);
    }
    
    public void setFirstExternalThumbnailPath(String str) {
        setDataProperty(PROP_FIRST_EXTERNAL_THUMBNAIL_PATH, str, false);
    }
    
    public void setFirstThumbnailPath(String str) {
        setDataProperty(PROP_FIRST_THUMBNAIL_PATH, str, false);
    }
    
    /**
     * @param map
     * @param mapMetaV2
     * @return Returns true if any meta value has changed.
     * */
    public boolean setMeta(Map<String, String> map, Map<Integer, String> mapMetaV2) {
        // The string-keyed map is replaced first. Each ID value is then written through
        // setMetaValue, and IDs absent from mapMetaV2 are removed. Example: current {1:"a",2:"b"},
        // new {1:"a",3:"c"} adds 3 and removes 2, returning true. A null mapMetaV2 removes every
        // ID value.
        boolean fChanged = false;
        LUtil.copyMap(map, getMetaCoreV1(), true); // CLEAR MAPPING
        
        // Set new meta values
        if (mapMetaV2 != null) {
            for (int iMetaID : mapMetaV2.keySet()) {
                if (setMetaValue(iMetaID, mapMetaV2.get(iMetaID))) fChanged = true;
            }
        }
        
        // Remove old meta values
        synchronized (getMetaCore()) {
            // IDs to drop are collected first because removing keys while iterating keySet would
            // throw ConcurrentModificationException.
            Set<Integer> setIDRemove = new HashSet<Integer>();
            try {
                // Find old
                for (int iMetaID : getMetaCore().keySet()) {
                    if (mapMetaV2 == null || !mapMetaV2.containsKey(iMetaID)) setIDRemove
                            .add(iMetaID);
                }
                
                // Remove
                for (int iMetaID : setIDRemove) {
                    if (setMetaValue(iMetaID, null)) fChanged = true;
                }
            } catch (Exception e) {
                // A failure during removal is logged and not rethrown, so the method still
                // returns, possibly with some old values kept.
                LUtil.log(Level.SEVERE, "Could not remove meta value when setting new meta", e);
            }
            setIDRemove = null;
        }
        
        return fChanged;
    }
    
    public void setMeta2Activated(boolean f) {
        setDataProperty(PROP_META2_ACTIVATED, f ? "true" : "false", false);
    }
    
    /**
     * @param iMetaID
     * @param strValue
     * @return Returns true if value has changed.
     * */
    public boolean setMetaValue(Integer iMetaID, String strValue) {
        // A pair where each side is null or the literal "null" counts as no change, and so does an
        // equal value. A null value removes the key. The logged pair keeps the value from before
        // the first edit since the last reset: "a" to "b" then "b" to "c" logs ["a","c"].
        // Reverting to the start leaves ["a","a"] in the log. The inherited clearLogInfo runs
        // after each effective change.
        String strOld = getMetaCore().get(iMetaID); // GET OLD VALUE
        String strNew = strValue == null ? null : LUtil.trimIllegalCharacters(strValue);
        if ((strOld == null || "null".equals(strOld)) && (strNew == null || "null".equals(strNew)))
            return false;
        if (strOld != null && strOld.equals(strNew)) return false;
        
        // Set new value
        if (strNew == null) getMetaCore().remove(iMetaID);
        else getMetaCore().put(iMetaID, LUtil.trimIllegalCharacters(strNew));
        
        // Save change
        if (getChangedMeta().containsKey(iMetaID)) strOld = getChangedMeta().get(iMetaID)[0];
        getChangedMeta().put(iMetaID, new String[] { strOld, strNew });
        
        /* CLEAR LOG INFO */
        clearLogInfo();
        
        return true;
    }
    
    public void setMissing(boolean f) {
        setDataProperty(PROP_MISSING, f ? "true" : "false", false);
    }
    
    public void setOutsideFirewallFolder(String str) {
        setDataProperty(PROP_OUTSIDE_FIREWALL_FOLDER, str, false);
    }
    
    public void setPageCount(int i) {
        setDataProperty(PROP_PAGE_COUNT, String.valueOf(i), false);
    }
    
    public void setPDFOutputIntentProfile(String str) {
        // The literal text "null" is stored as null, the same as a real null.
        setDataProperty(PROP_PDF_OUTPUT_INTENT_PROFILE, str == null || "null".equals(str) ? null
                : str, false);
    }
    
    public void setPDFXVersion(String str) {
        setDataProperty(PROP_PDFX_VERSION, str == null || "null".equals(str) ? null : str, false);
    }
    
    public void setPreviewPath(String str) {
        setDataProperty(PROP_PREVIEW_PATH, str, false);
    }
    
    public void setProcessFlag(boolean f) {
        setDataProperty(PROP_PROCESSING, f ? "true" : "false", false);
    }
    
    public void setRead(boolean f) {
        setDataProperty(PROP_READ, f ? "true" : "false", false);
    }
    
    public CargoFile setServerPath(String str) {
        setDataProperty(PROP_SERVER_PATH, str, false);
        return this;
    }
    
    public void setThumbnail(byte[] rgb) {
        // Keeps the caller's array by reference.
        rgbThumbnail = rgb;
    }
    
    public void setThumbnailMod(long lTime) {
        setDataProperty(PROP_TIME_MODIFICATION_THUMBNAIL, lTime <= 0 ? null : lTime + "", false);
    }
    
    public void setThumbnailPath(String str) {
        setDataProperty(PROP_THUMBNAIL_PATH, str, false);
    }
    
    public void setUnsortedMetaValue(String strKey, String strValue) {
        // Written directly, with no change tracking and no clearLogInfo call.
        getMetaCoreV1().put(strKey, strValue);
    }
    
    @Override
    public String toString() {
        // Uses getFilePath, so a missing path or name shows as "null".
        return "Cargo File [" + getFilePath() + "]";
    }
    
}
