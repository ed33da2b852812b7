/*
 * Decides which file-like items in a handling pass meet this filter's conditions. A local file, or
 * else an FTP file, must be a regular file, and must be visible unless invisible items are
 * handled, before the shared filter utility checks it. A passing file becomes the object to
 * handle. Without a file, each attachment of the handler's e-mail is checked on its own, and the
 * passing ones replace the objects to handle. Every branch writes an HTML log at FINER and returns
 * "pass" or "noPass".
 */
package se.obmevo.corbit.stationcomponent.filter;

import com.pelbera.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterFileModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerFilter;
import se.obmevo.core.email.LEmailAttachment;
import se.obmevo.core.email.LEmailData;

public class ServerFilterFile extends FilterFileModel implements ServerFilter
{
  private static final long serialVersionUID = 1L;

  @Override
  public String filter(HandlingModel handler)
  {
    boolean fPass = false;
    boolean fPassTmp = false;
    IFileItem file = handler.getFile() != null ? handler.getFile() : handler.getFTPFile();
    LEmailData email = handler != null ? (handler.getEmail() != null ? handler.getEmail() : null) : null;
    StringBuffer strLog = new StringBuffer();
    
    if (file != null) 
    {
      strLog.append("Filtering in file filter; <b>"+file.getFilePath()+"</b><ul>");
      // Directories and other non-files fail here, so the shared check never runs for them.
      fPassTmp = file.isFile();
      strLog.append("<li>Initial test if file; result: "+fPassTmp+"</li>");
      
      if (fPassTmp)
      {
        fPassTmp = isHandlingInvisible() || !file.isHidden();
        strLog.append("<li>Initial test if invisible, result: "+fPassTmp+"</li>");
        
        if (fPassTmp)
        {
          // The shared check sees the handler's source object, not the file item.
          handler.setFilteredObject(handler.getSourceObject());
          fPassTmp = CorbitServer.getFilterUtil().filter(this, handler, strLog);
          strLog.append("</ul>Filter check result: "+fPassTmp);
          fPass = fPassTmp;
          
          if (fPassTmp)
          {
            handler.setObjectToHandle((IItemWrapper)file);
          }
        }
      }
    }
    else if (email != null) //email attachments
    {
      List<LEmailAttachment> vAtt = null;
      List<LEmailAttachment> vAttHandle = new ArrayList<LEmailAttachment>();
        
      vAtt = email.getAttachments();
      strLog.append("Filtering email attachments in file filter: #"+(vAtt == null ? 0 : vAtt.size()));
      int iM = vAtt == null ? 0 : vAtt.size();
      
      for (int i = 0; i < iM; i++)
      {
        strLog.append("Filtering attachment "+vAtt.get(i)+"<ul>");
        // Each attachment is made the filtered object in turn, so the shared check applies to that
        // attachment only.
        handler.setFilteredObject(vAtt.get(i));
        fPassTmp = CorbitServer.getFilterUtil().filter(this, handler, strLog);
        strLog.append("</ul>Attachment "+vAtt.get(i)+" filter check result: "+fPassTmp);
        
        if (fPassTmp)
        {
          vAttHandle.add(vAtt.get(i));
        }
      }
      
      // Example: if 2 of 3 attachments pass, the handle list is cleared and then holds those 2,
      // and the result is pass. If none pass, the handler's list is left as it was and the result
      // is noPass.
      if (vAttHandle.size() > 0)
      {
        handler.resetObjectsToHandle();
        
        for (LEmailAttachment att : vAttHandle)
        {
          handler.addObjectToHandle(att);
        }
        
        fPass = true;
      }
      else
      {
        fPass = false;
      }
      
      vAtt = null;
    }
    else  //not a complex file
    {
      strLog.append("File filter ignores <b>"+handler.getSourceObject()+"</b>");
    }
    
    handler.log(Level.FINER, LogUtil.wrapCollapsible("Filter "+getName(), strLog.toString()));
    file = null;
    email = null;
    strLog = null;
    return fPass ? "pass" : "noPass";
  }
}
