/*
 * Describes an integer metadata field stored in a 4-byte INTEGER column. getDatabaseInsertValue
 * turns null, "null" or empty text into SQL NULL. It rejects "Infinity" and any text
 * Integer.parseInt refuses, throwing an IOException. Otherwise it returns the text unquoted.
 */
package se.obmevo.cargo.system;

import java.io.IOException;

public class MetadataModelInteger extends MetadataModel {
    static final long serialVersionUID = 1L;

    public MetadataModelInteger() {
        setDBType("integer");
    }

    public MetadataModelInteger(int iID, int iOrder) {
        super(iID, iOrder);
        setDBType("integer");
    }

    @Override
    public String getDBColumnType() {
        return "INTEGER"; // 4 bytes
    }

    /**
     * Database index length in bytes
     * 
     * @return number of bytes
     */
    @Override
    public int getDBIndexLength() {
        return 4;
    }

    @Override
    public String getDatabaseInsertValue(String strValue) throws IOException {
        // Verify that we have a valid Integer-input
        if ("Infinity".equals(strValue)) {
            throw new IOException("Metadata " + getDataName() + " can not create float value from infinity");
        }
        try {
            if (strValue != null && !"null".equals(strValue) && strValue.length() > 0) {
                // Only a plain base-10 value within int range passes, so "1.5" or "3000000000"
                // both end in the IOException below.
                Integer.parseInt(strValue);
            }
        } catch (NumberFormatException nfe) {
            // strValue is non-null here. The message keeps 10 characters plus "..." for longer
            // input.
            throw new IOException("Metadata " + getDataName() + " can not create integer value from '" + (strValue.length() > 10 ? strValue.substring(0, 10) + "..." : strValue) + "'");
        }
        return strValue == null || "null".equals(strValue) || strValue.length() < 1 ? "NULL" : strValue;
    }

    @Override
    public boolean isStringMeta() {
        return false;
    }
}
