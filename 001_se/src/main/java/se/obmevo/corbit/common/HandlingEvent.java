/*
 * Event record whose fields live as string properties in the inherited property model, keyed by
 * the P_ constants, rather than in Java fields. The item wrapper is handled differently. setObject
 * keeps the live object in a transient cache and also stores its XML form under P_ITEM. getObject
 * rebuilds the object from that XML through ItemWrapperUtil when the cache is empty, for example
 * after Java deserialization has dropped the transient field. Booleans are stored as the strings
 * "true" and "false".
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import se.obmevo.IItemWrapper;

public class HandlingEvent extends APropertyModel {
    
    private static final long serialVersionUID = 1L;
    
    public static final String TYPE_DOWNLOAD_STARTS     = "downloadStarts";
    public static final String TYPE_DOWNLOAD_ENDS       = "downloadEnds";
    public static final String TYPE_SUSPENSION_STARTS   = "suspensionStarts";
    public static final String TYPE_SUSPENSION_ENDS     = "suspensionEnds";
    public static final String TYPE_ACTION_STARTS       = "actionStarts";
    public static final String TYPE_ACTION_ENDS         = "actionEnds";
    public static final String TYPE_FTP_DELETE          = "deleteFTP";
    
    
    public static final String  P_ACTION_VIID       = "actionVIID";
    public static final String  P_ERROR_HANDLING    = "errorHandling";
    public static final String  P_FILTER_VIID       = "filterVIID";
    public static final String  P_MESSAGE           = "message";
    public static final String  P_SYSTEM_ERROR_MESSAGE = "systemErrorMessage";
    public static final String  P_TYPE              = "type"; 
    public static final String  P_ITEM              = "item";
    
    /**
     * Cache only; the persistent copy of the item is the XML kept under P_ITEM.
     */
    private transient IItemWrapper mitem;
    
    public HandlingEvent() {}
    
    public HandlingEvent(IItemWrapper obj) {
        this();
        setObject(obj);
    }
    
    /**
     * Type, filter ID, error flag and system error stay unset, so their getters give "" or false.
     */
    public HandlingEvent(IItemWrapper obj, String strActionVIID, String strMessage) {
        this();
        setObject(obj);
        setActionVIID(strActionVIID);
        setMessage(strMessage);
    }
    
    public String getActionVIID() {
        return getModelProperty(P_ACTION_VIID, "");
    }
    
    public String getFilterVIID() {
        return getModelProperty(P_FILTER_VIID, "");
    }
    
    public String getMessage() {
        return getModelProperty(P_MESSAGE, "").toString();
    }
    
    public IItemWrapper getObject() {
        // Rebuilds only when the cache is empty, and a successful rebuild is cached for later
        // calls. An IOException is printed and swallowed, and the method then returns null.
        if (mitem == null) { try { mitem = ItemWrapperUtil.getItem(getModelProperty(P_ITEM, null)); } catch (IOException e) { e.printStackTrace();} }
        return mitem;
    }
    
    public String getSystemError() {return getModelProperty(P_SYSTEM_ERROR_MESSAGE, "").toString();}
    
    public String getType() {return getModelProperty(P_TYPE, "").toString();}
    
    public boolean isErrorHandling() {
        // Any stored value other than exactly "true" reads as false, and an unset value falls back
        // to "false".
        return "true".equals(getModelProperty(P_ERROR_HANDLING, "false"));
    }
    
    public void setActionVIID(String strActionVIID) {
        setModelProperty(P_ACTION_VIID, strActionVIID);
    }
    
    public void setErrorHandling(boolean fErrorHandling) {
        setModelProperty(P_ERROR_HANDLING, fErrorHandling ? "true" : "false");
    }
    
    public void setFilterVIID(String strFilterVIID) {
        setModelProperty(P_FILTER_VIID, strFilterVIID);
    }
    
    public void setMessage(String strMessage) {setModelProperty(P_MESSAGE, strMessage);}
    
    public void setObject(IItemWrapper obj) {
        mitem = obj;
        // The cache is set before serializing. If toXML throws, the error is only printed, this
        // instance still returns obj, and P_ITEM keeps its previous value. A null obj stores null
        // under P_ITEM.
        try {setModelProperty(P_ITEM, obj == null ? null : obj.toXML());} catch (TransformerException | IOException e) {e.printStackTrace();}
    }
    
    public void setType(String strType) {
        setModelProperty(P_TYPE, strType);
    }
    
    public void setSystemError(String strMessage) {
        setModelProperty(P_SYSTEM_ERROR_MESSAGE, strMessage);
    }
    
    
    
}
