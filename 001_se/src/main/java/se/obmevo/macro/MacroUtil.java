/*
 * Evaluates textual case conditions, does arithmetic on doubles, and finds '%'-delimited macros in
 * strings. parseCaseCondition splits a string at an evaluator symbol into a CaseCondition.
 * calculateCaseCondition then sends that condition to one comparison per evaluator; the ordered
 * comparisons try numbers, then calendar dates, then comma-decimal numbers, and finally string
 * order. parseAndGetFirstLevelMacro scans for '%' and classifies the text after it with
 * getMacroType. For bracketed macros it splits the arguments with getMacroParameters, which uses
 * getMacroParameterComma to pass over commas inside brackets. All methods are static and share no
 * state.
 */
package se.obmevo.macro;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.jempbox.impl.DateConverter;

import se.obmevo.core.LUtil;

public class MacroUtil {
	
	/**
	 * Takes both operands and the evaluator from cond and returns the matching comparison; an
	 * evaluator with no case here leaves the result false.
	 */
	public static boolean calculateCaseCondition( CaseCondition cond ){

		boolean 				fRes = false;
		
		String 					str1 = cond.getLeftCondition(),
								str2 = cond.getRightCondition();
		
		switch( cond.getEvaluator() ){
			case EQUALS				: fRes = calculateCaseConditionEquals( str1, str2 ); break;
			case NOT_EQUALS			: fRes = calculateCaseConditionNotEquals( str1, str2 ); break;
			case LESS_THAN_OR_EQUALS: fRes = calculateCaseConditionLessThanOrEquals( str1, str2 ); break;
			case MORE_THAN_OR_EQUALS: fRes = calculateCaseConditionMoreThanOrEquals( str1, str2 ); break;
			case LESS_THAN			: fRes = calculateCaseConditionLessThan( str1, str2 ); break;
			case MORE_THAN			: fRes = calculateCaseConditionMoreThan( str1, str2 ); break;
		}
		
		str1 = str2 = null;

		return fRes;
		
	}
	
	private static boolean calculateCaseConditionEquals( String str1, String str2 ){
		
		// Both sides are split on '|' and items are ORed, so "a|b" EQUALS "b|c" is true; the loops
		// stop at the first exact, case-sensitive match.
		String[] 				rgstr1 = LUtil.separate( str1, "|", true ),
								rgstr2 = LUtil.separate( str2, "|", true );
		boolean					fRes = false;
		
		// OR between items
		int i1M = rgstr1.length;
		for( int i1 = 0; i1 < i1M && !fRes; i1++ ){
			// OR between items
			int i2M = rgstr2.length;
			for( int i2 = 0; i2 < i2M && !fRes; i2++ ){
				fRes = rgstr1[i1].equals( rgstr2[i2] );
			}
		}
		
		rgstr1 = rgstr2 = null;

		return fRes;
		
	}
	
	private static boolean calculateCaseConditionLessThan( String str1, String str2 ){
		
		String[] 				rgstr1 = LUtil.separate( str1, "|", true ),
								rgstr2 = LUtil.separate( str2, "|", true );
		Calendar				cal1 = null, cal2 = null;
		boolean					fRes = false;
		
		// OR between items
		int i1M = rgstr1.length;
		for( int i1 = 0; i1 < i1M && !fRes; i1++ ){
			// OR between items
			int i2M = rgstr2.length;
			for( int i2 = 0; i2 < i2M && !fRes; i2++ ){
				// The raw strings are compared only when each side holds a single item; with
				// several items, every left/right pair is compared by recursion until one pair
				// succeeds.
				if( i1M==1 && i2M==1 ){
					try{
						// The fallback chain runs in this order: a plain double parse, then both
						// values as calendar dates, then doubles with ',' replaced by '.', and
						// last String.compareTo. For example, "1,5" < "2,25" fails the first
						// parse; if the date step also throws, it becomes 1.5 < 2.25, which is
						// true. A null calendar throws NullPointerException in getTimeInMillis,
						// which the same handler catches.
						fRes = Double.parseDouble( str1 ) < Double.parseDouble( str2 );
					}catch( NumberFormatException e ){
						try{
							cal1 = DateConverter.toCalendar( str1 );
							cal2 = DateConverter.toCalendar( str2 );
							
							long lValue1 = cal1.getTimeInMillis();
							long lValue2 = cal2.getTimeInMillis();
							
							fRes = lValue1 < lValue2;

						}catch( Exception e2 ){
							str1 = str1.replace( ",", "." );
							str2 = str2.replace( ",", "." );

							try{
								fRes = Double.parseDouble( str1 ) < Double.parseDouble( str2 );
							}catch( Exception e3 ){
								// Reached only when neither side parses as a number or a date, so
								// "abc" < "abd" is decided character by character.
								fRes = str1.compareTo( str2 ) < 0;
							}
						}
					}
				}else{
					fRes = calculateCaseConditionLessThan( rgstr1[i1], rgstr2[i2] );
				}
			}
		}

		rgstr1 = rgstr2 = null;
		cal1 = cal2 = null;
		
		return fRes;
		
	}
	
