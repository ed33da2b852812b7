/*
 * Decides whether the item in a handling pass is an e-mail that meets this filter's configured
 * conditions, and returns "pass" or "noPass". When the handler carries an e-mail, the e-mail
 * becomes the filtered object and the shared filter utility checks it, appending to an HTML log.
 * On success the e-mail becomes the object to handle. Any other item is logged as ignored and
 * fails.
 */
package se.obmevo.corbit.stationcomponent.filter;

import com.pelbera.util.LogUtil;

import java.util.logging.Level;

import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterEmailModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerFilter;
import se.obmevo.core.email.LEmailData;

public class ServerFilterEmail extends FilterEmailModel implements ServerFilter
{
  private static final long serialVersionUID = 1L;

  @Override
  public String filter(HandlingModel handler)
  {
    boolean fPass = false;
    LEmailData email = handler != null ? (handler.getEmail() != null ? handler.getEmail() : null) : null;
    StringBuffer strLog = new StringBuffer();
    
    if (email != null) 
    {
      handler.setFilteredObject(email);
      strLog.append("Filtering in email filter; <b>"+email+"</b><ul>");
      fPass = CorbitServer.getFilterUtil().filter(this, handler, strLog);
      strLog.append("</ul>Filter check result: "+fPass);

      if (fPass)
      {
        handler.setObjectToHandle(email);
      }

    }
    else
    {
      strLog.append("Email filter ignores <b>"+handler.getSourceObject()+"</b>");
    }
    
    handler.log(Level.FINER, LogUtil.wrapCollapsible("Filter "+getName(), strLog.toString()));
    strLog = null;
    return fPass ? "pass" : "noPass";
  }
}
