package se.obmevo.corbit.client.broadcast;

import com.pelbera.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import javafx.application.Platform;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * The base class for all broadcast listeners. It keeps track of the recently received
 * broadcast messages, so that the same broadcast isn't handled more than once.
 **/

public abstract class ABroadcastListener implements MessageListener
{
    private List<BroadcastTicket> mlstTicket;

    /**
     * Adds a {@link BroadcastTicket ticket} for the given ID and registers the
     * new broadcast.
     *
     * @param strID The ID for the ticket.
     */
    protected void addTicket(String strID)
    {
        // The list itself is the lock shared by every method that reads or changes it.
        synchronized (getReceivedTickets())
        {
            getReceivedTickets().add(new BroadcastTicket(System.currentTimeMillis(), strID));
        }

        CorbitClientBroadcast.getInstance().registerNewBroadcast();
    }

    /**
     * Removes all the tickets that are older than ten seconds.
     */
    protected void cleanupTickets()
    {
        BroadcastTicket ticket = null;
        long            lNow   = System.currentTimeMillis();
        // Keeps only tickets from the last ten seconds, for example at 50000 ms the limit is 40000
        // and a ticket stamped 40000 is removed.
        long            lLimit = lNow - 10000;

        synchronized (getReceivedTickets())
        {
            // Tickets are appended in arrival order, so their times only rise and the loop can
            // stop at the first ticket newer than the limit. Removing at index i shifts the rest
            // down, which is why i and iM are stepped back.
            for (int i = 0, iM = getReceivedTickets().size(); i < iM; i++)
            {
                ticket = getReceivedTickets().get(i);

                if (ticket.getTime() > lLimit)
                {
                    break;
                }

                getReceivedTickets().remove(i);
                i--;
                iM--;
            }
        }

        ticket = null;
    }

    /**
     * Gets the {@link List list} of {@link BroadcastTicket tickets} to denote which of the
     * broadcast messages that has already been received within the last
     * few seconds.
     *
     * @return The {@link List list}.
     */
    protected List<BroadcastTicket> getReceivedTickets()
    {
        // Created lazily and never replaced, so the same list serves as the lock for the life of
        // the listener.
        if (mlstTicket == null)
        {
            mlstTicket = new ArrayList<>();
        }

        return mlstTicket;
    }

    /**
     * Gets whether or not a broadcast message with the provided ID was received
     * lately.
     *
     * @param strID The ID of the broadcast message.
     * @return Whether or not a message with the provided was received lately.
     */
    protected boolean hasReceived(String strID)
    {
        boolean fReceived = false;

        synchronized (getReceivedTickets())
        {
            for (BroadcastTicket ticket : getReceivedTickets())
            {
                // Objects.equals lets a stored null ID be compared without throwing.
                if (Objects.equals(ticket.getID(), strID))
                {
                    fReceived = true;
                    break;
                }
            }

            return fReceived;
        }
    }

    @Override
    public final void onMessage(Message message)
    {
        String strUID = null;

        try
        {
            // A missing property or a failure to read it leaves the ID null, and such messages are
            // always handled, since a null ID is never looked up.
            strUID = message.getStringProperty("Corbit.message.uuid");
        }
        catch (JMSException jmse)
        {
        }

        BroadcastTicket reserved = null;

        // The check and a reserving ticket share one lock, so a repeat arriving before the handler
        // has run finds the reserved ticket and is skipped.
        synchronized (getReceivedTickets())
        {
            if (strUID == null || !hasReceived(strUID))
            {
                reserved = new BroadcastTicket(System.currentTimeMillis(), strUID);
                getReceivedTickets().add(reserved);
            }
        }

        if (reserved != null)
        {
            String strUID2 = strUID;
            BroadcastTicket reserved2 = reserved;

            // The handler runs on the JavaFX application thread, where the ticket is added again
            // and the broadcast is registered.
            Platform.runLater(() ->
            {
                try
                {
                    if (!onMessageImpl(message))
                    {
                        LogUtil.log(Level.WARNING, "Broadcast with UUID ", strUID2, " was unrecognized");
                    }

                    // The ticket is added whether or not the command was recognized, but not when
                    // onMessageImpl throws.
                    addTicket(strUID2);
                }
                catch (JMSException jmse)
                {
                    // A failed handler leaves no reserved ticket behind.
                    synchronized (getReceivedTickets())
                    {
                        getReceivedTickets().remove(reserved2);
                    }
                }
            });
        }

        // Runs after every message, even a repeated one, so the list is trimmed on each delivery.
        cleanupTickets();
        strUID = null;
    }

    /**
     * Receives a broadcast message.
     *
     * @param message The {@link Message message}, either a {@link javax.jms.MapMessage message map}
     *                or a {@link javax.jms.TextMessage text message}.
     *
     * @return Whether or not the broadcasted command was recognized.
     */
    protected abstract boolean onMessageImpl(Message message) throws JMSException;
}
