/*
 * Keeps system buckets in step with broadcast messages. The "modelXML" property is parsed into a
 * fresh BucketModel. It is then sent to the system bucket manager's remove for "item.removed" or
 * change for "item.added" and "item.modified". Unknown types are printed.
 */
package se.obmevo.corbit.client.broadcast;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.BucketModel;

public class SystemBucketMessageListener extends ABroadcastListener{

    private void handleUpdate(TextMessage message) throws IOException, JMSException {
        BucketModel data = new BucketModel();
        String strType = message.getStringProperty("type");
        // Parsing happens before the type switch, so a parse IOException stops every type, known
        // or not, and onMessageImpl returns false.
        data.setXML(StringUtil.getXMLRootElement(message.getStringProperty("modelXML")));
        switch (strType)
        {
            case "item.removed" -> CorbitClientUtil.getSystemBucketManager().remove(data);
            case "item.added", "item.modified" ->
                    CorbitClientUtil.getSystemBucketManager().change(data);

            // Only printed; the message is still reported as handled.
            default -> System.out.println("Unrecognized system bucket message: "+strType);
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
