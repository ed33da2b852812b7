/*
 * Broadcast service whose thread holds the messaging connection. This class only forwards calls to
 * that thread, casting it to CorbitBroadcastServerThread.
 */
package se.obmevo.corbit.core.service;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

public class CorbitBroadcastServer extends ACorbitService {

	public static final String SERVICE_NAME = "Broadcast Service";
	public static final String LOG_ID = "CorbitBroadcastServer";
	public static final String LOG_FOLDER = "service/broadcast";
	public static final String LOG_FILE_NAME = "BroadcastServer";

	protected ACorbitServiceThread createThread() {
		return new CorbitBroadcastServerThread(this);
	}

	/**
	 * The message comes from the thread's TCP session and carries the given type in its "type"
	 * string property.
	 */
	public TextMessage createMessage(String strType) throws JMSException {
		TextMessage msg = ((CorbitBroadcastServerThread)getThread()).getSessionTcp().createTextMessage();
		msg.setStringProperty("type", strType);
		return msg;
	}

	/**
	 * After stop, getThread builds a new, unstarted thread, so the host and port then come from
	 * that fresh instance.
	 */
	public String getHost() {
		return ((CorbitBroadcastServerThread)getThread()).getBroadcastHost();
	}

	public String getLogFileName() {
		return LOG_FILE_NAME;
	}

	public String getLogFolder() {
		return LOG_FOLDER;
	}

	public String getLogID() {
		return LOG_ID;
	}

	public int getPortTcp() {
		return ((CorbitBroadcastServerThread)getThread()).getBroadcastPortTcp();
	}

	public String getServiceName() {
		return SERVICE_NAME;
	}

	public void send(Message msg, String strTopic) throws JMSException {
		((CorbitBroadcastServerThread)getThread()).send(msg, strTopic);
	}

	/**
	 * Nothing beyond the interrupt is done when the thread is stopped.
	 */
	protected void threadClosing(ACorbitServiceThread thr) {
	}
}
