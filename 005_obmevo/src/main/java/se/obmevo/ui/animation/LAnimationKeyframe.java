package se.obmevo.ui.animation;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.obmevo.ui.animation.layout.Tile;

/**
 * One step of a transition: the configuration to reach, how long it takes, the sides components
 * enter from or leave to, and a callback run when the step is done.
 */
public class LAnimationKeyframe {

	/**
	 * Called when the keyframe's transition has completed.
	 */
	public interface Callback {
		public void done();
	}

	public LAnimationKeyframe(LAnimationConfiguration cfg, float fDuration, String strName) {
		mcfg = cfg;
		mfDuration = fDuration;
		mstrName = strName;
	}

	public Callback getCallback() {
		return mcallback;
	}

	public LAnimationConfiguration getCfg() {
		return mcfg;
	}

	/**
	 * Components tweened in this keyframe: those of the configuration and those leaving towards an
	 * end side.
	 */
	public List<Component> getCmps() {
		return mlstCmp;
	}

	public List<Component> getCmpsToAddAfterTransition() {
		return mlstAdd;
	}

	public List<Component> getCmpsToRelayoutAfterTransition() {
		return mlstRelayout;
	}

	public List<Component> getCmpsToRemoveAfterTransition() {
		return mlstRemove;
	}

	/**
	 * All components of a keyframe start together.
	 */
	public float getDelay(Component c) {
		return 0f;
	}

	public float getDuration() {
		return mfDuration;
	}

	/**
	 * Bounds of a tile just outside the container on the given side, keeping the size of r.
	 */
	private Tile getSideTile(LAnimationSide side, Rectangle r) {
		Tile t = new Tile();
		t.x = r.x;
		t.y = r.y;
		t.w = r.width;
		t.h = r.height;
		switch (side) {
		case LEFT:		t.x = -r.width;							break;
		case RIGHT:		t.x = getCfg().getContainer().getWidth();	break;
		case TOP:		t.y = -r.height;						break;
		case BOTTOM:	t.y = getCfg().getContainer().getHeight();	break;
		default:												break;
		}
		return t;
	}

	public Tile getTarget(Component c) {
		return mmapTarget.get(c);
	}

	/**
	 * Lays out the configuration and prepares the components: new ones are put at their start
	 * side (or their tile) and added, components of the previous configuration that are not in
	 * this one are tweened to their end side (if any) and removed after the transition.
	 */
	void initialize(LAnimationKeyframe kfPrevious) {
		LAnimationContainerPane cnt = getCfg().getContainer();
		mlstCmp.clear();
		mlstAdd.clear();
		mlstRelayout.clear();
		mlstRemove.clear();
		mmapTarget.clear();

		getCfg().placeAndRoute();
		for (Component c : getCfg().getCmps()) {
			Tile t = getCfg().getTile(c);
			mmapTarget.put(c, t);
			mlstCmp.add(c);
			if (c.getParent() != cnt) {
				Tile tStart = mmapStartSide.containsKey(c) ? getSideTile(mmapStartSide.get(c), new Rectangle(t.x, t.y, t.w, t.h)) : t;
				c.setBounds(tStart.x, tStart.y, tStart.w, tStart.h);
				// Components that are not tweened are added once the transition is over.
				if (LAnimation.isAnimationComponent(c)) {
					cnt.add(c, t.getConstraint());
				}
				mlstAdd.add(c);
			} else {
				mlstRelayout.add(c);
			}
			if (!LAnimation.isAnimationComponent(c)) {
				c.setBounds(t.x, t.y, t.w, t.h);
			}
		}

		if (kfPrevious == null || kfPrevious.getCfg() == null) return;
		for (Component c : kfPrevious.getCfg().getCmps()) {
			if (getCfg().getTile(c) != null) continue;
			if (mmapEndSide.containsKey(c)) {
				mmapTarget.put(c, getSideTile(mmapEndSide.get(c), c.getBounds()));
				mlstCmp.add(c);
			}
			mlstRemove.add(c);
		}
	}

	public LAnimationKeyframe setCallback(Callback callback) {
		mcallback = callback;
		return this;
	}

	public LAnimationKeyframe setEndSide(LAnimationSide side, Component... cmps) {
		for (Component c : cmps) mmapEndSide.put(c, side);
		return this;
	}

	public LAnimationKeyframe setStartSide(LAnimationSide side, Component... cmps) {
		for (Component c : cmps) mmapStartSide.put(c, side);
		return this;
	}

	@Override
	public String toString() {
		return mstrName;
	}

	private Callback mcallback;
	private final LAnimationConfiguration mcfg;
	private final float mfDuration;
	private final List<Component> mlstAdd = new ArrayList<Component>();
	private final List<Component> mlstCmp = new ArrayList<Component>();
	private final List<Component> mlstRelayout = new ArrayList<Component>();
	private final List<Component> mlstRemove = new ArrayList<Component>();
	private final Map<Component, LAnimationSide> mmapEndSide = new HashMap<Component, LAnimationSide>();
	private final Map<Component, LAnimationSide> mmapStartSide = new HashMap<Component, LAnimationSide>();
	private final Map<Component, Tile> mmapTarget = new HashMap<Component, Tile>();
	private final String mstrName;
}
