/*
 * Server-side attach-file-to-file cargo action whose own code is a nested thread that reads an
 * HTTP response body. Build the reader with the response, start it, and call getResponse once it
 * has finished.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import se.obmevo.corbit.common.wcomponent.action.ActionCargoAttachFileToFileModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;

public class ServerActionCargoAttachFileToFile extends ActionCargoAttachFileToFileModel implements ServerAction{

	private static final long serialVersionUID = 1L;

	/*
	 * Reads the response entity as a string in its own thread; on failure the exception is kept as the response
	 */
	public static class StringResponseReader extends Thread{
		
		protected HttpResponse mresponse;
		/**
		 * Null until run ends; then holds the body string, an IOException or an
		 * InterruptedException, and stays null if any other exception ends the thread.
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
				
				// An interrupt during this pause replaces the string already read with the
				// InterruptedException.
				Thread.sleep(20);
				
			} catch (IOException eIO) {
				mobjResponse = eIO;
			} catch (InterruptedException eInter) {
				mobjResponse = eInter;
			}
		}
	}
}
