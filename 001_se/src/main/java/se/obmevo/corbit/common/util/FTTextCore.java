/*
 * Provides a fixed set of string constants that other classes can read by name instead of
 * repeating each literal in their own code. The class has no methods, no constructors of its own
 * and no instance state, so it is only a namespace. Each field is a static final String set from a
 * literal, which makes it a compile-time constant: the Java compiler copies the literal into every
 * class that reads it. A changed value therefore reaches a dependent class only when that class is
 * recompiled as well. Apart from ELLIPSIS, every value is a single run of letters, digits and
 * underscores with no spaces.
 */
package se.obmevo.corbit.common.util;

/**
 * Every member is static, so code reads these values through the class name, as FTTextCore.OK, and
 * never needs an object of this class.
 */
public class FTTextCore {
    /**
     * In these four keys the value is the camel-case form of the constant name, so
     * HTML_TIFF_SETUP_INFO holds htmlTiffSetupInfo. Many constants below follow the same pattern,
     * but not all of them, so copy a value from its literal rather than rebuilding it from the
     * name.
     */
    public static final String HTML_SIMPLE_PDF_MERGE_INFO = "htmlSimplePDFMergeInfo";
    public static final String HTML_COMPRESSION_LEVEL_INFO = "htmlCompressionLevelInfo";
    public static final String HTML_TIFF_SETUP_INFO = "htmlTiffSetupInfo";
    public static final String HTML_JPEG_SETUP_INFO = "htmlJpegSetupInfo";
    /**
     * lessThan is a separate key from comparisonLessThan further down. String.equals treats them
     * as unequal, so code that accepts one does not accept the other.
     */
    public static final String LESS_THAN = "lessThan";
    public static final String VERSION = "version";
    public static final String CAN_NOT_SHOW_ORIGINAL = "canNotShowOriginal";
    /**
     * These five level keys and the bare compressionLevel key all begin with compressionLevel. A
     * startsWith test on compressionLevel therefore matches all six, including the bare key
     * itself. Only an exact equals check tells, for example, compressionLevelMax apart from
     * compressionLevel.
     */
    public static final String COMPRESSION_LEVEL_MAX = "compressionLevelMax";
    public static final String COMPRESSION_LEVEL_MEDIUM = "compressionLevelMedium";
    public static final String COMPRESSION_LEVEL_MIN = "compressionLevelMin";
    public static final String COMPRESSION_LEVEL_HIGH = "compressionLevelHigh";
    public static final String COMPRESSION_LEVEL_LOW = "compressionLevelLow";
    public static final String COMPRESSION_LEVEL = "compressionLevel";
    public static final String AUTO_ORIENT = "autoOrient";
    public static final String DENOISE = "denoise";
    public static final String SOFTEN = "soften";
    public static final String SHARPEN = "sharpen";
    public static final String ANTIALIAS = "antialias";
    /**
     * These eighteen filter keys share the imageFilter prefix, and no other value in the class
     * begins with it. A prefix test on imageFilter therefore picks out exactly this group, and the
     * part after the prefix tells its members apart.
     */
    public static final String IMAGE_FILTER_HERMITE = "imageFilterHermite";
    public static final String IMAGE_FILTER_BARTLETT = "imageFilterBartlett";
    public static final String IMAGE_FILTER_BLACKMAN = "imageFilterBlackman";
    public static final String IMAGE_FILTER_GAUSSIAN = "imageFilterGaussian";
    public static final String IMAGE_FILTER_WELSH = "imageFilterWelsh";
    public static final String IMAGE_FILTER_PARZEN = "imageFilterParzen";
    public static final String IMAGE_FILTER_KAISER = "imageFilterKaiser";
    public static final String IMAGE_FILTER_BOHMAN = "imageFilterBohman";
    public static final String IMAGE_FILTER_LANCZOS = "imageFilterLanczis";
    public static final String IMAGE_FILTER_HANNING = "imageFilterHanning";
    public static final String IMAGE_FILTER_HAMMING = "imageFilterHamming";
    public static final String IMAGE_FILTER_TRIANGLE = "imageFilterTriangle";
    public static final String IMAGE_FILTER_CATROM = "imageFilterCatrom";
    public static final String IMAGE_FILTER_QUADRATIC = "imageFilterQuadratic";
    public static final String IMAGE_FILTER_CUBIC = "imageFilterCubic";
    public static final String IMAGE_FILTER_BOX = "imageFilterBox";
    public static final String IMAGE_FILTER_MITCHELL = "imageFilterMitchell";
    public static final String IMAGE_FILTER_POINT = "imageFilterPoint";
    /**
     * The keys from straighten down to radius are plain lowercase or camel-case words. amount,
     * threshold and radius are generic enough that they could equally stand beside any of the
     * image keys nearby.
     */
    public static final String STRAIGHTEN = "straighten";
    public static final String MOTION_BLUR = "motionBlur";
    public static final String DISTANCE_PIXELS = "distancePixels";
    public static final String ANGLE_DEGREES = "angleDegrees";
    public static final String UNSHARP_MASK = "unsharpMask";
    public static final String AMOUNT = "amount";
    public static final String THRESHOLD = "threshold";
    public static final String RADIUS = "radius";
    public static final String COLOR_CORRECTION = "colorCorrection";
    public static final String AUTO_ROTATE = "autoRotate";
    public static final String SIZE_AND_RESOLUTION = "sizeAndResolution";
    /**
     * noMessagesAtServer is its own key, not a combination of the underscore keys below. For
     * example, "noMessagesAtServer".endsWith("_messagesAtServer") is false, both because of the
     * underscore and because of the capital M.
     */
    public static final String NO_MESSAGES_AT_SERVER = "noMessagesAtServer";
    public static final String MISC_FILTER = "miscFilter";
    /**
     * failureAfterXSuspensions, failAfterCertainNumberOfSuspensions and
     * suspensionCountBeforeFailure are three distinct values despite their similar names, so each
     * must be matched by its own constant.
     */
    public static final String FAILURE_AFTER_X_SUSPENSIONS = "failureAfterXSuspensions";
    /**
     * These nine keys share the xmpValueType prefix. A prefix test on xmpValueTypeSeq matches only
     * the two sequence keys, because xmpValueTypeString and xmpValueTypeDate do not begin with it.
     */
    public static final String XMP_VALUE_TYPE_SEQ_STRING = "xmpValueTypeSeqString";
    public static final String XMP_VALUE_TYPE_SEQ_DATE = "xmpValueTypeSeqDate";
    public static final String XMP_VALUE_TYPE_DATE = "xmpValueTypeDate";
    public static final String XMP_VALUE_TYPE_REAL = "xmpValueTypeReal";
    public static final String XMP_VALUE_TYPE_INT = "xmpValueTypeInt";
    public static final String XMP_VALUE_TYPE_BAG = "xmpValueTypeBag";
    public static final String XMP_VALUE_TYPE_BOOLEAN = "xmpValueTypeBoolean";
    public static final String XMP_VALUE_TYPE_LANGUAGE = "xmpValueTypeLanguage";
    public static final String XMP_VALUE_TYPE_STRING = "xmpValueTypeString";
    public static final String GRAY = "gray";
    /**
     * The value default is an ordinary string here; only the unquoted word is reserved in Java.
     */
    public static final String DEFAULT = "default";
    /**
     * The underscores at the end of connecting_ and at the start of the two _message keys are part
     * of the values. As a result, "connecting_" does not equal "connecting", and
     * "_messageAtServer" is also a prefix of "_messagesAtServer".
     */
    public static final String CONNECTING_ = "connecting_";
    public static final String _MESSAGE_AT_SERVER = "_messageAtServer";
    public static final String _MESSAGES_AT_SERVER = "_messagesAtServer";
    public static final String MISC = "misc";
    public static final String NO_SETTINGS_FOR_THIS_ACTION = "noSettingsForThisAction";
    public static final String PAGE_COUNT = "pageCount";
    public static final String DONT_COUNT_INVISIBLE_OBJECTS = "dontCountInvisibleObjects";
    public static final String IMAGE_RESOLUTION = "imageResolution";
    public static final String IMAGE_DIMENSIONS = "imageDimensions";
    public static final String NAME_CHANGE = "nameChange";
    /**
     * routingFile and routingFolder both begin with the value of ROUTING, which is routing. A
     * startsWith check on routing therefore matches all three.
     */
    public static final String ROUTING_FILE = "routingFile";
    public static final String ROUTING_FOLDER = "routingFolder";
    /**
     * The value email, from EMAIL, is a prefix of emailSender, emailSent, emailAddress,
     * emailSubject, emailBody and emailFolder. A prefix test on email therefore matches seven
     * keys, while copyEmailTo and moveEmailTo are not matched because their E is capitalised and
     * not at the start.
     */
    public static final String COPY_EMAIL_TO = "copyEmailTo";
    public static final String MOVE_EMAIL_TO = "moveEmailTo";
    public static final String EMAIL_SENDER = "emailSender";
    public static final String EMAIL_SENT = "emailSent";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String EMAIL_SUBJECT = "emailSubject";
    public static final String EMAIL_BODY = "emailBody";
    public static final String ATTACHMENT_NAME = "attachmentName";
    public static final String ATTACHMENT_COUNT = "attachmentCount";
    public static final String PLACEMENT = "placement";
    public static final String PRECEDE = "precede";
    /**
     * The value cancel is a prefix of cancelHandling and cancelTest. Only exact equality separates
     * the three, and continueHandling shares no prefix with them.
     */
    public static final String CONTINUE_HANDLING = "continueHandling";
    public static final String CANCEL_HANDLING = "cancelHandling";
    public static final String FILE_PROPERTIES = "fileProperties";
    public static final String TITLE = "title";
    public static final String COMPONENTS = "components";
    public static final String AUTOMATIC = "automatic";
    public static final String ERROR_HANDLING = "errorHandling";
    public static final String RESULT_COLUMN = "resultColumn";
    public static final String DATE_FORMAT = "dateFormat";
    /**
     * database, databaseCall and databaseNameSID all begin with database. procedureName,
     * outParameters and parameters stand apart, although parameters is also contained, in
     * lowercase, inside preParameters, outParameters and extraParameters only from their second
     * word on, so a case-sensitive contains check finds "Parameters" but not "parameters" there.
     */
    public static final String DATABASE_CALL = "databaseCall";
    public static final String DATABASE = "database";
    public static final String PROCEDURE_NAME = "procedureName";
    public static final String OUT_PARAMETERS = "outParameters";
    public static final String PARAMETERS = "parameters";
    public static final String ENCODING = "encoding";
    public static final String MANUAL_SETUP = "manualSetup";
    public static final String STANDARD_SETUP = "standardSetup";
    public static final String XML_SOURCE = "xmlSource";
    public static final String CROP_NAMED_PATH = "cropNamedPath";
    public static final String SERVER_STATUS = "serverStatus";
    public static final String ROOT_DESTINATION = "rootDestination";
    public static final String SEPARATE_IMAGE_ORIENTED_SETUP = "separateImageOrientedSetup";
    public static final String DROP_FOLDER_TIPS = "dropFolderTips";
    public static final String BLACK_POINT_COMPENSATION = "blackPointCompensation";
    public static final String INTERVAL_AT_SELECTED_TIME = "intervalAtSelectedTime";
    public static final String BW_JRF = "bwJRF";
    public static final String TIME_FROM_DISCOVERY = "timeFromDiscovery";
    /**
     * hours and hour_s are two different values; the second one keeps an underscore that the
     * constant name HOUR_S also shows. The same form appears in second_s, week_s and day_s.
     */
    public static final String HOURS = "hours";
    public static final String HOUR_S = "hour_s";
    /**
     * maximumShort and minimumShort differ in their first letters only, so an equals check is
     * required to tell which bound is meant.
     */
    public static final String MAXIMUM_SHORT = "maximumShort";
    public static final String TOOLTIP_FEEDBACK_UPLOAD_URI = "tooltipFeedbackUploadURI";
    public static final String XML_INSTRUCTION_INPUT = "xmlInstructionInput";
    public static final String HTML_FEEDBACK_UPLOAD_ACTION_INFO = "htmlFeedbackUploadActionInfo";
    public static final String EXTERNAL_FILE = "externalFile";
    public static final String COLOR_SPACE = "colorSpace";
    public static final String RESULT = "result";
    public static final String IMPROVED = "improved";
    /**
     * DCT is a prefix of DCTint, DCTfloat and DCTfast, and all four values are in uppercase apart
     * from the suffix. A startsWith("DCT") test matches all four, while equals("DCT") matches only
     * the plain one.
     */
    public static final String DCT_INT = "DCTint";
    public static final String DCT_FLOAT = "DCTfloat";
    public static final String DCT_FAST = "DCTfast";
    public static final String DCT = "DCT";
    public static final String CONTRAST = "contrast";
    public static final String HTML_INFO_CARGO_FORCE_UPDATE = "htmlInfoCargoForceUpdate";
    public static final String NO_STANDARD_SCHEDULE = "noStandardSchedule";
    public static final String SECOND_S = "second_s";
    /**
     * typeText is a prefix of typeTextArea, so a startsWith test on the first key also accepts the
     * second.
     */
    public static final String TYPE_TEXT = "typeText";
    public static final String TYPE_TEXT_AREA = "typeTextArea";
    public static final String HTML_XMP_INFO = "htmlXMPInfo";
    /**
     * These twenty-one keys share the parameterTypeInt-style form: the prefix parameterType
     * followed by a type word. The capitalisation of that word varies between keys, and an exact
     * match must copy it exactly.
     */
    public static final String PARAMETER_TYPE_CHAR = "parameterTypeChar";
    public static final String PARAMETER_TYPE_LONGVARCHAR = "parameterTypeLongVarchar";
    public static final String PARAMETER_TYPE_STRING = "parameterTypeString";
    public static final String PARAMETER_TYPE_BOOLEAN = "parameterTypeBoolean";
    public static final String PARAMETER_TYPE_DOUBLE = "parameterTypeDouble";
    public static final String PARAMETER_TYPE_FLOAT = "parameterTypeFloat";
    public static final String PARAMETER_TYPE_REAL = "parameterTypeReal";
    public static final String PARAMETER_TYPE_INT = "parameterTypeInt";
    public static final String PARAMETER_TYPE_BIGINT = "parameterTypeBigint";
    public static final String PARAMETER_TYPE_SMALLINT = "parameterTypeSmallint";
    public static final String PARAMETER_TYPE_TINYINT = "parameterTypeTinyint";
    public static final String PARAMETER_TYPE_TIMESTAMP = "parameterTypeTimestamp";
    public static final String PARAMETER_TYPE_TIME = "parameterTypeTime";
    public static final String PARAMETER_TYPE_DATE = "parameterTypeDate";
    public static final String PARAMETER_TYPE_NUMERIC = "parameterTypeNumeric";
    public static final String PARAMETER_TYPE_DECIMAL = "parameterTypeDecimal";
    /**
     * The capitalisation differs between these two values: parameterTypeLongVarbinary has a
     * lowercase b, while parameterTypeVarBinary has an uppercase B. A case-sensitive lookup
     * written by analogy with the other key would therefore miss.
     */
    public static final String PARAMETER_TYPE_LONGVARBINARY = "parameterTypeLongVarbinary";
    public static final String PARAMETER_TYPE_VARBINARY = "parameterTypeVarBinary";
    public static final String PARAMETER_TYPE_BINARY = "parameterTypeBinary";
    public static final String PARAMETER_TYPE_NULL = "parameterTypeNull";
    public static final String PARAMETER_TYPE_BIT = "parameterTypeBit";
    /**
     * values and moreThan are general keys. moreThan differs from comparisonMoreThan and from
     * comparisonDateMoreThan in the same way that lessThan differs from its comparison forms.
     */
    public static final String VALUES = "values";
    public static final String MORE_THAN = "moreThan";
    /**
     * These ten keys all begin with comparison, and the date variants add Date after it. For
     * example, comparisonDateLessThanOrEquals begins with comparisonDateLessThan but not with
     * comparisonLessThan, so prefix tests that ignore the Date part give wrong matches. The
     * eleventh key with this prefix, comparisonHasValue, is declared further down.
     */
    public static final String COMPARISON_DATE_MORE_THAN = "comparisonDateMoreThan";
    public static final String COMPARISON_DATE_LESS_THAN = "comparisonDateLessThan";
    public static final String COMPARISON_LESS_THAN = "comparisonLessThan";
    public static final String COMPARISON_LESS_THAN_OR_EQUALS = "comparisonLessThanOrEquals";
    public static final String COMPARISON_MORE_THAN_OR_EQUALS = "comparisonMoreThanOrEquals";
    public static final String COMPARISON_DATE_LESS_THAN_OR_EQUALS = "comparisonDateLessThanOrEquals";
    public static final String COMPARISON_DATE_MORE_THAN_OR_EQUALS = "comparisonDateMoreThanOrEquals";
    public static final String COMPARISON_NOT_EQUALS = "comparisonNotEquals";
    public static final String COMPARISON_EQUALS = "comparisonEquals";
    public static final String COMPARISON_MORE_THAN = "comparisonMoreThan";
    public static final String TO = "to";
    public static final String FILE_FILTER = "fileFilter";
    /**
     * Unlike every other value, this one is a single character written as a Unicode escape, which
     * keeps the source file in ASCII. It is text in its own right rather than a key, and its
     * length is 1.
     */
    public static final String ELLIPSIS = "\u2026";
    /**
     * These two keys name alternative ways of combining restrictions, all versus any one. They
     * share no common prefix, so neither can be mistaken for the other by a startsWith test.
     */
    public static final String ALL_RESTRICTIONS_MUST_BE_MET = "allRestrictionsMustBeMet";
    public static final String ONE_RESTRICTION_IS_ENOUGH_TO_PASS = "oneRestrictionIsEnoughToPass";
    public static final String SHOW_PASSWORD = "showPassword";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    /**
     * useSSL, authSSL, authTLS, enableTLS and implicitSSL are five separate values. The acronym is
     * written in capitals inside each of them, so a case-sensitive search for "ssl" finds none of
     * them.
     */
    public static final String USE_SSL = "useSSL";
    public static final String AUTH_SSL = "authSSL";
    public static final String PORT = "port";
    /**
     * minutes, hourly, daily, weekly and secondly are unrelated strings with no shared prefix.
     * Matching any of them needs its own constant.
     */
    public static final String MINUTES = "minutes";
    public static final String HOURLY = "hourly";
    public static final String CREATION_DATA = "creationData";
    public static final String VALUE = "value";
    public static final String COMPARISON_HAS_VALUE = "comparisonHasValue";
    public static final String TEXT_FORMAT = "textFormat";
    public static final String ADVANCED = "advanced";
    public static final String TEXT = "text";
    public static final String FILE_FOLDER = "fileFolder";
    public static final String ATTACHMENT_PATH = "attachmentPath";
    public static final String MAX_HEIGHT = "maxHeight";
    public static final String COLOR = "color";
    public static final String ENABLE = "enable";
    public static final String CONTAINS = "contains";
    public static final String FOLDER_NAME = "folderName";
    public static final String FILE_SIZE = "fileSize";
    public static final String FILE_NAME = "fileName";
    public static final String REPLACE = "replace";
    public static final String CREATE_NEW = "createNew";
    public static final String MAX_WIDTH = "maxWidth";
    public static final String LEAVE_UNTOUCHED = "leaveUntouched";
    public static final String OPTIMIZED = "optimized";
    /**
     * The three IPTC keys start with capitals, as IPTCRepeatCount and IPTCMaxSize do, unlike the
     * lowercase start of most keys here. selectIPTCField and IPTCField show the same capitals in
     * different positions.
     */
    public static final String IPTC_REPEAT_COUNT = "IPTCRepeatCount";
    public static final String IPTC_MAX_SIZE = "IPTCMaxSize";
    public static final String SELECT_IPTC_FIELD = "selectIPTCField";
    public static final String KEYWORDS = "keywords";
    /**
     * These four conversionIntent keys and the four iccIntent keys below are separate sets of
     * values with different prefixes. A lookup against one set never matches a key from the other,
     * even where the suffixes agree, as with Perceptual.
     */
    public static final String CONVERSION_INTENT_SATURATION = "conversionIntentSaturation";
    public static final String CONVERSION_INTENT_RELATIVE = "conversionIntentRelative";
    public static final String CONVERSION_INTENT_PERCEPTUAL = "conversionIntentPerceptual";
    public static final String CONVERSION_INTENT_ABSOLUTE = "conversionIntentAbsolute";
    public static final String CHANGE_PHOTOSHOP_RESOLUTION = "changePhotoshopResolution";
    public static final String CONVERSION = "conversion";
    public static final String PROFILE = "profile";
    /**
     * icc is written in lowercase, while IPTC is in capitals. iccProfileFile and iccIntent both
     * begin with icc, so a startsWith("icc") test matches them as well.
     */
    public static final String ICC = "icc";
    public static final String DELIMITER = "delimiter";
    public static final String KEY = "key";
    public static final String PROPERTY = "property";
    public static final String COMMAND = "command";
    public static final String ENABLE_TLS = "enableTLS";
    public static final String INITIAL_AUTHENTICATION = "initialAuthentication";
    public static final String TIMEOUT = "timeout";
    public static final String EMAIL = "email";
    public static final String SELECT_FILE = "selectFile";
    public static final String INPUT_IMAGE = "inputImage";
    public static final String OUTPUT_IMAGE = "outputImage";
    public static final String WHEN = "when";
    public static final String ACTIONS_MISSING_FOR_ONE_OR_MORE_FILTERS = "actionsMissingForOneOfMoreFilters";
    public static final String NO_FILTERS = "noFilters";
    public static final String REMEMBER_INTERNAL_STATE = "rememberInternalState";
    public static final String TEST_CONNECTION = "testConnection";
    public static final String USE_CACHE = "useCache";
    public static final String QXP_SERVER = "qxpServer";
    /**
     * The five PDF box keys share the pdf prefix followed by a word ending in Box, and pdfMerge,
     * pdfVersion and pdfFormat share that prefix too. An endsWith("Box") test picks out exactly
     * the five box keys.
     */
    public static final String MAX_LANDSCAPE_WIDTH = "maxLandscapeWidth";
    public static final String MAX_PORTRAIT_HEIGHT = "maxPortraitHeight";
    public static final String PDF_TRIM_BOX = "pdfTrimBox";
    public static final String PDF_BLEED_BOX = "pdfBleedBox";
    public static final String PDF_CROP_BOX = "pdfCropBox";
    public static final String PDF_ART_BOX = "pdfArtBox";
    /**
     * landscape and portrait are plain words, while the related maxLandscapeWidth and
     * maxPortraitHeight keys above embed them with a capital first letter.
     */
    public static final String LANDSCAPE = "landscape";
    public static final String PORTRAIT = "portrait";
    public static final String PDF_MEDIA_BOX = "pdfMediaBox";
    public static final String FILES = "files";
    public static final String SUBFOLDERS = "subfolders";
    public static final String USER_ACCOUNT = "userAccount";
    public static final String OWNER = "owner";
    public static final String DATABASE_NAME_SID = "databaseNameSID";
    public static final String HUMAN_NAME = "humanName";
    public static final String REGULAR_LOGIN = "regularLogin";
    public static final String SERVER = "server";
    public static final String STATION = "station";
    public static final String INSTANCE = "instance";
    public static final String ADDITIONAL_SETUP = "additionalSetup";
    public static final String SETUP = "setup";
    public static final String IGNORE_FILE_SIZE_CHECK_ERROR = "ignoreFileSizeCheckError";
    public static final String DATA = "data";
    public static final String NEW_DATA = "newData";
    /**
     * The value begins with rg, whereas the constant name begins with ARRAY_. Code that looks a
     * key up by its value must therefore use the rg form, and the same holds for every ARRAY_
     * constant.
     */
    public static final String ARRAY_COMMAND_LINE_PARAMETERS_INFORMATION = "rgCommandLineParametersInformation";
    /**
     * compressionLZW, compressionRLE and compressionNone share the compression prefix with the
     * compressionLevel keys above. A startsWith("compression") test therefore matches all nine.
     */
    public static final String COMPRESSION_LZW = "compressionLZW";
    public static final String COMPRESSION_RLE = "compressionRLE";
    public static final String COMPRESSION_NONE = "compressionNone";
    public static final String OTHER = "other";
    public static final String PROGRESSIVE = "progressive";
    public static final String CANCEL = "cancel";
    /**
     * connectingTimeoutIn is a whole key on its own; it does not begin with connecting_, because
     * it has no underscore.
     */
    public static final String CONNECTING_TIMEOUT_IN = "connectingTimeoutIn";
    /**
     * The two values differ only by the Not in the middle. ifConditionIsOk is not a prefix of
     * ifConditionIsNotOk, so startsWith cannot confuse them, although contains("Ok") finds both.
     */
    public static final String IF_CONDITION_IS_OK = "ifConditionIsOk";
    public static final String IF_CONDITION_IS_NOT_OK = "ifConditionIsNotOk";
    /**
     * croppingHeightRatio and croppingWidthRatio differ only in their middle word, which an equals
     * check compares.
     */
    public static final String CROPPING_HEIGHT_RATIO = "croppingHeightRatio";
    public static final String CROPPING_WIDTH_RATIO = "croppingWidthRatio";
    public static final String SUSPENSION_COUNT_BEFORE_FAILURE = "suspensionCountBeforeFailure";
    public static final String HTML_IMAGEMAGICK_TEST_INFO = "htmlImageMagickTestInfo";
    public static final String FAIL_AFTER_CERTAIN_NUMBER_OF_SUSPENSIONS = "failAfterCertainNumberOfSuspensions";
    public static final String TIMEOUT_AFTER = "timeoutAfter";
    public static final String AUTH_TLS = "authTLS";
    /**
     * The trailing S in suspensionTimeoutS is a plain capital letter, unlike the underscore form
     * used in hour_s and week_s.
     */
    public static final String SUSPENSION_TIMEOUT_S = "suspensionTimeoutS";
    public static final String SUBJECT = "subject";
    public static final String PRE_PARAMETERS = "preParameters";
    public static final String CHECK_IF_LINKED_FILES_ARE_MISSING = "checkIfLinkedFilesAreMissing";
    public static final String CLIPPING_PATH_OPTIONS = "clippingPathOptions";
    public static final String CROP_DEFAULT_CLIPPING_PATH = "cropDefaultClippingPath";
    public static final String PASSIVE_FTP = "passiveFTP";
    public static final String TIMER = "timer";
    public static final String IGNORE_SURROUNDING_FOLDER = "ignoreSurroundingFolder";
    public static final String WEEK_S = "week_s";
    public static final String PDF_VERSION = "pdfVersion";
    public static final String INTENSITY = "intensity";
    public static final String INTENT = "intent";
    public static final String UNTRUSTED_CERTIFICATE = "untrustedCertificate";
    public static final String TRUST = "trust";
    public static final String TIFF_OUTPUT_OPTIONS = "tiffOutputOptions";
    public static final String JPEG_OUTPUT_OPTIONS = "jpegOutputOptions";
    public static final String ALLOW_ALL = "allowAll";
    public static final String GROUP = "group";
    public static final String DESCRIPTION = "description";
    public static final String TEST = "test";
    public static final String DUPLICATE = "duplicate";
    public static final String APPLESCRIPT = "applescript";
    public static final String JOB_PROPERTIES = "jobProperties";
    /**
     * flipVertical and flipHorizontal both begin with the value flip, declared further down, so a
     * prefix test on flip matches all three.
     */
    public static final String FLIP_VERTICAL = "flipVertical";
    public static final String FLIP_HORIZONTAL = "flipHorizontal";
    public static final String GMAIL_CAN_NOT_RUN_TEST = "gmailCanNotRunTest";
    public static final String ZIP_TO = "zipTo";
    public static final String IGNORE_ERRORS = "ignoreErrors";
    public static final String ACTION_NAME = "actionName";
    public static final String REAL_LOCATION = "realLocation";
    public static final String CANCEL_TEST = "cancelTest";
    /**
     * rgReallyDeleteItem is a prefix of rgReallyDeleteItems. A startsWith check on the singular
     * key also accepts the plural one, so only equals keeps them apart.
     */
    public static final String ARRAY_REALLY_DELETE_ITEMS = "rgReallyDeleteItems";
    public static final String TOOLTIP_DUPLICATE = "tooltipDuplicate";
    public static final String TOOLTIP_DELETE = "tooltipDelete";
    public static final String TOOLTIP_ADD = "tooltipAdd";
    public static final String ARRAY_REALLY_DELETE_ITEM = "rgReallyDeleteItem";
    public static final String DO_NOTHING = "doNothing";
    /**
     * parameterIn is a prefix of parameterInout, so a startsWith("parameterIn") test also matches
     * the in-out key. Neither of them matches parameterTypeInt, which has Type between the words.
     */
    public static final String PARAMETER_INOUT = "parameterInout";
    public static final String PARAMETER_OUT = "parameterOut";
    public static final String PARAMETER_IN = "parameterIn";
    public static final String PROCEDURE = "procedure";
    public static final String JOB_ID = "jobID";
    public static final String FILE_ID = "fileID";
    public static final String WRITE = "write";
    public static final String TYPE = "type";
    /**
     * days, dayOfWeek, dayOfMonth and day_s all begin with day. monthOfYear and hourOfDay follow
     * the same XOfY form but do not share that prefix.
     */
    public static final String DAYS = "days";
    public static final String DAY_OF_WEEK = "dayOfWeek";
    public static final String DAY_OF_MONTH = "dayOfMonth";
    public static final String MONTH_OF_YEAR = "monthOfYear";
    public static final String HOUR_OF_DAY = "hourOfDay";
    public static final String SCHEDULE_SETTINGS = "scheduleSettings";
    public static final String WEEKLY = "weekly";
    public static final String DAY_S = "day_s";
    public static final String EVERY_AT = "everyAt";
    public static final String SHOW_ALL_ACTIONS = "showAllActions";
    public static final String EXECUTE = "execute";
    public static final String NO_SUBFOLDERS_FOUND = "noSubfoldersFound";
    public static final String MOVE = "move";
    /**
     * These seven keys run from Friday back to Saturday and share the shortDay prefix followed by
     * a three-letter day.
     */
    public static final String SHORT_DAY_FRI = "shortDayFri";
    public static final String SHORT_DAY_THU = "shortDayThu";
    public static final String SHORT_DAY_WED = "shortDayWed";
    public static final String SHORT_DAY_TUE = "shortDayTue";
    public static final String SHORT_DAY_MON = "shortDayMon";
    public static final String SHORT_DAY_SUN = "shortDaySun";
    public static final String SHORT_DAY_SAT = "shortDaySat";
    public static final String CLOSE = "close";
    public static final String MULTI_FOLDER = "multiFolder";
    public static final String FOLDER = "folder";
    /**
     * duplicate, ifDuplicate and overwriteIfDuplicate are three values. Only the first begins with
     * a lowercase d, so a case-sensitive contains("duplicate") matches it alone.
     */
    public static final String ADD_NUMBER = "addNumber";
    public static final String DOUBLE_CLICK_TO_SELECT_FILE = "doubleClickToSelectFile";
    public static final String IGNORE_IF_SOURCE_AND_DESTINATION_ARE_THE_SAME = "ignoreIfSourceAndDestinationAreTheSame";
    public static final String OVERWRITE_IF_DUPLICATE = "overwriteIfDuplicate";
    public static final String USE_SEPARATE_FOLDER = "useSeparateFolder";
    public static final String IF_DUPLICATE = "ifDuplicate";
    public static final String KEEP_FOLDER_STRUCTURE = "keepFolderStructure";
    /**
     * returnConditionOk, returnConditionNotOk and returnCurrentConditionValue are separate values.
     * returnConditionOk is not a prefix of returnConditionNotOk.
     */
    public static final String RETURN_CONDITION_OK = "returnConditionOk";
    public static final String RETURN_CONDITION_NOT_OK = "returnConditionNotOk";
    public static final String RETURN_CURRENT_CONDITION_VALUE = "returnCurrentConditionValue";
    public static final String ADD_FILE_IF_MISSING = "addFileIfMissing";
    public static final String CREATE_EMPTY_JOB = "createEmptyJob";
    public static final String NO_PATH_ACTION = "noPathAction";
    public static final String OBJECT_BUCKET = "objectBucket";
    public static final String ADDITIONAL_SETUP_IS_PRESENT = "additionalSetupIsPresent";
    public static final String STATUS = "status";
    public static final String SERVER_CONNECTION_OK = "serverConnectionOk";
    public static final String PAGE_RANGE = "pageRange";
    public static final String SCAN_AT_ACTIVATION = "scanAtActivation";
    public static final String FROM_NAME = "fromName";
    public static final String DELETE = "delete";
    public static final String SEND = "send";
    public static final String IPTC_FIELD = "IPTCField";
    public static final String DO_NOT_CHECK = "doNotCheck";
    public static final String NO_ERROR_HANDLING = "noErrorHandling";
    /**
     * The values do not follow the constant names. MONTH_SEPTEMBER holds monthSept, MONTH_JULY
     * holds monthJuly and MONTH_FEBRUARY holds monthFeb. Keys therefore have to be copied from
     * these literals rather than derived from the month name. The twelve run from December back to
     * January.
     */
    public static final String MONTH_DECEMBER = "monthDec";
    public static final String MONTH_NOVEMBER = "monthNov";
    public static final String MONTH_OCTOBER = "monthOct";
    public static final String MONTH_SEPTEMBER = "monthSept";
    public static final String MONTH_AUGUST = "monthAug";
    public static final String MONTH_JULY = "monthJuly";
    public static final String MONTH_JUNE = "monthJune";
    public static final String MONTH_MAY = "monthMay";
    public static final String MONTH_APRIL = "monthApril";
    public static final String MONTH_MARCH = "monthMarch";
    public static final String MONTH_FEBRUARY = "monthFeb";
    public static final String MONTH_JANUARY = "monthJan";
    public static final String TRANSPARENT = "transparent";
    public static final String MINIMUM_SHORT = "minimumShort";
    public static final String AUTHOR = "author";
    /**
     * Here too the ARRAY_ constants hold rg values. rgServerConnectionOk is a separate key from
     * serverConnectionOk above and from dialogMessageConnectionOK.
     */
    public static final String ARRAY_SERVER_CONNECTION_OK = "rgServerConnectionOk";
    /**
     * dialogMessageConnectionOK ends with a capital K, whereas connectionOk and serverConnectionOk
     * end with a lowercase k. A case-sensitive comparison keeps all three apart.
     */
    public static final String DIALOG_MESSAGE_CONNECTION_OK = "dialogMessageConnectionOK";
    public static final String ARRAY_SERVER_CONNECTION_ERROR = "rgServerConnectionError";
    public static final String ARRAY_APPROVE_SSL_CERTIFICATE = "rgApproveSSLCertificate";
    public static final String DIALOG_MESSAGE_CONNECTION_ERROR = "dialogMessageConnectionError";
    public static final String UPDATING = "updating";
    public static final String NAMESPACE = "namespace";
    public static final String COLLECT_ALL_EMAIL_ATTACHMENTS = "collectAllEmailAttachments";
    public static final String ERROR = "error";
    public static final String SCANNING = "scanning";
    public static final String EXISTING_SOURCES = "existingSources";
    public static final String EXISTING_ACTIONS = "existingActions";
    public static final String SCHEDULE_PART_SETUP = "schedulePartSetup";
    public static final String LOADING = "loading";
    public static final String FILTERS_AND_ACTIONS = "filtersAndActions";
    public static final String ID = "id";
    public static final String FROM_EMAIL = "fromEmail";
    public static final String LOCATION = "location";
    public static final String SPLIT_TO = "splitTo";
    public static final String RESTRICTIONS = "restrictions";
    public static final String SHOW_ALL = "showAll";
    public static final String FILE_PERMISSIONS = "filePermissions";
    public static final String BROWSE = "browse";
    public static final String QUALITY = "quality";
    public static final String FILTERS = "filters";
    public static final String ACTIVATE_ON_STARTUP = "activateOnStartup";
    public static final String APPEND = "append";
    public static final String KEEP_PROPORTIONS = "keepProportions";
    public static final String READ = "read";
    public static final String UPDATE_THUMBNAIL = "updateThumbnail";
    public static final String CROP = "crop";
    public static final String MAX_FILE_SIZE = "maxFileSize";
    public static final String ICC_PROFILE_FILE = "iccProfileFile";
    /**
     * These four iccIntent keys mirror the conversionIntent keys in their suffixes but are never
     * equal to them. iccIntent itself is a prefix of all four.
     */
    public static final String ICC_INTENT_ABSOLUTE = "iccIntentAbsolute";
    public static final String ICC_INTENT_RELATIVE = "iccIntentRelative";
    public static final String ICC_INTENT_PERCEPTUAL = "iccIntentPerceptual";
    public static final String ICC_INTENT_SATURATION = "iccIntentSaturation";
    public static final String SAMPLE = "sample";
    public static final String RESAMPLE = "resample";
    public static final String ICC_INTENT = "iccIntent";
    /**
     * useBlackPoint and blackPointCompensation are independent values. Neither contains the other,
     * because of case: the first holds BlackPoint and the second starts with blackPoint.
     */
    public static final String USE_BLACK_POINT = "useBlackPoint";
    public static final String MAX_CONCURRENT_HANDLING = "maxConcurrentHandling";
    public static final String LIMIT = "limit";
    public static final String SCALE = "scale";
    public static final String ROTATE = "rotate";
    public static final String SAFETY_MARGIN = "safetyMargin";
    public static final String PDF_MERGE = "pdfMerge";
    public static final String MERGE_PDF_TO = "mergePDFTo";
    public static final String SUB_DESTINATION = "subDestination";
    public static final String SAME_FOLDER_AS_JRF = "sameFolderAsJRF";
    public static final String CHANNEL = "channel";
    public static final String RESET_READ_FLAG = "resetReadFlag";
    public static final String SELECT_CHANNEL = "selectChannel";
    public static final String EVERY = "every";
    /**
     * smtpHost and selectSMTPServer write the acronym in different cases, so a case-sensitive
     * search for one spelling finds only one of them.
     */
    public static final String SMTP_HOST = "smtpHost";
    public static final String BACKUP = "backup";
    public static final String SELECT_SMTP_SERVER = "selectSMTPServer";
    public static final String FUNCTION = "function";
    public static final String FUNCTION_NAME = "functionName";
    public static final String SOURCE = "source";
    public static final String EFFECTS = "effects";
    public static final String SCAN = "scan";
    public static final String SCAN_SUB_FOLDERS = "scanSubFolders";
    public static final String ADD_OPTION = "addOption";
    public static final String UNZIP_TO = "unzipTo";
    public static final String FILE_EXISTS = "fileExists";
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String CREATE_LINK = "createLink";
    public static final String USE_THIS_SETUP = "useThisSetup";
    public static final String UPDATE = "update";
    public static final String SELECT_AN_ERROR_SOURCE_TO_EDIT_THE_ERROR_HANDLING = "selectAnErrorSourceToEditTheErrorHandling";
    public static final String CONNECTION_OK = "connectionOk";
    public static final String CONNECTION_STATUS = "connectionStatus";
    public static final String OUTPUT = "output";
    /**
     * bucket, workflowBucket, resultBucketKey, bucketKey and objectBucket form a group. bucket is
     * a prefix only of bucketKey; in the others Bucket has a capital B.
     */
    public static final String BUCKET = "bucket";
    public static final String WORKFLOW_BUCKET = "workflowBucket";
    public static final String RESULT_BUCKET_KEY = "resultBucketKey";
    public static final String BUCKET_KEY = "bucketKey";
    public static final String SCRIPT = "script";
    public static final String RESULT_FILE = "resultFile";
    /**
     * ftp is a prefix of ftps, so startsWith("ftp") accepts both, and equals is required to tell
     * them apart. sftp does not begin with ftp but does end with it.
     */
    public static final String FTP_SERVER = "ftpServer";
    public static final String URI = "URI";
    public static final String PROTOCOL = "protocol";
    public static final String FTP = "ftp";
    public static final String FTPS = "ftps";
    public static final String SFTP = "sftp";
    public static final String LOWRES_PDF = "lowresPDF";
    public static final String SERVER_ADDRESS = "serverAddress";
    public static final String SOURCES = "sources";
    public static final String BROWSE_FOR_FILE = "browseForFile";
    public static final String BROWSE_FOR_FOLDER = "browseForFolder";
    public static final String CASE_SENSITIVE = "caseSensitive";
    /**
     * IPTC is in capitals, while the related keys above keep the same capitals only at their
     * start, as in IPTCField.
     */
    public static final String IPTC = "IPTC";
    /**
     * The value is ok in lowercase, so a case-sensitive comparison rejects "OK" and "Ok".
     */
    public static final String OK = "ok";

