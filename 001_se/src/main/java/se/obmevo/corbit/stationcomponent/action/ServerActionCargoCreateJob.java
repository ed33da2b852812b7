/*
 * Server-side create-job cargo action whose only added code is a thread that turns an HTTP
 * response entity into a string. Start the reader, wait for it to finish, then read the string or
 * the caught exception from getResponse.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import se.obmevo.corbit.common.wcomponent.action.ActionCargoCreateJobModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;

public class ServerActionCargoCreateJob extends ActionCargoCreateJobModel implements ServerAction{

	private static final long serialVersionUID = 1L;

	/*
	 * Reads the response entity as a string in its own thread; on failure the exception is kept as the response
	 */
	public static class StringResponseReader extends Thread{
		
		protected HttpResponse mresponse;
		/**
		 * Null before run completes; afterwards the body text, or the IOException or
		 * InterruptedException caught, while other exceptions leave it null.
		 */
		protected Object mobjResponse;
		
		public StringResponseReader(HttpResponse response) {
			super((java.lang.ThreadGroup)LUtil.get("App.mainThreadGroup"),"Response reader");
			this.mresponse = response;
			mobjResponse = null;
		}
		
		public Object getResponse(){
			return mobjResponse;
		}
		
		@Override
		public void run() {
			
			try {
				mobjResponse = EntityUtils.toString(mresponse.getEntity());
				
				// The read has already succeeded here, so an interrupt now discards the text and
				// stores the exception instead.
				Thread.sleep(20);
				
			} catch (IOException eIO) {
				mobjResponse = eIO;
			} catch (InterruptedException eInter) {
				mobjResponse = eInter;
			}
		}
	}
	
}
