/*
 * Animation pane with no border whose preferred size is always zero by zero, usable wherever an
 * empty view is needed.
 */
package se.obmevo.ui.animation;

import java.awt.Dimension;

public class EmptyAnimationPane extends LAnimationPane {
	private static final long serialVersionUID = 1L;



	public EmptyAnimationPane() {
		super();

		setName(															"Empty view"		);
		setBorder															(			null				);
	}



	public Dimension getPreferredSize() {
		return new Dimension												(			0,		0			);
	}

}
