package se.obmevo.database;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.DatabaseParameterMap;
import se.obmevo.core.LUtil;

/**
 * Static helpers that turn parsed XML parameter maps into CallableStatement bindings and out
 * parameter registrations.
 */
public class DatabaseUtil {
	// Variables
	public static final String RECOGNITION_INDEX = "index";
	public static final String RECOGNITION_KEY = "key";
	
	public static final String PARAMETER_NONE = "none";
	public static final String PARAMETER_IN = "in";
	public static final String PARAMETER_OUT = "out";
	public static final String PARAMETER_INOUT = "inout";
	
	/**
	 * Public constructor.
	 */
	public DatabaseUtil() {
	}
	
	/**
	 * Parses a parameter element and returns a map containing parameter data.
	 * 
	 * @param elRoot <code>Element</code> <code>databaseParameter</code> elements in XML document.
	 * 
	 * @return <code>Map<String, String></code> containing parameter data.
	 * 
	 * @throws NullPointerException Malformed element(s) encountered.
	 * @throws XPathExpressionException Invalid XPath request.
	 */
	@SuppressWarnings("unchecked")
	public static final Map<String, String> parseParameters(Element elRoot) throws NullPointerException, XPathExpressionException {
		// Every key below is always present; a missing attribute or child is stored as "" rather
		// than null.
		Map<String, String> hs = new DatabaseParameterMap<String, String>();
		Element elData = null;
		String strTmp = null;
		
		// Looks for a databaseParameter child first; elRoot itself is used when there is none.
		elData = (Element) LUtil.getChildElementsByTagName(elRoot, "databaseParameter").item(0);
		
		// Place root element in case we wish to use the given element rather than the first element
		// of type databaseParameter...
		if (elData == null)
		{
			elData = elRoot;
		}
		
		strTmp = (elData == null ? "" : LUtil.getNodeAttribute(elData, "parameterType"));
		hs.put("parameterType", (strTmp == null ? "" : strTmp));
		
		strTmp = (elData == null ? "" : LUtil.getNodeAttribute(elData, "type"));
		hs.put("type", (strTmp == null ? "" : strTmp));
		
		strTmp = (elData == null ? "" : LUtil.getNodeAttribute(elData, "dateFormat"));
		hs.put("dateFormat", (strTmp == null ? "" : strTmp));
		
		strTmp = (elData == null ? "" : LUtil.getNodeAttribute(elData, "recognition"));
		hs.put("recognition", (strTmp == null ? "" : strTmp));
		
		// Takes the first matching descendant at any depth, not just a direct child.
		strTmp = (elData == null ? "" : LUtil.getNodeValue(elData.getElementsByTagName("recognitionValue").item(0)));
		hs.put("recognitionValue", (strTmp == null ? "" : strTmp));
		
		strTmp = (elData == null ? "" : LUtil.getNodeValue(elData.getElementsByTagName("key").item(0)));
		hs.put("key", (strTmp == null ? "" : strTmp));
		
		strTmp = (elData == null ? "" : LUtil.getNodeValue(elData.getElementsByTagName("value").item(0)));
		hs.put("value", (strTmp == null ? "" : strTmp));
		
		elData = null;
		strTmp = null;
		return hs;
	}
	
	/**
	 * Registers a out parameter with its recognition to a callable statement.
	 * 
	 * @param stmtCall <code>CallableStatement</code> Callable statement.
	 * @param strType <code>String</code> Type of out parameter.
	 * @param strRecognition <code>String</code> Recognition of out parameter.
	 * @param strRecognitionValue <code>String</code> Value of out parameter recognition.
	 * 
	 * @throws NumberFormatException Number conversion error occured while converting recognition value.
	 * @throws SQLException Unable to register out parameter.
	 */
	public static void registerOutParameter(CallableStatement stmtCall, String strType, String strRecognition, String strRecognitionValue) throws NumberFormatException, SQLException {
		int iParameterIndex = -1;
		int iSQLType = -1000;
		
		// Only the "index" recognition is parsed as a number; any other recognition keeps -1 so
		// the value is used as a parameter name. A non-numeric value with "index" throws
		// NumberFormatException.
		iParameterIndex = (DatabaseUtil.RECOGNITION_INDEX.equals(strRecognition) ? Integer.parseInt(strRecognitionValue) : -1);
		
		if ("string".equals(strType))
			iSQLType = Types.VARCHAR;
		else if ("int".equals(strType))
			iSQLType = Types.INTEGER;
		else if ("char".equals(strType))
			iSQLType = Types.CHAR;
		else
			iSQLType = Integer.parseInt(strType);
		
		// -1 is the marker for binding by name, so index -1 itself can never be registered by
		// position.
		if (iParameterIndex != -1)
			stmtCall.registerOutParameter(iParameterIndex, iSQLType);
		else
			stmtCall.registerOutParameter(strRecognitionValue, iSQLType);
	}
	
