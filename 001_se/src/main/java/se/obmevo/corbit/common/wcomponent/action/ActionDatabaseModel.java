/*
 * Holds the settings of a database workflow action as string model properties, with typed JavaFX
 * views over the call, connection, destination and login types. Each typed view is created lazily
 * with a listener that writes the enum's value string back under its key. modelPropertySet goes
 * the other way: when the base class reports a raw string set under one of those keys, it parses
 * the string into the typed view. checkModelPropertiesImpl moves older keys and embedded XML into
 * the current keys and into three item lists, whose item classes come from the list hooks. Plain
 * settings such as the query, names, server and login details are read with empty defaults and
 * written through setModelProperty.
 */
package se.obmevo.corbit.common.wcomponent.action;

import com.pelbera.util.StringUtil;

import java.util.logging.Level;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.DatabaseCallType;
import se.obmevo.corbit.common.DatabaseConnectionType;
import se.obmevo.corbit.common.DatabaseDestinationType;
import se.obmevo.corbit.common.DatabaseFunctionParameterModel;
import se.obmevo.corbit.common.DatabaseLoginType;
import se.obmevo.corbit.common.DatabaseParameterPlacementType;
import se.obmevo.corbit.common.DatabaseParameterType;
import se.obmevo.corbit.common.DatabaseParameterValueType;
import se.obmevo.corbit.common.DatabaseProcedureParameterModel;
import se.obmevo.corbit.common.IDatabaseConnectionTestDataSource;

public class ActionDatabaseModel extends AWorkflowActionModel implements IDatabaseConnectionTestDataSource {

	private static final long serialVersionUID = 1L;

	// database standard
	public static final String P_CALL_TYPE = "callType";

	// database query
	public static final String P_QUERY = "query";
	/**
	 * Key of the result bucket list; its items are BucketModel, as the list hooks below declare.
	 */
	public static final String P_QUERY_RESULT_BUCKET_LIST = "queryResultBucketList";

	// database function
	public static final String P_FUNCTION_NAME = "functionName";
	public static final String P_FUNCTION_RESULT_BUCKET_KEY = "functionResultBucketKey";
	/**
	 * Key of the function parameter list; its items are DatabaseFunctionParameterModel.
	 */
	public static final String P_FUNCTION_PARAMETER_LIST = "functionParameterList";

	// database procedure
	public static final String P_PROCEDURE_NAME = "procedureName";
	/**
	 * Key of the procedure parameter list; its items are DatabaseProcedureParameterModel.
	 */
	public static final String P_PROCEDURE_PARAMETER_LIST = "procedureParameterList";

	// database connection
	public static final String P_CONNECTION_TYPE = "serverType";

	// database destination
	public static final String P_DESTINATION_TYPE = "destinationType";
	public static final String P_SID = "SID";
	public static final String P_INSTANCE = "instance";

	public static final String P_SERVER_ADDRESS = "serverHost";
	/**
	 * Stored as decimal text; see getDatabaseServerPort for how a missing or non-numeric value
	 * reads.
	 */
	public static final String P_SERVER_PORT = "port";

	// database logon
	public static final String P_LOGIN_TYPE = "loginType";
	public static final String P_USER = "login";
	/**
	 * The key string is used as it stands; checkModelPropertiesImpl moves a value stored under the
	 * old key "password" into this key.
	 */
	public static final String P_PASSWORD = "pw-password";
	public static final String P_WINDOWS_DOMAIN = "windowsDomain";

	/**
	 * Transient, so these are not serialized; each accessor recreates its property with a fixed
	 * initial value on first use, not from the stored string.
	 */
	private transient ObjectProperty<DatabaseConnectionType> mpropConnectionType;
	private transient ObjectProperty<DatabaseDestinationType> mpropDestinationType;
	private transient ObjectProperty<DatabaseLoginType> mpropLoginType;
	private transient ObjectProperty<DatabaseCallType> mpropCallType;

	public ActionDatabaseModel() {
		super();
	}

	/**
	 * Creates the property on first call with QUERY as its value; the listener stores the new
	 * value's string under P_CALL_TYPE, or null when set to null. A JavaFX property only notifies
	 * on an actual change, so setting QUERY while it already holds QUERY stores nothing.
	 */
	public ObjectProperty<DatabaseCallType> callTypeProperty() {
		if (mpropCallType == null) {
			mpropCallType = new SimpleObjectProperty<DatabaseCallType>(this, "call type", DatabaseCallType.QUERY);
			mpropCallType.addListener((observable, oldValue, newValue) -> {
				setModelProperty(P_CALL_TYPE, (newValue == null ? null : newValue.getValue()));
			});
		}
		return mpropCallType;
	}

