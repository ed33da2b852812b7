/*
 * Describes one XMP metadata property (namespace URI and prefix, property name, value type,
 * optional value limit and schema class) and keeps those settings as strings through the inherited
 * getModelProperty and setModelProperty. editXMPValue wraps a DOM document in LXMPMetadata, takes
 * the first schema for the namespace or creates one, and writes a value by type, replacing,
 * appending to or preceding what is there; checkLimit first fits string, integer and real values
 * to the configured limit. getXMPValue reads the typed value back, getXMPValueAsString renders it
 * as text, and valueCheck tests it against a filter string by equals, contains, has-value or a
 * "from - to" range. The field mstrDocumentPrefix is set during editXMPValue from the prefix the
 * document binds to the namespace, and while non-empty it replaces the configured prefix in every
 * property name this instance builds afterwards.
 */
package se.obmevo.corbit.common.xmp;

import com.pelbera.AVersionModel;
import com.pelbera.IComparableSetupModel;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.apache.jempbox.impl.DateConverter;
import org.apache.jempbox.impl.XMLUtil;
import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.XMPSchema;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.StringCompare;
import se.obmevo.corbit.common.IFTDatabaseModel;
import se.obmevo.corbit.common.XMPEditOption;
import se.obmevo.core.LUtil;
import se.obmevo.xmp.GeneralXMPSchema;
import se.obmevo.xmp.LXMPMetadata;
import se.obmevo.xmp.XMPDataType;
import se.obmevo.xmp.XMPUtil;

/**
 * Instances are identified by namespace URI plus property name (see equals); every other setting
 * is stored under one of the P_ keys below.
 */
