/*
 * Lays out a fixed header component and an expandable LAnimationPane inside an animated container,
 * and slides between a collapsed and an expanded layout configuration. setComponentFix must run
 * before setComponentExpandable, because it builds the collapsed configuration that
 * setComponentExpandable checks for. setExpanded registers a freshly built expanded configuration
 * and animates towards it, calling the abstract updateExpandableComponent on the first expand. A
 * shared component listener on both children, plus addNotify, triggers updateSize, which caches
 * the size that getPreferredSize returns.
 */
package se.obmevo.ui.animation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;

public abstract class AAnimationExpandablePane extends LAnimationContainerPane {
	
	/**
	 * Picks the axis that grows: in the constructor HORIZONTAL turns on dynamic width and VERTICAL
	 * turns on dynamic height.
	 */
	public enum		Expandable						{
		HORIZONTAL
		,VERTICAL};
	
	private static final long						serialVersionUID		= 1L;

	/**
	 * Default duration returned by both getExpandDuration and getCollapseDuration; subclasses
	 * override those hooks to change it.
	 */
	public			static final float 				CHILD_TWEEN 			= 0.25f;

	/**
	 * One listener instance serves both the fix and the expandable component, so it can be removed
	 * from a replaced child by identity.
	 */
	private ComponentListener						mlistenerUpdateSize;
	/**
	 * Set on the first expand so that updateExpandableComponent runs only once.
	 */
	private boolean									mfInited				= false;
	/**
	 * True from the start of setExpanded until the slide animation's done callback runs.
	 */
	private boolean 								mfChanging 				= false;
	private boolean 								mfExpanded 				= false;

	private JComponent								mcmpFix;
	private LAnimationPane							mcmpExpandable;
	private LAnimationConfiguration					mcfgCollapsed;
	private LAnimationConfiguration					mcfgExpanded;

	/**
	 * Size computed by updateSize; null makes getPreferredSize fall back to the fix's size or the
	 * superclass size.
	 */
	private Dimension								mdimP					= null;



	public AAnimationExpandablePane(
		Expandable enumExpandable
	) {
		super();

		switch (enumExpandable) {
		case HORIZONTAL:	setDynamicWidth (			true			);	break;
		case VERTICAL:		setDynamicHeight(			true			);	break;
		}
	}

	/**
	 * Sets the fix first because setComponentExpandable throws unless setComponentFix has already
	 * built the collapsed configuration.
	 */
	public AAnimationExpandablePane(
			JComponent			cmpFix		,
			LAnimationPane		cmpExpand	,
			Expandable		enumExpandable
	) {
		this(									enumExpandable			);

		setComponentFix			(			cmpFix						);
		setComponentExpandable	(			cmpExpand					);
	}



	/**
	 * Recomputes the size once the pane joins a hierarchy; updateSize does nothing until the pane
	 * is showing.
	 */
	public void addNotify() {
		super.addNotify();

		updateSize();
	}



	protected float getCollapseDuration() {
		return CHILD_TWEEN;
	}

	public LAnimationPane getComponentExpandable() {
		return mcmpExpandable;
	}

	public JComponent getComponentFix() {
		return mcmpFix;
	}

	/**
	 * Built and registered only on the first call, so a fix set later does not change it. Without
	 * a fix it is an empty single cell. With a fix, the fix fills cell 0,0 on layer 1 and the
	 * expandable component is not placed. The inner getConfigCollapsed call returns the field that
	 * was just assigned.
	 */
	private LAnimationConfiguration getConfigCollapsed() {
		if (mcfgCollapsed == null) {
			if (getComponentFix() == null) {
				// Initially, the dialog is collapsed
				mcfgCollapsed =
						new LAnimationConfiguration			(	this					)
						.gap				(				0,				0				)
						.row				(				1f								)
						.col				(				1f								);
			}
			else {
				// Initially, the dialog is collapsed
				mcfgCollapsed =
						new LAnimationConfiguration			(	this					)
						.gap				(				0,				0		)
						.row				(				1f								)
						.col				(				1f								)
						// ========== Above fix
						.place				(				0,				0,
							getComponentFix				(										),
							new Integer					(							1		) );

			}

			getConfigurations().add(										getConfigCollapsed() );

			initialize(mcfgCollapsed);

		}

		return mcfgCollapsed;
	}

