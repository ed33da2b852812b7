package se.obmevo.ui.animation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import se.obmevo.ui.LGUtil;
import se.obmevo.ui.RepaintThread;
import se.obmevo.ui.animation.LAnimationKeyframe.Callback;
import se.obmevo.ui.animation.layout.Tile;

/**
 * This class implements a dynamic Swing container with dynamic positioning of its children.
 * Each child can animate its position and opacity.
 *
 */
public class LAnimationContainerPane extends JLayeredPane {

	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 1L;

	/** Default slide duration */
	protected static final float DEFAULT_SLIDE_DURATION = 6.3F;

	/** Placement configurations, one per added page */
	private List<LAnimationConfiguration> mlstConfig;

	/** Page components */
	private List<JComponent> mlstPageComponent;

	/** Currently displayed page from mlstPageComponent */
	private int miCurrentPage = 0;

	/** True if container should adapt to its child and set correct preferred dynamically */
	private boolean mfDynamicWidth, mfDynamicHeight, mfDynamicDimension;

	/** True if initialize(Configuration) has been run to populate the container with children */
	private boolean mfInitialized;

	/** True if an animation play is currently executing */
	private boolean mfAnimationPlaying;

	/** While fading or sliding between pages, this is the target page index; reset to -1 afterwards */
	private int miPageDestination = -1;

	/** Current configuration */
	private LAnimationConfiguration mcfgCurrent;

	/** Transition player used for this container */
	private LAnimationTransition mtransition;

	/** Used when sliding between configurations */
	private LAnimationTransition mtransitionConfig;

	/** Tween manager used by the transitions, created on first use */
	private LTweenManager mmgrTween;

	/** Any alert, graphically represented on top of container */
	private String mstrAlert;

	/**
	 * Initialize an empty instance and connect component listeners.
	 */
	public LAnimationContainerPane() {
		super();
		addComponentListener(new ComponentAdapter() {
			/**
			 * Resized and need validation
			 *
			 * @param evt
			 *          component event
			 */
			@Override
			public void componentResized(ComponentEvent evt) {
				// Resizes during a play are ignored so that a running transition is not overridden
				// by a fresh layout of the current configuration.
				if (getCurrentConfiguration() != null && !isAnimationPlaying()) {
					validateInit();
				}
			}
		});
	}

	/**
	 * Add component with constraints to layer
	 *
	 * @param comp comp
	 * @param constraints constraints
	 */
	public void add(Component comp, Object constraints) {
		// Failures from the layered pane (for example adding a component to itself or to one of
		// its own children) are printed and swallowed, so the caller keeps running and the child
		// is simply not added.
		try {
			super.add(comp, constraints);
		} catch (Throwable e) {
			System.err.println("Could not add " + comp + " (" + constraints + ")");
			e.printStackTrace();
		}
	}

	/**
	 * When added to a parent, lay out the current configuration.
	 */
	public void addNotify() {
		super.addNotify();
		// Before this container has a parent its size is usually zero, so initialize() could not
		// place children; laying out here catches configurations set earlier.
		validateInit();
	}

	/**
	 * Add another page to the "carousel" at the default layer
	 *
	 * @param cmp page component
	 */
	public void addPage(JComponent cmp) {
		addPage(cmp, JLayeredPane.DEFAULT_LAYER.intValue());
	}

	/**
	 * Add another page to the "carousel" at layer iLayer.
	 *
	 * @param cmp component to add as child
	 * @param iLayer layer for child
	 */
	public void addPage(JComponent cmp, int iLayer) {
		// Adding the same component twice is a no-op, which keeps the page list and the
		// configuration list at equal length and aligned by index.
		if (hasPage(cmp)) {
			return;
		}
		// Each page gets its own one-cell configuration that fills the whole container, stored at
		// the same index as the page.
		LAnimationConfiguration cfg = new LAnimationConfiguration(this)
				.gap(0, 0)
				.row(1F)
				.col(1F)
				.place(0, 0, cmp, new Integer(iLayer));
		synchronized (getPages()) {
			getPages().add(cmp);
			getConfigurations().add(cfg);
		}
		// The first page added becomes the displayed page; later pages are only registered until a
		// fade or slide shows them.
		if (getPageCount() == 1) {
			initialize(cfg);
		}
		cfg = null;
	}

