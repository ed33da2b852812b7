/*
 * Holds the shared string keys, numeric codes, default values and colours that other classes read
 * by name, so that every reader and writer of a setting, filter type, broadcast message or
 * system-data record uses the same spelling. The class has only public static final fields and
 * runs no logic. The String and int fields set from literals, or from other such fields, are
 * compile-time constants, which javac copies into each class that reads them; changing one means
 * recompiling those classes. The Color, Integer and array fields are read at run time. Several
 * fields are defined from others, so editing a base value also changes its alias.
 */
package se.obmevo.cargo;

import java.awt.Color;

public class CargoConstants {

    public static final String EXTERNAL_DB_DETAIL_LIST_XML = "externalDBDetailListXML";

    /**
     * Per-user setting keys share the "user." prefix, which sets them apart from the undotted keys
     * around them.
     */
    public static final String USER_SOURCE_LIST_VISIBILITY_KEY = "user.sourceVisibility";
    public static final String USER_ACTION_LIST_VISIBILITY_KEY = "user.actionVisibility";
    public static final String USER_WORKBENCH_LAYOUT = "user.workbenchLayout";
    /**
     * The visibility and view values are case-sensitive camelCase strings, so a comparison with
     * String.equals must match them exactly.
     */
    public static final String VISIBILITY_ALWAYS_SHOW = "alwaysShow";
    public static final String VISIBILITY_ALWAYS_HIDE = "alwaysHide";
    public static final String VISIBILITY_AUTO_HIDE = "autoHide";
    public static final String VIEW_FILE = "fileView";
    public static final String VIEW_JOB = "jobView";
    public static final String VIEWLAYOUT_STANDARD = "standard";
    public static final String VIEWLAYOUT_GRID = "grid";

    /**
     * NOTIFICATION_WARNING and NOTIFICATION_ERROR hold the same text as BROADCAST_TYPE_WARNING and
     * BROADCAST_TYPE_ERROR, but NOTIFICATION_INFORMATION is "info" while
     * BROADCAST_TYPE_INFORMATION is "information", so the two sets cannot be swapped freely.
     */
    public static final String NOTIFICATION_NONE = "none";
    public static final String NOTIFICATION_INFORMATION = "info";
    public static final String NOTIFICATION_WARNING = "warning";
    public static final String NOTIFICATION_ERROR = "error";

    /**
     * The source type codes run 2, 3 and 4, and no codes 0 or 1 are declared here; each value must
     * stay distinct for a comparison on it to pick one type.
     */
    public static final int SOURCE_TYPE_SEPARATOR = 2;
    public static final int SOURCE_TYPE_EXTERNAL_DATABASE = 3;
    public static final int SOURCE_TYPE_CARGO_SEARCH = 4;

    public static final String SERVER_INTERNAL_IMAGES_FOLDER_NAME = "_img";
    public static final String DATACELL_PROPERTY_BOX_EDITING = "boxEditing";

    /**
     * The internal filter types carry the dotted "CargoFilter.system." prefix, while none of the
     * CARGO_FILTER_TYPE_* values below contains a dot, so the two groups cannot produce equal
     * strings.
     */
    public static final String FILTER_INTERNAL_TYPE_IS_FILE = "CargoFilter.system.isFile";
    public static final String FILTER_INTERNAL_TYPE_IS_JOB = "CargoFilter.system.isJob";
    public static final String FILTER_INTERNAL_TYPE_IS_PDF = "CargoFilter.system.isPDF";
    public static final String CARGO_FILTER_TYPE_CONNECT_ID = "connectID";
    public static final String CARGO_FILTER_TYPE_FILE_ID = "fileID";
    public static final String CARGO_FILTER_TYPE_FILE_META = "fileProperty";
    public static final String CARGO_FILTER_TYPE_FILE_STATUS_ID = "fileStatus";
    public static final String CARGO_FILTER_TYPE_GENERAL_CONDITION = "generalCondition";
    public static final String CARGO_FILTER_TYPE_JOB_FILE_COUNT = "jobFileCount";
    public static final String CARGO_FILTER_TYPE_JOB_ID = "jobID";
    public static final String CARGO_FILTER_TYPE_JOB_META = "jobProperty";
    public static final String CARGO_FILTER_TYPE_JOB_STATUS_ID = "jobStatus";
    public static final String CARGO_FILTER_TYPE_PROFILE_ID = "profileID";