	/**
	 * Uses the same '|' recursion and fallback chain as calculateCaseConditionLessThan, with <= at
	 * every stage.
	 */
	private static boolean calculateCaseConditionLessThanOrEquals( String str1, String str2 ){
		
		String[] 				rgstr1 = LUtil.separate( str1, "|", true ),
								rgstr2 = LUtil.separate( str2, "|", true );
		Calendar				cal1 = null, cal2 = null;
		boolean					fRes = false;
		
		// OR between items
		int i1M = rgstr1.length;
		for( int i1 = 0; i1 < i1M && !fRes; i1++ ){
			// OR between items
			int i2M = rgstr2.length;
			for( int i2 = 0; i2 < i2M && !fRes; i2++ ){
				if( i1M==1 && i2M==1 ){
					try{
						fRes = Double.parseDouble( str1 ) <= Double.parseDouble( str2 );
					}catch( NumberFormatException e ){
						try{
							cal1 = DateConverter.toCalendar( str1 );
							cal2 = DateConverter.toCalendar( str2 );
							
							long lValue1 = cal1.getTimeInMillis();
							long lValue2 = cal2.getTimeInMillis();
							
							fRes = lValue1 <= lValue2;

						}catch( Exception e2 ){
							str1 = str1.replace( ",", "." );
							str2 = str2.replace( ",", "." );

							try{
								fRes = Double.parseDouble( str1 ) <= Double.parseDouble( str2 );
							}catch( Exception e3 ){
								fRes = str1.compareTo( str2 ) <= 0;
							}
						}
					}
				}else{
					fRes = calculateCaseConditionLessThanOrEquals( rgstr1[i1], rgstr2[i2] );
				}
			}
		}
		
		rgstr1 = rgstr2 = null;
		cal1 = cal2 = null;

		return fRes;
		
	}
	
	/**
	 * Uses the same '|' recursion and fallback chain as calculateCaseConditionLessThan, with > at
	 * every stage.
	 */
	private static boolean calculateCaseConditionMoreThan( String str1, String str2 ){
		
		String[] 				rgstr1 = LUtil.separate( str1, "|", true ),
								rgstr2 = LUtil.separate( str2, "|", true );
		Calendar				cal1 = null, cal2 = null;
		boolean					fRes = false;
		
		// OR between items
		int i1M = rgstr1.length;
		for( int i1 = 0; i1 < i1M && !fRes; i1++ ){
			// OR between items
			int i2M = rgstr2.length;
			for( int i2 = 0; i2 < i2M && !fRes; i2++ ){
				if( i1M==1 && i2M==1 ){
					try{
						fRes = Double.parseDouble( str1 ) > Double.parseDouble( str2 );
					}catch( NumberFormatException e ){
						try{
							cal1 = DateConverter.toCalendar( str1 );
							cal2 = DateConverter.toCalendar( str2 );
							
							long lValue1 = cal1.getTimeInMillis();
							long lValue2 = cal2.getTimeInMillis();
							
							fRes = lValue1 > lValue2;

						}catch( Exception e2 ){
							str1 = str1.replace( ",", "." );
							str2 = str2.replace( ",", "." );

							try{
								fRes = Double.parseDouble( str1 ) > Double.parseDouble( str2 );
							}catch( Exception e3 ){
								fRes = str1.compareTo( str2 ) > 0;
							}
						}
					}
				}else{
					fRes = calculateCaseConditionMoreThan( rgstr1[i1], rgstr2[i2] );
				}
			}
		}
		
		rgstr1 = rgstr2 = null;
		cal1 = cal2 = null;

		return fRes;
		
	}
	
