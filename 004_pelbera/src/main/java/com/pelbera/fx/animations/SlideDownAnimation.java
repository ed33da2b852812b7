/*
 * Animates a Region by sliding it down from one node-height above its place while fading it in,
 * then sliding it back up and fading it out. Each play of the show or dismiss animation builds a
 * fresh Timeline from the node's current height. A SequentialTransition built once and cached
 * plays show and then dismiss, with a caller-chosen pause between them. Each timeline's finish
 * handler sets the showing flag, so isShowing reports the last timeline that completed.
 */
package com.pelbera.fx.animations;

import com.pelbera.fx.animation.AnimationType;
import com.pelbera.fx.animation.PelberaAnimation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.util.Duration;

public class SlideDownAnimation implements PelberaAnimation {
    private SequentialTransition mtransitionSequential;
    private boolean mfShowing;
    private Region mnode;
    public SlideDownAnimation(Region node, Pane pnlContainer) {
        mnode = node;
    }

    private Timeline setupShowAnimation() {
        Timeline tl = new Timeline();
        // Height is read when the timeline is built; if the node has no height yet it is 0 and
        // there is no slide distance. With height 50, translateY runs from -50 to 0 over 400 ms.
        double dHeight = mnode.getHeight();

        KeyFrame frame1 = new KeyFrame(
                Duration.ZERO,
                new KeyValue(mnode.translateYProperty(), -dHeight)
        );
        KeyFrame frame2 = new KeyFrame(
                Duration.millis(400),
                new KeyValue(mnode.translateYProperty(), 0)
        );
        tl.getKeyFrames().addAll(frame1, frame2);

        // Opacity goes from 0 to 1 within 200 ms, so the fade ends halfway through the 400 ms
        // slide.
        KeyValue kvOpacity = new KeyValue(mnode.opacityProperty(), 0.0);
        KeyFrame frame3 = new KeyFrame(
                Duration.ZERO,
                kvOpacity
        );
        KeyValue kvOpacity2 = new KeyValue(mnode.opacityProperty(), 1.0);
        KeyFrame frame4 = new KeyFrame(
                Duration.millis(200),
                kvOpacity2
        );
        tl.getKeyFrames().addAll(frame3, frame4);

        // The flag changes only after the whole timeline finishes, not when it starts.
        tl.setOnFinished((ae) -> {
            mfShowing = true;
        });
        return tl;
    }

    private Timeline setupDismissAnimation() {
        Timeline tl = new Timeline();
        double dHeight = mnode.getHeight();

        // No frame at time zero, so the slide and fade start from the node's current translateY
        // and opacity. The slide ends at 400 ms but the fade runs to 2000 ms, so dismissal takes
        // two seconds.
        KeyFrame frame = new KeyFrame(
                Duration.millis(400),
                new KeyValue(mnode.translateYProperty(), -dHeight)
        );
        KeyFrame frame2 = new KeyFrame(
                Duration.millis(2000),
                new KeyValue(mnode.opacityProperty(), 0.0)
        );
        tl.getKeyFrames().addAll(frame, frame2);

        tl.setOnFinished((ae) -> {
            mfShowing = false;
        });
        return tl;
    }

    @Override
    public AnimationType getAnimationType() {
        return AnimationType.SLIDE;
    }

    private Timeline getTimelineDismiss() {
        return setupDismissAnimation();
    }

    private Timeline getTimelineShow() {
        return setupShowAnimation();
    }

    /**
     * Built only on first use, so this sequence keeps the height measured at that moment. Later
     * size changes reach only playShowAnimation and playDismissAnimation.
     */
    private SequentialTransition getTransitionSequential() {

        if (mtransitionSequential == null) {
            mtransitionSequential = new SequentialTransition(getTimelineShow(), getTimelineDismiss());
        }
        return mtransitionSequential;
    }

    @Override
    public void playSequential(Duration dismissDelay) {
        // Child 1 is the dismiss timeline, so the delay is how long the node stays shown before it
        // hides.
        getTransitionSequential().getChildren().get(1).setDelay(dismissDelay);
        getTransitionSequential().play();
    }

    @Override
    public void playShowAnimation() {
        getTimelineShow().play();
    }

    @Override
    public void playDismissAnimation() {
        getTimelineDismiss().play();
    }

    @Override
    public boolean isShowing() {
        return mfShowing;
    }
}
