/*
 * Converts trees of filtered-action models to and from XML and gathers the action-set IDs they
 * reference. A node is either a filter, which holds children, or an action set, which is written
 * as a leaf. getXML writes each node as a filteredAction element whose type attribute picks the
 * branch, nesting every child inside childrenList/child. parseList reads each element under a
 * root, parseXML dispatches on the type attribute, and parseNodeFilter recurses through parseXML
 * for each child, so XML written here reads back into the same shape.
 */
package se.obmevo.cargo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.cargo.system.FilteredActionActionSetModel;
import se.obmevo.cargo.system.FilteredActionFilterModel;
import se.obmevo.cargo.system.FilteredActionModel;
import se.obmevo.core.LUtil;

public class FilteredActionUtil
{

	/**
	 * Values of the type attribute and of getTreeType that select the node kind, both when writing
	 * and when parsing.
	 */
	public static final String TYPE_FILTER = "filter";
	public static final String TYPE_ACTION_SET = "actionSet";

	/**
	 * Walks the tree depth first: action-set nodes contribute their own ID and filter nodes
	 * contribute the IDs found among their children. The HashSet merges repeats, so action set 5
	 * at the root plus a filter holding 5 and 7 yields {5, 7}, in no set order. Nodes of any other
	 * type are passed over.
	 */
	public static Collection<Integer> getAllUniqueActionIDs
	(
		List<FilteredActionModel> vFilterAction
	)
	{
		Set<Integer> lstID = new HashSet<>();

		for(FilteredActionModel data :vFilterAction)
		{
			if(data.getTreeType() == FilteredActionUtil.TYPE_ACTION_SET)
			{
				lstID.add(((FilteredActionActionSetModel)data).getActionSetID());
			}
			else	if(data.getTreeType() == FilteredActionUtil.TYPE_FILTER)
			{
				lstID.addAll(getAllUniqueActionIDs(data.getChildren()));
			}
		}

		return lstID;
	}

	public static String getXML
	(
		FilteredActionModel data
	)
	{
		StringBuffer strXML = new StringBuffer();
		strXML.append("<filteredAction type=\"").append(data.getTreeType()).append("\">");

		// A type matching neither case writes only the opening and closing filteredAction tags.
		switch(data.getTreeType())
		{
			case FilteredActionUtil.TYPE_FILTER:
				strXML.append("\n\t<filter id=\"").append(((FilteredActionFilterModel)data).getFilterID()).append("\" />");
				{
					// PROCESS TREE-MODEL
					strXML.append("\n\t<childrenList>");

					// Each child gets its own child wrapper so that parseNodeFilter can find it as
					// the first element inside childrenList/child.
					int iCount = data.getChildCount();
					for(int i = 0; i < iCount; ++i)
					{
						strXML.append("\n\t\t<child>");
						strXML.append(getXML(data.getChildAt(i)));
						strXML.append("\n\t\t</child>");
					}

					strXML.append("\n\t</childrenList>");
				}
				break;

			case FilteredActionUtil.TYPE_ACTION_SET:
				strXML.append("\n\t<actionset id=\"").append(((FilteredActionActionSetModel)data).getActionSetID()).append("\" />");
				break;
		}

		strXML.append("\n</filteredAction>");
		return strXML.toString();
	}

	public static FilteredActionActionSetModel parseNodeActionSet
	(
		Element elData
	)
	throws
	XPathExpressionException,
	IllegalArgumentException,
	TransformerException
	{
		FilteredActionActionSetModel mod = null;
		String strID = null;

		// An id that is not a whole number makes Integer.parseInt throw NumberFormatException,
		// which is a subclass of IllegalArgumentException.
		strID = (String)LUtil.getXPathResult(elData, "./actionset/@id", null, XPathConstants.STRING);

		mod = new FilteredActionActionSetModel(Integer.parseInt(strID));

		strID = null;
		return mod;
	}

	public static FilteredActionFilterModel parseNodeFilter
	(
		Element elData
	)
	throws
	XPathExpressionException,
	IllegalArgumentException,
	TransformerException
	{
		FilteredActionFilterModel mod = null;
		String strFilterID = null;

		NodeList lstChildren = null;

		FilteredActionModel modChild = null;

		strFilterID = (String)LUtil.getXPathResult(elData, "./filter/@id", null, XPathConstants.STRING);

		mod = new FilteredActionFilterModel(Integer.parseInt(strFilterID));

		lstChildren = (NodeList)LUtil.getXPathResult(elData, "./childrenList/child", null, XPathConstants.NODESET);

		int iCount = (lstChildren == null)
			? 0
			: lstChildren.getLength();

		for(int i = 0; i < iCount; ++i)
		{
			// The first element inside each child wrapper is the nested filteredAction; a child
			// whose type matches neither kind parses to null and is dropped here.
			modChild = parseXML((Element)LUtil.getXPathResult((Element)lstChildren.item(i), "./*[1]", null, XPathConstants.NODE));
			if(modChild != null)
			{
				mod.getChildren().add(modChild);
			}
		}

		strFilterID = null;
		lstChildren = null;
		modChild = null;

		return mod;
	}

	public static FilteredActionModel parseXML
	(
		Element elData
	)
	throws
	XPathExpressionException,
	IllegalArgumentException,
	TransformerException
	{
		FilteredActionModel mod = null;

		// A type matching neither constant leaves mod null, and null is returned.
		String strType = (String)LUtil.getXPathResult(elData, "./@type", null, XPathConstants.STRING);
		switch(strType)
		{
			case FilteredActionUtil.TYPE_ACTION_SET:

				mod = parseNodeActionSet(elData);
				break;

			case FilteredActionUtil.TYPE_FILTER:

				mod = parseNodeFilter(elData);
				break;
		}

		return mod;
	}

	public static List<FilteredActionModel> parseList
	(
		Element elRoot
	)
	{
		NodeList lstItems = null;
		List<FilteredActionModel> lstData = new ArrayList<FilteredActionModel>();
		FilteredActionModel dataTmp = null;

		try
		{
			// A null root, or a query that fails, leaves lstItems null, so the returned list is
			// empty.
			lstItems = (elRoot == null)
					? null
					: (NodeList)LUtil.getXPathResult(elRoot, "./*", null, XPathConstants.NODESET);
		}
		catch(XPathExpressionException|IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		int iCount = (lstItems == null)
				? 0
				: lstItems.getLength();

		for(int i = 0; i < iCount; ++i)
		{
			// Each item is parsed in its own try, so one bad item is logged and skipped while the
			// rest still load; an item of unknown type is added to the list as null.
			try
			{
				dataTmp = parseXML((Element)lstItems.item(i));
				lstData.add(dataTmp);
			}
			catch(XPathExpressionException|IllegalArgumentException|TransformerException e)
			{
				e.printStackTrace();
			}
		}

		lstItems = null;

		return lstData;
	}
}
