/*
 * Nested thread that reads an HTTP response body into a String with EntityUtils and keeps either
 * the text or the caught exception in one field. Callers must check the type of the object
 * getResponse returns.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import se.obmevo.corbit.common.wcomponent.action.ActionCargoAddFileToJobModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;

public class ServerActionCargoAddFileToJob
  extends ActionCargoAddFileToJobModel
  implements ServerAction
{
  private static final long serialVersionUID = 1L;
  
  public static class StringResponseReader
    extends Thread
  {
    protected HttpResponse mresponse;
    /**
     * Null until run stores either the body String or the IOException or InterruptedException.
     */
    protected Object mobjResponse;
    
    public StringResponseReader(HttpResponse response)
    {
      super((ThreadGroup) LUtil.get("App.mainThreadGroup"), "Response reader");
      mresponse = response;
      
      mobjResponse = null;
    }
    
    public Object getResponse()
    {
      return mobjResponse;
    }
    
    @Override
    public void run()
    {
      try
      {
        mobjResponse = EntityUtils.toString(mresponse.getEntity());
        // An interrupt during this 20 ms sleep replaces the stored body with the
        // InterruptedException.
        Thread.sleep(20L);
      }
      catch (IOException eIO)
      {
        mobjResponse = eIO;
      }
      catch (InterruptedException eInter)
      {
        mobjResponse = eInter;
      }
    }
  }
}
