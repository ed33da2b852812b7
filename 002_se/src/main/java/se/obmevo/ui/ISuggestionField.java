package se.obmevo.ui;

/**
 * <p>Interface for suggestion field component.
 * </p>
 */

public interface ISuggestionField
{
	/**
	 * Hides suggestion.
	 */
	public void hideSuggestion();
}
