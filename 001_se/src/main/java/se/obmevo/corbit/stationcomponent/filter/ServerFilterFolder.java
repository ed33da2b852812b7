/*
 * Decides whether a local or FTP folder in a handling pass meets this filter's conditions. The
 * item must be a directory, and must be visible unless invisible items are handled. Only then does
 * the shared filter utility run against the handler's source object, and on success the folder
 * item becomes the object to handle. Anything else fails with "noPass" and is logged as ignored.
 */
package se.obmevo.corbit.stationcomponent.filter;

import com.pelbera.util.LogUtil;

import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterFolderModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerFilter;

public class ServerFilterFolder extends FilterFolderModel implements ServerFilter
{
  private static final long serialVersionUID = 1L;

  @Override
  public String filter(HandlingModel handler)
  {
    boolean fPass = false;
    boolean fPassTmp = false;
    IFileItem file = handler.getFile() != null ? handler.getFile() : handler.getFTPFile();
    StringBuffer strLog = new StringBuffer();
    
    if (file != null) 
    {
      strLog.append("Filtering in folder filter; <b>"+file.getFilePath()+"</b><ul>");
      fPassTmp = file.isDirectory();
      strLog.append("<li>Initial test if folder; result: "+fPassTmp+"</li>");
      if (fPassTmp)
      {
        // A hidden folder passes this step only when isHandlingInvisible is true; otherwise the
        // shared check is skipped and the result stays noPass.
        fPassTmp = isHandlingInvisible() || !file.isHidden();
        strLog.append("<li>Initial test if invisible, result: "+fPassTmp+"</li>");
        if (fPassTmp)
        {
          handler.setFilteredObject(handler.getSourceObject());
          fPassTmp = CorbitServer.getFilterUtil().filter(this, handler, strLog);
          strLog.append("</ul>Filter check result: "+fPassTmp);
          fPass = fPassTmp;
          
          if (fPass)
          {
            handler.setObjectToHandle((IItemWrapper)file);
          }
        }
      }
    }
    else  //not a complex file
    {
      strLog.append("Folder filter ignores <b>"+handler.getSourceObject()+"</b>");
    }
    
    handler.log(Level.FINER, LogUtil.wrapCollapsible("Filter "+getName(), strLog.toString()));
    strLog = null;
    return fPass ? "pass" : "noPass";
  }
}
