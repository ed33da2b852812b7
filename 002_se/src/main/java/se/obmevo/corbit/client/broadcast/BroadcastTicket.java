package se.obmevo.corbit.client.broadcast;

/**
 * Represents a broadcast command received, so that the same one doesn't get
 * handled more than once.
 **/

public class BroadcastTicket
{
    /**
     * Milliseconds since the epoch as given by System.currentTimeMillis, compared against the ten
     * second window in ABroadcastListener.
     */
    private long   mlTime;
    /**
     * Taken from the message UUID property, so it may be null.
     */
    private String mstrID;

    /**
     * Creates a {@code BroadcastTicket}.
     *
     * @param lTime The time the ticket was created at.
     * @param strID The ID of the ticket.
     */
    public BroadcastTicket(long lTime, String strID) {
        mlTime = lTime;
        mstrID = strID;
    }

    /**
     * Gets the ID of the ticket.
     *
     * @return The ID of the ticket.
     */
    public String getID() {
        return mstrID;
    }

    /**
     * Gets the time the ticket was created at.
     *
     * @return The time the ticket was created at.
     */
    public long getTime() {
        return mlTime;
    }
}
