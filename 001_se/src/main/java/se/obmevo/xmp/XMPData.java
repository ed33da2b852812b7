/*
 * Describes one XMP property by namespace, prefix, name and value type, and reads, writes and
 * tests that property's value inside an XMP DOM document through JempBox. Writing and reading each
 * wrap the given document in an LXMPMetadata and take the first schema registered for the
 * namespace. Only editXMPValue creates and adds a schema when none exists. editXMPValue dispatches
 * on the value type and an edit option, running string, integer and real input through checkLimit
 * first; for append or precede it reads the current value back through getXMPValue on the same
 * document. valueCheck likewise reads through getXMPValue and hands the result to a per-type
 * comparison helper keyed by a compare operator.
 */
package se.obmevo.xmp;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import javax.swing.UIManager;

import org.apache.jempbox.impl.DateConverter;
import org.apache.jempbox.impl.XMLUtil;
import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.XMPSchema;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

/**
 * Instances hold only configuration strings and a type code and keep no document between calls, so
 * every read, write or check must be given the document to work on.
 */
public class XMPData {	
	/** compare operator: equals */
	public static final int COMPARE_EQUALS = 0;
	
	/** compare operator: contains */
	public static final int COMPARE_CONTAIN = 1;
	
	/** compare operator: has value */
	public static final int COMPARE_HAS_VALUE = 2;
	
	/** compare operator: between */
	public static final int COMPARE_RANGE = 3;
	
	/**
	 * The operator to preselect; it points at COMPARE_CONTAIN.
	 */
	public static final int COMPARE_DEFAULT_ID = COMPARE_CONTAIN;
	/**
	 * COMPARE_ID and COMPARE_NAME_KEY are parallel. Index i of one gives the operator code and of
	 * the other the UIManager key for its display name, so both arrays must change together. Each
	 * code equals its own index, 0 to 3.
	 */
	public static final int[] COMPARE_ID = { COMPARE_EQUALS, COMPARE_CONTAIN, COMPARE_HAS_VALUE, COMPARE_RANGE };
	public static final String[] COMPARE_NAME_KEY = { "equals", "contains", "hasValue", "range" };
	
	/**
	 * Edit options for editXMPValue. Only the string, language, contact-information, bag and
	 * sequence types look at the option, and any other option value changes nothing for those
	 * types. Date, integer, boolean and real values are written the same way whatever the option.
	 */
	public static final int EDIT_OPTION_REPLACE = 0;
	public static final int EDIT_OPTION_APPEND = 1;
	public static final int EDIT_OPTION_PRECEDE = 2;
	

	/**
	 * Value type codes held in miValueType. Each selects which JempBox getter and setter
	 * editXMPValue and getXMPValue use, and which comparison valueCheck runs. Codes outside 0 to 9
	 * fall to the default branches, which read null, change no property and check false.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_DATE = 1;
	public static final int TYPE_LANGUAGE = 2;
	public static final int TYPE_BAG = 3;
	public static final int TYPE_SEQ_STRING = 4;
	public static final int TYPE_SEQ_DATE = 5;
	public static final int TYPE_INT = 6;
	public static final int TYPE_BOOLEAN = 7;
	public static final int TYPE_REAL = 8;
	public static final int TYPE_CI_STRING = 9;

	
	/**
	 * Namespace URI used to find the schema; getNamespace turns null into an empty string.
	 */
	protected String mstrNS;
	protected String mstrNSHuman;
	/**
	 * Prefix placed before the property name with a colon; null means the name is used bare.
	 */
	protected String mstrPrefix;
	protected String mstrPropertyName;
	protected String mstrPropertyNameHuman;
	/**
	 * One of the TYPE_ codes above.
	 */
	protected int miValueType;
	/**
	 * Fully qualified name of the XMPSchema subclass to create when the document has no schema for
	 * the namespace. Null, empty or the GeneralXMPSchema class name selects GeneralXMPSchema.
	 */
	protected String mstrSchemaClass;
	/**
	 * Optional limit applied by checkLimit: a single length for string values, or either "min:max"
	 * or a comma-separated list of allowed values for integer and real values. Null or empty means
	 * no limit.
	 */
	protected String mstrValueLimit;
	
	
	/**
	 * Only stores the arguments; nothing is validated or looked up until a document is read or
	 * written.
	 */
	public XMPData(String strNS, String strNSHuman, String strPrefix, 
			String strPropertyName, String strPropertyNameHuman, int iValueType, 
			String strValueLimit, String strSchemaClass) {
		setNamespace(strNS);
		setNamespaceHuman(strNSHuman);
		miValueType = iValueType;
		mstrValueLimit = strValueLimit;
		mstrSchemaClass = strSchemaClass;
		mstrPrefix = strPrefix;
		mstrPropertyName = strPropertyName;
		mstrPropertyNameHuman = strPropertyNameHuman;
	}
	