	/**
	 * Uses the same '|' recursion and fallback chain as calculateCaseConditionLessThan, with >= at
	 * every stage.
	 */
	private static boolean calculateCaseConditionMoreThanOrEquals( String str1, String str2 ){
		
		String[] 				rgstr1 = LUtil.separate( str1, "|", true ),
								rgstr2 = LUtil.separate( str2, "|", true );
		Calendar				cal1 = null, cal2 = null;
		boolean					fRes = false;
		
		// OR between items
		int i1M = rgstr1.length;
		for( int i1 = 0; i1 < i1M && !fRes; i1++ ){
			// OR between items
			int i2M = rgstr2.length;
			for( int i2 = 0; i2 < i2M && !fRes; i2++ ){
				if( i1M==1 && i2M==1 ){
					try{
						fRes = Double.parseDouble( str1 ) >= Double.parseDouble( str2 );
					}catch( NumberFormatException e ){
						try{
							cal1 = DateConverter.toCalendar( str1 );
							cal2 = DateConverter.toCalendar( str2 );
							
							long lValue1 = cal1.getTimeInMillis();
							long lValue2 = cal2.getTimeInMillis();
							
							fRes = lValue1 >= lValue2;

						}catch( Exception e2 ){
							str1 = str1.replace( ",", "." );
							str2 = str2.replace( ",", "." );

							try{
								fRes = Double.parseDouble( str1 ) >= Double.parseDouble( str2 );
							}catch( Exception e3 ){
								fRes = str1.compareTo( str2 ) >= 0;
							}
						}
					}
				}else{
					fRes = calculateCaseConditionMoreThanOrEquals( rgstr1[i1], rgstr2[i2] );
				}
			}
		}
		
		rgstr1 = rgstr2 = null;
		cal1 = cal2 = null;

		return fRes;
		
	}

	
	private static boolean calculateCaseConditionNotEquals( String str1, String str2 ){

		// Unlike EQUALS, there is no '|' splitting here: "a|b" NOT_EQUALS "b" is true, even though
		// "a|b" EQUALS "b" is also true.
		return !str1.equals( str2 );
		
	}
	

	/**
	 * Calculates the result of a operation on a left and right operand.
	 * 
	 * @param dLeftOperand Left operand, for example a database fetched value.
	 * @param operator See "file MathOperator"
	 * @param dRightOperand Right operand, for example "1"
	 * @return The result, or Double.MIN_VALUE on division by zero
	 */
	public static double calculateMathExpression( double dLeftOperand, MathOperator operator, double dRightOperand ){

		switch( operator ){
			case ADDITION			: return dLeftOperand + dRightOperand; 
			case SUBTRACTION		: return dLeftOperand - dRightOperand; 
			case MULTIPLICATION		: return dLeftOperand * dRightOperand; 
			// Double.MIN_VALUE is the smallest positive double, not the most negative one, so 5 /
			// 0 returns about 4.9E-324.
			case DIVISION			: return ((dRightOperand != 0) ? (dLeftOperand / dRightOperand) : Double.MIN_VALUE); 
		}
		
		// Reached only when operator matches none of the four cases.
		return 0;
	}
	
	/**
	 * Locate the next comma position, if the input string has a macro inside of it (macro has to start
	 * with "%" and end "%") the return value does not point to the comma inside of the macro
	 * 
	 * @return The index of the next comma location or -1
	 */
	private static int getMacroParameterComma( String str, int iOffset ){
		
		// iMacroStartCount is the bracket depth. iMacroEndCount holds the index of the last '%'
		// that closed a macro.
		int 					iIndex = -1,
								iMacroStartCount = 0,
								iMacroEndCount = -1;
		boolean					fInMacro = false;
		
		for( int i = iOffset, iM=str.length(); i < iM; i++ ){
			
			// At bracket depth zero, a '%' followed by a character other than '[', ']' or ','
			// opens a macro, and the next such '%' closes it. For example, in "%A%,x" the '%' at 2
			// is recorded as a close.
			if( str.charAt( i ) == '%' && iMacroStartCount == 0 ){

				if( !fInMacro && i < iM-1 && 
					str.charAt( i+1 ) != '[' && 
					str.charAt( i+1 ) != ']' && 
					str.charAt( i+1 ) != ',' ){
					fInMacro = true;
				}else if( fInMacro ){
					iMacroEndCount = i;
					fInMacro = false;
				}

			}
			
			// "]%" marks the end of a parameterized macro at any depth.
			if( str.charAt( i ) == '%' && i>0 && str.charAt( i-1 ) == ']' ){
				iMacroEndCount = i;
			}
			
			if( str.charAt( i ) == '[' ){
				
				iMacroStartCount++;
				
			}

			if( str.charAt( i ) == ']' ){
				
				iMacroStartCount--;
				
			}

			// A comma directly after a '%' counts only if that '%' closed a macro. In "%A%,x" the
			// comma at 3 follows the close at 2, so 3 is returned. In "a[1,2],b" the comma at 3
			// lies at depth 1, so 6 is returned.
			if( str.charAt( i ) == ',' && 
								(i<=0 || str.charAt( i-1 ) != '%' || iMacroEndCount == i-1) && iMacroStartCount == 0 ){
				
				iIndex = i;
				
				break;
				
			}
			
		}
		
		return iIndex;
		
	}
	
	

