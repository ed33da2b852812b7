/*
 * Applies broadcast setup updates to external tools. onMessageImpl accepts only text messages and
 * passes them to handleUpdate, which reads the "tool-id" and "modelXML" properties and the JMS
 * timestamp. A per-tool map of the latest accepted timestamp drops updates older than the last one
 * seen, so a late-arriving message cannot roll a tool back. Every tool whose id matches then
 * receives the parsed XML root.
 */
package se.obmevo.corbit.client.broadcast;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.external.IExternalTool;

public class ExternalToolMessageListener extends ABroadcastListener {

    /**
     * Maps tool id to the JMS timestamp of the latest accepted update; it is created lazily, so
     * read it through getLatestUpdate rather than directly.
     */
    private Map<String, Long> mmapLatestMessage;

    private Map<String, Long> getLatestUpdate() {
        if (mmapLatestMessage == null)
            mmapLatestMessage = new HashMap<>();
        return mmapLatestMessage;
    }

    private void handleUpdate(TextMessage message) throws IOException, JMSException {
        String strToolID = message.getStringProperty("tool-id");
        String strSetupXML = message.getStringProperty("modelXML");
        long lTimestamp = message.getJMSTimestamp();
        // Ignore updates older than the latest one already applied for this tool
        if (getLatestUpdate().containsKey(strToolID))
            if (lTimestamp < getLatestUpdate().get(strToolID))
                return;
        // Equal timestamps pass the check (stored 1000, incoming 1000 is applied again). The
        // timestamp is recorded before the XML is parsed, so an update that fails to parse still
        // advances it.
        getLatestUpdate().put(strToolID, lTimestamp);
        // When no tool id matches, only the timestamp map changes.
        for (IExternalTool tool : CorbitClientUtil.getExternalToolManager().getAllExternalTools()) {
            if (tool.getExternalToolID().equals(strToolID))
                tool.setSetupXML(StringUtil.getXMLRootElement(strSetupXML), true, true);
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
        // True only for a text message that handleUpdate finished; an IOException is printed and
        // reported as false, while a JMSException propagates to the caller.
        return fHandled;
    }
}
