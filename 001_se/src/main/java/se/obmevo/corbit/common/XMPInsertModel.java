package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

/**
 * Model for XMP Property to be inserted.
 */
public class XMPInsertModel extends AVersionModel {
    private static final long serialVersionUID = 1L;
    //--------------------------------------------
    public static final String P_XMP_NS = "namespace";
    public static final String P_XMP_PROPERTY = "property";
    public static final String P_VALUE = "value";
    public static final String P_EDIT_OPTION = "editOption";

    /**
     * Constructor
     */
    public XMPInsertModel() {
        // default constructor
    }// XMPInsertModel

    /**
     * @param strXMPNamespace XMP Namespace of property.
     * @param strXMPProperty XMP Property.
     * @param strValue Value to be inserted.
     * @param editOption Edit option when inserting.
     */
    public XMPInsertModel(String strXMPNamespace, String strXMPProperty, String strValue, XMPEditOption editOption) {
        // Properties are set one by one through the setters, so the same defaults and null
        // handling apply as for later calls.
        this();
        setXMPNamespace(strXMPNamespace);
        setXMPProperty(strXMPProperty);
        setValue(strValue);
        setEditOption(editOption);
    }// XMPInsertModel

    public XMPEditOption getEditOption() {
        // A missing property reads as REPLACE, but a stored value that parse does not know gives
        // null.
        return XMPEditOption.parse(getModelProperty(P_EDIT_OPTION, XMPEditOption.REPLACE.getValue()));
    }// getEditOption

    public String getValue() {
        // Missing value, namespace and property read as empty strings, never null.
        return getModelProperty(P_VALUE, "");
    }

    public String getXMPNamespace() {
        return getModelProperty(P_XMP_NS, "");
    }

    /**
     * @return XMP Property
     */
    public String getXMPProperty() {
        return getModelProperty(P_XMP_PROPERTY, "");
    }

    /**
     * @param editOption {@link XMPEditOption}
     */
    public void setEditOption(XMPEditOption editOption) {
        // Null is stored as REPLACE, so getEditOption gives REPLACE back for it.
        setModelProperty(P_EDIT_OPTION, editOption == null ? XMPEditOption.REPLACE.getValue() : editOption.getValue());
    }

    /**
     * Set XMP value to be inserted
     *
     * @param strValue Value to be inserted
     */
    public void setValue(String strValue) {
        setModelProperty(P_VALUE, strValue);
    }// setValue

    /**
     * @param strNS XMP Namespace of property
     */
    public void setXMPNamespace(String strNS) {
        setModelProperty(P_XMP_NS, strNS);
    }

    /**
     * @param strXMPProperty XMP Property
     */
    public void setXMPProperty(String strXMPProperty) {
        setModelProperty(P_XMP_PROPERTY, strXMPProperty);
    }

}// XMPInsertModel