    public static final String PDF_BOX_ART = "artBox";
    public static final String PDF_BOX_BLEED = "bleedBox";
    public static final String PDF_BOX_CROP = "cropBox";
    public static final String PDF_BOX_MEDIA = "mediaBox";
    public static final String PDF_BOX_TRIM = "trimBox";
    /**
     * DEFAULT_PDF_BOX_VIEW is an alias of PDF_BOX_TRIM, so it always resolves to "trimBox" and
     * follows any edit to that field.
     */
    public static final String DEFAULT_PDF_BOX_VIEW = PDF_BOX_TRIM;
    /**
     * Each box colour is an opaque RGB triple with every channel at most 85 of 255, and no two
     * boxes share a triple; for example, art (85,82,30) and bleed (85,30,82) differ only by
     * swapping green and blue.
     */
    public static final Color DEFAULT_ART_BOX_COLOR = new Color(85, 82, 30);
    public static final Color DEFAULT_BLEED_BOX_COLOR = new Color(85, 30, 82);
    public static final Color DEFAULT_CROP_BOX_COLOR = new Color(32, 47, 85);
    public static final Color DEFAULT_MEDIA_BOX_COLOR = new Color(32, 85, 47);
    public static final Color DEFAULT_TRIM_BOX_COLOR = new Color(85, 47, 32);

    /**
     * DATABASE_CALL_TYPE values are short lowercase tags that are compared as strings.
     */
    public static final String DATABASE_CALL_TYPE_PROCEDURE = "proc";
    public static final String DATABASE_CALL_TYPE_FUNCTION = "function";
    public static final String DATABASE_CALL_TYPE_SQL = "sql";
    public static final String DATABASE_CALL_TYPE_CARGO = "cargo";


    /**
     * CLEANUP_EVENT_JOBSTATUS and CLEANUP_ACTION_ARCHIVE have codes here but do not appear in the
     * ID arrays below.
     */
    public static final int CLEANUP_EVENT_FILESTATUS = 1;
    public static final int CLEANUP_EVENT_JOBSTATUS = 2;
    /**
     * CLEANUP_EVENT_ID and CLEANUP_EVENT_NAME_KEY are parallel arrays: index 0 pairs code 1 with
     * "fileStatus", which is taken from CARGO_FILTER_TYPE_FILE_STATUS_ID. Both arrays must keep
     * the same length and order.
     */
    public static final int[] CLEANUP_EVENT_ID = {CLEANUP_EVENT_FILESTATUS};
    public static final String[] CLEANUP_EVENT_NAME_KEY = {CARGO_FILTER_TYPE_FILE_STATUS_ID};
    public static final int CLEANUP_ACTION_DELETE = 1;
    public static final int CLEANUP_ACTION_ARCHIVE = 2;
    /**
     * Parallel to CLEANUP_ACTION_NAME_KEY in the same way, pairing code 1 with "delete". That
     * literal equals ACTION_DELETE but is written separately, so editing one does not change the
     * other.
     */
    public static final int[] CLEANUP_ACTION_ID = {CLEANUP_ACTION_DELETE};
    public static final String[] CLEANUP_ACTION_NAME_KEY = {"delete"};

