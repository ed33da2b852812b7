/*
 * Keeps station workflow models in step with broadcast messages. Each text message's "modelXML" is
 * loaded into a new ClientWorkflowModel and handed to the workflow manager. The manager's remove
 * is used for "item.removed" and its change for item additions and modifications. The cache,
 * object and source events also go to change.
 */
package se.obmevo.corbit.client.broadcast;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.workflow.ClientWorkflowModel;
import se.obmevo.corbit.common.AWorkflowModel;

public class StationMessageListener extends ABroadcastListener{

    private void handleUpdate(TextMessage message) throws IOException, JMSException {
        AWorkflowModel data = new ClientWorkflowModel();
        String strType = message.getStringProperty("type");
        data.setXML(StringUtil.getXMLRootElement(message.getStringProperty("modelXML")));
        switch (strType)
        {
            case "item.removed" -> CorbitClientUtil.getWorkflowManager().remove(data);
            case "item.added", "item.modified" ->
                    CorbitClientUtil.getWorkflowManager().change(data);
            // These five event types take the same change call as "item.added" and
            // "item.modified", so each needs a "modelXML" property that parses.
            case "cacheLoaded", "cacheRemoval",
                    "objectDone", "objectChange",
                    "sourceChange" ->CorbitClientUtil.getWorkflowManager().change(data);

            // Unknown types are printed and return normally, so onMessageImpl counts them as
            // handled.
            default -> System.out.println("Unrecognized station message: "+strType);
        }
    }

    @Override
    public boolean onMessageImpl(Message message) throws JMSException
    {
        boolean fHandled = false;
        if (message instanceof TextMessage)
        {
            try
            {
                handleUpdate((TextMessage) message);
                fHandled = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // False only when parsing threw IOException or the message was not text.
        return fHandled;
    }
}
