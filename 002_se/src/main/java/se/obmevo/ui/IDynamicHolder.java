package se.obmevo.ui;

/**
 * <p>Title: 	     	IDynamicHolder</p>
 * <p>Description:  	Interface to implement if class contains nodes with IDynamic components (that can be dynamic).</p>
 */

public interface IDynamicHolder
{
	/// <summary>
	/// Returns true if old dynamic setup was converted into new format.
	/// </summary>
	boolean	didConvertOldSetup();

	/// <summary>
	/// Call this with 'true' to say that the old dynamic setup has been converted into new format.
	/// </summary>
	void	setDidConvertOldSetup(boolean fConverted);
}
