package com.pelbera.fx;

import com.pelbera.fx.skin.BTooltipSkin;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.Styleable;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.NodeOrientation;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * A Tooltip with its own show, fade and hide behaviour.
 * Note that this class is responsible for hiding the tooltip upon clicking.
 */
public class BTooltip extends Tooltip { 
	/**
	 * Node property key under which install stores the tooltip and the mouse handlers read it
	 * back.
	 */
	private static String TOOLTIP_PROP_KEY = "javafx.scene.control.Tooltip";
	/**
	 * Screen-pixel offsets from the mouse position to the tooltip anchor.
	 */
	private static int TOOLTIP_XOFFSET = 10;  // tooltip x offset
	private static int TOOLTIP_YOFFSET = 7;   // tooltip y offset

	/**
	 * One shared static behaviour for every tooltip: 500 ms open delay, 200 ms fade-in, 5000 ms
	 * visible, 200 ms close delay, 200 ms fade-out, no hide on exit. At most one tooltip is
	 * pending and one is visible at a time.
	 */
	private static TooltipBehavior BEHAVIOR = new TooltipBehavior(
			new Duration(500), 
			new Duration(200), 
			new Duration(5000),
			new Duration(200), 
			new Duration(200),
			false);
	/**
	 * The same behaviour, but the tooltip hides as soon as the mouse leaves the node.
	 */
	private static TooltipBehavior BEHAVIOR_HIDE_ON_EXIT = new TooltipBehavior(
			new Duration(500), 
			new Duration(200), 
			new Duration(5000),
			new Duration(200), 
			new Duration(200),
			true);

	public static void install(Node node, Tooltip t) {
		BEHAVIOR.install(node, t);
	}

	/**
	 * The tooltip argument is not used; whatever tooltip is stored on the node is removed.
	 */
	public static void uninstall(Node node, Tooltip t) {
		BEHAVIOR.uninstall(node);
	}

	public BTooltip() { this(null); }
	public BTooltip(String text) { super(text); }

	private final StringProperty text = new SimpleStringProperty(this, "text", "") { 
		@Override protected void invalidated() {
			super.invalidated();
			String value = get();
			// if a tooltip is currently being shown when its text is changed,
			// it is reanchored at the last mouse position.
			if (isShowing() && value != null && !value.equals(getText())) {
				setAnchorX(BEHAVIOR.lastMouseX);
				setAnchorY(BEHAVIOR.lastMouseY);
			}
		}
	};
	
	/**
	 * Set to true when the tool tip is activated and displaying.
	 */
	private final ReadOnlyBooleanWrapper activated2 = new ReadOnlyBooleanWrapper(this, "activated");
	final void setActivated2(boolean value) { activated2.set(value); }
	/** Set to {@code true} when the tool tip is activated and displaying. */
	public final boolean isActivated2() { return activated2.get(); }
	public final ReadOnlyBooleanProperty activatedProperty2() { return activated2.getReadOnlyProperty(); }
	
	@Override protected Skin<?> createDefaultSkin() {
		return new BTooltipSkin(this);
	}
	
	/**
	 * Returns the currently hovered Node as the styleable parent,
	 * or the default styleable parent if no node is hovered.
	 * 
	 * This is only applicable for the definition of the css tree.
	 */
	@Override public Styleable getStyleableParent() {
		// Because hoveredNode is shared and cleared once a tooltip shows, CSS lookup follows
		// whichever node is hovered, otherwise the default parent.
		if (BEHAVIOR.hoveredNode == null) {
			return super.getStyleableParent();
		}
		return BEHAVIOR.hoveredNode;
	}
	
	/**
	 * Registers the control (Button, ComboBox etc.) to display the tooltip.
	 * Automatically installs, uninstalls, and reinstalls the tooltip when 
	 * it is changed in the control at runtime.
	 */
	public static final void register(final Control ctrl) {
		register(ctrl, false);
	}

	/**
	 * As {@link #register(Control)}; with fHideOnExit the tooltip hides as soon as the mouse
	 * leaves the control.
	 */
	public static final void register(final Control ctrl, final boolean fHideOnExit) {
		final TooltipBehavior behavior = fHideOnExit ? BEHAVIOR_HIDE_ON_EXIT : BEHAVIOR;
		// Reacts only to later changes; a tooltip already set before register is not moved to this
		// behaviour.
		ctrl.tooltipProperty().addListener((obs,oldTooltip,newTooltip) -> {
			if (oldTooltip != null) {
				behavior.uninstall(ctrl);
			}
			if (newTooltip != null) {
				// Remove the default tooltip handling before installing our own.
				Tooltip.uninstall(ctrl,newTooltip);
				behavior.install(ctrl, newTooltip);
			}
		});
	}

