package se.obmevo.ui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * Button that will resize to be the same size as its siblings (if added to them).
 * Implementation with this class is slightly manual. Add siblings yourself.
 * The siblings might later be added to your layout, this class will take care of
 * letting your buttons be the same size as the (listed) siblings.
 * This class will not take any action upon adding the buttons to the layout.
 */
public class LSameSizeButton extends JButton
{
	/** The siblings for this button. */
	private List<LSameSizeButton> mlstSibling;

	/**
	 * Adds a sibling for this button.
	 */
	public void addSibling(LSameSizeButton btn)
	{
		/* Add sibling */
		getSiblings().add(btn);
	}

	/**
	 * Overrides preferred size to make sure the button sizes are the same
	 * across siblings.
	 */
	public Dimension getPreferredSize()
	{
		/** Default dimension. */
		Dimension dim = super.getPreferredSize();

		/* Size equal to largest sibling */
		for(LSameSizeButton btn : getSiblings()) dim.setSize(Math.max(dim.width, btn.getRealPreferredSize().width), Math.max(dim.height, btn.getRealPreferredSize().height));

		/* Exit sub and function */
		return dim;
	}

	/**
	 * Retrieves the real preferred size, this method allows you to get the
	 * defined preferred size.
	 */
	public Dimension getRealPreferredSize()
	{
		// Siblings are asked for this value rather than getPreferredSize. That stops the size
		// lookup from recursing between buttons that list each other.
		return super.getPreferredSize();
	}

	/**
	 * The siblings for this button.
	 */
	public List<LSameSizeButton> getSiblings()
	{
		/* Create list (if needed) */
		if(mlstSibling == null) mlstSibling = new ArrayList<LSameSizeButton>();

		/* Return the list. */
		return mlstSibling;
	}
}
