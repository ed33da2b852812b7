/*
 * One IPTC field edit, made of a field number, a value and an edit mode, kept as string properties
 * of a versioned model. The mode is saved as its IPTCEditOption code, with REPLACE used when none
 * is given or stored. The field number is stored as decimal text and reads back as -1 when absent.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

public class IPTCInsertModel extends AVersionModel {
    
    private static final long serialVersionUID = 1L;
    
    public static final String  P_IPTC_FIELD    = "IPTCField";
    public static final String  P_VALUE         = "value";
    public static final String  P_EDIT_OPTION   = "editOption";
    
    
    public IPTCInsertModel() {}
    
    public IPTCInsertModel(int iIPTCField, String strValue, IPTCEditOption edit) {
        this();
        setIPTCField(iIPTCField);
        setValue(strValue);
        setEditOption(edit);
    }
    
    public IPTCEditOption getEditOption() {
        // A stored code that parse does not recognise yields null, not REPLACE.
        return IPTCEditOption.parse(getModelProperty(P_EDIT_OPTION, IPTCEditOption.REPLACE.getValue()));
    }
    
    public int getIPTCField() {
        // Integer.parseInt throws NumberFormatException if the stored text is not a valid int.
        return Integer.parseInt(getModelProperty(P_IPTC_FIELD, "-1"));
    }
    
    public String getValue() {
        return getModelProperty(P_VALUE, "");
    }
    
    public void setEditOption(IPTCEditOption option) {
        setModelProperty(P_EDIT_OPTION, option == null ? IPTCEditOption.REPLACE.getValue() : option.getValue());
    }
    
    public void setIPTCField(int iField) {
        setModelProperty(P_IPTC_FIELD, iField + "");
    }
    
    public void setValue(String str) {
        setModelProperty(P_VALUE, str);
    }
    
    
    
    
}
