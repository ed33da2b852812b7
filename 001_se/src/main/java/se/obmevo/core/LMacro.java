package se.obmevo.core;

import java.io.Serializable;

public class LMacro implements Serializable {
	
	static final long serialVersionUID = 1258788833;
	
	private String mstrMacro;
	
	private String[] mrgstrExplanation;
	
	/**
	 * Instantiates a new l macro.
	 *
	 * @param strMacro the str macro
	 */
	public LMacro(String strMacro) {
		// Without an explanation array, the explanation is empty, never null.
		this(strMacro, null);
	}
	
	/**
	 * Instantiates a new l macro.
	 *
	 * @param strMacro the str macro
	 * @param rgstrExplanation the explanation lines
	 */
	public LMacro(String strMacro, String[] rgstrExplanation) {
		mstrMacro = strMacro;
		
		// The explanation strings are copied into a new array, so later changes to the caller's
		// array do not affect this macro.
		mrgstrExplanation = new String[rgstrExplanation == null
				? 0
				: rgstrExplanation.length];
		
		for (int i = 0; i < mrgstrExplanation.length; i++) {
			mrgstrExplanation[i] = rgstrExplanation[i];
		}
	}
	
	/**
	 * Gets the explanation.
	 *
	 * @return the explanation
	 */
	public String[] getExplanation() {
		return mrgstrExplanation;
	}
	
	/**
	 * Gets the macro.
	 *
	 * @return the macro
	 */
	public String getMacro() {
		return mstrMacro;
	}
	
}