	/**
	 * Called after an animation step; revalidates the container if its dimension is dynamic.
	 *
	 * @param pnl source
	 */
	public void animationStepDone(LAnimationPane pnl) {
		if (isDynamicDimension()) {
			validate();
		}
	}

	/**
	 * Simple operation to create transition player using the container's tween manager.
	 *
	 * @return TransitionPlayer
	 */
	protected LAnimationTransition createTransition() {
		return new LAnimationTransition(this, getTweenManager(), getName());
	}

	/**
	 * Execute a crossfade between the requested page and the previous/current page. Opacities for
	 * the two pages are modulated.
	 *
	 * @param cmp to crossfade to
	 * @param fDuration duration
	 * @param callback completion
	 * @param strID Label for keyframes on transition
	 */
	public void crossFadeToPage(JComponent cmp, float fDuration, Callback callback, String strID) {
		int iM = getPageCount();
		for (int i=0; i<iM; i++) {
			if (getPages().get(i).equals(cmp)) {
				crossFadeToPage(i, fDuration, callback, strID);
				break;
			}
		}
	}

	/**
	 * Execute a crossfade between the requested page and the previous/current page. Opacities for
	 * the two pages are modulated.
	 *
	 * @param iPageIndex index
	 * @param fDuration duration
	 * @param callback completion
	 * @param strID Label for keyframes on transition
	 */
	public void crossFadeToPage(final int iPageIndex, final float fDuration, final Callback callback, String strID) {
		// Out-of-range indexes and the already displayed page are ignored, so no transition starts
		// and the callback is never called.
		if ((iPageIndex < 0) || (iPageIndex >= getPageCount()) || (iPageIndex == getCurrentPageIndex())) {
			return;
		}

		// Opacity 0.001 rather than 0 keeps the incoming page present at near-zero opacity; the
		// outgoing page is on layer 2, above it.
		LAnimationConfiguration cfgStart = new LAnimationConfiguration(this)
				.gap(0, 0)
				.row(1F)
				.col(1F)
				.place(0, 0, 0.001F, getPages().get(iPageIndex), new Integer(1))
				.place(0, 0, 1F,     getPages().get(getCurrentPageIndex()), new Integer(2));

		LAnimationConfiguration cfgMiddle = new LAnimationConfiguration(this)
				.gap(0, 0)
				.row(1F)
				.col(1F)
				.place(0, 0, 1F,     getPages().get(iPageIndex), new Integer(1))
				.place(0, 0, 0.001F, getPages().get(getCurrentPageIndex()), new Integer(2));

		// The final configuration holds only the new page, so the old page is dropped from the
		// container when this frame is applied.
		LAnimationConfiguration cfgEnd = new LAnimationConfiguration(this)
				.gap(0, 0)
				.row(1F)
				.col(1F)
				.place(0, 0, 1F,     getPages().get(iPageIndex), new Integer(1));

		Callback cb = new Callback() {
			public void done() {
				// The current index changes only when the transition completes, so
				// getCurrentPageIndex() returns the old page for the whole fade.
				miCurrentPage = iPageIndex;
				// The destination index is reset whether or not a callback was given.
				resetPageDestination();
				if (callback != null) {
					callback.done();
				}
			}
		};

		LAnimationKeyframe frameStart, frameMiddle1, frameEnd;
		// The first and last frames last 0.01 so the start opacities are applied at once and the
		// end layout is settled before the callback runs.
		frameStart = new LAnimationKeyframe(cfgStart, 0.01F, (strID == null ? "" : strID) + " - Crossfade initialize");
		frameMiddle1 = new LAnimationKeyframe(cfgMiddle, fDuration, (strID == null ? "" : strID) + " - Crossfade main").
				setEndSide(LAnimationSide.CENTER, getPages().get(getCurrentPageIndex())).
				setStartSide(LAnimationSide.CENTER, getPages().get(iPageIndex));
		frameEnd = new LAnimationKeyframe(cfgEnd, 0.01F, (strID == null ? "" : strID) + " - Crossfade end").
				setCallback(cb);

		setPageDestination(iPageIndex);
		getTransition().
				push(frameStart).
				push(frameMiddle1).
				push(frameEnd).
				play();
	}

	/**
	 * Collapse the opacity of the current page, and expand the destination page.
	 *
	 * @param cmp to fadeToPage to
	 * @param fDuration duration
	 * @param callback completion
	 */
	public void fadeToPage(JComponent cmp, float fDuration, Callback callback) {
		int iM = getPageCount();
		for (int i=0; i<iM; i++) {
			if (getPages().get(i).equals(cmp)) {
				fadeToPage(i, fDuration, callback);
				break;
			}
		}
	}

