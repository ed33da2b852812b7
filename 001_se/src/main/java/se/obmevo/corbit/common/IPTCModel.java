/*
 * IPTC field definition stored as string properties of a versioned model. It also implements the
 * database-model contract, with the ID and deleted flag kept in the same property store. Numbers
 * are written as decimal text and parsed back on every read. Unset values fall back to these
 * defaults: field -1, repeat count 1, minimum size 0, maximum size 128, custom true, deleted
 * false. Any stored value other than "true" reads as false for both flags.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

public class IPTCModel extends AVersionModel implements IFTDatabaseModel {
    
    private static final long serialVersionUID = 1L;
    
    
    public static final String  P_DATABASE_DELETED  = "databaseDeleted";
    public static final String  P_DATABASE_ID       = "databaseID";
    public static final String  P_REPEAT_COUNT      = "repeatCount";
    public static final String  P_MIN_SIZE          = "minSize";
    public static final String  P_MAX_SIZE          = "maxSize";
    public static final String  P_FIELD             = "field";
    public static final String  P_CUSTOM            = "custom";
    
    
    public IPTCModel() {}

    
    /**
     * Unset reads as -1, and text that is not a valid int makes parseInt throw
     * NumberFormatException.
     */
    @Override public int getDatabaseID() {return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));}
    
    public int getField() {
        return Integer.parseInt(getModelProperty(P_FIELD, "-1"));
    }
    
    public long getMaxSize() {
        // Sizes are parsed as long, so a stored value beyond the int range still reads back. Unset
        // reads 128, so setMaxSize(500) then getMaxSize() gives 500.
        return Long.parseLong(getModelProperty(P_MAX_SIZE, "128"));
    }
    
    public long getMinSize() {
        return Long.parseLong(getModelProperty(P_MIN_SIZE, "0"));
    }
    
    public int getRepeatCount() {
        return Integer.parseInt(getModelProperty(P_REPEAT_COUNT, "1"));
    }
    
    public boolean isCustom() {
        // Unlike the deleted flag, this one defaults to true when unset.
        return "true".equals(getModelProperty(P_CUSTOM, "true"));
    }

    @Override public boolean isDatabaseDeleted() {return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));}
    
    public void setCustom(boolean fCustom) {
        setModelProperty(P_CUSTOM, fCustom ? "true" : "false");
    }
    
    @Override public void setDatabaseDeleted(boolean fDeleted) {setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");}
    
    /**
     * Negative IDs are stored as null instead of text, so a later get falls back on whatever
     * getModelProperty returns for that key.
     */
    @Override public void setDatabaseID(int iID) {setModelProperty(P_DATABASE_ID, iID < 0 ? null : iID + "");}
    
    public void setField(int iField) {
        setModelProperty(P_FIELD, iField + "");
    }
    
    public void setMaxSize(long lSize) {
        setModelProperty(P_MAX_SIZE, lSize + "");
    }
    
    public void setMinSize(long lSize) {
        setModelProperty(P_MIN_SIZE, lSize + "");
    }
    
    public void setRepeatCount(int iCount) {
        setModelProperty(P_REPEAT_COUNT, iCount + "");
    }
    
    
}
