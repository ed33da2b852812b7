/*
 * Callbacks for a connection's attempt, establishment and loss; each callback receives that
 * connection.
 */
package se.obmevo;

import java.util.EventListener;

public interface ConnectionListener extends EventListener
{
    void connectionAttempt(IConnection conn);
    void connectionEstablished(IConnection conn);
    void connectionLost(IConnection conn);
}
