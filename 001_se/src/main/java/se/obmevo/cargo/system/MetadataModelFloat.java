/*
 * Describes a decimal metadata field stored in a DECIMAL(32,8) column. getDatabaseInsertValue
 * checks raw text before it goes into SQL. Null, the literal "null" and empty text become SQL
 * NULL. "Infinity" and anything Double.parseDouble rejects raise an IOException. Any other text is
 * returned as given, unquoted.
 */
package se.obmevo.cargo.system;

import java.io.IOException;

public class MetadataModelFloat extends MetadataModel {
    static final long serialVersionUID = 1L;

    public MetadataModelFloat() {
        setDBType("float");
    }

    public MetadataModelFloat(int iID, int iOrder) {
        super(iID, iOrder);
        setDBType("float");
    }

    @Override
    public String getDBColumnType() {
        return "DECIMAL(32,8)";
    }

    /**
     * Database index length in bytes
     * 
     * @return number of bytes
     */
    @Override
    public int getDBIndexLength() {
        return 15;
    }

    /**
     * "Infinity" is refused before parsing because Double.parseDouble would accept it as a valid
     * number.
     */
    @Override
    public String getDatabaseInsertValue(String strValue) throws IOException {
        // Verify that we have a valid Float-input
        if ("Infinity".equals(strValue)) {
            throw new IOException("Metadata " + getDataName() + " can not create float value from infinity");
        }
        try {
            if (strValue != null && !"null".equals(strValue) && strValue.length() > 0) {
                Double.parseDouble(strValue);
            }
        } catch (NumberFormatException nfe) {
            // strValue is never null here, since parsing only runs for non-null text. The message
            // shows at most 10 characters, so "12.5abcdefghij" appears as "12.5abcdef...".
            throw new IOException("Metadata " + getDataName() + " can not create float value from '" + (strValue.length() > 10 ? strValue.substring(0, 10) + "..." : strValue) + "'");
        }
        return strValue == null || "null".equals(strValue) || strValue.length() < 1 ? "NULL" : strValue;
    }

    @Override
    public boolean isStringMeta() {
        return false;
    }
}
