/*
 * Keeps one client-side JMS subscription to a set of broadcast topics and exposes its connection
 * status, message count and message rate as JavaFX properties. The properties are chained through
 * their change listeners. Setting a Connection installs an exception listener, creates a session
 * and starts delivery. Setting that session creates one consumer per topic, and setting each
 * consumer attaches that topic's listener. Setting a property back to null closes what it held, so
 * teardown is done by clearing properties. Starting runs a ConnectBroadcastTask on a daemon
 * thread, tagged with a fresh connect id that getCurrentTaskID later reports.
 */
package se.obmevo.corbit.client.broadcast;

import com.pelbera.ConnectionStatus;
import com.pelbera.ITaskHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import se.obmevo.corbit.client.CorbitClient;
import se.obmevo.corbit.client.CorbitClientUtil;

/**
 * A single shared instance is reached through getInstance. As an ITaskHolder it reports the
 * current id of the "connect" task.
 */
public class CorbitClientBroadcast implements ITaskHolder {
	/**
	 * Created on first use and shared by every connection set into connectionProperty, so each
	 * connection reports failures to the same handler.
	 */
	private ExceptionListener mlistenerConnectionException;

	private static final String CONNECT_KEY = "connect";
	/**
	 * Raised on every start and every stop, so the id each start hands out differs from all
	 * earlier ones. For example, ids 1 after a first start, 2 after a stop, and 3 after the next
	 * start.
	 */
	private int CONNECT_ID = 0;
	private static CorbitClientBroadcast minstance;

	/**
	 * Each consumer property closes the old consumer when set to null and attaches that topic's
	 * listener when set to a consumer.
	 */
	private ObjectProperty<MessageConsumer> mpropConsumerGeneral;
	private ObjectProperty<MessageConsumer> mpropConsumerCustomizedIPTC;
	private ObjectProperty<MessageConsumer> mpropConsumerCustomizedXMP;
	private ObjectProperty<MessageConsumer> mpropConsumerWorkflow;
	private ObjectProperty<MessageConsumer> mpropConsumerWorkflowComponent;
	private ObjectProperty<MessageConsumer> mpropConsumerSMTP;
	private ObjectProperty<MessageConsumer> mpropConsumerSystemBucket;
	private ObjectProperty<MessageConsumer> mpropConsumerExternalTool;
	private ObjectProperty<MessageConsumer> mpropConsumerUser;
	private ObjectProperty<Session> mpropSession;
	private IntegerProperty mpropTotalMessageCount;
	private DoubleProperty mpropMessageLoad;
	private ObjectProperty<ConnectionStatus> mpropConnectionStatus;
	private ObjectProperty<Connection> mpropConnection;

	private GeneralMessageListener mlistenerBroadcastGeneral;
	private CustomizedIPTCMessageListener mlistenerBroadcastCustomizedIPTC;
	private CustomizedXMPMessageListener mlistenerBroadcastCustomizedXMP;
	private SMTPMessageListener mlistenerBroadcastSMTP;
	private SystemBucketMessageListener mlistenerBroadcastSystemBucket;
	private StationComponentMessageListener mlistenerBroadcastStationComponent;
	private StationMessageListener mlistenerBroadcastStation;
	private ExternalToolMessageListener mlistenerBroadcastExternalTool;
	private UserMessageListener mlistenerBroadcastUser;

	/**
	 * Millisecond timestamps of the latest broadcasts, capped by registerNewBroadcast. The list
	 * also serves as the lock for trimming and appending.
	 */
	private List<Long> mlstHistory;

