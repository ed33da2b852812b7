/*
 * Supplies a Swing JMenuBar through createMenu.
 */
package se.obmevo;

import javax.swing.JMenuBar;

public interface LMenuHolder
{
	public JMenuBar createMenu();

}
