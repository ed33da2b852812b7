/*
 * Checks the handler's source object, of any type, against this timer filter's conditions. The
 * object is set as the filtered object and judged by the shared filter utility, which also fills
 * the HTML log. A passing object is then set as the object to handle, and the method answers
 * "pass" or "noPass".
 */
package se.obmevo.corbit.stationcomponent.filter;

import com.pelbera.util.LogUtil;

import java.util.logging.Level;

import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterTimerModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerFilter;

public class ServerFilterTimer extends FilterTimerModel implements ServerFilter
{
  private static final long serialVersionUID = 1L;

  @Override
  public String filter(HandlingModel handler)
  {
    StringBuffer strLog = new StringBuffer();
    
    handler.setFilteredObject(handler.getSourceObject());
    strLog.append("Filtering in timer filter; <b>"+handler.getFilteredObject()+"</b><ul>");
    boolean fPass = CorbitServer.getFilterUtil().filter(this, handler, strLog);
    strLog.append("</ul>Filter check result: "+fPass);
  
    if (fPass)
    {
      handler.setObjectToHandle(handler.getSourceObject());
    }
    
    handler.log(Level.FINER, LogUtil.wrapCollapsible("Filter "+getName(), strLog.toString()));
    strLog = null;
    return fPass ? "pass" : "noPass";
  }
}
