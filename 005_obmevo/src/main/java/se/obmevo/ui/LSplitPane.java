package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;

/**
 * Split pane with a left (top) and a right (bottom) component, built on <code>JXMultiSplitPane</code>.
 *
 */
public class LSplitPane extends JXMultiSplitPane {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor. 
	 * @param iSplitOrientation 1 for a horizontal split, any other value for a vertical split
	 */
	public LSplitPane(int iSplitOrientation, JComponent cmpLeft, JComponent cmpRight) {

		// The layout model must be installed before the children are added, because add uses the
		// "left" and "right" names of the leaves.
		setLayout(getLayoutSplit());
		addMouseListener(getListenerDividerChange());
		setDividerSize(5);
		setOrientation(iSplitOrientation);
		setLeftComponent(cmpLeft);
		setRightComponent(cmpRight);
		
		setDividerPainter(new JXMultiSplitPane.DividerPainter() {

			@Override
			protected void doPaint(Graphics2D g, MultiSplitLayout.Divider object, int width, int height) {

				g.setColor(UIManager.getColor("DividerColor"));
				g.fillRect(0, 0, width, height);
			}
			
		});
		// The constraint names must match the leaf names in getSplit, or the layout cannot place
		// the panels.
		add(getPaneLeft(), "left");
		add(getPaneRight(), "right");
	}
	
	private MultiSplitLayout.Divider mdivider;

	private int miDividerLocation = -1;
	
	private MouseListener mlistenerDivider;
	
	private MultiSplitLayout mlayoutSplit;
	
	private int miOrientation = 1;
	
	private MultiSplitLayout.Split msplit;
	
	private LPanel mpnlLeft, mpnlRight;
	
	private Component mcmpLeft, mcmpRight;
	
	
	private MultiSplitLayout.Split getSplit() {
		
		if (msplit == null) {
			msplit = new MultiSplitLayout.Split();
			// Orientation 1 lays the children out in a row, left to right; any other value stacks
			// them top to bottom.
			msplit.setRowLayout(getOrientation() == 1);
			msplit.setChildren(new MultiSplitLayout.Node[] {
					new MultiSplitLayout.Leaf("left"),
					getDivider(),
					new MultiSplitLayout.Leaf("right")
			});
		}
		return msplit;
	}
	
	
	/**
	 * The right side takes the remaining space along the split axis. For a width of 500, a divider
	 * of 5 and a left width of 200 the right width is 295.
	 */
	private Dimension getRightDimension() {
		
		if (getOrientation() == 1)
			return new Dimension(getWidth() - getDividerSize() - getLeftDimension().width, getComponent(1).getHeight());
		else
			return new Dimension(getComponent(1).getWidth(), getHeight() - getDividerSize() - getLeftDimension().height);
	}
	
	

	private MouseListener getListenerDividerChange() {

		if (mlistenerDivider == null) {
			mlistenerDivider = new MouseAdapter() {
	
				@Override
				public void mouseReleased(MouseEvent evt) {

					// The current divider location along the split axis is reported as the new
					// location.
					int iLocation = getDividerLocation();
					
					// The old value -1 is passed so the event is fired even when the location
					// repeats.
					firePropertyChange("dividerLocationManual", -1, iLocation);
					firePropertyChange("dividerLocation", -1, iLocation);
					
				}

			};
		}
		return mlistenerDivider;
				
	}

	
	private MultiSplitLayout getLayoutSplit() {

		if (mlayoutSplit == null) {
			mlayoutSplit = new MultiSplitLayout();
			mlayoutSplit.setModel(getSplit());
		}
		return mlayoutSplit;
	}
	
	
	private LPanel getPaneRight() {
		
		if (mpnlRight == null) {
			mpnlRight = new LPanel() {

				private static final long serialVersionUID = 1L;
				@Override
				public Dimension getPreferredSize() {
					return getRightDimension();
				}
			};
			mpnlRight.setLayout(new BorderLayout());
		}
		return mpnlRight;
	}

	
	private MultiSplitLayout.Divider getDivider() {
		
		if (mdivider == null) 
			mdivider = new MultiSplitLayout.Divider();
		
		return mdivider;
	}
	
	
	/**
	 * @return component as set by {@link #setLeftComponent(Component)} or <code>null</code>
	 */
	public Component getLeftComponent() {
		return mcmpLeft;
	}

	
	/**
	 * Sets the component to render on the left or top side depending on the orientation.
	 * @param cmp the component to show
	 */
	public void setLeftComponent(Component cmp) {

		mcmpLeft = cmp;
		getPaneLeft().removeAll();
		getPaneLeft().add(getLeftComponent(), BorderLayout.CENTER);
	}

	
	/**
	 * @return component as set by {@link #setRightComponent(Component)} or <code>null</code>
	 */
	public Component getRightComponent() {
		return mcmpRight;
	}
	
	
	/**
	 * @return location of the divider
	 */
	public int getDividerLocation() {
		// The divider location is the current width or height of the left panel, not the stored
		// value, so it is 0 until the pane has been laid out.
		return getOrientation() == 1 
				? getComponent(0).getWidth() 
				: getComponent(0).getHeight();
	}
	
	
	/**
	 * Set the location of the divider. If set to -1 no initial location is available.
	 * @param iNewValue location of the divider, distance in pixels to the top/left edge of the pane (or -1)
	 */
	public void setDividerLocation(int iNewValue) {

		// Setting the same location again does nothing and fires no event.
		if (miDividerLocation == iNewValue) 
			return;
		
		miDividerLocation = iNewValue;
		revalidate();
		repaint();
		// Passing -1 as the old value makes the event fire for every real change.
		firePropertyChange("dividerLocation", -1, iNewValue);
	}

	
	/**
	 * Set the orientation for the split pane.
	 * @param iOrientation 1 for a horizontal split, any other value for a vertical split
	 */
	public void setOrientation(int iOrientation) {

		// The orientation is only stored and the split model updated; no layout refresh is
		// requested here.
		if (iOrientation == getOrientation())
			return;

		miOrientation = iOrientation;
		getSplit().setRowLayout(getOrientation() == 1);
	}
	
	
	/**
	 * @return 1 for a horizontal split, otherwise a vertical split
	 */
	public int getOrientation() {
		return miOrientation;
	}
	

	private Dimension getLeftDimension() {
		
		if (getOrientation() == 1)
			return new Dimension(miDividerLocation < 0 ? getComponent(0).getWidth() : miDividerLocation, getComponent(0).getHeight());
		else
			return new Dimension(getComponent(0).getWidth(), miDividerLocation < 0 ? getComponent(0).getHeight() : miDividerLocation);
	}


	private LPanel getPaneLeft() {
		
		if (mpnlLeft == null) {
			mpnlLeft = new LPanel() {

				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getPreferredSize() {
					return getLeftDimension();
				}
			};
			mpnlLeft.setLayout(new BorderLayout());
		}
		return mpnlLeft;
	}
	

	public void setRightComponent(Component cmp) {

		mcmpRight = cmp;
		getPaneRight().removeAll();
		getPaneRight().add(getRightComponent(), BorderLayout.CENTER);
	}
	
}
