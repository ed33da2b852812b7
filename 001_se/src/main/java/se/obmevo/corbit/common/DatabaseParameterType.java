/*
 * Gives each parameter direction its stored string and whether it carries a value in, out, or
 * both; parse falls back to NONE, which carries neither.
 */
package se.obmevo.corbit.common;

public enum DatabaseParameterType
{
    INPUT("in", true, false),
    /**
     * INPUT_OUTPUT is the only constant for which both hasInput and hasOutput return true.
     */
    INPUT_OUTPUT("inout", true, true),
    NONE("", false, false),
    OUTPUT("out", false, true);

    private String mstrValue;
    private boolean mfHasInput;
    private boolean mfHasOutput;

    DatabaseParameterType(String strValue, boolean fHasInput, boolean fHasOutput)
    {
        mstrValue = strValue;
        mfHasInput = fHasInput;
        mfHasOutput = fHasOutput;
    }

    public String getValue()
    {
        return mstrValue;
    }

    public boolean hasInput()
    {
        return mfHasInput;
    }

    public boolean hasOutput()
    {
        return mfHasOutput;
    }

    public static DatabaseParameterType parse(String strValue)
    {
        for (DatabaseParameterType type : values())
        {
            if (type.getValue().equals(strValue))
            {
                return type;
            }
        }
        return NONE;
    }
}
