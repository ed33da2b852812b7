/*
 * Paints a tab with square edges, where each side is a one-pixel column that is either filled or
 * outlined in the frame colour. It uses the same selection tests as the rounded tab, and the
 * middle is filled between the two columns. The title label alone fills the tab, centred.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class LTabSquare extends ATab {

	private static final long 	serialVersionUID 		= 1L;

	// Constructors -----------------------------------------------------------------

	public LTabSquare(LTabbedBarPane tbpParent, String strTitle,
	                   Icon icon, Object objTab, String strToolTip) {
		super(tbpParent, strTitle, icon, objTab, strToolTip);

		getLabelTitle().setHorizontalAlignment(SwingConstants.CENTER);
	}

	private Shape getTabShapeLeft(boolean fClose) {
		return new Rectangle(0, 0, 1, getHeight());
	}

	private Shape getTabShapeRight(boolean fClose) {
		return new Rectangle(getWidth()-1, 0, 1, getHeight());
	}

	protected void initUI() {
		setLayout(new BorderLayout(5, 5));
		add(getLabelTitle(), BorderLayout.CENTER);
	}

	protected void paintComponentCenter(Graphics2D g2) {
		// The paint received is saved and restored at the end, so the frame colour set in between
		// does not carry over to later drawing.
		Paint paint = g2.getPaint();

		g2.fillRect(1, 0, getWidth()-2, getHeight()-1);

		if (!isTabSelected()) {
			g2.setPaint(getColorFrame());
			g2.drawLine(1, 0, getWidth()-2, 0);
		}

		g2.setPaint(paint);
	}

	protected void paintComponentLeft(Graphics2D g2) {
		Paint paint = g2.getPaint();

		// Outlined when this tab is selected, or when the selected tab lies further right and this
		// is not tab 0; otherwise the column is filled flat.
		if ((getTabPane().getSelectedTab() != getTabIndex()) && (!((getTabIndex() > 0) && (getTabPane().getSelectedTab() > getTabIndex())))) {
			// Not selected -------------------------------------------

			g2.fillRect(0, 0, 1, getHeight()-1);

		} else {

			g2.setPaint(paint); g2.fill(getTabShapeLeft(true));
			g2.setPaint(getColorFrame()); g2.draw(getTabShapeLeft(false));

		}

		if (!isTabSelected()) {
			g2.setPaint(getColorFrame());
			g2.drawLine(0, 0, 1, 0);
		}

		g2.setPaint(paint);
	}

	protected void paintComponentRight(Graphics2D g2) {
		Paint paint = g2.getPaint();

		// Outlined unless the selected tab lies further right, so with no selection (-1) every tab
		// outlines its right edge.
		if ((getTabPane().getSelectedTab() != getTabIndex()) && (getTabPane().getSelectedTab() >= getTabIndex())) {
			// Not selected -------------------------------------------

			g2.fillRect(getWidth()-1, 0, 1, getHeight()-1);

		} else {

			g2.setPaint(paint); g2.fill(getTabShapeRight(true));
			g2.setPaint(getColorFrame()); g2.draw(getTabShapeRight(false));

		}

		if (!isTabSelected()) {
			g2.setPaint(getColorFrame());
			g2.drawLine(getWidth()-1, 0, getWidth(), 0);
		}

		g2.setPaint(paint);
	}

}
