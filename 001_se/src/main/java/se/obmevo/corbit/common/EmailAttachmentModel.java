/*
 * Keeps an attachment's file path and a rename string as model properties, each read as an empty
 * string when unset; toString returns the path, so the attachment displays as its path.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;

/**
 * Properties for a email attachment.
 *
 */
public class EmailAttachmentModel extends APropertyModel
{
    private static final long serialVersionUID = 1L;

    public static final String P_PATH = "path";
    public static final String P_RENAME = "rename";

    public String getPath()
    {
        return getModelProperty(P_PATH, "");
    }

    public String getRename()
    {
        return getModelProperty(P_RENAME, "");
    }

    public void setPath(String str)
    {
        setModelProperty(P_PATH, str);
    }

    public void setRename(String str)
    {
        setModelProperty(P_RENAME, str);
    }

    @Override
    public String toString()
    {
        return getPath();
    }
}
