/*
 * Describes a single-line text metadata field stored as VARCHAR. The "varcharMaxLength" property
 * sets the column width and defaults to 1024. When that width is over 250, the index covers a
 * 250-character prefix. getDatabaseInsertValue checks "varcharMinLength", cuts text to the
 * maximum, filters it and quotes it.
 */
package se.obmevo.cargo.system;

import java.io.IOException;

import se.obmevo.core.LUtil;

public class MetadataModelVarchar extends MetadataModel {
    static final long serialVersionUID = 1L;

    public MetadataModelVarchar() {
        setDBType("varchar");
    }

    public MetadataModelVarchar(int iID, int iOrder) {
        super(iID, iOrder);
        setDBType("varchar");
    }

    /**
     * A too-short value fails; a too-long one is silently truncated before filtering.
     */
    @Override
    public String getDatabaseInsertValue(String strValue) throws IOException {
        String strTmp = null;
        int iMax = -1;

        strTmp = getDataProperty("varcharMinLength");
        if (strTmp != null && strTmp.length() > 0) {
            try {
                // A null value skips the minimum check entirely. A non-numeric minimum property is
                // reported as an IOException by the catch below.
                if (strValue != null && strValue.length() < Integer.parseInt(strTmp)) {
                    throw new IOException("Metadata " + getDataName() + " with value '" + (strValue.length() > 10 ? strValue.substring(0, 10) + "..." : strValue) + "' [length: " + strValue.length() + "]" + " violates minimum size of "
                            + strTmp);
                }
            } catch (NumberFormatException nfe) {
                throw new IOException("Metadata " + getDataName() + " can not check minimum size value '" + strTmp + "'");
            }
        }
        strTmp = getDataProperty("varcharMaxLength");
        if (strTmp != null && strTmp.length() > 0) {
            try {
                iMax = Integer.parseInt(strTmp);
            } catch (NumberFormatException nfe) {
                throw new IOException("Metadata " + getDataName() + " can not check maximum size value '" + strTmp + "'");
            }
        }

        // Truncation applies to the raw text, so escaping added by the filter stays intact.
        if (iMax > 0 && strValue != null && strValue.length() > iMax) {
            strValue = strValue.substring(0, iMax);
        }
        // Null ends up as the empty quoted string ''.
        String strRes = strValue == null ? "" : LUtil.filterDBValue(strValue, true);
        strTmp = null;
        strValue = null;

        return "'" + strRes + "'";
    }

    @Override
    public String getDBColumnType() {
        int iMaxLength = getMaxLength();
        return "VARCHAR(" + iMaxLength + ")";
    }

    @Override
    public int getDBIndexLength() {
        int iMaxLength = getMaxLength();
        // The character count is capped at 250 before scaling. A maximum of 100 gives 2 + 3*100 =
        // 302, and the default 1024 gives 2 + 3*250 = 752.
        return 2 + 3 * (iMaxLength > 250 ? 250 : iMaxLength);
    }

    @Override
    public String getDBIndexSpec(boolean fJobIndex) {
        int iMaxLength = getMaxLength();
        // The prefix is added only for widths over 250. A width of 100 indexes the whole column.
        return getDBIndexName(fJobIndex) + "(" + getDBColumnName() + (iMaxLength > 250 ? "(250)" : "") + ")";
    }

    public int getMaxLength() {
        String strTmp = getDataProperty("varcharMaxLength");
        // A non-numeric property throws an unchecked NumberFormatException here. The insert path
        // instead wraps that error in an IOException.
        return strTmp == null || strTmp.length() < 1 ? 1024 : Integer.parseInt(strTmp);
    }

    @Override
    public boolean isStringMeta() {
        return true;
    }
}
