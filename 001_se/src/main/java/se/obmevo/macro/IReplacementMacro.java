package se.obmevo.macro;

/**
 * A macro whose tag name carries a replacement character.
 */
public interface IReplacementMacro extends IMacro {
	/**
	 * Return the replacement character of the macro. This method only has a meaning for
	 * macros that show a replacement character in their macro tag name.
	 * 
	 * @return the replacement character; <code>null</code> if this is not a (valid) replacement
	 * macro.
	 */
	public String getReplacementCharacter();
}
