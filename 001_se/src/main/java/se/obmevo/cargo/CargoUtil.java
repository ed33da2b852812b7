package se.obmevo.cargo;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.DestinationModel;
import se.obmevo.LogListener;
import se.obmevo.ParameterMap;
import se.obmevo.SetupMap;
import se.obmevo.cargo.restriction.ComplexConditionOr;
import se.obmevo.cargo.restriction.ConditionConnectID;
import se.obmevo.cargo.restriction.ConditionFileCount;
import se.obmevo.cargo.restriction.ConditionFileID;
import se.obmevo.cargo.restriction.ConditionFileMetaSingle;
import se.obmevo.cargo.restriction.ConditionFileStatusID;
import se.obmevo.cargo.restriction.ConditionGeneral;
import se.obmevo.cargo.restriction.ConditionJobID;
import se.obmevo.cargo.restriction.ConditionJobMetaSingle;
import se.obmevo.cargo.restriction.ConditionJobStatusID;
import se.obmevo.cargo.restriction.ConditionProfileID;
import se.obmevo.cargo.restriction.ConditionResult;
import se.obmevo.cargo.restriction.ICargoSearchCondition;
import se.obmevo.cargo.system.AsuraEntryModel;
import se.obmevo.cargo.system.CargoActionSet;
import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.CargoFilter;
import se.obmevo.cargo.system.CleanupRule;
import se.obmevo.cargo.system.ConditionalAction;
import se.obmevo.cargo.system.FilePreflight;
import se.obmevo.cargo.system.Group;
import se.obmevo.cargo.system.Job;
import se.obmevo.cargo.system.MetadataModel;
import se.obmevo.cargo.system.MetadataModelVarchar;
import se.obmevo.cargo.system.Profile;
import se.obmevo.cargo.system.ResultColumn;
import se.obmevo.cargo.system.Status;
import se.obmevo.cargo.system.User;
import se.obmevo.cargo.system.UserContact;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;
import se.obmevo.database.CargoCallModel;
import se.obmevo.external.dropbox.DropboxApp;
import se.obmevo.external.dropbox.IDropboxUtil;

public class CargoUtil
{
	public static final int DEFAULT_CONVERT_QUALITY = 100;
	public static final Level DEFAULT_LOG_LEVEL = Level.INFO;
	public static final String DEFAULT_LOG_LEVEL_VALUE = CargoUtil.DEFAULT_LOG_LEVEL.getName();
	public static final String[] LOG_LEVEL_VALUE = new String[] {	Level.OFF.getName(), Level.SEVERE.getName(), Level.WARNING.getName(), 
																																Level.INFO.getName(), Level.CONFIG.getName(), Level.FINE.getName(), 
																																Level.FINER.getName(), Level.FINEST.getName(), Level.ALL.getName()	};
	public static final DataFlavor 		FLAVOR_ACTION = new DataFlavor(CargoActionSet.class, "action");
	public static final DataFlavor 		FLAVOR_FILTER = new DataFlavor(CargoFilter.class, "filter");
	public static final String 				SERVER_CONNECTION_DATABASE = "database";
	public static final String 				SERVER_CONNECTION_ADPOINT = "AdPoint";
	public static final String 				SERVER_CONNECTION_SUITETALK = "SuiteTalk";
	public static final String 				SERVER_CONNECTION_ADRESA = "Adresa";
	public static final String 				COMPARISOR_MISSING = "---";
	public static final String 				COMPARISOR_EQUALS = "==";
	public static final String 				COMPARISOR_LESS_THAN = "lt";
	public static final String 				COMPARISOR_LESS_THAN_OR_EQUALS = "lt=";
	public static final String 				COMPARISOR_BIGGER_THAN = "bt";
	public static final String 				COMPARISOR_BIGGER_THAN_OR_EQUALS = "bt=";
	public static final String 				COMPARISOR_NOT_EQUALS = "!=";
	public static final String 				COMPARISOR_CONTAINS = ".X.";
	public static final String 				COMPARISOR_NOT_CONTAINS = "!.X.";
	public static final String 				COMPARISOR_STARTS_WITH = "X..";
	public static final String 				COMPARISOR_ENDS_WITH = "..X";
	public static final String 				COMPARISOR_EXISTS = "..<>..";
	public static final String 				COMPARISOR_HAS_VALUE = "..?..";
	public static final String 				PROP_SERVER_ADDRESS = "serverAddress";
	public static final String 				PROP_ACTION = "action";
	public static final String 				PROP_HEADER = "header";
	public static final String 				PROP_BODY = "body";
	public static final String 				PROP_NAMESPACE_CONTEXT_XML = "namespaceContext";
	private static MacroPreformatFactory 	mpreFactory;
	private static SimpleMacroParser 			mMacroParserSimple;
	private static AdvancedMacroParser 		mMacroParserAdvanced;
	private static IDropboxUtil 					mDropboxUtil;
	private static List<FreeSearchItem> 	mlstDatabaseSearchItem;
	private static final List<Class<SystemData>> mvSystemData = new ArrayList<>();
	public static final String METADATA_TYPE_VARCHAR = "varchar";
	public static final String PROP_METADATA_VARCHAR_MIN_LENGTH = "varcharMinLength";
	public static final String PROP_METADATA_VARCHAR_MAX_LENGTH = "varcharMaxLength";
	public static final String PROP_METADATA_VARCHAR_FORMAT = "varcharFormat";
	public static final String PROP_METADATA_VARCHAR_EMAIL_TYPE = "varcharEmailType";
	public static final String METADATA_TYPE_LONGTEXT = "longvarchar";
	public static final String METADATA_TYPE_DATE = "date";
	public static final String PROP_METADATA_DATE_FORMAT = "dateFormat";
	public static final String METADATA_TYPE_DATETIME = "time";
	public static final String PROP_METADATA_DATETIME_FORMAT = "datetimeFormat";
	public static final String METADATA_TYPE_INTEGER = "integer";
	public static final String METADATA_TYPE_FLOAT = "float";
	public static final String PROP_ZIPSOURCE_ADD_ALL_JOB_FILES = "addAllJobFiles";
	public static final String PROP_ZIPSOURCE_FILE_LIST = "fileList";
	public static final String FILEPATH_LIST_DELIMITER = "|";
	public static final String PROP_SOURCE_TYPE = "sourceType";
	public static final String SOURCE_TYPE_DEFAULT = "default";
	public static final String SOURCE_TYPE_INTERNAL_FILE = "internalFile";
	public static final String SOURCE_TYPE_EXTERNAL_FILE = "externalFile";
	public static final String PROP_SOURCE_INTERNAL_TYPE = "sourceInternalType";
	public static final String SOURCE_TYPE_INTERNAL_FILE_ID = "internalFileID";
	public static final String SOURCE_TYPE_INTERNAL_FILE_PATH = "internalFilePath";
	public static final String PROP_SOURCE_INTERNAL_FILE_ID = "sourceInternalFileID";
	public static final String PROP_SOURCE_INTERNAL_FILE_PATH = "sourceInternalFilePath";
	public static final String PROP_SOURCE_EXTERNAL_PATH = "sourceExternalPath";
	public static final String PROP_DUPLICATE_HANDLING_CARGO_FILE = "duplicateHandlingCargoFile";
	public static final String PROP_DUPLICATE_HANDLING_PHYSICAL_FILE = "duplicateHandlingPhysicalFile";
	public static final String DUPLICATE_HANDLING_ERROR = "error";
	public static final String DUPLICATE_HANDLING_FIX = "fix";
	public static final String DUPLICATE_HANDLING_NONE = "none";
	public static final String PROP_DUPLICATE_FIX_ACTION = "duplicateFixAction";
	public static final String DUPLICATE_FIX_ACTION_KEEP = "keep";
	public static final String DUPLICATE_FIX_ACTION_DELETE = "delete";
	public static final String DUPLICATE_FIX_ACTION_MOVE = "move";
	public static final String PROP_PREFIX_CARGO_FILENAME_OLD_FILE = "CargoFileName.oldFile.";
	public static final String PROP_PREFIX_CARGO_FILENAME_NEW_FILE = "CargoFileName.newFile.";
	public static final String PROP_PREFIX_PHYSICAL_FILE_OLD_FILE = "PhysicalFile.oldFile.";
	public static final String PROP_PREFIX_PHYSICAL_FILE_NEW_FILE = "PhysicalFile.newFile.";
	public static final String PROP_DELETE_EMPTY_JOB = "deleteEmptyJob";
	public static final String PROP_MOVE_FOLDER = "moveFolder";
	public static final String PROP_MOVE_FILE_NAME = "moveFileName";
	private static final String[] mrgstrDisabledMetaNames = new String[]
	{
			"actionID",
			"analyzeFirst",
			"Cargo.filelist",
			"cargoRequest",
			"connectID",
			"fileCount",
			"fileID",
			"fileNames",
			"initCaller",
			"internalUploadTempFolder",
			"jobID",
			"loginName",
			"loginPassword",
			"profileID",
			"returnForDialog",
			"sid",
			"suid",
			"paid",
			"startAtAction",
			"waitForThumbnail"
	};
	public static final String EXECUTION_BEFORE_FORM_SHOW = "beforeFormShow";
	public static final String EXECUTION_AFTER_FORM_SEND = "afterFormSend";
	public static final String EXECUTION_ON_EXISTING_JOB_UPDATE = "onExistingJobUpdate";
	public static final String NOTIFICATION_KEY_ID = "notificationKeyID";
	public static final String ERROR_NO_SESSION = "noSession";
	public static final String ERROR_MAX_SEARCH_COUNT = "maxSearchCount";
	public static final String ERROR_API_VERSION = "API version mismatch";
	public static final String COLOR_RESPONSE = "#0000ce";
	public static final String USER_UID_PROFILE_PREVIEW = "C455P33288923-554324-j54434-hhter5-kkejr4";
	public static final int PREFLIGHT_NOT_PERFORMED = 0;
	public static final int PREFLIGHT_ERROR = -1;
	public static final int PREFLIGHT_SYSTEM_ERROR = -2;
	public static final int PREFLIGHT_WARNING = -10;
	public static final int PREFLIGHT_OK = 1;
	public static final String TOPIC_GROUP_MESSAGE = "CargoSystemMessageQueue.group.";
	public static final String TOPIC_SESSION_MESSAGE = "CargoSystemMessageQueue.session.";
	public static final String TOPIC_SYSTEM_MESSAGE = "CargoSystemMessageQueue";
	public static final String TOPIC_USER_MESSAGE = "CargoSystemMessageQueue.user.";
	public static final String  HTML_LOG_FILE_HEAD = 	"<HTML>\n" +
																										"<HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><style type=\"text/css\">" + "\n" +
																										"body,td,th {" + "\n" +
																										"font-family: Verdana, Geneva, sans-serif;" + "\n" +
																										"font-size: 10px;" + "\n" +
																										"}" + "\n" +
																										".exception {" + "\n" +
																										"color: #aa0000;" + "\n" +
																										"font-weight: bold;" + "\n" +
																										"}" + "\n" +
																										".severe {" + "\n" +
																										"color: #ff0000;" + "\n" +
																										"font-weight: bolder;" + "\n" +
																										"}" + "\n" +
																										".warning {" + "\n" +
																										"color: #aaaa00;" + "\n" +
																										"font-weight: bold;" + "\n" +
																										"}" + "\n" +
																										".info {" + "\n" +
																										"}" + "\n" +
																										".fine,.finer,.finest {" + "\n" +
																										"color: #898989;" + "\n" +
																										"font-style: italic;" + "\n" +
																										"}" + "\n" +
																										".imageInfo {" + "\n" +
																										"color: #009cff;" + "\n" +
																										"}" + "\n" +
																										"</style></HEAD>\n" +
																										"<BODY>\n";
	public static final String MACRO_IM_SOURCE = "%IM_SOURCE%";
	public static final String MACRO_IM_DESTINATION = "%IM_DESTINATION%";
	
	
	public static String changedMetaToHTMLTable(Map<Integer, String[]> changedMeta)
	{
		StringBuffer str = new StringBuffer();
		
		str.append("<table class=\"table table-sm table-striped\"><thead><tr><th>ID</th><th>Old value</th><th>New value</th></tr></thead><tbody>");
		
		for(Integer iMID : changedMeta.keySet())
			str
			.append("<tr><td>")
			.append(iMID)
			.append("</td><td>")
			.append(LUtil.string2safeXMLLog(changedMeta.get(iMID)[0]))
			.append("</td><td>")
			.append(LUtil.string2safeXMLLog(changedMeta.get(iMID)[1]))
			.append("</td></tr>");

		str.append("</tbody></table>");
		
		return str.toString();
	}
	
