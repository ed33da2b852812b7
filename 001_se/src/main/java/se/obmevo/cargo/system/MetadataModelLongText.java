/*
 * Describes a multi-line text metadata field stored as LONGTEXT. Its index covers only a
 * 250-character prefix of the column. Insert values are passed through LUtil.filterDBValue and
 * wrapped in single quotes.
 */
package se.obmevo.cargo.system;

import java.io.IOException;

import se.obmevo.core.LUtil;

public class MetadataModelLongText extends MetadataModel {
    static final long serialVersionUID = 1L;

    public MetadataModelLongText() {
        setDBType("longvarchar");
    }

    public MetadataModelLongText(int iID, int iOrder) {
        super(iID, iOrder);
        setDBType("longvarchar");
    }

    @Override
    public String getDBColumnType() {
        return "LONGTEXT";
    }

    @Override
    public int getDBIndexLength() {
        return 754;
    }

    @Override
    public String getDBIndexSpec(boolean fJobIndex) {
        // LONGTEXT needs a prefix length to be indexed, hence the fixed "(250)" after the column
        // name.
        return getDBIndexName(fJobIndex) + "(" + getDBColumnName() + "(250))";
    }

    @Override
    public String getDatabaseInsertValue(String strValue) throws IOException {
        // Null becomes an empty quoted string, not SQL NULL as in the numeric field types.
        return strValue == null ? "''" : "'" + LUtil.filterDBValue(strValue, true) + "'";
    }

    @Override
    public boolean isMultiLineEnabled() {
        return true;
    }

    @Override
    public boolean isStringMeta() {
        return true;
    }
}
