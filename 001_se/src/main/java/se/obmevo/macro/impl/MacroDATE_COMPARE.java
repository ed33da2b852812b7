/*
 * Describes the DATE_COMPARE macro, which has one four-parameter variant. Conversion keeps any
 * four-element list and otherwise rebuilds the defaults.
 */
package se.obmevo.macro.impl;

import java.util.Arrays;
import java.util.List;

import se.obmevo.core.LUtil;
import se.obmevo.macro.AMacro;
import se.obmevo.macro.MacroStrings;

public class MacroDATE_COMPARE extends AMacro
{
	public MacroDATE_COMPARE( MacroStrings strings )
	{
		super(
			"DATE_COMPARE",
			strings );
	}


	@Override
	public List<String> convertVariant( int iVariantFrom, List<String> lstParam, int iVariantTo )
	{
		if ( lstParam != null && lstParam.size() == 4 )
		{
			return lstParam;
		}
		return getDefaultParameters();
	}


	@Override
	public List<String> getDefaultParameters()
	{
		// Each default value is the current time formatted by LUtil.getTime, followed by the
		// pattern used. This is done once in each of two formats, so the result changes from call
		// to call.
		return Arrays.asList(
			LUtil.getTime( "yyyy-MM-dd" ),
			"yyyy-MM-dd",
			LUtil.getTime( "dd/MM/yyyy" ),
			"dd/MM/yyyy" );
	}


	@Override
	public int getVariant( List<String> lstParam )
	{
		if ( lstParam != null && lstParam.size() == 4 )
		{
			return 0;
		}
		return Integer.MIN_VALUE;
	}


	@Override
	public int getVariantCount()
	{
		return 1;
	}


	@Override
	public int getVariantParameterCount( int iVariant )
	{
		return 4;
	}
}