public class XMPModel extends AVersionModel implements IFTDatabaseModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Sort keys accepted by compare; any other key is handed to the inherited compare.
	 */
	public final static String COMPARE_NAME = "name";
	public final static String COMPARE_NAMESPACE_URI = "namespace.uri";
	public final static String COMPARE_NAMESPACE_PREFIX = "namespace.prefix";
	public final static String COMPARE_NAMESPACE_HUMAN = "namespace.human";
	public final static String COMPARE_PROPERTY_NAME = "property.name";
	public final static String COMPARE_PROPERTY_HUMAN = "property.human";
	public final static String COMPARE_VALUE_TYPE = "valueType";

	/**
	 * Keys under which the settings are stored as strings; booleans are kept as the text "true" or
	 * "false".
	 */
	public final static String P_CUSTOM = "custom";
	public final static String P_DATABASE_DELETED = "databaseDeleted";
	public final static String P_DATABASE_ID = "databaseID";
	public final static String P_NAMESPACE_HUMAN = "namespaceHuman";
	public final static String P_NAMESPACE_PREFIX = "namespacePrefix";
	public final static String P_NAMESPACE_URI = "namespaceURI";
	public final static String P_PROPERTY_HUMAN = "propertyHuman";
	public final static String P_PROPERTY_NAME = "propertyName";
	public final static String P_SCHEMA_CLASS = "schemaClass";
	public final static String P_VALUE_LIMIT = "valueLimit";
	public final static String P_VALUE_TYPE = "valueType";

	/**
	 * Prefix that the document being edited actually binds to the namespace URI, found in
	 * editXMPValue; when non-empty, getPrefix returns it instead of the configured prefix, and it
	 * stays on the instance for later calls without being stored under a P_ key.
	 */
	protected String mstrDocumentPrefix;

	// STRING limits are a fixed width; INT and REAL limits are either a "min:max" range or a comma separated list of allowed values
	private String checkLimit(String strValue)
	{
		// The value comes back unchanged when no limit is set or the type is not STRING, INT or
		// REAL; when a number fails to parse, the stack trace is printed and the value is returned
		// as it stood at that point.
		String strReturn = strValue;
		String[] rgstrLimit = null;

		try
		{
			if (getValueLimit() != null && getValueLimit().length() > 0)
			{
				switch (getValueType())
				{
				case STRING:
					// A STRING limit applies only when it has exactly one part; it truncates long
					// values and left-pads short ones with spaces, so with limit "5" the value
					// "abc" becomes "  abc" and "abcdefg" becomes "abcde".
					rgstrLimit = getValueLimit().split(",");
					if (rgstrLimit.length == 1)
					{
						if (strReturn.length() > Integer.parseInt(rgstrLimit[0]))
						{
							strReturn = new String(strReturn.substring(0, Integer.parseInt(rgstrLimit[0])));
						}
						while (strReturn.length() < Integer.parseInt(rgstrLimit[0]))
						{
							strReturn = " " + strReturn;
						}
					}
					break;
				case INT:
					// A colon is tested before a comma, so in this branch a limit holding a colon
					// is always read as a range. Either bound may be empty and is then skipped:
					// with ":10" the value "15" becomes "10". Because split drops a trailing empty
					// part, "5:" yields one element and clamps nothing.
					if (getValueLimit().indexOf(":") != -1)
					{
						rgstrLimit = getValueLimit().split(":");
						if (rgstrLimit.length == 2)
						{
							if (rgstrLimit[0].length() > 0 && Integer.parseInt(strReturn) < Integer.parseInt(rgstrLimit[0]))
							{
								// The limit text itself replaces the value, so with "1:10" the
								// value "0" returns "1" while "7" is kept as given.
								strReturn = rgstrLimit[0];
							}
							if (rgstrLimit[1].length() > 0 && Integer.parseInt(strReturn) > Integer.parseInt(rgstrLimit[1]))
							{
								strReturn = rgstrLimit[1];
							}
						}
					}
					else if (getValueLimit().indexOf(",") != -1)
					{
						// With a list of allowed values, a value not on the list falls back to the
						// first entry: limit "1,2,3" turns "4" into "1".
						rgstrLimit = getValueLimit().split(",");

						int iTmp = Integer.parseInt(strReturn);
						boolean fFound = false;
						for (int i = 0, iM = rgstrLimit.length; i < iM; i++)
						{
							if (Integer.parseInt(rgstrLimit[i]) == iTmp)
							{
								fFound = true;
								break;
							}
						}
						if (!fFound)
						{
							strReturn = rgstrLimit[0];
						}
					}
					break;
				case REAL:
					// Same rules as INT but compared as doubles, so "2.50" within "1:3" is kept
					// exactly as written, and "2.0" checked against the list "1,2" counts as
					// found.
					if (getValueLimit().indexOf(":") != -1)
					{
						rgstrLimit = getValueLimit().split(":");
						if (rgstrLimit.length == 2)
						{
							if (rgstrLimit[0].length() > 0 && Double.parseDouble(strReturn) < Double.parseDouble(rgstrLimit[0]))
							{
								strReturn = rgstrLimit[0];
							}
							if (rgstrLimit[1].length() > 0 && Double.parseDouble(strReturn) > Double.parseDouble(rgstrLimit[1]))
							{
								strReturn = rgstrLimit[1];
							}
						}
					}
					else if (getValueLimit().indexOf(",") != -1)
					{
						rgstrLimit = getValueLimit().split(",");

						double dTmp = Double.parseDouble(strReturn);
						boolean fFound = false;
						for (int i = 0, iM = rgstrLimit.length; i < iM; i++)
						{
							if (Double.parseDouble(rgstrLimit[i]) == dTmp)
							{
								fFound = true;
								break;
							}
						}
						if (!fFound)
						{
							strReturn = rgstrLimit[0];
						}
					}
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		rgstrLimit = null;
		return strReturn;
	}

	/**
	 * For the keys above, the argument's field is compared with this model's, so the sign is the
	 * reverse of comparing this model to the argument. A null argument gives -1, an argument that
	 * is not an XMPModel fails the cast, and COMPARE_NAMESPACE_PREFIX goes through getPrefix and
	 * so sees a document prefix once one is set.
	 */
	@Override
	public int compare(String strCompareID, IComparableSetupModel<?> mod)
	{
		switch (strCompareID)
		{
		case COMPARE_NAMESPACE_HUMAN:
			return mod == null ? -1 : ((XMPModel) mod).getNamespaceHuman().compareTo(getNamespaceHuman());
		case COMPARE_NAMESPACE_PREFIX:
			return mod == null ? -1 : ((XMPModel) mod).getPrefix().compareTo(getPrefix());
		case COMPARE_NAMESPACE_URI:
			return mod == null ? -1 : ((XMPModel) mod).getNamespaceURI().compareTo(getNamespaceURI());
		case COMPARE_NAME:
			return mod == null ? -1 : ((XMPModel) mod).getName().compareTo(getName());
		case COMPARE_PROPERTY_HUMAN:
			return mod == null ? -1 : ((XMPModel) mod).getPropertyHumanName().compareTo(getPropertyHumanName());
		case COMPARE_PROPERTY_NAME:
			return mod == null ? -1 : ((XMPModel) mod).getPropertyName().compareTo(getPropertyName());
		case COMPARE_VALUE_TYPE:
			return mod == null ? -1 : ((XMPModel) mod).getValueType().getValue().compareTo(getValueType().getValue());
		}

		return super.compare(strCompareID, mod);
	}

	/**
	 * Two models are equal when namespace URI and property name match, regardless of prefix, value
	 * type, limit or database ID.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o != null && o instanceof XMPModel)
		{
			if (getNamespaceURI().equals(((XMPModel) o).getNamespaceURI()) && getPropertyName().equals(((XMPModel) o).getPropertyName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes strValue into docXMP, or into new empty metadata when docXMP is null, and returns
	 * docXMP, or in the null case the document built from that metadata. The value type picks the
	 * write method; editType picks replace, append or precede for STRING, LANGUAGE, BAG,
	 * SEQ_STRING and SEQ_DATE, while DATE, INT, BOOLEAN and REAL always replace. Errors from
	 * parsing INT input and from creating a schema by reflection leave the method.
	 */
	public Document editXMPValue(Document docXMP, String strValue, XMPEditOption editType, Logger logger) throws IOException,
			SecurityException, NoSuchMethodException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, InstantiationException, TransformerException
	{
		LXMPMetadata xmp = null;
		if (docXMP == null)
		{
			xmp = new LXMPMetadata();
		}
		else
		{
			xmp = new LXMPMetadata(docXMP);
		}

		List<XMPSchema> lstSchema = null;
		XMPSchema schema = null;
		Constructor<?> constructor = null;
		Object objValueToSet = strValue;
		Object objValueExisting = null;
		List<String> lstString = null;
		List<Calendar> lstCal = null;

		// First try by namespace URI
		String[] rgstrTmp = null;

		try
		{
			// A failed lookup is only logged; the code then continues as if no schema exists and
			// creates one.
			lstSchema = xmp.getSchemasByNamespaceURI(getNamespaceURI());
		}
		catch (Exception e)
		{
			if (logger != null)
			{
				logger.log(Level.SEVERE, "Could not get schemas", e);
			}
		}

		if (lstSchema != null && lstSchema.size() > 0)
		{
			// When several schemas share the namespace URI, only the first is edited.
			schema = lstSchema.get(0);
			if (logger != null)
			{
				logger.log(Level.FINER, "Loaded schema " + schema.toString() + " (out of " + lstSchema.size() + " schemas)");
			}
		}
		else
		{
			// Create a new schema
			if (logger != null)
			{
				logger.log(Level.FINER, "No schema loaded... will create one, class: " + getSchemaClass());
			}

			// An empty or general schema class creates a GeneralXMPSchema bound to the configured
			// prefix and URI; any other class name is loaded by reflection.
			if (getSchemaClass() == null || getSchemaClass().isEmpty() || getSchemaClass().equals(GeneralXMPSchema.class.getName()))
			{
				schema = new GeneralXMPSchema(xmp, getPrefix(), getNamespaceURI());
				if (logger != null)
				{
					logger.log(Level.FINER, "Created general schema: " + schema);
				}
			}
			else
			{
				try
				{
					// Tries a constructor taking only the metadata first, then one taking metadata
					// and two strings; if neither exists, the NoSuchMethodException from the
					// second lookup leaves the method.
					constructor = Class.forName(getSchemaClass()).getConstructor(XMPMetadata.class);
					schema = (XMPSchema) constructor.newInstance(xmp);
				}
				catch (NoSuchMethodException e)
				{
					constructor = Class.forName(getSchemaClass()).getConstructor(XMPMetadata.class, String.class, String.class);
					schema = (XMPSchema) constructor.newInstance(xmp, getPrefix(), getNamespaceURI());
				}
				if (logger != null)
				{
					logger.log(Level.FINER, "Created other schema: " + schema);
				}
			}
			// The new schema is registered with the metadata before any value is written into it.
			xmp.addSchema(schema);
		}

		if (schema == null)
		{
			// Create a new schema
			if (logger != null)
			{
				logger.log(Level.FINER, "No schema loaded... will create one, class: " + getSchemaClass());
			}

			if (getSchemaClass() == null || getSchemaClass().isEmpty() || getSchemaClass().equals(GeneralXMPSchema.class.getName()))
			{
				schema = new GeneralXMPSchema(xmp, getPrefix(), getNamespaceURI());
				if (logger != null)
				{
					logger.log(Level.FINER, "Created general schema: " + schema);
				}
			}
			else
			{
				try
				{
					constructor = Class.forName(getSchemaClass()).getConstructor(XMPMetadata.class);
					schema = (XMPSchema) constructor.newInstance(xmp);
				}
				catch (NoSuchMethodException e)
				{
					constructor = Class.forName(getSchemaClass()).getConstructor(XMPMetadata.class, String.class, String.class);
					schema = (XMPSchema) constructor.newInstance(xmp, getNamespaceURI(), getPrefix());
				}
				if (logger != null)
				{
					logger.log(Level.FINER, "Created other schema: " + schema);
				}
			}
			xmp.addSchema(schema);
		}
		else if (logger != null)
		{
			logger.log(Level.FINER, "Loaded schema " + schema.toString());
		}

		if (schema != null)
		{
			// Must run before the writes below: from here on getPrefix, and so
			// getPropertyNameWithPrefix, use the prefix the schema element binds to the namespace.
			// When lookupPrefix returns null, the configured prefix applies again.
			setDocumentPrefix(schema.getElement().lookupPrefix(getNamespaceURI()));

			if (logger != null)
			{
				logger.log(Level.FINER, "Property " + getPrefixAndName() + ", value type: " + getValueType());
			}

			// CI_STRING has no case here, so a property of that type is not written.
			switch (getValueType())
			{
			case STRING:
				switch (editType)
				{
				case REPLACE:
					if (logger != null)
					{
						logger.log(Level.FINER, "Replaces string value with: " + checkLimit(strValue));
					}
					// REPLACE ignores what was stored and writes the limited value directly.
					setTextProperty(schema.getElement(), getPropertyNameWithPrefix(), checkLimit(strValue));
					break;
				case APPEND:
					// The existing value is read from docXMP, not from the metadata being edited,
					// so with a null docXMP it reads fresh empty metadata instead. Existing "ab"
					// appended with "cd" gives "abcd", and the limit is applied to the joined
					// text.
					objValueExisting = getXMPValue(docXMP);
					if (logger != null)
					{
						logger.log(Level.FINER, "Appends string value '" + objValueExisting + "' with '" + strValue + "'");
					}
					if (objValueExisting != null && objValueExisting.toString().length() > 0)
					{
						objValueToSet = objValueExisting + strValue;
					}
					else
					{
						objValueToSet = strValue;
					}
					if (logger != null)
					{
						logger.log(Level.FINER, "Sets string value: " + checkLimit(objValueToSet.toString()));
					}
					setTextProperty(schema.getElement(), getPropertyNameWithPrefix(), checkLimit(objValueToSet.toString()));
					break;
				case PRECEDE:
					// PRECEDE mirrors APPEND with the new text in front: existing "ab" preceded by
					// "cd" gives "cdab".
					objValueExisting = getXMPValue(docXMP);
					if (logger != null)
					{
						logger.log(Level.FINER, "Preceedes string value '" + objValueExisting + "' with '" + strValue + "'");
					}
					if (objValueExisting != null && objValueExisting.toString().length() > 0)
					{
						objValueToSet = strValue + objValueExisting;
					}
					else
					{
						objValueToSet = strValue;
					}
					if (logger != null)
					{
						logger.log(Level.FINER, "Sets string value: " + checkLimit(objValueToSet.toString()));
					}
					setTextProperty(schema.getElement(), getPropertyNameWithPrefix(), checkLimit(objValueToSet.toString()));
					break;
				}
				break;
			case DATE:
				if (logger != null)
				{
					logger.log(Level.FINER, "Sets date value: " + strValue);
				}
				// DATE ignores editType and always replaces; the text is parsed by DateConverter.
				schema.setDateProperty(getPropertyNameWithPrefix(), DateConverter.toCalendar(strValue));
				break;
			case LANGUAGE:
				switch (editType)
				{
				case REPLACE:
					if (logger != null)
					{
						logger.log(Level.FINER, "Replaces language value: " + strValue);
					}
					// Language values are written with a null language, the same argument
					// getXMPValue uses to read them, and no limit is applied.
					schema.setLanguageProperty(getPropertyNameWithPrefix(), null, strValue);
					break;
				case APPEND:
					objValueExisting = getXMPValue(docXMP);
					if (logger != null)
					{
						logger.log(Level.FINER, "Appends language value '" + objValueExisting + "' with '" + strValue + "'");
					}
					if (objValueExisting != null && objValueExisting.toString().length() > 0)
					{
						objValueToSet = objValueExisting + strValue;
					}
					else
					{
						objValueToSet = strValue;
					}
					if (logger != null)
					{
						logger.log(Level.FINER, "Sets language value: " + objValueToSet.toString());
					}
					schema.setLanguageProperty(getPropertyNameWithPrefix(), null, objValueToSet.toString());
					break;
				case PRECEDE:
					objValueExisting = getXMPValue(docXMP);
					if (logger != null)
					{
						logger.log(Level.FINER, "Preceedes language value '" + objValueExisting + "' with '" + strValue + "'");
					}
					if (objValueExisting != null && objValueExisting.toString().length() > 0)
					{
						objValueToSet = strValue + objValueExisting;
					}
					else
					{
						objValueToSet = strValue;
					}
					if (logger != null)
					{
						logger.log(Level.FINER, "Sets language value: " + objValueToSet.toString());
					}
					schema.setLanguageProperty(getPropertyNameWithPrefix(), null, objValueToSet.toString());
					break;
				}
				break;
			case BAG:
				// Items are split on commas without trimming, so "a, b" gives "a" and " b", and an
				// empty strValue gives one empty item.
				rgstrTmp = strValue.split(",");
				switch (editType)
				{
				case REPLACE:
					// REPLACE removes each existing item by value before adding the new ones.
					lstString = schema.getBagList(getPropertyNameWithPrefix());
					for (int i = 0, iM = lstString == null ? 0 : lstString.size(); i < iM; i++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Removing old bag value: " + lstString.get(i));
						}
						schema.removeBagValue(getPropertyNameWithPrefix(), lstString.get(i));
					}
					for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Adding new bag value: " + rgstrTmp[j]);
						}
						schema.addBagValue(getPropertyNameWithPrefix(), rgstrTmp[j]);
					}
					break;
				case APPEND:
					for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Adding bag value: " + rgstrTmp[j]);
						}
						schema.addBagValue(getPropertyNameWithPrefix(), rgstrTmp[j]);
					}
					break;
				case PRECEDE:
					// PRECEDE removes all items, inserts each new item at index 0 and adds the
					// whole list back; inserting one at a time reverses the new items, so old [a,
					// b] preceded by "x,y" becomes [y, x, a, b].
					lstString = schema.getBagList(getPropertyNameWithPrefix());
					if (lstString == null)
					{
						lstString = new ArrayList<String>();
					}
					for (int i = 0, iM = lstString == null ? 0 : lstString.size(); i < iM; i++)
					{
						schema.removeBagValue(getPropertyNameWithPrefix(), lstString.get(i));
					}
					for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Inserting bag value: " + rgstrTmp[j]);
						}
						lstString.add(0, rgstrTmp[j]);
					}
					for (int i = 0, iM = lstString == null ? 0 : lstString.size(); i < iM; i++)
					{
						schema.addBagValue(getPropertyNameWithPrefix(), lstString.get(i));
					}
					break;
				}
				break;
			case SEQ_STRING:
				// Sequences follow the same split, replace, append and precede rules as BAG above,
				// through the sequence methods.
				rgstrTmp = strValue.split(",");
				switch (editType)
				{
				case REPLACE:
					lstString = schema.getSequenceList(getPropertyNameWithPrefix());
					for (int i = 0, iM = lstString == null ? 0 : lstString.size(); i < iM; i++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Removes old seq string value: " + lstString.get(i));
						}
						schema.removeSequenceValue(getPropertyNameWithPrefix(), lstString.get(i));
					}
					for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Adding new seq string value: " + rgstrTmp[j]);
						}
						schema.addSequenceValue(getPropertyNameWithPrefix(), rgstrTmp[j]);
					}
					break;
				case APPEND:
					for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Adding seq string value: " + rgstrTmp[j]);
						}
						schema.addSequenceValue(getPropertyNameWithPrefix(), rgstrTmp[j]);
					}
					break;
				case PRECEDE:
					lstString = schema.getSequenceList(getPropertyNameWithPrefix());
					if (lstString == null)
					{
						lstString = new ArrayList<String>();
					}
					for (int i = 0, iM = lstString == null ? 0 : lstString.size(); i < iM; i++)
					{
						schema.removeSequenceValue(getPropertyNameWithPrefix(), lstString.get(i));
					}
					for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Inserting seq string value: " + rgstrTmp[j]);
						}
						lstString.add(0, rgstrTmp[j]);
					}
					for (int i = 0, iM = lstString == null ? 0 : lstString.size(); i < iM; i++)
					{
						schema.addSequenceValue(getPropertyNameWithPrefix(), lstString.get(i));
					}
					break;
				}
				break;
			case SEQ_DATE:
				// Date items, unlike string items, are trimmed before parsing, so spaces after the
				// commas are allowed.
				rgstrTmp = strValue.split(",");
				switch (editType)
				{
				case REPLACE:
					lstCal = schema.getSequenceDateList(getPropertyNameWithPrefix());
					for (int i = 0, iM = lstCal == null ? 0 : lstCal.size(); i < iM; i++)
					{
						if (logger != null)
						{
							logger.log(Level.FINER, "Removes old seq date value: " + lstCal.get(i));
						}
						schema.removeSequenceDateValue(getPropertyNameWithPrefix(), lstCal.get(i));
					}
					// A date that fails to parse is logged and ends the loop; the old items are
					// already removed, and the dates added before it stay.
					try
					{
						for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
						{
							if (logger != null)
							{
								logger.log(Level.FINER, "Adding new seq date value: " + rgstrTmp[j]);
							}
							schema.addSequenceDateValue(getPropertyNameWithPrefix(), DateConverter.toCalendar(rgstrTmp[j].trim()));
						}
					}
					catch (Exception e)
					{
						if (logger != null)
						{
							logger.log(Level.SEVERE, "Unknown error replacing seq date value", e);
						}
					}
					break;
				case APPEND:
					// A failed parse keeps the dates appended before it and drops the rest.
					try
					{
						for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
						{
							if (logger != null)
							{
								logger.log(Level.FINER, "Adding seq date value: " + rgstrTmp[j]);
							}
							schema.addSequenceDateValue(getPropertyNameWithPrefix(), DateConverter.toCalendar(rgstrTmp[j].trim()));
						}
					}
					catch (Exception e)
					{
						if (logger != null)
						{
							logger.log(Level.SEVERE, "Unknown error adding seq date value", e);
						}
					}
					break;
				case PRECEDE:
					lstCal = schema.getSequenceDateList(getPropertyNameWithPrefix());
					if (lstCal == null)
					{
						lstCal = new ArrayList<Calendar>();
					}
					// The new dates are parsed before the old items are removed, so a date that
					// cannot be parsed leaves the sequence as it was.
					try
					{
						for (int j = 0, jM = rgstrTmp == null ? 0 : rgstrTmp.length; j < jM; j++)
						{
							if (logger != null)
							{
								logger.log(Level.FINER, "Inserting seq date value: " + rgstrTmp[j]);
							}
							lstCal.add(0, DateConverter.toCalendar(rgstrTmp[j].trim()));
						}
						// Starts after the new dates, which sit at the front of lstCal, so only
						// the old dates are removed. With old [d1, d2] and new "e1,e2", lstCal is
						// [e2, e1, d1, d2]; indices 2 and 3 are removed, then all four are added
						// back in that order.
						for (int i = rgstrTmp == null ? 0 : rgstrTmp.length, iM = lstCal.size(); i < iM; i++)
						{
							schema.removeSequenceDateValue(getPropertyNameWithPrefix(), lstCal.get(i));
						}
						for (int i = 0, iM = lstCal == null ? 0 : lstCal.size(); i < iM; i++)
						{
							schema.addSequenceDateValue(getPropertyNameWithPrefix(), lstCal.get(i));
						}
					}
					catch (Exception e)
					{
						if (logger != null)
						{
							logger.log(Level.SEVERE, "Unknown error preceeding seq date value", e);
						}
					}
					break;
				}
				break;
			case INT:
				if (logger != null)
				{
					logger.log(Level.FINER, "Sets int value: " + checkLimit(strValue));
				}
				// The limited text must still parse as an integer; otherwise NumberFormatException
				// leaves the method before anything is set.
				schema.setIntegerProperty(getPropertyNameWithPrefix(), new Integer(Integer.parseInt(checkLimit(strValue))));
				break;
			case BOOLEAN:
				if (logger != null)
				{
					logger.log(Level.FINER, "Sets boolean value: " + strValue);
				}
				// Boolean.parseBoolean gives true only for "true" in any letter case; every other
				// text stores false.
				schema.setBooleanProperty(getPropertyNameWithPrefix(), new Boolean(Boolean.parseBoolean(strValue)));
				break;
			case REAL:
				if (logger != null)
				{
					logger.log(Level.FINER, "Sets real value: " + checkLimit(strValue));
				}
				// REAL is stored as the limited text itself, not as a reformatted number, so
				// "2.50" stays "2.50".
				setTextProperty(schema.getElement(), getPropertyNameWithPrefix(), checkLimit(strValue));
				break;
			}
		}

		if (docXMP == null)
		{
			if (logger != null)
			{
				logger.log(Level.FINER, "XMP document is null, getting document from XMP data");
			}
			docXMP = xmp.getXMPDocument();
		}

		xmp = null;
		schema = null;
		constructor = null;
		objValueToSet = null;
		objValueExisting = null;
		lstString = null;
		lstCal = null;
		rgstrTmp = null;

		return docXMP;
	}

	@Override
	public int getDatabaseID()
	{
		// An unset ID defaults to -1; a stored value that is not an integer throws
		// NumberFormatException.
		return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
	}

	public String getNamespaceHuman()
	{
		return getModelProperty(P_NAMESPACE_HUMAN, "");
	}

	public String getNamespaceURI()
	{
		return getModelProperty(P_NAMESPACE_URI, "");
	}

	public String getPrefix()
	{
		// A non-empty document prefix from editXMPValue wins over the configured
		// P_NAMESPACE_PREFIX.
		return mstrDocumentPrefix != null && !mstrDocumentPrefix.isEmpty() ? mstrDocumentPrefix : getModelProperty(P_NAMESPACE_PREFIX, "");
	}

	public String getPrefixAndName()
	{
		// Omits the colon when the prefix is empty: prefix "" and name "title" give "title", while
		// getPropertyNameWithPrefix gives ":title" because it only checks for null.
		return (getPrefix().length() == 0 ? "" : getPrefix() + ":") + getPropertyName();
	}

	public String getPropertyHumanName()
	{
		return getModelProperty(P_PROPERTY_HUMAN, "");
	}

	public String getPropertyName()
	{
		return getModelProperty(P_PROPERTY_NAME, "");
	}

	public String getPropertyNameWithPrefix()
	{
		// Used as the property key by every schema call in editXMPValue and getXMPValue.
		return (getPrefix() == null ? "" : getPrefix() + ":") + getPropertyName();
	}

	public String getSchemaClass()
	{
		return getModelProperty(P_SCHEMA_CLASS, "");
	}

	public String getValueLimit()
	{
		return getModelProperty(P_VALUE_LIMIT, "");
	}

	public XMPDataType getValueType()
	{
		// Defaults to STRING when no type is stored.
		return XMPDataType.parse(getModelProperty(P_VALUE_TYPE, XMPDataType.STRING.getValue()));
	}

	public Object getXMPValue(Document docXMP) throws IOException, SecurityException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException, TransformerException
	{
		LXMPMetadata xmp = null;
		// A null document is wrapped as new empty metadata rather than rejected.
		if (docXMP == null)
		{
			xmp = new LXMPMetadata();
		}
		else
		{
			xmp = new LXMPMetadata(docXMP);
		}
		return getXMPValue(xmp);
	}

	public Object getXMPValue(LXMPMetadata xmp) throws IOException
	{
		List<XMPSchema> lstSchema = null;
		XMPSchema schema = null;

		// First try by namespace URI

		Object objResult = null;

		try
		{
			// A lookup failure prints the stack trace, and the method then returns null.
			lstSchema = xmp.getSchemasByNamespaceURI(getNamespaceURI());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (lstSchema != null && lstSchema.size() > 0)
		{
			// As in editXMPValue, only the first schema for the namespace URI is read.
			schema = lstSchema.get(0);
		}

		if (schema != null)
		{
			switch (getValueType())
			{
			case CI_STRING:
				objResult = XMPUtil.getIPTCContactInformation(schema, getPropertyNameWithPrefix());
				break;
			case STRING:
				objResult = schema.getTextProperty(getPropertyNameWithPrefix());
				break;
			case DATE:
				// DATE is read as text and parsed into a Calendar here.
				objResult = DateConverter.toCalendar(schema.getTextProperty(getPropertyNameWithPrefix()));
				break;
			case LANGUAGE:
				objResult = schema.getLanguageProperty(getPropertyNameWithPrefix(), null);
				break;
			case BAG:
				objResult = schema.getBagList(getPropertyNameWithPrefix());
				break;
			case SEQ_STRING:
				objResult = schema.getSequenceList(getPropertyNameWithPrefix());
				break;
			case SEQ_DATE:
				// SEQ_DATE returns the sequence as strings, not Calendars; valueCheck parses each
				// item itself.
				objResult = schema.getSequenceList(getPropertyNameWithPrefix());
				break;
			case INT:
				objResult = schema.getIntegerProperty(getPropertyNameWithPrefix());
				break;
			case BOOLEAN:
				objResult = schema.getBooleanProperty(getPropertyNameWithPrefix());
				break;
			case REAL:
				String strReal = schema.getTextProperty(getPropertyNameWithPrefix());
				// Absent text gives null; text that is not a number throws NumberFormatException.
				objResult = strReal == null ? null : new Double(Double.parseDouble(strReal));
				break;
			}
		}

		lstSchema = null;
		schema = null;

		return objResult;
	}

	public String getXMPValueAsString(Document docXMP) throws IOException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException,
			TransformerException
	{
		// Strings, numbers and booleans use toString, Calendars use the pattern yyyy-MM-dd
		// HH:mm:ss, lists are joined with ", ", and a null value or an object of any other type
		// gives an empty string.
		Object obj = getXMPValue(docXMP);
		StringBuffer str = new StringBuffer();
		if (obj != null)
		{
			if (obj instanceof String)
			{
				str.append(obj.toString());
			}
			else if (obj instanceof Integer)
			{
				str.append(obj.toString());
			}
			else if (obj instanceof Double)
			{
				str.append(obj.toString());
			}
			else if (obj instanceof Boolean)
			{
				str.append(obj.toString());
			}
			else if (obj instanceof Calendar)
			{
				str.append(LUtil.getTime(((Calendar) obj).getTime(), "yyyy-MM-dd HH:mm:ss"));
			}
			else if (obj instanceof List)
			{
				for (int i = 0, iM = ((List<?>) obj).size(); i < iM; i++)
				{
					// The separator depends on text already written, so leading empty items add
					// none: ["", "a", "b"] gives "a, b".
					if (str.length() > 0)
					{
						str.append(", ");
					}
					str.append(((List<?>) obj).get(i).toString());
				}
			}
		}
		obj = null;

		return str.toString();
	}

	public boolean isCustomField()
	{
		// Only the exact text "true" counts; an unset value defaults to false.
		return "true".equals(getModelProperty(P_CUSTOM, "false"));
	}

	@Override
	public boolean isDatabaseDeleted()
	{
		return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
	}

	public void setCustomField(boolean f)
	{
		setModelProperty(P_CUSTOM, f ? "true" : "false");
	}

	@Override
	public void setDatabaseDeleted(boolean fDeleted)
	{
		setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");
	}

	@Override
	public void setDatabaseID(int iID)
	{
		// Negative IDs are stored as null instead of a number.
		setModelProperty(P_DATABASE_ID, iID < 0 ? null : "" + iID);
	}

	public void setDocumentPrefix(String strPrefix)
	{
		mstrDocumentPrefix = strPrefix;
	}

	public void setNamespaceHuman(String str)
	{
		setModelProperty(P_NAMESPACE_HUMAN, str);
	}

	public void setNamespaceURI(String str)
	{
		setModelProperty(P_NAMESPACE_URI, str);
	}

	public void setPrefix(String str)
	{
		setModelProperty(P_NAMESPACE_PREFIX, str);
	}

	public void setPropertyHumanName(String str)
	{
		setModelProperty(P_PROPERTY_HUMAN, str);
	}

	public void setPropertyName(String str)
	{
		setModelProperty(P_PROPERTY_NAME, str);
	}

	public void setSchemaClass(String str)
	{
		setModelProperty(P_SCHEMA_CLASS, str);
	}

	/**
	 * Writes the property in whichever form the schema element already uses: an existing attribute
	 * is updated, an element with children gets its first matching descendant updated or a new
	 * child appended, and a childless element gets an attribute. A null value removes the
	 * attribute and the matching child elements.
	 */
	public void setTextProperty(Element schema, String propertyName, String strPropertyValue)
	{
		Element elTmp = null;
		NodeList nodeList = null;

		if (strPropertyValue == null)
		{
			schema.removeAttribute(propertyName);
			nodeList = schema.getElementsByTagName(propertyName);
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				schema.removeChild(nodeList.item(i));
			}
		}
		else if (schema.hasAttribute(propertyName))
		{
			schema.setAttribute(propertyName, strPropertyValue);
		}
		else if (schema.hasChildNodes())
		{
			// Matching is by literal tag name, so the prefixed name must equal the one in the
			// document; the prefix adopted in editXMPValue keeps the two in line.
			nodeList = schema.getElementsByTagName(propertyName);
			if (nodeList.getLength() > 0)
			{
				elTmp = (Element) nodeList.item(0);
				XMLUtil.setStringValue(elTmp, strPropertyValue);
			}
			else
			{
				elTmp = schema.getOwnerDocument().createElement(propertyName);
				XMLUtil.setStringValue(elTmp, strPropertyValue);
				schema.appendChild(elTmp);
			}
		}
		else
		{
			schema.setAttribute(propertyName, strPropertyValue);
		}

		elTmp = null;
		nodeList = null;
	}

	public void setValueType(XMPDataType type)
	{
		// Stores the type's string value, which getValueType parses back.
		setModelProperty(P_VALUE_TYPE, new StringBuilder(type.getValue()).toString());
	}

	/**
	 * Reads the stored value and tests it against strValue with the chosen comparison; comparisons
	 * a type does not handle give false. strValue must not be null, since its separator index is
	 * taken first, and RANGE expects "from - to" with a space, hyphen and space between the
	 * bounds, or substring throws.
	 */
	@SuppressWarnings("unchecked")
	public boolean valueCheck(Document docXMP, String strValue, StringCompare compare, boolean fCaseSensitive) throws SecurityException,
			IllegalArgumentException, IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException,
			InstantiationException, TransformerException
	{
		boolean fResult = false;
		boolean fResultTmp = false;
		Boolean fValueThis = null;
		Integer iValueThis = null;
		Double dValueThis = null;
		Calendar calValueThis = null;
		String strValueThis = null;
		List<String> lstValueThis = null;
		List<Calendar> lstValueDateThis = null;
		int iIndex = strValue.indexOf(" - ");

		switch (getValueType())
		{
		case STRING:
		case LANGUAGE:
			// Objects.toString keeps null as null, so a missing value fails every comparison.
			strValueThis = Objects.toString(getXMPValue(docXMP), null);
			fResult = valueCheckString(strValueThis, strValue, compare, fCaseSensitive);
			break;
		case DATE:
			calValueThis = (Calendar) getXMPValue(docXMP);
			fResult = valueCheckCalendar(calValueThis, strValue, compare);
			break;
		case BAG:
		case SEQ_STRING:
			lstValueThis = (List<String>) getXMPValue(docXMP);
			if (lstValueThis == null)
			{
				lstValueThis = new ArrayList<String>();
			}
			// For lists, EQUALS, CONTAINS and RANGE need at least one item and every item to
			// match, so an empty or missing list gives false; HAS_VALUE needs any one non-empty
			// item. Bag ["red", "reddish"] passes CONTAINS "red" but fails EQUALS "red".
			switch (compare)
			{
			case EQUALS:
				for (int i = 0, iM = lstValueThis.size(); i < iM; i++)
				{
					if (i == 0)
					{
						fResult = true;
					}
					fResultTmp = valueCheckString(lstValueThis.get(i), strValue, compare, fCaseSensitive);
					if (!fResultTmp)
					{
						fResult = false;
						break;
					}
				}
				break;
			case CONTAINS:
				for (int i = 0, iM = lstValueThis.size(); i < iM; i++)
				{
					if (i == 0)
					{
						fResult = true;
					}
					fResultTmp = valueCheckString(lstValueThis.get(i), strValue, compare, fCaseSensitive);
					if (!fResultTmp)
					{
						fResult = false;
						break;
					}
				}
				break;
			case HAS_VALUE:
				for (int i = 0, iM = lstValueThis.size(); i < iM; i++)
				{
					if (lstValueThis.get(i).length() > 0)
					{
						fResult = true;
						break;
					}
				}
				break;
			case RANGE:
				for (int i = 0, iM = lstValueThis.size(); i < iM; i++)
				{
					if (i == 0)
					{
						fResult = true;
					}
					fResultTmp = valueCheckString(lstValueThis.get(i), strValue, compare, fCaseSensitive);
					if (!fResultTmp)
					{
						fResult = false;
						break;
					}
				}
				break;
			}
			break;
		case SEQ_DATE:
			// The raw strings from getXMPValue are parsed into Calendars before comparing.
			lstValueThis = (List<String>) getXMPValue(docXMP);
			lstValueDateThis = new ArrayList<Calendar>();
			for (int i = 0, iM = lstValueThis == null ? 0 : lstValueThis.size(); i < iM; i++)
			{
				lstValueDateThis.add(DateConverter.toCalendar(lstValueThis.get(i)));
			}
			if (lstValueDateThis == null)
			{
				lstValueDateThis = new ArrayList<Calendar>();
			}
			switch (compare)
			{
			case EQUALS:
				// EQUALS and CONTAINS compare the ISO 8601 text of each parsed date, not the text
				// as stored.
				for (int i = 0, iM = lstValueDateThis.size(); i < iM; i++)
				{
					if (i == 0)
					{
						fResult = true;
					}
					fResultTmp = valueCheckString(DateConverter.toISO8601(lstValueDateThis.get(i)), strValue, compare, fCaseSensitive);
					if (!fResultTmp)
					{
						fResult = false;
						break;
					}
				}
				break;
			case CONTAINS:
				for (int i = 0, iM = lstValueDateThis.size(); i < iM; i++)
				{
					if (i == 0)
					{
						fResult = true;
					}
					fResultTmp = valueCheckString(DateConverter.toISO8601(lstValueDateThis.get(i)), strValue, compare, fCaseSensitive);
					if (!fResultTmp)
					{
						fResult = false;
						break;
					}
				}
				break;
			case HAS_VALUE:
				for (int i = 0, iM = lstValueDateThis.size(); i < iM; i++)
				{
					if (DateConverter.toISO8601(lstValueDateThis.get(i)).length() > 0)
					{
						fResult = true;
						break;
					}
				}
				break;
			case RANGE:
				for (int i = 0, iM = lstValueDateThis.size(); i < iM; i++)
				{
					if (i == 0)
					{
						fResult = true;
					}
					// Each date must be neither before the start nor after the end, so both bounds
					// are inclusive.
					fResultTmp = lstValueDateThis.get(i).getTime()
							.before(DateConverter.toCalendar(strValue.substring(0, iIndex).trim()).getTime()) == false
							&& lstValueDateThis.get(i).getTime()
									.after(DateConverter.toCalendar(strValue.substring(iIndex + 3).trim()).getTime()) == false;
					if (!fResultTmp)
					{
						fResult = false;
						break;
					}
				}
				break;
			}
			break;
		case INT:
			iValueThis = (Integer) getXMPValue(docXMP);
			fResult = valueCheckInteger(iValueThis, strValue, compare);
			break;
		case BOOLEAN:
			fValueThis = (Boolean) getXMPValue(docXMP);
			if (fValueThis != null)
			{
				switch (compare)
				{
				case EQUALS:
					// Only EQUALS is handled, and the match against "true" or "false" is
					// case-sensitive, so "TRUE" fails.
					fResult = fValueThis.toString().equals(strValue);
					break;
				}
			}
			break;
		case REAL:
			dValueThis = (Double) getXMPValue(docXMP);
			fResult = valueCheckReal(dValueThis, strValue, compare);
			break;
		}

		fValueThis = null;
		iValueThis = null;
		dValueThis = null;
		calValueThis = null;
		lstValueThis = null;
		lstValueDateThis = null;

		return fResult;
	}

	/**
	 * EQUALS compares instants to the millisecond and RANGE is inclusive at both ends; CONTAINS is
	 * not handled and gives false.
	 */
	private final static boolean valueCheckCalendar(Calendar calValueSource, String strValue, StringCompare compare) throws IOException
	{
		if (strValue == null)
		{
			return false;
		}

		boolean fResult = false;
		int iIndex = strValue.indexOf(" - ");
		// strValue is parsed only by the comparison that uses it.
		Calendar calCheck = null;

		switch (compare)
		{
		case EQUALS:
			calCheck = DateConverter.toCalendar(strValue);
			fResult = calValueSource == null ? false : calValueSource.getTime().getTime() == calCheck.getTime().getTime();
			break;
		case HAS_VALUE:
			fResult = calValueSource != null;
			break;
		case RANGE:
			calCheck = DateConverter.toCalendar(strValue.substring(0, iIndex).trim());
			fResult = calValueSource == null ? false : calValueSource.getTime().getTime() >= calCheck.getTime().getTime();
			// The end bound is parsed only when the start test passed.
			if (fResult)
			{
				calCheck = DateConverter.toCalendar(strValue.substring(iIndex + 3).trim());
				fResult = calValueSource == null ? false : calValueSource.getTime().getTime() <= calCheck.getTime().getTime();
			}
			break;
		}

		return fResult;
	}

	/**
	 * EQUALS and RANGE parse strValue, so text that is not a number throws NumberFormatException;
	 * CONTAINS gives false.
	 */
	private final static boolean valueCheckInteger(Integer iValueSource, String strValue, StringCompare compare)
	{
		if (strValue == null)
		{
			return false;
		}

		boolean fResult = false;
		int iIndex = strValue.indexOf(" - ");

		switch (compare)
		{
		case EQUALS:
			fResult = iValueSource == null ? false : iValueSource.intValue() == Integer.parseInt(strValue);
			break;
		case HAS_VALUE:
			fResult = iValueSource != null;
			break;
		case RANGE:
			// With "-10 - -2" the first " - " is at index 3, giving bounds "-10" and "-2", so
			// negative bounds work as long as the minus sign sits directly before the digits.
			fResult = iValueSource == null ? false : iValueSource.intValue() >= Integer.parseInt(strValue.substring(0, iIndex).trim())
					&& iValueSource.intValue() <= Integer.parseInt(strValue.substring(iIndex + 3).trim());
			break;
		}

		return fResult;
	}

	/**
	 * Same rules as valueCheckInteger but with doubles; EQUALS uses exact ==, so "0.1" matches
	 * only a value that parses to the same double.
	 */
	private final static boolean valueCheckReal(Double dValueSource, String strValue, StringCompare compare)
	{
		if (strValue == null)
		{
			return false;
		}

		boolean fResult = false;
		int iIndex = strValue.indexOf(" - ");

		switch (compare)
		{
		case EQUALS:
			fResult = dValueSource == null ? false : dValueSource.doubleValue() == Double.parseDouble(strValue);
			break;
		case HAS_VALUE:
			fResult = dValueSource != null;
			break;
		case RANGE:
			fResult = dValueSource == null ? false : dValueSource.doubleValue() >= Double.parseDouble(strValue.substring(0, iIndex).trim())
					&& dValueSource.doubleValue() <= Double.parseDouble(strValue.substring(iIndex + 3).trim());
			break;
		}

		return fResult;
	}

	/**
	 * fCaseSensitive applies to EQUALS and CONTAINS only; RANGE always uses String.compareTo,
	 * inclusive at both ends, so "b" lies within "a - c" but "B" does not, because upper case
	 * sorts before lower case.
	 */
	private final static boolean valueCheckString(String strValueSource, String strValue, StringCompare compare, boolean fCaseSensitive)
	{
		if (strValue == null)
		{
			return false;
		}

		boolean fResult = false;
		int iIndex = strValue.indexOf(" - ");

		switch (compare)
		{
		case EQUALS:
			fResult = strValueSource == null ? false : fCaseSensitive ? strValueSource.equals(strValue) : strValueSource.equalsIgnoreCase(strValue);
			break;
		case CONTAINS:
			fResult = strValueSource == null ? false : fCaseSensitive ? strValueSource.indexOf(strValue) != -1 : strValueSource.toLowerCase().indexOf(
					strValue.toLowerCase()) != -1;
			break;
		case HAS_VALUE:
			fResult = strValueSource == null ? false : strValueSource.length() > 0;
			break;
		case RANGE:
			fResult = strValueSource == null ? false : strValueSource.compareTo(strValue.substring(0, iIndex).trim()) >= 0
					&& strValueSource.compareTo(strValue.substring(iIndex + 3).trim()) <= 0;
			break;
		}

		return fResult;
	}
}
