/*
 * Holds a mutator's name and its path, with every backslash turned into a forward slash when the
 * object is built. toString returns the name.
 */
package se.obmevo.external.pitstop;

import java.io.Serializable;

public class PreflightMutator implements Serializable {
	static final long serialVersionUID = 1L;
	
	private String mstrName, mstrPath;
	
	/**
	 * The loop replaces one backslash per pass, so a\b\c.xml becomes a/b/c.xml. A null path throws
	 * NullPointerException at the first indexOf.
	 */
	public PreflightMutator(final String strName, final String strPath) {
		mstrName = strName;
		mstrPath = strPath;
		int iIndex = mstrPath.indexOf( "\\");
		while( iIndex != -1) {
			mstrPath = mstrPath.substring( 0, iIndex) + "/" + mstrPath.substring( iIndex+1);
			iIndex = mstrPath.indexOf( "\\");
		}
	}
	
	public String getMutatorName() {
		return( mstrName);
	}

	public String getMutatorPath() {
		return( getMutatorPath( false));
	}
	
	public String getMutatorPath( boolean fChangeWinPath) {
		String strResult = mstrPath == null ? "" : mstrPath;
		if( fChangeWinPath) {
			int iIndex = strResult.indexOf( "\\");
			while( iIndex != -1) {
				strResult = strResult.substring( 0, iIndex) + "/" + strResult.substring( iIndex+1);
				iIndex = strResult.indexOf( "\\");
			}
		}

		return( strResult);
	}
	
	@Override
	public String toString() {
		return( getMutatorName());
	}
}