	@Override
	protected void checkModelPropertiesImpl() {
		// The base checks run first, then older data is converted. The names and query must be in
		// their current keys before the call type is guessed from them.
		super.checkModelPropertiesImpl();

		// XML lists
		String strOld = null;

		// internal conversion
		strOld = getModelProperty("xml-list." + P_QUERY_RESULT_BUCKET_LIST, "");
		// An old "xml-list." key is copied to the "xmllist-" key only when that key is still
		// empty, so newer data wins; the old key is removed only when it had content.
		if (strOld.length() > 0) {
			if (getModelProperty("xmllist-" + P_QUERY_RESULT_BUCKET_LIST, "").isEmpty()) {
				setModelProperty("xmllist-" + P_QUERY_RESULT_BUCKET_LIST, strOld);
			}
			removeModelProperty("xml-list." + P_QUERY_RESULT_BUCKET_LIST);
		}

		strOld = getModelProperty("xml-list." + P_FUNCTION_PARAMETER_LIST, "");
		if (strOld.length() > 0) {
			if (getModelProperty("xmllist-" + P_FUNCTION_PARAMETER_LIST, "").isEmpty()) {
				setModelProperty("xmllist-" + P_FUNCTION_PARAMETER_LIST, strOld);
			}
			removeModelProperty("xml-list." + P_FUNCTION_PARAMETER_LIST);
		}

		strOld = getModelProperty("xml-list." + P_PROCEDURE_PARAMETER_LIST, "");
		if (strOld.length() > 0) {
			if (getModelProperty("xmllist-" + P_PROCEDURE_PARAMETER_LIST, "").isEmpty()) {
				setModelProperty("xmllist-" + P_PROCEDURE_PARAMETER_LIST, strOld);
			}
			removeModelProperty("xml-list." + P_PROCEDURE_PARAMETER_LIST);
		}

		// old properties without recognition type
		strOld = getModelProperty("password", "");
		// The old plain password key is copied only when it has a value, but it is removed in
		// every case.
		if (strOld.length() > 0) {
			setPassword(strOld);
		}
		removeModelProperty("password");

		// classID system.action.database
		strOld = getModelProperty(".proc", "");
		// Each of these old keys is copied into its current setting only when non-empty, and is
		// then removed even when empty.
		if (strOld.length() > 0) {
			setProcedureName(strOld);
		}
		removeModelProperty(".proc");

		strOld = getModelProperty("functionParamOut", "");
		if (strOld.length() > 0) {
			setFunctionResultBucketKey(strOld);
		}
		removeModelProperty("functionParamOut");

		// finding query type
		DatabaseCallType typeCall = DatabaseCallType.QUERY;

		strOld = getModelProperty(".sql", "");
		if (strOld.length() > 0) {
			setQuery(strOld);
		}
		removeModelProperty(".sql");

		// get the most likely call type, based on old data parameters
		if (!getDatabaseProcedureName().isEmpty()) {
			// A procedure name takes precedence over a function name; with neither set the guess
			// stays QUERY. For example, procedure "p" plus function "f" gives PROCEDURE.
			typeCall = DatabaseCallType.PROCEDURE;
		} else if (!getDatabaseFunctionName().isEmpty()) {
			typeCall = DatabaseCallType.FUNCTION;
		}
		// The guess is stored only when no call type was saved, so a type already chosen is not
		// replaced.
		if (getModelProperty(P_CALL_TYPE, null) == null) {
			setCallType(typeCall);// save new type
		}

		// finding login type
		DatabaseLoginType typeLogin = DatabaseLoginType.REGULAR;
		// The login type is recomputed on every check and replaces any stored one: IWA whenever a
		// Windows domain is stored, otherwise REGULAR.
		if (!getDatabaseWindowsDomain().isEmpty()) {
			typeLogin = DatabaseLoginType.IWA;
		}
		setLoginType(typeLogin);

		// /////////////////////////////////////////////////////////////////////////
		// checking the query result bucket list
		strOld = getModelProperty(".sqlParamOut", "");
		// Converts the old query output XML into the result bucket list.
		Element elRoot = null;
		NodeList lst = null;
		try {
			if (strOld.length() > 0) {

				// The stored fragment may hold several sibling elements, so it is wrapped in one
				// root to parse as a single document.
				elRoot = StringUtil.getXMLRootElement("<root>" + strOld + "</root>");

				lst = (NodeList) StringUtil.getXPathResult(elRoot, "//databaseSQLOutput", null, XPathConstants.NODESET);

				String strKey = null;
				String strValue = null;
				int iM = lst == null ? 0 : lst.getLength();
				for (int i = 0; i < iM; i++) {
					// Each databaseSQLOutput element yields a bucket keyed by its colID attribute,
					// with the element's text as the value. Elements with an empty colID are
					// dropped; for example, colID "A" with text "x" adds bucket (A, x).
					strKey = (String) StringUtil.getXPathResult((Element) lst.item(i), "./@colID", null,
							XPathConstants.STRING);
					strValue = (String) StringUtil.getXPathResult((Element) lst.item(i), ".", null,
							XPathConstants.STRING);
					if (!strKey.isEmpty()) {
						// Buckets are appended to the existing list, which is not cleared first.
						getDatabaseQueryResultBuckets().add(new BucketModel(strKey, strValue));
					}
				}
				lst = null;
				elRoot = null;

				// The FINE log entries record the escaped old XML and the resulting list as HTML
				// list items.
				log(Level.FINE, "Has old query result bucket xml:<br />", StringUtil.xmlEscape(strOld));
				StringBuffer str = new StringBuffer();
				for (BucketModel b : getDatabaseQueryResultBuckets()) {
					str.append("<li>").append(b.toHTMLString()).append("</li>");
				}
				log(Level.FINE, "Converted query result bucket list:<ul>", str.toString(), "</ul>");
				str = null;
			}
			// The old key is removed only when no exception is thrown. On an exception the key
			// stays and the error is logged, while any buckets added before the failure remain in
			// the list.
			removeModelProperty(".sqlParamOut");
		} catch (Exception e) {
			log(Level.SEVERE, "Could not convert old query result bucket XML to new list", e);
		}
		strOld = null;
		// /////////////////////////////////////////////////////////////////////////
		// checking the function parameter list
		strOld = getModelProperty("functionParamIn", "");
		elRoot = null;
		lst = null;
		try {
			if (strOld.length() > 0) {

				elRoot = StringUtil.getXMLRootElement("<root>" + strOld + "</root>");

				lst = (NodeList) StringUtil.getXPathResult(elRoot, "//databaseParameter", null,
						XPathConstants.NODESET);

				// load old parameters up in new format
				DatabaseParameterValueType valueType = null;
				DatabaseParameterPlacementType placementType = null;
				String strPlacementValue = null;
				String strDateFormat = null;
				String strValue = null;

				int iM = lst == null ? 0 : lst.getLength();
				for (int i = 0; i < iM; i++) {
					// Each databaseParameter element becomes one function parameter: the type and
					// recognition attributes are parsed into enums, and recognitionValue, value
					// and dateFormat are taken as strings. No element is skipped, so absent parts
					// arrive as XPath's empty string.
					valueType = DatabaseParameterValueType
							.parse((String) StringUtil.getXPathResult((Element) lst.item(i), "./@type", null,
									XPathConstants.STRING));
					placementType = DatabaseParameterPlacementType
							.parse((String) StringUtil.getXPathResult((Element) lst.item(i), "./@recognition", null,
									XPathConstants.STRING));
					strPlacementValue = (String) StringUtil.getXPathResult((Element) lst.item(i), "./recognitionValue",
							null, XPathConstants.STRING);
					strDateFormat = (String) StringUtil.getXPathResult((Element) lst.item(i), "./@dateFormat", null,
							XPathConstants.STRING);
					strValue = (String) StringUtil.getXPathResult((Element) lst.item(i), "./value", null,
							XPathConstants.STRING);

					getDatabaseFunctionParameters().add(new DatabaseFunctionParameterModel(valueType, placementType,
							strPlacementValue, strValue, strDateFormat));
				}
				valueType = null;
				placementType = null;
				strPlacementValue = null;
				strDateFormat = null;
				strValue = null;

				lst = null;
				elRoot = null;

				log(Level.FINE, "Has old function parameter xml:<br />", StringUtil.xmlEscape(strOld));
				StringBuffer str = new StringBuffer();
				for (DatabaseFunctionParameterModel b : getDatabaseFunctionParameters()) {
					str.append("<li>").append(b.toHTMLString()).append("</li>");
				}
				log(Level.FINE, "Converted function parameter list:<ul>", str.toString(), "</ul>");
				str = null;
			}
			// Same removal rule as for the bucket conversion: the key is kept when parsing throws.
			removeModelProperty("functionParamIn");
		} catch (Exception e) {
			log(Level.SEVERE, "Could not convert old function parameter XML to new list", e);
		}
		strOld = null;
		// /////////////////////////////////////////////////////////////////////////
		// checking the procedure parameter list
		strOld = getModelProperty(".procParam", "");
		elRoot = null;
		lst = null;
		try {
			if (strOld.length() > 0) {

				elRoot = StringUtil.getXMLRootElement("<root>" + strOld + "</root>");

				lst = (NodeList) StringUtil.getXPathResult(elRoot, "//databaseParameter", null,
						XPathConstants.NODESET);

				// load old parameters up in new format
				DatabaseParameterType type = null;
				DatabaseParameterValueType valueType = null;
				DatabaseParameterPlacementType placementType = null;
				String strPlacementValue = null;
				String strDateFormat = null;
				String strInputValue = null;
				String strOutputValue = null;

				int iM = lst == null ? 0 : lst.getLength();
				for (int i = 0; i < iM; i++) {
					// Procedure parameters read the same fields plus parameterType. Their value is
					// split into an input from the value child and an output from the key child.
					type = DatabaseParameterType.parse((String) StringUtil.getXPathResult((Element) lst.item(i),
							"./@parameterType", null, XPathConstants.STRING));
					valueType = DatabaseParameterValueType
							.parse((String) StringUtil.getXPathResult((Element) lst.item(i), "./@type", null,
									XPathConstants.STRING));
					placementType = DatabaseParameterPlacementType
							.parse((String) StringUtil.getXPathResult((Element) lst.item(i), "./@recognition", null,
									XPathConstants.STRING));
					strPlacementValue = (String) StringUtil.getXPathResult((Element) lst.item(i), "./recognitionValue",
							null, XPathConstants.STRING);
					strDateFormat = (String) StringUtil.getXPathResult((Element) lst.item(i), "./@dateFormat", null,
							XPathConstants.STRING);
					strInputValue = (String) StringUtil.getXPathResult((Element) lst.item(i), "./value", null,
							XPathConstants.STRING);
					strOutputValue = (String) StringUtil.getXPathResult((Element) lst.item(i), "./key", null,
							XPathConstants.STRING);

					getDatabaseProcedureParameters().add(new DatabaseProcedureParameterModel(type, valueType,
							placementType, strPlacementValue, strInputValue, strOutputValue, strDateFormat));
				}
				type = null;
				valueType = null;
				placementType = null;
				strPlacementValue = null;
				strDateFormat = null;
				strInputValue = null;
				strOutputValue = null;

				lst = null;
				elRoot = null;

				log(Level.FINE, "Has old procedure parameter xml:<br />", StringUtil.xmlEscape(strOld));
				StringBuffer str = new StringBuffer();
				for (DatabaseProcedureParameterModel b : getDatabaseProcedureParameters()) {
					str.append("<li>").append(b.toHTMLString()).append("</li>");
				}
				log(Level.FINE, "Converted procedure parameter list:<ul>", str.toString(), "</ul>");
				str = null;
			}
			removeModelProperty(".procParam");
		} catch (Exception e) {
			log(Level.SEVERE, "Could not convert old procedure parameter XML to new list", e);
		}
		strOld = null;

		// /////////////////////////////////////////////////////////////////////////
		if (getModelProperty(P_CALL_TYPE, null) == null) {
			setCallType(!getDatabaseFunctionName().isEmpty() ? DatabaseCallType.FUNCTION
					: (!getDatabaseProcedureName().isEmpty() ? DatabaseCallType.PROCEDURE : DatabaseCallType.QUERY));
		}
	}