    public static final String DESTINATION_MISC_FILETAG = "fileTag";
    public static final String DESTINATION_MISC_COPY_JOB = "copyJob";
    public static final String DESTINATION_MISC_ADD_FILE_TO_JOB = "addFileToJob";
    public static final String DESTINATION_MISC_IGNORE_FILE = "ignoreFile";
    public static final String DESTINATION_MISC_DELETE_FROM_JOB = "deleteFromJob";
    public static final String DESTINATION_MISC_UPDATE_FILE = "updateFile";
    
    /**
     * BROADCAST_GROUP_CHANGED is an int code, unlike the string broadcast identifiers that follow.
     */
    public static final int BROADCAST_GROUP_CHANGED = 1;
    
    /**
     * Broadcast identifiers follow the pattern "Subject.event"; for example, "Session.added",
     * "Session.changed" and "Session.removed" share one subject and differ only in the event.
     */
    public static final String BROADCAST_SYSTEM_DATA_CHANGED = "SystemData.changed";
    public static final String BROADCAST_SYSTEM_DATA_DELETED = "SystemData.deleted";

    public static final String BROADCAST_SERVER_PROCESS_CHANGED = "ServerProcess.changed";

    public static final String BROADCAST_SERVER_PROPERTY_CHANGED = "ServerProperty.changed";
    public static final String BROADCAST_SERVER_PROPERTY_DELETED = "ServerProperty.deleted";

    public static final String BROADCAST_SESSION_ADDED = "Session.added";
    public static final String BROADCAST_SESSION_CHANGED = "Session.changed";
    public static final String BROADCAST_SESSION_REMOVED = "Session.removed";

    public static final String BROADCAST_TYPE_WARNING = "warning";
    public static final String BROADCAST_TYPE_ERROR = "error";
    public static final String BROADCAST_TYPE_INFORMATION = "information";
    
    /**
     * LAYOUTPROP_IMAGE_TYPE_KEY names the property, and the four constants below are the string
     * values declared for it.
     */
    public static final String LAYOUTPROP_IMAGE_TYPE_KEY = "imageType";
    public static final String LAYOUTPROP_IMAGE_TYPE_VALUE_FILE_THUMBNAIL = "fileThumbnail";
    public static final String LAYOUTPROP_IMAGE_TYPE_VALUE_SERVER_PATH = "serverPath";
    public static final String LAYOUTPROP_IMAGE_TYPE_VALUE_PUBLIC_URL = "publicURL";
    public static final String LAYOUTPROP_IMAGE_TYPE_VALUE_INTERNAL_SERVER_IMAGE = "internalServerImage";

