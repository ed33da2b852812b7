/*
 * Represents a macro that stands for one replacement character and takes no parameters. It has a
 * single variant with no parameter metadata, and its tag and text are built from the stored
 * character. Descriptions come from the MacroStrings given to the constructor, or are empty when
 * none was given.
 */
package se.obmevo.macro.impl;

import java.util.List;

import se.obmevo.macro.IMacro;
import se.obmevo.macro.IReplacementMacro;
import se.obmevo.macro.MacroStrings;

public class MacroReplacement implements IMacro, IReplacementMacro
{
	/**
	 * The character this macro stands for; getMacroTagName and getMacroText both append it.
	 */
	private String			mstrCharacter;
	private MacroStrings	mstrings;

	public MacroReplacement( String strCharacter, MacroStrings strings )
	{
		mstrCharacter = strCharacter;
		mstrings = strings;
	}


	@Override
	public List<String> convertVariant( int iVariantFrom, List<String> lstParam, int iVariantTo )
	{
		return null;
	}


	@Override
	public List<String> getDefaultParameters()
	{
		return null;
	}


	@Override
	public String getMacroLongDescription()
	{
		// A null MacroStrings gives an empty description instead of a NullPointerException; the
		// same holds for the short description.
		return getStrings() == null ? "" : getStrings().getLongDescription();
	}


	@Override
	public String getMacroShortDescription()
	{
		return getStrings() == null ? "" : getStrings().getShortDescription();
	}


	protected MacroStrings getStrings()
	{
		return mstrings;
	}


	@Override
	public String getMacroTagName()
	{
		// With the character "n" the tag name is "→ n".
		return new StringBuilder( "→ " ).append( getReplacementCharacter() ).toString();
	}


	@Override
	public String getMacroText( List<String> lstParam )
	{
		// The parameters are ignored; with the character "n" the text is "%n".
		return new StringBuilder( "%" ).append( getReplacementCharacter() ).toString();
	}


	@Override
	public String getReplacementCharacter()
	{
		return mstrCharacter;
	}


	@Override
	public int getVariant( List<String> lstParam )
	{
		// Every parameter list, null included, maps to the single variant 0.
		return 0;
	}


	@Override
	public int getVariantCount()
	{
		return 1;
	}


	@Override
	public String getVariantName( int iVariant )
	{
		return null;
	}


	@Override
	public int getVariantParameterCount( int iVariant )
	{
		return 0;
	}


	@Override
	public String getVariantParameterInfoDescription( int iVariant, int iParameter )
	{
		return null;
	}


	@Override
	public String getVariantParameterInfoTitle( int iVariant, int iParameter )
	{
		return null;
	}


	@Override
	public String getVariantParameterName( int iVariant, int iParameter )
	{
		return null;
	}


	@Override
	public int getVisualParameterIndex( int iVariant, int iParameter )
	{
		return iParameter;
	}
}
