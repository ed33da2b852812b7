/*
 * Model for a PDF merge workflow action that keeps an observable list of source strings under the
 * "sourceList" property. When model properties are checked, any legacy XML source property is
 * migrated into that list and the legacy key is removed. The list hooks tell the base class that
 * items in this list are plain strings with empty identifiers.
 */
package se.obmevo.corbit.common.wcomponent.action;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.util.logging.Level;

import javafx.collections.ObservableList;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * A pdf merge action data model.
 *
 */
public class ActionPDFMergeModel extends AWorkflowActionModel {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The key of the property holding the sources. */
	public static final String P_SOURCE_LIST = "sourceList";

	@Override
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();

		String strOld = null;

		/* First, check if there is any source XML. Move it over to the sources
		 * list if there is. */
		strOld = getModelProperty("PDFMerge.sourceXMLList", "");

		log(Level.FINE, LogUtil.wrapCollapsible("Old source list", StringUtil.htmlEscape(strOld)));

		// The "" default makes a missing legacy value look empty, so there is nothing to migrate.
		if (strOld.length() > 0) {
			try {
				Element elRoot = StringUtil.getXMLRootElement(strOld);

				// Selects every pdfMergeSource element at any depth; for example, two such
				// elements add two sources in document order.
				NodeList lst = ((NodeList)(StringUtil.getXPathResult(elRoot, "//pdfMergeSource", null, XPathConstants.NODESET)));

				String strValue = null;

				// A null node list counts as zero matches.
				int iM = lst == null ? 0 : lst.getLength();

				for (int i=0; i < iM; i++) {
					// Evaluating "." as a string gives the element's text content.
					strValue = (String) StringUtil.getXPathResult((Element) lst.item(i), ".", null, XPathConstants.STRING);

					getSources().add(strValue);
				}

				elRoot = null;
				lst = null;
				strValue = null;

				// The key is removed only after every entry is added. On an exception it is kept
				// and the error is logged, but entries already added stay in the list.
				removeModelProperty("PDFMerge.sourceXMLList");
			}
			catch (Exception e) {
				log(Level.SEVERE, "Could not convert old source XML to new list", e);
			}
		}

		strOld = null;
	}

	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		if (P_SOURCE_LIST.equals(strKey))
			return new String();

		return super.createListItem(strKey, strIdentifier);
	}

	@Override
	public String getClassID() {
		return "system.action.pdfMerge";
	}

	@Override
	protected String getListItemIdentifier(String strKey, Object item) {
		if (P_SOURCE_LIST.equals(strKey)) {
			// Every source item gets an empty identifier.
			return "";
		}
		else
			return super.getListItemIdentifier(strKey, item);
	}

	@Override
	protected Class<?> getPropertyListClass(String strKey) {
		if (P_SOURCE_LIST.equals(strKey))
			return String.class;

		return super.getPropertyListClass(strKey);
	}

	/**
	 * Gets the list of sources to merge.
	 *
	 * @return The sources
	 */
	public ObservableList<String> getSources() {
		return (ObservableList<String>) getList(P_SOURCE_LIST);
	}

	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
