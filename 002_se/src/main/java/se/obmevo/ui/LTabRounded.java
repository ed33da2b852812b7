/*
 * Paints a tab whose left and right edges are TAB_SWIRL-pixel strips around a filled middle, each
 * strip either filled flat or drawn as a framed rounded curve. Which edges curve depends on this
 * tab's index against the selected index of the parent pane, so the shape differs on each side of
 * the selected tab. The icon and title sit between the strips.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class LTabRounded extends ATab {

	private static final long 	serialVersionUID 		= 1L;

	// Constants --------------------------------------------------------------------

	protected static final int TAB_SWIRL = 13;

	// Class fields -----------------------------------------------------------------

	private JLabel				mlblIcon;

	// Constructors -----------------------------------------------------------------

	public LTabRounded(LTabbedBarPane tbpParent, String strTitle,
	                   Icon icon, Object objTab, String strToolTip) {
		super(tbpParent, strTitle, icon, objTab, strToolTip);
	}

	// Getters ----------------------------------------------------------------------

	protected JLabel getLabelIcon() {
		if (mlblIcon == null) {
			mlblIcon = new JLabel();
		}
		return mlblIcon;
	}

	public Icon getTabIcon() {
		return getLabelIcon().getIcon();
	}

	protected Shape getTabShapeLeft(boolean fClose) {

		GeneralPath shape = new GeneralPath();

		shape.moveTo(0, 0);

		shape.curveTo(6, 0, 6, 0, 6, 6);
		shape.lineTo(6, getHeight()-6);

		// With fClose the path is closed by a line up to (TAB_SWIRL, 0) so it can be filled;
		// without it, the path is only the visible outline running from the top corner down the
		// curve.
		shape.curveTo(6, getHeight()-1, 6, getHeight()-1, TAB_SWIRL, getHeight()-1);

		if (fClose) {
			shape.lineTo(TAB_SWIRL, 0);
			shape.closePath();
		}

		return shape;

	}

	protected Shape getTabShapeRight(boolean fClose) {

		GeneralPath shape = new GeneralPath();

		shape.moveTo(getWidth()-TAB_SWIRL, getHeight()-1);

		shape.curveTo(getWidth()-6, getHeight()-1, getWidth()-6, getHeight()-1, getWidth()-6, getHeight()-6);
		shape.lineTo(getWidth()-6, 6);

		shape.curveTo(getWidth()-6, 0, getWidth()-6, 0, getWidth(), 0);

		if (fClose) {
			shape.lineTo(getWidth()-TAB_SWIRL, 0);
			shape.closePath();
		}

		return shape;

	}

	protected void initUI() {
		// Side insets equal to TAB_SWIRL keep the labels off the curved strips.
		setBorder(new EmptyBorder(2, TAB_SWIRL, 2, TAB_SWIRL));
		setLayout(new BorderLayout(5, 5));
		add(getLabelIcon(), BorderLayout.WEST);
		add(getLabelTitle(), BorderLayout.CENTER);
	}

	protected void paintComponentCenter(Graphics2D g2) {
		Paint paint = g2.getPaint();

		g2.fillRect(TAB_SWIRL, 0, getWidth()-(2*TAB_SWIRL), getHeight()-1);

		if (!isTabSelected()) {
			g2.setPaint(getColorFrame());
			g2.drawLine(TAB_SWIRL, 0, getWidth()-TAB_SWIRL, 0);
		}

		g2.setPaint(paint);
	}

	protected void paintComponentLeft(Graphics2D g2) {
		Paint paint = g2.getPaint();

		// Curves when this tab is selected, or when the selected tab lies further right and this
		// is not tab 0. Example with tabs 0 to 3 and tab 2 selected: tabs 1 and 2 curve, tabs 0
		// and 3 are filled flat; with no selection (-1) every tab is flat.
		if ((getTabPane().getSelectedTab() != getTabIndex()) && (!((getTabIndex() > 0) && (getTabPane().getSelectedTab() > getTabIndex())))) {
			// Not selected -------------------------------------------

			g2.fillRect(0, 0, TAB_SWIRL, getHeight()-1);

		} else {

			g2.setPaint(paint); g2.fill(getTabShapeLeft(true));
			g2.setPaint(getColorFrame()); g2.draw(getTabShapeLeft(false));

		}

		if (!isTabSelected()) {
			g2.setPaint(getColorFrame());
			g2.drawLine(0, 0, TAB_SWIRL, 0);
		}

		g2.setPaint(paint);
	}

	protected void paintComponentRight(Graphics2D g2) {
		Paint paint = g2.getPaint();

		// Flat only when the selected tab lies further right: with tab 2 of 0 to 3 selected, tabs
		// 2 and 3 curve, and with no selection (-1) every tab curves.
		if ((getTabPane().getSelectedTab() != getTabIndex()) && (getTabPane().getSelectedTab() >= getTabIndex())) {
			// Not selected -------------------------------------------

			g2.fillRect(getWidth()-TAB_SWIRL, 0, TAB_SWIRL, getHeight()-1);

		} else {

			g2.setPaint(paint); g2.fill(getTabShapeRight(true));
			g2.setPaint(getColorFrame()); g2.draw(getTabShapeRight(false));

		}

		if (!isTabSelected()) {
			g2.setPaint(getColorFrame());
			g2.drawLine(getWidth()-TAB_SWIRL, 0, getWidth(), 0);
		}

		g2.setPaint(paint);
	}

	// Setters ----------------------------------------------------------------------

	public void setTabIcon(Icon icon) {
		getLabelIcon().setIcon(icon);
		// BorderLayout skips a hidden label, so a null icon leaves no gap before the title.
		getLabelIcon().setVisible((icon != null));
	}

}