	/**
	 * Builds a new configuration on every call, and setExpanded swaps it in for the previously
	 * registered one. With a fix, the first row gets the fix's preferred height (30 for a 30-pixel
	 * header) and the expandable fills the 1f row below, with the fix on layer 2. Without a fix,
	 * the expandable alone fills the single cell.
	 */
	private LAnimationConfiguration getConfigExpanded() {
		if (getComponentFix() == null) {
			mcfgExpanded =
					new LAnimationConfiguration			(	this					)
					.gap				(				0,				0				)
					.col				(				1f								)
					.row				(				1f								)
					.place				(				0,				0,
						getComponentExpandable		(										),
						new Integer					(							1		)
					);

		}
		else {
			mcfgExpanded =
					new LAnimationConfiguration			(	this					)
					.gap				(				0,				0				)
					.col				(				1f								)
					.row				(				getComponentFix().getPreferredSize().height		)
					.row				(				1f								)
					// ========== Above fix
					.place				(				0,				0,
						getComponentFix				(										),
						new Integer					(							2		) )
					// ========== Below fix
					.place				(				1,				0,
						getComponentExpandable		(										),
						new Integer					(							1		)
					);
		}


		return mcfgExpanded;
	}

	protected float getExpandDuration() {
		return CHILD_TWEEN;
	}

	/**
	 * Resized, shown and hidden events on either child recompute the size; move events are
	 * ignored.
	 */
	private ComponentListener getListenerComponent() {
		if (mlistenerUpdateSize == null) {
			mlistenerUpdateSize = new ComponentListener() {

				@Override
				public void componentResized			(ComponentEvent e				) {
					updateSize();
				}

				@Override
				public void componentMoved				(ComponentEvent e				) {}

				@Override
				public void componentShown				(ComponentEvent e				) {
					updateSize();
				}

				@Override
				public void componentHidden				(ComponentEvent e				) {
					updateSize();
				}
			};
		}

		return mlistenerUpdateSize;
	}

	/**
	 * Returns the size cached by updateSize when there is one; otherwise the fix's preferred size,
	 * or the superclass result when there is no fix.
	 */
	public Dimension getPreferredSize() {
		if (mdimP != null) return mdimP;

		return
				getComponentFix						(								) == null
				?
				super.getPreferredSize				(								)
				:
				getComponentFix						(								)
				.getPreferredSize						(								);

	}
	
	public boolean isChanging() {
		return mfChanging;
	}

	public boolean isExpanded() {
		return mfExpanded;
	}

	private void setChanging(boolean fChanging) {
		mfChanging										=				fChanging;
	}

	/**
	 * Precondition: setComponentFix has run at least once, even with null, or this throws. The
	 * shared listener moves from the old component to the new one.
	 */
	public void setComponentExpandable(LAnimationPane cmp) {
		if (mcmpExpandable != null) {
			mcmpExpandable.removeComponentListener		(	getListenerComponent()	);
		}

		if (mcfgCollapsed == null) throw new RuntimeException(
				"The fix component must be set first. This may be set to null");

		mcmpExpandable									=				cmp;

		if (mcmpExpandable != null) {
			mcmpExpandable.addComponentListener			(	getListenerComponent()	);
		}
	}

	/**
	 * Moves the shared listener from the old fix to the new one and makes sure the collapsed
	 * configuration exists.
	 */
	public void setComponentFix(JComponent cmp) {
		if (mcmpFix != null) {
			mcmpFix.removeComponentListener				(	getListenerComponent()	);
		}

		mcmpFix											=				cmp;

		if (mcmpFix != null) {
			mcmpFix.addComponentListener				(	getListenerComponent()	);
		}

		getConfigCollapsed								(								);
	}

