package com.pelbera.app.prime;

public class PrimeConstants
{
	/**
	 * SYSTEM SETUP LIMITS
	**/
	public static final String DEFAULT_CUSTOMER_FILE_SIZE_PER_FILE = "default.customer.fileSizePerFile";
	/**
	 * These are property keys for the setup limits, not the limit values themselves. Renaming a
	 * key orphans any value already stored under the old name.
	 */
	public static final String DEFAULT_CUSTOMER_FILE_SIZE_PER_DAY = "default.customer.fileSizePerDay";
	public static final String DEFAULT_CUSTOMER_STORAGE_DAYS = "default.customer.storageDays";
	public static final String DEFAULT_PUBLIC_FILE_SIZE_PER_FILE = "default.public.fileSizePerFile";
	public static final String DEFAULT_PUBLIC_FILE_SIZE_PER_DAY = "default.public.fileSizePerDay";
	public static final String DEFAULT_PUBLIC_STORAGE_DAYS = "default.public.storageDays";
	public static final String DEFAULT_PUBLIC_EMAIL_ATTACHMENT_MAX_SIZE = "default.public.emailAttachmentMaxSize";
	
	/**
	 * WWW
	 */
	public static final int DEFAULT_PREF_WWW_PORT = 80;
	/**
	 * SERVER: servlet name
	 */
	public static final String SERVLET_NAME = "primeserver";
	/**
	 * SERVER: api version
	 */
	public static final int SERVER_VERSION_API = 1;
	/**
	 * SERVER: release version used for the update check
	 */
	public static final String SERVER_RELEASE_VERSION_UPDATE_CHECK = "1.0";
	/**
	 * SERVER: required license version
	 */
	public static final int SERVER_REQUIRED_LICENSE_VERSION = 1;
	/**
	 * SERVER: user guide version
	 */
	public static final String USERGUIDE_VERSION = "1.0";
	/**
	 * SERVER: version major
	 */
	public static final int MAJOR_VERSION = 1;
	/**
	 * SERVER: version name
	 */
	public static final String VERSION_NAME = "1.0 test 1";
	/**
	 * SERVER: client version name
	 */
	public static final String SERVER_CLIENT_VERSION_NAME = "1.0";
	/**
	 * SERVER: client version major
	 */
	public static final int SERVER_CLIENT_MAJOR_VERSION = 1;

	/**
	 * A2A SERVER: broadcast topics
	 */
	public static final String BROADCAST_TOPIC_GENERAL = "topic.general";
	/**
	 * A2A SERVER: system setup has changed
	 */
	public static final String BROADCAST_TOPIC_SETUP_CHANGE = "topic.setup.change";
	/**
	 * A2A PDFA: convert
	 */
	public static final String BROADCAST_TOPIC_PDFA_CONVERT = "topic.pdfa.convert";
	/**
	 * A2A PDFA: LPD
	 */
	public static final String BROADCAST_TOPIC_PDFA_LPD = "topic.pdfa.LPD";
	/**
	 * A2A PDFA: validate
	 */
	public static final String BROADCAST_TOPIC_PDFA_VALIDATE = "topic.pdfa.validate";
	/**
	 * A2A EMAIL: email handling
	 */
	public static final String BROADCAST_TOPIC_EMAIL = "topic.email";
	/**
	 * A2A SERVER: broadcast topic
	 */
	public static final String BROADCAST_TOPIC_SERVER_UPDATE = "topic.server";
	/**
	 * A2A SIP Ingest
	 */
	public static final String BROADCAST_TOPIC_SIP_INGEST = "topic.SIP.ingest";
	/**
	 * A2A SIP Pre Ingest
	 */
	public static final String BROADCAST_TOPIC_SIP_PREINGEST = "topic.SIP.preingest";
	/**
	 * A2A SERVER: broadcast topic for slaves
	 */
	public static final String BROADCAST_TOPIC_SLAVE = "topic.slave";
	
	/**
	 * A2A: update type
	 */
	public static final String TYPE_UPDATE = "update";
	
	/**
	 * A2A SERVER: slave ping
	 */
	public static final String SLAVE_TYPE_PING = "slave.ping";
	/**
	 * A2A SERVER: slave removed
	 */
	public static final String SLAVE_TYPE_REMOVED = "slave.removed";
	
	/**
	 * A2A SERVER: slave ping interval in MS
	 */
	public static final long SLAVE_PING_INTERVALL = 15000;
	