	/*
	 * Check if a job passes the search conditions of the filter.
	 * 
	 * 		Return: 	NO_PASS if any condition fails
	 * 								or 
	 * 						if the job has no files and empty jobs are not allowed,
	 * 						otherwise PASS or IGNORED (no condition applied)
	 */
	public static ConditionResult checkFilter(LogListener logger, CargoFilter filter, ICargoFileItem fileSource, Job job, CargoFile fileCargo, User user, Map<String, Object> hsBucket, Map<String, String> mapMeta, boolean fAllowEmptyJobs)
	{
		List<ICargoSearchCondition> lstCondition = null;
		ConditionResult res = ConditionResult.IGNORED;
		
		try {
			lstCondition = filter == null ? null : getCargoSearchConditions(logger, LUtil.string2Element(filter.getRestrictionXML()), fileSource, job, fileCargo, user, hsBucket, mapMeta);
		} catch (IOException e) {
			// Report on error
			if(logger != null &&logger.isLogging(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Could not parse filter setup", e);
			}
		} catch (XPathExpressionException e) {
			// Report on error
			if(logger != null &&logger.isLogging(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Could not parse filter setup", e);
			}
		} catch (IllegalArgumentException e) {
			// Report on error
			if(logger != null &&logger.isLogging(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Could not parse filter setup", e);
			}
		}
		// Check if there is a job search setup at all
		int iM = lstCondition == null ? 0 : lstCondition.size();
		for(int i = 0; i < iM; i++)
		{
			switch(lstCondition.get(i).checkCondition(job, fileCargo)) 
			{
			case PASS:
				res = ConditionResult.PASS;
				break;
				
			case NO_PASS:
				res = ConditionResult.NO_PASS;
				break;
			}
			if(res == ConditionResult.NO_PASS) break;
		}
		
		if((res == ConditionResult.IGNORED || res == ConditionResult.PASS) && (!fAllowEmptyJobs && job.getFileCount() == 0))
			res = ConditionResult.NO_PASS;
		
		lstCondition = null;
		
		return res;
	}
	
	public static boolean checkMetadataName(String strName)
	{
		boolean fSuccess = true;
		
		int iM = mrgstrDisabledMetaNames.length;
		for(int i = 0; i < iM; i++)
			if(mrgstrDisabledMetaNames[i].equalsIgnoreCase(strName))
			{
				fSuccess = false;
				break;
			}
		
		return fSuccess;
	}

	/**
	 * Converts old action metadata setup to the new style
	 * 
	 * @param strOldValue - Old metadata setup
	 * @return New metadata setup
	 * 
	 * @throws IOException Failed in parsing metadata value model as XML
	 * @throws XPathExpressionException XPath error in parsing metadata value model as XML
	 * @throws IllegalArgumentException Incorrect string argument why calling XPath
	 * 
	 */
	public static String convertCargoActionMetadataSetup(String strOldValue) throws IOException, XPathExpressionException, IllegalArgumentException
	{
		Document doc = LUtil.getXMLDocument("<root>" + strOldValue + "</root>");
		Element elRoot = doc.getDocumentElement();
		NodeList lst = null;
		StringBuffer strResult = new StringBuffer();
		int iM, i;
		String strKey = null;
		String strValue = null;
		MetadataModel meta = null;
		
		lst = (NodeList)LUtil.getXPathResult(elRoot, "./restrictionRow/value/nameValueItem", null, XPathConstants.NODESET);
		iM = lst == null ? 0 : lst.getLength();
		for(i = 0; i < iM; i++)
		{
			strKey = (String)LUtil.getXPathResult((Element)lst.item(i), "./nv-name", null, XPathConstants.STRING);
			meta = CargoUtil.getMetadataWithName(strKey);
			strValue = (String)LUtil.getXPathResult((Element)lst.item(i), "./nv-value", null, XPathConstants.STRING);
			if(meta == null)
			{
				LUtil.log(Level.WARNING, "Converting action metadata setup failed in finding metadata for name <b>" + strKey + "</b>");
				continue;
			}
			strResult
			.append("<dynamicRow>")
				.append("<meta id=\"").append(meta.getSystemID()).append("\">")
					.append("<valueSetup>")
						.append("<textValue><![CDATA[").append(strValue).append("]]></textValue>")
					.append("</valueSetup>")
				.append("</meta>")
			.append("</dynamicRow>");
		}
		
		if(strResult.length() > 0)
		{
			strResult.insert(0, "<dynamicDataList>");
			strResult.append("</dynamicDataList>");
		}
		
		doc = null;
		elRoot = null;
		lst = null;
		strKey = null;
		strValue = null;
		meta = null;
		
		return strResult.toString();
	}

/**
	 * Convert old comparison symbol to new, e.g. 'contains' to .X.
	 * 
	 * @param strOldComparison - Old comparison symbol
	 * @return New comparison symbol
	 */
	public static String convertComparison(String strOldComparison)
	{
		if("equals".equals(strOldComparison))
			return "==";
		else if("contains".equals(strOldComparison))
			return ".X.";
		else if("startsWith".equals(strOldComparison))
			return "X..";
		else if("endsWith".equals(strOldComparison))
			return "..X";
		else
			return strOldComparison;
	}
	
	/*
	 * Function to convert old filtered action tree setup to new filtered actions setup.
	 */
	public static String convertFilterActionTreeToFilteredActions(String strOld)
	{
		StringBuffer strNew = new StringBuffer(strOld == null ? "" : strOld);
		StringBuffer strTmp = new StringBuffer();
		Element elRoot = null;
		NodeList lstID = null;
		String strID = null;
		int iIndexStart = strNew.indexOf("<filterActionTree>");
		int iIndexEnd = iIndexStart >= 0 ? strNew.indexOf("</filterActionTree>", iIndexStart) + "</filterActionTree>".length() : -1;
		int iM, i;

		while(iIndexStart >= 0)
		{
			strTmp.setLength(0);
			strTmp.append(strNew.substring(iIndexStart, iIndexEnd));
			elRoot = LUtil.string2Element(strTmp.toString());
			strTmp.setLength(0);
			
			try {
				lstID = (NodeList)(elRoot == null ? null : LUtil.getXPathResult(elRoot, "//systemData", null, XPathConstants.NODESET));
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			iM = lstID == null ? 0 : lstID.getLength();
			for(i = 0; i < iM; i++)
				try {
					strID = (String)LUtil.getXPathResult((Element)lstID.item(i), "./@id", null, XPathConstants.STRING);
					strTmp
						.append("<filteredAction type=\"")
							.append("actionSet")
						.append("\"><actionset id=\"")
							.append(strID)
						.append("\" /></filteredAction>");
				} catch (XPathExpressionException e1) {
					e1.printStackTrace();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				}
			
			if(strTmp.length() > 0)
			{
				strTmp.insert(0, "<root>");
				strTmp.append("</root>");
			}
			
			strNew.replace(iIndexStart, iIndexEnd, strTmp.toString());

			iIndexStart = strNew.indexOf("<filterActionTree>");
			iIndexEnd = iIndexStart >= 0 ? strNew.indexOf("</filterActionTree>", iIndexStart) + "</filterActionTree>".length() : -1;
		}

		strTmp = null;
		elRoot = null;
		lstID = null;
		strID = null;
		
		return strNew.toString();
	}
	
	/**
	 * Converts old filter setup xml data (restriction rows) to the current filter setup.
	 * 
	 * @param strXMLOld - Old filter setup
	 * @return New filter setup
	 * 
	 * @throws IOException Failed in parsing metadata value model as XML
	 * @throws XPathExpressionException XPath error in parsing metadata value model as XML
	 * @throws IllegalArgumentException Incorrect string argument why calling XPath
	 * 
	 */
	public static final String convertOldFilterSetup(String strXMLOld) throws IOException, XPathExpressionException, IllegalArgumentException
	{
		Document doc = null;
		Element elRoot = null;
		Element elTmp = null;
		NodeList lstRow = null;
		StringBuffer str = new StringBuffer();
		int iM, i;
		String strIDTmp = null;
		Element elValue = null;
		NodeList lstTmp = null;
		int jM, j;
		String strTmp = null;
		
		doc = LUtil.getXMLDocument("<root>" + strXMLOld + "</root>");
		elRoot = doc.getDocumentElement();
		
		lstRow = LUtil.getChildElementsByTagName(elRoot, "restrictionRow");
		
		str.append("<cargoParameters>");	
		
		iM = lstRow == null ? 0 : lstRow.getLength();
		for(i = 0; i < iM; i++)
		{
			elTmp = (Element)lstRow.item(i);
			
			strIDTmp = LUtil.getNodeAttribute(elTmp, "id");
			if("status".equals(strIDTmp))
				strIDTmp = "jobStatus"; // Old setups use "status" for the job status type
			
			elValue = (Element)LUtil.getChildElementsByTagName(elTmp, "value").item(0);
				
			str.append("<dynamicRow>");
				str.append("<cargoSearchSetup type=\"").append(strIDTmp).append("\" >");
				str.append("<dynamicRow>");
				
				if("jobProperty".equals(strIDTmp))
				{
					str.append("<jobMeta id=\"");
					strTmp = LUtil.getXPathResult(elValue, "jobMetaRestriction/id", null, XPathConstants.STRING).toString();
					str.append(strTmp);
					str.append("\" >");
					str.append("<metaValueList>");
					
					lstTmp = (NodeList)LUtil.getXPathResult(elValue, "jobMetaRestriction/jobMetaList/restrictionRow", null, XPathConstants.NODESET);
					str.append("<dynamicDataList>");
					jM = lstTmp == null ? 0 : lstTmp.getLength();
					for(j = 0; j < jM; j++)
					{
						elTmp = (Element)lstTmp.item(j);
						
						str.append("<dynamicRow>");
							str.append("<propertyValue comparison=\"");
							strTmp = LUtil.getXPathResult(elTmp, "value/jobMeta/@comparison", null, XPathConstants.STRING).toString();
							str.append(strTmp);
							str.append("\" ><![CDATA[");
							strTmp = LUtil.getXPathResult(elTmp, "value/jobMeta", null, XPathConstants.STRING).toString();
							str.append(strTmp);
							str.append("]]></propertyValue>");
						str.append("</dynamicRow>");
					}
					str.append("</dynamicDataList>");
					
					str.append("</metaValueList>");
					str.append("</jobMeta>");
				}
				else if("jobStatus".equals(strIDTmp))
				{
					str.append("<jobStatusList>");
					str.append("<dynamicDataList>");
						str.append("<dynamicRow>");
						strTmp = LUtil.getXPathResult(elValue, "text", null, XPathConstants.STRING).toString();
						str.append("<jobStatus id=\"").append(strTmp).append("\" />");
						str.append("</dynamicRow>");
					str.append("</dynamicDataList>");
					str.append("</jobStatusList>");
				}
				else
				{
					str.append("<macroText><![CDATA[");
					strTmp = LUtil.getXPathResult(elValue, "text", null, XPathConstants.STRING).toString();
					str.append(strTmp);
					str.append("]]></macroText>");
				}
				
				str.append("</dynamicRow>");
				str.append("</cargoSearchSetup>");
			str.append("</dynamicRow>");
		}
		
		str.append("</cargoParameters>");
		
		doc = null;
		elRoot = null;
		elTmp = null;
		lstRow = null;
		strIDTmp = null;
		elValue = null;
		lstTmp = null;
		strTmp  = null;
		
		return str.toString();
	}
	
	/**
	 * Converts filter setup xml data from Cargo version 2.8.x (cargoSearchSetup) to the current filter setup
	 * 
	 * @param strXMLOld - Old filter setup
	 * @return New filter setup
	 * 
	 * @throws IOException Failed in parsing metadata value model as XML
	 * @throws XPathExpressionException XPath error in parsing metadata value model as XML
	 * @throws IllegalArgumentException Incorrect string argument why calling XPath
	 * 
	 */
	public static final String convertOldFilterSetup28(String strXMLOld) throws IOException, XPathExpressionException, IllegalArgumentException
	{
		Document docNew = null;
		Element elNewRow1 = null;
		Element elNewCargoFilterSetup = null;
		Element elNewCargoSearchRow = null;
		Element elNewTmpSetup = null;
		Element elNewTmp2 = null;
		Element elStatus = null;
		Element elTmp = null;
		NodeList lstRow = null;
		String strIDTmp = null;
		NodeList lstTmp = null;
		String strTmp = null;
		MetadataModel metaTmp = null;
		
		docNew = LUtil.createXMLDocument();
		elTmp = LUtil.string2Element(strXMLOld);
		
		strIDTmp = (String)LUtil.getXPathResult(elTmp, "./cargoSearchSetup/@type", null, XPathConstants.STRING);
		if("status".equals(strIDTmp))
			strIDTmp = "jobStatus"; // Old setups use "status" for the job status type
		
		elNewRow1 = docNew.createElement("dynamicRow");
		docNew.appendChild(elNewRow1);
		
			elNewCargoFilterSetup = docNew.createElement("cargoFilterSetup");
			elNewCargoFilterSetup.setAttribute("type", strIDTmp);
			elNewRow1.appendChild(elNewCargoFilterSetup);
			
				if("jobProperty".equals(strIDTmp))
				{
					elNewCargoSearchRow = docNew.createElement("dynamicRow");
					elNewCargoFilterSetup.appendChild(elNewCargoSearchRow);
					
					strTmp = (String)LUtil.getXPathResult(elTmp, "//jobPropertyID", null, XPathConstants.STRING);
					metaTmp = CargoUtil.getMetadataWithName(strTmp);
					elNewTmpSetup = docNew.createElement("jobMeta");
					elNewTmpSetup.setAttribute("id", metaTmp == null ? "-1" : "" + metaTmp.getSystemID());
					elNewCargoSearchRow.appendChild(elNewTmpSetup);
					
					elNewTmp2 = docNew.createElement("metaValueList");
					elNewTmpSetup.appendChild(elNewTmp2);
					
					elTmp = (Element)LUtil.getXPathResult(elTmp, "//jobPropertyValueList/dynamicDataList", null, XPathConstants.NODE);
					elTmp = (Element)docNew.importNode(elTmp, true);
					elNewTmp2.appendChild(elTmp);
				}
				else if("fileProperty".equals(strIDTmp))
				{
					elNewCargoSearchRow = docNew.createElement("dynamicRow");
					elNewCargoFilterSetup.appendChild(elNewCargoSearchRow);
					
					strTmp = (String)LUtil.getXPathResult(elTmp, "//filePropertyID", null, XPathConstants.STRING);
					metaTmp = CargoUtil.getMetadataWithName(strTmp);
					elNewTmpSetup = docNew.createElement("fileMeta");
					elNewTmpSetup.setAttribute("id", metaTmp == null ? "-1" : "" + metaTmp.getSystemID());
					elNewCargoSearchRow.appendChild(elNewTmpSetup);
					
					elNewTmp2 = docNew.createElement("metaValueList");
					elNewTmpSetup.appendChild(elNewTmp2);
					
					elTmp = (Element)LUtil.getXPathResult(elTmp, "//filePropertyValueList/dynamicDataList", null, XPathConstants.NODE);
					elTmp = (Element)docNew.importNode(elTmp, true);
					elNewTmp2.appendChild(elTmp);
				}
				else if("jobStatus".equals(strIDTmp))
				{
					elTmp = (Element)LUtil.getXPathResult(elTmp, "./cargoSearchSetup/*[1]", null, XPathConstants.NODE);
					elTmp = (Element)docNew.importNode(elTmp, true);
					elNewCargoFilterSetup.appendChild(elTmp);
					
					elStatus = (Element)LUtil.getXPathResult(elTmp, "//jobStatus", null, XPathConstants.NODE);
					strTmp = (String)LUtil.getXPathResult(elTmp, "//jobStatus/../@invert", null, XPathConstants.STRING);
					elStatus.setAttribute("invert", strTmp);
				}
				else if("fileStatus".equals(strIDTmp))
				{
					elTmp = (Element)LUtil.getXPathResult(elTmp, "./cargoSearchSetup/*[1]", null, XPathConstants.NODE);
					elTmp = (Element)docNew.importNode(elTmp, true);
					elNewCargoFilterSetup.appendChild(elTmp);
					
					elStatus = (Element)LUtil.getXPathResult(elTmp, "//fileStatus", null, XPathConstants.NODE);
					strTmp = (String)LUtil.getXPathResult(elTmp, "//fileStatus/../@invert", null, XPathConstants.STRING);
					elStatus.setAttribute("invert", strTmp);
				}
				else
				{
					elTmp = (Element)LUtil.getXPathResult(elTmp, "./cargoSearchSetup/*[1]", null, XPathConstants.NODE);
					if(elTmp == null)
					{
						// Unexpected error
						try {
							LUtil.log(Level.WARNING, "Strange occurance when converting old filter setup from Cargo version 2.8.x. Could not find any element for cargoSearchSetup in XML: " + LUtil.string2safeXMLLog(LUtil.formatXML(elTmp)));
						} catch (TransformerException e) {
							LUtil.log(Level.SEVERE, "Error when converting old filter setup. Could not find any element for cargoSearchSetup", e);
						}
					}
					else
					{
						elTmp = (Element)docNew.importNode(elTmp, true);
						elNewCargoFilterSetup.appendChild(elTmp);
					}
				}
			
		String strResult = strXMLOld;
		
		try {
			strResult = LUtil.formatXML(docNew);
		} catch (TransformerException e) {
			LUtil.log(Level.SEVERE, "Error when converting old filter setup", e);
		}
		
		elTmp = null;
		lstRow = null;
		strIDTmp = null;
		strTmp  = null;
		lstTmp = null;
		metaTmp = null;
		
		return strResult;
	}
	
	/**
	 * Create default preview call for ImageMagick.
	 * 
	 * @return String with default preview call
	 */
	public static final String createDefaultPreviewCall()
	{
		StringBuffer str = new StringBuffer();

		str.append("-colorspace sRGB -quality 80 %IM_SOURCE% %IM_DESTINATION%");
		
		return str.toString();
	}
	
	/**
	 * Create default thumbnail call for ImageMagick
	 *
	 * @return String with default thumbnail call
	 */
	public static final String createDefaultThumbnailCall()
	{
		StringBuffer str = new StringBuffer();

		str.append("-colorspace sRGB -quality 50 -flatten %IM_SOURCE%[0] %IM_DESTINATION%");
		
		return str.toString();
	}
	
	/**
	 * <b>NOTE! DEPRECATED</b>
	 * <p>
	 * Create Map object with meta data from XML
	 * 
	 * @param strXML - XML-data with metadata setup
	 * @return Map containing the XML-data, key=value of the "key" attribute, value=value to set for metadata
	 * @throws IOException Failed in parsing metadata value model as XML
	 */
	@Deprecated
	public static final Map<String, String> createUnsortedMetaFromXML(String strXML) throws IOException
	{
		Map<String, String> hsMeta = new SetupMap<>();
	Document doc = null;
	Element elRoot = null;
	NodeList lstItems = null;
	int iM, i;
	Node elTmp = null;
	String strKey = null;
	String strValue = null;
	
		try {
			doc = strXML == null ? null : LUtil.getXMLDocument(strXML.replaceAll("& ", "&amp; ").replaceAll("&quote;", "\""));
		} catch (Exception e)
		{
			// XML may contain "odd" unicode characters that should not be included
			strXML = strXML == null ? null : CargoUtil.removeOddUTFCharacters(strXML);
			
			doc = strXML == null ? null : LUtil.getXMLDocument(strXML.replaceAll("& ", "&amp; ").replaceAll("&quote;", "\""));
		}
	
		if(doc == null) throw new IOException("Can not create XML document");
		elRoot = doc == null ? null : doc.getDocumentElement();
		lstItems = elRoot == null ? null : elRoot.getChildNodes();
	
		iM = lstItems == null ? 0 : lstItems.getLength();
		for(i = 0; i < iM; i++)
		{
			elTmp = lstItems.item(i);
			if(elTmp != null)
			{
				strKey = LUtil.getNodeAttribute(elTmp, "key");
				if(strKey != null)
				{
					strValue = LUtil.getNodeValue(elTmp);
					hsMeta.put(strKey, strValue == null ? "" : strValue.replaceAll("&amp; ", "& "));
				}
			}
		}
		
		doc = null;
		elRoot = null;
		lstItems = null;
		elTmp = null;
		strKey = null;
		strValue = null;
		
		return hsMeta;
	}
	
	/**
	 * Fix SQL search value to avoid SQL injection, mainly '% characters and other weired ASCII control characters
	 * 
	 * @param str String to fix - Not using the SQL statement in any way, only the search part
	 * @return String Fixed search string
	 */
	public static String fixDatabaseSearchValue(String str, boolean fMySQL)
	{
		char[] rgch = str == null ? new char[0] : str.toCharArray();
		// Values to replace
		char[] rgchToFix = new char[]
		{
				"'".charAt(0), "%".charAt(0), "\000".charAt(0), "\001".charAt(0), "\002".charAt(0), "\003".charAt(0),
				"\004".charAt(0), "\005".charAt(0), "\006".charAt(0), "\007".charAt(0), "\010".charAt(0), "\013".charAt(0),
				"\014".charAt(0), "\016".charAt(0), "\017".charAt(0), "\020".charAt(0), "\021".charAt(0), "\022".charAt(0), 
				"\023".charAt(0), "\024".charAt(0), "\025".charAt(0), "\026".charAt(0), "\027".charAt(0), "\030".charAt(0), 
				"\031".charAt(0), "\032".charAt(0), "\033".charAt(0), "\034".charAt(0), "\035".charAt(0), "\036".charAt(0), 
				"\037".charAt(0),	"\177".charAt(0), "\\".charAt(0)
		};
		// Correct values
		String[] rgchFixed = new String[] {
																				fMySQL ? "\\'" : "''", "\\%", "", "", "", "", "", "", "", "", "", "", 
																				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
																				fMySQL ? "\\\\" : "\\"
																			};
		int iM = rgch.length;
		int i, j, jM;
		boolean fFound = false;
		StringBuffer strResult = new StringBuffer();
		
		for(i = 0; i < iM; i++) 
		{
			fFound = false;
			jM = rgchToFix.length;
			for(j = 0; j < jM; j++) 
				if(rgch[i] == rgchToFix[j]) 
				{
					strResult.append(rgchFixed[j]);
					fFound = true;
					break;
				}
			if(!fFound) strResult.append(rgch[i]);
		}
		
		rgch = null;
		
		return strResult.toString();
	}
	
	public static final String fixPath(String strPath)
	{
		if(strPath == null) return null;
		
		StringBuffer strResult = new StringBuffer();
		int i, iM;
		char chWinSlash = "\\".charAt(0);

		iM = strPath.length();
		for(i = 0; i < iM; i++)
		{
			if(strPath.charAt(i) == chWinSlash)
				strResult.append("/");
			else
				strResult.append(strPath.charAt(i));
		}
		
		return strResult.toString();
	}
	
	public static final String formatActionSetInitialBucketData(Map<String, String> hs)
	{
		StringBuffer str = new StringBuffer();
		Iterator<String> enm = hs == null ? null : hs.keySet().iterator();
		String strKey = null;
		String strValue = null;
		
		str.append("<bucketData>");
		while(enm != null && enm.hasNext())
		{
			strKey = enm.next();
			strValue = hs.get(strKey);
			str.append("<bucketKeyValuePair>");
				str.append("<key><![CDATA[").append(strKey).append("]]></key>");
				str.append("<value><![CDATA[").append(strValue).append("]]></value>");
			str.append("</bucketKeyValuePair>");
		}
		str.append("</bucketData>");
		
		enm = null;
		strKey = null;
		strValue = null;
		
		return str.toString();
	}
	
	public static final String formatActionSetRequiredFields(List<String> lst)
	{
		StringBuffer str = new StringBuffer();
		int i, iM;
		
		str.append("<requiredFields>");
		iM = lst == null ? 0 : lst.size();
		for(i = 0; i < iM; i++)
			str.append("<requiredField><![CDATA[").append(lst.get(i)).append("]]></requiredField>");
		str.append("</requiredFields>");
		
		return str.toString();
	}

	public static final String formatActionSetup(Map<String, String> hs)
	{
		StringBuffer str = new StringBuffer();
		Iterator<String> enm = hs == null ? null : hs.keySet().iterator();
		String strKey = null;
		String strValue = null;
		
		str.append("<ActionSetup><actionPropertyList>");
		while(enm != null && enm.hasNext())
		{
			strKey = enm.next();
			strValue = hs.get(strKey);
			str.append("<property>");
				str.append("<key><![CDATA[").append(strKey).append("]]></key>");
				str.append("<value><![CDATA[");
				try {
					str.append(LUtil.encodeCDATA(strValue));
				} catch (Exception e) {
					throw new RuntimeException("Could not encode action data to CDATA: " + e.getMessage());
				}
				str.append("]]></value>");
			str.append("</property>");
		}
		
		str.append("</actionPropertyList></ActionSetup>");
		
		enm = null;
		strKey = null;
		strValue = null;
		
		return str.toString();
	}
	
	/*
	 * Create general XML setup data
	 */
	public static final String formatGeneralSetupXML(Map<String, String> hs, String strTagName)
	{
		StringBuffer strResult = new StringBuffer();
		Iterator<String> enm = null;
		
		String strKey = null;
		
		strResult.append("<").append(strTagName).append(">");
		
		enm = hs == null ? null : hs.keySet().iterator();
		while(enm != null && enm.hasNext())
		{
			strKey = enm.next();
			strResult.append("<").append(strKey).append("><![CDATA[");
			strResult.append(hs.get(strKey));
			strResult.append("]]></").append(strKey).append(">");
		}
		
		strResult.append("</").append(strTagName).append(">");
		
		enm = null;
		strKey = null;
		
		return strResult.toString();
	}
	
	/*
	 * Create list XML setup
	 */
	public static final String formatList(List<?> lst)
	{
		StringBuffer str = new StringBuffer();
		int i, iM;

		str.append("<listValues>");
		
		iM = lst == null ? 0 : lst.size();
		for(i = 0; i < iM; i++)
			str.append("<item><![CDATA[").append(lst.get(i)).append("]]></item>");
		
		str.append("</listValues>");
		
		return str.toString();
	}
	
	public static String formatProfileActions(List<Map<String, String>> lstAction)
	{
		StringBuffer strResult = new StringBuffer();
		Iterator<String> enm = null;
		String strKey = null;
		
		strResult.append("<profileActionList>");
		
		for(Map<String, String> mapTmp : lstAction)
		{
			strResult.append("\n\t<profileAction>");
			enm = mapTmp == null ? null : mapTmp.keySet().iterator();
			while(enm != null && enm.hasNext())
			{
				strKey = enm.next();
				strResult.append("\n\t\t<actionProp key=\"").append(strKey).append("\"><![CDATA[");
				strResult.append(LUtil.encodeCDATA(mapTmp.get(strKey)));
				strResult.append("]]></actionProp>");
			}
			strResult.append("\n\t</profileAction>");
		}
		
		strResult.append("\n</profileActionList>");
		
		enm = null;
		strKey = null;
		
		return strResult.toString();
	}
	
	public static final String formatUserContactInformation(List<UserContact> lst)
	{
		StringBuffer str = new StringBuffer();
		
		str.append("<UserContactInformation><contactList>");
		for(UserContact uc : lst)
		{
			str.append("<ucdata>");
			str.append(uc.toXML());
			str.append("</ucdata>");
		}
		str.append("</contactList></UserContactInformation>");
		
		return str.toString();
	}
	
	public static final String formatUserProperties(Map<String, String> hs)
	{
		StringBuffer str = new StringBuffer();
		Iterator<String> enm = hs == null ? null : hs.keySet().iterator();
		String strKey = null;
		String strValue = null;
		
		str.append("<UserProperties><userPropertyList>");
		while(enm != null && enm.hasNext())
		{
			strKey = enm.next();
			strValue = hs.get(strKey);
			str.append("<property>");
				str.append("<key><![CDATA[").append(strKey).append("]]></key>");
				str.append("<value><![CDATA[").append(LUtil.encodeCDATA(strValue)).append("]]></value>");
			str.append("</property>");
		}
		
		str.append("</userPropertyList></UserProperties>");
		
		enm = null;
		strKey = null;
		strValue = null;
		
		return str.toString();
	}
	
	public static final AdvancedMacroParser getAdvancedMacroParser()
	{
		return mMacroParserAdvanced;
	}
	
	@SuppressWarnings("unchecked")
	public static List<DropboxApp> getAllDropboxApp()
	{
		return (List<DropboxApp>)LUtil.get("Cargo.dropboxApp");
	}
	
	@SuppressWarnings("unchecked")
	public static List<Status> getAllFileStatus()
	{
		return (List<Status>)LUtil.get("Cargo.fileStatus");
	}
	
	@SuppressWarnings("unchecked")
	public static List<Status> getAllJobStatus()
	{
		return (List<Status>)LUtil.get("Cargo.jobStatus");
	}
	
	@SuppressWarnings("unchecked")
	public static List<MetadataModel> getAllMetadata() 
	{
		return (List<MetadataModel>)LUtil.get("Cargo.metadata");
	}
	
	public static List<Profile> getAllProfiles()
	{
		return (List<Profile>)LUtil.get("Cargo.profile");
	}

	public static final String getBroadcastTopicGroupMessage(Group grp)
	{
		return TOPIC_GROUP_MESSAGE + grp.getSystemID();
	}

	public static final String getBroadcastTopicSessionMessage(String strSessionID)
	{
		return TOPIC_SESSION_MESSAGE + strSessionID;
	}

	public static final String getBroadcastTopicSystemMessage()
	{
		return TOPIC_SYSTEM_MESSAGE;
	}

	public static final String getBroadcastTopicUserMessage(User user)
	{
		return TOPIC_USER_MESSAGE + user.getSystemID();
	}

	/*
	 * Returns all search conditions parsed from XML filter setup
	 */
	public static final List<ICargoSearchCondition> getCargoSearchConditions(LogListener logger, Element elSetupXML, ICargoFileItem fileSource, Job job, CargoFile file, User user, Map<String, Object> hsBucket, Map<String, String> hsMeta) throws IOException, NullPointerException, XPathExpressionException
	{
		List<ICargoSearchCondition> lstCondition = new ArrayList<>();
		ComplexConditionOr conditionOr = null;
		List<Map<String, String>> vhsTmp = null;
		List<Map<String, Object>> vhsRows = null;
		int iM1, i;
		int iM2, i2;
		String strType = null;
		String strTypeSetup = null;
		Map<String, Object> hsSetupTmpObject = null;
		Map<String, String> hsSetupTmpString = null;
		String strMetaComparison = null;
		String strMetaTT = null;
		MetadataModel metaTmp = null;
		String strTmpValue = null;
		AdvancedMacroParser parser = CargoUtil.getAdvancedMacroParser();
		
		vhsTmp = CargoCallModel.parseParameters(elSetupXML);
		
		if(logger != null && logger.isLogging(Level.FINER))
			logger.log(Level.FINER, "Fills Cargo search parameters: " + (vhsTmp == null ? "no setup" : "" + vhsTmp.size() + " number of filters"));

		iM1 = vhsTmp == null ? 0 : vhsTmp.size();
		for(i = 0; i < iM1; i++)
		{
			strType = vhsTmp.get(i).get("type");
			strTypeSetup = vhsTmp.get(i).get("typeSetup");
			if(logger != null && logger.isLogging(Level.FINER))
				logger.log(Level.FINER, "Filter " + (i + 1) + ": " + strType + ", setup: " + LUtil.string2safeXMLLog(strTypeSetup));
			
			if("connectID".equals(strType))
			{
				strTmpValue = LUtil.getNodeValue(LUtil.getChildElementsByTagName(LUtil.string2Element(strTypeSetup), "macroText").item(0));
				strTmpValue = parser.parseMacroText(logger, strTmpValue, fileSource, hsBucket, hsMeta, job, file, user);
				if(strTmpValue.length() > 0) lstCondition.add(new ConditionConnectID(strTmpValue));
			}
			else if("jobProperty".equals(strType))
			{
				hsSetupTmpObject = CargoUtil.parseJobMetaSetup(strTypeSetup);
				metaTmp = (MetadataModel)hsSetupTmpObject.get("metadata");
				
				if(metaTmp == null || !metaTmp.isJobMeta())
				{
					if(logger != null && logger.isLogging(Level.WARNING)) logger.log(Level.WARNING, "Metadata for <b>" + LUtil.string2safeXMLLog(strTypeSetup) + "</b> could not be found");
					continue;
				}
				
				vhsRows = LUtil.getDynamicRows((Element)hsSetupTmpObject.get("metaValueElement"));
				conditionOr = new ComplexConditionOr();
				lstCondition.add(conditionOr);
				
				iM2 = vhsRows == null ? 0 : vhsRows.size();
				for(i2 = 0; i2 < iM2; i2++)
				{
					hsSetupTmpString = CargoUtil.parsePropertySetup((Element)vhsRows.get(i2).get("rowElement"));
					strMetaComparison = hsSetupTmpString.get("comparison");
					strMetaTT = hsSetupTmpString.get("propertyValue");
					strMetaTT = parser.parseMacroText(logger, strMetaTT, fileSource, hsBucket, hsMeta, job, file, user);
					
					conditionOr.addCondition(new ConditionJobMetaSingle(metaTmp, strMetaComparison, strMetaTT));
				}
			}
			else if("fileProperty".equals(strType))
			{
				hsSetupTmpObject = CargoUtil.parseFileMetaSetup(strTypeSetup);
				metaTmp = (MetadataModel)hsSetupTmpObject.get("metadata");
				
				if(metaTmp == null || !metaTmp.isFileMeta())
				{
					if(logger != null && logger.isLogging(Level.WARNING)) logger.log(Level.WARNING, "Metadata for <b>" + LUtil.string2safeXMLLog(strTypeSetup) + "</b> could not be found");
					continue;
				}

				vhsRows = LUtil.getDynamicRows((Element)hsSetupTmpObject.get("metaValueElement"));
				conditionOr = new ComplexConditionOr();
				lstCondition.add(conditionOr);
				
				iM2 = vhsRows == null ? 0 : vhsRows.size();
				for(i2 = 0; i2 < iM2; i2++)
				{
					hsSetupTmpString = CargoUtil.parsePropertySetup((Element)vhsRows.get(i2).get("rowElement"));
					strMetaComparison = hsSetupTmpString.get("comparison");
					strMetaTT = hsSetupTmpString.get("propertyValue");
					strMetaTT = parser.parseMacroText(logger, strMetaTT, fileSource, hsBucket, hsMeta, job, file, user);
					
					conditionOr.addCondition(new ConditionFileMetaSingle(metaTmp, strMetaComparison, strMetaTT));
				}
			}
			else if("jobStatus".equals(strType))
			{
				hsSetupTmpObject = CargoUtil.parseCargoJobStatusesSetup(strTypeSetup);
				vhsRows = LUtil.getDynamicRows((Element)hsSetupTmpObject.get("jobStatusListElement"));
				conditionOr = new ComplexConditionOr();
				lstCondition.add(conditionOr);
				
				iM2 = vhsRows == null ? 0 : vhsRows.size();
				for(i2 = 0; i2 < iM2; i2++)
				{
					hsSetupTmpString = CargoUtil.parseCargoJobStatusSetup((Element)vhsRows.get(i2).get("rowElement"));
					strTmpValue = hsSetupTmpString.get("jobStatusID");
					if(strTmpValue == null || strTmpValue.length() < 1)
						strTmpValue = hsSetupTmpString.get("jobStatusValue");
					strTmpValue = parser.parseMacroText(logger, strTmpValue, fileSource, hsBucket, hsMeta, job, file, user);
					if(strTmpValue.length() > 0) conditionOr.addCondition(new ConditionJobStatusID(strTmpValue, "true".equals(hsSetupTmpString.get("invert"))));
				}
			}
			else if("fileStatus".equals(strType))
			{
				hsSetupTmpObject = CargoUtil.parseCargoFileStatusesSetup(strTypeSetup);
				vhsRows = LUtil.getDynamicRows((Element)hsSetupTmpObject.get("fileStatusListElement"));
				conditionOr = new ComplexConditionOr();
				lstCondition.add(conditionOr);
				
				iM2 = vhsRows == null ? 0 : vhsRows.size();
				for(i2 = 0; i2 < iM2; i2++)
				{
					hsSetupTmpString = CargoUtil.parseCargoFileStatusSetup((Element)vhsRows.get(i2).get("rowElement"));
					strTmpValue = hsSetupTmpString.get("fileStatusID");
					if(strTmpValue == null || strTmpValue.length() < 1)
						strTmpValue = hsSetupTmpString.get("fileStatusValue");
					strTmpValue = parser.parseMacroText(logger, strTmpValue, fileSource, hsBucket, hsMeta, job, file, user);
					if(strTmpValue.length() > 0) conditionOr.addCondition(new ConditionFileStatusID(strTmpValue, "true".equals(hsSetupTmpString.get("invert"))));
				}
			}
			else if("jobFileCount".equals(strType))
			{
				hsSetupTmpObject = CargoUtil.parseCargoFileCountSetup(strTypeSetup);
				strTmpValue = (String)hsSetupTmpObject.get("count");
				strTmpValue = parser.parseMacroText(logger, strTmpValue, fileSource, hsBucket, hsMeta, job, file, user);
				if(strTmpValue.length() > 0) lstCondition.add(new ConditionFileCount((String)hsSetupTmpObject.get("comparison"), Integer.parseInt(strTmpValue)));
			}
			else if("fileID".equals(strType))
			{
				strTmpValue = LUtil.getNodeValue(LUtil.getChildElementsByTagName(LUtil.string2Element(strTypeSetup), "macroText").item(0));
				strTmpValue = parser.parseMacroText(logger, strTmpValue, fileSource, hsBucket, hsMeta, job, file, user);
				if(strTmpValue.length() > 0) lstCondition.add(new ConditionFileID(LUtil.string2intList(LUtil.separateList(strTmpValue, ",", true, true))));
			}
			else if("generalCondition".equals(strType))
			{
				hsSetupTmpString = CargoUtil.parseGeneralFilterSetup(LUtil.string2Element(strTypeSetup));
				String strCondition1 = hsSetupTmpString.get("condition1");
				String strCondition2 = hsSetupTmpString.get("condition2");
				strCondition1 = parser.parseMacroText(logger, strCondition1, fileSource, hsBucket, hsMeta, job, file, user);
				strCondition2 = parser.parseMacroText(logger, strCondition2, fileSource, hsBucket, hsMeta, job, file, user);
				lstCondition.add(new ConditionGeneral(strCondition1, hsSetupTmpString.get("comparison"), strCondition2));
				strCondition1 = null;
				strCondition2 = null;
			}
			else if("jobID".equals(strType))
			{
				strTmpValue = LUtil.getNodeValue(LUtil.getChildElementsByTagName(LUtil.string2Element(strTypeSetup), "macroText").item(0));
				strTmpValue = parser.parseMacroText(logger, strTmpValue, fileSource, hsBucket, hsMeta, job, file, user);
				if(strTmpValue.length() > 0) lstCondition.add(new ConditionJobID(strTmpValue));
			}
			else if("profileID".equals(strType))
			{
				strTmpValue = LUtil.getNodeValue(LUtil.getChildElementsByTagName(LUtil.string2Element(strTypeSetup), "macroText").item(0));
				strTmpValue = parser.parseMacroText(logger, strTmpValue, fileSource, hsBucket, hsMeta, job, file, user);
				if(strTmpValue.length() > 0) lstCondition.add(new ConditionProfileID(strTmpValue));
			}
		}
	
		if(logger != null && logger.isLogging(Level.FINER))
			logger.log(Level.FINER, "Has Cargo restrictions.<ul><li>" + LUtil.join(lstCondition, "<li>") + "</ul>");

		vhsTmp = null;
		vhsRows = null;
		strType = null;
		strTypeSetup = null;
		hsSetupTmpObject = null;
		hsSetupTmpString = null;
		strMetaComparison = null;
		strMetaTT = null;
		metaTmp = null;
		strTmpValue = null;
		
		return lstCondition;
	}
	
	public static CargoFile getConnectProofPDFFile(Job job)
	{
		List<CargoFile> vfile = job == null ? null : job.getJobFiles();
		CargoFile file = null;
		int i, iM;
		
		iM = vfile == null ? 0 : vfile.size();
		for(i = 0; i < iM; i++)
			if(vfile.get(i).isConnectPDFProofFile())
			{
				file = vfile.get(i);
				break;
			}
		
		vfile = null;
		
		return file;
	}
	
	public static CargoFile getConnectReadyPDFFile(Job job)
	{
		List<CargoFile> vfile = job == null ? null : job.getJobFiles();
		CargoFile file = null;
		int i, iM;
		
		iM = vfile == null ? 0 : vfile.size();
		for(i = 0; i < iM; i++)
			if(vfile.get(i).isConnectPDFReadyFile())
			{
				file = vfile.get(i);
				break;
			}
		
		vfile = null;
		
		return file;
	}
	
	// The database search items are fixed
	public static List<FreeSearchItem> getDatabaseFreeSearchItems()
	{
		if(mlstDatabaseSearchItem == null)
		{
			mlstDatabaseSearchItem = new ArrayList<FreeSearchItem>();
			
			mlstDatabaseSearchItem.add(new FreeSearchItem("databaseSearch-jobUniqueKey", "j.jobUniqueKey", true));
			mlstDatabaseSearchItem.add(new FreeSearchItem("databaseSearch-fileOriginalName", "jf.originalFileName", true));
			mlstDatabaseSearchItem.add(new FreeSearchItem("databaseSearch-fileStem", "jf.fileStem", true));
			mlstDatabaseSearchItem.add(new FreeSearchItem("databaseSearch-fileServerLocation", "jf.fileServerLocation", true));
		}
		
		return mlstDatabaseSearchItem;
	}
	
	public static SystemData getDataWithID(String strDataType, int iDataID)
	{
		@SuppressWarnings("unchecked")
		List<SystemData> lstData = (List<SystemData>)LUtil.get(strDataType);
		SystemData data = null;
		int iM, i;
		
		iM = lstData == null ? 0 : lstData.size();
		for(i = 0; i < iM; i++)
			if(lstData.get(i).getSystemID() == iDataID)
			{
				data = lstData.get(i);
				break;
			}
		
		lstData = null;
		
		return data;
	}
	
	public static DropboxApp getDropboxApp(int dropboxAppID)
	{
		if(CargoUtil.getDropboxUtil() != null) 
		{
			return CargoUtil.getDropboxUtil().getModelWithID(dropboxAppID);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Get utility class for Dropbox operations
	 * 
	 * @return Dropbox utility class if exists or null
	 */
	public static final IDropboxUtil getDropboxUtil()
	{
		return mDropboxUtil;
	}

	/*
	 * Get duplicate action from setup Map, return default action if not set
	 */
	public static final String getDuplicateAction(Map<String, String> hs, String strPrefix, String strDefault)
	{
	String strResult = null;
		
		strResult = hs == null || !hs.containsKey((strPrefix == null ? "" : strPrefix) + PROP_DUPLICATE_FIX_ACTION) ? strDefault : hs.get((strPrefix == null ? "" : strPrefix) + PROP_DUPLICATE_FIX_ACTION);
		
		return strResult;
	}
	
	/**
	 * Returns file dimension in following order:
	 * <ol>
	 * <li>Based on metadata for width and height
	 * <li>Based on metadata for PDF boxes (by default in the order trimBox, mediaBox, cropBox, bleedBox, artBox)
	 * </ol>
	 * 
	 * @param file - File object
	 * @param strPDFFormatPreferred - Preferred order of PDF boxes, e.g. "mediaBox,trimBox , bleedBox"
	 * @param logger - Utility for writing logging information 
	 * 
	 * @return Object array with width, height and unit (e.g. mm, cm, pt, inch)
	 */
	public static final Object[] getFileDimension(CargoFile file, String strPDFFormatPreferred, LogListener logger)
	{
		MetadataModel metaWidth = null;
		MetadataModel metaHeight = null;
		MetadataModel metaUnit = null;
		String strW = null;
		String strH = null;
		String strUnit = null;
		StringTokenizer token = null;
		List<String> vPreferredPDFBox = null;
		Object[] rgSize = null;
		
		metaWidth = CargoUtil.getMetadataWithName("Dimension.width");
		metaHeight = CargoUtil.getMetadataWithName("Dimension.height");
		metaUnit = CargoUtil.getMetadataWithName("Dimension.unit");
		strW = metaWidth == null ? null : file.getMetaValue(metaWidth.getSystemID());
		strH = metaHeight == null ? null : file.getMetaValue(metaHeight.getSystemID());
		strUnit = metaUnit == null ? "" : file.getMetaValue(metaUnit.getSystemID());
		
		if(logger != null && logger.isLogging(Level.FINE)) logger.log(Level.FINE, "Getting file dimensions, intial values: w=" + strW + ", h=" + strH + ", unit=" + strUnit);
		
		// Check for common dimension values
		if(strW == null || strW.length() < 1 || strH == null || strH.length() < 1)
		{
			// Check more detailed values for PDF boxes
			vPreferredPDFBox = new ArrayList<String>();
			if(strPDFFormatPreferred == null || strPDFFormatPreferred.length() < 1)
				strPDFFormatPreferred = "trimBox,mediaBox,cropBox,bleedBox,artBox";
			token = new StringTokenizer(strPDFFormatPreferred, ",");
			while(token.hasMoreTokens())
				vPreferredPDFBox.add(token.nextToken().trim());

			int iM = vPreferredPDFBox.size();
			for(int i = 0; i < iM; i++)
			{
				// No dimension values found yet
				if(strW == null || strW.length() < 1 || strH == null || strH.length() < 1)
				{
					metaWidth = CargoUtil.getMetadataWithName("Dimension." + vPreferredPDFBox.get(i) + ".width");
					metaHeight = CargoUtil.getMetadataWithName("Dimension." + vPreferredPDFBox.get(i) + ".height");
					strW = metaWidth == null ? null : file.getMetaValue(metaWidth.getSystemID());
					strH = metaHeight == null ? null : file.getMetaValue(metaHeight.getSystemID());
					strUnit = "mm";
					
					if(logger != null && logger.isLogging(Level.FINE)) logger.log(Level.FINE, "Getting file dimensions, checking box " + vPreferredPDFBox.get(i) + ": " + 
																																					"<br />Meta objects: " + metaWidth + ", " + metaHeight +
																																					"<br />w=" + strW + ", h=" + strH + ", unit=" + strUnit);
				}
				else 
					break; // Break loop since dimension values for this value has been found
			}
		}

		// Return null if no dimension values can be found
		if(strW != null && strW.length() > 0 && strH != null && strH.length() > 0)
		{
			rgSize = new Object[3];
			rgSize[0] = Double.parseDouble(strW.trim());
			rgSize[1] = Double.parseDouble(strH.trim());
			rgSize[2] = strUnit;
		}
		
		metaWidth = null;
		metaHeight = null;
		metaUnit = null;
		strW = null;
		strH = null;
		strUnit = null;
		token = null;
		vPreferredPDFBox = null;
		
		return rgSize;
	}
	
	/**
	 * Returns file status matching the systemID
	 * 
	 * @param iStatusID - Status systemID to look for
	 * 
	 * @return File Status object
	 */
	public static final Status getFileStatus(int iStatusID)
	{
		List<Status> lstStatus = getAllFileStatus();
		Status statusResult = null;
		
		if(iStatusID != -1 )
			for(Status statusTmp : lstStatus)
			{
				if(statusTmp.getSystemID() == iStatusID)
				{
					statusResult = statusTmp;
					break;
				}
			}
		
		lstStatus = null;
		
		return statusResult;
	}
	
	/*
	 * Return all files with (one or more of) the specified tags
	 */
	public static List<CargoFile> getFilesWithTag(Job job, List<String> lstTag, LogListener logger)
	{
		List<CargoFile> lstFileJob = null;
		List<CargoFile> lstFileResult = null;
		
		lstFileJob = job == null ? null : job.getJobFiles();
		lstFileResult = new ArrayList<CargoFile>();
		
		int iM = lstFileJob == null ? 0 : lstFileJob.size();
		for(int i = 0; i < iM; i++)
		{
			if(logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER, "Checking<br />" + lstFileJob.get(i).toLogString(false) + "<br />Tags: " + LUtil.join(lstTag, ", "));
			
			int iTM = lstTag == null ? 0 : lstTag.size();
			for(int iTag = 0; iTag < iTM; iTag++)
			{
				if(!lstFileJob.get(i).hasTag(lstTag.get(iTag))) continue;

				if(logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER, "Found tag " + lstTag.get(iTag));
				lstFileResult.add(lstFileJob.get(i));
				break;
			}
		}
		
		lstFileJob = null;
		
		return lstFileResult;
	}
	
	/**
	 * Create XML setup for ImageMagick action to generate thumbnails
	 * 
	 * @param hsTmp Map with setup parameters (call, size, enlargeSmaller, Destination object)
	 * @return String with XML setup for ImageMagick action
	 */
	public static String getImageMagickCallSetup(Map<String, Object> hsTmp)
	{
		int iSize = -1;
		
		try 
		{
			iSize = Integer.parseInt((String)hsTmp.get("size"));
		} catch (Exception e) {}
		
		return getImageMagickCallSetup(	iSize, 
																		("true".equals(hsTmp.get("enlargeSmaller"))),
																		(String)hsTmp.get("call"),
																		(DestinationModel)hsTmp.get("destination")
																);
	}

	/**
	 * Create XML setup for ImageMagick action to generate previews
	 * 
	 * @param iSize Size to scale the image to
	 * @param fEnlargeSmaller Should image smaller than requested size be enlarged?
	 * @param strCallSetup Setup to use when calling ImageMagick
	 * @param destination Definition for how to calculate destination folder and name of converted image
	 * 
	 * @return String with XML setup for ImageMagick action
	 */
	public static String getImageMagickCallSetup(int iSize, boolean fEnlargeSmaller, String strCallSetup, DestinationModel destination)
	{
		StringBuffer strResult = new StringBuffer();
		
		strResult.append("<LSImageMagickConvertSetup>");

			strResult.append("<size>");
			strResult.append(iSize);
			strResult.append("</size>");

			strResult.append("<enlargeSmaller>");
			strResult.append(fEnlargeSmaller ? "true" : "false");
			strResult.append("</enlargeSmaller>");

			strResult.append("<cliCall><![CDATA[");
			strResult.append(strCallSetup == null ? "" : strCallSetup);
			strResult.append("]]></cliCall>");
			
			strResult.append("<rootFolder><![CDATA[");
			strResult.append(destination == null ? "" : destination.getRootFolder());
			strResult.append("]]></rootFolder>");
			
			strResult.append("<routingFolder><![CDATA[");
			strResult.append(destination == null ? "" : destination.getRoutingFolder());
			strResult.append("]]></routingFolder>");
			
			strResult.append("<fileNameChange><![CDATA[");
			strResult.append(destination == null ? "" : destination.getFileName());
			strResult.append("]]></fileNameChange>");

		strResult.append("</LSImageMagickConvertSetup>");
		
		return strResult.toString();
	}

	/**
	 * Create XML setup with ImageMagick paths
	 * 
	 * @param fSystemPath - True=System path for ImageMagick should be used (only exe), 
	 * 											false=Own setup for path to ImageMagick (bin, lib and exe)
	 * @param strIMPath - Path to exe-file of ImageMagick installation on server
	 * @param strBinPath - Path to bin-folder of ImageMagick installation on server
	 * @param strLibPath - Path to lib-folder of ImageMagick installation on server
	 * @return String Setup XML
	 */
	public static String getImageMagickSetup(boolean fSystemPath, String strIMPath, String strBinPath, String strLibPath)
	{
		StringBuffer strResult = new StringBuffer();
		
		strResult.append("<LSImageMagickSetup>");

			strResult.append("<useSystemPath>");
			strResult.append(fSystemPath ? "true" : "false");
			strResult.append("</useSystemPath>");

			strResult.append("<IMPath><![CDATA[");
			strResult.append(!fSystemPath ? (strIMPath == null ? "" : strIMPath) : "");
			strResult.append("]]></IMPath>");
			
			strResult.append("<binPath><![CDATA[");
			strResult.append(!fSystemPath ? (strBinPath == null ? "" : strBinPath) : "");
			strResult.append("]]></binPath>");
			
			strResult.append("<libPath><![CDATA[");
			strResult.append(!fSystemPath ? (strLibPath == null ? "" : strLibPath) : "");
			strResult.append("]]></libPath>");
			
		strResult.append("</LSImageMagickSetup>");
		
		return strResult.toString();
	}

	/**
	 * Returns job status matching the systemID
	 * 
	 * @param iStatusID - Status systemID to look for
	 * @return Job Status object
	 */
	public static final Status getJobStatus(int iStatusID)
	{
		List<Status> lstStatus = getAllJobStatus();
		Status statusResult = null;
		
		if(iStatusID != -1 )
			for(Status statusTmp : lstStatus)
			{
				if(statusTmp.getSystemID() == iStatusID)
				{
					statusResult = statusTmp;
					break;
				}
			}
		
		lstStatus = null;
		
		return statusResult;
	}
	
	public static final MacroPreformatFactory getMacroPreformatFactory()
	{
		return mpreFactory;
	}
	
	/**
	 * Get a list of Metadata objects with metadata names and values from a CargoFile
	 * 
	 * @param fileTmp - File to get metadata from
	 * 
	 * @return List with Metadata objects
	 */
	public static List<MetadataModel> getMetadataFromFile(CargoFile fileTmp, LogListener logger)
	{
		List<MetadataModel> vMeta = new ArrayList<MetadataModel>();
		MetadataModel meta = null;
		Map<String, String> hsMeta = null;
		Iterator<String> enm = null;
		String strKey = null;
		String strValue = null;
		
		hsMeta = fileTmp.getUnsortedMeta();
		enm = hsMeta == null ? null : hsMeta.keySet().iterator();
		while(enm != null && enm.hasNext())
		{
			strKey = enm.next();
			strValue = hsMeta.get(strKey);
			
			meta = new MetadataModelVarchar();
			
			meta.setDataName(strKey);
			meta.setFileMeta(true);
			meta.setIndexable(false);
			meta.setTempProperty("value", strValue);
			meta.setDataProperty(CargoUtil.PROP_METADATA_VARCHAR_MAX_LENGTH, "128", false);
			
			vMeta.add(meta);
		}
		
		meta = null;
		hsMeta = null;
		enm = null;
		strKey = null;
		strValue = null;
		
		return vMeta;
	}
	
	/**
	 * Get a list of Metadata objects with metadata names and values from a Job
	 * 
	 * @param jobTmp - Job to get metadata from
	 * 
	 * @return List with Metadata objects
	 */
	public static List<MetadataModel> getMetadataFromJob(Job jobTmp, LogListener logger)
	{
		List<MetadataModel> vMeta = new ArrayList<MetadataModel>();
		MetadataModel meta = null;
		Map<String, String> hsMeta = null;
		Iterator<String> enm = null;
		String strKey = null;
		String strValue = null;
		
		hsMeta = jobTmp.getUnsortedMeta();
		enm = hsMeta == null ? null : hsMeta.keySet().iterator();
		while(enm != null && enm.hasNext())
		{
			strKey = enm.next();
			strValue = hsMeta.get(strKey);
			
			meta = new MetadataModelVarchar();
			
			meta.setDataName(strKey);
			meta.setJobMeta(true);
			meta.setIndexable(false);
			meta.setTempProperty("value", strValue);
			meta.setDataProperty(CargoUtil.PROP_METADATA_VARCHAR_MAX_LENGTH, "128", false);
			
			vMeta.add(meta);
		}
		
		meta = null;
		hsMeta = null;
		enm = null;
		strKey = null;
		strValue = null;
		
		return vMeta;
	}
	
	@SuppressWarnings("unchecked")
	public static final MetadataModel getMetadataWithID(int iID)
	{
		List<MetadataModel> lstMeta = (List<MetadataModel>)LUtil.get("Cargo.metadata");
		MetadataModel meta = null;
		int iM, i;
		
		iM = lstMeta == null ? 0 : lstMeta.size();
		for(i = 0; i < iM; i++)
			if(lstMeta.get(i).getSystemID() == iID)
			{
				meta = lstMeta.get(i);
				break;
			}
		
		lstMeta = null;
		
		return meta;
	}
	
	@SuppressWarnings("unchecked")
	public static final MetadataModel getMetadataWithName(String strName)
	{
		List<MetadataModel> lstMeta = (List<MetadataModel>)LUtil.get("Cargo.metadata");
		MetadataModel meta = null;
		int iM, i;
		
		iM = lstMeta == null ? 0 : lstMeta.size();
		for(i = 0; i < iM; i++)
			if(lstMeta.get(i).getDataName().equals(strName))
			{
				meta = lstMeta.get(i);
				break;
			}
		
		lstMeta = null;
		
		return meta;
	}
	
	public static final String getModuleActivatedKey(String strModuleID)
	{
		return "App.module." + strModuleID + ".activated";
	}
	
	public static final String getModuleLicenseInfoKey(String strModuleID)
	{
		return "App.module." + strModuleID + ".licenseInfo";
	}
	
	public static final String getModulePropertiesKey(String strModuleID)
	{
		return "App.module." + strModuleID + ".properties";
	}
	
	public static final String getProfileName(int iProfileID)
	{
		List<Profile> lstProfile = getAllProfiles();
		String strValue = "";
		
		if(iProfileID != -1)
		{
			for(Profile profile : lstProfile)
			{
				if(profile.getSystemID() == iProfileID)
				{
					strValue = profile.getDataName();
					break;
				}
			}
		}
		
		lstProfile = null;
		
		return strValue;
	}
	
	public static final SimpleMacroParser getSimpleMacroParser()
	{
		return mMacroParserSimple;
	}
	
	public static final String getSourceExternalPath(Map<String, String> map)
	{
		String strResult = "";
		
		strResult = map == null || !map.containsKey(PROP_SOURCE_EXTERNAL_PATH) ? "" : map.get(PROP_SOURCE_EXTERNAL_PATH);
		
		return strResult;
	}
	
	public static final String getSourceInternalFileID(Map<String, String> map)
	{
		String strResult = "";
		
		strResult = map == null || !map.containsKey(PROP_SOURCE_INTERNAL_FILE_ID) ? "" : map.get(PROP_SOURCE_INTERNAL_FILE_ID);
		
		return strResult;
	}
	
	public static final String getSourceInternalFilePath(Map<String, String> map)
	{
		String strResult = "";
		
		strResult = map == null || !map.containsKey(PROP_SOURCE_INTERNAL_FILE_PATH) ? "" : map.get(PROP_SOURCE_INTERNAL_FILE_PATH);
		
		return strResult;
	}
	
	public static final String getSourceInternalType(Map<String, String> map)
	{
		String strResult = null;
		
		strResult = map == null || !map.containsKey(PROP_SOURCE_INTERNAL_TYPE) ? SOURCE_TYPE_INTERNAL_FILE_ID : map.get(PROP_SOURCE_INTERNAL_TYPE);
		
		return strResult;
	}
	
	public static final String getSourceType(Map<String, String> map)
	{
		String strResult = null;
		
		strResult = map == null || !map.containsKey(PROP_SOURCE_TYPE) ? SOURCE_TYPE_DEFAULT : map.get(PROP_SOURCE_TYPE);
		
		return strResult;
	}
	
	public static final String getStatusXML(boolean fDynamic, String strStatusValue)
	{
		StringBuffer str = new StringBuffer();
		
		str.append("<statusSetup>");
		
			str.append("<statusValue dynamic=\"");
			str.append(fDynamic ? "true" : "false");
			str.append("\">");
			str.append("<![CDATA[").append(strStatusValue);
			str.append("]]></statusValue>");
			
		str.append("</statusSetup>");
		
		return str.toString();
	}
	
	/**
	 * Get the pre-defined system metadata with name, data type and storage requirement
	 * 
	 * @return List of pre-defined Metadata
	 */
	public static final List<MetadataModel> getSystemMetadata()
	{
		List<MetadataModel> vmeta = new ArrayList<MetadataModel>();
		MetadataModel metaTmp = null;
		String[] rgstrMetaName = new String[]
				{
						"Dimension.width",
						"Dimension.height",
						"Dimension.unit",
						"Dimension.artBox.x",
						"Dimension.artBox.y",
						"Dimension.artBox.width",
						"Dimension.artBox.height",
						"Dimension.bleedBox.x",
						"Dimension.bleedBox.y",
						"Dimension.bleedBox.width",
						"Dimension.bleedBox.height",
						"Dimension.cropBox.x",
						"Dimension.cropBox.y",
						"Dimension.cropBox.width",
						"Dimension.cropBox.height",
						"Dimension.mediaBox.x",
						"Dimension.mediaBox.y",
						"Dimension.mediaBox.width",
						"Dimension.mediaBox.height",
						"Dimension.trimBox.x",
						"Dimension.trimBox.y",
						"Dimension.trimBox.width",
						"Dimension.trimBox.height",
						"PDF.version",
						"PDF.pageCount",
						
						"Cargo.PositionEttAdID"
				};
		String[] rgstrMetaType = new String[]
				{
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_VARCHAR,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_FLOAT,
						CargoUtil.METADATA_TYPE_INTEGER,
						CargoUtil.METADATA_TYPE_INTEGER
				};
		int[] rgiMetaVarcharLength = new int[]
				{
						-1,
						-1,
						8,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1,
						-1
				};
		boolean[] rgstrMetaFile = new boolean[]
				{
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true,
						true
				};
		boolean[] rgstrMetaJob = new boolean[]
				{
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false,
						false
				};
		int iM = rgstrMetaName.length;
		
		for(int i = 0; i < iM; i++)
		{
			metaTmp = MetadataModel.getMetadata(rgstrMetaType[i]);
			metaTmp.setSystemID(-1);
			metaTmp.setOrder(i);
			metaTmp.setDataName(rgstrMetaName[i]);
			
			if(rgstrMetaType[i].equals(CargoUtil.METADATA_TYPE_VARCHAR)) metaTmp.setDataProperty(CargoUtil.PROP_METADATA_VARCHAR_MAX_LENGTH, "" + rgiMetaVarcharLength[i], false);
			
			metaTmp.setFileMeta(rgstrMetaFile[i]);
			metaTmp.setJobMeta(rgstrMetaJob[i]);
			metaTmp.setIndexable(false);
			
			vmeta.add(metaTmp);
		}
		
		metaTmp = null;
		rgstrMetaName = null;
		rgstrMetaType = null;
		rgstrMetaFile = null;
		rgstrMetaJob = null;
		
		return vmeta;
	}
	
	public static final boolean getZipSourceAddAllFiles(Map<String, String> map)
	{
	String strResult = null;
		
		strResult = map == null || !map.containsKey(PROP_ZIPSOURCE_ADD_ALL_JOB_FILES) ? "false" : map.get(PROP_ZIPSOURCE_ADD_ALL_JOB_FILES);
		
		return "true".equals(strResult);
	}
	
	public static final List<String> getZipSourceFilePathList(Map<String, String> map)
	{
	StringTokenizer strList = null;
	List<String> rgFileList = new ArrayList<String>();
		
		strList = new StringTokenizer(map == null || !map.containsKey(PROP_ZIPSOURCE_FILE_LIST) ? "" : map.get(PROP_ZIPSOURCE_FILE_LIST), FILEPATH_LIST_DELIMITER);
		while(strList.hasMoreElements())
			rgFileList.add(strList.nextToken());
		
		strList = null;
		
		return rgFileList;
	}
	
	/**
	 * Check if any of the notifications is of type error
	 * 
	 * @return True if an error notification exists
	 */
	public static boolean hasError(List<CargoNotification> vNotification)
	{
		boolean fError = false;
		int iM = vNotification == null ? 0 : vNotification.size();
		
		for(int i = 0; i < iM; i++)
			if("error".equals(vNotification.get(i).getType()))
			{
				fError = true;
				break;
			}
		
		return fError;
	}
	
	public static boolean hasNoEmptyJobCondition(List<ICargoSearchCondition> lstCondition)
	{
		for(ICargoSearchCondition condition : lstCondition)
			if((condition instanceof ConditionFileCount) && CargoUtil.COMPARISOR_BIGGER_THAN.equals(((ConditionFileCount)condition).getComparisor()) && ((ConditionFileCount)condition).getValue() == 0) return true;
		return false;
	}

	public static final boolean isCleanupApplicable(CleanupRule cleanup, CargoFile file)
	{
	Document doc = null;
	Element elRoot = null;
	int iStatusID = -1;
	boolean fApplicable = false;
	
		try {
			switch(cleanup.getCleanupEvent())
			{
			case CargoConstants.CLEANUP_EVENT_FILESTATUS: // File status event
				doc = LUtil.getXMLDocument(cleanup.getCleanupEventSetup(), false);
				elRoot = doc.getDocumentElement();
				iStatusID = Integer.parseInt(LUtil.getNodeAttribute(elRoot, "id"));
				fApplicable = iStatusID == file.getFileStatus();
				break;
				
			case CargoConstants.CLEANUP_EVENT_JOBSTATUS: // Job status event
				doc = LUtil.getXMLDocument(cleanup.getCleanupEventSetup(), false);
				elRoot = doc.getDocumentElement();
				iStatusID = Integer.parseInt(LUtil.getNodeAttribute(elRoot, "id"));
				fApplicable = iStatusID == file.getFileJobStatus();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		doc = null;
		elRoot = null;
		
		return fApplicable;
	}
	
	/**
	 * Checks if CargoServer can check proxy server for connection in double server mode.
	 * 
	 * @return True if CargoServer can communicate with proxy server behind firewall
	 */
	public static boolean isServerInsideFirewall()
	{
		return "inside".equals(LUtil.get("doubleServerLocation"));
	}
	
	/**
	 * Get bucket initial data from action setup data
	 * 
	 * @param strBucketXML - Bucket data xml
	 * @return Map with initial bucket data
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseActionSetInitialBucketData(String strBucketXML) throws IOException
	{
	Document doc = null; 
	Element elRoot = null;
	NodeList lst = null;
	int iM, i;
	Map<String, Object> hsData = new SetupMap<String, Object>();
	String strKey = null;
	String strValue = null;
		
		if(strBucketXML != null && strBucketXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strBucketXML);
			elRoot = doc.getDocumentElement();
			
			lst = elRoot.getElementsByTagName("bucketKeyValuePair");
			iM = lst == null ? 0 : lst.getLength();
			
			for(i = 0; i < iM; i++)
			{
				strKey = LUtil.getNodeValue(((Element)lst.item(i)).getElementsByTagName("key").item(0));
				strValue = LUtil.getNodeValue(((Element)lst.item(i)).getElementsByTagName("value").item(0));
				hsData.put(strKey, strValue);
			}
		}
		
		doc = null;
		elRoot = null; 
		lst = null;
		strKey = null;
		strValue = null;
		
		return hsData;
	}
	
	public static List<String> parseActionSetRequiredFields(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
	{
	Document doc = null; 
	Element elRoot = null;
	NodeList lst = null;
	int iM, i;
	List<String> lstResult = new ArrayList<String>();
	String strKey = null;
		
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();

			lst = (NodeList)LUtil.getXPathResult(elRoot, "//requiredField", null, XPathConstants.NODESET);
			iM = lst == null ? 0 : lst.getLength();
		
			for(i = 0; i < iM; i++)
			{
				strKey = (String)LUtil.getXPathResult((Element)lst.item(i), ".", null, XPathConstants.STRING);
				
				lstResult.add(strKey);
			}
		}
		
		doc = null;
		elRoot = null; 
		lst = null;
		strKey = null;
		
		return lstResult;
	}
	
	public static Map<String, String> parseActionSetup(String strXML)
	{
	Map<String, String> mapResult = new HashMap<String, String>();
	Document doc = null;
	Element elRoot = null;
	NodeList lstAction = null;
	int iAM, iA;
	String strKey = null;
	String strValue = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			try {
				doc = LUtil.getXMLDocument(strXML.trim());
				elRoot = doc == null ? null : doc.getDocumentElement();
				if(elRoot != null)
				{
					lstAction = (NodeList)LUtil.getXPathResult(elRoot, "//actionPropertyList/property", null, XPathConstants.NODESET);
		
					iAM = lstAction.getLength();
					for(iA = 0; iA < iAM; iA++)
					{
						strKey = (String)LUtil.getXPathResult((Element)lstAction.item(iA), "./key", null, XPathConstants.STRING);
						strValue = (String)LUtil.getXPathResult((Element)lstAction.item(iA), "./value", null, XPathConstants.STRING);
						strValue = LUtil.decodeCDATA(strValue);
		
						mapResult.put(strKey, strValue);
					}
				}
			} catch (IOException | XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		doc = null;
		elRoot = null;
		lstAction = null;
		strKey = null;
		strValue = null;
		
		return mapResult;
	}

	public static final List<AsuraEntryModel> parseAsuraEntries(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	List<AsuraEntryModel> vList = new ArrayList<AsuraEntryModel>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		vList = parseAsuraEntries(elRoot);
		
		doc = null;
		elRoot = null;
		
		return vList;
	}
	
	public static final List<AsuraEntryModel> parseAsuraEntries(Element elRoot) throws NullPointerException, XPathExpressionException
	{
	NodeList lst = elRoot == null ? null : LUtil.getChildElementsByTagName(elRoot, "systemData");
	Element elTmp = null;
	List<AsuraEntryModel> vList = new ArrayList<AsuraEntryModel>();
	int iM, i;
	
		iM = lst == null ? 0 : lst.getLength();
		for(i = 0; i < iM; i++)
		{
			elTmp = (Element)lst.item(i);
			
			try {
				vList.add((AsuraEntryModel)AsuraEntryModel.parse(elTmp));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		lst = null;
		elTmp = null;
		
		return vList;
	}

	/*
	 * Get bucket action property setup from action setup
	 */
	public static Map<String, Object> parseBucketPropertySetup(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseBucketPropertySetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get bucket action property setup from root element of action setup
	 */
	public static Map<String, Object> parseBucketPropertySetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = (Element)LUtil.getChildElementsByTagName(elRoot, "bucketProperty").item(0);
			hsSetup.put("bucketPropertyID", LUtil.getNodeValue(LUtil.getChildElementsByTagName(elData, "bucketPropertyID").item(0)));
			hsSetup.put(
					"bucketPropertyValueElement", 
					elData == null ? null : LUtil.getChildElementsByTagName((Element)LUtil.getChildElementsByTagName(elData, "bucketPropertyValueList").item(0), "dynamicDataList").item(0)
			);
		elData = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo connectID setup from action setup
	 */
	public static Map<String, Object> parseCargoConnectIDSetup(String strXML) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseCargoConnectIDSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo file connectID setup from root element of action setup
	 */
	public static Map<String, Object> parseCargoConnectIDSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = (Element)elRoot.getElementsByTagName("macroText").item(0);
		hsSetup.put("connectID", LUtil.getNodeValue(elData));
		elData = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo file count setup from action setup
	 */
	public static Map<String, Object> parseCargoFileCountSetup(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseCargoFileCountSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo file count setup from root element of action setup
	 */
	public static Map<String, Object> parseCargoFileCountSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = (Element)LUtil.getChildElementsByTagName(elRoot, "fileCount").item(0);
		hsSetup.put("count", LUtil.getNodeValue(LUtil.getChildElementsByTagName(elData, "count").item(0)));
		hsSetup.put("comparison", LUtil.getNodeValue(LUtil.getChildElementsByTagName(elData, "comparison").item(0)));
		elData = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo fileID setup setup from action setup
	 */
	public static Map<String, Object> parseCargoFileIDSetup(String strXML) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseCargoFileIDSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo file ID setup from root element of action setup
	 */
	public static Map<String, Object> parseCargoFileIDSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = (Element)elRoot.getElementsByTagName("macroText").item(0);
		hsSetup.put("fileID", LUtil.getNodeValue(elData));
		elData = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo file status setup from a row element of the file status list
	 */
	public static Map<String, String> parseCargoFileStatusSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, String> hsSetup = new SetupMap<String, String>();
	Element elData = null;
	Node nodeTmp = null;
	String strTmp = null;
	
		elData = (Element)LUtil.getChildElementsByTagName(elRoot, "fileStatus").item(0);
		strTmp = LUtil.getNodeAttribute(elData, "id");
		if(strTmp != null && strTmp.length() > 0) hsSetup.put("fileStatusID", strTmp);
		strTmp = LUtil.getNodeAttribute(elData, "value");
		if(strTmp != null && strTmp.length() > 0) hsSetup.put("fileStatusValue", strTmp);
		strTmp = (String)LUtil.getXPathResult(elData, "./@invert", null, XPathConstants.STRING);
		if(strTmp == null) 
		{
			strTmp = (String)LUtil.getXPathResult(elData, "../@invert", null, XPathConstants.STRING);
			if(strTmp == null) strTmp = (String)LUtil.getXPathResult(elData, "../../@invert", null, XPathConstants.STRING);
		}
		hsSetup.put("invert", strTmp);
		elData = null;
		nodeTmp = null;
		strTmp = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo file statuses setup from action setup
	 */
	public static Map<String, Object> parseCargoFileStatusesSetup(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseCargoFileStatusesSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo file statuses setup from root element of action setup
	 */
	public static Map<String, Object> parseCargoFileStatusesSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = (Element)LUtil.getChildElementsByTagName(elRoot, "fileStatusList").item(0);
		hsSetup.put("fileStatusListElement", elData == null ? null : LUtil.getChildElementsByTagName(elData, "dynamicDataList").item(0));
		elData = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo jobID setup setup from action setup
	 */
	public static Map<String, Object> parseCargoJobIDSetup(String strXML) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseCargoJobIDSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo file jobID setup from root element of action setup
	 */
	public static Map<String, Object> parseCargoJobIDSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = (Element)elRoot.getElementsByTagName("macroText").item(0);
		hsSetup.put("jobID", LUtil.getNodeValue(elData));
		elData = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo job status setup from a row element of the job status list
	 */
	public static Map<String, String> parseCargoJobStatusSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, String> hsSetup = new SetupMap<String, String>();
	Element elData = null;
	Node nodeTmp = null;
	String strTmp = null;
	
		elData = (Element)LUtil.getChildElementsByTagName(elRoot, "jobStatus").item(0);
		strTmp = LUtil.getNodeAttribute(elData, "id");
		if(strTmp != null && strTmp.length() > 0) hsSetup.put("jobStatusID", strTmp);
		strTmp = LUtil.getNodeAttribute(elData, "value");
		if(strTmp != null && strTmp.length() > 0) hsSetup.put("jobStatusValue", strTmp);
		strTmp = (String)LUtil.getXPathResult(elData, "./@invert", null, XPathConstants.STRING);
		if(strTmp == null) 
		{
			strTmp = (String)LUtil.getXPathResult(elData, "../@invert", null, XPathConstants.STRING);
			if(strTmp == null) strTmp = (String)LUtil.getXPathResult(elData, "../../@invert", null, XPathConstants.STRING);
		}
		hsSetup.put("invert", strTmp);
		elData = null;
		nodeTmp = null;
		strTmp = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo job statuses setup from action setup
	 */
	public static Map<String, Object> parseCargoJobStatusesSetup(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseCargoJobStatusesSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo job statuses setup from root element of action setup
	 */
	public static Map<String, Object> parseCargoJobStatusesSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = (Element)LUtil.getChildElementsByTagName(elRoot, "jobStatusList").item(0);
		hsSetup.put("jobStatusListElement", elData == null ? null : LUtil.getChildElementsByTagName(elData, "dynamicDataList").item(0));
		elData = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo profileID setup setup from action setup
	 */
	public static Map<String, Object> parseCargoProfileIDSetup(String strXML) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseCargoProfileIDSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo file profileID setup from root element of action setup
	 */
	public static Map<String, Object> parseCargoProfileIDSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = (Element)elRoot.getElementsByTagName("macroText").item(0);
		hsSetup.put("profileID", LUtil.getNodeValue(elData));
		elData = null;
		
		return hsSetup;
	}

	public static Map<String, Object> parseConditionalActionListSetup(String strXML) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, TransformerException, XPathExpressionException, IllegalArgumentException
	{
	Map<String, Object> hs = new SetupMap<String, Object>();
	Document doc = null;
	
		try {
			doc = LUtil.getXMLDocument(strXML);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		hs = parseConditionalActionListSetup(doc == null ? null : doc.getDocumentElement());
		
		doc = null;
		
		return hs;
	}

	public static Map<String, Object> parseConditionalActionListSetup(Element elRoot) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, TransformerException, XPathExpressionException, IllegalArgumentException
	{
	Map<String, Object> hs = new SetupMap<String, Object>();
	Element elData = null;
	NodeList lstData = null;
	int iM, i;
	Element elTmp = null;
	ConditionalAction data = null;
	ArrayList<ConditionalAction> rgdata = new ArrayList<ConditionalAction>();
	
		elData = elRoot;
		
		try {
			lstData = (NodeList)(elData == null ? null : LUtil.getXPathResult(elData, "./*", null, XPathConstants.NODESET));
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		iM = lstData == null ? 0 : lstData.getLength();
		
		for(i = 0; i < iM; i++)
		{
			elTmp = (Element)lstData.item(i);
			
			data = (ConditionalAction)SystemData.parse(elTmp);
			if(data != null) rgdata.add(data);
		}

		hs.put("conditionalActionList", rgdata);
		
		elData = null;
		lstData = null;
		elTmp = null;
		data = null;
		rgdata = null;
		
		return hs;
	}

	/*
	 * Get Cargo day of month setup from action setup
	 */
	public static Map<String, Object> parseDayOfMonthSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	int i;
	
		for(i = 0; i < 31; i++)
			hsSetup.put("date" + (i + 1), LUtil.getNodeAttribute(elRoot, "date" + (i + 1)));
		
		return hsSetup;
	}

	/*
	 * Get Cargo day of week setup from action setup
	 */
	public static Map<String, Object> parseDayOfWeekSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	int i;
	
		for(i = 0; i < 7; i++)
			hsSetup.put("day" + i, LUtil.getNodeAttribute(elRoot, "day" + i));
		
		return hsSetup;
	}

	/*
	 * Get Cargo file metadata setup setup from action setup
	 */
	public static Map<String, Object> parseFileMetaSetup(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseFileMetaSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo file metadata setup from root element of action setup
	 */
	public static Map<String, Object> parseFileMetaSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> mapSetup = new SetupMap<String, Object>();
	String strTmp = null;
	MetadataModel mod;
	
		strTmp = (String)LUtil.getXPathResult(elRoot, "//filePropertyID", null, XPathConstants.STRING);
		if(strTmp != null && strTmp.length() > 0)
		{
			mod = CargoUtil.getMetadataWithName(
												(String)LUtil.getXPathResult(elRoot, "./fileProperty/filePropertyID", null, XPathConstants.STRING)
										);
			if(mod != null)
			{
				mapSetup.put("metadata", mod);
				mapSetup.put("metaValueElement", LUtil.getXPathResult(elRoot, "./fileProperty/filePropertyValueList/dynamicDataList", null, XPathConstants.NODE));
			}
			mod = null;
		}
		else
		{
			mod = CargoUtil.getMetadataWithID(Integer.parseInt(
													(String)LUtil.getXPathResult(elRoot, "./fileMeta/@id", null, XPathConstants.STRING)
											)
										);
			if(mod != null)
			{
				mapSetup.put("metadata", mod);
				mapSetup.put("metaValueElement", LUtil.getXPathResult(elRoot, "./fileMeta/metaValueList/dynamicDataList", null, XPathConstants.NODE));
			}
			mod = null;
		}
		strTmp = null;
		
		return mapSetup;
	}
	
	/*
	 * Get Cargo file name setup setup from action setup
	 */
	public static Map<String, Object> parseFileNameSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
		String strTmp = null;
	
		try {
			hsSetup.put("name", LUtil.getXPathResult(elRoot, "//fileName", null, XPathConstants.STRING));
			strTmp = (String)LUtil.getXPathResult(elRoot, "./@invert", null, XPathConstants.STRING);
			if(strTmp == null || strTmp.length() < 1)
			{
				strTmp = (String)LUtil.getXPathResult(elRoot, "../@invert", null, XPathConstants.STRING);
				if(strTmp == null || strTmp.length() < 1) strTmp = (String)LUtil.getXPathResult(elRoot, "../../@invert", null, XPathConstants.STRING);
			}
			hsSetup.put("invert", strTmp);
		} catch (XPathExpressionException e) {
		} catch (IllegalArgumentException e) {
		}
		
		strTmp = null;
		
		return hsSetup;
	}

	public static Map<String, Object> parseFilePreflightListSetup(String strXML, LogListener logger) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, TransformerException, XPathExpressionException, IllegalArgumentException
	{
	Map<String, Object> hs = new SetupMap<String, Object>();
	Document doc = null;
	
		try {
			doc = LUtil.getXMLDocument(strXML);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		hs = parseFilePreflightListSetup(doc == null ? null : doc.getDocumentElement(), logger);
		
		doc = null;
		
		return hs;
	}
	
	public static Map<String, Object> parseFilePreflightListSetup(Element elRoot, LogListener logger) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, TransformerException, XPathExpressionException, IllegalArgumentException
	{
	Map<String, Object> hs = new SetupMap<String, Object>();
	Element elData = null;
	NodeList lstData = null;
	int iM, i;
	Element elTmp = null;
	FilePreflight data = null;
	List<FilePreflight> vdata = new ArrayList<FilePreflight>();
	
		if(logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER, "Parsing file preflight<br />" + LUtil.string2safeXMLLog(LUtil.formatXML(elRoot)));
		
		elData = elRoot;
		
		try {
			lstData = (NodeList)(elData == null ? null : LUtil.getXPathResult(elData, "//filePreflightList/systemData", null, XPathConstants.NODESET));
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		iM = lstData == null ? 0 : lstData.getLength();
		
		for(i = 0; i < iM; i++)
		{
			elTmp = (Element)lstData.item(i);
			
			data = (FilePreflight)SystemData.parse(elTmp);
			if(data != null) vdata.add(data);
		}

		hs.put("preflightList", vdata);
		
		elData = null;
		lstData = null;
		elTmp = null;
		data = null;
		vdata = null;
		
		return hs;
	}

	/*
	 * Parses Cargo filter setup in general call setup as grouped search data
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> parseFilterParameter(Element elRoot) throws NullPointerException, XPathExpressionException
	{
	Map<String, String> mapSetup = new ParameterMap<String, String>();
	Element elData = null;
	String strTmp = "";
	
		try {
			strTmp = LUtil.formatXML(elRoot);
			if(strTmp != null && strTmp.startsWith("<restrictionRow"))
			{
				strTmp = CargoUtil.convertOldFilterSetup(strTmp);
				elRoot = LUtil.string2Element(strTmp);
				mapSetup.put("didConvertOldSetup", "true");
			}
			else if(strTmp != null  && strTmp.length() > 0 && strTmp.indexOf("cargoSearchSetup") != -1)
			{
				strTmp = CargoUtil.convertOldFilterSetup28(strTmp);
				elRoot = LUtil.string2Element(strTmp);
				mapSetup.put("didConvertOldSetup", "true");
			}
		} catch (TransformerException | IllegalArgumentException | IOException e1) {
			e1.printStackTrace();
		}
			
		elData = (Element)LUtil.getXPathResult(elRoot, "./cargoFilterSetup", null, XPathConstants.NODE);
		if(elData == null) elData = (Element)LUtil.getXPathResult(elRoot, "./cargoSearchSetup", null, XPathConstants.NODE);
		mapSetup.put("type", (String)(elData == null ? "" : LUtil.getXPathResult(elData, "./@type", null, XPathConstants.STRING)));
		mapSetup.put("typeSetup", elData == null ? "" : LUtil.getNodeValue(elData));
		elData = null;
		
		return mapSetup;
	}

	/*
	 * Get general Cargo search condition define action XML setup definition
	 */
	public static Map<String, String> parseGeneralFilterSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, String> mapSetup = new SetupMap<String, String>();
	
		mapSetup.put("condition1", (String)LUtil.getXPathResult(elRoot, "//generalComparison/condition1", null, XPathConstants.STRING));
		mapSetup.put("condition2", (String)LUtil.getXPathResult(elRoot, "//generalComparison/condition2", null, XPathConstants.STRING));
		mapSetup.put("comparison", (String)LUtil.getXPathResult(elRoot, "//generalComparison/@comparison", null, XPathConstants.STRING));
		
		return mapSetup;
	}

	public static Map<String, String> parseGeneralSetupXML(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, String> hsSetup = new SetupMap<String, String>();
	Document doc = strXML == null ? null : LUtil.getXMLDocument(strXML);
	Element elRoot = doc == null ? null : doc.getDocumentElement();
	NodeList lstTmp = elRoot == null ? null : LUtil.getChildElementsByTagName(elRoot, null);
	String strKey = null;
	String strValue = null;
	int i;
	int iM = lstTmp == null ? 0 : lstTmp.getLength();
	
		for(i = 0; i < iM; i++)
			try {
				strKey = lstTmp.item(i).getNodeName();
				strValue = LUtil.getNodeValue(lstTmp.item(i));
				hsSetup.put(strKey, strValue);
			} catch (Exception e) {
				LUtil.log(Level.WARNING, "Could not parse setup XML for node " + lstTmp.item(i), e);
			}
		
		doc = null;
		elRoot = null;
		strKey = null;
		strValue = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo hour of day setup from action setup
	 */
	public static Map<String, Object> parseHourOfDaySetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
		
		try {
			hsSetup.put("from", LUtil.getXPathResult(elRoot, "./@from", null, XPathConstants.STRING));
			hsSetup.put("to", LUtil.getXPathResult(elRoot, "./@to", null, XPathConstants.STRING));
		} catch (XPathExpressionException e) {
		} catch (IllegalArgumentException e) {
		}
		
		return hsSetup;
	}

	/*
	 * Parse all settings for ImageMagick's convert utility from its XML setup
	 * 
	 * @param strXML XML setup for ImageMagick's convert utility
	 * 
	 * @return Map with settings for ImageMagick's convert utility
	 */
	public static Map<String, Object> parseImageMagickCallSetup(String strXML)
	{
	Document doc = null;
	Element elRoot = null;
	String strValue = null;
	DestinationModel dest = null;
	Map<String, Object> hs = new SetupMap<String, Object>();
	NodeList lstTmp = null;
	
		try
		{
			doc = strXML == null ? null : LUtil.getXMLDocument(strXML, false);
			elRoot = doc == null ? null : doc.getDocumentElement();
			
			strValue = elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("size").item(0));
			hs.put("size", strValue == null ? "" : strValue);
			
			lstTmp = elRoot == null ? null : elRoot.getElementsByTagName("enlargeSmaller");
			strValue = lstTmp == null || lstTmp.getLength() < 1 ? "" : LUtil.getNodeValue(lstTmp.item(0));
			hs.put("enlargeSmaller", strValue == null ? "" : strValue);

			strValue = (String)LUtil.getXPathResult(elRoot, "./cliCall", null, XPathConstants.STRING);
			if(strValue == null || strValue.length() < 1)
			{
				String strTmp = null;
				
				strValue = "";
			
				strTmp = (String)LUtil.getXPathResult(elRoot, "./colorspace", null, XPathConstants.STRING);
				if(strTmp != null && strTmp.length() > 0) strValue += "-colorspace " + strTmp;
				
				strTmp = (String)LUtil.getXPathResult(elRoot, "./cliExtraParameters", null, XPathConstants.STRING);
				if(strTmp != null && strTmp.length() > 0) strValue += " " + strTmp;
				
				strValue += " " + CargoUtil.MACRO_IM_SOURCE + " " + CargoUtil.MACRO_IM_DESTINATION;
			}
			hs.put("call", strValue == null ? "" : strValue);
			
			dest = new DestinationModel();
			
			strValue = elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("rootFolder").item(0));
			dest.setRootFolder(strValue);
			
			strValue = elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("routingFolder").item(0));
			dest.setRoutingFolder(strValue);
			
			strValue = elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("fileNameChange").item(0));
			dest.setFileName(strValue);
			
			hs.put("destination", dest);
		}
		catch (Throwable e) {}
		
		doc = null;
		elRoot = null;
		strValue = null;
		dest = null;
		lstTmp = null;
		
		return hs;
	}

	/**
	 * Parse all settings for ImageMagick from its XML setup
	 * 
	 * @param strSetupXML XML setup for ImageMagick paths and properties
	 * 
	 * @return Map with setup values for ImageMagick, e.g. paths to installation directory 
	 */
	public static Map<String, String> parseImageMagickSetup(String strSetupXML)
	{
	Document doc = null;
	Element elRoot = null;
	String strValue = null;
	Map<String, String> hs = new SetupMap<String, String>();
	
		try
		{
			doc = strSetupXML == null ? null : LUtil.getXMLDocument(strSetupXML, false);
			elRoot = doc == null ? null : doc.getDocumentElement();
			
			strValue = elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("useSystemPath").item(0));
			hs.put("useSystemPath", strValue);
			strValue = elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("IMPath").item(0));
			hs.put("IMPath", strValue);
			strValue = elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("binPath").item(0));
			hs.put("binPath", strValue);
			strValue = elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("libPath").item(0));
			hs.put("libPath", strValue);
		}
		catch (Throwable e)
		{
			System.err.println("Error getting ImageMagick setup from XML: " + e.getMessage());
			e.printStackTrace();
		}
		
		doc = null;
		elRoot = null;
		strValue = null;
		
		return hs;
	}

	/*
	 * Get Cargo job metadata setup setup from action setup
	 */
	public static Map<String, Object> parseJobMetaSetup(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseJobMetaSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo job metadata setup from root element of action setup
	 */
	public static Map<String, Object> parseJobMetaSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> mapSetup = new SetupMap<String, Object>();
	String strTmp = null;
	MetadataModel mod;
	
		strTmp = (String)LUtil.getXPathResult(elRoot, "//jobPropertyID", null, XPathConstants.STRING);
		if(strTmp != null && strTmp.length() > 0)
		{
			mod = CargoUtil.getMetadataWithName(
												(String)LUtil.getXPathResult(elRoot, "./jobProperty/jobPropertyID", null, XPathConstants.STRING)
										);
			if(mod != null)
			{
				mapSetup.put("metadata", mod);
				mapSetup.put("metaValueElement", LUtil.getXPathResult(elRoot, "./jobProperty/jobPropertyValueList/dynamicDataList", null, XPathConstants.NODE));
			}
			mod = null;
		}
		else
		{
			mod = CargoUtil.getMetadataWithID(Integer.parseInt(
													(String)LUtil.getXPathResult(elRoot, "./jobMeta/@id", null, XPathConstants.STRING)
											)
										);
			if(mod != null)
			{
				mapSetup.put("metadata", mod);
				mapSetup.put("metaValueElement", LUtil.getXPathResult(elRoot, "./jobMeta/metaValueList/dynamicDataList", null, XPathConstants.NODE));
			}
			mod = null;
		}
		strTmp = null;
		
		return mapSetup;
	}
	
	/**
	 * Get key-value from a dynamic row
	 * 
	 * @param elRoot - Root Element for dynamic row
	 * @return Map with "key" and "value" for the key-value row 
	 * @throws XPathExpressionException XPath error in parsing metadata value model as XML
	 * @throws IllegalArgumentException Incorrect string argument why calling XPath
	 */
	public static Map<String, String> parseKeyValueRow(Element elRoot) throws XPathExpressionException, IllegalArgumentException
	{
	Map<String, String> mapSetup = new HashMap<String, String>();
	
		mapSetup.put("key", elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot, "./keyValueRow/key", null, XPathConstants.STRING));
		mapSetup.put("value", elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot, "./keyValueRow/value", null, XPathConstants.STRING));
		
		return mapSetup;
	}
	
	/*
	 * Get dynamic key-value setup from data
	 */
	public static Map<String, Object> parseKeyValueRows(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
	{
	Map<String, Object> mapKeyValue = new HashMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	NodeList lst = null;
	int i, iM;
	Map<String, String> mapRow = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();
			
			lst = (NodeList)LUtil.getXPathResult(elRoot, "/dynamicDataList/dynamicRow", null, XPathConstants.NODESET);
			iM = lst == null ? 0 : lst.getLength();
			
			for(i = 0; i < iM; i++)
			{
				mapRow = parseKeyValueRow((Element)lst.item(i));
				mapKeyValue.put(mapRow.get("key"), mapRow.get("value"));
			}
		}
		
		doc = null;
		elRoot = null;
		lst = null;
		mapRow = null;
		
		return mapKeyValue;
	}

	public static List<Integer> parseListInteger(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
	{
	Document doc = null; 
	Element elRoot = null;
	NodeList lst = null;
	int iM, i;
	List<Integer> lstResult = new ArrayList<Integer>();
	String strKey = null;
		
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();

			lst = (NodeList)LUtil.getXPathResult(elRoot, "//item", null, XPathConstants.NODESET);
			iM = lst == null ? 0 : lst.getLength();
		
			for(i = 0; i < iM; i++)
			{
				strKey = (String)LUtil.getXPathResult((Element)lst.item(i), ".", null, XPathConstants.STRING);
				
				lstResult.add(Integer.parseInt(strKey));
			}
		}
		
		doc = null;
		elRoot = null; 
		lst = null;
		strKey = null;
		
		return lstResult;
	}
	
	public static List<String> parseListString(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
	{
	Document doc = null; 
	Element elRoot = null;
	NodeList lst = null;
	int iM, i;
	List<String> lstResult = new ArrayList<String>();
	String strKey = null;
		
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();

			lst = (NodeList)LUtil.getXPathResult(elRoot, "//item", null, XPathConstants.NODESET);
			iM = lst == null ? 0 : lst.getLength();
		
			for(i = 0; i < iM; i++)
			{
				strKey = (String)LUtil.getXPathResult((Element)lst.item(i), ".", null, XPathConstants.STRING);
				
				lstResult.add(strKey);
			}
		}
		
		doc = null;
		elRoot = null; 
		lst = null;
		strKey = null;
		
		return lstResult;
	}
	
	/**
	 * Get macro text setup from action setup
	 * 
	 * @param elRoot - Root XML setup to parse
	 * @return Map with setup parameters
	 */
	public static Map<String, String> parseMacroTextSetup(Element elRoot) throws NullPointerException, XPathExpressionException
	{
	Map<String, String> hsSetup = new SetupMap<String, String>();
	
		hsSetup.put("text", (String)(elRoot == null ? null : LUtil.getXPathResult(elRoot, "./*[1]", null, XPathConstants.STRING)));
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo edit metadata setup from action setup
	 */
	public static Map<String, Object> parseMetaEditSetupRow(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> mapSetup = new SetupMap<String, Object>();
	int iMetaID = Integer.parseInt((String)LUtil.getXPathResult(elRoot, "./meta/@id", null, XPathConstants.STRING));
	MetadataModel mod = CargoUtil.getMetadataWithID(iMetaID);
		
		mapSetup.put("metadataID", iMetaID);
		mapSetup.put("type", LUtil.getXPathResult(elRoot, "./meta/@type", null, XPathConstants.STRING));
		mapSetup.put("metaValueElement", LUtil.getXPathResult(elRoot, "./meta/valueSetup", null, XPathConstants.NODE));
		if(mod != null) mapSetup.put("metadata", mod);
		
		mod = null;
		
		return mapSetup;
	}
	
	/*
	 * Get Cargo edit metadata simple setup from root element of action setup
	 */
	public static Map<String, Object> parseMetaEditSetupSimple(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> mapSetup = new SetupMap<String, Object>();
	
		mapSetup.put("textValue", LUtil.getXPathResult(elRoot, "./textValue", null, XPathConstants.STRING));
		
		return mapSetup;
	}
	
	/*
	 * Get Cargo month of year setup from action setup
	 */
	public static Map<String, Object> parseMonthOfYearSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	int i;
	
		for(i = 0; i < 12; i++)
			hsSetup.put("month" + (i + 1), LUtil.getNodeAttribute(elRoot, "month" + (i + 1)));
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo profile setup setup from action setup
	 */
	public static Map<String, Object> parseProfileConnectSetup(String strXML) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseProfileConnectSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo file profile setup from root element of action setup
	 */
	public static Map<String, Object> parseProfileConnectSetup(Element elRoot)
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	NodeList lstTmp = null;
	
		elData = elRoot == null ? null : (Element)elRoot.getElementsByTagName("profileConnectSetup").item(0);
		if(elData == null) elData = elRoot;
		if(elData != null)
		{
			lstTmp = elData.getElementsByTagName("widthSetup");
			if(lstTmp != null && lstTmp.getLength() > 0) hsSetup.put("widthSetupElement", lstTmp.item(0));
			
			lstTmp = elData.getElementsByTagName("heightSetup");
			if(lstTmp != null && lstTmp.getLength() > 0) hsSetup.put("heightSetupElement", lstTmp.item(0));
		}
		elData = null;
		lstTmp = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo profile size restriction setup from root element of action setup
	 */
	public static Map<String, Object> parseProfileConnectSizeRestrictionSetup(Element elRoot)
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = elRoot == null ? null : (Element)elRoot.getElementsByTagName("sizeRestriction").item(0);
		if(elData == null) elData = elRoot;
		if(elData != null)
		{
			hsSetup.put("type", LUtil.getNodeValue(elData.getElementsByTagName("type").item(0)));
			hsSetup.put("limit", LUtil.getNodeValue(elData.getElementsByTagName("limit").item(0)));
			hsSetup.put("notificationType", LUtil.getNodeValue(elData.getElementsByTagName("notificationType").item(0)));
			hsSetup.put("message", LUtil.getNodeValue(elData.getElementsByTagName("message").item(0)));
		}
		elData = null;
		
		return hsSetup;
	}
	
	/*
	 * Get Cargo profile size check setup from root element of action setup
	 */
	public static Map<String, Object> parseProfileSizeCheckSetup(Element elRoot)
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = elRoot == null ? null : (Element)elRoot.getElementsByTagName("sizeCheck").item(0);
		if(elData == null) elData = elRoot;
		if(elData != null)
		{
			hsSetup.put("valueToCheck", LUtil.getNodeValue(elData.getElementsByTagName("valueToCheck").item(0)));
			hsSetup.put("valueRestrictionElement", elData.getElementsByTagName("valueRestrictionSetup").item(0));
		}
		elData = null;
		
		return hsSetup;
	}

