package se.obmevo.ui;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Extends a normal button with values needed to make a macish segmented button
 * 
 */
public class LSegmentButton
        extends JButton {

  private static final long serialVersionUID = 1L;

  /*
   * PUBLIC
   */
  /**
   * Constructor
   * @param strSegment segment
   */
  public LSegmentButton(String strSegment) {
    super();
    
    setFocusable(false);
    
    // On Windows the toolbar button type is used and the segment position is not set, so
    // strSegment has no effect there.
    if (System.getProperty("os.name").indexOf("Win") != -1) {
      putClientProperty("JButton.buttonType",
                        "toolbar");
    } else {
      putClientProperty("JButton.buttonType",
                        "segmented");
      putClientProperty("JButton.segmentPosition",
                        strSegment);
    }
  }

  /**
   * Constructor
   * @param icon icon
   * @param strSegment segment
   */
  public LSegmentButton(Icon icon,
                        String strSegment) {
    // Delegating to the single-argument constructor keeps the platform client properties set
    // before the icon or text.
    this(strSegment);

    setIcon(icon);
  }
  
  /**
   * Constructor
   * @param strLabel label
   * @param strSegment segment
   */
  public LSegmentButton(String strLabel,
                        String strSegment) {
    this(strSegment);

    setText(strLabel);
  }

  /**
   * {@inheritDoc}
   */
  public void setIcon(Icon icon) {
    super.setIcon(icon);
  }

}