	/**
	 * delete email configuration
	 */
	public static final String REQ_DELETE_EMAIL_CONFIGURATION = "delete.email";
	
	/**
	 * delete PDFA LPD configuration
	 */
	public static final String REQ_DELETE_PDFA_LPD_CONFIGURATION = "delete.LPD";
	
	/**
	 * delete PDFA convert configuration
	 */
	public static final String REQ_DELETE_PDFA_CONVERT_CONFIGURATION = "delete.pdfa.convert";
	
	/**
	 * delete PDFA validate configuration
	 */
	public static final String REQ_DELETE_PDFA_VALIDATE_CONFIGURATION = "delete.pdfa.validate";
	
	/**
	 * delete SIP Ingest configuration
	 */
	public static final String REQ_DELETE_SIP_INGEST_CONFIGURATION = "delete.SIP.ingest";
	
	/**
	 * delete SIP Pre Ingest configuration
	 */
	public static final String REQ_DELETE_SIP_PREINGEST_CONFIGURATION = "delete.SIP.preingest";
	
	/**
	 * get current logged in user
	 */
	public static final String REQ_GET_CURRENT_USER = "getCurrentUser";
	
	/**
	 * get PDFA convert configurations
	 */
	public static final String REQ_GET_PDFA_CONVERT_CONFIGURATIONS = "getPDFAConvertConfigurations";
	
	/**
	 * get PDFA validate configurations
	 */
	public static final String REQ_GET_PDFA_VALIDATE_CONFIGURATIONS = "getPDFAValidateConfigurations";
	
	/**
	 * get server info
	 */
	public static final String REQ_GET_SERVER_INFO = "getServerInfo";
	
	/**
	 * get the complete system setup
	 */
	public static final String REQ_GET_SYSTEM_SETUP = "getSystemSetup";
	
	/**
	 * master 2 slave: convert pdfa
	 */
	public static final String REQ_HANDLE_CONVERT_PDFA = "m2sConvertPDFA";
	
	/**
	 * master 2 slave: validate pdfa
	 */
	public static final String REQ_HANDLE_VALIDATE_PDFA = "m2sValidatePDFA";
	
	/**
	 * load customer
	 */
	public static final String REQ_LOAD_CUSTOMER = "lc";
	
	/**
	 * login
	 */
	public static final String REQ_LOGIN = "login";

	/**
	 * save concurrency
	 */
	public static final String REQ_SAVE_CONCURRENCY = "saveConcurrency";
	
	/**
	 * save email configuration
	 */
	public static final String REQ_SAVE_EMAIL_CONFIGURATION = "save.email";
	
	/**
	 * save PDFA LPD configuration
	 */
	public static final String REQ_SAVE_PDFA_LPD_CONFIGURATION = "save.LPD";
	
	/**
	 * save PDFA convert configuration
	 */
	public static final String REQ_SAVE_PDFA_CONVERT_CONFIGURATION = "save.pdfa.convert";
	
	/**
	 * save PDFA validate configuration
	 */
	public static final String REQ_SAVE_PDFA_VALIDATE_CONFIGURATION = "save.pdfa.validate";
	
	/**
	 * save SIP Ingest configuration
	 */
	public static final String REQ_SAVE_SIP_INGEST_CONFIGURATION = "save.SIP.ingest";
	
	/**
	 * save SIP Pre Ingest configuration
	 */
	public static final String REQ_SAVE_SIP_PREINGEST_CONFIGURATION = "save.SIP.preingest";	
	
	/**
	 * save slave operation concurrency
	 */
	public static final String REQ_SAVE_SLAVE_CONCURRENCY = "saveSlaveConcurrency";

	/**
	 * save system configuration
	 */
	public static final String REQ_SAVE_SYSTEM_CONFIGURATION = "saveSystemConfiguration";
	
	/**
	 * slave 2 master: slave is closed
	 */
	public static final String REQ_SLAVE_CLOSED = "slc";
	
	/**
	 * slave 2 master: ping
	 */
	public static final String REQ_SLAVE_PING = "slp";
	
	/**
	 * Perform PDFA Convertion
	 */
	public static final String REQ_WWW_CONVERT_PDFA = "c";
	
	/**
	 * World Wide Web: request a demo key
	 */
	public static final String REQ_WWW_REQUEST_DEMO_KEY = "dr";
	
	/**
	 * Perform PDFA Validation
	 */
	public static final String REQ_WWW_VALIDATE_PDFA = "v";
}
