/*
 * Shared constants for Corbit: servlet and request names, HTTP input prefixes, preference keys,
 * server info keys, broadcast topics and event names, workflow component type IDs and connector
 * names. The class holds only static fields; the upload and download characters are the only
 * values computed at class load, chosen by operating system, with plain ASCII on Windows and arrow
 * characters elsewhere.
 */
package se.obmevo.corbit.common;

import com.pelbera.util.OSUtil;

public class CorbitConstants {
	/**
	 * Name under which the Corbit servlet is identified.
	 */
	public static final String	CORBIT_SERVLET_NAME						= "CorbitServlet";
	/**
	 * Workflow map link ID for connection from the IComponentSource to the first component in the station.
	 */
	public static final String	WORKFLOW_MAP_LINK_INITIAL_ID			= "INITIAL";
	/**
	 * Workflow input name for HTTP headers. Post a string like this: headername.[string-key] -> headername.test. If the
	 * string key is found in the HTTP header it will be parsed out and forwarded into the station as an object bucket.
	 */
	public static final String	INPUT_HEADER_NAME_PREFIX				= "headername.";
	/**
	 * Workflow input name for HTTP parameters. Post a string like this: parametername.[string-key] ->
	 * parametername.test. If the string key is found in the HTTP parameters it will be parsed out and forwarded into
	 * the station as an object bucket.
	 */
	public static final String	INPUT_PARAMETER_NAME_PREFIX				= "parametername.";
	/**
	 * Input for workflow keys (buckets). Post as bucket.key.station.key -> bucket.key.value in the HTTP message. This
	 * will forward the bucket key values to the station key buckets.
	 */
	public static final String	INPUT_KEY_BUCKET_PREFIX					= "bucket.";
	/**
	 * Portfolio web-bucket formatted for asset instances. Used together with "Web-buckets".
	 */
	public static final String	WBK_PORTFOLIO_ASSET						= "Portfolio.Asset";
	/**
	 * Portfolio web-bucket formatted for asset lists. Used together with "Web-buckets".
	 */
	public static final String	WBK_PORTFOLIO_ASSET_LIST				= "Portfolio.Asset-list";
	/**
	 * The license file path.
	 */
	public static final String	PREF_LICENSE_PATH						= "lic.path";
	/**
	 * The preference used for traffic for HTTP and YMQ.
	 */
	public static final String	PREF_WWW_PORT							= "www.port";
	/**
	 * The default value for the www.port preference.
	 */
	public static final int		DEFAULT_PREF_WWW_PORT					= 1976;
	/**
	 * Up-load character.
	 */
	public static final String	UPLOAD_CHAR								= (OSUtil.isWindows() ? "^" : "\u2b06");
	/**
	 * Download character.
	 */
	public static final String	DOWNLOAD_CHAR							= (OSUtil.isWindows() ? "v" : "\u2b07");

