/*
 * Paints list cells as a label on a transparent panel. It adds a selection fill whose outer
 * corners are rounded only on the first and last rows, a small arrow on hovered unselected rows,
 * and a gray separator under every row but the last. One instance serves all cells:
 * getListCellRendererComponent stores the cell's state in fields that paintComponent then reads.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class IListRenderer extends JPanel implements ListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public IListRenderer()
	{
		this (true);
	}

	public IListRenderer(boolean fSelectionVisible)
	{
		mfSelectionVisible = fSelectionVisible;
		super.setOpaque(false);
		mlbl = new JLabel ();
		setLayout(new BorderLayout ());
		add(mlbl, BorderLayout.CENTER);
		setBorder(new EmptyBorder (5, 13, 5, 31));
	}

	public Component getListCellRendererComponent(JList lst, Object objValue, int iIndex, boolean fSelected, boolean fFocus)
	{
		mlbl.setText((objValue != null) ? objValue.toString() : "");

		// Arc size and hover come only from an IList; for any other list these fields keep
		// whatever values they last had.
		if (lst instanceof IList)
		{
			miArcSize	= ((IList)lst).getArcSize();
			mfHover		= ((IList)lst).getHoverRow() == iIndex;
		}

		mfSelected	= fSelected;
		mfFirst		= iIndex == 0;
		mfLast		= iIndex == lst.getModel().getSize() - 1;
		mlbl.setForeground(!fSelected ? mclrFG : mclrFGSelected);
		setEnabled(lst.isEnabled());
		return this;
	}

	public void paintComponent(Graphics g)
	{
		Dimension	dim = getSize();
		Graphics2D	g2  = (Graphics2D)g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (mfSelected && mfSelectionVisible)
		{
			g2.setColor(mclrBGSelected);

			// The fill is two overlapping bands: the top one is rounded only on the first row, and
			// the bottom one, shifted down by the arc size, only on the last. With height 30 and
			// arc 8 the bands cover 0..21 and 8..29, so middle corners stay square.
			if (mfFirst)
				g2.fillRoundRect(0, 0, dim.width - 1, dim.height - 1 - miArcSize, miArcSize, miArcSize);
			else
				g2.fillRect(0, 0, dim.width - 1, dim.height - 1 - miArcSize);

			if (mfLast)
				g2.fillRoundRect(0, miArcSize, dim.width - 1, dim.height - 1 - miArcSize, miArcSize, miArcSize);
			else
				g2.fillRect(0, miArcSize, dim.width - 1, dim.height - 1 - miArcSize);
		}

		if (isEnabled() && !mfSelected)
		{
			if (mfHover)
			{
				g2.setColor(mclrHL);
				// The two strokes form a right-pointing arrow inside the 31-pixel right inset set
				// in the constructor.
				g2.drawLine(dim.width - 13, dim.height / 2 - 3, dim.width - 8, dim.height / 2);
				g2.drawLine(dim.width - 13, dim.height / 2 + 3, dim.width - 8, dim.height / 2);
			}
		}

		if (!mfLast)
		{
			g2.setColor(Color.gray);
			g2.drawLine(0, dim.height - 1, dim.width - 1, dim.height - 1);
		}

		dim = null;
	}

	public void setEnabled(boolean f)
	{
		super.setEnabled(f);
		// Keeps the label's enabled look in step with the list.
		mlbl.setEnabled(f);
	}

	public void setOpaque(boolean f)
	{
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////// Private Area ///////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////

private Color	mclrBGSelected		= UIManager.getColor("List.selectionBackground");
private Color	mclrFG				= UIManager.getColor("List.foreground");
private Color	mclrFGSelected		= UIManager.getColor("List.selectionForeground");
private Color	mclrHL				= UIManager.getColor("IList.highlightForeground");
private boolean	mfSelected;
private boolean	mfHover;
private boolean	mfFirst;
private boolean	mfLast;
private boolean	mfSelectionVisible;
private int		miArcSize;
private JLabel	mlbl;
}
