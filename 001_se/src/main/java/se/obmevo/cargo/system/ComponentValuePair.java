/*
 * Pairs a component's cid with its raw text value and, once a preformat macro is attached, has
 * that macro parse the text.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;

import se.obmevo.cargo.MacroPreformat;

public class ComponentValuePair implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mstrCID;
	private String mstrTextValue;
	private MacroPreformat<?> mpreformatText;

	public ComponentValuePair(String strCID, String strTextValue) {
		mstrCID = strCID;
		mstrTextValue = strTextValue;
	}

	public String getCID() {
		return mstrCID;
	}

	public MacroPreformat<?> getPreformatText() {
		return mpreformatText;
	}

	/**
	 * The macro must be non-null. It parses the text given at construction, which has no getter
	 * and is used only here.
	 */
	public void setPreformatText(MacroPreformat<?> macro) {
		mpreformatText = macro;
		// Preformat the text value
		mpreformatText.parse(mstrTextValue);
	}
}
