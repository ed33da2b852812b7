package com.pelbera.fx.animations;

import com.pelbera.fx.animation.PelberaAnimation;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Shows and dismisses a stage: the subclass builds the two animations over a 0..1 progress value
 * that it applies to the stage; the stage is hidden when the dismiss animation ends.
 */
public abstract class AStageAnimation implements PelberaAnimation
{
	protected static final Duration DURATION = Duration.millis(400);

	private Stage mstage;
	private boolean mfShowing;
	private DoubleProperty mpropProgress;
	private Animation manimationCurrent;

	public AStageAnimation(Stage stage)
	{
		mstage = stage;
	}

	/**
	 * Applies the progress (0 hidden, 1 shown) to the stage.
	 */
	protected abstract void apply(Stage stage, double dProgress);

	protected Animation createAnimation(double dTo)
	{
		return new Timeline(new KeyFrame(DURATION, new KeyValue(progressProperty(), dTo)));
	}

	private Animation createShow()
	{
		Animation anim = createAnimation(1);
		anim.setOnFinished(evt -> mfShowing = true);
		return anim;
	}

	private Animation createDismiss()
	{
		Animation anim = createAnimation(0);
		anim.setOnFinished(evt -> {
			mfShowing = false;
			mstage.hide();
		});
		return anim;
	}

	protected Stage getStage()
	{
		return mstage;
	}

	private void play(Animation anim)
	{
		if (manimationCurrent != null)
			manimationCurrent.stop();
		manimationCurrent = anim;
		anim.play();
	}

	protected DoubleProperty progressProperty()
	{
		if (mpropProgress == null) {
			mpropProgress = new SimpleDoubleProperty(this, "progress", 0);
			mpropProgress.addListener((observable, oldValue, newValue) -> apply(mstage, newValue.doubleValue()));
		}
		return mpropProgress;
	}

	@Override
	public void playSequential(Duration dismissDelay)
	{
		mfShowing = true;
		play(new SequentialTransition(createShow(), new PauseTransition(dismissDelay), createDismiss()));
	}

	@Override
	public void playShowAnimation()
	{
		mfShowing = true;
		play(createShow());
	}

	@Override
	public void playDismissAnimation()
	{
		play(createDismiss());
	}

	@Override
	public boolean isShowing()
	{
		return mfShowing;
	}
}
