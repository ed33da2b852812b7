/*
 * Extends the hint text field so that, while the field holds any text, an optional icon is painted
 * inside its right edge and centred vertically. setIcon stores the icon as an ImageIcon and
 * repaints. paintComponent draws it over the normal field and passes the field as the image
 * observer, so imageUpdate repaints as image data or animation frames arrive.
 */
package se.obmevo.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.Document;

/**
 * A text field that can display an icon at its right side while it holds text.
 */
public class ConnectionTextField extends LHintTextField {
  private static final long serialVersionUID = 1L;

  public ConnectionTextField() {
    super();
  }
  
  public ConnectionTextField(String strText) {
    super(strText);
  }
  
  public ConnectionTextField(String strText, String strHint) {
    super(strText, strHint);
  }
  
  public ConnectionTextField(int iColumns) {
    super(iColumns);
  }
  
  public ConnectionTextField(int iColumns, String strHint) {
    super(iColumns, strHint);
  }
  
  public ConnectionTextField(String strText, int iColumns) {
    super(strText, iColumns);
  }
  
  public ConnectionTextField(String strText, int iColumns, String strHint) {
    super(strText, iColumns, strHint);
  }
  
  public ConnectionTextField(Document doc, String strText, int iColumns) {
    super(doc, strText, iColumns);
  }
  
  public ConnectionTextField(Document doc, String strText, int iColumns, String strHint) {
    super(doc, strText, iColumns, strHint);
  }

  @Override
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    // Repaints only once the reported size exceeds one pixel each way; returning true keeps
    // further image updates, such as later animation frames, coming.
    if (width > 1 && height > 1) {
      repaint();
    }
    return true;
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (micon != null && getText().length() > 0) {
      int iW = micon.getIconWidth();
      int iH = micon.getIconHeight();
      // Placed just inside the right inset with a 2-pixel gap and centred vertically, so a
      // 16-pixel icon in a 24-pixel-high field is drawn at y = 4.
      micon.paintIcon(this, g, getWidth() - getInsets().right - iW - 2, (getHeight() - iH) / 2);
    }
  }

  public void setIcon(Icon icon) {
    micon = icon == null ? null : LGUtil.iconToImageIcon(icon);
    repaint();
  }

  // =========================================
  // === Data =====================
  // =========================================
  
  private ImageIcon micon;
}
