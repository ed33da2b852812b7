/*
 * Builds a pop-up notification pane with a coloured stripe on the left, a graphic and message in
 * the center, and a round close button on the right. The pane is hosted in an undecorated,
 * always-on-top stage created on first use. Setting a NotificationType picks a preset icon and
 * colours, while CUSTOM leaves the graphic and colours to the caller. An AnimationProvider holds
 * fade, slide and popup animations on that stage; setAnimationType picks one, and the show and
 * dismiss methods drive it and fire the shown and dismissed callbacks.
 */
package com.pelbera.fx;

import com.pelbera.NotificationType;
import com.pelbera.fx.animation.AnimationType;
import com.pelbera.fx.animation.PelberaAnimation;
import com.pelbera.fx.animations.AnimationProvider;
import com.pelbera.fx.animations.StageFadeAnimation;
import com.pelbera.fx.animations.StagePopupAnimation;
import com.pelbera.fx.animations.StageSlideAnimation;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * The Notification is a simple container class (being a PelberaBorderPane) controllable via the methods {@link #showAndWait()} and {@link #showAndDismiss(Duration)}.
 * Also {@link EventHandler}'s for dismissed and shown could be set via {@link #setOnDismiss(EventHandler)} and {@link #setOnShown(EventHandler)}.
 *
 */
public class Notification extends PelberaBorderPane
{
	/**
	 * Built lazily; creating it also creates the stage, since each animation is given that stage.
	 */
	private AnimationProvider mAnimation;
	/**
	 * Animation chosen by setAnimationType; a null value makes isNotificationShowing report false.
	 */
	private PelberaAnimation mAnimator;

	private AnimationType mAnimationType;
	private NotificationType mNotificationType;

	private NotificationStage mstage;
	private EventHandler<ActionEvent> onDismissedCallBack, onShownCallback;

	/**
	 * The vertical stripe (width 21) shown on the left side
	 */
	private Rectangle mpnlStripe;

	/**
	 * This Pane contains TextContent ({@link Pane}) and the provided graphics {@link Node}
	 */
	private PelberaBorderPane mpnlContent;

	/**
	 * The graphics {@link Node} to show (maybe an image)
	 */
	private ObjectProperty<Node> mpropGraphic;

	/**
	 * This PelberaBorderPane (center area) holds the message {@link Label}
	 */
	private PelberaBorderPane mpnlTextContent;

	/**
	 * The title {@link Label}; it is not added to the layout
	 */
	private Label mlblTitle;

	/**
	 * The message {@link Label}
	 */
	private Label mlblMessage;

	/**
	 * This Pane contains the 'close' {@link Button}
	 */
	private PelberaBorderPane mpnlClose;

	private Button mbtnClose;

	/**
	 * init runs first and applies CUSTOM, which leaves colours untouched, so the graphic and fill
	 * passed here are the ones that remain.
	 */
	public Notification(String strTitle, String strBody, Node graphics, Paint rectangleFill, Paint paintFG)
	{
		init(strTitle, strBody, NotificationType.CUSTOM);
		graphicsProperty().set(graphics);
		setRectangleFill(rectangleFill, paintFG);
	}

	public Notification(String strTitle, String strBody, NotificationType notificationType)
	{
		init(strTitle, strBody, notificationType);
	}

	public Notification()
	{
		init("", "", NotificationType.CUSTOM);
	}

	/**
	 * Subclasses may override this to supply other animations; every animation built here wraps
	 * the same stage.
	 */
	protected AnimationProvider createAnimationProvider()
	{
		return new AnimationProvider(new StageFadeAnimation(getStage()), new StageSlideAnimation(getStage()), new StagePopupAnimation(getStage()));
	}

	/**
	 * Does nothing unless the notification is showing; the dismissed callback runs as soon as
	 * playDismissAnimation returns.
	 */
	protected void dismiss()
	{
		if (isNotificationShowing()) {
			getAnimator().playDismissAnimation();
			onDismissed();
		}
	}

	public AnimationProvider getAnimationProvider()
	{
		if (mAnimation == null)
			mAnimation = createAnimationProvider();
		return mAnimation;
	}

	public AnimationType getAnimationType() {
		return mAnimationType;
	}

	private PelberaAnimation getAnimator() {
		return mAnimator;
	}

	/**
	 * Pressing the button calls dismiss, so a click fires the dismissed callback.
	 */
	protected Button getButtonClose()
	{
		if (mbtnClose == null) {
			mbtnClose = new RoundButton(22.0F);

			mpnlClose.getStyleClass().addAll(
					"notification-close-button");
			mbtnClose.setGraphic(PelberaFXUtil.createCircleIconPane(16, "close"));
			mbtnClose.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					dismiss();
				}
			});
		}
		return mbtnClose;
	}

	protected Label getLabelMessage()
	{
		if (mlblMessage == null) {
			mlblMessage = new Label();
			mlblMessage.getStyleClass().addAll("notification-message-label");
		}
		return mlblMessage;
	}

	protected Label getLabelTitle()
	{
		if (mlblTitle == null) {
			mlblTitle = new Label();
			mlblTitle.getStyleClass().addAll("notification-title-label");
		}
		return mlblTitle;
	}

	public String getMessage()
	{
		return getLabelMessage().getText();
	}

	public NotificationType getNotificationType()
	{
		return mNotificationType;
	}

	protected Pane getPaneClose()
	{
		if (mpnlClose == null) {
			mpnlClose = new PelberaBorderPane();
			mpnlClose.getStyleClass().addAll("notification-close-container");
			mpnlClose.setTop(getButtonClose());
		}
		return mpnlClose;
	}

	/**
	 * The left slot is bound to graphicsProperty, so setting a new graphic replaces the shown one
	 * without further calls.
	 */
	protected Pane getPaneContent()
	{
		if (mpnlContent == null) {
			mpnlContent = new PelberaBorderPane();
			mpnlContent.leftProperty().bind(graphicsProperty());
			mpnlContent.setCenter(getPaneTextContent());
			mpnlContent.getStyleClass().addAll("notification-content");
		}
		return mpnlContent;
	}

	/**
	 * The stripe's height follows the notification's height, while its width stays at 21.
	 */
	protected Rectangle getPaneStripe()
	{
		if (mpnlStripe == null) {
			mpnlStripe = new Rectangle();
			mpnlStripe.heightProperty().bind(heightProperty());
			mpnlStripe.setWidth(21);
			mpnlStripe.getStyleClass().addAll("notification-stripe");
		}
		return mpnlStripe;
	}

	protected Pane getPaneTextContent()
	{
		if (mpnlTextContent == null) {
			mpnlTextContent = new PelberaBorderPane();
			mpnlTextContent.setCenter(getLabelMessage());
			mpnlTextContent.getStyleClass().addAll("notification-text-content");
		}
		return mpnlTextContent;
	}

	public Paint getRectangleFill()
	{
		return getPaneStripe().getFill();
	}

	/**
	 * On the first call, makes this pane the root of a new scene in an undecorated stage kept
	 * above other windows.
	 */
	protected NotificationStage getStage()
	{
		if (mstage == null) {
			mstage = new NotificationStage(this, StageStyle.UNDECORATED);
			mstage.setScene(new Scene(this));
			mstage.setAlwaysOnTop(true);
		}
		return mstage;
	}

	public String getTitle()
	{
		return getLabelTitle().getText();
	}

	/**
	 * Every non-null graphic gets the graphics style class when it is set.
	 */
	public ObjectProperty<Node> graphicsProperty()
	{
		if (mpropGraphic == null) {
			mpropGraphic = new SimpleObjectProperty<Node>(this, "graphics");
			mpropGraphic.addListener((InvalidationListener) o -> {
				if (graphicsProperty().get() != null) {
					graphicsProperty().get().getStyleClass().add("graphics");
				}
			});
		}
		return mpropGraphic;
	}

	/**
	 * Whether this notification is shown in its own stage.
	 */
	protected boolean hasOwnStage()
	{
		return true;
	}

	/**
	 * Lays out the stripe, content and close pane, then selects SLIDE. That choice builds the
	 * animation provider, and with it the stage, before the title, message and type are applied.
	 */
	protected void init(String strTitle, String strBody, NotificationType type)
	{
		getStyleClass().addAll("notification-container");
		setLeft(getPaneStripe());
		setCenter(getPaneContent());
		setRight(getPaneClose());
		setAnimationType(AnimationType.SLIDE);
		setNotification(strTitle, strBody, type);
	}

	public boolean isNotificationShowing()
	{
		return getAnimator() == null ? false : getAnimator().isShowing();
	}

	private void onShown()
	{
		if (onShownCallback != null) {
			onShownCallback.handle(new ActionEvent());
		}
	}

	private void onDismissed()
	{
		if (onDismissedCallBack != null) {
			onDismissedCallBack.handle(new ActionEvent());
		}
	}

	public void setAnimationType(AnimationType type)
	{
		// Picks the first animation in the provider whose type equals the argument.
		mAnimator = getAnimationProvider().findFirstWhere(a -> a.getAnimationType() == type);
		mAnimationType = type;
	}

	/**
	 * The text is set later on the JavaFX application thread, so getMessage called straight
	 * afterwards may still return the previous text.
	 */
	public void setMessage(String txt)
	{
		Platform.runLater(() -> {
			getLabelMessage().setText(txt);
		});
	}

	public void setNotification(String title, String message, NotificationType type)
	{
		setTitle(title);
		setMessage(message);
		setNotificationType(type);
	}

	public void setNotification(String title, String message, NotificationType type, Paint rectangleFill, Paint paintFG)
	{
		setTitle(title);
		setMessage(message);
		setNotificationType(type);
		setRectangleFill(rectangleFill, paintFG);
	}

	/**
	 * Unlike the other overloads, this one leaves the notification type as it was.
	 */
	public void setNotification(String title, String message, Node graphics, Paint rectangleFill, Paint paintFG, AnimationType animType)
	{
		setTitle(title);
		setMessage(message);
		graphicsProperty().set(graphics);
		setRectangleFill(rectangleFill, paintFG);
		setAnimationType(animType);
	}

	public void setNotificationType(NotificationType nType)
	{
		mNotificationType = nType;
		Node nodeGraphics = null;
		String paintHex = null;
		String paintHexFG = null;
		// CUSTOM returns before any styling, keeping the caller's graphic and colours. Every other
		// type gets a bordered icon built with size 44, its own stripe colour and a white
		// foreground.
		switch (nType) {
			case CUSTOM:
				return;
			case ERROR:
				nodeGraphics = PelberaFXUtil.createCircleIconPane(44, "icon-bordered", "error");
				paintHex = "#E74C3C";
				paintHexFG = "#FFFFFF";
				break;
			case INFORMATION:
				nodeGraphics = PelberaFXUtil.createCircleIconPane(44, "icon-bordered", "information");
				paintHex = "#3498DB";
				paintHexFG = "#FFFFFF";
				break;
			case SUCCESS:
				nodeGraphics = PelberaFXUtil.createCircleIconPane(44, "icon-bordered", "ok");
				paintHex = "#2ECC71";
				paintHexFG = "#FFFFFF";
				break;
			case WARNING:
				nodeGraphics = PelberaFXUtil.createCircleIconPane(44, "icon-bordered", "warning");
				paintHex = "#FFA500";
				paintHexFG = "#FFFFFF";
				break;
		}
		// Paint.valueOf parses the web colour strings; the fill is applied before the graphic is
		// swapped in.
		setRectangleFill(Paint.valueOf(paintHex), Paint.valueOf(paintHexFG));
		graphicsProperty().set(nodeGraphics);
	}

	public void setOnDismiss(EventHandler<ActionEvent> event)
	{
		onDismissedCallBack = event;
	}

	public void setOnShown(EventHandler<ActionEvent> event)
	{
		onShownCallback = event;
	}

	/**
	 * One paint colours both the stripe and the content background; paintFG affects only the
	 * message text, since the title label is not laid out.
	 */
	public void setRectangleFill(Paint value, Paint paintFG)
	{
		getPaneStripe().setFill(value);
		getPaneContent().setBackground(new Background(new BackgroundFill(value, null, null)));
		getLabelMessage().setTextFill(paintFG);
	}

	public void setTitle(String txt)
	{
		getLabelTitle().setText(txt);
	}

	/**
	 * Replaces any earlier icons with this single image; calling it creates the stage if needed.
	 */
	public void setTrayIcon(Image img) {
		if (hasOwnStage()) {
			getStage().getIcons().clear();
			getStage().getIcons().add(img);
		}
	}

	/**
	 * When already showing this dismisses, and dismiss fires the dismissed callback.
	 */
	public void showAndDismiss(Duration dismissDelay)
	{
		// A call while the notification is showing dismisses it at once. Otherwise it shows the
		// stage and fires the shown callback before starting the animator with the delay, then
		// schedules the dismissed callback.
		if (isNotificationShowing()) {
			dismiss();
		} else {
			if (hasOwnStage())
				getStage().show();
			onShown();
			getAnimator().playSequential(dismissDelay);
			// The dismissed callback fires once the delay is over, not at once.
			PauseTransition pause = new PauseTransition(dismissDelay);
			pause.setOnFinished(evt -> onDismissed());
			pause.play();
		}
	}

	public void showAndWait()
	{
		// Shows the stage, starts the show animation and then fires the shown callback. A call
		// while showing does nothing, and this method schedules no dismissal itself.
		if (!isNotificationShowing()) {
			if (hasOwnStage())
				getStage().show();
			getAnimator().playShowAnimation();
			onShown();
		}
	}
}
