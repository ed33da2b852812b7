/*
 * Describes the D macro, whose three variants are chosen by parameter count: variant 0 takes none,
 * 1 takes one and 2 takes two. convertVariant carries the shared value across when switching
 * between 1 and 2, and falls back to fixed defaults otherwise.
 */
package se.obmevo.macro.impl;

import java.util.Arrays;
import java.util.List;

import se.obmevo.macro.AMacro;
import se.obmevo.macro.MacroStrings;

public class MacroD extends AMacro
{
	public MacroD( MacroStrings strings )
	{
		super(
			"D",
			strings );
	}


	@Override
	public List<String> convertVariant( int iVariantFrom, List<String> lstParam, int iVariantTo )
	{
		switch( iVariantTo )
		{
			case 1:

				// Going from 2 to 1 keeps only the second parameter, so ("+1", "yyyy-MM-dd")
				// becomes ("yyyy-MM-dd").
				if ( iVariantFrom == 2 && lstParam.size() > 1 )
				{
					return Arrays.asList( lstParam.get( 1 ) );
				}
				if ( lstParam != null && lstParam.size() == 1 )
				{
					return lstParam;
				}
				return Arrays.asList( "yyyy-MM-dd" );

			case 2:

				// Going from 1 to 2 puts "+1" in front of the existing value, which reverses the
				// case above.
				if ( iVariantFrom == 1 && lstParam.size() > 0 )
				{
					return Arrays.asList(
						"+1",
						lstParam.get( 0 ) );
				}
				if ( lstParam != null && lstParam.size() == 2 )
				{
					return lstParam;
				}
				return Arrays.asList(
					"+1",
					"yyyy-MM-dd" );

			// Variant 0 and unknown targets yield null, the same as getDefaultParameters.
			default:
				break;
		}
		return null;
	}


	@Override
	public List<String> getDefaultParameters()
	{
		return null;
	}


	@Override
	public int getVariant( List<String> lstParam )
	{
		if ( lstParam != null && lstParam.size() >= 1 )
		{
			if ( lstParam.size() == 1 )
			{
				return 1;
			}
			if ( lstParam.size() == 2 )
			{
				return 2;
			}
			// Three or more parameters match no variant.
			return Integer.MIN_VALUE;
		}
		return 0;
	}


	@Override
	public int getVariantCount()
	{
		return 3;
	}


	@Override
	public int getVariantParameterCount( int iVariant )
	{
		if ( iVariant == 1 )
		{
			return 1;
		}

		if ( iVariant == 2 )
		{
			return 2;
		}

		return 0;
	}
}
