/*
 * Describes an upload profile as string properties in a layout-aware system record. Accessors map
 * each setting to a property key. Flags are stored as "true"/"false". Destinations are stored as
 * formatted XML and parsed back into a DestinationModel on each read. Conditional action and
 * preflight XML are converted before storage. The layout is parsed from the current layout XML
 * into a DOM document.
 */
package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

import se.obmevo.DestinationModel;
import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

public class Profile extends ALayoutSystemData implements Serializable {
    public static final int DEFAULT_MAX_UPLOAD_SIZE = 1000;
    
    static final long serialVersionUID = 1L;

    public static final String PROP_CONDITIONAL_ACTION_SETUP = "conditionalActionSetup";
    public static final String PROP_FILE_PREFLIGHT_SETUP = "filePreflightSetup";
    public static final String PROP_FILE_STATUS = "fileStatus";
    public static final String PROP_GROUP = "group";
    public static final String PROP_JOB_STATUS = "jobStatus";
    public static final String PROP_PREVIEW_SETUP = "previewSetup";
    public static final String PROP_THUMBNAIL_SETUP = "thumbnailSetup";
    public static final String PROP_UNIQUE_KEY = "uniqueKey";

    public static final String PROP_OVERRIDE_GENERAL_FOLDERS = "overrideGeneralFolders";
    public static final String PROP_ATTACHMENT_DESTINATION = "destinationAttachment";
    public static final String PROP_BACKUP_DESTINATION = "destinationBackup";
    public static final String PROP_JOB_DESTINATION = "destinationJob";

    public static final String PROP_FALLBACK_URL = "fallbackURL";
    public static final String PROP_SUCCESS_MESSAGE = "successMessage";
    public static final String PROP_SUCCESS_URL = "successURL";

    public static final String PROP_CREATE_BACKUP = "createBackup";
    public static final String PROP_BACKUP_ATTACHMENT_NAME = "backupAttachmentName";

    public static final String PROP_OUTSIDE_FOLDER = "outsideFolder";
    public static final String PROP_INSIDE_FOLDER = "insideFolder";

    public static final String PROP_OWN_PREVIEW_SETUP = "ownPreviewSetup";
    public static final String PROP_CREATE_THUMBNAIL = "createThumbnail";
    public static final String PROP_CREATE_PREVIEW = "createPreview";

    public Profile() {
        // A new profile gets ID -1 and a random UUID string as its unique ID.
        this(-1, UUID.randomUUID().toString());
    }

    public Profile(int iID, String strUID) {
        super(iID, strUID);
    }

    @Override
    public SystemData copy(int iSystemID) throws InstantiationException, IllegalAccessException {
        // Casts the superclass copy back to Profile. A copy of another type would throw
        // ClassCastException.
        Profile dataCopy = (Profile) super.copy(iSystemID);
        return dataCopy;
    }

