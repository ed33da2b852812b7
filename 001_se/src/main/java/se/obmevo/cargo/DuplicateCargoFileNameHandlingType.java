/*
 * Lists ways to handle a duplicate cargo file name. Each constant carries a string from getValue
 * that differs from the constant's name.
 */
package se.obmevo.cargo;

import java.io.Serializable;

public enum DuplicateCargoFileNameHandlingType implements Serializable
	{
	ALLOW("allow"),
	CREATE_UNIQUE_FILE_NAME("createUniqueFileName"),
	DELETE_OLD_FILE("deleteOldFile"),
	RENAME_OLD_FILE("renameOld"),
	ERROR("error");
	
	private DuplicateCargoFileNameHandlingType(String strValue)
		{
		mstrValue=strValue;
		}
	public String getValue()
		{
		return mstrValue;
		}
	private String mstrValue;
	}