    /**
     * Property keys mix plain camelCase names with dotted ones such as "license.userCount", and
     * each must be spelled exactly as written.
     */
    public static final String PROP_SERVER_VERSION = "serverVersion";
    public static final String PROP_DATABASE_VERSION = "databaseVersion";
    public static final String PROP_DATABASE_VERSION_NAME = "databaseVersionName";
    public static final String PROP_LICENSE_NUMBER = "licenseNumber";
    public static final String PROP_LICENSE_TYPE = "licenseType";
    public static final String PROP_LICENSE_EXPIRES = "licenseExpires";
    /**
     * "active" and "running" are short undotted keys, so they must stay unique among all property
     * keys read from the same store.
     */
    public static final String PROP_LICENSE_ACTIVE = "active";
    public static final String PROP_LICENSE_USER_COUNT = "license.userCount";
    public static final String PROP_LICENSEE = "licensee";
    public static final String PROP_SERVER_RUNNING = "running";
    public static final String PROP_SERVER_STATUS_MESSAGE = "statusMessage";
    public static final String PROP_LOG_LEVEL = "serverLogLevel";
    public static final String PROP_LOG_OPEN_CALLS = "logOpenCalls";
    public static final String PROP_THUMBNAIL_MAX_SIZE = "thumbnailMaxSize";
    /**
     * DEFAULT_THUMBNAIL_MAX_SIZE is a boxed Integer created by autoboxing 128, unlike the int
     * defaults elsewhere in this class.
     */
    public static final Integer DEFAULT_THUMBNAIL_MAX_SIZE = 128;
    public static final String PROP_GRID_VIEW_ENABLED = "gridViewEnabled";
    /**
     * The folder destination keys share the "ServerLocation." prefix and end in "destinationXML".
     */
    public static final String PROP_FOLDER_ATTACHMENT_DESTINATION_XML = "ServerLocation.attachment.destinationXML";
    public static final String PROP_FOLDER_BACKUP_DESTINATION_XML = "ServerLocation.backup.destinationXML";
    public static final String PROP_FOLDER_JOB_DESTINATION_XML = "ServerLocation.job.destinationXML";
    public static final String PROP_IMAGEMAGICK_SETUP = "imageMagickSetup";
    public static final String PROP_MAX_SEARCH_COUNT = "maxSearchCount";
    public static final String PROP_MAX_SEARCH_COUNT_MATERIAL_REMINDER = "maxSearchCountMaterialReminder";
    /**
     * PROP_TEMPORARY_SESSION_DATA_ACTION_MOVE_TO has the string
     * "temporarySessionActionMoveToFolder", which lacks the "Data" part present in its two sibling
     * keys.
     */
    public static final String PROP_TEMPORARY_SESSION_DATA_ACTION = "temporarySessionDataAction";
    public static final String PROP_TEMPORARY_SESSION_DATA_ACTION_DAYS_DELAY = "temporarySessionDataActionDaysDelay";
    public static final String PROP_TEMPORARY_SESSION_DATA_ACTION_MOVE_TO = "temporarySessionActionMoveToFolder";

    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_MOVE = "move";

    /**
     * The default search limits are 500 for a normal search and 1000 for the material reminder.
     */
    public static final int DEFAULT_MAX_SEARCH_COUNT = 500;
    public static final int DEFAULT_MAX_SEARCH_COUNT_MATERIAL_REMINDER = 1000;
    /**
     * This default is an alias of ACTION_DELETE, so it resolves to "delete".
     */
    public static final String DEFAULT_TEMPORARY_SESSION_DATA_ACTION = ACTION_DELETE;
    /**
     * The delay is counted in days, with a default of 60.
     */
    public static final int DEFAULT_TEMPORARY_SESSION_DATA_ACTION_DAYS_DELAY = 60;

    public static final String PROP_THUMBNAIL_CREATE_FLAG = "thumbnailCreate";
    public static final String PROP_THUMBNAIL_CREATE_SETUP_XML = "thumbnailCreateOptions";
    public static final String PROP_PREVIEW_CREATE_FLAG = "previewCreate";
    public static final String PROP_PREVIEW_CREATE_SETUP_XML = "previewCreateOptions";
    public static final String PROP_AUTOBACKUP_SCHEDULE = "autoBackupSchedule";
    public static final String PROP_AUTOBACKUP_DESTINATION_XML = "autoBackupDestinationXML";
    /**
     * PROP_SERVER_LOCATION holds the key "doubleServerLocation", although the field name lacks the
     * "DOUBLE" word. The inside and outside constants below are the string values declared
     * alongside it.
     */
    public static final String PROP_SERVER_LOCATION = "doubleServerLocation";
    public static final String PROP_DOUBLE_SERVER_LOCATION_INSIDE = "inside";
    public static final String PROP_DOUBLE_SERVER_LOCATION_OUTSIDE = "outside";
    public static final String PROP_DOUBLE_SERVER_OUTSIDE_ADDRESS = "doubleServerOutsideAddress";
    /**
     * The active-count keys and "session.count" use dotted names with a lowercase first segment.
     */
    public static final String PROP_BACKGROUND_WORKER_ACTIVE_COUNT = "backgroundWorker.activeCount";
    public static final String PROP_HOTFOLDER_ACTIVE_COUNT = "hotfolder.activeCount";
    public static final String PROP_BROADCAST_HOST = "serverBroadcastHost";
    public static final String PROP_BROADCAST_PORT_TCP = "serverBroadcastPort";
    public static final String PROP_BROADCAST_PORT_WEBSOCKET = "serverBroadcastPortWebsocket";
    public static final String PROP_BROADCAST_INTERRUPTED_MESSAGE = "serverBroadcastInterruptedMessage";
    public static final String PROP_SERVER_BUCKET_LIST = "serverBucketList";
    public static final String PROP_SERVER_BUCKET_CACHE = "serverBucketCache";
    public static final String PROP_SESSION_COUNT = "session.count";
    public static final String PROP_SHORTCUT_LIST_XML = "shortcutListXML";

