/*
 * Keeps the client's SMTP settings in step with broadcast messages. Each text message carries
 * "type" and "modelXML" properties. The XML is parsed into a fresh SMTPModel, which goes to the
 * SMTP manager's remove for "item.removed" or change for "item.added" and "item.modified".
 */
package se.obmevo.corbit.client.broadcast;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.SMTPModel;

public class SMTPMessageListener extends ABroadcastListener{

    private void handleUpdate(TextMessage message) throws IOException, JMSException {
        SMTPModel data = new SMTPModel();
        String strType = message.getStringProperty("type");
        // The XML is parsed before the type is checked, so even an unrecognized type needs
        // parseable XML; a parse IOException makes onMessageImpl return false.
        data.setXML(StringUtil.getXMLRootElement(message.getStringProperty("modelXML")));
        switch (strType)
        {
            case "item.removed" -> CorbitClientUtil.getSMTPManager().remove(data);
            case "item.added", "item.modified" ->
                    CorbitClientUtil.getSMTPManager().change(data);

            // Unknown types are only printed and still count as handled.
            default -> System.out.println("Unrecognized SMTP message: "+strType);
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
        return fHandled;
    }
}
