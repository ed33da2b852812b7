package se.obmevo.ui;

import javax.swing.Icon;

/**
 * Icon button drawn as a segment of a segmented button group ("first", "middle", "last"), or as a
 * segmented button of its own ("only").
 */
public class LIconButton extends LSegmentButton
{
	private static final long serialVersionUID = 1L;

	/**
	 * A single icon button.
	 * 
	 * @param icon icon
	 */
	public LIconButton(Icon icon)
	{
		this(icon, "only");
	}

	/**
	 * @param icon icon
	 * @param strSegment segment position
	 */
	public LIconButton(Icon icon, String strSegment)
	{
		super(icon, strSegment);
	}
}