    public static final String PROP_SERVER_PROCESS = "Cargo.serverProcess";
    
    /**
     * The license types are contiguous codes from 0 to 3, rising from SMALL to XL.
     */
    public static final int LICENSE_TYPE_SMALL = 0;
    public static final int LICENSE_TYPE_MEDIUM = 1;
    public static final int LICENSE_TYPE_LARGE = 2;
    public static final int LICENSE_TYPE_XL = 3;

    /**
     * Module IDs are distinct two-letter uppercase strings, which are compared as written.
     */
    public static final String MODULE_ID_CIP = "IP";
    public static final String MODULE_ID_COP = "OP";
    public static final String MODULE_ID_CONNECT = "CC";
    public static final String MODULE_ID_PRODUCTION = "CP";
    public static final String MODULE_ID_SALESWATCH = "SW";

    /**
     * The user-group default-column keys share the "App.defaultColumns." prefix and end in job or
     * file.
     */
    public static final String PROP_USERGROUP_DEFAULT_JOB_COLUMN_XML = "App.defaultColumns.job";
    public static final String PROP_USERGROUP_DEFAULT_FILE_COLUMN_XML = "App.defaultColumns.file";

    /**
     * LAYOUT_TYPE values mix plain names with dotted ones such as "source.cargo.searchfilter".
     */
    public static final String LAYOUT_TYPE_FIELDVIEW = "fieldview";
    public static final String LAYOUT_TYPE_SOURCE_CARGO_SEARCH_FILTER = "source.cargo.searchfilter";
    public static final String LAYOUT_TYPE_SOURCE_EXTERNAL_SEARCH_FILTER = "source.external.searchfilter";
    public static final String LAYOUT_TYPE_PROFILE = "profile";
    public static final String LAYOUT_TYPE_PRODUCTION_PALETTE = "productionPalette";

    /**
     * Every system-data ID here starts with "Cargo.", as PROP_SERVER_PROCESS also does, so any new
     * ID must avoid the string "Cargo.serverProcess" and each existing entry.
     */
    public static final String SYSTEM_DATA_ID_ACTION = "Cargo.action";
    public static final String SYSTEM_DATA_ID_ACTION_SET = "Cargo.actionSet";
    public static final String SYSTEM_DATA_ID_BACKGROUND_WORKER = "Cargo.backgroundWorker";
    public static final String SYSTEM_DATA_ID_CONNECT = "Cargo.connect";
    public static final String SYSTEM_DATA_ID_DATABASE = "Cargo.database";
    public static final String SYSTEM_DATA_ID_DROPBOX_APP = "Cargo.dropboxApp";
    public static final String SYSTEM_DATA_ID_FIELD_VIEW = "Cargo.fieldView";
    public static final String SYSTEM_DATA_ID_FILE_STATUS = "Cargo.fileStatus";
    public static final String SYSTEM_DATA_ID_FILTER = "Cargo.filter";
    public static final String SYSTEM_DATA_ID_HOTFOLDER = "Cargo.hotfolder";
    public static final String SYSTEM_DATA_ID_JOB_STATUS = "Cargo.jobStatus";
    public static final String SYSTEM_DATA_ID_METADATA = "Cargo.metadata";
    public static final String SYSTEM_DATA_ID_PRODUCTION = "Cargo.production";
    public static final String SYSTEM_DATA_ID_PROFILE = "Cargo.profile";
    public static final String SYSTEM_DATA_ID_SALESWATCH = "Cargo.saleswatch";
    public static final String SYSTEM_DATA_ID_SERVER_BUCKET = "Cargo.serverBucket";
    public static final String SYSTEM_DATA_ID_SMTP = "Cargo.smtp";
    public static final String SYSTEM_DATA_ID_SOURCE_CARGO = "Cargo.source.cargo";
    public static final String SYSTEM_DATA_ID_SOURCE_EXTERNAL = "Cargo.source.external";
    public static final String SYSTEM_DATA_ID_SUGGESTION = "Cargo.suggestion";
    public static final String SYSTEM_DATA_ID_USER = "Cargo.user";
    public static final String SYSTEM_DATA_ID_USERGROUP = "Cargo.usergroup";