	/**
	 * Collapse the opacity of the current page, and expand the destination page.
	 *
	 * @param iPageIndex index
	 * @param fDuration duration
	 * @param callback completion
	 */
	public void fadeToPage(final int iPageIndex, final float fDuration, final Callback callback) {
		// Same guard as in crossFadeToPage: invalid or current index means no transition and no
		// callback.
		if ((iPageIndex < 0) || (iPageIndex >= getPageCount()) || (iPageIndex == getCurrentPageIndex())) {
			return;
		}

		LAnimationConfiguration cfgStart = new LAnimationConfiguration(this)
				.gap(0, 0)
				.row(1F)
				.col(1F)
				.place(0, 0, 0.001F, getPages().get(iPageIndex), new Integer(1))
				.place(0, 0, 1F,     getPages().get(getCurrentPageIndex()), new Integer(2));

		// Unlike the crossfade, both pages go to near-zero opacity here, so the old page fades out
		// fully before the new one fades in.
		LAnimationConfiguration cfgMiddle = new LAnimationConfiguration(this)
				.gap(0, 0)
				.row(1F)
				.col(1F)
				.place(0, 0, 0.001F, getPages().get(iPageIndex), new Integer(1))
				.place(0, 0, 0.001F, getPages().get(getCurrentPageIndex()), new Integer(2));

		LAnimationConfiguration cfgEnd = new LAnimationConfiguration(this)
				.gap(0, 0)
				.row(1F)
				.col(1F)
				.place(0, 0, 1F,     getPages().get(iPageIndex), new Integer(1));

		Callback cb = new Callback() {
			public void done() {
				miCurrentPage = iPageIndex;
				resetPageDestination();
				if (callback != null) {
					callback.done();
				}
			}
		};

		LAnimationKeyframe frameStart, frameMiddle1, frameEnd;
		frameStart = new LAnimationKeyframe(cfgStart, 0.01F, "Fade start");
		// The duration is split in halves, for example 1.0 gives 0.5 fading out and 0.5 fading in,
		// plus the short 0.01 start frame.
		frameMiddle1 = new LAnimationKeyframe(cfgMiddle, fDuration / 2F, "Fade away").
				setEndSide(LAnimationSide.CENTER, getPages().get(getCurrentPageIndex())).
				setStartSide(LAnimationSide.CENTER, getPages().get(iPageIndex));
		frameEnd = new LAnimationKeyframe(cfgEnd, fDuration / 2F, "Fade in").
				setCallback(cb);

		setPageDestination(iPageIndex);
		// Errors while starting the play are printed and swallowed; the destination index set
		// above then stays in place.
		try {
			getTransition().
					push(frameStart).
					push(frameMiddle1).
					push(frameEnd).
					play();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return alert text
	 *
	 * @return alert text
	 */
	public String getAlert() {
		return mstrAlert;
	}

	/**
	 * Return the current configuration (not necessarily registered as persisted child of container)
	 *
	 * @return current configuration
	 */
	public LAnimationConfiguration getCurrentConfiguration() {
		return mcfgCurrent;
	}

	/**
	 * Return currently displayed page index.
	 *
	 * @return page index
	 */
	public int getCurrentPageIndex() {
		return miCurrentPage;
	}

	/**
	 * Return configuration transition, use to change from one configuration to the next
	 *
	 * @return transition
	 */
	public LAnimationTransition getConfigTransition() {
		// This transition is separate from getTransition(), so slides between configurations are
		// queued apart from page fades.
		if (mtransitionConfig == null) {
			mtransitionConfig = createTransition();
			mtransitionConfig.setName(getName() + " [config]");
		}
		return mtransitionConfig;
	}

	/**
	 * Return list of all configurations in container.
	 *
	 * @return configurations
	 */
	public List<LAnimationConfiguration> getConfigurations() {
		if (mlstConfig == null) {
			mlstConfig = new ArrayList<LAnimationConfiguration>();
		}
		return mlstConfig;
	}

	/**
	 * Number of pages/components added, not necessarily visible
	 *
	 * @return page count
	 */
	public int getPageCount() {
		return getPages().size();
	}

	/**
	 * Return selected index while fading or sliding between pages
	 *
	 * @return pageIndex
	 */
	private int getPageDestination() {
		return miPageDestination;
	}

	/**
	 * Return list of pages (components) present in container
	 *
	 * @return list of components
	 */
	public List<JComponent> getPages() {
		if (mlstPageComponent == null) {
			mlstPageComponent = new ArrayList<JComponent>();
		}
		return mlstPageComponent;
	}

	/**
	 * Return preferred dimension for container, either using specified values or enlarged by
	 * child's own preferred, or animationDestination's dimension if available.
	 *
	 * @return dimension
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (isDynamicDimension()) {
			// While a transition runs, the destination page's current size is used rather than its
			// preferred size.
			if (getPageDestination() > -1) {
				dim.width = Math.max(dim.width, getPages().get(getPageDestination()).getWidth());
				dim.height = Math.max(dim.height, getPages().get(getPageDestination()).getHeight());
			} else if (getCurrentPageIndex() > -1 && getCurrentPageIndex() < getPageCount()) {
				dim.width = Math.max(dim.width, getPages().get(getCurrentPageIndex()).getPreferredSize().width);
				dim.height = Math.max(dim.height, getPages().get(getCurrentPageIndex()).getPreferredSize().height);
			}
		} else {
			// Without a dynamic dimension the container is as large as its biggest page, so
			// switching pages never changes the preferred size.
			List<JComponent> lstP = getPages();
			int iPM = lstP.size();
			for (int iP=0; iP<iPM; iP++) {
				dim.width = Math.max(dim.width, lstP.get(iP).getPreferredSize().width);
				dim.height = Math.max(dim.height, lstP.get(iP).getPreferredSize().height);
			}
			lstP = null;
		}
		return dim;
	}

	/**
	 * Return transition, create if needed
	 *
	 * @return transition
	 */
	public LAnimationTransition getTransition() {
		if (mtransition == null) {
			mtransition = createTransition();
		}
		return mtransition;
	}

	/**
	 * Return tween manager used for all animation transitions, create it if it does not exist.
	 *
	 * @return tween
	 */
	public LTweenManager getTweenManager() {
		if (mmgrTween == null) {
			mmgrTween = LAnimation.createTweenManager();
		}
		return mmgrTween;
	}

	/**
	 * Check if container has component
	 *
	 * @return true if has
	 */
	public boolean hasPage(JComponent cmp) {
		return getPages().contains(cmp);
	}

	/**
	 * Insert single configuration into container
	 *
	 * @param cfg configuration to run
	 */
	public void initialize(final LAnimationConfiguration cfg) {
		setCurrentConfiguration(cfg);
		// Until the container has a nonzero size, only the configuration is stored; validateInit()
		// completes initialization after a resize or addNotify.
		if ((getWidth() > 0) && (getHeight() > 0) && (cfg != null)) {
			mfInitialized = true;
			cfg.placeAndRoute();
			// All children are removed first, so components left out of cfg leave the container.
			removeAll();
			for (Component c : cfg.getCmps()) {
				Tile t = cfg.getTile(c);
				c.setBounds(t.x, t.y, t.getWidth(), t.getHeight());
				if (c instanceof IAnimationComponent) {
					((IAnimationComponent)c).setOpacity(t.getOpacity() < 0 ? ((IAnimationComponent)c).getOpacity() : t.getOpacity());
				}
				c.validate();
				add(c, t.getConstraint());
			}
		}
	}

	/**
	 * Return flag that is true while a animation play (transition) is executed
	 *
	 * @return playing
	 */
	public boolean isAnimationPlaying() {
		return mfAnimationPlaying;
	}

	/**
	 * Return dynamic flag for container
	 *
	 * @return true if resize on change of displayed component
	 */
 	private boolean isDynamicDimension() {
		return mfDynamicDimension;
	}

	/**
	 * Return height dynamic flag
	 *
	 * @return true if dynamic
	 */
	public boolean isDynamicHeight() {
		return mfDynamicHeight;
	}

	/**
	 * Return width dynamic flag for container
	 *
	 * @return true if dynamic
	 */
	public boolean isDynamicWidth() {
		return mfDynamicWidth;
	}

	/**
	 * Return flag, true if container already laid out with configuration, and it can run
	 * placeAndRoute().
	 *
	 * @return true if initialize(cfg) has run
	 */
	public boolean isInitialized() {
		return mfInitialized;
	}

	/**
	 * Paint alert over all components
	 *
	 * @param g Graphics to render to
	 */
	public void paintChildren(Graphics g) {
		super.paintChildren(g);
		if ((getAlert() != null) && (getAlert().length() > 0 )) {
			LGUtil.paintAlert(this, (Graphics2D)g, getAlert());
		}
 	}

	/**
	 * Remove the page component from the page list and from all configurations, dropping
	 * configurations that are left without components.
	 *
	 * @param cmp component to remove
	 */
	public void removePage(JComponent cmp) {
		// Pages and configurations are changed together under the page-list lock so their lists
		// stay in step.
		LAnimationConfiguration cfg = null;
		synchronized (getPages()) {
			int iRemoved = getPages().indexOf(cmp);
			getPages().remove(cmp);
			if ((iRemoved > -1) && ((iRemoved < miCurrentPage) || (miCurrentPage >= getPages().size()))) {
				miCurrentPage--;
			}
			int iM = getConfigurations().size();
			for (int i=0; i<iM; i++) {
				cfg = getConfigurations().get(i);
				cfg.removeComponent(cmp);
				if (cfg.getComponentCount() == 0) {
					// Stepping the index and the bound back after a removal keeps the next
					// configuration from being skipped.
					getConfigurations().remove(i);
					i--;
					iM--;
				}
			}
		}
	}

	/**
	 * Reset page destination index and notify container to resize
	 */
	private void resetPageDestination() {
		miPageDestination = -1;
		// revalidate() is needed because getPreferredSize() depends on the destination index.
		revalidate();
	}

	/**
	 * Set alert and trigger repaint, draw alert graphic over all components
	 *
	 * @param strAlert text or null
	 */
	public void setAlert(String strAlert) {
		// An unchanged alert, including null to null, skips the repaint.
		if (((strAlert == null) && (getAlert() == null)) || (strAlert != null) && strAlert.equals(getAlert())) {
			return;
		}
		mstrAlert = strAlert;
		// The repaint is requested from a separate thread instead of a direct repaint() call.
		new RepaintThread(this).start();
	}

	/**
	 * Set flag to true to indicate a play is executing
	 *
	 * @param fPlaying true while execution a play (transition)
	 */
	public void setAnimationPlaying(boolean fPlaying) {
		mfAnimationPlaying = fPlaying;
	}

	/**
	 * Replace configuration in container
	 *
	 * @param layout layout to set
	 */
	public void setCurrentConfiguration(LAnimationConfiguration layout) {
		mcfgCurrent = layout;
	}

	/**
	 * Set container resize on displayed component change
	 *
	 * @param fDynamic dynamic resizing
	 */
	public void setDynamicDimension(boolean fDynamic) {
		mfDynamicDimension = fDynamic;
	}

	/**
	 * Set container height to dynamic
	 *
	 * @param fDynamic dynamic height
	 */
	public void setDynamicHeight(boolean fDynamic) {
		mfDynamicHeight = fDynamic;
	}

	/**
	 * Set container width to dynamic
	 *
	 * @param fDynamic dynamic width
	 */
	public void setDynamicWidth(boolean fDynamic) {
		mfDynamicWidth = fDynamic;
	}

	/**
	 * Set destination page index while fading or sliding between pages
	 *
	 * @param iPage index
	 */
	private void setPageDestination(int iPage) {
		miPageDestination = iPage;
		revalidate();
	}

	/**
	 * Slide from current placement to the configuration cfg
	 *
	 * @param cfg next configuration to apply
	 * @param fDuration of animation between configurations
	 * @param slideDirection direction to which current page is expected to move out of center
	 * @param callback completion callback
	 * @param rgStart components that slide in from the side opposite to slideDirection, or null
	 * @param rgEnd components that slide out towards slideDirection, or null
	 */
	public void slideToConfiguration(LAnimationConfiguration cfg, float fDuration, final LAnimationSide slideDirection, final Callback callback, Component[] rgStart, Component[] rgEnd) {
		// The incoming side is opposite to slideDirection: BOTTOM gives TOP, TOP gives BOTTOM,
		// LEFT gives RIGHT, and any other value (RIGHT, CENTER or null) gives LEFT.
		LAnimationSide sideStart =
				(slideDirection == LAnimationSide.BOTTOM ? LAnimationSide.TOP :
				(slideDirection == LAnimationSide.TOP ? LAnimationSide.BOTTOM :
				(slideDirection == LAnimationSide.LEFT ? LAnimationSide.RIGHT : LAnimationSide.LEFT)));

		// The caller's callback is wrapped so a null callback is accepted.
		Callback cb = new Callback() {
			public void done() {
				if (callback != null) {
					callback.done();
				}
			}
		};

		LAnimationKeyframe frame;
		frame = new LAnimationKeyframe(cfg, fDuration, "Slide");
		if (rgEnd != null) {
			frame = frame.setEndSide(slideDirection, rgEnd);
		}
		if (rgStart != null) {
			frame = frame.setStartSide(sideStart, rgStart);
		}
		frame = frame.setCallback(cb);

		getConfigTransition().push(frame).play();

		sideStart = null;
	}

	/**
	 * Slide to page pointed to by cmp, use slideDirection for slide outside of display. Can be any
	 * component, and it will be placed as a centered page during the slide motion.
	 *
	 * @param cmp component to slide
	 * @param fDuration duration
	 * @param slideDirection direction of sliding in out of container
	 * @param callback completion callback, triggered when animation has completed
	 */
	public void slideToPage(JComponent cmp, float fDuration, LAnimationSide slideDirection, final Callback callback) {
		int iM = getPageCount();
		boolean fPageFound = false;
		for (int i=0; i<iM; i++) {
			if (getPages().get(i).equals(cmp)) {
				fPageFound = true;
				slideToPage(i, fDuration, slideDirection, callback);
				break;
			}
		}
		// A component that is not a page is shown in a temporary one-cell configuration that is
		// not registered, and afterwards the current index is -1.
		if (!fPageFound) {
			LAnimationConfiguration cfg = new LAnimationConfiguration(this)
					.gap(0, 0)
					.row(1F)
					.col(1F)
					.place(0, 0, cmp, new Integer(1));
			slideToConfiguration(cfg, fDuration, slideDirection, new Callback() {
				public void done() {
					// An index of -1 marks that no registered page is displayed; the next
					// slideToPage then has no page to slide out.
					miCurrentPage = -1;
					if (callback != null) {
						callback.done();
					}
				}
			}, new Component[] { cmp }, getCurrentPageIndex() >= 0 ? new Component[] { getPages().get(getCurrentPageIndex()) } : null);
			cfg = null;
		}
	}

	/**
	 * Slide to page specified by index iPageIndex.
	 *
	 * @param iPageIndex page index to slide to, from
	 * @param fDuration duration
	 * @param slideDirection direction for sliding in and out of container
	 * @param callback completion callback when slide motion has completed
	 */
	public void slideToPage(final int iPageIndex, float fDuration, final LAnimationSide slideDirection, final Callback callback) {
		if ((iPageIndex < 0) || (iPageIndex >= getPageCount()) || (iPageIndex == getCurrentPageIndex())) {
			return;
		}
		// The destination is set before the play so that getPreferredSize() can size to the
		// incoming page during the slide.
		setPageDestination(iPageIndex);
		slideToConfiguration(getConfigurations().get(iPageIndex), fDuration, slideDirection, new Callback() {
			public void done() {
				miCurrentPage = iPageIndex;
				resetPageDestination();
				if (callback != null) {
					callback.done();
				}
			}
		}, new Component[] { getPages().get(iPageIndex) }, getCurrentPageIndex() >= 0 ? new Component[] { getPages().get(getCurrentPageIndex()) } : null);
	}

	/**
	 * Lay out current configuration, and position components. Called on resize and when added
	 * to a parent; initializes the container if that has not been done yet.
	 */
	private void validateInit() {
		// Only after initialize() has succeeded is the current configuration known to be non-null
		// and its components added; otherwise initialization is tried again.
		if (isInitialized()) {
			getCurrentConfiguration().placeAndRoute();
			for (Component c : getCurrentConfiguration().getCmps()) {
				Tile t = getCurrentConfiguration().getTile(c);
				// Children are not removed or re-added here; only bounds and opacity are refreshed
				// after a resize.
				c.setBounds(t.x, t.y, t.getWidth(), t.getHeight());
				if (c instanceof IAnimationComponent) {
					((IAnimationComponent)c).setOpacity(t.getOpacity() < 0 ? ((IAnimationComponent)c).getOpacity() : t.getOpacity());
				}
				c.validate();
			}
		} else {
			initialize(getCurrentConfiguration());
		}
	}
}
