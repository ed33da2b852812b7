/*
 * Renders one navigator entry as a toggle button whose graphic lays out a progress indicator, a
 * notification badge and a title/subtitle block in one row. The constructor binds these parts to
 * the item's title, subtitle and loading properties. It then listens to the item's notification
 * list and, on every addition or removal, rescans the whole list to set the badge's warning and
 * error flags. The child panes are created lazily by their getters, so each getter returns the
 * same instance that the constructor bound.
 */
package com.pelbera.fx;

import com.pelbera.NotificationData;
import com.pelbera.NotificationType;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class NavigatorButton extends ToggleButton
{
	private HBox mpnlContent;
	private BProgressView mprogress;
	private VBox mpnlNotification;
	private NotificationLabel mlblNotification;
	private TitleSubtitleVBox mpnlTitleSubtitle;
	private NavigatorItem mitem;

	public NavigatorButton(final NavigatorItem item)
	{
		BTooltip.register(this);
		getStyleClass().addAll("navigator-button");
		// Building the content first creates all child panes, so the bindings below act on the
		// nodes that are actually displayed.
		setGraphic(getPaneContent());

		getPaneTitleSubtitle().titleProperty().bind(item.titleProperty());
		getPaneTitleSubtitle().subtitleProperty().bind(item.subTitleProperty());
		// The subtitle label is hidden and takes no layout space whenever the subtitle is empty; a
		// subtitle of "x" makes both bindings true.
		getPaneTitleSubtitle().getLabelSubtitle().managedProperty().bind(Bindings.createBooleanBinding(() -> {
			if (item.subTitleProperty().get().length() > 0)
				return true;
			return false;
		} , item.subTitleProperty()));
		getPaneTitleSubtitle().getLabelSubtitle().visibleProperty().bind(Bindings.createBooleanBinding(() -> {
			if (item.subTitleProperty().get().length() > 0)
				return true;
			return false;
		} , item.subTitleProperty()));

		// The indicator appears only while loading is exactly -1 or strictly between 0 and 1: 0.5
		// shows it, while 0 and 1 hide it.
		getProgressIndicator().managedProperty().bind(item.loadingProperty().isEqualTo(-1, 0).or(
				item.loadingProperty().greaterThan(0).and(item.loadingProperty().lessThan(1))));
		getProgressIndicator().visibleProperty().bind(getProgressIndicator().managedProperty());
		getProgressIndicator().progressProperty().bind(item.loadingProperty());

		// Assigned before updateTooltip runs, because that method does nothing while getItem
		// returns null.
		mitem = item;

		mitem.notifications().addListener(new ListChangeListener<NotificationData>() {
			@Override
			public void onChanged(Change<? extends NotificationData> c) {
				// One change event can hold several sub-changes; each nonempty added or removed
				// part triggers a full rescan of the list.
				while (c.next()) {
					if (!c.getAddedSubList().isEmpty()) {
						NavigatorButton.this.notificationsAdded(c.getAddedSubList());
					}
					if (!c.getRemoved().isEmpty()) {
						NavigatorButton.this.notificationsRemoved(c.getRemoved());
					}
				}
			}
		});
		updateTooltip();
	}

	public NavigatorItem getItem() {
		return mitem;
	}

	protected NotificationLabel getLabelNotification() {
		if (mlblNotification == null) {
			mlblNotification = new NotificationLabel();
		}
		return mlblNotification;
	}

	public HBox getPaneContent()
	{
		if (mpnlContent == null) {
			mpnlContent = new HBox();
			mpnlContent.getStyleClass().add("content");
			final VBox pnlProgress = new VBox();
			pnlProgress.setMaxHeight(Double.MAX_VALUE);
			pnlProgress.getStyleClass().add("progress-container");
			pnlProgress.getChildren().addAll(getProgressIndicator());

			// The notification pane is the only child allowed to grow, so it takes any spare width
			// between the progress container and the titles.
			mpnlContent.getChildren().addAll(pnlProgress, getPaneNotification(), getPaneTitleSubtitle());
			HBox.setHgrow(getPaneNotification(), Priority.ALWAYS);
		}
		return mpnlContent;
	}

	protected VBox getPaneNotification()
	{
		if (mpnlNotification == null) {
			mpnlNotification = new VBox();
			mpnlNotification.setAlignment(Pos.CENTER_LEFT);
			mpnlNotification.getChildren().add(getLabelNotification());
		}
		return mpnlNotification;
	}

	public TitleSubtitleVBox getPaneTitleSubtitle()
	{
		if (mpnlTitleSubtitle == null) {
			mpnlTitleSubtitle = new TitleSubtitleVBox();
		}
		return mpnlTitleSubtitle;
	}

	public BProgressView getProgressIndicator()
	{
		if (mprogress == null) {
			mprogress = new BProgressView();
			mprogress.getStyleClass().add("progress");
			mprogress.setValueVisible(false);
		}
		return mprogress;
	}

	protected void notificationsAdded(List<? extends NotificationData> lstNotification)
	{
		updateTooltip();
	}

	protected void notificationsRemoved(List<? extends NotificationData> lstNotification)
	{
		updateTooltip();
	}

	/**
	 * Scans every notification of the item: the warning flag is true if any entry is WARNING, and
	 * the error flag is true if any entry is ERROR. A list of [WARNING, ERROR] sets both flags,
	 * and an empty list clears both.
	 */
	protected void updateTooltip()
	{
		boolean fWarning = false;
		boolean fError = false;

		if (getItem() != null) {

			for (final NotificationData data : getItem().notifications()) {
				if (data.getType() == NotificationType.ERROR)
					fError = true;
				if (data.getType() == NotificationType.WARNING)
					fWarning = true;
			}

			getLabelNotification().warningProperty().set(fWarning);
			getLabelNotification().errorProperty().set(fError);

		}
	}

}
