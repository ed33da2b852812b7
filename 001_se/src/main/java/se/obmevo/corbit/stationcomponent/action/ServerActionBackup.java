/*
 * Copies the source into the destination. A directory is mirrored recursively with mkdirs, hidden
 * entries are skipped, and each copied file gets its source's last-modified time. The item goes on
 * through "passon" only when every copy succeeds. An IOException is logged and yields an empty
 * list.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.action.ActionBackupModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.util.LFileUtil;

public class ServerActionBackup
  extends ActionBackupModel
  implements ServerAction
{
  private static final long serialVersionUID = 1L;
  
  @Override
  protected List<ConnectorItemPair> handleItem(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item)
  {
    List<ConnectorItemPair> lstResult = new ArrayList<>();
    try
    {
      if (doBackup(handler, fileSource, fileDestination)) {
        lstResult.add(new ConnectorItemPair("passon", item));
      }
    }
    catch (IOException e)
    {
      handler.log(Level.SEVERE, "Could not create backup", e);
    }
    return lstResult;
  }
  
  private boolean doBackup(HandlingModel handler, FTFile fileSource, IFileItem fileDestination)
    throws IOException
  {
    boolean fSuccess = false;
    // Anything that is not a plain file is handled as a directory.
    if (!fileSource.isFile())
    {
      fileDestination.mkdirs();
      
      String[] rgstr = fileSource.listFileNames();
      FTFile fileTmp = null;
      fSuccess = true;
      // A null listing counts as empty, which leaves fSuccess true.
      for (int i = 0; i < (rgstr == null ? 0 : rgstr.length); i++)
      {
        fileTmp = fileSource.appendFileName(rgstr[i]);
        if (!fileTmp.isHidden()) {
          // The recursive call comes before && so every child is still attempted after an earlier
          // failure. Any single failure still makes the overall result false.
          fSuccess = (doBackup(handler, fileTmp, fileDestination.appendFileName(rgstr[i]))) && (fSuccess);
        }
      }
      rgstr = null;
      fileTmp = null;
      
      return fSuccess;
    }
    if (LFileUtil.copy(fileSource, fileDestination))
    {
      // The timestamp is copied only after a successful copy.
      fileDestination.setLastModifiedTime(fileSource.lastModified());
      fSuccess = true;
    }
    return fSuccess;
  }
}
