package se.obmevo.corbit.client.broadcast;

import com.pelbera.ConnectionStatus;
import com.pelbera.fx.ABTask;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

import se.obmevo.corbit.client.CorbitClientUtil;

/**
 * The task that tries to connect the broadcasting system, and reconnects
 * once it's seemingly lost.
 **/

public class ConnectBroadcastTask extends ABTask<Void>
{
    /**
     * Creates a {@code ConnectBroadcastTask}.
     *
     * @param pnl    The {@link CorbitClientBroadcast broadcast panel}.
     * @param iID    The ID.
     * @param strKey The key.
     */
    public ConnectBroadcastTask(CorbitClientBroadcast pnl, int iID, String strKey) {
        super(pnl, iID, strKey, 0L);
    }

    @Override
    protected Void callImpl() throws Exception
    {
        String strServer = null;

        try
        {
            // Keeps trying until the broadcast instance reports itself connected; each round first
            // waits 100 ms and marks the status as connecting.
            while (!CorbitClientBroadcast.getInstance().isConnected())
            {
                sleep(100);
                CorbitClientBroadcast.getInstance().setConnectionStatus(ConnectionStatus.CONNECTING);

                try
                {
                    strServer = CorbitClientUtil.broadcastServerProperty().get();

                    // With no server set, nothing is attempted and the status stays connecting
                    // until the next round.
                    if ((strServer != null) && (strServer.length() > 0))
                    {
                        setupListeners(strServer);
                        CorbitClientBroadcast.getInstance().setConnectionStatus(ConnectionStatus.CONNECTED);
                    }
                }
                catch (Exception exception)
                {
                    CorbitClientBroadcast.getInstance().setConnectionStatus(ConnectionStatus.ERROR);
                }

                if (!CorbitClientBroadcast.getInstance().isConnected())
                {
                    // Spaces the attempts about 1.6 seconds apart in all, counting the 100 ms at
                    // the start of the loop.
                    sleep(1500); // Just wait a while before reconnecting
                }
            }
        }
        catch (InterruptedException interruptedexception)
        {
        }

        strServer = null;
        return null;
    }

    /**
     * Creates a JMS listener topic connection to the provided {@link String server}.
     *
     * @param strServer The {@link String server}.
     *
     * @throws JMSException If there's a connection fault.
     */
    private void setupListeners(String strServer) throws JMSException
    {
        ActiveMQConnectionFactory connectionFactory = null;

        connectionFactory = new ActiveMQConnectionFactory(strServer);

        CorbitClientBroadcast.getInstance().connectionProperty().set(connectionFactory.createTopicConnection());
        connectionFactory = null;
    }
}
