package se.obmevo.corbit.client.broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;

import javax.jms.Message;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.Test;

import se.obmevo.corbit.client.login.CorbitClientTest;

/**
 * A broadcast the client receives twice, as JMS delivers it, is handled once.
 */
public class ABroadcastListenerTest
{
	@Test
	void broadcastReceivedTwiceIsHandledOnce() throws Exception
	{
		AtomicInteger iHandled = new AtomicInteger();
		ABroadcastListener listener = new ABroadcastListener()
		{
			@Override
			protected boolean onMessageImpl(Message message)
			{
				iHandled.incrementAndGet();
				return true;
			}
		};
		ActiveMQTextMessage message = new ActiveMQTextMessage();
		message.setStringProperty("Corbit.message.uuid", "client-test-broadcast");

		// The second delivery arrives on the JMS thread while the JavaFX thread is still busy
		CountDownLatch latchBusy = new CountDownLatch(1);
		CorbitClientTest.onFX(() -> null);
		Platform.runLater(() -> {
			try {
				latchBusy.await();
			} catch (InterruptedException e) {
			}
		});
		listener.onMessage(message);
		listener.onMessage(message);
		latchBusy.countDown();
		CorbitClientTest.onFX(() -> null);

		assertEquals(1, iHandled.get());
	}
}
