/*
 * Mirrors, for a client-side for-each action, the notifications of every item in its workflow map
 * into its own list, each source prefixed with the action's name. updateNotifications does a full
 * rebuild: it detaches the shared listener from the children it last tracked, attaches it to the
 * current workflow items and copies their present notifications. It adds a warning when duplicates
 * are reported by getVIIDDoubles. Later child changes arrive through the listener as incremental
 * adds and removes.
 */
package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.NotificationData;
import com.pelbera.NotificationType;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javafx.collections.ListChangeListener;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.WorkflowMapHolder;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.wcomponent.action.ActionForEachModel;

public class ClientActionForEachModel extends ActionForEachModel implements WorkflowMapHolder
   {
   private static final long serialVersionUID = 1L;

   /**
    * Children currently carrying the listener, so a rebuild can detach from them; transient and
    * created lazily on first use.
    */
   private transient List<IWComponentModel> lstChild;
   /**
    * Shared listener; it must be the same instance for addListener and removeListener to pair up.
    */
   private transient ListChangeListener<NotificationData> mlistenerChildNotification;

   public ClientActionForEachModel()
      {
      workflowComponentUtilProperty().set(CorbitClientUtil.getWComponentManager());
      }

   protected void childNotificationAdded(List<? extends NotificationData> lstData)
      {
      for(NotificationData notification : lstData)
         {
         // Prefix with source
         notifications().add(new NotificationData(notification.getType(), getName() + " - " + notification.getSource(), notification.getText(), notification.getUID() + UUID.randomUUID().toString()));
         }
      }

   protected void childNotificationRemoved(List<? extends NotificationData> lstData)
      {
      List<NotificationData> lstDelete = new ArrayList<NotificationData>();
      for(NotificationData notification : lstData)
         {
         for(NotificationData notificationPresent : notifications())
            {
            // Prefix matching links a removed child notification to its copy; break removes at
            // most one copy per removed item, and null-UID entries such as the warning are
            // skipped.
            if ((notificationPresent.getUID() != null) && notificationPresent.getUID().startsWith(notification.getUID()))
               {
               lstDelete.add(notificationPresent);
               break;
               }
            }
         }
      // Matches are gathered first so notifications() is not modified during its own iteration.
      notifications().removeAll(lstDelete);
      lstDelete = null;
      }

   private List<IWComponentModel> getChildren()
      {
      if (lstChild == null)
         {
         lstChild = new ArrayList<IWComponentModel>();
         }
      return lstChild;
      }

   @Override
   public String getClientTypeName()
      {
      return TextUtil.get("actionType-forEach");
      }

   private ListChangeListener<NotificationData> getListenerChildNotification()
      {
      if (mlistenerChildNotification == null)
         {
         mlistenerChildNotification = new ListChangeListener<NotificationData>()
            {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void onChanged(ListChangeListener.Change<? extends NotificationData> c)
               {
               // Each sub-change is handled separately, and a replaced range triggers both the add
               // and the remove branch.
               while (c.next())
                  {
                  if (!c.getAddedSubList().isEmpty())
                     {
                     childNotificationAdded(c.getAddedSubList());
                     }
                  if (!c.getRemoved().isEmpty())
                     {
                     childNotificationRemoved(c.getRemoved());
                     }
                  }
               }
            };
         }
      return mlistenerChildNotification;
      }

   protected void updateNotifications()
      {
      Set<String> lstVIIDDouble = CorbitClientUtil.getVIIDDoubles(getWorkflowMap().getWorkflowItems(),false);
      List<NotificationData> lst = new ArrayList<NotificationData>();
      NotificationData data = null;

      if ((lstVIIDDouble != null) && (!lstVIIDDouble.isEmpty()))
         {
         // The warning carries no UID, so child removals never delete it; only the next rebuild
         // does.
         data = new NotificationData(NotificationType.WARNING, getName(), TextUtil.get("tooltip.warning.workflowMapMultipleVIID"), null);
         lst.add(data);
         }

      // Old children are detached before the list is cleared, otherwise removed items would keep
      // forwarding and kept items would be registered twice.
      for(IWComponentModel mod : getChildren())
         {
         mod.notifications().removeListener(getListenerChildNotification());
         }
      getChildren().clear();

      for(IWComponentModel mod : getWorkflowMap().getWorkflowItems())
         {
         mod.notifications().addListener(getListenerChildNotification());
         getChildren().add(mod);

         for(NotificationData notification : mod.notifications())
            {
            // Prefix with source
            lst.add(new NotificationData(notification.getType(), getName() + " - " + notification.getSource(), notification.getText(), notification.getUID() + UUID.randomUUID().toString()));
            }
         }

      // setAll swaps in the rebuilt list as a single change.
      notifications().setAll(lst);
      lstVIIDDouble = null;
      data = null;
      lst = null;
      }

   @Override
   public void workflowMapHolderSave()
      {
      CorbitClientUtil.saveWorkflowComponentToBackend(this);
      }

   }
