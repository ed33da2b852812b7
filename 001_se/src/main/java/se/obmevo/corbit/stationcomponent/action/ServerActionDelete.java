/*
 * Deletes the email message or source file behind each handled item and passes the item on only
 * when the delete succeeds. Email items are removed through LEmailUtil with this action passed as
 * the email locker, and other items delete the source FTFile and report its removal to the
 * handler. Failures are logged and produce an empty result list.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.mail.MessagingException;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.action.ActionDeleteModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.email.EmailLocker;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.email.LEmailUtil;

public class ServerActionDelete
    extends ActionDeleteModel
    implements ServerAction, EmailLocker
{
    private static final long serialVersionUID = 1L;
    
    
    /**
     * The locker ID that LEmailUtil sees for this action is the component's getVIID value.
     */
    @Override
    public String getEmailLockerID()
    {
        return this.getVIID();
    }

    
    
    /**
     * Dispatches on the item type: LEmailData items have their message deleted from their folder,
     * and anything else deletes fileSource. Messaging or interruption errors are logged as severe
     * and leave the list empty.
     */
    @Override
    protected List<ConnectorItemPair> handleItem(final HandlingModel handler,
                                                 final FTFile fileSource,
                                                 final IFileItem fileDestination,
                                                 final IItemWrapper item)
    {
        final List<ConnectorItemPair> lstResult = new ArrayList<ConnectorItemPair>();
        
        if (item instanceof LEmailData)
        {
            // The log shows message details only when a message is loaded, and otherwise a
            // placeholder text.
            handler.log(Level.FINE, 
                        LogUtil.wrapCollapsible("Deletes email",
                                                (((LEmailData)item).getMessage()) == null ? "no loaded message":StringUtil.htmlEscape(LEmailUtil.getMessageInfo(((LEmailData)item).getMessage()))));
            try
            {
                LEmailUtil.deleteMessage(this,
                                         ((LEmailData)item).getFolder(),
                                         LEmailData.getEmailID(((LEmailData)item).getMessage()),
                                         this.getName() + " deleting email");
                // pass the item out
                lstResult.add(new ConnectorItemPair("passon",
                                                    item));
            }
            catch (MessagingException | InterruptedException ex)
            {
                handler.log(Level.SEVERE,
                            "Error when deleting email",
                            ex);
            }
        }
        else
        {
            handler.log(Level.FINE,
                        "Deletes <b>" + fileSource + "</b>");
            // A null fileSource is skipped without a warning, so the item is dropped with an empty
            // result.
            if (fileSource != null)
            {
                // Only a delete reported as successful is passed to reportRemoved and lets the
                // item continue.
                if (fileSource.deleteFile() == true)
                {
                    handler.reportRemoved(fileSource);
                    // pass the item out
                    lstResult.add(new ConnectorItemPair("passon",
                                                        item));
                }
                else
                {
                    handler.log(Level.WARNING,
                                "Delete failed for " + fileSource);
                }
            }
        }
        
        return lstResult;
    }
}
