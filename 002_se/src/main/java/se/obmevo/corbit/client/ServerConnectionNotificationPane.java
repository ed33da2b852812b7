/*
 * Shows a slide-down banner inside a given AnchorPane whenever the shared client broadcast's
 * connection status changes. The constructor registers a listener on that status property, and
 * each new value goes to serverConnectionChanged. That method stays silent for the first
 * CONNECTING followed by CONNECTED, then picks a localized text, colours and a display mode for
 * each status. Two flags hold that start-up state between calls.
 */
package se.obmevo.corbit.client;

import com.pelbera.ConnectionStatus;
import com.pelbera.fx.Notification;
import com.pelbera.NotificationType;
import com.pelbera.fx.animation.AnimationType;
import com.pelbera.fx.animations.AnimationProvider;
import com.pelbera.fx.animations.SlideDownAnimation;
import com.pelbera.util.TextUtil;

import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

import se.obmevo.corbit.client.broadcast.CorbitClientBroadcast;

public class ServerConnectionNotificationPane extends Notification
{
	private AnchorPane		mpnlContainer;
	/**
	 * Becomes true once the first CONNECTING then CONNECTED pair has been seen; after that every
	 * status change goes to the switch.
	 */
	private boolean 		mfInit;
	/**
	 * Set by a CONNECTING that arrives before mfInit is true, and cleared by every status that
	 * reaches the switch.
	 */
	private boolean 		mfHalfInit;
	
	public ServerConnectionNotificationPane(AnchorPane pnlContainer)
	{
		getLabelTitle().setVisible(false);
		mpnlContainer = pnlContainer;
		getStyleClass().addAll("broadcast-notification");
		
		// The listener only sees changes, so a status already set before construction produces no
		// notification.
		CorbitClientBroadcast.getInstance().connectionStatusProperty().addListener( (observable, oldValue, newValue) -> {
				 serverConnectionChanged(newValue);
		});		
	}
	
	@Override
	protected AnimationProvider createAnimationProvider()
	{
		return new AnimationProvider(new SlideDownAnimation(this, getContainer()));
	}
	
	protected AnchorPane getContainer()
	{
		return mpnlContainer;
	}
	
	@Override
	protected boolean hasOwnStage()
	{
		return false;
	}
	
	@Override
	protected void init(String strTitle, String strBody, NotificationType type)
	{		
		getStyleClass().addAll("notification-container");
			
		setCenter(getPaneContent());
		setAnimationType(AnimationType.SLIDE);
		setNotification(strTitle, strBody, type);
	}
	
	/**
	 * Trace: CONNECTING then CONNECTED gives no notification and sets mfInit. CLOSED as the first
	 * status skips both checks and shows the closed banner. A later CONNECTING is silent again
	 * while mfInit is still false.
	 */
	protected void serverConnectionChanged(ConnectionStatus connectionStatus)
	{
		// Don't show a notification for the initial connection
		if (mfInit == false)
		{
			if (connectionStatus == ConnectionStatus.CONNECTING)
			{
				mfHalfInit = true;
				return;
			}
			if (connectionStatus == ConnectionStatus.CONNECTED && mfHalfInit)
			{
				mfInit = true;
				return;
			}
		}
		
		// Cleared here so a CONNECTED that follows some other status, such as ERROR, is shown and
		// does not count as the initial connection.
		mfHalfInit  = false;
		
		switch (connectionStatus)
		{
			case CLOSED:
				setNotification(TextUtil.get("serverConnection"), TextUtil.get("serverConnectionClosed"), NotificationType.CUSTOM);
				setRectangleFill(Paint.valueOf("#E74C3C"), Paint.valueOf("#FFFFFF"));
				// Failure states use showAndWait, while CONNECTED below passes a 2500 ms duration
				// to showAndDismiss.
				showAndWait();
				break;
			case CONNECTING:
				setNotification(TextUtil.get("serverConnection"), TextUtil.get("serverConnectionConnecting"), NotificationType.CUSTOM);
				setRectangleFill(Paint.valueOf("#E74C3C"), Paint.valueOf("#FFFFFF"));
				showAndWait();
				break;
			case CONNECTED:
				setNotification(TextUtil.get("serverConnection"), TextUtil.get("serverConnectionConnected"), NotificationType.CUSTOM);
				setRectangleFill(Paint.valueOf("#2ECC71"), Paint.valueOf("#FFFFFF"));
				showAndDismiss(Duration.millis(2500));
				break;
			case ERROR:
				setNotification(TextUtil.get("serverConnection"), TextUtil.get("serverConnectionError"), NotificationType.CUSTOM);
				setRectangleFill(Paint.valueOf("#E74C3C"), Paint.valueOf("#FFFFFF"));
				showAndWait();
				break;
			// No banner for this status; ServerLocation schedules a retest for it instead.
			case SERVER_STARTING_UP:
				break;				
			default:
				break;			
		}
	}
}
