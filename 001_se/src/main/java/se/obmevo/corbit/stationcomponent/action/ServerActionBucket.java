/*
 * Handles each configured key/value pair in turn. It expands macros in the value, logs it and
 * stores it in the object, station or system bucket, depending on getBucketType. The item is
 * always passed on through "passon", even when some pairs failed.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionBucketModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionBucket
  extends ActionBucketModel
  implements ServerAction
{
  private static final long serialVersionUID = 1L;
  
  @Override
  public List<ConnectorItemPair> handleObject(HandlingModel handler, IItemWrapper item)
  {
    String strKey = null;
    String strValue = null;
    List<ConnectorItemPair> lstResult = new ArrayList<>();
    for (BucketModel bucket : getBuckets())
    {
      strKey = bucket.getKey();
      strValue = bucket.getValue();
      try
      {
        // If parsing fails, strValue keeps the raw unexpanded text, and that text is still stored
        // below.
        strValue = CorbitMacroUtil.parseMacroText(strValue, null, handler, item);
      }
      catch (ParseException e)
      {
        handler.log(Level.SEVERE, new StringBuilder().append("Could not parse macro value <b>").append(StringUtil.htmlEscape(strValue)).append("</b> for key <b>").append(StringUtil.htmlEscape(strKey)).append("</b>").toString(), e);
      }
      handler.log(Level.FINER, LogUtil.wrapCollapsible(new StringBuilder().append("Sets ").append(getBucketType()).append(" bucket key <b>").append(StringUtil.htmlEscape(strKey)).append("</b>").toString(), new StringBuilder().append("<b>Value</b><br />").append(StringUtil.htmlEscape(strValue)).toString()));
      switch (getBucketType())
      {
      case OBJECT: 
        // OBJECT values go to the handler's strong bucket for the current item.
        handler.setStrongBucketValue(strKey, new BucketString(strValue));
        break;
      case STATION: 
        // STATION values go to the workflow that owns this handler.
        handler.getWorkflow().setStationBucket(strKey, new BucketString(strValue));
        break;
      case SYSTEM: 
        try
        {
          // A failure here is logged, and the loop moves on to the next pair.
          CorbitServer.setSystemBucketValue(strKey, new BucketString(strValue));
        }
        catch (SQLException|TransformerException|IOException e)
        {
          handler.log(Level.SEVERE, new StringBuilder().append("Could not set system bucket value <b>").append(StringUtil.htmlEscape(strValue)).append("</b> for key <b>").append(StringUtil.htmlEscape(strKey)).append("</b>").toString(), e);
        }
        break;
      default:
        break;
      }
    }
    // Added unconditionally, after every pair has been handled.
    lstResult.add(new ConnectorItemPair("passon", item));
    strKey = null;
    strValue = null;
    return lstResult;
  }
}
