/*
 * Holds one locale: identity attributes plus a map of text entries by key, with one description
 * per key kept in a second, lazily created map. parse reads a locale element and its localeItem
 * children into a new instance, and toXML writes the same attributes and items back out. setText
 * fills both maps together. Ordering puts system locales first and then sorts by display string.
 */
package se.obmevo.cargo;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

public class LLocale
	implements
	Comparable<LLocale>,
	Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public int compareTo
	(
		LLocale o
	)
	{
		// System locales sort before all others, and ties fall back to toString, so a system
		// locale named Zulu, shown as [Zulu], comes before a plain Alpha, while two plain locales
		// compare by name.
		int iResult =
			(isSystemLocale() && !o.isSystemLocale()) ? -1 :
			(!isSystemLocale() && o.isSystemLocale()) ? 1 :
				toString().compareTo(o.toString());

		return iResult;
	}
	public String getDescription
	(
		String strKey
	)
	{
		return getDescriptionMap().get(strKey);
	}

	/**
	 * Created on first use, so callers always get a non-null map.
	 */
	protected final Map<String, String> getDescriptionMap()
	{
		if(mmapDescription == null)
		{
			mmapDescription = new HashMap<String, String>();
		}

		return mmapDescription;
	}

	public String getGroup()
	{
		return (mstrGroupID == null)
			? ""
			: mstrGroupID;
	}

	public String getID()
	{
		return mstrID;
	}

	public Iterator<String> getKeys()
	{
		return mmapIDText.keySet().iterator();
	}

	public String getName()
	{
		return (mstrName == null)
			? ""
			: mstrName;
	}

	public int getSystemID()
	{
		return miSystemID;
	}

	public String getText
	(
		String strKey
	)
	{
		// A key with no entry returns null rather than an empty string.
		return (mmapIDText == null)
			? ""
			: mmapIDText.get(strKey);
	}

	public boolean isRoleModel()
	{
		return mfRoleModel;
	}

	public boolean isSystemLocale()
	{
		return mfSystem;
	}

	public void setID
	(
		String strID
	)
	{
		mstrID = strID;
	}

	public void setGroup
	(
		String strGroup
	)
	{
		mstrGroupID = strGroup;
	}

	public void setName
	(
		String strName
	)
	{
		mstrName = strName;
	}

	public void setRoleModel
	(
		boolean fRoleModel
	)
	{
		mfRoleModel = fRoleModel;
	}

	public void setSystemID
	(
		int iID
	)
	{
		miSystemID = iID;
	}

	public void setSystemLocale
	(
		boolean fSystem
	)
	{
		mfSystem = fSystem;
	}

	public static LLocale parse
	(
		String strXML
	)
	throws
	XPathExpressionException,
	IllegalArgumentException,
	IOException
	{
		Document doc = null;
		LLocale locale = null;

		doc = LUtil.getXMLDocument(strXML);
		// A null document is passed on as null, which makes the element overload return null.
		locale = parse((doc == null)
			? null
			: doc.getDocumentElement());

		doc = null;
		return locale;
	}

	public static LLocale parse
	(
		Element el
	)
	throws
	XPathExpressionException,
	IllegalArgumentException
	{
		String str = "";

		try
		{
			str = LUtil.formatXML(el);
		}
		catch(TransformerException e)
		{
			e.printStackTrace();
		}

		LLocale locale = null;
		String strTmp = null;
		String strTmpValue = null;
		String strTmpDescription = null;
		NodeList lst = null;

		// A null element yields a null locale without reading any attribute.
		if(el != null)
		{
			locale = new LLocale();

			strTmp = (String)LUtil.getXPathResult(el, "@systemID", null, XPathConstants.STRING);
			// The systemID attribute must hold a whole number, or Integer.parseInt throws
			// NumberFormatException, which is an IllegalArgumentException.
			locale.setSystemID(Integer.parseInt(strTmp));

			strTmp = (String)LUtil.getXPathResult(el, "@id", null, XPathConstants.STRING);
			locale.setID(strTmp);

			strTmp = (String)LUtil.getXPathResult(el, "@group", null, XPathConstants.STRING);
			locale.setGroup(strTmp);

			strTmp = (String)LUtil.getXPathResult(el, "@name", null, XPathConstants.STRING);
			locale.setName(strTmp);

			// Only the exact string true sets either flag; any other value, including an absent
			// attribute, gives false.
			strTmp = (String)LUtil.getXPathResult(el, "@rolemodel", null, XPathConstants.STRING);
			locale.setRoleModel("true".equals(strTmp));

			strTmp = (String)LUtil.getXPathResult(el, "@system", null, XPathConstants.STRING);
			locale.setSystemLocale("true".equals(strTmp));

			lst =(NodeList)LUtil.getXPathResult(el, "localeItem", null, XPathConstants.NODESET);

			int iCount = (lst == null)
				? 0
				: lst.getLength();

			for(int i = 0; i < iCount; ++i)
			{
				// The key comes from the item's attribute, while text and description are the
				// string values of the child elements with those names.
				strTmp = (String)LUtil.getXPathResult((Element)lst.item(i), "./@key", null, XPathConstants.STRING);
				strTmpValue = (String)LUtil.getXPathResult((Element)lst.item(i), "./text", null, XPathConstants.STRING);
				strTmpDescription = (String)LUtil.getXPathResult((Element)lst.item(i), "./description", null, XPathConstants.STRING);
				locale.setText(strTmp, strTmpValue, strTmpDescription);
			}
		}

		strTmp = null;
		strTmpValue = null;
		strTmpDescription = null;
		lst = null;

		return locale;
	}

	public void setText
	(
		String strKey,
		String strValue,
		String strDescription
	)
	{
		mmapIDText.put(strKey, strValue);
		// Null descriptions are stored as empty strings; both maps share the key, so a repeated
		// key overwrites its earlier text and description.
		getDescriptionMap().put(strKey, (strDescription == null)? "" : strDescription);
	}

	@Override
	public String toString()
	{
		// System locales are shown in square brackets, and that bracketed form is what compareTo
		// uses when ordering them against each other.
		return (isSystemLocale())
			? (new StringBuilder("[").append(getName()).append("]")).toString()
			: getName();
	}

	public String toXML()
	{
		StringBuffer str = new StringBuffer();

		Iterator<String> enm = null;
		String strKey = null;

		// Only the name passes through LUtil.string2safeXMLPropertyName; group and id are written
		// exactly as stored.
		str.append("<locale group=\"").append(getGroup())
			.append("\" name=\"").append(LUtil.string2safeXMLPropertyName(getName()))
			.append("\" rolemodel=\"").append((isRoleModel())
					? "true"
					: "false")
			.append("\" id=\"").append(getID())
			.append("\" systemID=\"").append(getSystemID())
			.append("\" system=\"").append((isSystemLocale())
					? "true"
					: "false")
			.append("\" >");

		// Items come out in HashMap order, and text and description go inside CDATA sections so
		// markup in them is not parsed as XML.
		enm = mmapIDText.keySet().iterator();

		while(enm != null && enm.hasNext())
		{
			strKey = enm.next();
			str.append("\n\t<localeItem key=\"").append(strKey)
				.append("\">").append("<text><![CDATA[").append(mmapIDText.get(strKey))
				.append("]]></text>").append("<description><![CDATA[").append((getDescriptionMap().get(strKey) == null)
						? ""
						: getDescriptionMap().get(strKey))
				.append("]]></description>")
				.append("</localeItem>");
		}

		str.append("\n</locale>");

		return str.toString();
	}

	// Member Variables

	private int miSystemID;

	private boolean mfRoleModel;
	private boolean mfSystem;

	private String mstrID;
	private String mstrGroupID;
	private String mstrName;

	/**
	 * Text per key; created along with the object, unlike the description map.
	 */
	private Map<String, String> mmapIDText = new HashMap<String, String>();
	private Map<String, String> mmapDescription;
}
