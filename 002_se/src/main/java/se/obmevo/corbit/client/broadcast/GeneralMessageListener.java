/*
 * Handles general broadcast messages by their "type" property. Only "licenseChange" is acted on:
 * it builds a LicenseInformation from the license type, holder and demo end time properties and
 * sets it on the client's license property. Any other type is printed to standard output.
 */
package se.obmevo.corbit.client.broadcast;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.LicenseInformation;

public class GeneralMessageListener extends ABroadcastListener{

    private void doLicenseChange(TextMessage message) throws JMSException {
        CorbitClientUtil.licenseProperty().set(
                new LicenseInformation(message.getStringProperty("license.type"),
                                       message.getStringProperty("license.holder"),
                                       message.getStringProperty("license.demoEndTime")
        ));
    }

    private void handleUpdate(TextMessage message) throws JMSException {
        String strType = message.getStringProperty("type");
        // A missing type makes this switch throw NullPointerException, which onMessageImpl catches
        // along with everything else.
        switch (strType)
        {
            case "licenseChange" ->
            {
                doLicenseChange(message);
            }

            // An unknown type is only printed, and onMessageImpl still returns true for it.
            default -> System.out.println("Unrecognized general message: "+strType);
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
            catch (Exception e) {
                // This catches any Exception, including JMSException from handleUpdate, so such
                // failures come back as false instead of propagating.
                e.printStackTrace();
            }
        }
        return fHandled;
    }
}