	/**
	 * Starts at NONE, and its value is stored under the key string "serverType".
	 */
	public ObjectProperty<DatabaseConnectionType> connectionTypeProperty() {
		if (mpropConnectionType == null) {
			mpropConnectionType = new SimpleObjectProperty<DatabaseConnectionType>(this, "connection type",
					DatabaseConnectionType.NONE);
			mpropConnectionType.addListener((observable, oldValue, newValue) -> {
				setModelProperty(P_CONNECTION_TYPE, (newValue == null ? null : newValue.getValue()));
			});
		}
		return mpropConnectionType;
	}

	/**
	 * Returns a new empty item of the class that matches each of the three list keys; any other
	 * key goes to the base class.
	 */
	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		if (P_QUERY_RESULT_BUCKET_LIST.equals(strKey)) {
			return new BucketModel();
		} else if (P_FUNCTION_PARAMETER_LIST.equals(strKey)) {
			return new DatabaseFunctionParameterModel();
		} else if (P_PROCEDURE_PARAMETER_LIST.equals(strKey)) {
			return new DatabaseProcedureParameterModel();
		}

		return super.createListItem(strKey, strIdentifier);
	}

	/**
	 * Unlike the other typed views this one has no initial value, so getDatabaseDestinationType
	 * returns null until a value is set.
	 */
	public ObjectProperty<DatabaseDestinationType> destinationTypeProperty() {
		if (mpropDestinationType == null) {
			mpropDestinationType = new SimpleObjectProperty<DatabaseDestinationType>(this, "destination type");
			mpropDestinationType.addListener((observable, oldValue, newValue) -> {
				setModelProperty(P_DESTINATION_TYPE, (newValue == null ? null : newValue.getValue()));
			});
		}
		return mpropDestinationType;
	}

	@Override
	public String getClassID() {
		return "system.action.database";
	}

	public DatabaseCallType getDatabaseCallType() {
		return callTypeProperty().get();
	}

	@Override
	public DatabaseConnectionType getDatabaseConnectionType() {
		return connectionTypeProperty().get();
	}

	@Override
	public DatabaseDestinationType getDatabaseDestinationType() {
		return destinationTypeProperty().get();
	}

	public String getDatabaseFunctionName() {
		return getModelProperty(P_FUNCTION_NAME, "");
	}

	/**
	 * Unchecked cast that relies on this key's list holding only the class named in
	 * getPropertyListClass; the same holds for the other two list getters.
	 */
	@SuppressWarnings("unchecked")
	public ObservableList<DatabaseFunctionParameterModel> getDatabaseFunctionParameters() {
		return (ObservableList<DatabaseFunctionParameterModel>) getList(P_FUNCTION_PARAMETER_LIST);
	}

	public String getDatabaseFunctionResultBucketKey() {
		return getModelProperty(P_FUNCTION_RESULT_BUCKET_KEY, "");
	}

	@Override
	public String getDatabaseInstance() {
		return getModelProperty(P_INSTANCE, "");
	}

	@Override
	public DatabaseLoginType getDatabaseLoginType() {
		return loginTypeProperty().get();
	}

	@Override
	public String getDatabasePassword() {
		return getModelProperty(P_PASSWORD, "");
	}

	public String getDatabaseProcedureName() {
		return getModelProperty(P_PROCEDURE_NAME, "");
	}

	@SuppressWarnings("unchecked")
	public ObservableList<DatabaseProcedureParameterModel> getDatabaseProcedureParameters() {
		return (ObservableList<DatabaseProcedureParameterModel>) getList(P_PROCEDURE_PARAMETER_LIST);
	}

	public String getDatabaseQuery() {
		return getModelProperty(P_QUERY, "");
	}

	@SuppressWarnings("unchecked")
	public ObservableList<BucketModel> getDatabaseQueryResultBuckets() {
		return (ObservableList<BucketModel>) getList(P_QUERY_RESULT_BUCKET_LIST);
	}

	@Override
	public String getDatabaseServerAddress() {
		return getModelProperty(P_SERVER_ADDRESS, "");
	}

	@Override
	public int getDatabaseServerPort() {
		// Returns -1 when no port is stored or the text is not an integer; for example, "abc"
		// gives -1 and "5000" gives 5000.
		try {
			return Integer.parseInt(getModelProperty(P_SERVER_PORT, "-1"));
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public String getDatabaseSID() {
		return getModelProperty(P_SID, "");
	}

	@Override
	public String getDatabaseUser() {
		return getModelProperty(P_USER, "");
	}

	@Override
	public String getDatabaseWindowsDomain() {
		return getModelProperty(P_WINDOWS_DOMAIN, "");
	}

	@Override
	protected String getListItemIdentifier(String strKey, Object item) {

		// All three lists give their items an empty identifier.
		if (P_QUERY_RESULT_BUCKET_LIST.equals(strKey)) {
			return "";
		} else if (P_FUNCTION_PARAMETER_LIST.equals(strKey)) {
			return "";
		} else if (P_PROCEDURE_PARAMETER_LIST.equals(strKey)) {
			return "";
		}

		return super.getListItemIdentifier(strKey, item);
	}

	@Override
	protected Class<?> getPropertyListClass(String strKey) {
		// Must agree with createListItem and the casts in the list getters for the same keys.
		if (P_QUERY_RESULT_BUCKET_LIST.equals(strKey)) {
			return BucketModel.class;
		} else if (P_FUNCTION_PARAMETER_LIST.equals(strKey)) {
			return DatabaseFunctionParameterModel.class;
		} else if (P_PROCEDURE_PARAMETER_LIST.equals(strKey)) {
			return DatabaseProcedureParameterModel.class;
		}

		return super.getPropertyListClass(strKey);
	}

	public ObjectProperty<DatabaseLoginType> loginTypeProperty() {
		if (mpropLoginType == null) {
			mpropLoginType = new SimpleObjectProperty<DatabaseLoginType>(this, "login type", DatabaseLoginType.REGULAR);
			mpropLoginType.addListener((observable, oldValue, newValue) -> {
				setModelProperty(P_LOGIN_TYPE, (newValue == null ? null : newValue.getValue()));
			});
		}
		return mpropLoginType;
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue) {
		// Runs after the base handling and parses a raw string set under one of the four type keys
		// into its typed view. If the parsed value equals the current one, the property does not
		// fire, so nothing is written back.
		super.modelPropertySet(strKey, strValue);
		if (P_CONNECTION_TYPE.equals(strKey)) {
			connectionTypeProperty().set(DatabaseConnectionType.parse(strValue));
		}
		if (P_DESTINATION_TYPE.equals(strKey)) {
			destinationTypeProperty().set(DatabaseDestinationType.parse(strValue));
		}
		if (P_LOGIN_TYPE.equals(strKey)) {
			loginTypeProperty().set(DatabaseLoginType.parse(strValue));
		}
		if (P_CALL_TYPE.equals(strKey)) {
			callTypeProperty().set(DatabaseCallType.parse(strValue));
		}
	}

	public void setCallType(DatabaseCallType type) {
		callTypeProperty().set(type);
	}

	public void setConnectionType(DatabaseConnectionType type) {
		connectionTypeProperty().set(type);
	}

	public void setDestinationType(DatabaseDestinationType type) {
		destinationTypeProperty().set(type);
	}

	public void setFunctionName(String str) {
		setModelProperty(P_FUNCTION_NAME, str);
	}

	public void setFunctionResultBucketKey(String str) {
		setModelProperty(P_FUNCTION_RESULT_BUCKET_KEY, str);
	}

	public void setInstance(String str) {
		setModelProperty(P_INSTANCE, str);
	}

	public void setLoginType(DatabaseLoginType type) {
		loginTypeProperty().set(type);
	}

	public void setPassword(String str) {
		setModelProperty(P_PASSWORD, str);
	}

	public void setProcedureName(String str) {
		setModelProperty(P_PROCEDURE_NAME, str);
	}

	public void setQuery(String str) {
		setModelProperty(P_QUERY, str);
	}

	public void setServerAddress(String str) {
		setModelProperty(P_SERVER_ADDRESS, str);
	}

	/**
	 * Stores the int as decimal text, so 5000 becomes "5000".
	 */
	public void setServerPort(int iData) {
		setModelProperty(P_SERVER_PORT, "" + iData);
	}

	public void setSID(String str) {
		setModelProperty(P_SID, str);
	}

	public void setUser(String str) {
		setModelProperty(P_USER, str);
	}

	public void setWindowsDomain(String str) {
		setModelProperty(P_WINDOWS_DOMAIN, str);
	}

	@Override
	public boolean willRemoveOriginalItem() {
		// Running this action leaves the original item in place.
		return false;
	}
}