	/**
	 * Registers a out parameter with its recognition to a callable statement.
	 * 
	 * @param stmtCall <code>CallableStatement</code> Callable statement.
	 * @param iSQLType <code>int</code> SQL type of out parameter.
	 * @param iParameterIndex <code>int</code> Index of out parameter.
	 * @param strRecognitionValue <code>String</code> Value of out parameter recognition.
	 * 
	 * @throws NumberFormatException Number conversion error occured while converting recognition value.
	 * @throws SQLException Unable to register out parameter.
	 */
	public static void registerOutParameter(CallableStatement stmtCall, int iSQLType, int iParameterIndex, String strRecognitionValue) throws NumberFormatException, SQLException {
		// -1 selects binding by name with strRecognitionValue; any other index, even one that is
		// not valid, is passed to the driver as a position.
		if (iParameterIndex != -1)
			stmtCall.registerOutParameter(iParameterIndex, iSQLType);
		else
			stmtCall.registerOutParameter(strRecognitionValue, iSQLType);
	}
	
	/**
	 * Sets database parameter for a callable statement.
	 * 
	 * @param stmtCall <code>CallableStatement</code> Callable statement
	 * @param map <code>Map<String, String></code> Parameter data.
	 * @param iExtraIndex <code>int</code> Offset for extra arguments other than parameters.
	 * 
	 * @throws NumberFormatException Number conversion error.
	 * @throws SQLException Unable to bind parameter.
	 * @throws ParseException Date format parsing error.
	 */
	public static void setParameter(CallableStatement stmtCall, Map<String, String> map, int iExtraIndex) throws NumberFormatException, SQLException, ParseException {
		int iParameterIndex = -1;
		int iSQLType = -1000;
		String strVal = map.get("value");
		Object objValue = strVal;
		SimpleDateFormat sdf = new SimpleDateFormat();
		
		// The offset only applies to positional parameters, e.g. recognitionValue "2" with
		// iExtraIndex 1 binds position 3; named parameters ignore it.
		iParameterIndex = (DatabaseUtil.RECOGNITION_INDEX.equals(map.get("recognition")) ? Integer.parseInt(map.get("recognitionValue")) + iExtraIndex : -1);
		
		if ("string".equals(map.get("type")))
			iSQLType = Types.VARCHAR;
		else if ("int".equals(map.get("type")))
			iSQLType = Types.INTEGER;
		else if ("char".equals(map.get("type")))
			iSQLType = Types.CHAR;
		else
			iSQLType = Integer.parseInt(map.get("type"));
		
		// Both a missing value and the text "null" in any case bind SQL NULL, so the literal
		// string "null" cannot be stored through this path.
		if (strVal != null && !"null".equalsIgnoreCase(strVal))
		{
			// Dates are parsed with the map's dateFormat; an empty pattern from parseParameters
			// leaves a format that fails to parse most inputs and throws ParseException.
			if (iSQLType == Types.DATE)
			{
				sdf.applyPattern(map.get("dateFormat"));
				// Converted to java.sql.Date so setObject receives a date object for Types.DATE
				// rather than the raw string.
				objValue = new Date(sdf.parse(strVal).getTime());
			}
			
			if (iParameterIndex != -1)
				stmtCall.setObject(iParameterIndex, objValue, iSQLType);
			else
				stmtCall.setObject(map.get("recognitionValue"), objValue, iSQLType);
		}
		else
		{
			if (iParameterIndex != -1)
				stmtCall.setNull(iParameterIndex, iSQLType);
			else
				stmtCall.setNull(map.get("recognitionValue"), iSQLType);
		}
		
		strVal = null;
		objValue = null;
	}
	
	/**
	 * Sets database parameter for a callable statement.
	 * 
	 * @param stmtCall <code>CallableStatement</code> Callable statement
	 * @param iSQLType <code>int</code> SQL type of parameter.
	 * @param strValue <code>String</code> Value.
	 * @param iParameterIndex <code>int</code> Parameter index.
	 * @param strRecognitionValue <code>String</code> Recognition value of parameter.
	 * @param strDateFormat <code>String</code> Date format.
	 * 
	 * @throws NumberFormatException Number conversion error.
	 * @throws SQLException Unable to bind parameter.
	 * @throws ParseException Date format parsing error.
	 */
	public static void setParameter(CallableStatement stmtCall, int iSQLType, String strValue, int iParameterIndex, String strRecognitionValue, String strDateFormat) throws NumberFormatException, SQLException, ParseException {
		Object objValue = null;
		Object objValueSet = strValue;
		
		// Unlike the map version, only lowercase "null" maps to NULL here, and Types.NULL always
		// binds NULL whatever the value.
		if (strValue != null && !"null".equals(strValue) && iSQLType != Types.NULL)
		{
			if (iSQLType == Types.DATE)
			{
				// The format is built per call, so callers need no shared SimpleDateFormat across
				// threads.
				SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
				objValue = new Date(sdf.parse(strValue).getTime());
				objValueSet = objValue;
			}
			
			if (iParameterIndex != -1)
				stmtCall.setObject(iParameterIndex, objValueSet, iSQLType);
			else
				stmtCall.setObject(strRecognitionValue, objValueSet, iSQLType);
		}
		else
		{
			if (iParameterIndex != -1)
				stmtCall.setNull(iParameterIndex, iSQLType);
			else
				stmtCall.setNull(strRecognitionValue, iSQLType);
		}
	}
}