	/*
	 * Get Cargo property setup setup from action setup
	 */
	public static Map<String, String> parsePropertySetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, String> hsSetup = new SetupMap<String, String>();
	Element elData = null;
	
		elData = (Element)LUtil.getChildElementsByTagName(elRoot, "propertyValue").item(0);
		hsSetup.put("propertyValue", LUtil.getNodeValue(elData));
		hsSetup.put("comparison", LUtil.getNodeAttribute(elData, "comparison"));
		elData = null;
		
		return hsSetup;
	}

	/**
	 * Parse result columns
	 * 
	 * @param strXML - XML setup of result columns
	 * @return List with ResultColumn objects parsed from XML setup
	 */
	public static List<ResultColumn> parseResultColumns(String strXML)
	{
	Document doc = null;
	Element elRoot = null;
	NodeList lstItems = null;
	int iM, i;
	Node elTmp = null;
	List<ResultColumn> v = new ArrayList<ResultColumn>();
	
		if(strXML == null || strXML.trim().length() < 1) return v;
		
		try
		{
			doc = strXML == null ? null : LUtil.getXMLDocument(strXML.replaceAll("&quote;", "\""));
			elRoot = doc == null ? null : doc.getDocumentElement();
			lstItems = elRoot.getElementsByTagName("column");
			
			iM = lstItems == null ? 0 : lstItems.getLength();
			for(i = 0; i < iM; i++)
			{
				elTmp = lstItems.item(i);
				v.add(new ResultColumn((Element)elTmp));
			}
			
		}
		catch (Throwable e)
		{
			if(LUtil.isLogging(Level.SEVERE)) LUtil.log(Level.SEVERE, "Could not parse result column", e);
		}
		
		doc = null;
		elRoot = null;
		lstItems = null;
		elTmp = null;
		
		return v;
	}

	/*
	 * Parses Cargo schedule setup in general call setup as grouped search data
	 */
	public static Map<String, String> parseScheduleParameter(Element elRoot) throws NullPointerException, XPathExpressionException
	{
	Map<String, String> hs = new ParameterMap<String, String>();
	Element elData = null;
	
		elData = (Element)LUtil.getXPathResult(elRoot, "./scheduleSetup", null, XPathConstants.NODE);
		hs.put("type", (String)(elData == null ? "" : LUtil.getXPathResult(elData, "./@type", null, XPathConstants.STRING)));
		hs.put("typeSetup", elData == null ? "" : LUtil.getNodeValue(elData));
		elData = null;
		
		return hs;
	}

	public static Map<String, Object> parseServerBucketDatabaseSetup(Element elRoot) throws IOException, NullPointerException, XPathExpressionException, IllegalArgumentException, TransformerException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
		
		hsSetup.put("connectionID", Integer.parseInt((String)(elRoot == null ? "-1" : LUtil.getXPathResult(elRoot, "./@connectionID", null, XPathConstants.STRING))));
		
		hsSetup.put("scheduleSetupXML", LUtil.formatXML((Element)(elRoot == null ? null : LUtil.getXPathResult(elRoot, "./updateSchedule/*[1]", null, XPathConstants.NODE))));

		hsSetup.put("callSetupElement", elRoot == null ? null : LUtil.getXPathResult(elRoot, "./callSetup/*[1]", null, XPathConstants.NODE));
		
		return hsSetup;
	}

	public static Map<String, Object> parseServerBucketListSetup(Element elRoot) throws XPathExpressionException, IllegalArgumentException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	
		hsSetup.put("key", (String)(elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./key", null, XPathConstants.STRING)));
		
		hsSetup.put("valueElement", elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./value/*[1]", null, XPathConstants.NODE));
		
		return hsSetup;
	}

	public static Map<String, Object> parseServerBucketSingleSetup(Element elRoot) throws XPathExpressionException, IllegalArgumentException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	
		hsSetup.put("key", (String)(elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./key", null, XPathConstants.STRING)));
		hsSetup.put("value", (String)(elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./value", null, XPathConstants.STRING)));
		
		return hsSetup;
	}
	
	/*
	 * Get status setup from action setup
	 */
	public static Map<String, Object> parseStatusSetup(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Document doc = null;
	Element elRoot = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			doc = LUtil.getXMLDocument(strXML.trim());
			elRoot = doc == null ? null : doc.getDocumentElement();
		}
		
		hsSetup = parseStatusSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return hsSetup;
	}

	/*
	 * Get status setup from root element of action setup
	 */
	public static Map<String, Object> parseStatusSetup(Element elRoot) throws NullPointerException, XPathExpressionException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
	Element elData = null;
	
		elData = elRoot == null ? null : (Element)LUtil.getChildElementsByTagName(elRoot, "statusSetup").item(0);
		if(elData == null) elData = elRoot;
		elData = elData == null ? null : (Element)LUtil.getChildElementsByTagName(elData, "statusValue").item(0);
		hsSetup.put("dynamic", new Boolean("true".equals(LUtil.getNodeAttribute(elData, "dynamic"))));
		hsSetup.put("statusValue", elData == null ? "" : LUtil.getNodeValue(elData));
		elData = null;
		
		return hsSetup;
	}
	
	/**
	 * Parse system data model from XML setup and returns created data object 
	 * (with additional data parsed from XML parameters)
	 * 
	 * @param elRoot - XML setup for system data model
	 * 
	 * @return Parsed data object
	 */
	public static final SystemData parseSystemData(Element elRoot)
	{
	SystemData data = null;
	
		try {
			data = SystemData.parse(elRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	public static List<UserContact> parseUserContactInformation(String strXML)
	{
	List<UserContact> lstResult = new ArrayList<UserContact>();
	Document doc = null;
	Element elRoot = null;
	NodeList lstContact = null;
	int iAM, iA;
	String strKey = null;
	String strValue = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			try {
				doc = LUtil.getXMLDocument(strXML.trim());
				elRoot = doc == null ? null : doc.getDocumentElement();
				if(elRoot != null)
				{
					lstContact = (NodeList)LUtil.getXPathResult(elRoot, "//UserContactInformation/contactList/ucdata", null, XPathConstants.NODESET);
		
					iAM = lstContact.getLength();
					for(iA = 0; iA < iAM; iA++)
						try
						{
							lstResult.add(UserContact.parse((Element)LUtil.getXPathResult((Element)lstContact.item(iA), "./*[1]", null, XPathConstants.NODE)));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
				}
			} catch (IOException | XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		doc = null;
		elRoot = null;
		lstContact = null;
		strKey = null;
		strValue = null;
		
		return lstResult;
	}

	public static Map<String, String> parseUserProperties(String strXML)
	{
	Map<String, String> mapResult = new HashMap<String, String>();
	Document doc = null;
	Element elRoot = null;
	NodeList lstAction = null;
	int iAM, iA;
	String strKey = null;
	String strValue = null;
	
		if(strXML != null && strXML.length() > 0)
		{
			try {
				doc = LUtil.getXMLDocument(strXML.trim());
				elRoot = doc == null ? null : doc.getDocumentElement();
				if(elRoot != null)
				{
					lstAction = (NodeList)LUtil.getXPathResult(elRoot, "//userPropertyList/property", null, XPathConstants.NODESET);
		
					iAM = lstAction.getLength();
					for(iA = 0; iA < iAM; iA++)
					{
						strKey = (String)LUtil.getXPathResult((Element)lstAction.item(iA), "./key", null, XPathConstants.STRING);
						strValue = (String)LUtil.getXPathResult((Element)lstAction.item(iA), "./value", null, XPathConstants.STRING);
						strValue = LUtil.decodeCDATA(strValue);
		
						mapResult.put(strKey, strValue);
					}
				}
			} catch (IOException | XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		doc = null;
		elRoot = null;
		lstAction = null;
		strKey = null;
		strValue = null;
		
		return mapResult;
	}
	
	public static Map<String, Object> parseXMLFileFilter(Element elRoot)
	{
	Map<String, Object> hs = new SetupMap<String, Object>();
	Element elData = null;
	
		try {
			elData = (Element)LUtil.getXPathResult(elRoot, "xmlFileFilter", null, XPathConstants.NODE);
		} catch (XPathExpressionException | IllegalArgumentException e1) {
		}
		hs.put("type", elData == null ? "" : LUtil.getNodeAttribute(elData, "type"));
		hs.put("typeSetup", elData == null ? "" : LUtil.getNodeValue(elData));
		if(elData != null) hs.put("typeSetupElement", elData);
		elData = null;
		
		return hs;
	}
	
	public static Map<String, Object> parseXPathFilterSetup(Element elRoot) throws IOException
	{
	Map<String, Object> hsSetup = new SetupMap<String, Object>();
		
		try {
			hsSetup.put("xpath", LUtil.getXPathResult(elRoot, "//XPathRestriction/xpath", null, XPathConstants.STRING));
			hsSetup.put("comparisor", LUtil.getXPathResult(elRoot, "//XPathRestriction/@comparisor", null, XPathConstants.STRING));
			hsSetup.put("value", LUtil.getXPathResult(elRoot, "//XPathRestriction/value", null, XPathConstants.STRING));
		} catch (XPathExpressionException e) {
		} catch (IllegalArgumentException e) {
		}
		
		return hsSetup;
	}

/**
	 * Used to register the advanced macro parser for macro texts
	 * 
	 * @param parser - Class extending the AdvancedMacroParser  
	 */
	public static final void registerAdvancedMacroParser(AdvancedMacroParser parser)
	{
		mMacroParserAdvanced = parser;
	}
	
	/**
	 * Register utility class for Dropbox operations
	 * 
	 * @param obj Utility class for Dropbox operations
	 */
	public static final void registerDropboxUtil(IDropboxUtil obj)
	{
		mDropboxUtil = obj;
	}
	
	public static final void registerMacroPreformatFactory(MacroPreformatFactory factory)
	{
		mpreFactory = factory;
	}
	
	/**
	 * Used to register the simple macro parser for macro texts
	 * 
	 * @param parser - Class extending the SimpleMacroParser  
	 */
	public static final void registerSimpleMacroParser(SimpleMacroParser parser)
	{
		mMacroParserSimple = parser;
	}
	
	/**
	 * Register new SystemData model class (e.g. after creating new module)
	 * 
	 * @param cls Data class to register so XML setup can be parse by the Cargo API
	 */
	public static final void registerSystemData(Class<SystemData> cls)
	{
		if(mvSystemData.indexOf(cls) == -1) mvSystemData.add(cls);
	}

	/**
	 * Method for removing ASCII control characters (all except tab, line feed and carriage return),
	 * since XML parsers in strict mode do not allow these.
	 * 
	 * @param strSource - String to clean
	 * @return String without the control characters
	 */
	private static String removeOddUTFCharacters(String strSource)
	{
	StringBuffer strResult = new StringBuffer();
	String[] rgstrOdd = new String[] {"\u0000", "\u0001", "\u0002", "\u0003", "\u0004", "\u0005", "\u0006", "\u0007", "\u0008", "\u000B", "\u000C", "\u000E", "\u000F", 
																		"\u0010", "\u0011", "\u0012", "\u0013", "\u0014", "\u0015", "\u0016", "\u0017", "\u0018", "\u0019", "\u001A", "\u001B", "\u001C", 
																		"\u001D", "\u001E", "\u001F", "\u007F"};
	String strTmp = null;
	int i, iM, iO, iOM;
	boolean fOdd = false;
	
		iM = strSource.length();
		for(i = 0; i < iM; i++)
		{
			fOdd = false;
			strTmp = strSource.substring(i, i + 1);
			iOM = rgstrOdd.length;
			for(iO = 0; iO < iOM; iO++)
			{
				if(rgstrOdd[iO].equals(strTmp))
				{
					fOdd = true;
					break;
				}
			}
			
			if(!fOdd) strResult.append(strTmp);
			
		}
		
		rgstrOdd = null;
		strTmp = null;
		
		return strResult.toString();
	}

	/**
	 * Splits a string by one or more regular expressions into a list.
	 * All resulting words is guaranteed to be distinct (ie. no word occurs more than once).
	 * <p>
	 * Example 1: <br>
	 * String: "This~string£is£hard~to|split". <br>
	 * Regular expressions: "£|\\||~".<br>
	 * Result: "This, string, is, hard, to, split". <br> 
	 * <p>
	 * Example 2: <br>
	 * String: "This~string£is£hard~to|split". <br>
	 * Regular expressions: "\\..".<br>
	 * Result: "This~string£is£hard~to|split". <br> 
	 * 
	 * @param strValue
	 *          Example: "This£is£a~string|to~split".
	 * @param rgstr
	 *          Example: ("£", "~", "\\|").
	 * @return List with the distinct words
	 */
	public static final List<String> split(String strValue, String... rgstr) 
	{
		List<String> vstr = new ArrayList<String>();
		split(strValue, vstr, rgstr);
		return vstr;
	}
	
	@SuppressWarnings("unchecked")
	private static final void split(String strValue, List<String> vstr, String... rgstr)
	{
		int i, iM;
		int j, jM;
		String[] rgstrSplit = null;
		String[] rgstrSplitRemain = new String[rgstr == null || rgstr.length == 0 ? 0 : rgstr.length - 1]; 
		String strTmp = null;
		
		if(rgstr != null && rgstr.length > 0)
		{
			rgstrSplit = strValue.split(rgstr[0]);
			jM = rgstrSplit == null ? 0 : rgstrSplit.length;
			for(j = 0; j < jM; j++)
				if(!vstr.contains(rgstrSplit[j])) 
					vstr.add(rgstrSplit[j]);
		}
		else if(strValue != null && strValue.length() > 0 && !vstr.contains(strValue))
			vstr.add(strValue);
		
		iM = rgstr == null ? 0 : rgstr.length;
		for(i = 1; i < iM; i++)
			rgstrSplitRemain[i - 1] = rgstr[i];
		
		if(rgstrSplitRemain.length > 0)
		{
			iM = vstr == null ? 0 : vstr.size();
			for(i = 0; i < iM; i++)
			{
				strTmp = vstr.get(i);
				vstr.remove(i);
				i--;
				iM--;
				split(strTmp, vstr, rgstrSplitRemain); 
			}
		}
		
		rgstrSplit = null;
		rgstrSplitRemain = null;
		strTmp = null;
	}
}
