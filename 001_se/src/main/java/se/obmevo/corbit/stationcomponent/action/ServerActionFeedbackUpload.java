package se.obmevo.corbit.stationcomponent.action;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import se.obmevo.corbit.common.wcomponent.action.ActionFeedbackUploadModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;

public class ServerActionFeedbackUpload extends ActionFeedbackUploadModel implements ServerAction {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Thread that reads an HTTP response body into a String so the caller can wait for it
	 * separately.
	 */
	public static class StringResponseReader extends Thread {
		/** This is a response associated by this thread */
	    protected HttpResponse mresponse;
	    
	    /** This response object is set when done */
	    protected Object mobjResponse;
	    
	    /**
	     * Default constructor
	     * @param response The response to process
	     */
	    public StringResponseReader(HttpResponse response) {
	        // The thread is placed in the thread group registered as "App.mainThreadGroup".
	        super(((ThreadGroup) LUtil.get("App.mainThreadGroup")), "Response reader");
	        
	        mresponse = response;
	        mobjResponse = null;
	    }
	    
	    /**
	     * Returns the response read
	     * @return The response read
	     */
	    public Object getResponse() {
	        Object objResult = null;
	        
	        objResult = mobjResponse;
	        return objResult;
	    }
	    
	    /**
	     * Reading is done here
	     * 
	     * @see java.lang.Runnable#run()
	     */
	    @Override
	    public void run() {
	        try {
	            mobjResponse = EntityUtils.toString(mresponse.getEntity());
	            sleep(20);
	        } catch (IOException eIO) {
	            // Failures are stored as the result instead of being thrown, so callers must check
	            // the type of getResponse().
	            mobjResponse = eIO;
	        } catch (InterruptedException eInter) {
	            mobjResponse = eInter;
	        }
	    }
	}
}
