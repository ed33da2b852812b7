package com.pelbera.fx;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The own window of a {@link Notification}; it places itself at the top right corner of the
 * primary screen each time it is shown.
 */
public class NotificationStage extends Stage
{
	private Notification mnotification;

	public NotificationStage(Notification notification, StageStyle style)
	{
		mnotification = notification;
		initStyle(style);
		setOnShown(evt -> {
			Rectangle2D rect = Screen.getPrimary().getVisualBounds();
			setX(rect.getMaxX() - getWidth());
			setY(rect.getMinY());
		});
	}

	public Notification getNotification()
	{
		return mnotification;
	}
}
