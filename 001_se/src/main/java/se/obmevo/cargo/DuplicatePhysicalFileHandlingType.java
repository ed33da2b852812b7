/*
 * Lists ways to handle an existing physical file at the target. Each constant carries a camel-case
 * string that getValue returns.
 */
package se.obmevo.cargo;

import java.io.Serializable;

public enum DuplicatePhysicalFileHandlingType implements Serializable
{
    CREATE_UNIQUE_FILE_NAME("createUniqueFileName"),
    OVERWRITE("overwrite"),
    OVERWRITE_MOVE_OLD("overwriteMoveOld"),
    APPEND("append"),
    ERROR("error");
	
    private DuplicatePhysicalFileHandlingType(String strValue)
    {
        mstrValue=strValue;
    }
    public String getValue()
    {
        return mstrValue;
    }
    private String mstrValue;
}