	/**
	 * Adjusts a value to mstrValueLimit before it is written and returns the adjusted text. The
	 * input comes back unchanged when there is no limit or the type has no limit handling. Any
	 * exception, such as a non-numeric value for a numeric type or a null value, is printed, and
	 * the text as adjusted so far is returned.
	 */
	private String checkLimit(String strValue) {
		String str = strValue;
		String[] rgstr = null;
		
		try {
			if (mstrValueLimit != null && mstrValueLimit.length() > 0) {
				switch (getValueType()) {
				case TYPE_STRING:
					rgstr = mstrValueLimit.split(",");
					
					// A string limit is a single length: the text is cut to that length and then
					// left-padded with spaces up to it. With limit "5", "abcdefg" becomes "abcde"
					// and "ab" becomes "   ab". A limit containing commas splits into several
					// parts and leaves the text alone.
					if (rgstr.length == 1) {
						if (str.length() > Integer.parseInt(rgstr[0])) {
							str = new String(str.substring(0, Integer.parseInt(rgstr[0])));
						}
						
						while (str.length() < Integer.parseInt(rgstr[0])) {
							str = " " + str;
						}
					}
					
					break;
				case TYPE_REAL:
					// A colon marks a range, and the lower bound may be left empty, as in ":100",
					// so that only the upper one applies. With "0:100", "150" becomes "100" and
					// "-3" becomes "0": the bound text itself is returned.
					if (mstrValueLimit.indexOf(":") != -1) {
						rgstr = mstrValueLimit.split(":");
						// [min]:[max]
						
						if (rgstr.length == 2) {
							if (rgstr[0].length() > 0) {
								if (Double.parseDouble(str) < Double.parseDouble(rgstr[0])) {
									str = rgstr[0];
								}
							}
							
							if (rgstr[1].length() > 0) {
								if (Double.parseDouble(str) > Double.parseDouble(rgstr[1])) {
									str = rgstr[1];
								}
							}
						}
					} else if (mstrValueLimit.indexOf(",") != -1) {
						// Otherwise a comma list names the allowed values, and a value not found
						// among them is replaced by the first entry. With "1,2,5", the input "3"
						// becomes "1" while "2" is kept. The comparison is numeric, so "2.0" also
						// matches "2".
						rgstr = mstrValueLimit.split(",");
						// val 1, val 2, val 3, ..., val n
						
						double d = Double.parseDouble(str);
						boolean f = false;
						for (int i = 0, iM = rgstr.length; i < iM; i++) {
							if (Double.parseDouble(rgstr[i]) == d) {
								f = true;
								break;
							}
						}
						
						if (!f) {
							str = rgstr[0];
						}
					}
					
					break;
				case TYPE_INT:
					// Same range and list handling as for real values, but parsed as int. A
					// fractional input such as "2.5" therefore throws, is caught below and comes
					// back unchanged.
					if (mstrValueLimit.indexOf(":") != -1) {
						rgstr = mstrValueLimit.split(":");
						// [min]:[max]
						
						if (rgstr.length == 2) {
							if (rgstr[0].length() > 0) {
								if (Integer.parseInt(str) < Integer.parseInt(rgstr[0])) {
									str = rgstr[0];
								}
							}
							
							if (rgstr[1].length() > 0) {
								if (Integer.parseInt(str) > Integer.parseInt(rgstr[1])) {
									str = rgstr[1];
								}
							}
						}
					} else if (mstrValueLimit.indexOf(",") != -1) {
						rgstr = mstrValueLimit.split(",");
						// val 1, val 2, val 3, ..., val n
						
						int i1 = Integer.parseInt(str);
						boolean f = false;
						for (int i = 0, iM = rgstr.length; i < iM; i++) {
							if (Integer.parseInt(rgstr[i]) == i1) {
								f = true;
								break;
							}
						}
						
						if (!f) {
							str = rgstr[0];
						}
					}
					
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Failures are only printed to standard error and never reach the caller.
			e.printStackTrace();
		}
		
		rgstr = null;
		
		return str;
	}
	
	/**
	 * Writes strValue into this property of docXMP, or of a new empty XMP document when docXMP is
	 * null, and returns the document. Exceptions from reflective schema creation, integer parsing
	 * and single-date parsing reach the caller. A failing schema lookup and failing sequence-date
	 * parsing are only logged.
	 */
	public Document editXMPValue(Document docXMP, String strValue, int iEditOption, 
			LogListener logger) throws IOException, 
			SecurityException, NoSuchMethodException, ClassNotFoundException, IllegalArgumentException, 
			IllegalAccessException, InvocationTargetException, InstantiationException {
		// A fresh wrapper is built on every call and dropped at the end, so only the returned
		// document carries the result onward.
		XMPMetadata xmp = (docXMP == null ? new LXMPMetadata() : new LXMPMetadata(docXMP));
		List<XMPSchema> lstSchema = null;
		XMPSchema schema = null;
		Constructor<?> con = null;
		Object objValueToSet = strValue;
		Object objValueExisting = null;
		List<String> lstString = null;
		List<Calendar> lstCal = null;
		String[] rgstrTmp = null;
		
		try {
			lstSchema = xmp.getSchemasByNamespaceURI(getNamespace());
		} catch (Exception e) {
			if (logger != null && logger.isLogging(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Could not get schemas", e);
			}
		}
		// When several schemas share the namespace, only the first is edited.
		if (lstSchema != null && lstSchema.size() > 0) {
			schema = lstSchema.get(0);
			
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, "Loaded schema " + schema.toString() 
						+ " (out of " + lstSchema.size() + " schemas)");
			}
		} else {
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, "No schema loaded... will create one from schema class: " 
						+ getSchemaClass());
			}
			
			// GeneralXMPSchema is built with this object's prefix and namespace, so a namespace
			// without a dedicated schema class can still be written.
			if (getSchemaClass() == null 
					|| getSchemaClass().isEmpty() 
					|| getSchemaClass().equals(GeneralXMPSchema.class.getName())) {
				// gen schema
				
				schema = new GeneralXMPSchema(xmp, getPrefix(), getNamespace());
				
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Created general schema: " + schema);
				}
			} else {
				// other schema
				try {
					// The schema class is tried first with a constructor taking only the metadata,
					// then with one taking metadata, prefix and namespace. A class with neither
					// makes the second getConstructor throw NoSuchMethodException out of this
					// method.
					con = Class.forName(getSchemaClass()).getConstructor(new Class[] { XMPMetadata.class });
					schema = (XMPSchema) con.newInstance(new Object[] { xmp });
				} catch (NoSuchMethodException e) {
					con = Class.forName(getSchemaClass()).getConstructor(new Class[] { XMPMetadata.class, String.class, String.class });
					schema = (XMPSchema) con.newInstance(new Object[] { xmp, getPrefix(), getNamespace() });
				}
				
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Created other schema: " + schema);
				}
			}
			
			// The new schema is registered with the metadata so that the property set below
			// belongs to it.
			xmp.addSchema(schema);
		}
		
		if (schema != null) {
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, "Property " + getPropertyNameWithPrefix() 
						+ ", value type: " + getValueType());
			}
			
			switch (getValueType()) {
			case TYPE_STRING:
				// String values pass through checkLimit under every option, and the limit is
				// applied after joining. Appending "def" to "abc" under a length limit of 4
				// therefore stores "abcd".
				if (iEditOption == EDIT_OPTION_REPLACE) {
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Replaces string value with: " 
								+ checkLimit(strValue));
					}
					
					setTextProperty(schema.getElement(), getPropertyNameWithPrefix(), 
							checkLimit(strValue));
				} else if (EDIT_OPTION_PRECEDE == iEditOption) {
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Preceedes string value '" + objValueExisting 
								+ "' with '" + strValue + "'");
					}
					
					// The existing value is read through getXMPValue on the caller's document, not
					// on the wrapper built above. A null or empty existing value leaves strValue
					// alone to be written.
					objValueExisting = getXMPValue(docXMP);
					
					if (objValueExisting != null && objValueExisting.toString().length() > 0) {
						objValueToSet = strValue + objValueExisting;
					} else {
						objValueToSet = strValue;
					}
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Sets string value: " 
								+ checkLimit(objValueToSet.toString()));
					}
					
					setTextProperty(schema.getElement(), getPropertyNameWithPrefix(), 
							checkLimit(objValueToSet.toString()));
				} else if (EDIT_OPTION_APPEND == iEditOption) {
					objValueExisting = getXMPValue(docXMP);
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Appends string value '" + objValueExisting 
								+ "' with '" + strValue + "'");
					}
					
					// Existing and new text are joined with no separator: "abc" appended with
					// "def" gives "abcdef", while preceding gives "defabc".
					if (objValueExisting != null && objValueExisting.toString().length() > 0) {
						objValueToSet = objValueExisting + strValue;
					} else {
						objValueToSet = strValue;
					}
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Sets string value: " 
								+ checkLimit(objValueToSet.toString()));
					}
					
					setTextProperty(schema.getElement(), getPropertyNameWithPrefix(), 
							checkLimit(objValueToSet.toString()));
				}
				
				break;
			case TYPE_DATE:
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Sets date value: " + strValue);
				}
				
				// The date is written whatever the edit option, and a string DateConverter cannot
				// read is not caught here.
				schema.setDateProperty(getPropertyNameWithPrefix(), DateConverter.toCalendar(strValue));
				break;
			case TYPE_INT:
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Sets int value: " + checkLimit(strValue));
				}
				
				// Integer values are written whatever the option. checkLimit runs before parsing,
				// so a limit of "1,2,5" turns "3" into 1. Input that is not an integer throws
				// NumberFormatException to the caller.
				schema.setIntegerProperty(getPropertyNameWithPrefix(), new Integer(Integer.parseInt(checkLimit(strValue))));
				break;
			case TYPE_BOOLEAN:
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Sets boolean value: " + strValue);
				}
				
				// Boolean.parseBoolean yields true only for "true" in any letter case; every other
				// input, including null, stores false.
				schema.setBooleanProperty(getPropertyNameWithPrefix(), new Boolean(Boolean.parseBoolean(strValue)));
				break;
			case TYPE_REAL:
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Sets real value: " + checkLimit(strValue));
				}
				
				// Real values are stored as plain text after checkLimit rather than through a
				// typed setter. getXMPValue parses that text back into a Double.
				setTextProperty(schema.getElement(), getPropertyNameWithPrefix(), 
						checkLimit(strValue));
				break;
			case TYPE_LANGUAGE:
				if (iEditOption == EDIT_OPTION_REPLACE) {
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Replaces language value: " + strValue);
					}
					
					// The language argument is null both here and in getXMPValue, so both address
					// the same entry. Language values are not passed through checkLimit.
					schema.setLanguageProperty(getPropertyNameWithPrefix(), null, strValue);
				} else if (EDIT_OPTION_PRECEDE == iEditOption) {
					objValueExisting = getXMPValue(docXMP);
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Preceedes language value '" + objValueExisting 
								+ "' with '" + strValue + "'");
					}
					
					if (objValueExisting != null && objValueExisting.toString().length() > 0) {
						objValueToSet = strValue + objValueExisting;
					} else {
						objValueToSet = strValue;
					}
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Sets language value: " 
								+ objValueToSet.toString());
					}
					
					schema.setLanguageProperty(getPropertyNameWithPrefix(), null, 
							objValueToSet.toString());
				} else if (EDIT_OPTION_APPEND == iEditOption) {
					objValueExisting = getXMPValue(docXMP);
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Appends language value '" + objValueExisting 
								+ "' with '" + strValue + "'");
					}
					
					if (objValueExisting != null && objValueExisting.toString().length() > 0) {
						objValueToSet = objValueExisting + strValue;
					} else {
						objValueToSet = strValue;
					}
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Sets language value: " 
								+ objValueToSet.toString());
					}
					
					schema.setLanguageProperty(getPropertyNameWithPrefix(), null, 
							objValueToSet.toString());
				}
				
				break;
			case TYPE_CI_STRING:
				if (iEditOption == EDIT_OPTION_REPLACE) {
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Sets CI: " 
								+ checkLimit(strValue));
					}
					
					// checkLimit is called here, but it has no case for this type, so the text
					// reaches XMPUtil unchanged. Precede and append join text exactly as for
					// strings.
					XMPUtil.setIPTCContactInformation( 
							schema, getPropertyNameWithPrefix(), checkLimit(strValue));
				} else if (EDIT_OPTION_PRECEDE == iEditOption) {
					objValueExisting = getXMPValue(docXMP);
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Preceedes CI value '" + objValueExisting 
								+ "' with '" + strValue + "'");
					}
					
					if (objValueExisting != null && objValueExisting.toString().length() > 0) {
						objValueToSet = strValue + objValueExisting;
					} else {
						objValueToSet = strValue;
					}
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Sets CI value: " 
								+ checkLimit(objValueToSet.toString()));
					}
					
					XMPUtil.setIPTCContactInformation( 
							schema, getPropertyNameWithPrefix(), 
							checkLimit(objValueToSet.toString()));
				} else if (EDIT_OPTION_APPEND == iEditOption) {
					objValueExisting = getXMPValue(docXMP);
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Appends CI value '" + objValueExisting 
								+ "' with '" + strValue + "'");
					}
					
					if (objValueExisting != null && objValueExisting.toString().length() > 0) {
						objValueToSet = objValueExisting + strValue;
					} else {
						objValueToSet = strValue;
					}
					
					if (logger != null && logger.isLogging(Level.FINER)) {
						logger.log(Level.FINER, "Sets CI value: " 
								+ checkLimit(objValueToSet.toString()));
					}
					
					XMPUtil.setIPTCContactInformation( 
							schema, getPropertyNameWithPrefix(), 
							checkLimit(objValueToSet.toString()));
				}
				
				break;
			case TYPE_BAG:
				// The input is split on commas without trimming, so "a, b" yields the items "a"
				// and " b". An empty input gives one empty item, and trailing empty items are
				// dropped by split.
				rgstrTmp = strValue.split(",");
				
				if (iEditOption == EDIT_OPTION_REPLACE) {
					lstString = schema.getBagList(getPropertyNameWithPrefix());

					// Replace removes each current bag item one by one and then adds every new
					// item.
					for (int i = 0, iM = (lstString == null ? 0 : lstString.size()); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Removing old bag value: " 
									+ lstString.get(i));
						}
						
						schema.removeBagValue(getPropertyNameWithPrefix(), 
								lstString.get(i));
					}
					
					for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Adding new bag value: " 
									+ rgstrTmp[i]);
						}
						
						schema.addBagValue(getPropertyNameWithPrefix(), rgstrTmp[i]);
					}
				} else if (EDIT_OPTION_PRECEDE == iEditOption) {
					// Precede rebuilds the whole bag. All current items are removed from the
					// schema, the new items are put at the front of the old list, and the combined
					// list is added back in order.
					lstString = schema.getBagList(getPropertyNameWithPrefix());
					if (lstString == null) {
						lstString = new ArrayList<String>();
					}

					for (int i = 0, iM = (lstString == null ? 0 : lstString.size()); i < iM; i++) {
						schema.removeBagValue(getPropertyNameWithPrefix(), 
								lstString.get(i));
					}
					
					for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Inserting bag value: " 
									+ rgstrTmp[i]);
						}
						
						// Inserting each new item at index 0 reverses their order: with current
						// items [x, y] and input "a,b", the list becomes [b, a, x, y].
						lstString.add(0, rgstrTmp[i]);
					}
					
					for (int i = 0, iM = (lstString == null ? 0 : lstString.size()); i < iM; i++) {
						schema.addBagValue(getPropertyNameWithPrefix(), lstString.get(i));
					}
				} else if (EDIT_OPTION_APPEND == iEditOption) {				
					// Append adds each new item without touching the current ones.
					for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Adding bag value: " 
									+ rgstrTmp[i]);
						}
						
						schema.addBagValue(getPropertyNameWithPrefix(), rgstrTmp[i]);
					}
				}
				
				break;
			case TYPE_SEQ_STRING:
				// Sequences use the same split and the same replace, precede and append steps as
				// bags, including the reversed order of preceded items.
				rgstrTmp = strValue.split(",");

				if (iEditOption == EDIT_OPTION_REPLACE) {
					lstString = schema.getSequenceList(getPropertyNameWithPrefix());
					
					for (int i = 0, iM = (lstString == null ? 0 : lstString.size()); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Removes old seq string value: " 
									+ lstString.get(i));
						}
						
						schema.removeSequenceValue(getPropertyNameWithPrefix(), 
								lstString.get(i));
					}
					
					for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Adding new seq string value: " 
									+ rgstrTmp[i]);
						}
						
						schema.addSequenceValue(getPropertyNameWithPrefix(), rgstrTmp[i]);
					}
				} else if (EDIT_OPTION_PRECEDE == iEditOption) {
					lstString = schema.getSequenceList(getPropertyNameWithPrefix());
					if (lstString == null) {
						lstString = new ArrayList<String>();
					}
					
					for (int i = 0, iM = (lstString == null ? 0 : lstString.size()); i < iM; i++) {
						schema.removeSequenceValue(getPropertyNameWithPrefix(), 
								lstString.get(i));
					}
					
					for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Inserting seq string value: " 
									+ rgstrTmp[i]);
						}
						
						lstString.add(0, rgstrTmp[i]);
					}
					
					for (int i = 0, iM = (lstString == null ? 0 : lstString.size()); i < iM; i++) {
						schema.addSequenceValue(getPropertyNameWithPrefix(), lstString.get(i));
					}
				} else if (EDIT_OPTION_APPEND == iEditOption) {					
					for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Adding seq string value: " 
									+ rgstrTmp[i]);
						}
						
						schema.addSequenceValue(getPropertyNameWithPrefix(), rgstrTmp[i]);
					}
				}
				
				break;
			case TYPE_SEQ_DATE:
				// Date items are trimmed before DateConverter parses them, so a space after each
				// comma is accepted.
				rgstrTmp = strValue.split(",");

				// Replace removes every current date before parsing the new ones. If one fails to
				// parse, the error is logged, and the dates added before it remain.
				if (iEditOption == EDIT_OPTION_REPLACE) {
					lstCal = schema.getSequenceDateList(getPropertyNameWithPrefix());
					
					for (int i = 0, iM = (lstCal == null ? 0 : lstCal.size()); i < iM; i++) {
						if (logger != null && logger.isLogging(Level.FINER)) {
							logger.log(Level.FINER, "Removes old seq date value: " 
									+ lstCal.get(i));
						}
						
						schema.removeSequenceDateValue(getPropertyNameWithPrefix(), 
								lstCal.get(i));
					}
					
					try {
						for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
							if (logger != null && logger.isLogging(Level.FINER)) {
								logger.log(Level.FINER, "Adding new seq date value: " 
										+ rgstrTmp[i]);
							}
							
							schema.addSequenceDateValue(getPropertyNameWithPrefix(), 
									DateConverter.toCalendar(rgstrTmp[i].trim()));
						}
					} catch (Exception e) {
						if (logger != null && logger.isLogging(Level.SEVERE)) {
							logger.log(Level.SEVERE, "Unknown error replacing seq date value", e);
						}
					}
				} else if (EDIT_OPTION_PRECEDE == iEditOption) {
					// Precede collects the current dates, inserts the parsed new ones at the front
					// in reverse input order, and rewrites the whole sequence.
					lstCal = schema.getSequenceDateList(getPropertyNameWithPrefix());
					if (lstCal == null) {
						lstCal = new ArrayList<Calendar>();
					}
					
					// The new dates are parsed before the old ones are removed, so a parse failure
					// here leaves the sequence as it was.
					try {
						for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
							if (logger != null && logger.isLogging(Level.FINER)) {
								logger.log(Level.FINER, "Inserting seq date value: " 
										+ rgstrTmp[i]);
							}
							
							lstCal.add(0, DateConverter.toCalendar(rgstrTmp[i].trim()));
						}
						
						// After the inserts, the old dates sit from index rgstrTmp.length onward,
						// so only those are removed from the schema before the full list is
						// written back. With two new dates and old dates [x, y], indexes 2 and 3
						// hold x and y.
						for (int i = (rgstrTmp == null ? 0 : rgstrTmp.length), iM = lstCal.size(); i < iM; i++) {
							schema.removeSequenceDateValue(getPropertyNameWithPrefix(), 
									lstCal.get(i));
						}
						
						for (int i = 0, iM = (lstCal == null ? 0 : lstCal.size()); i < iM; i++) {
							schema.addSequenceDateValue(getPropertyNameWithPrefix(), lstCal.get(i));
						}
					} catch (Exception e) {
						if (logger != null && logger.isLogging(Level.SEVERE)) {
							logger.log(Level.SEVERE, "Unknown error preceeding seq date value", e);
						}
					}
				} else if (EDIT_OPTION_APPEND == iEditOption) {
					// Append parses and adds one date at a time, so after a failing item is
					// logged, the earlier ones stay added.
					try {
						for (int i = 0, iM = (rgstrTmp == null ? 0 : rgstrTmp.length); i < iM; i++) {
							if (logger != null && logger.isLogging(Level.FINER)) {
								logger.log(Level.FINER, "Adding seq date value: " 
										+ rgstrTmp[i]);
							}
							
							schema.addSequenceDateValue(getPropertyNameWithPrefix(), 
									DateConverter.toCalendar(rgstrTmp[i].trim()));
						}
					} catch (Exception e) {
						if (logger != null && logger.isLogging(Level.SEVERE)) {
							logger.log(Level.SEVERE, "Unknown error adding seq date value", e);
						}
					}
				}
				
				break;
			default:
				break;
			}
		}
		
		// Only a null docXMP makes the method return the wrapper's document; otherwise the
		// caller's document object itself is returned.
		if (docXMP == null) {
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, "XMP document is null, getting document from XMP data");
			}
			
			docXMP = xmp.getXMPDocument();
		}
		
		xmp = null;
		lstSchema = null;
		schema = null;
		con = null;
		objValueToSet = null;
		objValueExisting = null;
		lstString = null;
		lstCal = null;
		rgstrTmp = null;
		
		
		return docXMP;
	}
	
	/**
	 * Access statically all available compare strings - from UIManager.
	 * 
	 * @return Array of all available compare strings
	 */
	public static String[] getCompareNames() {
		// The names come back in COMPARE_ID order, and a key that UIManager does not hold gives a
		// null entry.
		String[] rgstr = new String[COMPARE_NAME_KEY.length];
				
		for (int i = 0, iM = rgstr.length; i < iM; i++) {
			rgstr[i] = UIManager.getString(COMPARE_NAME_KEY[i]);
		}
		
		return rgstr;
	}
	
	/**
	 *  Gets the namespace for this XMP data object.
	 *  
	 *  @return the namespace for this XMP data object.
	 */
	public String getNamespace() {
		// Never returns null, so getSchemasByNamespaceURI is always given a string.
		return mstrNS == null 
				? "" 
				: mstrNS;
	}
	
	/**
	 *  Gets the human namespace for this XMP data object.
	 *  
	 *  @return the human namespace for this XMP data object.
	 */
	public String getNamespaceHuman() {
		return mstrNSHuman == null
				? ""
				: mstrNSHuman;
	}
	
	public String getPrefix() {
		return mstrPrefix;
	}
	
	/**
	 * Gets the raw property name key. To fetch this name translated, use
	 * {@link #getPropertyNameHuman()}. For complete property name
	 * with prefix use {@link #getPropertyNameWithPrefix()}. 
	 * 
	 * @return The raw property name for this XMP data object.
	 */
	public String getPropertyNameRaw() {
		return mstrPropertyName == null 
				? "" 
				: mstrPropertyName;
	}
	
	/**
	 * Gets the human translated property name for this XMP data object.
	 * 
	 * @return The human translated property name for this XMP data object.
	 */
	public String getPropertyNameHuman() {
		return mstrPropertyNameHuman == null 
				? "" 
				: mstrPropertyNameHuman;
	}
	
	/**
	 * Gets the complete property name - prefix + property name - for this 
	 * XMP data object.
	 * 
	 * @return The complete property name for this XMP data object.
	 */
	public String getPropertyNameWithPrefix() {
		// With prefix "dc" and name "title" the result is "dc:title", and a null prefix gives
		// "title". This full name is the key for every schema read and write in this class.
		return (getPrefix() == null ? "" : (getPrefix() + ":")) 
				+ getPropertyNameRaw();
	}
	
	/**
	 * Gets the schema class of this XMP data object.
	 * 
	 * @return The schema class of this XMP data object.
	 */
	public String getSchemaClass() {
		return mstrSchemaClass;
	}
	
	/**
	 * Gets the value type int of this XMP data object.
	 * 
	 * @return The value type int of this XMP data object.
	 */
	public int getValueType() {
		return miValueType;
	}
	
	/**
	 * Gets the values from the XMP data of this XMP data object. 
	 * 
	 * @param docXMP The XMP document to use in lookup.
	 * @return Object with the values in of requested property - can be of 
	 * different types based on XMP data object value type of this XMP data
	 * object.
	 * @throws IOException if any I/O error occurs when parsing.
	 * @throws SecurityException on security violation.
	 * @throws NoSuchMethodException if method not found.
	 * @throws IllegalArgumentException on invalid arguments.
	 * @throws IllegalAccessException on access denied.
	 * @throws InvocationTargetException if the underlying method throws an exception.
	 * @throws ClassNotFoundException if the class not could be found.
	 * @throws InstantiationException if an object not could be instantiated.
	 */
	public Object getXMPValue(Document docXMP) throws IOException, 
			SecurityException, NoSuchMethodException, IllegalArgumentException, 
			IllegalAccessException, InvocationTargetException, 
			ClassNotFoundException, 
			InstantiationException {
		// Reads without creating anything. When the document has no schema for the namespace, or
		// the lookup fails and is printed, the result is null. A null docXMP reads from a new
		// metadata wrapper.
		XMPMetadata xmp = (docXMP == null ? new LXMPMetadata() : new LXMPMetadata(docXMP));
		List<XMPSchema> lstSchema = null;
		XMPSchema schema = null;
		Object objResult = null;
		
		try {
			lstSchema = xmp.getSchemasByNamespaceURI(getNamespace());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lstSchema != null && lstSchema.size() > 0) {
			schema = lstSchema.get(0); 
		}
		
		if (schema != null) {
			switch (getValueType()) {
			case TYPE_STRING:
				objResult = schema.getTextProperty(getPropertyNameWithPrefix());
				break;
			case TYPE_DATE:
				// Dates are stored as text and converted to a Calendar here; a text that cannot be
				// parsed is not caught.
				objResult = DateConverter.toCalendar(schema.getTextProperty(getPropertyNameWithPrefix()));
				break;
			case TYPE_LANGUAGE:
				objResult = schema.getLanguageProperty(getPropertyNameWithPrefix(), null);
				break;
			case TYPE_BAG:
				objResult = schema.getBagList(getPropertyNameWithPrefix());
				break;
			case TYPE_SEQ_STRING:
				objResult = schema.getSequenceList(getPropertyNameWithPrefix());
				break;
			case TYPE_SEQ_DATE:
				// Sequence dates come back as the raw list of strings, not Calendars, and
				// valueCheck parses them itself.
				objResult = schema.getSequenceList(getPropertyNameWithPrefix());
				break;
			case TYPE_INT:
				objResult = schema.getIntegerProperty(getPropertyNameWithPrefix());
				break;
			case TYPE_BOOLEAN:
				objResult = schema.getBooleanProperty(getPropertyNameWithPrefix());
				break;
			case TYPE_REAL:
				// A missing text property gives null rather than a parsed value.
				objResult = schema.getTextProperty(getPropertyNameWithPrefix()) == null ? null 
						: new Double(Double.parseDouble(schema.getTextProperty(getPropertyNameWithPrefix())));
				break;
			case TYPE_CI_STRING:
				objResult = XMPUtil.getIPTCContactInformation(schema, getPropertyNameWithPrefix());
				break;
			default:
				break;
			}
		}
		
		xmp = null;
		lstSchema = null;
		schema = null;
				
		return objResult;
	}
	
	/**
	 * Get values as String from the XMP data of this XMP data object. 
	 * 
	 * @param docXMP The XMP document to use in lookup.
	 * @return String with the values of requested property.
	 * @throws IOException {@link #getXMPValue(Document)}
	 * @throws SecurityException {@link #getXMPValue(Document)}
	 * @throws NoSuchMethodException {@link #getXMPValue(Document)}
	 * @throws IllegalArgumentException {@link #getXMPValue(Document)}
	 * @throws IllegalAccessException {@link #getXMPValue(Document)}
	 * @throws InvocationTargetException {@link #getXMPValue(Document)}
	 * @throws ClassNotFoundException {@link #getXMPValue(Document)}
	 * @throws InstantiationException {@link #getXMPValue(Document)}
	 */
	public String getXMPValueAsString(Document docXMP) throws IOException, 
			SecurityException, NoSuchMethodException, IllegalArgumentException, 
			IllegalAccessException, InvocationTargetException, 
			ClassNotFoundException, 
			InstantiationException {
		// Formats whatever getXMPValue returns; null or a type not listed below gives an empty
		// string.
		Object obj = getXMPValue(docXMP);
		StringBuffer str = new StringBuffer();
		
		if (obj != null) {
			if (obj instanceof String) {
				str.append(obj.toString());
			} else if (obj instanceof Integer) {
				str.append(obj.toString());
			} else if (obj instanceof Double) {
				str.append(obj.toString());
			} else if (obj instanceof Boolean) {
				str.append(obj.toString());
			} else if (obj instanceof Calendar) {
				// Calendars are formatted through LUtil.getTime with the pattern "yyyy-MM-dd
				// HH:mm:ss".
				str.append(LUtil.getTime(((Calendar) obj).getTime(), "yyyy-MM-dd HH:mm:ss"));
			} else if (obj instanceof List) {
				// List items are joined with ", ", so [a, b] becomes "a, b". The length test keeps
				// a separator off the front.
				for (int i = 0, iM = ((List<?>) obj).size(); i < iM; i++) {
					if (str.length() > 0) {
						str.append(", ");
					}
					
					str.append(((List<?>) obj).get(i).toString());
				}
			}
		}
		
		obj = null;
		
		return str.toString();
	}
	
	/**
	 * Sets the namespace for this XMP data object.
	 * 
	 * @param strNS The namespace for this XMP data object.
	 */
	public void setNamespace(String strNS) {
		mstrNS = strNS;
	}
	
	/**
	 * Sets the human namespace for this XMP data object.
	 * 
	 * @param str The human namespace for this XMP data object.
	 */
	public void setNamespaceHuman(String str) {
		mstrNSHuman = str;
	}
	
	/**
	 * Sets a text property of this XMP data object.
	 * 
	 * @param schema The XMP document to use in lookup.
	 * @param propertyName The requested property name to set value for.
	 * @param strPropertyValue The property value to set.
	 */
	public void setTextProperty(Element schema, String propertyName, String strPropertyValue) {
		Element elTmp = null;
		NodeList nodeList = null;
		
		// Writes a simple property directly into the schema's DOM element. A null value deletes
		// both the attribute form and matching elements named propertyName. Otherwise an existing
		// attribute is updated, a schema element with children gets a child element set or
		// appended, and an element with no children receives the value as an attribute.
		if (strPropertyValue == null) {
			schema.removeAttribute(propertyName);
			
			// getElementsByTagName matches the qualified name over all descendants, not only
			// direct children.
			nodeList = schema.getElementsByTagName(propertyName);
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				schema.removeChild(nodeList.item(i));
			}
		} else if (schema.hasAttribute(propertyName)) {
			schema.setAttribute(propertyName, strPropertyValue);
		} else if (schema.hasChildNodes()) {
			nodeList = schema.getElementsByTagName(propertyName);
			
			// The first matching element has its text replaced through XMLUtil.setStringValue;
			// when none matches, a new child is appended.
			if (nodeList.getLength() > 0) {
				elTmp = (Element) nodeList.item(0);
				
				XMLUtil.setStringValue(elTmp, strPropertyValue);
			} else {
				// createElement is not namespace-aware, so the new element carries the qualified
				// name with no namespace URI.
				elTmp = schema.getOwnerDocument().createElement(propertyName);
				XMLUtil.setStringValue(elTmp, strPropertyValue);
				
				schema.appendChild(elTmp);
			}
		} else {
			// A schema element without children stores the value as an attribute named by the
			// prefixed property, as in dc:title="value".
			schema.setAttribute(propertyName, strPropertyValue);
		}
		
		elTmp = null;
		nodeList = null;		
	}
	
	/**
	 * Gets full string presentation (prefix incl.) of this XMP data object.
	 * 
	 * @return The full string representation of this XMP data object.
	 */
	public String toFullString() {
		return "XMP " + getPropertyNameWithPrefix() 
				+ ", schema: " + getSchemaClass() 
				+ ", ns: " + getNamespace();
	}

	/**
	 * Gets string presentation of this XMP data object with human translated
	 * namespace and property name.
	 * 
	 * @return The string representation of this XMP data object with human translated
	 * namespace and property name.
	 */
	@Override
	public String toString() {
		return "[" + getNamespaceHuman() + "] " + getPropertyNameHuman();
	}
	
	/**
	 * Checks the value of this XMP data object.
	 * 
	 * @param docXMP The XMP document to use in lookup.
	 * @param strValue The value to verify.
	 * @param iCompareID The compare ID - such as "equals", "contains"...
	 * @param fCaseSensitive Case sensitive search (only for String types).
	 * @return True if value could be verifed, otherwise false
	 * @throws SecurityException on security violation.
	 * @throws IllegalArgumentException on invalid arguments or unknown errors.
	 * @throws IOException if any I/O error occurs when parsing.
	 * @throws NoSuchMethodException if method not found.
	 * @throws IllegalAccessException on access denied.
	 * @throws InvocationTargetException if the underlying method throws an exception.
	 * @throws ClassNotFoundException if the class not could be found.
	 * @throws InstantiationException if an object not could be instantiated.
	 */
	@SuppressWarnings("unchecked")
	public boolean valueCheck(Document docXMP, String strValue, int iCompareID, 
			boolean fCaseSensitive) throws SecurityException, 
			IllegalArgumentException, IOException, 
			NoSuchMethodException, IllegalAccessException, 
			InvocationTargetException, ClassNotFoundException, 
			InstantiationException {
		// Compares this property's value in docXMP with strValue under the operator iCompareID.
		// Returns false when the value is missing or the operator has no handling for the type.
		// strValue must not be null, since its index of " - " is taken first; ranges are written
		// "low - high".
		boolean fResult = false;
		boolean fResultTmp = false;
		
		Boolean fValueThis = null;
		Integer iValueThis = null;
		Double dValueThis = null;
		Calendar calValueThis = null;
		String strValueThis = null;
		List<String> lstValueThis = null;
		List<Calendar> lstValueDateThis = null;
		
		// iIndex is used only by the sequence-date range branch; the helpers find the separator
		// themselves.
		int iIndex = strValue.indexOf(" - ");
		
		switch (getValueType()) {
		case TYPE_LANGUAGE:
		case TYPE_CI_STRING:
		case TYPE_STRING:
			// A missing property makes getXMPValue return null, which is passed on as null.
			Object objValueThis = getXMPValue(docXMP);
			strValueThis = objValueThis == null ? null : objValueThis.toString();
			
			// Language and contact-information values are compared as their toString text, so they
			// support the same four operators as strings.
			fResult = valueCheckString(strValueThis, strValue, iCompareID, fCaseSensitive);
			
			break;
		case TYPE_DATE:
			calValueThis = (Calendar) getXMPValue(docXMP);
			
			fResult = valueCheckCalendar(calValueThis, strValue, iCompareID);
			
			break;
		case TYPE_INT:
			iValueThis = (Integer) getXMPValue(docXMP);
			
			fResult = valueCheckInteger(iValueThis, strValue, iCompareID);
			
			break;
		case TYPE_BOOLEAN:
			fValueThis = (Boolean) getXMPValue(docXMP);
			
			// Booleans support only equality, against the exact text "true" or "false"; "TRUE"
			// does not match, and the case flag is ignored.
			if (iCompareID == COMPARE_EQUALS) {
				fResult = fValueThis != null && fValueThis.toString().equals(strValue);
			}
			
			break;
		case TYPE_REAL:
			dValueThis = (Double) getXMPValue(docXMP);
			
			fResult = valueCheckReal(dValueThis, strValue, iCompareID);
			
			break;
		case TYPE_BAG:
		case TYPE_SEQ_STRING:
			lstValueThis = (List<String>) getXMPValue(docXMP);
			// The cast relies on getXMPValue returning a list of strings for these types; a
			// missing list is treated as empty.
			if (lstValueThis == null) {
				lstValueThis = new ArrayList<String>();
			}
			
			// Equality and containment on a list require every item to pass. fResult is first set
			// true at index 0, so an empty list checks false. With items ["abc", "xbc"], contains
			// "bc" is true and contains "a" is false.
			if (iCompareID == COMPARE_EQUALS) {
				for (int i = 0, iM = lstValueThis.size(); i < iM; i++) {
					if (i == 0) {
						fResult = true;
					}
					
					fResultTmp = valueCheckString(lstValueThis.get(i), 
							strValue, iCompareID, fCaseSensitive);
					if (!fResultTmp) {
						fResult = false;
						break;
					}
				}
			} if (iCompareID == COMPARE_CONTAIN) {
				for (int i = 0, iM = lstValueThis.size(); i < iM; i++) {
					if (i == 0) {
						fResult = true;
					}
					
					fResultTmp = valueCheckString(lstValueThis.get(i), 
							strValue, iCompareID, fCaseSensitive);
					if (!fResultTmp) {
						fResult = false;
						break;
					}
				}
			} if (iCompareID == COMPARE_HAS_VALUE) {
				// Has-value is met by the first non-empty item.
				for (int i = 0, iM = lstValueThis.size(); i < iM; i++) {
					if (lstValueThis.get(i).length() > 0) {
						fResult = true;
						
						break;
					}
				}
			} if (iCompareID == COMPARE_RANGE) {
				// Each item must lie in the range by the string ordering of valueCheckString.
				for (int i = 0, iM = lstValueThis.size(); i < iM; i++) {
					if (i == 0) {
						fResult = true;
					}
					
					fResultTmp = valueCheckString(lstValueThis.get(i), 
							strValue, iCompareID, fCaseSensitive);
					if (!fResultTmp) {
						fResult = false;
						break;
					}
				}
			}
			
			break;
		case TYPE_SEQ_DATE:
			// The sequence is read as text, so each item is parsed into a calendar.
			lstValueThis = (List<String>) getXMPValue(docXMP);
			// Each text item is parsed into a Calendar, and a parse failure ends valueCheck with
			// an exception.
			lstValueDateThis = new ArrayList<Calendar>();
			for (int i = 0, iM = (lstValueThis == null ? 0 : lstValueThis.size()); i < iM; i++) {
				lstValueDateThis.add(DateConverter.toCalendar(lstValueThis.get(i)));
			}
			
			if (iCompareID == COMPARE_EQUALS) {
				for (int i = 0, iM = lstValueDateThis.size(); i < iM; i++) {
					if (i == 0) {
						fResult = true;
					}
					
					// Equality and containment are tested on the ISO 8601 text of each parsed
					// date, so strValue must match that form rather than the stored text.
					fResultTmp = valueCheckString(DateConverter.toISO8601(lstValueDateThis.get(i)), 
							strValue, iCompareID, fCaseSensitive);
					if (!fResultTmp) {
						fResult = false;
						break;
					}
				}
			} if (iCompareID == COMPARE_CONTAIN) {
				for (int i = 0, iM = lstValueDateThis.size(); i < iM; i++) {
					if (i == 0) {
						fResult = true;
					}
					
					fResultTmp = valueCheckString(DateConverter.toISO8601(lstValueDateThis.get(i)), 
							strValue, iCompareID, fCaseSensitive);
					if (!fResultTmp) {
						fResult = false;
						break;
					}
				}
			} if (iCompareID == COMPARE_HAS_VALUE) {
				for (int i = 0, iM = lstValueDateThis.size(); i < iM; i++) {
					// Has-value is met by the first item whose ISO 8601 text is not empty.
					if (DateConverter.toISO8601(lstValueDateThis.get(i)).length() > 0) {
						fResult = true;
						
						break;
					}
				}
			} if (iCompareID == COMPARE_RANGE) {
				for (int i = 0, iM = lstValueDateThis.size(); i < iM; i++) {
					if (i == 0) {
						fResult = true;
					}
					
					// The bounds are parsed from the text before and after " - " for each item,
					// and both ends are inclusive. A strValue without " - " gives iIndex -1, and
					// the substring call throws.
					fResultTmp = !lstValueDateThis.get(i).getTime()
									.before(DateConverter.toCalendar(
										strValue.substring(0, iIndex).trim()).getTime());
									
					// The upper bound is checked only when the lower one passed.
					if (fResultTmp) {
						fResultTmp = !lstValueDateThis.get(i).getTime()
										.after(DateConverter.toCalendar(
											strValue.substring(iIndex + 3).trim()).getTime());
					}
					
					if (!fResultTmp) {
						fResult = false;
						break;
					}
				}
			}
			
			break;
		default:
			break;
		}
		
		fValueThis = null;
		iValueThis = null;
		dValueThis = null;
		calValueThis = null;
		strValueThis = null;
		lstValueThis = null;
		lstValueDateThis = null;
		
		return fResult;
	}
	
	/**
	 * Compares millisecond instants: equality needs the exact same instant, range bounds are
	 * inclusive, and containment is not handled, so it returns false.
	 */
	private final static boolean valueCheckCalendar(Calendar calValueSource, String strValue, int iCompareID) throws IOException {
		boolean fResult = false;
		int iIndex = strValue.indexOf(" - ");
		
		// strValue is parsed in the branch of the operator that uses it.
		Calendar calCheck = null;
		
		if (iCompareID == COMPARE_EQUALS) {
			// strValue is parsed even when the source value is null, so an unreadable strValue
			// throws before the null test is reached.
			calCheck = DateConverter.toCalendar(strValue);
			fResult = calValueSource == null ? false : 
							(calValueSource.getTime().getTime() == calCheck.getTime().getTime());
		} else if (iCompareID == COMPARE_HAS_VALUE) {
			fResult = calValueSource == null ? false : true;
		} else if (iCompareID == COMPARE_RANGE) {
			calCheck = DateConverter.toCalendar(strValue.substring(0, iIndex).trim());
			fResult = calValueSource == null ? false : 
						(calValueSource.getTime().getTime() >= calCheck.getTime().getTime());
			
			// The upper bound is parsed only when the lower test passed.
			if (fResult) {
				calCheck = DateConverter.toCalendar(strValue.substring(iIndex + 3).trim());
				fResult = calValueSource == null ? false : 
							(calValueSource.getTime().getTime() <= calCheck.getTime().getTime());
			}
		}
		
		return fResult;
	}
	
	/**
	 * Equality parses strValue, has-value is met by any non-null value, range is inclusive, and
	 * containment returns false. For "10 - 20", iIndex is 2, the low bound is "10" and the high
	 * bound starting at index 5 is "20", so a value of 15 passes.
	 */
	private final static boolean valueCheckInteger(Integer iValueSource, String strValue, int iCompareID) {
		boolean fResult = false;
		int iIndex = strValue.indexOf(" - ");
		
		if (iCompareID == COMPARE_EQUALS) {
			fResult = iValueSource == null ? false : (iValueSource.intValue() == Integer.parseInt(strValue));
		} else if (iCompareID == COMPARE_HAS_VALUE) {
			fResult = iValueSource == null ? false : true;
		} else if (iCompareID == COMPARE_RANGE) {
			// A null source returns false before strValue is parsed, so a bad range text only
			// throws when a value exists.
			fResult = iValueSource == null ? 
						false : 
						((iValueSource.intValue() >= Integer.parseInt(strValue.substring(0, iIndex).trim())) 
						&& iValueSource.intValue() <= Integer.parseInt(strValue.substring(iIndex + 3).trim()));
		}
		
		return fResult;
	}
	
	/**
	 * Same operators as for integers, using doubles, and equality is == on the parsed values.
	 * Because the separator includes the spaces, negative bounds work: "-5 - 5" splits into "-5"
	 * and "5".
	 */
	private final static boolean valueCheckReal(Double dValueSource, String strValue, int iCompareID) {
		boolean fResult = false;
		int iIndex = strValue.indexOf(" - ");
		
		if (iCompareID == COMPARE_EQUALS) {
			fResult = dValueSource == null ? false : (dValueSource.doubleValue() == Double.parseDouble(strValue));
		} else if (iCompareID == COMPARE_HAS_VALUE) {
			fResult = dValueSource == null ? false : true;
		} else if (iCompareID == COMPARE_RANGE) {
			fResult = dValueSource == null ? 
						false : 
						((dValueSource.doubleValue() >= Double.parseDouble(strValue.substring(0, iIndex).trim())) 
						&& dValueSource.doubleValue() <= Double.parseDouble(strValue.substring(iIndex + 3).trim()));
		}
		
		return fResult;
	}
	
	/**
	 * Equality and containment honour fCaseSensitive, and has-value needs a non-empty string.
	 * Range uses compareTo, which is case-sensitive whatever the flag says.
	 */
	private final static boolean valueCheckString(String strValueSource, String strValue, int iCompareID, boolean fCaseSensitive) {
		boolean fResult = false;
		int iIndex = strValue.indexOf(" - ");
		
		if (iCompareID == COMPARE_EQUALS) {
			fResult = strValueSource == null ? 
						false : 
						(fCaseSensitive ? (strValueSource.equals(strValue)) 
						: strValueSource.equalsIgnoreCase(strValue));
		} else if (iCompareID == COMPARE_CONTAIN) {
			// Case-insensitive containment lower-cases both sides with the default locale before
			// indexOf.
			fResult = strValueSource == null ? 
					false 
					: (fCaseSensitive ? (strValueSource.indexOf(strValue) != -1) 
					: (strValueSource.toLowerCase().indexOf(strValue.toLowerCase()) != -1)) ;
		} else if (iCompareID == COMPARE_HAS_VALUE) {
			fResult = strValueSource == null ? false : (strValueSource.length() > 0);
		} else if (iCompareID == COMPARE_RANGE) {
			// Both bounds are inclusive and compared in UTF-16 code unit order: "m" lies in "a -
			// z", but "Zebra" does not, since 'Z' sorts before 'a'.
			fResult = strValueSource == null ? 
						false : 
						((strValueSource.compareTo(strValue.substring(0, iIndex).trim()) >= 0) 
						&& strValueSource.compareTo(strValue.substring(iIndex + 3).trim()) <= 0);
		}
		
		return fResult;
	}
	
}
