/*
 * Describes the CASE macro, which has one variant taking exactly three parameters. A list of any
 * other size is invalid for getVariant and is replaced by the defaults when converted.
 */
package se.obmevo.macro.impl;

import java.util.Arrays;
import java.util.List;

import se.obmevo.macro.AMacro;
import se.obmevo.macro.MacroStrings;

public class MacroCASE extends AMacro
{
	public MacroCASE( MacroStrings strings )
	{
		super(
			"CASE",
			strings );
	}


	@Override
	public List<String> convertVariant( int iVariantFrom, List<String> lstParam, int iVariantTo )
	{
		// Since only variant 0 exists, any three-element list is kept as is, whatever variants are
		// asked for.
		if ( lstParam != null && lstParam.size() == 3 )
		{
			return lstParam;
		}
		return getDefaultParameters();
	}


	@Override
	public List<String> getDefaultParameters()
	{
		return Arrays.asList(
			"1==1",
			"true",
			"false" );
	}


	@Override
	public int getVariant( List<String> lstParam )
	{
		if ( lstParam != null && lstParam.size() == 3 )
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
		return 3;
	}
}
