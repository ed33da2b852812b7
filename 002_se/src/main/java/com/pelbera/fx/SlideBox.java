/*
 * A JavaFX control that holds one content node and keeps its expanded state, the side it slides
 * from, its timing and its interpolators, while SlideBoxSkin, made in createDefaultSkin, draws it.
 * Every property is made on first use, so its field stays null until its accessor or setter runs.
 * The expanded flag drives the :expanded and :collapsed pseudo-classes and the accessibility
 * EXPANDED attribute, and the COLLAPSE and EXPAND actions set it. The expanded amount is not set
 * here but bound to the transition property of the installed skin.
 */
package com.pelbera.fx;

import com.pelbera.fx.skin.SlideBoxSkin;
import javafx.css.converter.BooleanConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.CssMetaData;
import javafx.css.PseudoClass;
import javafx.css.Styleable;
import javafx.css.StyleableBooleanProperty;
import javafx.css.StyleableProperty;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleAction;
import javafx.scene.AccessibleAttribute;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class SlideBox extends Control
{
	/**
	 * Sides and corners the content can expand from; the four corners answer false to both
	 * isVertical and isHorizontal.
	 */
	public enum ExpandSource
	{
		TOP,
		BOTTOM,
		LEFT,
		RIGHT,
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT,
		;

		/**
		 * True only for LEFT and RIGHT.
		 */
		public boolean isVertical()
		{
			return this == LEFT || this == RIGHT;
		}
		/**
		 * True only for TOP and BOTTOM.
		 */
		public boolean isHorizontal()
		{
			return this == TOP || this == BOTTOM;
		}
	}

	public SlideBox()
	{
		super();
		this.getStyleClass().setAll(DEFAULT_STYLE_CLASS);
		// The expanded flag defaults to true, but its invalidated hook only runs on a change, so
		// the :expanded pseudo-class matching that default is set here by hand.
		this.pseudoClassStateChanged(PSEUDO_CLASS_EXPANDED,true);
	}
	public SlideBox(Node node)
	{
		this();
		this.setContent(node);
	}

	/**
	 * Defaults to true; being styleable and tied to the ANIMATED metadata, a stylesheet can change
	 * it through -fx-animated unless it is bound.
	 */
	public final StyleableBooleanProperty animatedProperty()
	{
		if (mpropAnimated == null)
		{
			mpropAnimated = new StyleableBooleanProperty(true)
			{
				@Override
				public Object getBean()
				{
					return SlideBox.this;
				}
				@Override
				public String getName()
				{
					return "animated";
				}
				@Override
				public CssMetaData<SlideBox,Boolean> getCssMetaData()
				{
					return SlideBox.StyleableProperties.ANIMATED;
				}
			};
		}
		return mpropAnimated;
	}

	/**
	 * Defaults to EASE_OUT, while the matching start interpolator defaults to EASE_IN; the expand
	 * pair uses the same defaults.
	 */
	public final ObjectProperty<Interpolator> collapseInterpolatorEndProperty()
	{
		if (mpropInterpolatorCollapseEnd == null)
		{
			mpropInterpolatorCollapseEnd = new SimpleObjectProperty<>(this,"interpolator collapse end",Interpolator.EASE_OUT);
		}
		return mpropInterpolatorCollapseEnd;
	}
	public final ObjectProperty<Interpolator> collapseInterpolatorStartProperty()
	{
		if (mpropInterpolatorCollapseStart == null)
		{
			mpropInterpolatorCollapseStart = new SimpleObjectProperty<>(this,"interpolator collapse start",Interpolator.EASE_IN);
		}
		return mpropInterpolatorCollapseStart;
	}

	public final ObjectProperty<Node> contentProperty()
	{
		if (mpropContent == null)
		{
			mpropContent = new SimpleObjectProperty<>(this,"content");
		}
		return mpropContent;
	}

	@Override
	protected Skin<?> createDefaultSkin()
	{
		return new SlideBoxSkin(this);
	}

	@Override
	public void executeAccessibleAction(AccessibleAction action, Object... arguments)
	{
		switch (action)
		{
			// Both actions only change the flag, and its invalidated hook then updates
			// pseudo-classes and accessibility.
			case COLLAPSE: setExpandedFlag(false); break;
			case EXPAND: setExpandedFlag(true); break;
			default:
			{
				super.executeAccessibleAction(action);
			}
		}
	}
	/**
	 * Bound to the skin's transition property, so it follows the skin and cannot be set directly
	 * while bound. Each skin change unbinds and rebinds to the new skin, which assumes any
	 * installed skin is a SlideBoxSkin.
	 */
	public DoubleProperty expandedAmountProperty()
	{
		if (mpropExpandedAmount == null)
		{
			mpropExpandedAmount = new SimpleDoubleProperty(this,"expanded amount");

			// follow the transition of whichever skin is installed
			this.skinProperty().addListener((InvalidationListener) observable -> {
				mpropExpandedAmount.unbind();
				mpropExpandedAmount.bind(((SlideBoxSkin)getSkin()).transitionProperty());
			});
			// When a skin is already installed at first access, the listener above has not fired
			// for it, so the binding is made here.
			if (getSkin() != null)
			{
				mpropExpandedAmount.bind(((SlideBoxSkin)getSkin()).transitionProperty());
			}
		}
		return mpropExpandedAmount;
	}
	public final BooleanProperty expandedFlagProperty()
	{
		if (mpropExpandedFlag == null)
		{
			// BooleanPropertyBase calls invalidated only when the stored value changes, so setting
			// true twice updates the pseudo-classes once.
			mpropExpandedFlag = new BooleanPropertyBase(true)
			{
				@Override
				protected void invalidated()
				{
					final boolean expanded = get();
					SlideBox.this.pseudoClassStateChanged(PSEUDO_CLASS_EXPANDED,expanded);
					// Exactly one of the two pseudo-classes is on after any change, e.g.
					// set(false) turns :expanded off and :collapsed on.
					SlideBox.this.pseudoClassStateChanged(PSEUDO_CLASS_COLLAPSED,!expanded);
					// Tells assistive technology to query again; queryAccessibleAttribute then
					// reads the new flag.
					SlideBox.this.notifyAccessibleAttributeChanged(AccessibleAttribute.EXPANDED);
				}

				@Override
				public Object getBean()
				{
					return SlideBox.this;
				}

				@Override
				public String getName()
				{
					return "expanded flag";
				}
			};
		}
		return mpropExpandedFlag;
	}
	public final ObjectProperty<Interpolator> expandInterpolatorEndProperty()
	{
		if (mpropInterpolatorExpandEnd == null)
		{
			mpropInterpolatorExpandEnd = new SimpleObjectProperty<>(this,"interpolator expand end",Interpolator.EASE_OUT);
		}
		return mpropInterpolatorExpandEnd;
	}
	public final ObjectProperty<Interpolator> expandInterpolatorStartProperty()
	{
		if (mpropInterpolatorExpandStart == null)
		{
			mpropInterpolatorExpandStart = new SimpleObjectProperty<>(this,"interpolator expand start",Interpolator.EASE_IN);
		}
		return mpropInterpolatorExpandStart;
	}

	/**
	 * Holds just the -fx-animated entry; getControlCssMetaData reports this same list.
	 */
	public static List<CssMetaData<? extends Styleable,?>> getClassCssMetaData()
	{
		return StyleableProperties.STYLEABLES;
	}

	public final Node getContent()
	{
		// Reads the field directly so that asking for the content does not create the property.
		return (mpropContent == null) ? null : mpropContent.get();
	}

	@Override
	public Orientation getContentBias()
	{
		Node c = getContent();
		// With content, layout follows that node's bias, for example a wrapping label's
		// width-dependent height; without content, the Control default applies.
		return (c == null) ? super.getContentBias() : c.getContentBias();
	}

	@Override
	public List<CssMetaData<? extends Styleable,?>> getControlCssMetaData()
	{
		return getClassCssMetaData();
	}

	/**
	 * Unlike getContent, these getters create their property on first call.
	 */
	public final ExpandSource getSide()
	{
		return sideProperty().get();
	}
	/**
	 * Defaults to DEFAULT_TRANSITION_DURATION, 120.0; the value is not checked, so negative or
	 * zero input is stored as given.
	 */
	public double getTransitionDuration()
	{
		return transitionDurationProperty().get();
	}
	public final boolean isAnimated()
	{
		return animatedProperty().get();
	}
	public final boolean isExpandedFlag()
	{
		return expandedFlagProperty().get();
	}

	@Override
	public Object queryAccessibleAttribute(AccessibleAttribute attribute, Object... arguments)
	{
		switch (attribute)
		{
			// Answers from the flag, matching the notification sent in invalidated.
			case EXPANDED: return isExpandedFlag();
			default:
			{
				return super.queryAccessibleAttribute(attribute,arguments);
			}
		}
	}

	public final void setAnimated(boolean isOn)
	{
		animatedProperty().set(isOn);
	}

	public final void setContent(Node node)
	{
		contentProperty().set(node);
	}

	public final void setExpandedFlag(boolean expanded)
	{
		expandedFlagProperty().set(expanded);
	}

	public final void setSide(ExpandSource side)
	{
		sideProperty().set(side);
	}
	public void setTransitionDuration(double dMillis)
	{
		transitionDurationProperty().set(dMillis);
	}

	public final ObjectProperty<ExpandSource> sideProperty()
	{
		if (mpropSide == null)
		{
			// A new box expands from TOP until changed.
			mpropSide = new SimpleObjectProperty<>(this,"side",ExpandSource.TOP);
		}
		return mpropSide;
	}
	public DoubleProperty transitionDurationProperty()
	{
		if (mpropTransitionDuration == null)
		{
			mpropTransitionDuration = new SimpleDoubleProperty(this,"transition duration", DEFAULT_TRANSITION_DURATION);
		}
		return mpropTransitionDuration;
	}

	private ObjectProperty<Node> mpropContent;
	private ObjectProperty<ExpandSource> mpropSide;
	private BooleanProperty mpropExpandedFlag;
	private DoubleProperty mpropExpandedAmount;
	private StyleableBooleanProperty mpropAnimated;
	private DoubleProperty mpropTransitionDuration;
	private ObjectProperty<Interpolator> mpropInterpolatorExpandStart;
	private ObjectProperty<Interpolator> mpropInterpolatorExpandEnd;
	private ObjectProperty<Interpolator> mpropInterpolatorCollapseStart;
	private ObjectProperty<Interpolator> mpropInterpolatorCollapseEnd;

	private static class StyleableProperties
	{
		/**
		 * Initial CSS value is TRUE, matching the property's own default.
		 */
		private static final CssMetaData<SlideBox, Boolean> ANIMATED = new CssMetaData<SlideBox, Boolean>("-fx-animated", BooleanConverter.getInstance(),Boolean.TRUE)
		{
			@Override
			public boolean isSettable(SlideBox n)
			{
				// A bound property must not be written, so CSS skips it while it is bound.
				return !n.animatedProperty().isBound();
			}
			@Override
			public StyleableProperty<Boolean> getStyleableProperty(SlideBox n)
			{
				// Calling animatedProperty here creates the property if it does not exist yet.
				return (StyleableProperty<Boolean>)n.animatedProperty();
			}
		};

		private static final List<CssMetaData<? extends Styleable,?>> STYLEABLES;
		static
		{
			final List<CssMetaData<? extends Styleable,?>> styleables = new ArrayList<>();
			styleables.add(ANIMATED);
			// Wrapped unmodifiable so callers of getClassCssMetaData cannot alter the shared list.
			STYLEABLES = Collections.unmodifiableList(styleables);
		}
	}

	/**
	 * Replaces any existing style classes in the constructor through setAll.
	 */
	private static final String DEFAULT_STYLE_CLASS = "slide-box";
	private static final PseudoClass PSEUDO_CLASS_EXPANDED = PseudoClass.getPseudoClass("expanded");
	private static final PseudoClass PSEUDO_CLASS_COLLAPSED = PseudoClass.getPseudoClass("collapsed");
	private static final double DEFAULT_TRANSITION_DURATION = 120.0;
}
