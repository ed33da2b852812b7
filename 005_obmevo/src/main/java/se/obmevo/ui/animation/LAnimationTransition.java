/*
 * Plays queued keyframes on an LAnimationContainerPane one after another. push appends keyframes
 * and play starts the one at the current index, using the preceding keyframe as its starting
 * point. tween builds one parallel timeline per keyframe, with a tween for each component whose
 * bounds or opacity differ from its target tile. The timeline's end callback fixes the layout,
 * adds and removes components, advances the index and either starts the next keyframe or clears
 * the container's playing flag. Access to the keyframe list is synchronized on the list itself.
 */
package se.obmevo.ui.animation;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.ui.animation.layout.Tile;

/**
 * Represents a list of keyframes being accumulated during a specific transaction and handles the timeline of a
 * transacted animation.
 *
 */
public class LAnimationTransition {
	public LAnimationTransition(LAnimationContainerPane cmp, LTweenManager tweenManager, String strName) {
		mcmp = cmp;
		mmgrTween = tweenManager;
		setName(strName);
		setCurrentKeyFrameIndex(0);
	}

	/**
	 * Returns true only when x, y, width and height all equal the tile's values exactly.
	 */
	private boolean checkTile(Component c, Tile tile) {
		boolean fOk = true;

		if (c.getBounds().x != tile.x) {
			fOk = false;
		}

		if (c.getBounds().y != tile.y) {
			fOk = false;
		}

		if (c.getBounds().width != tile.getWidth()) {
			fOk = false;
		}

		if (c.getBounds().height != tile.getHeight()) {
			fOk = false;
		}
		return fOk;
	}

	private LAnimationContainerPane getAnimationComponent() {
		return mcmp;
	}

	private int getCurrentKeyFrameIndex() {
		return miCurrentKeyframe;
	}

	/**
	 * Created once and never replaced, so every synchronized block locks the same list instance.
	 */
	private List<LAnimationKeyframe> getKeyFrames() {
		if (mlstFrame == null) {
			mlstFrame = new ArrayList<LAnimationKeyframe>();
		}
		return mlstFrame;
	}

	/**
	 * Returns the name of a transition. If no name has been set the class name is used.
	 *
	 * @return the name of the transition
	 */
	public String getName() {
		return mstrName == null ? getClass().getName() : mstrName;
	}

	private LTweenManager getTweenManager() {
		return mmgrTween;
	}

	/**
	 * Kills any earlier timeline first, so each transition drives at most one timeline; a
	 * transition named "intro" gets the timeline name "Timeline(intro)".
	 */
	private LAnimationTimeline initializeTimeline(LAnimationKeyframe kf) {
		if (mTimeline != null) {
			mTimeline.kill();
		}
		mTimeline = LAnimationTimeline.createParallel(kf);
		mTimeline.setName(new StringBuilder("Timeline(").append(getName()).append(")").toString());
		return mTimeline;
	}

	public boolean play() {
		// A running animation is stopped, not waited for, before the current keyframe is replayed.
		if (getAnimationComponent().isAnimationPlaying()) {
			mTimeline.kill();
			getAnimationComponent().setAnimationPlaying(false);
		}

		if (!getAnimationComponent().isAnimationPlaying()) {
			synchronized (getKeyFrames()) {
				// At index 0 the starting point is a keyframe built from the container's current
				// configuration; with an empty list, get throws IndexOutOfBoundsException.
				int iKF = getCurrentKeyFrameIndex();

				play(getKeyFrames().get(iKF), iKF > 0 ? getKeyFrames().get(iKF - 1)
						: new LAnimationKeyframe(getAnimationComponent().getCurrentConfiguration(), 0f, "Init animation"));
			}
			return true;
		}
		return false;
	}

