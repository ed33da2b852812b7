package se.obmevo.corbit.client.login;

import com.pelbera.fx.ABTask;
import com.pelbera.fx.StageUtil;
import com.pelbera.fx.util.AlertUtil;
import com.pelbera.http.AppServerResponse;
import com.pelbera.util.TextUtil;

import javafx.application.Platform;

import se.obmevo.corbit.client.CorbitClient;
import se.obmevo.corbit.client.ServerBridge;
import se.obmevo.corbit.client.ServerLocation;
import se.obmevo.corbit.common.FileTrainResponseCode;

/**
 * Background task that connects and logs in to one server location, reports progress, and always
 * re-enables the login form afterwards.
 */
public class LoginTask extends ABTask<Void> {

	private ServerLocation			mserver;
			
	public LoginTask( LoginMainPane pnl, int iID, String strKey, ServerLocation server ) {
		
		super( pnl, iID, strKey, 0 );
		
		mserver = server;
		
	}
	//------------------------------------------------------------------------

	@Override
	protected Void callImpl() throws Exception {
		
		String 					strServer 	= null;
		String 					strUser 	= null;
		String 					strPassword = null;
		AppServerResponse    	response	= null;
		
		try {

			strServer 	= getServerLocation().getServer();

			strUser 	= getServerLocation().getUserName();
			strPassword = getServerLocation().getPassword();

			// The servlet address has to be set before doLogin so the request goes to the chosen
			// server.
			ServerBridge.getCommonInstance().setServlet( strServer );

			this.sleep( 10 );
	        LoginProgressPane.setProgress( LoginProgressPane.LoginProgressState.CONNECTING, 0, TextUtil.get( "connecting" ) + "\u2026" );

	        response = ServerBridge.getCommonInstance().doLogin( strUser, strPassword );
	        
	        // Progress is shown as complete for CONNECTING even when the login fails or returns
	        // null.
	        LoginProgressPane.setProgress( LoginProgressPane.LoginProgressState.CONNECTING, 1, TextUtil.get( "connecting" ) );
			
			// Only an OK response code leads to login; any other result or a null response is
			// shown as an error.
			if( response != null && response.getResponseResult() == FileTrainResponseCode.OK.getCode() ) {
				
				CorbitClient.login( getServerLocation(), response.getResponseBodyElement() );

			}
			else {

				// A refused login or no answer is shown to the user with the server's message.
				final String strMessage = response == null ? TextUtil.get( "connectionServerError", strServer, "" )
						: response.getResponseWarningsAndErrors().isEmpty() ? String.valueOf( response.getResponseResult() )
						: response.getResponseWarningsAndErrors().get( 0 ).getMessage();
				Platform.runLater( () -> AlertUtil.notification( TextUtil.get( "dialogTitleError" ), strMessage ).showError() );

			}
			
		}
		catch( Exception e ) {
			
			e.printStackTrace();
			
			// Exceptions are printed and swallowed, so callers of the task see no failure; the
			// finally block still runs.
			return( null );
			
		}
		finally {
			
			// Runs on success, failure and exception alike, so the form never stays disabled. This
			// change is passed to the FX thread.
			Platform.runLater( () -> getLoginPane().getPaneLoginContainer().setDisable( false ) );

			Platform.runLater( new Runnable() {
				
				@Override
				public void run() {

					// Shows the primary stage only if it is hidden, so repeated logins do not call
					// show twice.
					if( !StageUtil.getPrimaryStage().isShowing() ) {
						StageUtil.getPrimaryStage().show();
					}
					
				}
			});
			
		}
		
		return( null );
		
	}
	//------------------------------------------------------------------------

	///////////////////////////////////////////////////////////////////////////
	//
	//
	//	P R I V A T E   A P I 
	//
	//
	///////////////////////////////////////////////////////////////////////////
	private LoginMainPane getLoginPane() { return( (LoginMainPane)getHolder() ); }
	//------------------------------------------------------------------------
	
	private ServerLocation getServerLocation() { return( mserver ); }
	//------------------------------------------------------------------------
	
}
