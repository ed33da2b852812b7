/*
 * Describes the MATH macro, which has two variants: variant 0 takes three parameters and variant 1
 * takes four. Conversion between them keeps the first three values and drops or appends the
 * fourth. The first two parameters swap places when displayed.
 */
package se.obmevo.macro.impl;

import java.util.Arrays;
import java.util.List;

import se.obmevo.macro.AMacro;
import se.obmevo.macro.MacroStrings;

public class MacroMATH extends AMacro
{
	public MacroMATH( MacroStrings strings )
	{
		super(
			"MATH",
			strings );
	}


	@Override
	public List<String> convertVariant( int iVariantFrom, List<String> lstParam, int iVariantTo )
	{
		switch( iVariantTo )
		{
			case 0:

				if ( iVariantFrom == 1 )
				{
					// From 1 to 0 the fourth parameter is dropped, so ("+", "1", "1", "2") becomes
					// ("+", "1", "1").
					return Arrays.asList(
						lstParam.get( 0 ),
						lstParam.get( 1 ),
						lstParam.get( 2 ) );
				}
				return getDefaultParameters();

			case 1:

				if ( iVariantFrom == 0 )
				{
					// From 0 to 1, "2" is appended as the fourth parameter. Any other source gets
					// the full four-value default.
					return Arrays.asList(
						lstParam.get( 0 ),
						lstParam.get( 1 ),
						lstParam.get( 2 ),
						"2" );
				}
				return Arrays.asList(
					"+",
					"1",
					"1",
					"2" );
			default:
				break;
		}
		return null;
	}


	@Override
	public List<String> getDefaultParameters()
	{
		return Arrays.asList(
			"+",
			"1",
			"1" );
	}


	@Override
	public int getVariant( List<String> lstParam )
	{
		if ( lstParam != null && lstParam.size() == 3 )
		{
			return 0;
		}
		if ( lstParam != null && lstParam.size() == 4 )
		{
			return 1;
		}
		return Integer.MIN_VALUE;
	}


	@Override
	public int getVariantCount()
	{
		return 2;
	}


	@Override
	public int getVariantParameterCount( int iVariant )
	{
		if ( iVariant == 1 )
		{
			return 4;
		}
		return 3;
	}


	@Override
	public int getVisualParameterIndex( int iVariant, int iParameter )
	{
		// Parameters 0 and 1 trade display positions, so the first parameter is shown second.
		// Later indexes stay where they are.
		switch( iParameter )
		{
			case 0:

				return 1;

			case 1:

				return 0;

			default:

				break;
		}
		return iParameter;
	}
}
