/*
 * A non-opaque row panel for a small list, with a title label in grid column 1 and an optional
 * right-hand component in column 2. The list reports the row's position through setRowIndex and
 * its selection through setSelected, and each call triggers a repaint. paintComponent draws a
 * selection fill that is rounded only on the outer edge of the first and last rows, and a grey
 * divider under every other row. setRightComboBox shows the first item in a label sized for the
 * widest item. Listeners for the right side live in their own listener list, and
 * fireRightActionEvent calls them from the most recently added to the first.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

public class DefaultISmallListRenderer extends JPanel implements
	ISmallListRenderer {
	public DefaultISmallListRenderer(ISmallList lst, String strTitle) {
		// This calls JComponent directly because the overriding setOpaque below ignores every
		// call, so this is the only place the panel's opacity is set.
		super.setOpaque(false);

		this.mlst = lst;
		// The arc size is read once here, so later changes to the list's arc size do not reach
		// this renderer.
		miArcSize = mlst.getArcSize();

		setLayout(new GridBagLayout());
		mlbl = new JLabel();
		mcmpRight = null;

		LGUtil.addComp(mlbl, this, 1, 0, 1, 1, GridBagConstraints.NONE, 0, 0,
			new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0d, 1.0d);
		setBorder(new EmptyBorder(5, 13, 5, 13));
		setTitle(strTitle);
	}

	public void addRightActionListener(ActionListener listener) {
		mlistenerListRight.add(ActionListener.class, listener);
	}

	public JLabel createComboBoxLabel(Object[] rgobjItems) {
		JLabel lbl = new JLabel();
		FontMetrics fm = null;
		Dimension dimMax = new Dimension(20, 12);

		lbl.setFont(mfntDetail);
		lbl.setForeground(mclrHL);

		fm = lbl.getFontMetrics(lbl.getFont());
		// The height is line height plus max ascent plus max descent. For example, 16 + 13 + 3
		// gives 32. The width starts at 20 and only grows, to fit the widest item string.
		dimMax.height = fm.getHeight() + fm.getMaxAscent() + fm.getMaxDescent();

		// A null array counts as no items, so the label keeps the 20 by 12 start width and only
		// its height is recomputed.
		int iM = rgobjItems == null ? 0 : rgobjItems.length;
		for (int i = 0; i < iM; i++) {
			dimMax.width = Math.max(dimMax.width,
				fm.stringWidth(rgobjItems[i].toString()));
		}

		lbl.setMinimumSize(dimMax);
		lbl.setPreferredSize(dimMax);

		return lbl;
	}

	protected void fireRightActionEvent(ActionEvent evt) {
		Object[] listeners = mlistenerListRight.getListenerList();

		// EventListenerList stores flat (class, listener) pairs. Stepping back by 2 from the end
		// visits every pair, last added first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(evt);
			}
		}
		listeners = null;
	}

	@Override
	public void paintComponent(Graphics g) {
		Dimension dim = getSize();
		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		if (mfSelected) {
			g2.setColor(mclrBGSelected);

			// The fill is two overlapping pieces: a top piece from y 0 and a bottom piece from y =
			// arc. Only the first row rounds its top and only the last row rounds its bottom, so a
			// middle selected row stays square. With height 30 and arc 10, the top covers y 0 to
			// 19 and the bottom covers y 10 to 39, clipped at the panel edge.
			if (mfFirst) {
				g2.fillRoundRect(0, 0, dim.width - 1, dim.height - 1 - miArcSize,
					miArcSize, miArcSize);
			} else {
				g2.fillRect(0, 0, dim.width - 1, dim.height - 1 - miArcSize);
			}

			if (mfLast) {
				g2.fillRoundRect(0, miArcSize, dim.width - 1, dim.height - 1
					- miArcSize, miArcSize, miArcSize);
			} else {
				g2.fillRect(0, miArcSize, dim.width - 1, dim.height - 1
					- miArcSize);
			}
		}

		// The last row gets no divider, so its rounded bottom is not cut by a straight line.
		if (!mfLast) {
			g2.setColor(Color.gray);
			g2.drawLine(0, dim.height - 1, dim.width - 1, dim.height - 1);
		}
		// This runs after the custom fill. Because the panel is non-opaque, the superclass does
		// not paint a background over that fill.
		super.paintComponent(g);

		dim = null;
	}

	public void removeRightActionListener(ActionListener listener) {
		mlistenerListRight.remove(ActionListener.class, listener);
	}

	public void setHover(boolean f) {
		// An unchanged value returns early to avoid a needless repaint.
		if (mfHover == f) {
			return;
		}

		mfHover = f;
		repaint();
	}

	@Override
	public void setOpaque(boolean f) {
	}

	@Override
	public void setRightComboBox(Object[] rgobjItems, ActionListener listener) {
		// The model keeps all items, but the label shows only the first item's text, or an empty
		// string when there are none.
		mmodRightComboBox = new DefaultComboBoxModel<>(rgobjItems);

		JLabel lblCombo = createComboBoxLabel(rgobjItems);

		lblCombo.setText(rgobjItems == null || rgobjItems.length == 0 ? "" : rgobjItems[0].toString());
		setRightComponent(lblCombo);

		// Each call with a non-null listener registers it again, so calling twice with the same
		// listener makes it fire twice.
		if (listener != null) {
			addRightActionListener(listener);
		}
	}

	@Override
	public void setRightComponent(JComponent cmp) {
		// The previous right component is removed before the new one is stored. Passing null
		// simply clears the column.
		if (this.mcmpRight != null) {
			remove(this.mcmpRight);
		}

		this.mcmpRight = cmp;

		if (this.mcmpRight != null) {
			// The right component goes in column 2, with a 21 px gap from the title, and fills its
			// cell.
			LGUtil.addComp(this.mcmpRight, this, 2, 0, 1, 1,
				GridBagConstraints.BOTH, 0, 0, new Insets(0, 21, 0, 0),
				GridBagConstraints.LINE_START, 1.0d, 1.0d);
		}
	}

	@Override
	public void setRowIndex(int iIndex, boolean fFirst, boolean fLast) {
		miIndex = iIndex;
		this.mfFirst = fFirst;
		this.mfLast = fLast;

		repaint();
	}

	public void setSelected(boolean f) {
		if (mfSelected == f) {
			return;
		}

		mfSelected = f;
		// The title's text colour follows the selection state, using the UI default list colours.
		mlbl.setForeground(mfSelected ? mclrFGSelected : mclrFG);

		repaint();
	}

	public void setTitle(String strTitle) {
		mlbl.setText(strTitle);
	}

	/**
	 * Declared transient, so registered listeners are not serialized with the panel.
	 */
	protected transient EventListenerList mlistenerListRight = new EventListenerList();

	private Color mclrBGSelected = UIManager.getColor("List.selectionBackground");

	private Color mclrFG = UIManager.getColor("List.foreground");

	private Color mclrFGSelected = UIManager.getColor("List.selectionForeground");

	/**
	 * IList.highlightForeground and IList.detailFont are custom UIManager keys. UIManager returns
	 * null for them if they were never installed.
	 */
	private Color mclrHL = UIManager.getColor("IList.highlightForeground");

	private Font mfntDetail = UIManager.getFont("IList.detailFont");

	private ISmallList mlst;

	private int miIndex;

	private boolean mfSelected;

	private boolean mfFirst;

	private boolean mfLast;

	private boolean mfHover;

	private int miArcSize;

	private JLabel mlbl;

	private ComboBoxModel mmodRightComboBox;

	private JComponent mcmpRight;

	private static final long serialVersionUID = 1L;
}
