/*
 * Mirrors station component changes from broadcast messages. The component manager's
 * createWComponent builds a model from the parsed "modelXML" root. That model is then removed for
 * "item.removed" or changed for "item.added" and "item.modified". XML parse errors surface as
 * false from onMessageImpl, while instantiation errors are only printed.
 */
package se.obmevo.corbit.client.broadcast;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.AWComponentModel;

public class StationComponentMessageListener extends ABroadcastListener{

    private void handleUpdate(TextMessage message) throws IOException, JMSException {
        AWComponentModel data = null;
        String strType = message.getStringProperty("type");
        try
        {
            // The model instance comes from the manager, built from the parsed root element, not
            // from a fixed constructor as in the other listeners.
            data = CorbitClientUtil.getWComponentManager().
                    createWComponent(StringUtil.getXMLRootElement(message.getStringProperty("modelXML")));
            switch (strType)
            {
                case "item.removed" -> CorbitClientUtil.getWComponentManager().remove(data);
                case "item.added", "item.modified" ->
                        CorbitClientUtil.getWComponentManager().change(data);

                default -> System.out.println("Unrecognized station component message: "+strType);
            }
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            // These exceptions are swallowed here, so handleUpdate returns normally and
            // onMessageImpl reports true even though no change was applied.
            e.printStackTrace();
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
        // Only an IOException from parsing yields false; a JMSException from reading properties
        // propagates.
        return fHandled;
    }
}