	/**
	 * Gather all MACRO arguments from the input string separated by commas. Commas inside of
	 * brackets are not detected as a delimiter.
	 */
	public static List<String> getMacroParameters( String str ){

		List<String>			lstParam = new ArrayList<String>();
		int 					iOffset = 0, iNext = 0;
		
		// A null or empty input gives an empty list; otherwise there is at least one item. Items
		// are not trimmed, and empty items are kept: "a,,b" gives "a", "", "b", and "a," gives
		// "a", "".
		if( str != null && str.length() > 0 ){		
			do{
				iNext = getMacroParameterComma( str, iOffset );

				lstParam.add( str.substring( iOffset, (iNext==-1) ? str.length() : iNext ) );

				iOffset = (iNext == -1) ? -1 : (iNext+1);
				
			}while( iOffset != -1 );
		}
		
		return lstParam;
	}
	

	/**
	 * Get the type of MACRO according to MacroTag<br>
	 * Examples:
	 * <ul>
	 * 	<li>%STRING%</li>
	 * 	<li>%STRING[arg1,arg2,...]%</li>
	 * 	<li>%STRING'AlA_CAT_NM','='%</li>
	 * </ul>
	 */
	public static MacroType getMacroType( String strMacro, List<IMacro> lstMacro ){

		// Scan for equal macro tag
		for( IMacro macro : lstMacro ){

			// The first macro in list order that matches wins. A replacement macro is tested only
			// on its replacement prefix. SIMPLE needs the tag followed directly by '%'. PARAMETER
			// needs the tag followed by '[' and a "]%" anywhere later in the string.
			if( macro instanceof IReplacementMacro 
					&& strMacro.startsWith( ((IReplacementMacro)macro).getReplacementCharacter() ) ){
				return MacroType.REPLACEMENT;
			}else if( strMacro.startsWith( macro.getMacroTagName()+"%" ) ){

				return MacroType.SIMPLE;
				
			}else if( strMacro.startsWith( macro.getMacroTagName()+"[" ) && 
						strMacro.indexOf( "]%" ) != -1 ){
				
				return MacroType.PARAMETER;
				
			}
			
		}
		
		return MacroType.NONE;
		
	}

