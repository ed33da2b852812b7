/*
 * Loads the bundled Roboto Thin font at a requested size.
 */
package com.pelbera.fx;

import javafx.scene.text.Font;

public class PelberaFonts
{

  private static final long serialVersionUID = 1L;

  public static Font robotoThin( double dSize )
  {
    // The font path resolves relative to this class's package.
    return Font.loadFont(PelberaFonts.class.getResource("font/Roboto-Thin.ttf").toExternalForm(), dSize);
  } // method
}