    public static final String INPUT_VALUE = "inputValue";
    public static final String OUTPUT_XML = "outputXML";
    /**
     * The eight mp3 keys share the mp3 prefix, the only values here that contain a digit. mp3Track
     * is a prefix of mp3TrackCount, so only equals separates them.
     */
    public static final String MP3_TITLE = "mp3Title";
    public static final String MP3_ALBUM = "mp3Album";
    public static final String MP3_GENRE = "mp3Genre";
    public static final String MP3_COMMENT = "mp3Comment";
    public static final String MP3_YEAR = "mp3Year";
    public static final String MP3_ARTIST = "mp3Artist";
    public static final String MP3_TRACK = "mp3Track";
    public static final String MP3_TRACK_COUNT = "mp3TrackCount";
    public static final String FOLDER_FILTER = "folderFilter";
    public static final String TIMER_FILTER = "timerFilter";
    public static final String DESTINATION = "destination";
    public static final String MODIFICATION_TIME = "modificationTime";
    public static final String CHARACTER = "character";
    public static final String CONDITION = "condition";
    /**
     * Writing static before public gives the same modifiers as public static; Java does not fix
     * their order.
     */
    static public final String STORAGE_LIMITS = "storageLimits";
    static public final String XML_SCHEMA = "xmlSchema";
    static public final String NO_SOURCES = "noSources";
    static public final String ACTIONS = "actions";
    /**
     * From here to the end, the constants are in alphabetical order of their names. The compiler
     * rejects a repeated field name but not a repeated value, so this order only helps to spot a
     * clash of names.
     */
    public static final String ACCOUNT_INFORMATION = "accountInformation";
    public static final String ADD_FILE_TO_JOB = "addFileToJob";
    public static final String ALLOW_ALL_DESCRIPTION = "allowAllDescription";
    public static final String CHANGE = "change";
    public static final String COLOR_EQUALIZER = "colorEqualizer";
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_TIMEOUT = "connectionTimeout";
    public static final String DAILY = "daily";
    public static final String DITHER = "dither";
    public static final String DO_NOT_CHANGE = "doNotChange";
    public static final String DO_NOT_TRUST = "doNotTrust";
    public static final String EMAIL_FOLDER = "emailFolder";
    /**
     * equals is a separate key from comparisonEquals and comparisonNotEquals. It also differs from
     * the String.equals method, which the value only happens to share as text.
     */
    public static final String EQUALS = "equals";
    public static final String EXISTING_FILTERS = "existingFilters";
    public static final String EXPORT_INDEXES_AS_HYPERLINKS = "exportIndexesAsHyperlinks";
    public static final String EXPORT_LISTS_AS_BOOKMARKS = "exportListsAsBookmarks";
    public static final String EXPORT_LISTS_AS_HYPERLINKS = "exportListsAsHyperlinks";
    public static final String EXPOSURE = "exposure";
    public static final String EXTRA_PARAMETERS = "extraParameters";
    public static final String FILE_COUNT = "fileCount";
    public static final String FILE_RECOGNITION = "fileRecognition";
    public static final String FLIP = "flip";
    public static final String FROM = "from";
    /**
     * hasValue differs from comparisonHasValue. A case-sensitive endsWith("hasValue") test does
     * not match the latter, whose H is capital.
     */
    public static final String HAS_VALUE = "hasValue";
    public static final String HEIGHT = "height";
    public static final String HTML_SUB_DESTINATION_HELP = "htmlSubDestinationHelp";
    public static final String HTML_ZIP_INFO = "htmlZipInfo";
    public static final String IMPLICIT_SSL = "implicitSSL";
    public static final String INCLUDE_HYPERLINKS = "includeHyperlinks";
    public static final String INDEX = "index";
    public static final String INFORMATION = "information";
    public static final String INPUT = "input";
    public static final String INTEGRATED_WINDOWS_AUTHENTICATION_LOGIN = "integratedWindowsAuthenticationLogin";
    public static final String LEAVE_BLANK_IF_REGULAR_INBOX_IS_TO_BE_USED = "leaveBlankIfRegularInboxIsToBeUsed";
    public static final String LOAD_FILE = "loadFile";
    public static final String LOAD_FOLDER = "loadFolder";
    public static final String METADATA = "metadata";
    public static final String METHOD = "method";
    public static final String NAME = "name";
    public static final String NO_PORT_SPECIFIED = "noPortSpecified";
    public static final String NO_SERVER_SPECIFIED = "noServerSpecified";
    public static final String ONE_OR_MORE_ACTIONS_HAS_ERRORS_IN_SETTINGS = "oneOrMoreActionsHasErrorsInSettings";
    public static final String ORIGINAL = "original";
    public static final String OUTPUT_FORMAT = "outputFormat";
    public static final String OUTPUT_OPTIONS = "outputOptions";
    public static final String PDF_FORMAT = "pdfFormat";
    public static final String PREFIX = "prefix";
    public static final String RESIZE_FILTER = "resizeFilter";
    public static final String RESIZE_OPTIONS = "resizeOptions";
    public static final String RESOLUTION = "resolution";
    public static final String ROUTING = "routing";
    /**
     * secondly, seconds and second_s all begin with second. A startsWith test therefore matches
     * all three, and only equals picks one of them.
     */
    public static final String SECONDLY = "secondly";
    public static final String SECONDS = "seconds";
    public static final String SEND_EMAIL = "sendEmail";
    public static final String SEND_TIMEOUT_ERROR = "sendTimeoutError";
    /**
     * serverConnectionError, rgServerConnectionError, dialogMessageConnectionError and
     * connectionError are four distinct values. All of them end with ConnectionError or
     * connectionError, so an endsWith check needs care with the first letter.
     */
    public static final String SERVER_CONNECTION_ERROR = "serverConnectionError";
    public static final String SET_DEFAULT_VALUE = "setDefaultValue";
    public static final String SET_MODIFICATION_TIME = "setModificationTime";
    public static final String SHOW_ALL_SOURCES = "showAllSources";
    public static final String SIZE = "size";
    public static final String START_TIME = "startTime";
    public static final String UPLOAD_FILES_TO_SERVER = "uploadFilesToServer";
    public static final String WIDTH = "width";
    /**
     * windowsDomain is the last key. Its camel-case value follows the general pattern, and a new
     * key added after it keeps the alphabetical order of this block.
     */
    public static final String WINDOWS_DOMAIN = "windowsDomain";
}