    /**
     * Server process names are readable text containing spaces and capitals, so a lookup by name
     * must match case and spacing exactly.
     */
    public static final String SERVER_PROCESS_BACKGROUND_WORKER = "Background Worker Manager";
    public static final String SERVER_PROCESS_BACKGROUND_WORKER_SUB = "Background worker process";
    public static final String SERVER_PROCESS_BROADCAST = "Broadcast";
    public static final String SERVER_PROCESS_CLEANUP = "Cleanup";
    public static final String SERVER_PROCESS_CONFIGURATION = "Configuration";
    public static final String SERVER_PROCESS_DATABASE_BACKUP = "Database backup";
    public static final String SERVER_PROCESS_DATA_NOTIFICATION = "Data Notification";
    public static final String SERVER_PROCESS_HOTFOLDER = "Hotfolder Manager";
    public static final String SERVER_PROCESS_HOTFOLDER_SUB = "Hotfolder process";
    public static final String SERVER_PROCESS_MODULE_CONNECT = "Cargo Connect";
    public static final String SERVER_PROCESS_MODULE_CONNECT_SUB = "Cargo Connect sub process";
    public static final String SERVER_PROCESS_MODULE_SALESWATCH = "Saleswatch";
    public static final String SERVER_PROCESS_MOVE_INSIDE_FIREWALL = "Move inside firewall";
    public static final String SERVER_PROCESS_REMOVE_OUTSIDE_FIREWALL = "Remove outside firewall";
    public static final String SERVER_PROCESS_REMOVE_SAFETY_FOLDER_OUTSIDE_FIREWALL = "Remove safety folder outside firewall";
    public static final String SERVER_PROCESS_SEARCH = "Search";
    public static final String SERVER_PROCESS_SERVER_BUCKET = "Server bucket";
    public static final String SERVER_PROCESS_SESSION = "Session";

    /**
     * BK_UPLOADED_FILE_LIST uses the "CargoBucket." prefix.
     */
    public static final String BK_UPLOADED_FILE_LIST = "CargoBucket.uploadedFileList";

    /**
     * HH:mm is a java.text/java.time pattern that gives the 24-hour clock hour and minutes with
     * zero padding, so quarter past two in the afternoon prints as "14:15".
     */
    public static final String HOUR_OF_DAY_TIME_FORMAT = "HH:mm";

    /**
     * The table aliases are bare strings with no trailing dot. The job alias "j" and the file
     * alias "jf" are different strings.
     */
    public static final String JOB_TABLE_ALIAS = "j";
    public static final String FILE_TABLE_ALIAS = "jf";

    /**
     * The meta prefixes include a trailing underscore, so joining a property name gives, for
     * example, "jm_" + "title" = "jm_title".
     */
    public static final String JOB_META_TABLE_PREFIX = "jm_";
    public static final String FILE_META_TABLE_PREFIX = "fm_";

}
