/*
 * A tab that lays out an optional icon label west of a centred title and paints itself as a filled
 * body between one-pixel side strips. The centre hook fills the body and draws a frame-coloured
 * top line on unselected tabs. The side hooks frame a strip only on certain tabs, found by
 * comparing this tab's index with the pane's selected index. Each paint hook restores the paint it
 * found on entry.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LTabDefault
        extends ATab {

  private static final long serialVersionUID = 1L;

  protected static final int TAB_SWIRL = 13;

  private JLabel mlblIcon;

  public LTabDefault(LTabbedBarPane tbpParent, String strTitle, Icon icon, Object objTab, String strToolTip) {
    super(tbpParent, strTitle, icon, objTab, strToolTip);

    getLabelTitle().setHorizontalAlignment(SwingConstants.CENTER);
  }

  /**
   * Built on first request, so the label exists whichever of initUI, getTabIcon or setTabIcon runs
   * first.
   */
  protected JLabel getLabelIcon() {
    if (mlblIcon == null) {
      mlblIcon = new JLabel();
    }
    return mlblIcon;
  }

  @Override
  public Icon getTabIcon() {
    return getLabelIcon().getIcon();
  }

  /**
   * Both shapes are one-pixel columns of full height at the left or right edge; the boolean does
   * not change the result.
   */
  private Shape getTabShapeLeft(boolean fClose) {
    return new Rectangle(0, 0, 1, getHeight());
  }

  private Shape getTabShapeRight(boolean fClose) {
    return new Rectangle(getWidth() - 1, 0, 1, getHeight());
  }

  @Override
  protected void initUI() {
    setLayout(new BorderLayout(5, 5));
    add(getLabelIcon(), BorderLayout.WEST);
    add(getLabelTitle(), BorderLayout.CENTER);
  }

  @Override
  protected void paintComponentCenter(Graphics2D g2) {
    Paint paint = g2.getPaint();

    // Present tab
    g2.fillRect(1, 0, getWidth() - 2, getHeight() - 1);
    // Unselected tabs get a frame-coloured line along the top row.
    if (!isTabSelected()) {
      g2.setPaint(getColorFrame());
      g2.drawLine(1, 0, getWidth() - 2, 0);
    }

    g2.setPaint(paint);

  }

  @Override
  protected void paintComponentLeft(Graphics2D g2) {
    Paint paint = g2.getPaint();

    // E.g. index 2 with tab 4 selected gets a framed left strip; tab 0 gets one only when it is
    // itself selected.
    if (getTabPane().getSelectedTab() == getTabIndex() || (getTabIndex() > 0 && getTabPane().getSelectedTab() > getTabIndex())) {
      // Mark left border when this tab or a later tab is selected
      g2.setPaint(paint);
      g2.fill(getTabShapeLeft(true));
      g2.setPaint(getColorFrame());
      g2.draw(getTabShapeLeft(false));
    } else {
      // Fill normal background color
      g2.fillRect(0, 0, 1, getHeight() - 1);
    }

    if (!isTabSelected()) {
      g2.setPaint(getColorFrame());
      g2.drawLine(0, 0, 1, 0);
    }

    g2.setPaint(paint);
  }

  @Override
  protected void paintComponentRight(Graphics2D g2) {
    Paint paint = g2.getPaint();

    // Framed when this tab is selected or lies after the selected one, e.g. index 5 with tab 3
    // selected.
    if (getTabPane().getSelectedTab() == getTabIndex() || (getTabPane().getSelectedTab() < getTabIndex())) {
      // Mark right border when this tab or an earlier tab is selected
      g2.setPaint(paint);
      g2.fill(getTabShapeRight(true));
      g2.setPaint(getColorFrame());
      g2.draw(getTabShapeRight(false));
    } else {
      // Fill normal background color
      g2.fillRect(getWidth() - 1, 0, 1, getHeight() - 1);
    }

    if (!isTabSelected()) {
      g2.setPaint(getColorFrame());
      g2.drawLine(getWidth() - 1, 0, getWidth(), 0);
    }

    g2.setPaint(paint);
  }

  @Override
  public void setTabEnabled(boolean fEnabled) {
    // A disabled JLabel shows its disabled icon, which setTabIcon prepares.
    getLabelIcon().setEnabled(fEnabled);

    super.setTabEnabled(fEnabled);
  }

  @Override
  public void setTabIcon(Icon icon) {
    getLabelIcon().setIcon(icon);
    getLabelIcon().setDisabledIcon(LGUtil.getDisabledIcon(this, icon));
    // A null icon hides the label, so BorderLayout gives the title the whole width.
    getLabelIcon().setVisible(icon != null);
  }

}
