package com.pelbera.fx.util;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.skin.BToggleSwitchSkin;

import java.lang.ref.WeakReference;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import org.controlsfx.glyphfont.Glyph;
import org.controlsfx.glyphfont.GlyphFont;
import org.controlsfx.glyphfont.GlyphFontRegistry;

public class CommonFXUIUtil {

	/**
	 * One width property per group ID, created on first use and kept for the life of the class, so
	 * nodes added later under the same ID share the width already computed.
	 */
	private static Map<String, ChildContainerDoubleProperty> mmapToggleContainerWidth;
	private static GlyphFont mfontAwesome;

	/**
	 * Helper class for binding multiple elements widths to the maximum width
	 */
	private static class ChildContainerDoubleProperty extends SimpleDoubleProperty {

		private ObservableList<Object> mlstNode;

		public ChildContainerDoubleProperty() {

			// Every change of the shared maximum is pushed to all registered nodes; regions get
			// min and max set to the same value so they cannot grow or shrink away from it.
			addListener((observable) -> {
				// Setting width for children
				for (Object ref : getNodes()) {
					final Object node = ((WeakReference<?>) ref).get();
					// Toggle skins are checked first and only get their label width set, not the
					// skin region itself.
					if (node instanceof BToggleSwitchSkin)
						((BToggleSwitchSkin) node).setLabelPrefWidth(get());

					else if (node instanceof Region) {
						((Region) node).setMaxWidth(get());
						((Region) node).setMinWidth(get());
					}
				}
			});
		}

		/**
		 * Add <code>node</code> to the binder
		 * 
		 * @param node node to add to the binder
		 */
		public void addNode(BToggleSwitchSkin node) {

			// The node is held weakly, so a node that leaves the scene still counts toward the
			// maximum and keeps receiving widths until it is collected.
			getNodes().add(new WeakReference<>(node));
			// Listening for size changes to see if we should change our width
			node.getLabelContainer().prefWidthProperty().addListener((observable, oldValue, newValue) -> updateValue());

			// When container will be visible / invisible
			node.getLabelContainer().parentProperty().addListener((observable, oldValue, newValue) -> updateValue());

			// Listening on text because will modify container preferred size
			node.getLabelContainer().textProperty().addListener((observable, oldValue, newValue) -> updateValue());
			// Computes right away so a node joining an existing group picks up the current
			// maximum.
			updateValue();
		}

		/**
		 * Add <code>node</code> to the binder
		 * 
		 * @param node node to add to the binder
		 */
		public void addNode(Region node) {

			getNodes().add(new WeakReference<>(node));
			// Listening for size changes to see if we should change our width
			node.prefWidthProperty().addListener((observable, oldValue, newValue) -> updateValue());

			// When container will be visible / invisible
			node.parentProperty().addListener((observable, oldValue, newValue) -> updateValue());

			// Listening on text because will modify container preferred size
			if (node instanceof Label) {
				((Label) node).textProperty().addListener((observable, oldValue, newValue) -> updateValue());
			}
			updateValue();
		}

		/**
		 * Return the list of {@link Node} to listen
		 * 
		 * @return list nodes
		 */
		public ObservableList<Object> getNodes() {

			if (mlstNode == null)
				mlstNode = FXCollections.observableArrayList();
			return mlstNode;
		}

		/**
		 * Compute the new desired value and update it
		 */
		private void updateValue() {

			// Deferred to the FX thread, so the property is only updated after pending layout and
			// text changes have been applied; several triggers in a row each queue their own
			// recalculation.
			Platform.runLater(() -> {

				final double dCurrent = get();
				// Starts at zero, so an empty group or one whose nodes all report no preferred
				// width ends at 0.
				double dNew = 0;
				getNodes().removeIf(ref -> ((WeakReference<?>) ref).get() == null);
				for (Object ref : getNodes()) {
					final Object node = ((WeakReference<?>) ref).get();

					if (node instanceof BToggleSwitchSkin)
						dNew = Math.max(dNew, ((BToggleSwitchSkin) node).getLabelRealPrefWidth());

					else if (node instanceof Region)
						dNew = Math.max(dNew, ((Region) node).prefWidth(((Region) node).getHeight()));
				}
				// Setting only on a real change avoids firing the width listener again, which
				// would set min/max and could trigger another round of recalculation.
				if (dCurrent != dNew)
					set(dNew);
			});
		}
	}

