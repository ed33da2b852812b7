package se.obmevo.ui.animation;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

/**
 * A parallel timeline of the tweens of one keyframe, run by an LTweenManager. It hands the
 * tweens on to a parallel Timeline of the tween engine and keeps the keyframe, so the end
 * callback knows which keyframe completed.
 */
public class LAnimationTimeline extends BaseTween<LAnimationTimeline> {

	private LAnimationTimeline(LAnimationKeyframe kf) {
		reset();
		mkf = kf;
		mtimeline = Timeline.createParallel();
	}

	@Override
	public LAnimationTimeline build() {
		mtimeline.build();
		duration = mtimeline.getFullDuration();
		return this;
	}

	@Override
	protected boolean containsTarget(Object target) {
		for (BaseTween<?> tween : mtimeline.getChildren()) {
			if (((Tween) tween).getTarget() == target) return true;
		}
		return false;
	}

	@Override
	protected boolean containsTarget(Object target, int iTweenType) {
		for (BaseTween<?> tween : mtimeline.getChildren()) {
			if (((Tween) tween).getTarget() == target && ((Tween) tween).getType() == iTweenType) return true;
		}
		return false;
	}

	public static LAnimationTimeline createParallel(LAnimationKeyframe kf) {
		return new LAnimationTimeline(kf);
	}

	@Override
	protected void forceEndValues() {
		mtimeline.update(mtimeline.getFullDuration() - mtimeline.getCurrentTime() + 1);
	}

	@Override
	protected void forceStartValues() {
		mtimeline.update(-mtimeline.getCurrentTime() - 1);
	}

	@Override
	public void free() {
		mtimeline.free();
	}

	public LAnimationKeyframe getKeyFrame() {
		return mkf;
	}

	public String getName() {
		return mstrName;
	}

	public LAnimationTimeline push(Tween tween) {
		mtimeline.push(tween);
		return this;
	}

	public void setName(String strName) {
		mstrName = strName;
	}

	@Override
	public LAnimationTimeline start() {
		super.start();
		mtimeline.start();
		return this;
	}

	/**
	 * Adds the timeline to the manager, which starts it.
	 */
	public LAnimationTimeline start(LTweenManager manager) {
		manager.add(this);
		return this;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	protected void updateOverride(int iStep, int iLastStep, boolean fIterationStep, float fDelta) {
		// Leaving the iteration, the children get one more second so each of them reaches its end.
		mtimeline.update(fIterationStep ? fDelta : fDelta + 1);
	}

	private final LAnimationKeyframe mkf;
	private String mstrName;
	private final Timeline mtimeline;
}