	/**
	 * Timers run in sequence: activation, fade-in, visible, fade-out. leftTimer is a grace period
	 * after exit during which another tooltipped node shows its tooltip at once.
	 */
	private static class TooltipBehavior {
		private Timeline activationTimer = new Timeline();
		private Timeline fadeInTimer = new Timeline();
		private Timeline hideTimer = new Timeline();
		private Timeline fadeOutTimer = new Timeline();
		private Timeline leftTimer = new Timeline();
		private Node hoveredNode;
		private Tooltip activatedTooltip;
		private Tooltip visibleTooltip;
		private double lastMouseX;
		private double lastMouseY;
		private boolean hideOnExit;

		// Event handlers
		private EventHandler<MouseEvent> MOVE_HANDLER = (MouseEvent event) -> {
			lastMouseX = event.getScreenX();
			lastMouseY = event.getScreenY();
			// The position is still recorded, but while a tooltip is in its visible period,
			// hovering does not retarget.
			if (hideTimer.getStatus() == Animation.Status.RUNNING) { return; }
			this.hoveredNode = (Node) event.getSource();
			Tooltip t = (Tooltip)this.hoveredNode.getProperties().get(TOOLTIP_PROP_KEY);
			if (t != null) {
				Window owner = getWindow(hoveredNode);
				boolean treeVisible = isWindowHierarchyVisible(hoveredNode);
				if (owner != null && treeVisible) {
					// Within the grace period the tooltip shows at once, skipping the open delay
					// and fade-in, and the visible period restarts.
					if (leftTimer.getStatus() == Animation.Status.RUNNING) {
						if (visibleTooltip != null) {
							visibleTooltip.hide();
						}
						visibleTooltip = t;
						t.show(owner, event.getScreenX()+TOOLTIP_XOFFSET, event.getScreenY()+TOOLTIP_YOFFSET);
						leftTimer.stop();
						hideTimer.playFromStart();
					}
					else {
						activatedTooltip = t;
						activationTimer.stop();
						// Restarting on every move means the tooltip appears only after the mouse
						// rests for the open delay.
						activationTimer.playFromStart();
					}
				}
			}
		};

		private EventHandler<MouseEvent> LEAVING_HANDLER = (MouseEvent event) -> {
			// Leaving during the open delay cancels it, and leaving while visible starts the close
			// delay.
			if (activationTimer.getStatus() == Animation.Status.RUNNING) {
				activationTimer.stop();
			}
			else if (hideTimer.getStatus() == Animation.Status.RUNNING) {
				assert visibleTooltip != null;
				hideTimer.stop();
				if (hideOnExit) {
					visibleTooltip.hide();
				}
				leftTimer.playFromStart();
			}
			else if (hideOnExit && fadeInTimer.getStatus() == Animation.Status.RUNNING) {
				fadeInTimer.stop();
				if (visibleTooltip != null) {
					visibleTooltip.hide();
				}
			}
			hoveredNode = null;
			activatedTooltip = null;
			if (hideOnExit) {
				visibleTooltip = null;
			}
		};

		/**
		 * A mouse press hides everything at once. It is also called with a null event from
		 * uninstall, so it must not read the event.
		 */
		private EventHandler<MouseEvent> KILL_HANDLER = (MouseEvent event) -> {
			activationTimer.stop();
			fadeInTimer.stop();
			hideTimer.stop();
			leftTimer.stop();
			fadeOutTimer.stop();
			if (visibleTooltip != null) {
				visibleTooltip.hide();
			}
			hoveredNode = null;
			activatedTooltip = null;
			visibleTooltip = null;
		};

