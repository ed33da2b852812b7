/*
 * A background task that checks the connection to the server of the ServerLocation it holds. It
 * marks the location as connecting, points a new ServerBridge at that server, sends the check with
 * the location's user name and password, and stores the response on the location.
 */
package se.obmevo.corbit.client;

import com.pelbera.ConnectionStatus;
import com.pelbera.fx.ABTask;
import com.pelbera.http.AppServerResponse;

public class CheckServerConnectionTask extends ABTask<Void> {
	public CheckServerConnectionTask( ServerLocation connector, int iID, String strKey, long lInitialDelay ) {
		super( connector, iID, strKey, lInitialDelay );
	}

	private ServerLocation getServerLocation() {
		return (ServerLocation)getHolder();
	}

	@Override
	protected Void callImpl() throws Exception {
		ServerBridge bridge = new ServerBridge();
		String strServer = null;
		AppServerResponse response = null;
		try {
			getServerLocation().setConnectionStatus( ConnectionStatus.CONNECTING );

			sleep( 100L );

			strServer = getServerLocation().getServer();
			bridge.setServlet( strServer );
			sleep( 10L );
			response = bridge.doCheckServerConnection( getServerLocation().getUserName(), getServerLocation().getPassword() );

			getServerLocation().setServerResponse( response );
		} catch ( InterruptedException e ) {
			e.printStackTrace();
		}

		return null;
	}
}