	public static final int		REQUIRED_PLUGIN_API_VERSION				= 2;
	public static final int		SYSTEM_PLUGIN							= 102032;
	/**
	 * Key text for notification IDs; the value equals the camel-case form of the constant name.
	 */
	public static final String	NOTIFICATION_KEY_ID						= "notificationKeyID";
	/**
	 * The hour/day format used in user login.
	 */
	public static final String	HOUR_DAY_FORMAT							= "HH:mm";
	/**
	 * Keys for server info entries; each value is the camel-case form of its constant name without
	 * the SERVERINFO_ prefix, e.g. SERVERINFO_BROADCAST_PORT is "broadcastPort".
	 */
	public static final String	SERVERINFO_SERVER_VERSION				= "serverVersion";
	public static final String	SERVERINFO_CLIENT_VERSION				= "clientVersion";
	public static final String	SERVERINFO_MANUAL_VERSION				= "manualVersion";
	public static final String	SERVERINFO_BROADCAST_HOST				= "broadcastHost";
	public static final String	SERVERINFO_BROADCAST_PORT				= "broadcastPort";
	public static final String	SERVERINFO_STATISTICS					= "serverStatistics";
	/**
	 * Request names all begin with "api-", and the customized IPTC and XMP ones leave "customized"
	 * out of the value, e.g. CORBIT_REQUEST_API_DELETE_CUSTOMIZED_XMP is "api-deleteXMP"; code
	 * matching on the value must use these shorter strings.
	 */
	public static final String	CORBIT_REQUEST_API_DELETE_CUSTOMIZED_IPTC			= "api-deleteIPTC";
	public static final String	CORBIT_REQUEST_API_DELETE_CUSTOMIZED_XMP			= "api-deleteXMP";
	public static final String	CORBIT_REQUEST_API_DELETE_SMTP			= "api-deleteSMTP";
	public static final String	CORBIT_REQUEST_API_DELETE_SYSTEM_BUCKET	= "api-deleteSystemBucket";
	public static final String	CORBIT_REQUEST_API_DELETE_USER			= "api-deleteUser";
	public static final String	CORBIT_REQUEST_API_DELETE_WORKFLOW		= "api-deleteWorkflow";
	public static final String	CORBIT_REQUEST_API_DELETE_WORKFLOW_COMPONENT = "api-deleteWorkflowComponent";
	public static final String	CORBIT_REQUEST_API_GET_SERVER_INFO		= "api-getServerInfo";
	public static final String	CORBIT_REQUEST_API_GET_SYSTEM_SETUP		= "api-getSystemSetup";
	public static final String	CORBIT_REQUEST_API_LOGIN				= "api-login";
	public static final String	CORBIT_REQUEST_API_SAVE_CUSTOMIZED_IPTC				= "api-saveIPTC";
	public static final String	CORBIT_REQUEST_API_SAVE_CUSTOMIZED_XMP				= "api-saveXMP";
	/**
	 * The value drops the "Tool" casing of the constant name only partly: it is
	 * "api-saveIntegrationToolSetup", written in camel case.
	 */
	public static final String	CORBIT_REQUEST_API_SAVE_INTEGRATION_TOOL_SETUP = "api-saveIntegrationToolSetup";
	public static final String	CORBIT_REQUEST_API_SAVE_SMTP			= "api-saveSMTP";
	public static final String	CORBIT_REQUEST_API_SAVE_SYSTEM_BUCKET	= "api-saveSystemBucket";
	public static final String	CORBIT_REQUEST_API_SAVE_USER			= "api-saveUser";
	public static final String	CORBIT_REQUEST_API_SAVE_WORKFLOW		= "api-saveWorkflow";
	public static final String	CORBIT_REQUEST_API_SAVE_WORKFLOW_COMPONENT = "api-saveWorkflowComponent";
	/**
	 * Request name for switching a workflow's running state, spelled in camel case like the
	 * others.
	 */
	public static final String	CORBIT_REQUEST_API_SET_WORKFLOW_RUNNING_STATE = "api-setWorkflowRunningState";
	public static final String	CORBIT_REQUEST_API_UPDATE_LICENSE		= "api-updateLicense";
	/**
	 * Unlike the api- requests above, this name has no prefix.
	 */
	public static final String	FTSERVER_REQUEST_SEND_TEST_EMAIL		= "sendTestEmail";
	/**
	 * Broadcast topics all start with "topic."; some nest further, e.g. "topic.workflow.component"
	 * begins with "topic.workflow", so only exact comparison tells those two apart.
	 */
	public static final String	BROADCAST_TOPIC_GENERAL					= "topic.general";
	/**
	 * The customized topics nest under "topic.customized." while their constant names put
	 * CUSTOMIZED after TOPIC.
	 */
	public static final String	BROADCAST_TOPIC_CUSTOMIZED_IPTC					= "topic.customized.iptc";
	public static final String	BROADCAST_TOPIC_CUSTOMIZED_XMP					= "topic.customized.xmp";
	public static final String	BROADCAST_TOPIC_INTEGRATION_TOOL		= "topic.integrationTool";
	public static final String	BROADCAST_TOPIC_SMTP					= "topic.smtp";
	public static final String	BROADCAST_TOPIC_SYSTEM_BUCKET			= "topic.systemBucket";
	public static final String	BROADCAST_TOPIC_WORKFLOW				= "topic.workflow";
	public static final String	BROADCAST_TOPIC_WORKFLOW_COMPONENT		= "topic.workflow.component";
	public static final String	BROADCAST_TOPIC_USER					= "topic.user";
	/**
	 * Item events share the "item." prefix, one each for add, modify and remove.
	 */
	public static final String	BROADCAST_ITEM_ADDED					= "item.added";
	public static final String	BROADCAST_ITEM_MODIFIED					= "item.modified";
	public static final String	BROADCAST_ITEM_REMOVED					= "item.removed";
	/**
	 * Component class events share the "workflowComponent.class." prefix.
	 */
	public static final String	BROADCAST_WCMP_CLASS_ADDED				= "workflowComponent.class.added";
	public static final String	BROADCAST_WCMP_CLASS_REMOVED			= "workflowComponent.class.removed";
	/**
	 * External tool events are plain camel-case words with no prefix, as are the license, workflow
	 * and user events below.
	 */
	public static final String	BROADCAST_EXTERNAL_TOOL_SETUP_CHANGE	= "setupChange";
	public static final String	BROADCAST_EXTERNAL_TOOL_STATUS_CHANGE	= "statusChange";
	public static final String	BROADCAST_EXTERNAL_TOOL_VERSION_CHANGE	= "versionChange";
	public static final String	BROADCAST_LICENSE_CHANGE				= "licenseChange";
	/**
	 * Workflow event values differ from their constant names, e.g.
	 * BROADCAST_WORKFLOW_SOURCE_CHANGED is "sourceChange" and BROADCAST_WORKFLOW_OBJECT_DONE is
	 * "objectDone".
	 */
	public static final String	BROADCAST_WORKFLOW_CACHE_LOADED			= "cacheLoaded";
	public static final String	BROADCAST_WORKFLOW_OBJECT_CHANGE		= "objectChange";
	public static final String	BROADCAST_WORKFLOW_OBJECT_DONE			= "objectDone";
	public static final String	BROADCAST_WORKFLOW_CACHE_REMOVAL		= "cacheRemoval";
	public static final String	BROADCAST_WORKFLOW_SOURCE_CHANGED		= "sourceChange";
	/**
	 * User events use the "user" prefix in the value rather than a dotted one.
	 */
	public static final String	BROADCAST_USER_ADDED					= "userAdded";
	public static final String	BROADCAST_USER_CHANGED					= "userChanged";
	public static final String	BROADCAST_USER_REMOVED					= "userRemoved";
	/**
	 * Component type IDs follow "system.<kind>.<name>" with kind source, filter or action; case is
	 * kept as written, e.g. WCMP_SOURCE_FTP is "system.source.FTP", so equals-based matching must
	 * use the exact casing.
	 */
	public static final String	WCMP_SOURCE_EMAIL						= "system.source.email";
	public static final String	WCMP_SOURCE_FOLDER						= "system.source.folder";
	public static final String	WCMP_SOURCE_FTP							= "system.source.FTP";
	public static final String	WCMP_SOURCE_MULTIFOLDER					= "system.source.multifolder";
	/**
	 * The value is plural ("portfolioCatalogs") though the constant name is singular.
	 */
	public static final String	WCMP_SOURCE_PORTFOLIO_CATALOG			= "system.source.portfolioCatalogs";
	public static final String	WCMP_SOURCE_TIMER						= "system.source.timer";
	/**
	 * Filter IDs use the same pattern with kind "filter".
	 */
	public static final String	WCMP_FILTER_EMAIL						= "system.filter.email";
	public static final String	WCMP_FILTER_FILE						= "system.filter.file";
	public static final String	WCMP_FILTER_FOLDER						= "system.filter.folder";
	public static final String	WCMP_FILTER_MISC						= "system.filter.misc";
	public static final String	WCMP_FILTER_TIMER						= "system.filter.timer";
	/**
	 * Action IDs; most have three dot segments, but the cargo ones add a fourth, e.g.
	 * "system.action.cargo.createJob".
	 */
	public static final String	WCMP_ACTION_ADPOINT						= "system.action.adPoint";
	public static final String	WCMP_ACTION_APPLE_SCRIPT				= "system.action.appleScript";
	public static final String	WCMP_ACTION_BACKUP						= "system.action.backup";
	public static final String	WCMP_ACTION_BUCKET						= "system.action.bucket";
	public static final String	WCMP_ACTION_CALLAS_PDFTOOLBOX			= "system.action.callasPDFToolbox";
	public static final String	WCMP_ACTION_CARGO_ADD_FILE_TO_JOB		= "system.action.cargo.addFileToJob";
	public static final String	WCMP_ACTION_CARGO_ATTACH_FILE_TO_FILE	= "system.action.cargo.attachFileToFile";
	public static final String	WCMP_ACTION_CARGO_CREATE_JOB			= "system.action.cargo.createJob";
	public static final String	WCMP_ACTION_CARGO_FORCE_UPDATE			= "system.action.cargo.forceUpdate";
	public static final String	WCMP_ACTION_CARGO_UPDATE_FILE			= "system.action.cargo.updateFile";
	public static final String	WCMP_ACTION_CHAR_CONVERTER				= "system.action.charConverter";
	public static final String	WCMP_ACTION_CLARO						= "system.action.claro";
	public static final String	WCMP_ACTION_CLI							= "system.action.cli";
	public static final String	WCMP_ACTION_COPY						= "system.action.copy";
	public static final String	WCMP_ACTION_DATABASE					= "system.action.database";
	public static final String	WCMP_ACTION_DELETE						= "system.action.delete";
	public static final String	WCMP_ACTION_EMAIL						= "system.action.email";
	public static final String	WCMP_ACTION_EMAIL_COPY					= "system.action.emailCopy";
	public static final String	WCMP_ACTION_EMAIL_MOVE					= "system.action.emailMove";
	public static final String	WCMP_ACTION_FACEBOOK					= "system.action.facebook";
	public static final String	WCMP_ACTION_FEEDBACK_UPLOAD				= "system.action.feedbackUpload";
	public static final String	WCMP_ACTION_FOR_EACH					= "system.action.forEach";
	public static final String	WCMP_ACTION_FOR_EACH_ASSET				= "system.action.forEachAsset";
	public static final String	WCMP_ACTION_FTP							= "system.action.ftp";
	public static final String	WCMP_ACTION_IMAGEMAGICK					= "system.action.imageMagick";
	public static final String	WCMP_ACTION_IPTC						= "system.action.iptc";
	public static final String	WCMP_ACTION_MOVE						= "system.action.move";
	public static final String	WCMP_ACTION_PDF_MERGE					= "system.action.pdfMerge";
	public static final String	WCMP_ACTION_PDF_SPLIT					= "system.action.pdfSplit";
	public static final String	WCMP_ACTION_PORTFOLIO					= "system.action.portfolio";
	public static final String	WCMP_ACTION_QUARK						= "system.action.quark";
	/**
	 * "REST" is upper case in the value, unlike the camel-case action names around it.
	 */
	public static final String	WCMP_ACTION_REST						= "system.action.REST";
	public static final String	WCMP_ACTION_RIGHTS_CHANGER				= "system.action.rightsChanger";
	public static final String	WCMP_ACTION_SOFTCOLOR					= "system.action.softColor";
	/**
	 * The value says "stopStation" although the constant says STOP_WORKFLOW; lookups by value must
	 * use "stopStation".
	 */
	public static final String	WCMP_ACTION_STOP_WORKFLOW				= "system.action.stopStation";
	public static final String	WCMP_ACTION_STORAGE						= "system.action.storage";
	public static final String	WCMP_ACTION_TEXT_FILE					= "system.action.textFile";
	public static final String	WCMP_ACTION_UNZIP						= "system.action.unzip";
	public static final String	WCMP_ACTION_WAIT						= "system.action.wait";
	public static final String	WCMP_ACTION_XMP							= "system.action.xmp";
	public static final String	WCMP_ACTION_ZIP							= "system.action.zip";
	/**
	 * Connector names; the two FILTER_ constants have the plain values "pass" and "noPass",
	 * without any filter prefix.
	 */
	public static final String	CONNECTOR_INPUT							= "input";
	public static final String	CONNECTOR_PASSON						= "passon";
	public static final String	CONNECTOR_FILTER_PASS					= "pass";
	public static final String	CONNECTOR_FILTER_NO_PASS				= "noPass";
}
