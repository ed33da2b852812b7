package com.pelbera.fx.animations;

import com.pelbera.fx.animation.AnimationType;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Slides the stage in from the right edge of the primary screen and back out.
 */
public class StageSlideAnimation extends AStageAnimation
{
	public StageSlideAnimation(Stage stage)
	{
		super(stage);
	}

	@Override
	protected void apply(Stage stage, double dProgress)
	{
		Rectangle2D rect = Screen.getPrimary().getVisualBounds();
		stage.setX(rect.getMaxX() - stage.getWidth() * dProgress);
	}

	@Override
	public AnimationType getAnimationType()
	{
		return AnimationType.SLIDE;
	}
}
