package se.obmevo.corbit.common;

/**
 * XMP Edit Options
 * <ul>
 * REPLACE - Replaces all current values.
 * APPEND - Appends values to current value.
 * PRECEDE - Adds value before current value.
 * </ul>
 */
public enum XMPEditOption {
    /**
     * Values are the stored form of each option and are matched exactly by parse, so they must
     * stay unique and unchanged.
     */
    REPLACE("0"),
    APPEND("1"),
    PRECEDE("2");
    //---------------------------
    private String mstrValue;

    /**
     * @param strValue Identifier value
     * @return Return equal {@link XMPEditOption} or null.
     */
    public static XMPEditOption parse(String strValue) {
        for (XMPEditOption item : values()) {
            if (item.getValue().equals(strValue))
                return item;
        }// for
        // Null for unknown or null input, since no constant's value equals null.
        return null;
    }// parse

    XMPEditOption(String strValue) {
        this.mstrValue = strValue;
    }// XMPEditOption

    public String getValue() {
        return mstrValue;
    }

}// XMPEditOption