    public DestinationModel getAttachmentDestination() {
        // Always returns a fresh, non-null model. A parse failure is only printed, and the model
        // is returned as parsing left it.
        DestinationModel dest = new DestinationModel();
        try {
            dest.parse(getDataProperty(PROP_ATTACHMENT_DESTINATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;
    }

    public String getBackupAttachmentName() {
        return getDataProperty(PROP_BACKUP_ATTACHMENT_NAME);
    }

    public DestinationModel getBackupDestination() {
        DestinationModel dest = new DestinationModel();
        try {
            dest.parse(getDataProperty(PROP_BACKUP_DESTINATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;
    }

    public String getConditionalActionSetup() {
        return getDataProperty(PROP_CONDITIONAL_ACTION_SETUP);
    }

    public boolean getCreateBackup() {
        // Only the exact text "true" counts. A missing property reads as false, and the same holds
        // for the other flag getters.
        return "true".equals(getDataProperty(PROP_CREATE_BACKUP));
    }

    public boolean getCreatePreview() {
        return "true".equals(getDataProperty(PROP_CREATE_PREVIEW));
    }

    public String getCreatePreviewOptions() {
        return getDataProperty(PROP_PREVIEW_SETUP);
    }

    public boolean getCreateThumbnail() {
        return "true".equals(getDataProperty(PROP_CREATE_THUMBNAIL));
    }

    public String getCreateThumbnailOptions() {
        return getDataProperty(PROP_THUMBNAIL_SETUP);
    }

    public String getFallbackURL() {
        return getDataProperty(PROP_FALLBACK_URL);
    }

    public String getFilePreflight() {
        return getDataProperty(PROP_FILE_PREFLIGHT_SETUP);
    }

    public String getFileStatusXML() {
        return getDataProperty(PROP_FILE_STATUS);
    }

    public String getInsideFolder() {
        return getDataProperty(PROP_INSIDE_FOLDER);
    }

    public DestinationModel getJobDestination() {
        DestinationModel dest = new DestinationModel();
        try {
            dest.parse(getDataProperty(PROP_JOB_DESTINATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;
    }

    public String getJobStatusXML() {
        return getDataProperty(PROP_JOB_STATUS);
    }

    public Document getLayoutDocument() {
        // Returns null when the layout XML cannot be parsed, after printing the error.
        String strLayoutXML = getCurrentLayoutXML(""); // retrieve the current layout
        Document docLayout = null;
        try {
            docLayout = LUtil.getXMLDocument(strLayoutXML);
        } catch (IOException e) {
            e.printStackTrace();
        }
        strLayoutXML = null;
        return docLayout;
    }

    public String getOutsideFolder() {
        return getDataProperty(PROP_OUTSIDE_FOLDER);
    }

    public int getProfileGroupID() {
        // A missing or non-numeric group property throws NumberFormatException.
        return Integer.parseInt(getDataProperty(PROP_GROUP));
    }

    public String getSuccessMessage() {
        return getDataProperty(PROP_SUCCESS_MESSAGE);
    }

    public String getSuccessURL() {
        return getDataProperty(PROP_SUCCESS_URL);
    }

    public String getUniqueKey() {
        return getDataProperty(PROP_UNIQUE_KEY);
    }

    public boolean isUsedOutsideFirewall() {
        // True only when both the inside and outside folders are non-empty.
        if (getInsideFolder() != null && getInsideFolder().length() > 0 && getOutsideFolder() != null && getOutsideFolder().length() > 0) {
            return true;
        }
        return false;
    }

    public boolean isUsingOwnFolders() {
        return "true".equals(getDataProperty(PROP_OVERRIDE_GENERAL_FOLDERS));
    }

    public boolean isUsingOwnPreviewSettings() {
        return "true".equals(getDataProperty(PROP_OWN_PREVIEW_SETUP));
    }

    public void setAttachmentDestination(DestinationModel destination) {
        try {
            // A null destination is stored as "". If XML formatting fails, the error is printed
            // and the property is not written.
            setDataProperty(PROP_ATTACHMENT_DESTINATION, destination == null ? "" : LUtil.formatXML(destination.toXMLElement()), true);
        } catch (TransformerException | IOException e) {
            e.printStackTrace();
        }
    }

    public void setBackupAttachmentName(String str) {
        setDataProperty(PROP_BACKUP_ATTACHMENT_NAME, str, false);
    }

    public void setBackupDestination(DestinationModel destination) {
        try {
            setDataProperty(PROP_BACKUP_DESTINATION, destination == null ? "" : LUtil.formatXML(destination.toXMLElement()), true);
        } catch (TransformerException | IOException e) {
            e.printStackTrace();
        }
    }

    public void setConditionalActionSetup(String strXML) {
        // Convert an old filter action tree to filtered actions
        strXML = CargoUtil.convertFilterActionTreeToFilteredActions(strXML);
        setDataProperty(PROP_CONDITIONAL_ACTION_SETUP, strXML, true);
    }

    public void setCreateBackup(boolean f) {
        // The flag is written as "true"/"false" text, matching the equality test in
        // getCreateBackup.
        setDataProperty(PROP_CREATE_BACKUP, f ? "true" : "false", false);
    }

    public void setCreatePreview(boolean fCreate, String strXML) {
        // Both properties are written each time, so the setup XML is replaced even when the flag
        // is false.
        setDataProperty(PROP_CREATE_PREVIEW, fCreate ? "true" : "false", false);
        setDataProperty(PROP_PREVIEW_SETUP, strXML, true);
    }

    public void setCreateThumbnail(boolean fCreate, String strXML) {
        setDataProperty(PROP_CREATE_THUMBNAIL, fCreate ? "true" : "false", false);
        setDataProperty(PROP_THUMBNAIL_SETUP, strXML, true);
    }

    public void setFallbackURL(String str) {
        setDataProperty(PROP_FALLBACK_URL, str, false);
    }

    public void setFilePreflight(String strXML) {
        // Convert an old filter action tree to filtered actions
        strXML = CargoUtil.convertFilterActionTreeToFilteredActions(strXML);
        setDataProperty(PROP_FILE_PREFLIGHT_SETUP, strXML, true);
    }

    public void setFileStatusXML(String strXML) {
        setDataProperty(PROP_FILE_STATUS, strXML, true);
    }

    public void setInsideFolder(String str) {
        setDataProperty(PROP_INSIDE_FOLDER, str, false);
    }

    public void setJobDestination(DestinationModel destination) {
        try {
            setDataProperty(PROP_JOB_DESTINATION, destination == null ? "" : LUtil.formatXML(destination.toXMLElement()), true);
        } catch (TransformerException | IOException e) {
            e.printStackTrace();
        }
    }

    public void setJobStatusXML(String strXML) {
        setDataProperty(PROP_JOB_STATUS, strXML, true);
    }

    public void setOutsideFolder(String str) {
        setDataProperty(PROP_OUTSIDE_FOLDER, str, false);
    }

    public void setOverrideGeneralFolders(boolean f) {
        // This is the flag read back by isUsingOwnFolders.
        setDataProperty(PROP_OVERRIDE_GENERAL_FOLDERS, f ? "true" : "false", false);
    }

    public void setOverrideGeneralPreview(boolean f) {
        // This is the flag read back by isUsingOwnPreviewSettings.
        setDataProperty(PROP_OWN_PREVIEW_SETUP, f ? "true" : "false", false);
    }

    public void setProfileGroupID(int i) {
        // Stored as decimal text and parsed back by getProfileGroupID.
        setDataProperty(PROP_GROUP, "" + i, false);
    }

    public void setSuccessMessage(String str) {
        setDataProperty(PROP_SUCCESS_MESSAGE, str, false);
    }

    public void setSuccessURL(String str) {
        setDataProperty(PROP_SUCCESS_URL, str, false);
    }

    public void setUniqueKey(String str) {
        setDataProperty(PROP_UNIQUE_KEY, str, false);
    }
}
