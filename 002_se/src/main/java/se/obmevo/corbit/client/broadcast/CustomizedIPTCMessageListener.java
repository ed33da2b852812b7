/*
 * Applies customized IPTC broadcasts to the client's custom IPTC manager. The model XML carried in
 * the message's "modelXML" string property is loaded into a new IPTCModel, and the "type" property
 * decides whether the model is changed or removed.
 */
package se.obmevo.corbit.client.broadcast;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.IPTCModel;

public class CustomizedIPTCMessageListener extends ABroadcastListener {

	/**
	 * Both "item.added" and "item.modified" go to change; "item.removed" goes to remove. Any other
	 * type is only printed. A message without a "type" property makes the switch throw
	 * NullPointerException.
	 */
	private void handleUpdate(TextMessage message) throws IOException, JMSException {
		IPTCModel data = new IPTCModel();

		String strType = message.getStringProperty("type");

		data.setXML(StringUtil.getXMLRootElement(message.getStringProperty("modelXML")));

		switch (strType) {
		case "item.added": {
			CorbitClientUtil.getCustomIPTCManager().change(data);
			return;
		}

		case "item.modified": {
			CorbitClientUtil.getCustomIPTCManager().change(data);
			return;
		}

		case "item.removed": {
			CorbitClientUtil.getCustomIPTCManager().remove(data);
			return;
		}
		}

		System.out.println("Unrecognized customized IPTC message: " + strType);
	}

	@Override
	public boolean onMessageImpl(Message message) throws JMSException {
		boolean fHandled = false;
		// Only text messages are handled, and their data comes from message properties, not the
		// body. The result is true only if handleUpdate finished without an IOException.
		if (message instanceof TextMessage) {
			try {
				handleUpdate((TextMessage) message);
				fHandled = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return fHandled;
	}

}
