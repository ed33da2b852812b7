/*
 * Names the macro kinds, each paired with a lowercase string. getType(String) maps that string
 * back, returning null for unknown text.
 */
package se.obmevo.macro;

public enum MacroType {
	NONE("none"),
	REPLACEMENT("replacement"),
	SIMPLE("simple"),
	PARAMETER("parameter");

	private String mstrValue;

	public static MacroType getType(String strValue){
		// A null argument throws NullPointerException here.
		switch(strValue){
			case "none":return NONE;
			case "replacement":return REPLACEMENT;
			case "simple":return SIMPLE;
			case "parameter":return PARAMETER;
			default:return null;
		}
	}
	private MacroType(String strValue){
		mstrValue=strValue;
	}

	public String getType() {
		return mstrValue;
	}
}
