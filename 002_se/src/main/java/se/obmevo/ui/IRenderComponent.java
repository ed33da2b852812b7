package se.obmevo.ui;

import java.awt.Color;

/**
 * <p/>Interface implemented by class that's used as renderer or editor component.
 */

public interface IRenderComponent
{
	/**
	 * Indicates if component is hover, and updates colors.
	 */
	public void setHover(boolean fHover, Color clrBackground, Color clrForeground);
}
