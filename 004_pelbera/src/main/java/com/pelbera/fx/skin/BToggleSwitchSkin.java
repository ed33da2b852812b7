package com.pelbera.fx.skin;

import com.pelbera.fx.BToggleSwitch;

import impl.org.controlsfx.skin.ToggleSwitchSkin;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;

/**
 * Toggle switch skin whose text label can be given a common width, so that the switches of a
 * group line up (see CommonFXUIUtil.bindToggleWidth).
 */
public class BToggleSwitchSkin extends ToggleSwitchSkin
{
	private Label mlbl;

	public BToggleSwitchSkin(BToggleSwitch control)
	{
		super(control);
		mlbl = findLabel(getChildren());
	}

	private static Label findLabel(java.util.List<Node> lstNode)
	{
		for (Node node : lstNode) {
			if (node instanceof Label)
				return (Label) node;
			if (node instanceof Parent) {
				Label lbl = findLabel(((Parent) node).getChildrenUnmodifiable());
				if (lbl != null)
					return lbl;
			}
		}
		return null;
	}

	/**
	 * The label showing the switch's text.
	 */
	public Label getLabelContainer()
	{
		return mlbl;
	}

	/**
	 * The width the label's text needs.
	 */
	public double getLabelRealPrefWidth()
	{
		return mlbl == null ? 0 : mlbl.prefWidth(-1);
	}

	public void setLabelPrefWidth(double dWidth)
	{
		if (mlbl != null) {
			mlbl.setMinWidth(dWidth);
			mlbl.setPrefWidth(dWidth);
		}
	}
}
