/*
 * Workflow action model whose main content is a list of XMP edit items, each an XMPInsertModel
 * stored under the edit list key. When the base model checks its properties, the parent runs first
 * and then two older storage forms are migrated: an edit list kept under an older key is moved to
 * the current key, and an XML edit map is parsed into list items. createListItem and
 * getPropertyListClass both map the edit list key to XMPInsertModel, which is what lets getEdits
 * cast the generic list.
 */
package se.obmevo.corbit.common.wcomponent.action;

import com.pelbera.util.StringUtil;

import java.util.logging.Level;

import javafx.collections.ObservableList;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.XMPEditOption;
import se.obmevo.corbit.common.XMPInsertModel;
import se.obmevo.corbit.common.util.FTUtil;

@SuppressWarnings("deprecation")
public class ActionXMPModel extends AWorkflowActionModel
{
	//	Key for XMP edit list
	public static final String P_EDIT_LIST = "editXMPList";

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	public static final int[] EDIT_OPTION = new int[]
	{
		0,
		1,
		2,
	};

	/**
	 * @see se.obmevo.corbit.common.AModel#checkModelPropertiesImpl()
	 */
	@Override
	protected void checkModelPropertiesImpl()
	{
		// Parent checks run before the migrations below.
		super.checkModelPropertiesImpl();
		
		//	Moving edit list from old property key to new key?
		String strOld = null;
		strOld = getModelProperty("xml-list." + P_EDIT_LIST, "");
			if(strOld.length() > 0)
			{
				// The old value is copied only while the current key is still empty, so an
				// existing list is never overwritten; the old key is removed in both cases.
				if(getModelProperty("xmllist-" + P_EDIT_LIST, "").isEmpty())
				{
					setModelProperty("xmllist-" + P_EDIT_LIST, strOld);
				}
				removeModelProperty("xml-list." + P_EDIT_LIST);
			}

		//	Converting old edit map to edit list?
		strOld = getModelProperty("editMap", "");
			if(strOld.length() > 0)
			{
				XMPInsertModel mod = null;
				try {
					// Any failure while parsing or converting lands in the catch below, which
					// skips removing editMap, so the conversion is tried again on the next check.
					Element elRoot = StringUtil.getXMLRootElement(strOld);
					NodeList lst =
							(NodeList) StringUtil.getXPathResult(elRoot, "//xmpEditItem", null, XPathConstants.NODESET);
					String	strProp = null;
					String	strOption = null;
					String	strValue = null;
						//	Loop item list
						int count = lst == null ? 0 : lst.getLength();
						for(int i = 0; i < count; i++)
						{
							strProp = (String) StringUtil.getXPathResult((Element) lst.item(i), "./@xmpProperty", null, XPathConstants.STRING);
							strOption = (String) StringUtil.getXPathResult((Element) lst.item(i), "./@addOption", null, XPathConstants.STRING);
							strValue = (String) StringUtil.getXPathResult((Element) lst.item(i), "./value", null, XPathConstants.STRING);
							mod = new XMPInsertModel();
							mod.setEditOption(XMPEditOption.parse(strOption));
							// The property name is the text after the first colon, so "dc:title"
							// gives "title"; a value with no colon gives an empty name and an
							// empty namespace.
							mod.setXMPProperty(strProp == null || strProp.isEmpty() || strProp.indexOf(":") == -1 ? "" : strProp.substring(strProp.indexOf(":") + 1));
							// The prefix before the colon, "dc" in that example, is resolved to a
							// namespace URI through the XMP manager.
							mod.setXMPNamespace(strProp == null || strProp.isEmpty() || strProp.indexOf(":") == -1 ? "" : FTUtil.getXMPManager().getNamespaceURIForPrefix(strProp.substring(0, strProp.indexOf(":"))));
							mod.setValue(strValue);
							// Converted items are appended to the existing edit list, after any
							// entries already there.
							getEdits().add(mod);
						}
					
					//	Debug
					log(Level.FINE, new StringBuilder("Has old edit xml:<br />").append(StringUtil.xmlEscape(strOld)).toString());
					StringBuffer items = new StringBuffer();
					for(XMPInsertModel item : getEdits())
						items.append("<li>").append(item.toHTMLString()).append("</li>");
					log(Level.FINE, new StringBuilder("Converted edit list:<ul>").append(items.toString()).append("</ul>").toString());
					items = null;

					// Reached only after every item was converted and logged.
					removeModelProperty("editMap");
				} catch(Exception e) {
					log(Level.SEVERE, "Could not convert old edit map XML to new list", e);
				}
				
				mod = null;
			}

	}

	/**
	 * @see se.obmevo.corbit.common.AWorkflowActionModel#createListItem(java.lang.String, java.lang.String)
	 */
	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		// Called by the base model to build entries for a list key; the edit list gets a blank
		// XMPInsertModel, and any other key falls back to the parent.
		if(P_EDIT_LIST.equals(strKey))
			return new XMPInsertModel();
		
		return super.createListItem(strKey, strIdentifier);
	}

	/**
	 * @see se.obmevo.corbit.common.AModel#getClassID()
	 */
	@Override
	public String getClassID()
	{
		return "system.action.xmp";
	}

	/**
	 * Get edit list
	 * @return edit list
	 */
	@SuppressWarnings("unchecked")
	public ObservableList<XMPInsertModel> getEdits()
	{
		// The unchecked cast holds because getPropertyListClass and createListItem declare
		// XMPInsertModel as this list's element type.
		return (ObservableList<XMPInsertModel>) getList(P_EDIT_LIST);
	}

	/**
	 * @see se.obmevo.corbit.common.AModel#getPropertyListClass(java.lang.String)
	 */
	@Override
	protected Class<?> getPropertyListClass(String strKey)
	{
		if(P_EDIT_LIST.equals(strKey))
			return XMPInsertModel.class;
		
		return super.getPropertyListClass(strKey);
	}
	
	/**
	 * @see se.obmevo.corbit.common.AWorkflowActionModel#willRemoveOriginalItem()
	 */
	@Override
	public boolean willRemoveOriginalItem()
	{
		return false;
	}
}