	/**
	 * Calls that do not change the state are ignored. The target configuration, the duration and
	 * the slide side follow the new state: expanding slides from BOTTOM over getExpandDuration,
	 * and collapsing slides from TOP over getCollapseDuration.
	 */
	public void setExpanded(boolean fExpanded) {
		if (isExpanded() == fExpanded) return;

		setChanging										(				true			);
		mfExpanded										=				fExpanded		;

		// Only the first expand calls updateExpandableComponent, and the call happens before the
		// expanded configuration is built.
		if (!mfInited && mfExpanded) {
			mfInited									=				true			;

			updateExpandableComponent					(								);
		}



		// On expand this builds a fresh configuration; the next block registers it in place of the
		// previous one, and the animation targets it.
		LAnimationConfiguration cfgPrev = mcfgExpanded;
		LAnimationConfiguration cfg = fExpanded ? getConfigExpanded() : getConfigCollapsed();

		if (fExpanded) {
			if (cfgPrev != null) {
				getConfigurations						(								)
				.remove									(			cfgPrev		);
			}
			getConfigurations							(								)
			.add										(	cfg			);
		}

		// The expandable component goes in the first array on expand and in the second array on
		// collapse; the callback clears the changing flag when the slide ends.
		slideToConfiguration(
			cfg
			,
			fExpanded ? getExpandDuration() : getCollapseDuration()
			,
			fExpanded ? LAnimationSide.BOTTOM : LAnimationSide.TOP
			,
			new LAnimationKeyframe.Callback() {

				public void done() {
					isExpanded						(								);

					setChanging						(			false				);
				}

			}
			,
			fExpanded ? new Component[] { getComponentExpandable()} : null
			,
			fExpanded ? null : new Component[] { getComponentExpandable()}
		);
	}



	protected abstract void updateExpandableComponent();

	/**
	 * Starts from the fix's current size, not its preferred size, then widens the cross axis to
	 * the expandable's preferred size: a dynamic-width pane takes the larger height and a
	 * dynamic-height pane takes the larger width.
	 */
	protected void updateSize() {
		if (!isShowing()) return;

		try {
			// Force not using the cached preferred size
			super.getPreferredSize							(								);

			Dimension dim =
					getComponentFix							(						) == null
					?
					new Dimension							(			0,		0	)
					:
					getComponentFix							(						)
					.getSize								(							);

			if (getComponentExpandable	(								) != null) {

				if (isDynamicWidth		(								)	)
					dim.height							=
						Math.max(
							dim.height																,
							getComponentExpandable	(						)
							.getPreferredSize					(							).height
					);

				if (isDynamicHeight		(								) )
					dim.width								=
						Math.max(
							dim.width																,
							getComponentExpandable	(						)
							.getPreferredSize					(							).width
					);
			}

			// When the expandable is a child, its right and bottom edges also bound the size.
			// Example: a 200x30 fix and expandable bounds x 0, y 30, 180x100 give width max(200,
			// 180) = 200 and height max(30, 130) = 130.
			if (isAncestorOf			(	getComponentExpandable()	) ) {

				dim.width								=
						Math.max(
							dim.width																,
							getComponentExpandable	(					)
							.getBounds							(				).width	+
							getComponentExpandable	(					)
							.getBounds							(				).x
				);

				dim.height								=
						Math.max(
							dim.height															,
							getComponentExpandable	(					)
							.getBounds							(				).height
							+ 	getComponentExpandable	(				)
							.getBounds							(				).y
				);

			}


			// With a fix and at most one child, no size is cached, so getPreferredSize returns the
			// fix's preferred size.
			if (			getComponentFix			(					) != null
					&&	getComponentCount		(								) <= 1
				) {
				mdimP									=
							// No real size
							null;
			}
			else {
				mdimP									=
						dim;
			}

		}
		catch (Throwable e) {
			// Any failure is printed, and the layout is still revalidated afterwards.
			e.printStackTrace();
		}

		revalidate();
	}


}
