/*
 * Applies this filter's conditions to whatever source object the handler carries, with no type
 * test first. The source object becomes the filtered object, and the shared filter utility decides
 * and writes an HTML log. On success the same object becomes the object to handle, and the result
 * is "pass" or "noPass".
 */
package se.obmevo.corbit.stationcomponent.filter;

import com.pelbera.util.LogUtil;

import java.util.logging.Level;

import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterMiscModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerFilter;

public class ServerFilterMisc extends FilterMiscModel implements ServerFilter
{
  private static final long serialVersionUID = 1L;

  @Override
  public String filter(HandlingModel handler)
  {
    StringBuffer strLog = new StringBuffer();
    
    handler.setFilteredObject(handler.getSourceObject());
    strLog.append("Filtering in misc filter; <b>"+handler.getFilteredObject()+"</b><ul>");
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
