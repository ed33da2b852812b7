/*
 * Holds the state of one navigator entry: title, subtitle, content, an optional loading node and a
 * loading progress value. When the content is a NotificationHolder, its notifications are mirrored
 * into the item's own observable list and kept in sync through one shared listener. The progress
 * value decides whether the visual node is the loading node or the content. It also decides
 * whether a controller node is exposed.
 */
package com.pelbera.fx;

import com.pelbera.NotificationData;
import com.pelbera.NotificationHolder;

import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public class NavigatorItem implements NotificationHolder
{
	private StringProperty mpropTitle;
	private StringProperty mpropSubTitle;

	// visual Node is the regular content or the loading node
	private ObjectProperty<NavigatorContent> mpropContent;
	private Node mnodeLoading;

	private ObjectProperty<Node> mpropVisualNode;
	private ObjectProperty<Node> mpropControllerNode; // either regular node's controller node or null while the loading node is shown

	private FloatProperty mpropLoadingProgress;

	/**
	 * Recreated lazily by notifications() whenever it is null.
	 */
	private transient ObservableList<NotificationData> mlstNotification;
	private transient ListChangeListener<NotificationData> mlistenerItemNotification;

	public NavigatorItem(final String strTitle, final NavigatorContent nodeRegularContent, final Node nodeLoading) {
		titleProperty().set(strTitle);
		mnodeLoading = nodeLoading;
		// The content is set after the property's listener exists, so the initial content's
		// notifications are copied into this item.
		contentProperty().set(nodeRegularContent);
	}

	public ObjectProperty<NavigatorContent> contentProperty()
	{
		if (mpropContent == null) {
			mpropContent = new SimpleObjectProperty<>(this, "content");
			// On each swap, the old content's notifications are removed from this list and its
			// listener is detached. Only then are the new content's notifications added and
			// watched.
			mpropContent.addListener((observable, oldV, newV) -> {
				if (oldV != null && oldV instanceof NotificationHolder) {
					((NotificationHolder) oldV).notifications().removeListener(getListenerItemNotificationChanged());
					notifications().removeAll(((NotificationHolder) oldV).notifications());
				}
				if (newV != null && newV instanceof NotificationHolder) {
					notifications().addAll(((NotificationHolder) newV).notifications());
					((NotificationHolder) newV).notifications().addListener(getListenerItemNotificationChanged());
				}
			});
		}
		return mpropContent;
	}

	public ObjectProperty<Node> controllerNodeProperty()
	{
		if (mpropControllerNode == null) {
			mpropControllerNode = new SimpleObjectProperty<>(this, "controller node");
		}
		return mpropControllerNode;
	}

	/**
	 * Returns one cached listener, so that removeListener on the old content finds the very
	 * instance that addListener attached.
	 */
	private ListChangeListener<NotificationData> getListenerItemNotificationChanged()
	{
		if (mlistenerItemNotification == null) {
			mlistenerItemNotification = new ListChangeListener<NotificationData>() {
				@Override
				public void onChanged(final Change<? extends NotificationData> c)
				{
					// Each sub-change is replayed by removing the removed entries and adding the
					// added ones; permutations and updates carry empty lists and change nothing.
					while (c.next()) {
						notifications().removeAll(c.getRemoved());
						notifications().addAll(c.getAddedSubList());
					}

				}
			};
		}
		return mlistenerItemNotification;
	}

	private Node getLoadingNode()
	{
		return mnodeLoading;
	}

	public String getTitle()
	{
		return titleProperty().get();

	}

	protected NavigatorContent getRegularNode()
	{
		return contentProperty().get();
	}

	/**
	 * Until this getter is first called, the visual and controller node properties stay null. The
	 * first call fills them from the current content, which must also be a Node for the cast to
	 * succeed.
	 */
	public FloatProperty loadingProperty()
	{
		if (mpropLoadingProgress == null) {
			mpropLoadingProgress = new SimpleFloatProperty(this, "loading progress", 0);
			mpropLoadingProgress.addListener((observable, oldValue, newValue) -> {
				// Loading means an integer part of -1 or a value strictly between 0 and 1. With a
				// loading node present, 0.4 shows the loading node and clears the controller node,
				// while 1 shows the content with its controller node. Without a loading node, the
				// content stays shown.
				visualNodeProperty().set((newValue.intValue() == -1 || newValue.floatValue() > 0 && newValue.floatValue() < 1) && getLoadingNode() != null ? getLoadingNode()
						: (Node) getRegularNode());
				controllerNodeProperty()
						.set(newValue.intValue() == -1 || newValue.floatValue() > 0 && newValue.floatValue() < 1 ? getLoadingNode() != null ? null : getRegularNode().getControllerNode()
								: getRegularNode().getControllerNode());
			});
			visualNodeProperty().set((Node) getRegularNode());
			controllerNodeProperty().set(getRegularNode().getControllerNode());
		}
		return mpropLoadingProgress;
	}

	@Override
	public ObservableList<NotificationData> notifications()
	{
		if (mlstNotification == null)
			mlstNotification = FXCollections.observableArrayList();
		return mlstNotification;
	}

	public StringProperty subTitleProperty()
	{
		if (mpropSubTitle == null)
			mpropSubTitle = new SimpleStringProperty(this, "sub title", "");
		return mpropSubTitle;
	}

	public StringProperty titleProperty()
	{
		if (mpropTitle == null)
			mpropTitle = new SimpleStringProperty(this, "title", "");
		return mpropTitle;
	}

	public ObjectProperty<Node> visualNodeProperty()
	{
		if (mpropVisualNode == null) {
			mpropVisualNode = new SimpleObjectProperty<>(this, "visual node");
		}
		return mpropVisualNode;
	}

}
