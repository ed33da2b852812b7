package com.pelbera.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.client.login.CorbitClientTest.onFX;

import com.pelbera.NotificationType;
import com.pelbera.util.KeyboardUtil;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.junit.jupiter.api.Test;

/**
 * Controls of the shared library as the client uses them.
 */
public class PelberaFXTest
{
	@Test
	void showAndDismissFiresDismissedOnceAfterTheDelay() throws Exception
	{
		AtomicInteger iDismissed = new AtomicInteger();
		// The notification's stage may be the only window: its hiding must not end the toolkit
		Platform.setImplicitExit(false);
		Notification notification = onFX(() -> {
			Notification n = new Notification("Title", "Body", NotificationType.INFORMATION);
			n.setOnDismiss(evt -> iDismissed.incrementAndGet());
			n.showAndDismiss(Duration.millis(300));
			return n;
		});
		assertEquals(0, iDismissed.get(), "fired before the delay was over");
		Thread.sleep(1500);
		assertEquals(1, onFX(() -> iDismissed.get()));

		// Already showing: showAndDismiss dismisses it, and the callback fires once
		iDismissed.set(0);
		onFX(() -> { notification.showAndWait(); notification.showAndDismiss(Duration.millis(300)); return null; });
		Thread.sleep(1500);
		assertEquals(1, onFX(() -> iDismissed.get()));
	}

	@Test
	void iconPaneSizesItsGraphic() throws Exception
	{
		StackPane pnl = onFX(() -> PelberaFXUtil.createIconPane(20, 16, "empty"));
		assertEquals("icon-size: 20.0;", pnl.getStyle());
		assertEquals("icon-graphic-size: 16.0;", pnl.getChildren().get(0).getStyle());
	}

	@Test
	void zoomScalesContentGivenToTheConstructor() throws Exception
	{
		Region content = onFX(() -> {
			Region r = new Region();
			new ZoomableScrollPane(r).zoomProperty().set(2);
			return r;
		});
		assertEquals(2, content.getLocalToParentTransform().getMxx(), 1e-9);
	}

	@Test
	void zoomScalesAStackPaneThatHasNoPaneChildYet() throws Exception
	{
		ZoomableStackPane content = onFX(() -> {
			ZoomableStackPane pnl = new ZoomableStackPane();
			new ZoomableScrollPane(pnl).zoomProperty().set(2);
			return pnl;
		});
		assertEquals(2, content.getLocalToParentTransform().getMxx(), 1e-9);
	}

	@Test
	void altKeyOfAnAwtEventReachesListenersOnTheFxThread() throws Exception
	{
		AtomicReference<Boolean> fOnFX = new AtomicReference<>();
		onFX(() -> {
			KeyboardUtil.keyALTPressedProperty().set(false);
			KeyboardUtil.keyALTPressedProperty().addListener((o, oldV, newV) -> fOnFX.set(Platform.isFxApplicationThread()));
			return null;
		});
		EventQueue.invokeAndWait(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchKeyEvent(
				new KeyEvent(new Button(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED)));
		onFX(() -> null);
		assertTrue(fOnFX.get(), "ALT set off the FX thread");
		assertTrue(onFX(() -> KeyboardUtil.keyALTPressedProperty().get()));
	}
}
