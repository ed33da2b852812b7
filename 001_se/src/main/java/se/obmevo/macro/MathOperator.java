/*
 * Maps four arithmetic symbols to the operators that MacroUtil.calculateMathExpression applies;
 * parse trims its input and returns null for any other text, and toString returns the symbol.
 */
package se.obmevo.macro;

public enum MathOperator{
	ADDITION("+"),
	SUBTRACTION("-"),
	MULTIPLICATION("*"),
	DIVISION("/");
	
	private String 				mstrValue;
	
	public static MathOperator parse( String strValue ){
		
		switch( strValue.trim() ){
			case "+": return ADDITION;
			case "-": return SUBTRACTION;
			case "*": return MULTIPLICATION;
			case "/": return DIVISION;
		}
		
		return null;
		
	}
	
	private MathOperator( String strValue ){
		
		mstrValue = strValue;
		
	}
	
	public String getValue(){
		
		return mstrValue;
		
	}
	
	@Override
	public String toString(){
		
		return getValue();
		
	}
}