	public ObjectProperty<Connection> connectionProperty() {
		if (mpropConnection == null) {
			mpropConnection = new SimpleObjectProperty<Connection>(this, "connection");

			// Only a non-null connection is acted on; setting the property to null does nothing
			// here.
			mpropConnection.addListener((observable, oldValue, newValue) -> {
				if (newValue != null) {
					try {
						// Routes any asynchronous connection failure to restartConnection, which
						// tears down and reconnects.
						newValue.setExceptionListener(getListenerConnectionException());
					} catch (JMSException e1) {
						e1.printStackTrace();
					}
					try {
						// A random UUID gives each connection its own client ID. Any exception is
						// swallowed so that session creation still runs.
						newValue.setClientID(UUID.randomUUID().toString());
					} catch (Exception e) {
					}

					try {
						// The session is set before start(), so its listener has created every
						// consumer and attached its listener before delivery begins.
						sessionProperty().set(newValue.createSession(false, Session.AUTO_ACKNOWLEDGE));
						newValue.start();
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConnection;
	}

	public ObjectProperty<ConnectionStatus> connectionStatusProperty() {
		if (mpropConnectionStatus == null) {
			// Starts as CLOSED, so isConnected is false until something sets CONNECTED.
			mpropConnectionStatus = new SimpleObjectProperty<ConnectionStatus>(this, "connection status",
					ConnectionStatus.CLOSED);
		}
		return mpropConnectionStatus;
	}

	/**
	 * The listener getters create each listener once and reuse it, so after a reconnect the new
	 * consumer gets the same listener object.
	 */
	private CustomizedIPTCMessageListener getBroadcastListenerCustomizedIPTC() {
		if (mlistenerBroadcastCustomizedIPTC == null) {
			mlistenerBroadcastCustomizedIPTC = new CustomizedIPTCMessageListener();
		}

		return mlistenerBroadcastCustomizedIPTC;
	}

	private CustomizedXMPMessageListener getBroadcastListenerCustomizedXMP() {
		if (mlistenerBroadcastCustomizedXMP == null) {
			mlistenerBroadcastCustomizedXMP = new CustomizedXMPMessageListener();
		}

		return mlistenerBroadcastCustomizedXMP;
	}

	private ExternalToolMessageListener getBroadcastListenerExternalTool() {
		if (mlistenerBroadcastExternalTool == null) {
			mlistenerBroadcastExternalTool = new ExternalToolMessageListener();
		}

		return mlistenerBroadcastExternalTool;
	}

	private GeneralMessageListener getBroadcastListenerGeneral() {
		if (mlistenerBroadcastGeneral == null) {
			mlistenerBroadcastGeneral = new GeneralMessageListener();
		}

		return mlistenerBroadcastGeneral;
	}

	private SMTPMessageListener getBroadcastListenerSMTP() {
		if (mlistenerBroadcastSMTP == null) {
			mlistenerBroadcastSMTP = new SMTPMessageListener();
		}

		return mlistenerBroadcastSMTP;
	}

	private SystemBucketMessageListener getBroadcastListenerSystemBucket() {
		if (mlistenerBroadcastSystemBucket == null) {
			mlistenerBroadcastSystemBucket = new SystemBucketMessageListener();
		}

		return mlistenerBroadcastSystemBucket;
	}

	private UserMessageListener getBroadcastListenerUser() {
		if (mlistenerBroadcastUser == null) {
			mlistenerBroadcastUser = new UserMessageListener();
		}

		return mlistenerBroadcastUser;
	}

	private StationComponentMessageListener getBroadcastListenerWorkflowComponent() {
		if (mlistenerBroadcastStationComponent == null) {
			mlistenerBroadcastStationComponent = new StationComponentMessageListener();
		}

		return mlistenerBroadcastStationComponent;
	}

	private StationMessageListener getBroadcastListenerWorkflow() {
		if (mlistenerBroadcastStation == null) {
			mlistenerBroadcastStation = new StationMessageListener();
		}

		return mlistenerBroadcastStation;
	}

	@Override
	public int getCurrentTaskID(String strTaskKey) {
		// Only the "connect" key has a tracked id; every other key yields 0.
		if (CONNECT_KEY.equals(strTaskKey)) {
			return CONNECT_ID;
		}

		return 0;
	}

	public static CorbitClientBroadcast getInstance() {
		// Created lazily on the first call; later calls return the same object.
		if (minstance == null) {
			minstance = new CorbitClientBroadcast();
		}
		return minstance;
	}

	private ExceptionListener getListenerConnectionException() {
		if (mlistenerConnectionException == null) {
			mlistenerConnectionException = new ExceptionListener() {

				@Override
				public void onException(JMSException e) {
					System.out.println(" <-> BROADCAST EXCEPTION: ");
					e.printStackTrace();
					// Restarts after logging, which clears the session and starts a new connect
					// task with a new id.
					restartConnection();
				}
			};
		}

		return mlistenerConnectionException;
	}

	private List<Long> getMessageHistory() {
		if (mlstHistory == null) {
			mlstHistory = new ArrayList<Long>();
		}

		return mlstHistory;
	}

	public boolean isConnected() {
		// The status is written through Platform.runLater, so this reflects a change only after
		// the FX thread has applied it.
		if (connectionStatusProperty().get() == ConnectionStatus.CONNECTED) {
			return true;
		}
		return false;
	}

	public void registerNewBroadcast() {
		synchronized (getMessageHistory()) {
			// Removes the oldest entries until 11 remain, so after the append the list holds at
			// most 12. For example, size 12 gives iM 1, one removal leaves 11, and the add makes
			// 12; size 5 gives a negative iM, so nothing is removed.
			int iM = getMessageHistory().size() - 11;
			for (int i = 0; i < iM; i++) {
				getMessageHistory().remove(0);
			}

			getMessageHistory().add(System.currentTimeMillis());
		}

		// Property updates run on the FX thread; the count grows by one per call.
		Platform.runLater(() -> {
			// Total count
			totalMessageCountProperty().set(totalMessageCountProperty().get() + 1);

			// Msg/sec
			long lDiff = getMessageHistory().get(getMessageHistory().size() - 1) - getMessageHistory().get(0);
			int iCount = getMessageHistory().size();
			// With a single entry, or with all entries in the same millisecond, the span is 0 and
			// the load keeps its previous value.
			if (lDiff > 0) {
				// Counts the entries, not the gaps between them, per second of span. For example,
				// 12 timestamps spanning 2200 ms give 12 / 2200 * 1000 ≈ 5.45.
				messageLoadProperty().set(iCount * 1.0 / lDiff * 1000);
			}
		});
	}

	public void restartConnection() {
		// Stopping first clears the old session and raises CONNECT_ID, so the new task gets a
		// fresh id.
		stopBroadcastListen();

		startBroadcastListen();
	}

	private ObjectProperty<Session> sessionProperty() {
		if (mpropSession == null) {
			mpropSession = new SimpleObjectProperty<Session>(this, "session");

			mpropSession.addListener((observable, oldValue, newValue) -> {
				// Clearing the session queues the CLOSED status and then closes the previous
				// session; closing a JMS session also closes the consumers it created.
				if (newValue == null) {
					setConnectionStatus(ConnectionStatus.CLOSED);
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					// Each topic gets its own try block, so a failure creating one consumer does
					// not prevent the rest from being created.
					try {
						messageConsumerGeneralProperty().set(newValue.createConsumer(newValue.createTopic("topic.general")));
					} catch (JMSException e) {
						e.printStackTrace();
					}
					
					try {
						messageConsumerWorkflowProperty().set(newValue.createConsumer(newValue.createTopic("topic.workflow")));
					} catch (JMSException e) {
						e.printStackTrace();
					}

					try {
						messageConsumerWorkflowComponentProperty().set(newValue.createConsumer(newValue.createTopic("topic.workflow.component")));
					} catch (JMSException e) {
						e.printStackTrace();
					}
					
					try {
						messageConsumerSMTPProperty().set(newValue.createConsumer(newValue.createTopic("topic.smtp")));
					} catch (JMSException e) {
						e.printStackTrace();
					}
					
					try {
						messageConsumerSystemBucketProperty().set(newValue.createConsumer(newValue.createTopic("topic.systemBucket")));
					} catch (JMSException e) {
						e.printStackTrace();
					}
					
					try {
						messageConsumerCustomizedIPTCProperty().set(newValue.createConsumer(newValue.createTopic("topic.customized.iptc")));
					} catch (JMSException e) {
						e.printStackTrace();
					}

					try {
						messageConsumerCustomizedXMPProperty().set(newValue.createConsumer(newValue.createTopic("topic.customized.xmp")));
					} catch (JMSException e) {
						e.printStackTrace();
					}
					
					try {
						messageConsumerExternalToolProperty().set(newValue.createConsumer(newValue.createTopic("topic.integrationTool")));
					} catch (JMSException e) {
						e.printStackTrace();
					}
					
					try {
						messageConsumerUserProperty().set(newValue.createConsumer(newValue.createTopic("topic.user")));
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropSession;
	}

	/**
	 * Usable from any thread: the status change is deferred to the FX thread.
	 */
	public void setConnectionStatus(final ConnectionStatus status) {
		Platform.runLater(() -> {
			connectionStatusProperty().set(status);
		});
	}

	private void startBroadcastListen() {

		// Without a server set, nothing starts and the status stays as it was.
		if (CorbitClient.serverProperty().isNotNull().get()) {
			System.out.println(
					"Starts BROADCAST - " + CorbitClientUtil.broadcastServerProperty().get());

			// The pre-increment gives the task the same value that getCurrentTaskID returns until
			// the next start or stop. The daemon flag keeps the thread from holding the JVM open.
			Thread thr = new Thread(new ConnectBroadcastTask(this, ++CONNECT_ID, CONNECT_KEY));
			thr.setDaemon(true);
			thr.start();
		}
	}

	public void stopBroadcastListen() {
		System.out.println("Stops BROADCAST");

		// Raising the id means getCurrentTaskID no longer returns the id that the last started
		// task received.
		CONNECT_ID++;

		// The workflow consumer is cleared (which closes it) before the session, and clearing the
		// session marks the status CLOSED.
		messageConsumerWorkflowProperty().set(null);
		sessionProperty().set(null);
	}

	public IntegerProperty totalMessageCountProperty() {
		if (mpropTotalMessageCount == null) {
			mpropTotalMessageCount = new SimpleIntegerProperty(this, "total message count", 0);
			mpropTotalMessageCount.addListener((observable, oldValue, newValue) -> {
			});
		}
		return mpropTotalMessageCount;
	}

	/**
	 * A consumer set to null is closed through the old value. A new consumer gets this topic's
	 * shared listener; failures are printed and the consumer stays in the property.
	 */
	private ObjectProperty<MessageConsumer> messageConsumerCustomizedIPTCProperty() {
		if (mpropConsumerCustomizedIPTC == null) {
			mpropConsumerCustomizedIPTC = new SimpleObjectProperty<MessageConsumer>(this, "Customized IPTC Consumer");
			mpropConsumerCustomizedIPTC.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerCustomizedIPTC());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerCustomizedIPTC;
	}

	private ObjectProperty<MessageConsumer> messageConsumerCustomizedXMPProperty() {
		if (mpropConsumerCustomizedXMP == null) {
			mpropConsumerCustomizedXMP = new SimpleObjectProperty<MessageConsumer>(this, "Customized XMP Consumer");
			mpropConsumerCustomizedXMP.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerCustomizedXMP());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerCustomizedXMP;
	}
	
	private ObjectProperty<MessageConsumer> messageConsumerExternalToolProperty() {
		if (mpropConsumerExternalTool == null) {
			mpropConsumerExternalTool = new SimpleObjectProperty<MessageConsumer>(this, "External Tool Consumer");
			mpropConsumerExternalTool.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerExternalTool());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerExternalTool;
	}
	
	private ObjectProperty<MessageConsumer> messageConsumerGeneralProperty() {
		if (mpropConsumerGeneral == null) {
			mpropConsumerGeneral = new SimpleObjectProperty<MessageConsumer>(this, "General Consumer");
			mpropConsumerGeneral.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerGeneral());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerGeneral;
	}
	
	private ObjectProperty<MessageConsumer> messageConsumerSMTPProperty() {
		if (mpropConsumerSMTP == null) {
			mpropConsumerSMTP = new SimpleObjectProperty<MessageConsumer>(this, "SMTP Consumer");
			mpropConsumerSMTP.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerSMTP());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerSMTP;
	}
	
	private ObjectProperty<MessageConsumer> messageConsumerSystemBucketProperty() {
		if (mpropConsumerSystemBucket == null) {
			mpropConsumerSystemBucket = new SimpleObjectProperty<MessageConsumer>(this, "System bucket Consumer");
			mpropConsumerSystemBucket.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerSystemBucket());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerSystemBucket;
	}
	
	private ObjectProperty<MessageConsumer> messageConsumerUserProperty() {
		if (mpropConsumerUser == null) {
			mpropConsumerUser = new SimpleObjectProperty<MessageConsumer>(this, "User Consumer");
			mpropConsumerUser.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerUser());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerUser;
	}
	
	private ObjectProperty<MessageConsumer> messageConsumerWorkflowComponentProperty() {
		if (mpropConsumerWorkflowComponent == null) {
			mpropConsumerWorkflowComponent = new SimpleObjectProperty<MessageConsumer>(this, "Workflow Component Consumer");
			mpropConsumerWorkflowComponent.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerWorkflowComponent());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerWorkflowComponent;
	}	

	private ObjectProperty<MessageConsumer> messageConsumerWorkflowProperty() {
		if (mpropConsumerWorkflow == null) {
			mpropConsumerWorkflow = new SimpleObjectProperty<MessageConsumer>(this, "Workflow Consumer");
			mpropConsumerWorkflow.addListener((observable, oldValue, newValue) -> {

				if (newValue == null) {
					try {
						oldValue.close();
					} catch (JMSException e) {
						e.printStackTrace();
					}

				} else {
					try {
						newValue.setMessageListener(getBroadcastListenerWorkflow());
					} catch (JMSException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return mpropConsumerWorkflow;
	}

	/**
	 * Messages per second computed by registerNewBroadcast over the recent timestamp window; it
	 * starts at 0.0.
	 */
	public DoubleProperty messageLoadProperty() {
		if (mpropMessageLoad == null) {
			mpropMessageLoad = new SimpleDoubleProperty(this, "message load", 0.0);
		}
		return mpropMessageLoad;
	}
}