	/**
	 * Go through an input string parse and extract all macros
	 */
	public static List<MacroItem> parseAndGetFirstLevelMacro( String strToken, List<IMacro> lstMacroAvailable ){

		List<MacroItem>			lst = new ArrayList<MacroItem>();
		int 					iFormatLoc = 0, iMacroStart = 0;
		String					strMacro = null;
		List<String>			lstParameter = new ArrayList<String>();
		MacroType				type;
		MacroItem				macroTmp = null;
		int iM = strToken.length();		
		// Run through strToken and look for the next MACRO
		while( iFormatLoc < iM ){

			// Right now, only MACROs are supported, all other chars are ignored
			if( strToken.charAt( iFormatLoc ) == '%' ){
				
				lstParameter.clear();
				
				// Beginning position of MACRO
				iMacroStart = iFormatLoc;

				// Get the type of MACRO
				type =  getMacroType( strToken.substring( iFormatLoc+1 ), lstMacroAvailable );			
				
				switch( type ){
					// A replacement item spans only the '%' and the replacement characters, with
					// no closing '%' and null parameters. With replacement "$", "%$x" gives the
					// item (0, 2), and scanning resumes at 'x'. The inner break leaves only the
					// for loop.
					case REPLACEMENT:
						String strR = null;
						for( IMacro m:lstMacroAvailable ){
							if( m instanceof IReplacementMacro ){
								strR = ((IReplacementMacro)m).getReplacementCharacter();
								if( strToken.substring( iFormatLoc+1 ).startsWith( strR ) ){
									
									lst.add( macroTmp = new MacroItem( m, iFormatLoc, iFormatLoc+1+strR.length(), null, lstMacroAvailable ) );
									
									iFormatLoc = iFormatLoc+1+strR.length();
									
									break;
									
								}
							}
						}
						strR = null;
						break;
					case NONE:
						// Step to next char in symbol
						iFormatLoc++;
						
						break;
					case PARAMETER:
						// Fetch the next % and scan for MACRO
						// I.e: %LCS_PARAM['%PARAM_1%',%PARAM_1%,'lala%PARAM_1%'%PERCENT%lcs_high%PERCENT%]%  
						int iMacroEnd = strToken.indexOf( "]%", iMacroStart );
						// Brackets are counted from just past the tag's '[' until the depth
						// returns to zero, so nested brackets such as those in the sample stay
						// inside one macro. iIndexTmp ends one past the matching ']'. For "%P[a]%"
						// the loop stops at 5, which holds '%', so the macro is valid.
						int iMacroSubStart = strToken.indexOf( "[", iFormatLoc+1 );
										   				
						int iMacroSubEnd = -1, iMacroIDEnd = iMacroEnd, iIndexTmp;

						// Sub MACRO exist
						int iStartCount = 1, iEndCount = 0;
						// Level 1
						for( iIndexTmp = iMacroSubStart+1; iStartCount != iEndCount && iIndexTmp < iM; iIndexTmp++ ){
							if( strToken.charAt( iIndexTmp ) == '[' ){
								iStartCount++;
							}
								
							if( strToken.charAt( iIndexTmp ) == ']' ){
								iEndCount++;
							}
						}
						// Reaching the end means the brackets are unbalanced or the matching ']'
						// is the last character; either way no closing '%' can follow, so this '%'
						// is treated as plain text.
						if( iIndexTmp == iM ){
							// Unbalanced brackets, step past this %
							iFormatLoc++;
							continue;
						}

						iMacroSubEnd = iIndexTmp;
								
						// Position right after the matching end bracket
						iMacroEnd = iMacroSubEnd;
						
						// Is this a valid macro
						// %ABCD['a','b',...]%
						
						if( strToken.charAt( iMacroEnd ) != '%' ){
							// Not a valid macro, step past this %
							iFormatLoc++;
							continue;
						}

						iMacroIDEnd = iMacroSubStart;
						
						// Fetch MACRO arguments
						if( iMacroSubEnd != -1 )
							lstParameter = MacroUtil.getMacroParameters( strToken.substring( iMacroSubStart+1, iMacroSubEnd-1 ) );
						
						// Set location after next %
						iFormatLoc = iMacroEnd+1;
									
						// The tag name is the text between the '%' and the '['. For "%P[a]%" the
						// name is "P", the argument text is "a", and scanning resumes at 6. Each
						// available macro whose name matches exactly adds its own item.
						strMacro = strToken.substring( iMacroStart+1, iMacroIDEnd );

						// Store the MACRO Token 
						for( IMacro m:lstMacroAvailable ){
							if( m.getMacroTagName().equals( strMacro ) ){
								lst.add( macroTmp = new MacroItem( m, iMacroStart, iFormatLoc, lstParameter, lstMacroAvailable ) );
							}
						}
		
						break;
					case SIMPLE:
						
						// Set location after next %
						iMacroEnd = strToken.indexOf( "%", iMacroStart+1 );
						
						iMacroIDEnd = iMacroEnd;
						
						iFormatLoc = iMacroEnd+1;
									
						strMacro = strToken.substring( iMacroStart+1, iMacroIDEnd );

						// Store the MACRO Token 
						for( IMacro m:lstMacroAvailable ){
							// Each available macro with this exact tag name adds its own item, so
							// duplicate names produce duplicate items.
							if( m.getMacroTagName().equals( strMacro ) ){
								lst.add( macroTmp = new MacroItem( m, iMacroStart, iFormatLoc, lstParameter, lstMacroAvailable ) );
							}
						}
								
								
						break;
				}
				
			}else{
				iFormatLoc++;
			}
			
		}
		
		strMacro = null;
		lstParameter = null;
		macroTmp = null;
		
		return lst;
	}

	
	public static CaseCondition parseCaseCondition( String str ){
		
		// The default is an empty NOT_EQUALS condition, used when no evaluator symbol occurs; it
		// later evaluates to false, because "" equals "".
		CaseCondition		condition = new CaseCondition( "", CaseEvaluator.NOT_EQUALS, "" );
		CaseEvaluator[]		rgEval = CaseEvaluator.values();
		int					iIndex;
		String				str1 = null, str2 = null;

		// Evaluators are tried in CaseEvaluator declaration order, and the first symbol found
		// splits the string at its first occurrence. If a shorter symbol contained in a longer one
		// came first, it would win. Operands are not trimmed, so "a = b" gives "a " and " b".
		for( int i = 0, iM = rgEval.length; i < iM; i++ ){
			
			if( (iIndex=str.indexOf( rgEval[i].getValue() )) != -1 ){
				
				str1 = str.substring( 0, iIndex );
				
				str2 = str.substring( iIndex+rgEval[i].getValue().length() );
				
				condition = new CaseCondition( str1, rgEval[i], str2 );
				
				break;
				
			}

		}
		
		rgEval = null;
		str1 = str2 = null;

		return condition;
		
	}
	
}
