package com.pelbera.fx.animations;

import com.pelbera.fx.animation.AnimationType;

import javafx.scene.Parent;
import javafx.stage.Stage;

/**
 * Pops the stage's content up from a point to its full size and back.
 */
public class StagePopupAnimation extends AStageAnimation
{
	public StagePopupAnimation(Stage stage)
	{
		super(stage);
	}

	@Override
	protected void apply(Stage stage, double dProgress)
	{
		Parent root = stage.getScene() == null ? null : stage.getScene().getRoot();
		if (root != null) {
			root.setScaleX(dProgress);
			root.setScaleY(dProgress);
		}
	}

	@Override
	public AnimationType getAnimationType()
	{
		return AnimationType.POPUP;
	}
}
