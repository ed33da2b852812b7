/*
 * Shows five counters in a row (queue, processing, ok, ignored, error), each with a 16 pixel
 * circular icon; callers update them by setting label text through the getters. Four are
 * TransitionLabels, each given a 150 ms scale pulse as its text-change transition. The processing
 * label is a plain Label whose text listener spins its icon continuously while the parsed count is
 * non-zero and stops it upright at zero. Each label getter assigns its field before asking for its
 * transition, and the transition getter calls the label getter back, so that order is what stops
 * the two getters from recursing.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.TransitionLabel;

import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.beans.InvalidationListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

/**
 * Displays statistics for a station
 *
 */
public class WorkflowStatePane extends HBox
{
	public WorkflowStatePane()
	{
		setAlignment(Pos.CENTER_LEFT);
		getStyleClass().add("station-statistic");
		// The children are added left to right in this order: queue, processing, ok, ignored,
		// error.
		getChildren().addAll(getLabelCountQueue(), getLabelCountProcessing(), getLabelCountOk(), getLabelCountError(), getLabelCountIgnored());
	}
	
	public Label getLabelCountError()
	{
		if (mlblError == null)
		{
			// The field is set before getTransitionError runs, because that getter calls
			// getLabelCountError and must get this same instance back.
			mlblError = new TransitionLabel("");
			mlblError.setTextChangeTransition(getTransitionError());
			mlblError.getStyleClass().add("count-label-error");
			mlblError.setGraphic(PelberaFXUtil.createCircleIconPane(16, "icon-bordered", "error"));
		}
		return mlblError;
	}
	
	public Label getLabelCountIgnored()
	{
		if (mlblIgnored == null)
		{
			mlblIgnored = new TransitionLabel("");
			mlblIgnored.setTextChangeTransition(getTransitionIgnored());
			mlblIgnored.getStyleClass().add("count-label-timeout");
			mlblIgnored.setGraphic(PelberaFXUtil.createCircleIconPane(16, "icon-bordered", "ignored"));
		}
		return mlblIgnored;
	}

	public TransitionLabel getLabelCountOk()
	{
		if (mlblOk == null)
		{
			mlblOk = new TransitionLabel("");
			mlblOk.setTextChangeTransition(getTransitionOk());
			mlblOk.getStyleClass().add("count-label-ok");
			mlblOk.setGraphic(PelberaFXUtil.createCircleIconPane(16, "icon-bordered", "ok"));
		}
		return mlblOk;
	}

	public Label getLabelCountProcessing()
	{
		if (mlblProcessing == null)
		{
			mlblProcessing = new Label();
			mlblProcessing.textProperty().addListener((InvalidationListener)(observable) -> {
				int iProcessing = 0;
				try
				{
					// Empty or non-numeric text counts as 0, so the initial blank label never
					// starts the spin.
					iProcessing = Integer.parseInt(mlblProcessing.getText());
				}
				catch (Exception ex){}
				if (iProcessing == 0)
				{
					getTransitionProcessing().stop();
					// Stopping leaves the icon at whatever angle it had reached, so the rotation
					// is reset to upright.
					mlblProcessing.getGraphic().setRotate(0);
				}
				else
				{
					// Each change to a non-zero value restarts the turn from 0 degrees; for
					// example, going from "3" to "4" restarts it.
					getTransitionProcessing().playFromStart();
				}
			});
			mlblProcessing.getStyleClass().add("count-label-processing");
			// The graphic must exist before the first text change, because the rotation is created
			// lazily then and targets getGraphic().
			mlblProcessing.setGraphic(PelberaFXUtil.createCircleIconPane(16, "processing"));
		}
		return mlblProcessing;
	}
	
	public Label getLabelCountQueue()
	{
		if (mlblQueue == null)
		{
			mlblQueue = new TransitionLabel("");
			mlblQueue.setTextChangeTransition(getTransitionQueue());
			mlblQueue.getStyleClass().add("count-label-queue");
			mlblQueue.setGraphic(PelberaFXUtil.createCircleIconPane(16, "queue"));
		}
		return mlblQueue;
	}
	
	
	protected ScaleTransition getTransitionError()
	{
		if (mtransitionError == null)
		{
			mtransitionError = new ScaleTransition(Duration.millis(150), getLabelCountError());
			mtransitionError.setToX(SCALE_FACTOR);
			mtransitionError.setToY(SCALE_FACTOR);
			mtransitionError.setToZ(SCALE_FACTOR);
			// Two cycles with auto-reverse grow the label to SCALE_FACTOR in 150 ms and shrink it
			// back in 150 ms, 300 ms in all.
			mtransitionError.setCycleCount(2);
			mtransitionError.setAutoReverse(true);
		}
		return mtransitionError;
	}
	
	protected ScaleTransition getTransitionIgnored()
	{
		if (mtransitionIgnored == null)
		{
			mtransitionIgnored = new ScaleTransition(Duration.millis(150), getLabelCountIgnored());
			mtransitionIgnored.setToX(SCALE_FACTOR);
			mtransitionIgnored.setToY(SCALE_FACTOR);
			mtransitionIgnored.setToZ(SCALE_FACTOR);
			mtransitionIgnored.setCycleCount(2);
			mtransitionIgnored.setAutoReverse(true);
		}
		return mtransitionIgnored;
	}
	
	protected ScaleTransition getTransitionOk()
	{
		if (mtransitionOk == null)
		{
			mtransitionOk = new ScaleTransition(Duration.millis(150), getLabelCountOk());
			mtransitionOk.setToX(SCALE_FACTOR);
			mtransitionOk.setToY(SCALE_FACTOR);
			mtransitionOk.setToZ(SCALE_FACTOR);
			mtransitionOk.setCycleCount(2);
			mtransitionOk.setAutoReverse(true);
		}
		return mtransitionOk;
	}
	
	/**
	 * @return Transition used to indicate the processing count is non-zero.
	 */
	protected RotateTransition getTransitionProcessing()
	{
		if (mtransitionProcessing == null)
		{
			mtransitionProcessing = new RotateTransition(Duration.millis(1000), getLabelCountProcessing().getGraphic());
			mtransitionProcessing.setFromAngle(0);
			mtransitionProcessing.setToAngle(360);
			// A cycle count of -1 equals Animation.INDEFINITE, so the icon turns once per second
			// until it is stopped.
			mtransitionProcessing.setCycleCount(-1);
		}
		return mtransitionProcessing;
	}
	
	protected ScaleTransition getTransitionQueue()
	{
		if (mtransitionQueue == null)
		{
			mtransitionQueue = new ScaleTransition(Duration.millis(150), getLabelCountQueue());
			mtransitionQueue.setToX(SCALE_FACTOR);
			mtransitionQueue.setToY(SCALE_FACTOR);
			mtransitionQueue.setToZ(SCALE_FACTOR);
			mtransitionQueue.setCycleCount(2);
			mtransitionQueue.setAutoReverse(true);
		}
		return mtransitionQueue;
	}

	/**
	 * All four scale pulses share this factor, so they peak at 1.5 times the normal size.
	 */
	private static double SCALE_FACTOR = 1.5;
	
	private TransitionLabel mlblQueue;
	private Label mlblProcessing;
	private TransitionLabel mlblOk;
	private TransitionLabel mlblIgnored;
	private TransitionLabel mlblError;
	
	private RotateTransition mtransitionProcessing;
	private ScaleTransition mtransitionOk;
	private ScaleTransition mtransitionError;
	private ScaleTransition mtransitionQueue;
	private ScaleTransition mtransitionIgnored;
	
}
