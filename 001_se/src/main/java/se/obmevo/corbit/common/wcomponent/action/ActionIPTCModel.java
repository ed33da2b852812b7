package se.obmevo.corbit.common.wcomponent.action;

import com.pelbera.util.StringUtil;
import com.imagero.reader.iptc.IptcEntryMetaI;

import java.util.logging.Level;

import javafx.collections.ObservableList;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.IPTCEditOption;
import se.obmevo.corbit.common.IPTCInsertModel;

/**
 * Component that applies IPTC information to assets.
 *
 */
public class ActionIPTCModel extends AWorkflowActionModel {

    private static final long serialVersionUID = 0x1L;

    // /////////////////////////////////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////////////////////////////////
    public static final String P_EDIT_LIST = "editList";
    public static final String P_ENCODING = "encoding";

    // /////////////////////////////////////////////////////////////////////////
    // Public static methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Will check if a date converstion is needed or not.
     *
     * @param meta
     *            the iptc item
     * @return true when valid and date conversion needed
     */
    public static boolean isDateConversionNeeded(IptcEntryMetaI meta)
    {
        // Only entries whose name contains "date" in any case and whose max size is exactly 8
        // qualify; a null entry gives false.
        if ((meta == null)
                || (meta.getName().toLowerCase().indexOf("date") == -1)
                || (meta.getMaxSize() != 8)) {
            return false;
        }

        return true;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Public methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Will upgrade XML map to list format.
     *
     * @see se.obmevo.corbit.common.DefaultListModel#checkModelPropertiesImpl()
     */
    @Override
    protected void checkModelPropertiesImpl()
    {
        // Migrates three older property layouts into the current ones; each old key is removed
        // once it has been handled.
        super.checkModelPropertiesImpl();

        String strOld = null;

        // //////////////////////////////////////////////////////////
        // XML-list -> XMLList
        // //////////////////////////////////////////////////////////
        strOld = getModelProperty("xml-list." + P_EDIT_LIST, "");
        // The old list is copied only when the new key is still empty, so an existing new list
        // wins; the old key is removed either way.
        if (strOld.length() > 0) {
            // if new XML-list is not empty it will be used...
            if (getModelProperty("xmllist-" + P_EDIT_LIST, "").isEmpty()) {
                setModelProperty("xmllist-" + P_EDIT_LIST, strOld);
            }

            removeModelProperty("xml-list." + P_EDIT_LIST);
        }
        // //////////////////////////////////////////////////////////
        // Set encoding
        // //////////////////////////////////////////////////////////
        strOld = getModelProperty(".encoding", "");
        // An old ".encoding" value overrides the current encoding property, then the old key is
        // dropped.
        if (strOld.length() > 0) {
            setEncoding(strOld);
            removeModelProperty(".encoding");
        }
        // //////////////////////////////////////////////////////////
        // Conversion Map -> XMLList v2
        // //////////////////////////////////////////////////////////
        strOld = getModelProperty(".conversionMap-v2", "");
        if (strOld.length() > 0) {
            try {
                Element elRoot = StringUtil.getXMLRootElement(strOld);

                NodeList lst = (NodeList) StringUtil
                        .getXPathResult(
                        elRoot,
                        "//IPTCConversionItem",
                        null, XPathConstants.NODESET);

                String strField = null;
                String strValue = null;
                String strAddOption = null;

                // A null node set is treated as zero items.
                int iM = lst == null ? 0 : lst.getLength();

                for (int i = 0; i < iM; i++) {
                    strField = (String) StringUtil
                            .getXPathResult(
                            (Element) lst.item(i),
                            "./@field", null,
                            XPathConstants.STRING);
                    strAddOption = (String) StringUtil
                            .getXPathResult(
                            (Element) lst.item(i),
                            "./@addOption", null,
                            XPathConstants.STRING);
                    strValue = (String) StringUtil
                            .getXPathResult(
                            (Element) lst.item(i),
                            "./value", null,
                            XPathConstants.STRING);

                    // Items are appended to the existing edits list, not merged, so duplicates by
                    // field are not filtered here.
                    getEdits().add(
                            new IPTCInsertModel(
                                    Integer.parseInt(strField),
                                    strValue,
                                    IPTCEditOption.parse(strAddOption)));
                }

                removeModelProperty(".conversionMap-v2");
            } catch (Exception e) {
                log(
                        Level.SEVERE,
                        "Could not convert old IPTC conversion map to new list",
                        e);
            }
        }
        strOld = null;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Overridden methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Create list item
     *
     * @param strKey
     *            the XML list property key
     * @param strId
     *            the id
     * @return an object instance
     * @see se.obmevo.corbit.common.DefaultListModel#createListItem(java.lang.String,
     *      java.lang.String)
     */
    @Override
    protected Object createListItem(String strKey, String strId)
    {
        if (P_EDIT_LIST.equals(strKey)) {
            return new IPTCInsertModel();
        }

        return super.createListItem(strKey, strId);
    }

    /**
     * Return the class id.
     *
     * @return the class id.
     * @see se.obmevo.corbit.common.IWComponentModel#getClassID()
     */
    @Override
    public String getClassID()
    {
        return "system.action.iptc";
    }

    /**
     *
     * The unique key is the field only.
     *
     * @return list
     */
    public ObservableList<IPTCInsertModel> getEdits()
    {
        // Unchecked cast; the list element type comes from getPropertyListClass for this key.
        return (ObservableList<IPTCInsertModel>) getList(P_EDIT_LIST);
    }

    /**
     *
     * Unicode encoding. Will use UTF-8 as default.
     *
     * @return a string instance.
     */
    public String getEncoding()
    {
        // Falls back to UTF-8 when no encoding is stored.
        return getModelProperty(
                P_ENCODING,
                "UTF-8");
    }

    /**
     * Return the property list class.
     *
     * @param strKey
     *            a string
     * @return a Class instance.
     * @see se.obmevo.corbit.common.DefaultListModel#getPropertyListClass(java.lang.String)
     */
    @Override
    protected Class<?> getPropertyListClass(String strKey)
    {
        if (P_EDIT_LIST.equals(strKey)) {
            // Must match createListItem, which builds IPTCInsertModel for the same key.
            return IPTCInsertModel.class;
        }

        return super.getPropertyListClass(strKey);
    }

    /**
     * The IPTC component does not remove the original item.
     *
     * @return false
     * @see se.obmevo.corbit.common.AWorkflowComponentModel#willRemoveOriginalItem()
     */
    @Override
    public boolean willRemoveOriginalItem()
    {
        return false;
    }

    /**
     * Set the encoding to use (UTF-8 if nothing).
     *
     * @param strEncoding
     *            a string instance.
     */
    public void setEncoding(String strEncoding)
    {
        setModelProperty(
                P_ENCODING,
                strEncoding);
    }
}
