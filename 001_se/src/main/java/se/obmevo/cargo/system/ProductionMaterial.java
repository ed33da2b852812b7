/*
 * Holds one order's material for production as a serializable value object. The fields carry IDs,
 * publication, status, user and size text, plus an optional string property map and publishing
 * dates. The constructor fixes the column width and gutter in millimetres. getWidthMM uses them to
 * turn a column-count width into millimetres.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductionMaterial implements Serializable {
    static final long serialVersionUID = 1231231;

    private String mstrOrderID, mstrMaterialID, mstrPublicationName, mstrPublicationType, mstrStatus, mstrUserID, mstrWidth, mstrHeight;
    private final List<Date> mvPublish = new ArrayList<Date>();
    private Map<String, String> mhsProperties;
    private long mlOrderTimestamp;
    /**
     * The two column measures are final and only set by the constructor. A gutter of zero or less
     * turns off column conversion in getWidthMM.
     */
    private final double mdColGutterMM;
    private final double mdColWidthMM;
    private boolean mfProductionFlag;

    public ProductionMaterial(String strOrderID, String strMaterialID, String strMatStatus, double dColWidthMM, double dColGutterMM) {
        super();
        setOrderID(strOrderID);
        setMaterialID(strMaterialID);
        setStatus(strMatStatus);

        mdColWidthMM = dColWidthMM;
        mdColGutterMM = dColGutterMM;
    }

    public void addPublishDate(Date date) {
        mvPublish.add(date);
    }

    public String getHeight() {
        return mstrHeight;
    }

    public String getHeightMM() {
        // Returns the stored height text with no conversion, the same as getHeight.
        return mstrHeight;
    }

    public String getMaterialID() {
        return mstrMaterialID;
    }

    public Map<String, String> getMaterialProperties() {
        // Returns the live map, which stays null until properties are set.
        return mhsProperties;
    }

    public String getMaterialProperty(String strKey) {
        return mhsProperties == null ? null : mhsProperties.get(strKey);
    }

    public String getOrderID() {
        return mstrOrderID;
    }

    public long getOrderTimestamp() {
        return mlOrderTimestamp;
    }

    public Date[] getPublishingDates() {
        // Returns a new array on each call, so changes to the array do not alter the stored list.
        // The Date objects themselves are shared.
        Date[] rgdate = new Date[mvPublish.size()];
        for (int i = 0; i < rgdate.length; i++) {
            rgdate[i] = mvPublish.get(i);
        }
        return rgdate;
    }

    public String getPublicationName() {
        return mstrPublicationName;
    }

    public String getPublicationType() {
        return mstrPublicationType;
    }

    public String getStatus() {
        return mstrStatus;
    }

    public String getUserID() {
        // An unset user yields "" instead of null.
        return mstrUserID == null ? "" : mstrUserID;
    }

    public String getWidth() {
        return mstrWidth;
    }

    /**
     * Treats the width as a column count when the gutter is positive. Width "3" with 40 mm columns
     * and a 4 mm gutter gives 2*4 + 3*40 = "128.0". A zero gutter or unparsable width returns the
     * raw width text.
     */
    public String getWidthMM() {
        int iCol = 0;
        String strResult = mstrWidth;
        try {
            if (mdColGutterMM > 0) {
                iCol = Integer.parseInt(mstrWidth);
                strResult = "" + ((iCol - 1) * mdColGutterMM + iCol * mdColWidthMM);
            }
        } catch (Exception e) {
        }
        return strResult;
    }

    public boolean isProduction() {
        return mfProductionFlag;
    }

    public void setHeight(String str) {
        mstrHeight = str;
    }

    public void setMaterialID(String str) {
        mstrMaterialID = str;
    }

    public void setMaterialProperties(Map<String, String> hs) {
        mhsProperties = hs;
    }

    /**
     * The map is created on first write. A null value removes the key instead of storing null.
     */
    public void setMaterialProperty(String strKey, String strValue) {
        if (mhsProperties == null) {
            mhsProperties = new HashMap<String, String>();
        }
        if (strValue == null) {
            mhsProperties.remove(strKey);
        } else {
            mhsProperties.put(strKey, strValue);
        }
    }

    public void setOrderID(String str) {
        mstrOrderID = str;
    }

    public void setOrderTimestamp(long l) {
        mlOrderTimestamp = l;
    }

    public void setPublicationName(String str) {
        mstrPublicationName = str;
    }

    public void setPublicationType(String str) {
        mstrPublicationType = str;
    }

    public void setProductionFlag(boolean f) {
        mfProductionFlag = f;
    }

    public void setStatus(String str) {
        mstrStatus = str;
    }

    public void setUserID(String str) {
        mstrUserID = str;
    }

    public void setWidth(String str) {
        mstrWidth = str;
    }

    @Override
    public String toString() {
        // Returns the material ID, which may be null.
        return getMaterialID();
    }
}