	/**
	 * Bind <code>node</code>'s width to the maximum width of all the nodes in group <code>strGroupID</code>
	 * 
	 * @param node node to be added to the width binder
	 * @param strGroupID identifier of the group
	 */
	public static void bindWidth(Region node, String strGroupID) {

		ChildContainerDoubleProperty prop = getToggleContainerWidthBinding(strGroupID);
		prop.addNode(node);
	}

	/**
	 * Bind <code>node</code>'s width to the width of all the other binded nodes in group <code>strGroupID</code> depending if one's text
	 * size changes
	 * 
	 * @param node node to be added to the width binder
	 * @param strGroupID identifier of the group in which <code>node</code> is now part of
	 */
	public static void bindToggleWidth(BToggleSwitch node, String strGroupID) {
		
		// Before the skin exists there is nothing to measure; in that case the call is skipped and
		// the skin listener tries again once a skin is installed.
		if (node.getToggleSkin() != null && node.getToggleSkin().getLabelContainer() != null) {

			final ChildContainerDoubleProperty prop = getToggleContainerWidthBinding(strGroupID);
			prop.addNode(node.getToggleSkin());
		}
	}

	/**
	 * Create an HBox which contains the <code>nodeToggle</code> and bind its width, if group <code>strToggleGroupID</code> already exists,
	 * setup its width to the maximum width among all the other nodes
	 * 
	 * @param nodeToggle {@link BToggleSwitch} to bind
	 * @param strToggleGroupID id group of the binding
	 */
	public static Node createToggleContainer(BToggleSwitch nodeToggle, String strToggleGroupID) {
		
		final HBox pnl = new HBox();
		pnl.getChildren().add(nodeToggle);

		// When the toggle will be initialized
		nodeToggle.skinProperty().addListener((InvalidationListener) observable -> bindToggleWidth(nodeToggle, strToggleGroupID));
		// Covers toggles whose skin is already set when the container is built.
		bindToggleWidth(nodeToggle, strToggleGroupID);
		return pnl;
	}
	
	/**
	 * Return a new {@link Glyph} Font Awesome implementation
	 * 
	 * @param character character of the FA
	 * @param size size of the FA
	 * @return FA Object for building, styling or adding to a scenegraph
	 */
	public static Glyph getFA(char character, double size) {

		return CommonFXUIUtil.getFAFont().create(character).size(size);
	}
	
	/**
	 * Return the font used for FA integration
	 * 
	 * @return {@link GlyphFont}
	 */
	public static GlyphFont getFAFont() {

		// Looked up once through the registry and cached for later glyphs.
		if (mfontAwesome == null)
			mfontAwesome = GlyphFontRegistry.font("FontAwesome");
		return mfontAwesome;
	}

	/**
	 * Return the {@link Map} used for storing the {@link ChildContainerDoubleProperty} of each group
	 * 
	 * @return map of the width properties by group identifier
	 */
	private static Map<String, ChildContainerDoubleProperty> getToggleContainerWidthBinding() {

		if (mmapToggleContainerWidth == null)
			mmapToggleContainerWidth = FXCollections.observableHashMap();
		return mmapToggleContainerWidth;
	}

	/**
	 * Depending on <code>strToggleGroupID</code>, return the {@link ChildContainerDoubleProperty}
	 *  
	 * @param strToggleGroupID identify for creating the {@link ChildContainerDoubleProperty}
	 * @return {@link ChildContainerDoubleProperty} of the group <code>strToggleGroupID</code>
	 */
	private static ChildContainerDoubleProperty getToggleContainerWidthBinding(String strToggleGroupID) {

		// Unknown group IDs, including a null ID, create a new group on first use.
		ChildContainerDoubleProperty prop = getToggleContainerWidthBinding().get(strToggleGroupID);
		if (prop == null) {
			prop = new ChildContainerDoubleProperty();
			getToggleContainerWidthBinding().put(strToggleGroupID, prop);
		}
		return prop;
	}
}
