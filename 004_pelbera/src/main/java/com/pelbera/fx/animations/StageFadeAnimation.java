package com.pelbera.fx.animations;

import com.pelbera.fx.animation.AnimationType;

import javafx.stage.Stage;

/**
 * Fades the stage in and out.
 */
public class StageFadeAnimation extends AStageAnimation
{
	public StageFadeAnimation(Stage stage)
	{
		super(stage);
	}

	@Override
	protected void apply(Stage stage, double dProgress)
	{
		stage.setOpacity(dProgress);
	}

	@Override
	public AnimationType getAnimationType()
	{
		return AnimationType.FADE;
	}
}
