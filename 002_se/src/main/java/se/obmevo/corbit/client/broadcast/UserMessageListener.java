/*
 * Keeps the client's user models in step with broadcast messages. The "modelXML" property is
 * parsed into a new CorbitUserModel, which goes to the user manager's remove for "item.removed" or
 * change for "item.added" and "item.modified". Other types are printed.
 */
package se.obmevo.corbit.client.broadcast;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.CorbitUserModel;

public class UserMessageListener extends ABroadcastListener{

    private void handleUpdate(TextMessage message) throws IOException, JMSException {
        CorbitUserModel data = new CorbitUserModel();
        String strType = message.getStringProperty("type");
        // Parsed before the type is examined, so every message needs parseable XML whatever its
        // type.
        data.setXML(StringUtil.getXMLRootElement(message.getStringProperty("modelXML")));
        switch (strType)
        {
            case "item.removed" -> CorbitClientUtil.getUserManager().remove(data);
            case "item.added", "item.modified" ->
                    CorbitClientUtil.getUserManager().change(data);

            default -> System.out.println("Unrecognized user message: "+strType);
        }
    }

    @Override
    public boolean onMessageImpl(Message message) throws JMSException {
        boolean fHandled = false;
        if (message instanceof TextMessage) {
            try {
                handleUpdate((TextMessage) message);
                fHandled = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // True for any text message whose XML parsed, including unknown types; false for non-text
        // messages or parse failures.
        return fHandled;
    }
}
