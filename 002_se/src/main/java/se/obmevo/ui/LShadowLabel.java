package se.obmevo.ui;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * A normal JLabel extended with an option to draw a shadow
 *
 */
public class LShadowLabel 
        extends JLabel {

  private static final long serialVersionUID = 1L;
  /**
   * Returning this ID makes UIManager look up a UI delegate registered under "ShadowLabelUI"
   * instead of the standard label UI.
   */
  private static final String uiClassID = "ShadowLabelUI"; 
  
  public LShadowLabel() {
    super();
  }
  
  public LShadowLabel(String strText) {
    this();
    setText(strText);
  }
  
  /**
   * @return the shadow color
   */
  public Color getShadow() {
    // The shadow color lives in the client property "shadowColor"; a value of another type stored
    // there fails this cast.
    return (Color) getClientProperty("shadowColor");
  }
  
  /**
   * {@inheritDoc}
   */
  public String getUIClassID(){
    return uiClassID; 
  }
  
  /**
   * Set the color for the shadow
   * @param clrShadow
   */
  public void setShadow(Color clrShadow) {
    putClientProperty("shadowColor", clrShadow);
  }
  
}
