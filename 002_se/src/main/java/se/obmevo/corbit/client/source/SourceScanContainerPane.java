/*
 * Titled pane, labelled "scan" and collapsed at first, that holds a scan setup pane. When its
 * content changes, it moves its invalidation handler from the old AChangePane to the new one. It
 * also binds its description to the new content's description when that content is an
 * ASourceScanSetupPane. The description is shown as the subtitle whether the pane is collapsed or
 * expanded. Invalidation events from the content are fired again from this pane.
 */
package se.obmevo.corbit.client.source;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BTitledPane;
import com.pelbera.util.TextUtil;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.scene.Node;

/**
 * Container for scan setup
 *
 */
public class SourceScanContainerPane extends BTitledPane {

	private EventHandler<AChangePane.InvalidatedEvent> mhandlerInvalidated;
	private StringProperty mpropDescription;

	/**
	 * Constructor
	 */
	public SourceScanContainerPane() {
		setText(TextUtil.get("scan"));
		setExpanded(false);
		contentProperty().addListener((ChangeListener<Node>) (observable, oldValue, newValue) -> {
			if (newValue != null) {
				// Any new content gets the titled-content style class.
				newValue.getStyleClass().add("titled-content");
			}
		});
		collapsedSubtitleProperty().bind(descriptionProperty());
		// The expanded subtitle follows the collapsed one, so both show the description.
		expandedSubtitleProperty().bind(collapsedSubtitleProperty());
		contentProperty().addListener((ChangeListener<Node>) (observable, oldValue, newValue) -> {
			// The old binding is dropped first. If the new content is not a scan setup pane, the
			// description keeps its last value.
			descriptionProperty().unbind();
			if (oldValue != null && oldValue instanceof AChangePane) {
				((AChangePane) oldValue).removeEventHandler(AChangePane.INVALIDATED_TYPE, getHandlerInvalidated());
			}
			if (newValue != null && newValue instanceof AChangePane) {
				((AChangePane) newValue).addEventHandler(AChangePane.INVALIDATED_TYPE, getHandlerInvalidated());
			}

			if (newValue != null && newValue instanceof ASourceScanSetupPane) {
				descriptionProperty().bind(((ASourceScanSetupPane)newValue).descriptionProperty());
			}
		});

	}

	/**
	 * Get the description property
	 *
	 * @return the description property
	 */
	public StringProperty descriptionProperty() {
		if (mpropDescription == null) {
			mpropDescription = new SimpleStringProperty(this, "description");
		}
		return mpropDescription;
	}

	private EventHandler<AChangePane.InvalidatedEvent> getHandlerInvalidated() {
		// One handler instance is reused so that removeEventHandler finds the same object that
		// addEventHandler registered.
		if (mhandlerInvalidated == null) {
			mhandlerInvalidated = new EventHandler<AChangePane.InvalidatedEvent>() {

				@Override
				public void handle(AChangePane.InvalidatedEvent event) {
					// A new event is fired from this container, so handlers registered on the
					// container hear about invalidations in its content.
					SourceScanContainerPane.this.fireEvent(new AChangePane.InvalidatedEvent());
				}
			};
		}
		return mhandlerInvalidated;
	}
}