		// Constructor
		TooltipBehavior(final Duration openDelay, final Duration fadeInDuration,
				final Duration visibleDuration, final Duration closeDelay,
				final Duration fadeOutDuration, final boolean hideOnExit) {
			this.hideOnExit = hideOnExit;
			activationTimer.getKeyFrames().add(
					new KeyFrame(openDelay));
			activationTimer.setOnFinished((ActionEvent event) -> {
				assert activatedTooltip != null;
				// Starts fully transparent so the fade-in animates from invisible.
				activatedTooltip.getScene().getRoot().setOpacity(0.0);
				fadeInTimer.getKeyFrames().setAll(new KeyFrame(fadeInDuration,
						new KeyValue(activatedTooltip.getScene().getRoot().opacityProperty(), 1)));
				Window owner = getWindow(hoveredNode);
				boolean treeVisible = isWindowHierarchyVisible(hoveredNode);
				if (owner != null && owner.isShowing() && treeVisible) {
					double x = lastMouseX;
					double y = lastMouseY;
					final javafx.geometry.NodeOrientation nodeOrientation = hoveredNode.getEffectiveNodeOrientation();
					activatedTooltip.getScene().setNodeOrientation(nodeOrientation);
					// For right-to-left nodes the tooltip is shifted left by its width so it
					// extends away from the cursor.
					if (nodeOrientation == NodeOrientation.RIGHT_TO_LEFT) { x -= activatedTooltip.getWidth(); }
					activatedTooltip.show(owner, x + TOOLTIP_XOFFSET, y + TOOLTIP_YOFFSET);
					// Popups reposition to stay on screen; if the anchor ended above the requested
					// y, there was no room below, so the tooltip is shown above the cursor
					// instead. Example: mouse y 1000, requested 1007, anchor 950, so it is shown
					// again at 1000 minus the height.
					if (y + TOOLTIP_YOFFSET > activatedTooltip.getAnchorY()) {
						activatedTooltip.hide();
						y -= activatedTooltip.getHeight();
						activatedTooltip.show(owner, x + TOOLTIP_XOFFSET, y);
					}
					visibleTooltip = activatedTooltip;
					// Cleared so getStyleableParent falls back to the default once shown.
					hoveredNode = null;
					// The visible period starts only after the fade-in, so a tooltip is visible
					// for 200 + 5000 ms.
					fadeInTimer.setOnFinished((ActionEvent fadeEvent) -> {
						hideTimer.playFromStart();
					});
				}
				// Cleared whether or not the tooltip was shown.
				activatedTooltip = null;
				fadeInTimer.playFromStart();
			});
			hideTimer.getKeyFrames().add(new KeyFrame(visibleDuration));
			hideTimer.setOnFinished((ActionEvent event) -> {
				assert visibleTooltip != null;
				fadeOutTimer.getKeyFrames().setAll(new KeyFrame(fadeOutDuration,
						new KeyValue(visibleTooltip.getScene().getRoot().opacityProperty(), 0)));
				fadeOutTimer.setOnFinished((ActionEvent fadeEvent) -> {
					visibleTooltip.hide();
					visibleTooltip = null;
				});
				hoveredNode = null;
				fadeOutTimer.playFromStart();
			});
			leftTimer.getKeyFrames().add(new KeyFrame(closeDelay));
			leftTimer.setOnFinished((ActionEvent event) -> {
				// With hideOnExit the tooltip was already hidden on exit, so the grace period just
				// ends.
				if (!hideOnExit) {
					assert visibleTooltip != null;
					fadeOutTimer.getKeyFrames().setAll(new KeyFrame(fadeOutDuration,
							new KeyValue(visibleTooltip.getScene().getRoot().opacityProperty(), 0)));
					fadeOutTimer.setOnFinished((ActionEvent fadeEvent) -> {
						visibleTooltip.hide();
						visibleTooltip = null;
					});
					hoveredNode = null;
					fadeOutTimer.playFromStart();
				}
			});
		}

		// Save tooltip on node
		private void install(final Node node, final Tooltip t) {
			// A null node is ignored.
			if (node == null) {
				return;
			}
			// Register event handlers
			node.addEventHandler(MouseEvent.MOUSE_MOVED, MOVE_HANDLER);
			node.addEventHandler(MouseEvent.MOUSE_EXITED, LEAVING_HANDLER);
			node.addEventHandler(MouseEvent.MOUSE_PRESSED, KILL_HANDLER);
			// Save tooltip in node's properties
			node.getProperties().put(TOOLTIP_PROP_KEY, t);
		}

		// Remove tooltip from node properties
		private void uninstall(final Node node) {
			if (node == null) {
				return;
			}
			// Unregister event handlers
			node.removeEventHandler(MouseEvent.MOUSE_MOVED, MOVE_HANDLER);
			node.removeEventHandler(MouseEvent.MOUSE_EXITED, LEAVING_HANDLER);
			node.removeEventHandler(MouseEvent.MOUSE_PRESSED, KILL_HANDLER);
			// Remove tooltip from node's properties
			Tooltip t = (Tooltip)node.getProperties().get(TOOLTIP_PROP_KEY);
			if (t != null) {
				node.getProperties().remove(TOOLTIP_PROP_KEY);
				// If the tooltip is showing or about to show, hide it
				if (t.equals(visibleTooltip) || t.equals(activatedTooltip)) {
					KILL_HANDLER.handle(null);
				}
			}
		}
		
		// Retrieve window for a node
		private Window getWindow(final Node node) {
			final Scene scene = node == null ? null : node.getScene();
			return scene == null ? null : scene.getWindow();
		}
		
		// Check if window hierarchy is visible
		private boolean isWindowHierarchyVisible(final Node node) {
			// A null node counts as hidden; only the ancestors' visible flags are checked, not the
			// node's own.
			boolean treeVisible = node != null;
			for (javafx.scene.Parent parent = node == null ? null : node.getParent();
					parent != null && treeVisible; parent = parent.getParent()) {
				treeVisible = parent.isVisible();
			}
			return treeVisible;
		}
		
	}

}