	private void play(LAnimationKeyframe kf, LAnimationKeyframe previousKf) {
		// The configuration is switched to the target before tweening, while the components still
		// sit at their old bounds.
		getAnimationComponent().setCurrentConfiguration(kf.getCfg());
		try {
			// If initialization fails, the error is printed and the keyframe still plays.
			kf.initialize(previousKf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getAnimationComponent().setAnimationPlaying(true);
		tween(kf);
	}

	/**
	 * Returns this so that calls to push can be chained.
	 */
	public LAnimationTransition push(LAnimationKeyframe kf) {
		synchronized (getKeyFrames()) {
			getKeyFrames().add(kf);
		}
		return this;
	}

	private void setCurrentKeyFrameIndex(int iIndex) {
		miCurrentKeyframe = iIndex;
	}

	/**
	 * Sets the name of a transition
	 *
	 * @param strName
	 */
	public void setName(String strName) {
		mstrName = strName;
	}

	@Override
	public String toString() {
		return getName();
	}

	private void tween(LAnimationKeyframe kf) {
		LAnimationTimeline timeline = initializeTimeline(kf);

		for (Component c : kf.getCmps()) {
			try {

				if (!LAnimation.isAnimationComponent(c)) {
					continue;
				}

				Tile t = kf.getTarget(c);

				// Each difference is current minus target; a nonzero value in a group marks that
				// group for animation.
				int dx = c.getX() - t.x;
				int dy = c.getY() - t.y;
				int dw = c.getWidth() - t.getWidth();
				int dh = c.getHeight() - t.getHeight();
				// A negative target opacity turns off the opacity animation. A component that is
				// not an IAnimationComponent compares the target with itself, giving 0. For
				// example, current 1.0 and target 0.25 give 0.75, so opacity is animated.
				float dOpacity = t.getOpacity() < 0f ? 0f
						: (c instanceof IAnimationComponent ? ((IAnimationComponent) c).getOpacity() : t.getOpacity())
								- t.getOpacity();

				boolean animXY = dx != 0 || dy != 0;
				boolean animWH = dw != 0 || dh != 0;
				boolean animOpacity = dOpacity != 0L;
				float duration = kf.getDuration();

				// the tween type selects which of x, y, width, height and opacity are animated
				if (animXY && animWH && animOpacity) {
					// Each branch passes targets in the order x, y, width, height, opacity and
					// leaves out unchanged groups; a component with no difference gets no tween.
					timeline.push(Tween.to(c, 15, duration)
							.target(t.x, t.y, t.getWidth(), t.getHeight(), t.getOpacity()).delay(kf.getDelay(c)));

				} else if (animXY && animWH) {
					timeline.push(Tween.to(c, 7, duration)
							.target(t.x, t.y, t.getWidth(), t.getHeight()).delay(kf.getDelay(c)));

				} else if (animXY && animOpacity) {

					timeline.push(Tween.to(c, 11, duration).target(t.x, t.y, t.getOpacity())
							.delay(kf.getDelay(c)));

				} else if (animXY) {
					timeline.push(Tween.to(c, 3, duration).target(t.x, t.y)
							.delay(kf.getDelay(c)));

				} else if (animWH && animOpacity) {
					timeline.push(Tween.to(c, 14, duration)
							.target(t.getWidth(), t.getHeight(), t.getOpacity()).delay(kf.getDelay(c)));

				} else if (animWH) {
					timeline.push(Tween.to(c, 6, duration).target(t.getWidth(), t.getHeight())
							.delay(kf.getDelay(c)));

				} else if (animOpacity) {
					timeline.push(Tween.to(c, 8, duration).target(t.getOpacity())
							.delay(kf.getDelay(c)));
				}
			} catch (Throwable t) {
				// A failure on one component is printed, and the remaining components are still
				// tweened.
				t.printStackTrace();
			}
		}

		// register a callback at the end of the timeline.
		timeline.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// The keyframe is read from the finished timeline itself, because the field may
				// already refer to a newer timeline.
				LAnimationTimeline timeline = (LAnimationTimeline) source;

				// layout components
				for (Component c : timeline.getKeyFrame().getCmpsToRelayoutAfterTransition()) {
					// Only components whose bounds differ from their tile are removed and added
					// again with the tile's constraint.
					if (!checkTile(c, timeline.getKeyFrame().getCfg().getTile(c))) {
						try {
							getAnimationComponent().remove(c);
							getAnimationComponent()
									.add(c, timeline.getKeyFrame().getCfg().getTile(c).getConstraint());
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}

				// add components
				for (Component c : timeline.getKeyFrame().getCmpsToAddAfterTransition()) {
					try {
						// Skips components that are already children of the container, so none is
						// added twice.
						if (c.getParent() == null
								|| !c.getParent().equals(getAnimationComponent())) {
							getAnimationComponent().add(c, timeline.getKeyFrame().getCfg().getTile(c).getConstraint());
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}

				// remove components
				for (Component c : timeline.getKeyFrame().getCmpsToRemoveAfterTransition()) {
					try {
						getAnimationComponent().remove(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// prepare next transition
				synchronized (getKeyFrames()) {
					setCurrentKeyFrameIndex(getCurrentKeyFrameIndex() + 1);
					// For example, when the keyframe at index 1 ends, the index becomes 2, the
					// first keyframe is dropped and the index goes back to 1. The finished
					// keyframe is then at 0 and becomes the previous keyframe of the next one.
					while (getCurrentKeyFrameIndex() >= 2) {
						getKeyFrames().remove(0);
						setCurrentKeyFrameIndex(getCurrentKeyFrameIndex() - 1);
					}
					if (getCurrentKeyFrameIndex() < getKeyFrames().size()) {
						play(getKeyFrames().get(getCurrentKeyFrameIndex()),
								getKeyFrames().get(getCurrentKeyFrameIndex() - 1));
					} else {
						getAnimationComponent().setAnimationPlaying(false);
					}
				}

				// The keyframe's own callback runs after the next keyframe has already been
				// started.
				if (timeline.getKeyFrame().getCallback() != null) {
					timeline.getKeyFrame().getCallback().done();
				}
			}
		});
		// start the timeline.
		timeline.start(getTweenManager());
	}

	private final LAnimationContainerPane mcmp;
	/**
	 * Starts at 0, changes only in the end callback, and stays at 1 after the first keyframe
	 * finishes.
	 */
	private int miCurrentKeyframe;
	private List<LAnimationKeyframe> mlstFrame;
	private final LTweenManager mmgrTween;
	private String mstrName;
	private LAnimationTimeline mTimeline;

}
