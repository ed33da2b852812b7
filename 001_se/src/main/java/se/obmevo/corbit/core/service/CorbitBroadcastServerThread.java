package se.obmevo.corbit.core.service;

import com.pelbera.util.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.xml.transform.TransformerException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.common.FTLogger;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.WComponentManagerListener;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerWorkflowListener;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.core.manager.ServerManagerListener;
import se.obmevo.corbit.core.util.CustomIPTCManagerListener;
import se.obmevo.corbit.core.util.SMTPManagerListener;
import se.obmevo.corbit.core.util.SystemBucketManagerListener;
import se.obmevo.corbit.core.util.UserManagerListener;
import se.obmevo.corbit.core.util.WorkflowManagerListener;
import se.obmevo.core.LUtil;
import se.obmevo.external.ExternalToolManagerListener;
import se.obmevo.external.IExternalTool;

/**
 * This thread class takes care of broadcasting of Corbit events to topics in ActiveMQ.
 */
public class CorbitBroadcastServerThread extends ACorbitServiceThread implements ExceptionListener
   {
   /**
    * The maximum frame size.
    */
   private static final long MAX_FRAME_SIZE = Long.MAX_VALUE;

   /**
    * The name of the broadcast address host/IP preference.
    */
   public static final String PREF_BROADCAST_HOST = "broadcast.host";
   /**
    * The preference for broadcast TCP/IP port (TCP sockets).
    */
   public static final String PREF_BROADCAST_PORT_TCP = "broadcast.port.tcp";
   /**
    * The default broadcast TCP/IP port (TCP sockets).
    */
   public static final int DEFAULT_BROADCAST_PORT_TCP = 2002;

   /**
    * A shared string object for synchronization purpose.
    */
   private static final String SYNC_SEND = "SyncSend";

   /**
    * A listener for IPTC changes.
    */
   private CustomIPTCManagerListener mlistenerCustomizedIPTCManager;
   /**
    * A listener for XMP changes.
    */
   private ServerManagerListener<XMPModel> mlistenerCustomizedXMPManager;
   /**
    * A listener for integration tools changes.
    */
   private ExternalToolManagerListener mlistenerExternalToolManager;
   /**
    * A listener for SMTP changes.
    */
   private SMTPManagerListener mlistenerSMTPManager;
   /**
    * A listener for system bucket changes.
    */
   private SystemBucketManagerListener mlistenerSystemBucketManager;
   /**
    * A listener for workflow changes.
    */
   private WorkflowManagerListener mlistenerWorkflowManager;
   /**
    * A listener for workflow component changes.
    */
   private WComponentManagerListener mlistenerWComponentManager;
   /**
    * A listener for workflow live changes.
    */
   private ServerWorkflowListener mlistenerWorkflow;
   /**
    * A listener for user changes.
    */
   private UserManagerListener mlistenerUserManager;
   /**
    * A listener for property changes in a workflow.
    */
   private PropertyChangeListener mlistenerWorkflowPropertyChange;
   /**
    * The broadcast TCP/IP host/IP address.
    */
   private String mstrHost;
   /**
    * The TCP/IP port.
    */
   private Integer miPortTcp;
   /**
    * The current broker name.
    */
   private String mstrBrokerName;
   /**
    * The broker using TCP.
    */
   private BrokerService mbrokerTcp;
   /**
    * The current connector using TCP.
    */
   private Connection mconnTcp;
   /**
    * The current session using TCP.
    */
   private Session msessionTcp;
   /**
    * The current topic map using TCP producers.
    */
   private Map<String, Destination> mmapTopicTcp;
   /**
    * The current producer map using TCP producers.
    */
   private Map<String, MessageProducer> mmapProducerTcp;

   /**
    * Creates a new instance of CorbitBroadcastServerThread.
    * @param service the service which has created the instance
    */
   public CorbitBroadcastServerThread(CorbitBroadcastServer service)
      {
      super(service);
      }

   /**
    * Clears all producers.
    */
   private void clearProducers()
      {
      getProducersTCP().clear();
      }

   /**
    * Clears all topics.
    */
   private void clearTopics()
      {
      getTopicsTCP().clear();
      }

   /**
    * Creates a customized IPTC message.
    * @param mod the source model
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createCustomizedIPTCMessage(IPTCModel mod, String strMessageType) throws JMSException, TransformerException, IOException
      {
      // The payload travels only in string properties, and the text body stays empty. A null type
      // or model leaves out the matching property, so receivers must allow for a missing "type" or
      // "modelXML". The other create methods follow the same rule.
      TextMessage msg = getSessionTcp().createTextMessage();
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      if (mod != null)
         {
         msg.setStringProperty("modelXML", StringUtil.formatXML(mod.toXML()));
         }
      return msg;
      }

   /**
    * Creates a customized XMP message.
    * @param mod the source model
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createCustomizedXMPMessage(XMPModel mod, String strMessageType) throws JMSException, TransformerException, IOException
      {
      TextMessage msg = getSessionTcp().createTextMessage();
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      if (mod != null)
         msg.setStringProperty("modelXML", StringUtil.formatXML(mod.toXML()));
      return msg;
      }

   /**
    * Creates an external tool broadcast message.
    * @param mod the source model
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createExternalToolMessage(IExternalTool mod, String strMessageType) throws JMSException, TransformerException, IOException
      {
      TextMessage msg = getSessionTcp().createTextMessage();
      msg.setStringProperty("tool-id", mod.getExternalToolID());
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      if (mod != null)
         {
         msg.setStringProperty("modelXML", StringUtil.formatXML(mod.getSetupXML()));
         }
      return msg;
      }

   /**
    * Creates a text message with an optional type property.
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createGeneralMessage(String strMessageType) throws JMSException, TransformerException, IOException
      {
      TextMessage msg = getSessionTcp().createTextMessage();
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      return msg;
      }

   /**
    * Creates a new FT logger object using a unique name and using the current time.
    * @param strName an optional name
    * @return the logger
    */
   public static FTLogger createLogger(String strName)
      {
      String strID = UUID.randomUUID().toString();
      // The label is a time prefix plus the name, or plus the random ID when the name is null or
      // empty. For example, the name "upload" gives "14.03.07 (052) upload". The same random ID is
      // passed as the first constructor argument.
      return new FTLogger(strID, "broadcast", LUtil.getTime("HH.mm.ss (SSS) ") + (strName != null && strName.length() >= 1 ? strName : strID));
      }

   /**
    * Creates a SMTP broadcast message.
    * @param mod the source model
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createSMTPMessage(SMTPModel mod, String strMessageType) throws JMSException, TransformerException, IOException
      {
      TextMessage msg = getSessionTcp().createTextMessage();
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      if (mod != null)
         msg.setStringProperty("modelXML", StringUtil.formatXML(mod.toXML()));
      return msg;
      }

   /**
    * Creates a system bucket broadcast message.
    * @param mod the source model
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createSystemBucketMessage(BucketModel mod, String strMessageType) throws JMSException, TransformerException, IOException
      {
      TextMessage msg = getSessionTcp().createTextMessage();
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      if (mod != null)
         msg.setStringProperty("modelXML", StringUtil.formatXML(mod.toXML()));
      return msg;
      }

   /**
    * Creates a user broadcast message.
    * @param mod the source model
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createUserMessage(CorbitUserModel mod, String strMessageType) throws JMSException, TransformerException, IOException
      {
      TextMessage msg = getSessionTcp().createTextMessage();
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      if (mod != null)
         msg.setStringProperty("modelXML", StringUtil.formatXML(mod.toXML()));
      return msg;
      }

   /**
    * Creates a workflow component broadcast message.
    * @param mod the source model
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createWorkflowComponentMessage(IWComponentModel mod, String strMessageType) throws JMSException, TransformerException, IOException
      {
      TextMessage msg = getSessionTcp().createTextMessage();
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      if (mod != null)
         msg.setStringProperty("modelXML", StringUtil.formatXML(mod.toXML()));
      return msg;
      }

   /**
    * Creates a workflow broadcast message.
    * @param workflow the source workflow model
    * @param handler the source handler model (object processing information)
    * @param mapExtra optional extra properties
    * @param strMessageType the type
    * @return the text message
    * @throws JMSException if a JMS exception occurs
    * @throws TransformerException if an XML transformation error occurs
    * @throws IOException if I/O errors occur
    */
   private TextMessage createWorkflowMessage(IWorkflowModel workflow, HandlingModel handler, Map<String, String> mapExtra, String strMessageType) throws JMSException, TransformerException, IOException
      {
      TextMessage msg = getSessionTcp().createTextMessage();
      // Extra properties are applied first, so "type", "modelXML" and "handler" set below override
      // extra keys of the same name.
      if (mapExtra != null)
         for (String strKey : mapExtra.keySet())
            msg.setStringProperty(strKey, mapExtra.get(strKey));
      if (strMessageType != null)
         msg.setStringProperty("type", strMessageType);
      if (workflow != null)
         msg.setStringProperty("modelXML", StringUtil.formatXML(workflow.toXML()));
      if (handler != null)
         msg.setStringProperty("handler", StringUtil.formatXML(handler.toXML()));
      return msg;
      }

   @Override
   protected void doStart() throws Exception
      {
      ActiveMQConnectionFactory connectionFactory = null;
      // Broadcasting starts only for a positive port. Otherwise no session is created here and no
      // listeners are registered.
      if (getBroadcastPortTcp() > 0)
         {
         // Producers cached by an earlier start belong to an older session, so both maps are
         // emptied before a new session is created. send() then builds new producers on demand.
         clearTopics();
         clearProducers();
         if (isLogging(Level.INFO))
            log(Level.INFO, "Starts broadcast on <b>" + getBroadcastHost() + ":" + getBroadcastPortTcp() + "</b>");
         // Start broker service
         getBrokerTCP().start(true);
         // Connect to VM connector
         connectionFactory = new ActiveMQConnectionFactory("vm://" + getBrokerName());
         mconnTcp = connectionFactory.createTopicConnection();
         // The exception listener is set before start, so errors from the started connection reach
         // onException.
         mconnTcp.setExceptionListener(this);
         mconnTcp.start();
         if (isLogging(Level.INFO))
            log(Level.INFO, "Connector is created and started");
         // create session
         msessionTcp = mconnTcp.createSession(false, Session.AUTO_ACKNOWLEDGE);
         if (isLogging(Level.INFO))
            log(Level.INFO, "Session is created and started");
            
         // set listeners for certain license information
         LUtil.addPropertyChangeListener("App.license.changed", new PropertyChangeListener()
         {
         public void propertyChange(PropertyChangeEvent arg0)
            {
            try
               {
               TextMessage msg = createGeneralMessage("licenseChange");
               // A missing license value falls back to "1" for the type and to an empty string for
               // the holder and end time. All three properties are therefore set on every license
               // message.
               msg.setStringProperty("license.type", LUtil.get("App.license.type") == null ? "1" : (String)LUtil.get("App.license.type"));
               msg.setStringProperty("license.holder", LUtil.get("App.license.licensee") == null ? "" : (String)LUtil.get("App.license.licensee"));
               msg.setStringProperty("license.demoEndTime", LUtil.get("App.license.expireDate") == null ? "" : (String)LUtil.get("App.license.expireDate"));
               send(msg, "topic.general");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify license change", e);
               }
            }
         });

         // add listeners
         CorbitServer.getCustomIPTCManager().addCustomizedIPTCManagerListener(getListenerCustomizedIPTCManager());
         CorbitServer.getCustomXMPManager().addManagerListener(getListenerCustomizedXMPManager());
         CorbitServer.getSMTPManager().addSMTPManagerListener(getListenerSMTPManager());
         CorbitServer.getSystemBucketManager().addSystemBucketManagerListener(getListenerSystemBucketManager());
         CorbitServer.getWComponentManager().addWComponentManagerListener(getListenerWComponentManager());
         CorbitServer.getWorkflowManager().addStationManagerListener(getListenerWorkflowManager());
         CorbitServer.getExternalToolManager().addExternalToolManagerListener(getListenerExternalToolManager());
         CorbitServer.getUserManager().addUserManagerListener(getListenerUserManager());
         // The manager listener above only reports workflows added later. Workflows that already
         // exist get their live listeners and an item.added message here.
         if (!CorbitServer.getWorkflowManager().getWorkflows().isEmpty())
            workflowsAdded(CorbitServer.getWorkflowManager().getWorkflows());
         }
      else
         {
         if (isLogging(Level.WARNING))
            log(Level.WARNING, "No broadcast port is set, broadcast service is not running");
         }
      connectionFactory = null;
      }

   @Override
   protected void doSetup()
      {
      String strServer = getConnectorNameTCP();
      if (getBroadcastPortTcp() < 0)
         {
         if (isLogging(Level.WARNING))
            log(Level.WARNING, "No broadcast port is set");
         }
      else
         {
         try
            {
            // The TCP connector must be added before doStart starts the broker. A failure here is
            // only logged, and doStart still starts the broker.
            getBrokerTCP().addConnector(strServer);
            }
         catch (JMSException e1)
            {
            log(Level.SEVERE, "Error starting TCP broadcast", e1);
            }
         catch (Exception e2)
            {
            log(Level.SEVERE, "Error starting TCP broadcast", e2);
            }
         }
      strServer = null;
      }

   @Override
   protected void doStop()
      {
      // The broker name is cleared first so that onException stops logging while the broker shuts
      // down. A later getBrokerTCP() call then builds a broker under a new name.
      mstrBrokerName = null;
      CorbitServer.getCustomIPTCManager().removeCustomizedIPTCManagerListener(getListenerCustomizedIPTCManager());
      CorbitServer.getCustomXMPManager().removeManagerListener(getListenerCustomizedXMPManager());
      CorbitServer.getSMTPManager().removeSMTPManagerListener(getListenerSMTPManager());
      CorbitServer.getSystemBucketManager().removeSystemBucketManagerListener(getListenerSystemBucketManager());
      CorbitServer.getWComponentManager().removeWComponentManagerListener(getListenerWComponentManager());
      CorbitServer.getWorkflowManager().removeStationManagerListener(getListenerWorkflowManager());
      CorbitServer.getExternalToolManager().removeExternalToolManagerListener(getListenerExternalToolManager());
      CorbitServer.getUserManager().removeUserManagerListener(getListenerUserManager());
      // Live listeners are detached from every current workflow. Unlike workflowRemoved, no
      // item.removed message is sent.
      if (!CorbitServer.getWorkflowManager().getWorkflows().isEmpty())
         workflowsRemoved(CorbitServer.getWorkflowManager().getWorkflows());
      try
         {
         getBrokerTCP().stop();
         mbrokerTcp = null;
         }
      catch (Exception e)
         {
         if (isLogging(Level.SEVERE))
            log(Level.SEVERE, "Could not stop tcp broker", e);
         }
      }

   /**
    * Gets the broadcast port TCP/IP host.
    * @return the host
    */
   public String getBroadcastHost()
      {
      // Resolved once and cached. The broadcast.host preference wins. The local IP selected
      // automatically only serves as its default, and an empty string is the default when none is
      // selected.
      if (mstrHost == null)
         {
         List<String> lstIP = LUtil.getAllLocalIP();
         mstrHost = LUtil.selectPreferredPublicIP(lstIP, this);
         mstrHost = CorbitServer.getPrefManager().getProperty(PREF_BROADCAST_HOST, mstrHost == null ? "" : mstrHost);
         }
      return mstrHost;
      }

   /**
    * Gets the broadcast port TCP/IP port.
    * @return the port
    */
   public int getBroadcastPortTcp()
      {
      // Read once and cached. doStop does not reset it, so a changed preference takes effect only
      // in a new instance.
      if (miPortTcp == null)
         miPortTcp = CorbitServer.getPrefManager().getIntProperty(PREF_BROADCAST_PORT_TCP, DEFAULT_BROADCAST_PORT_TCP);
      return miPortTcp;
      }

   /**
    * Gets the broker name.
    * @return the name
    */
   private String getBrokerName()
      {
      if (mstrBrokerName == null)
         mstrBrokerName = "CorbitBroker_" + LUtil.getTime("yyyy-MM-dd_HHmmss_") + LUtil.createUUID(8);
      return mstrBrokerName;
      }

   /**
    * Gets the JMS message broker.
    * @return the broker
    */
   private BrokerService getBrokerTCP()
      {
      // Created lazily and cached, so doSetup and doStart reach the same instance. The connector
      // added in doSetup is therefore on the broker that doStart starts. doStop clears the field,
      // so the next setup builds a new broker.
      if (mbrokerTcp == null)
         {
         mbrokerTcp = new BrokerService();
         mbrokerTcp.setBrokerName(getBrokerName());
         // The broker uses neither persistence nor JMX, so it keeps all state in memory and a new
         // broker starts empty.
         mbrokerTcp.setPersistent(false);
         mbrokerTcp.setUseJmx(false);
         }
      return mbrokerTcp;
      }

   /**
    * Gets the TCP server name.
    * @return the name
    */
   private String getConnectorNameTCP()
      {
      return "tcp://" + getBroadcastHost() + ":" + getBroadcastPortTcp() + "?wireFormat.cacheEnabled=false&wireFormat.maxFrameSize=" + MAX_FRAME_SIZE;
      }

   /**
    * Gets the listener for customized IPTC changes.
    * @return the listener
    */
   private CustomIPTCManagerListener getListenerCustomizedIPTCManager()
      {
      if (mlistenerCustomizedIPTCManager == null)
         mlistenerCustomizedIPTCManager = new CustomIPTCManagerListener()
         {
         public void customizedIPTCAdded(IPTCModel mod)
            {
            // As in every listener here, JMS, XML and I/O errors are only logged, so these checked
            // errors never reach the manager that fired the event.
            try
               {
               send(createCustomizedIPTCMessage(mod, "item.added"), "topic.customized.iptc");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify customized IPTC added", e);
               }
            }

         public void customizedIPTCChanged(IPTCModel mod)
            {
            try
               {
               send(createCustomizedIPTCMessage(mod, "item.modified"), "topic.customized.iptc");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify customized IPTCmodified", e);
               }
            }

         public void customizedIPTCRemoved(IPTCModel mod)
            {
            try
               {
               send(createCustomizedIPTCMessage(mod, "item.removed"), "topic.customized.iptc");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify customized IPTC removed", e);
               }
            }
         };
      return mlistenerCustomizedIPTCManager;
      }

   /**
    * Gets the listener for customized XMP changes.
    * @return the listener
    */
   private ServerManagerListener<XMPModel> getListenerCustomizedXMPManager()
      {
      if (mlistenerCustomizedXMPManager == null)
         mlistenerCustomizedXMPManager = new ServerManagerListener<XMPModel>()
         {
         public void managerDataAdded(XMPModel mod)
            {
            try
               {
               send(createCustomizedXMPMessage(mod, "item.added"), "topic.customized.xmp");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify customized XMP added", e);
               }
            }

         public void managerDataChanged(XMPModel mod)
            {
            try
               {
               send(createCustomizedXMPMessage(mod, "item.modified"), "topic.customized.xmp");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify customized XMPmodified", e);
               }
            }

         public void managerDataRemoved(XMPModel mod)
            {
            try
               {
               send(createCustomizedXMPMessage(mod, "item.removed"), "topic.customized.xmp");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify customized XMP removed", e);
               }
            }
         };
      return mlistenerCustomizedXMPManager;
      }

   /**
    * Gets the listener for external tool changes.
    * @return the listener
    */
   private ExternalToolManagerListener getListenerExternalToolManager()
      {
      if (mlistenerExternalToolManager == null)
         mlistenerExternalToolManager = new ExternalToolManagerListener()
         {
         public void externalToolSetupChanged(IExternalTool tool)
            {
            try
               {
               send(createExternalToolMessage(tool, "setupChange"), "topic.integrationTool");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify external tool setup change", e);
               }
            }

         public void externalToolStatusChanged(IExternalTool tool)
            {
            try
               {
               send(createExternalToolMessage(tool, "statusChange"), "topic.integrationTool");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify external tool status change", e);
               }
            }

         public void externalToolVersionChanged(IExternalTool tool)
            {
            try
               {
               send(createExternalToolMessage(tool, "versionChange"), "topic.integrationTool");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify external tool version change", e);
               }
            }

         // Usage changes are not broadcast.
         public void externalToolUsageChanged(List<String> rgstrUsedToolIDs)
            {
            }
         };
      return mlistenerExternalToolManager;
      }

   /**
    * Gets the listener for SMTP changes.
    * @return the listener
    */
   private SMTPManagerListener getListenerSMTPManager()
      {
      if (mlistenerSMTPManager == null)
         mlistenerSMTPManager = new SMTPManagerListener()
         {
         public void smtpAdded(SMTPModel mod)
            {
            try
               {
               send(createSMTPMessage(mod, "item.added"), "topic.smtp");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify SMTP added", e);
               }
            }

         public void smtpChanged(SMTPModel mod)
            {
            try
               {
               send(createSMTPMessage(mod, "item.modified"), "topic.smtp");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify SMTP modified", e);
               }
            }

         public void smtpRemoved(SMTPModel mod)
            {
            try
               {
               send(createSMTPMessage(mod, "item.removed"), "topic.smtp");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify SMTP removed", e);
               }
            }
         };
      return mlistenerSMTPManager;
      }

   /**
    * Gets the listener for system bucket changes.
    * @return the listener
    */
   private SystemBucketManagerListener getListenerSystemBucketManager()
      {
      if (mlistenerSystemBucketManager == null)
         mlistenerSystemBucketManager = new SystemBucketManagerListener()
         {
         public void systemBucketAdded(BucketModel mod)
            {
            try
               {
               send(createSystemBucketMessage(mod, "item.added"), "topic.systemBucket");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify system bucket added", e);
               }
            }

         public void systemBucketChanged(BucketModel mod)
            {
            try
               {
               send(createSystemBucketMessage(mod, "item.modified"), "topic.systemBucket");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify system bucket modified", e);
               }
            }

         public void systemBucketRemoved(BucketModel mod)
            {
            try
               {
               send(createSystemBucketMessage(mod, "item.removed"), "topic.systemBucket");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify system bucket removed", e);
               }
            }
         };
      return mlistenerSystemBucketManager;
      }

   /**
    * Gets the listener for user changes.
    * @return the listener
    */
   private UserManagerListener getListenerUserManager()
      {
      if (mlistenerUserManager == null)
         mlistenerUserManager = new UserManagerListener()
         {

         public void userAdded(CorbitUserModel mod)
            {
            try
               {
               send(createUserMessage(mod, "item.added"), "topic.user");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify user added", e);
               }
            }

         public void userChanged(CorbitUserModel mod)
            {
            try
               {
               send(createUserMessage(mod, "item.modified"), "topic.user");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify user modified", e);
               }
            }

         public void userRemoved(CorbitUserModel mod)
            {
            try
               {
               send(createUserMessage(mod, "item.removed"), "topic.user");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify user removed", e);
               }
            }
         };
      return mlistenerUserManager;
      }

   /**
    * Gets the listener for workflow component changes.
    * @return the listener
    */
   private WComponentManagerListener getListenerWComponentManager()
      {
      if (mlistenerWComponentManager == null)
         mlistenerWComponentManager = new WComponentManagerListener()
         {
         public void workflowComponentAdded(IWComponentModel mod)
            {
            try
               {
               send(createWorkflowComponentMessage(mod, "item.added"), "topic.workflow.component");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify workflow component added", e);
               }
            }

         public void workflowComponentChanged(IWComponentModel mod)
            {
            try
               {
               send(createWorkflowComponentMessage(mod, "item.modified"), "topic.workflow.component");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify workflow component modified", e);
               }
            }

         public void workflowComponentRemoved(IWComponentModel mod)
            {
            try
               {
               send(createWorkflowComponentMessage(mod, "item.removed"), "topic.workflow.component");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify workflow component removed", e);
               }
            }

         // Component class events are not broadcast.
         public void workflowComponentClassAdded(String strClassID)
            {
            }

         public void workflowComponentClassRemoved(String strClass)
            {
            }
         };
      return mlistenerWComponentManager;
      }

   /**
    * Gets the listener for workflow live changes.
    * @return the listener
    */
   private ServerWorkflowListener getListenerWorkflow()
      {
      if (mlistenerWorkflow == null)
         mlistenerWorkflow = new ServerWorkflowListener()
         {
         public void workflowCacheLoaded(ServerWorkflowModel workflow)
            {
           // Live messages share "topic.workflow" with the item.added, item.modified and
           // item.removed messages from the manager listener; only the type property separates
           // them.
           sendWorkflowLiveMessage(workflow, null, "cacheLoaded");
            }

         public void workflowObjectChange(ServerWorkflowModel workflow, HandlingModel handler)
            {
           sendWorkflowLiveMessage(workflow, handler, "objectChange");
            }

         public void workflowObjectDone(ServerWorkflowModel workflow, HandlingModel handler)
            {
            sendWorkflowLiveMessage(workflow, handler, "objectDone");
            }

         // Suspension changes go out with type "objectChange", the same as workflowObjectChange,
         // so receivers cannot tell the two apart by type.
         public void workflowObjectSuspensionChange(ServerWorkflowModel workflow, HandlingModel handler)
            {
            sendWorkflowLiveMessage(workflow, handler, "objectChange");
            }

         // Source changes are not broadcast.
         public void workflowSourceChange(ServerWorkflowModel workflow, AWorkflowSourceModel source, String strProperty)
            {
            }
         };
      return mlistenerWorkflow;
      }

   /**
    * Gets the listener for workflow changes.
    * @return the listener
    */
   private WorkflowManagerListener getListenerWorkflowManager()
      {
      if (mlistenerWorkflowManager == null)
         mlistenerWorkflowManager = new WorkflowManagerListener()
         {

         public void workflowAdded(ServerWorkflowModel workflow)
            {
            workflowsAdded(Arrays.asList(workflow));
            }

         public void workflowChanged(ServerWorkflowModel workflow)
            {
            try
               {
               send(createWorkflowMessage(workflow, null, null, "item.modified"), "topic.workflow");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify workflow modified", e);
               }
            }

         public void workflowRemoved(ServerWorkflowModel workflow)
            {
            // Live listeners are detached before item.removed is broadcast, so later live events
            // from this workflow are not broadcast.
            workflowsRemoved(Arrays.asList(workflow));
            try
               {
               send(createWorkflowMessage(workflow, null, null, "item.removed"), "topic.workflow");
               }
            catch (JMSException|TransformerException|IOException e)
               {
               if (isLogging(Level.SEVERE))
                  log(Level.SEVERE, "Could not notify workflow removed", e);
               }
            }
         };
      return mlistenerWorkflowManager;
      }

   /**
    * Gets the listener for workflow property changes.
    * @return the listener
    */
   private PropertyChangeListener getListenerWorkflowPropertyChange()
      {
      if (mlistenerWorkflowPropertyChange == null)
         mlistenerWorkflowPropertyChange = new PropertyChangeListener()
         {

         public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
            Map<String, String> mapExtra = new HashMap<String, String>();
            mapExtra.put("property", evt.getPropertyName());
            // Null old or new values are left out, so receivers see a missing property rather than
            // text.
            if (evt.getOldValue() != null)
               mapExtra.put("oldValue", evt.getOldValue().toString());
            if (evt.getNewValue() != null)
               mapExtra.put("newValue", evt.getNewValue().toString());
            // The source is the workflow this listener was attached to in workflowsAdded.
            sendWorkflowLiveMessage((IWorkflowModel)evt.getSource(), null, mapExtra, "item.modified");
            mapExtra = null;
            }
         };
      return mlistenerWorkflowPropertyChange;
      }

   /**
    * Gets the TCP message producer map.
    * @return the producer map
    */
   private Map<String, MessageProducer> getProducersTCP()
      {
      if (mmapProducerTcp == null)
         mmapProducerTcp = new HashMap<String, MessageProducer>();
      return mmapProducerTcp;
      }

   /**
    * Gets the TCP topic map.
    * @return the topic map
    */
   private Map<String, Destination> getTopicsTCP()
      {
      if (mmapTopicTcp == null)
         mmapTopicTcp = new HashMap<String, Destination>();
      return mmapTopicTcp;
      }

   /**
    * Gets the current session for TCP.
    * @return the session
    */
   public Session getSessionTcp()
      {
      return msessionTcp;
      }

   public void onException(JMSException e)
      {
      // Errors are logged only while a broker name is set. That is from the first getBrokerName()
      // call until doStop clears it.
      if (mstrBrokerName != null)
         if (isLogging(Level.SEVERE))
            log(Level.SEVERE, "Error in broadcast service [code " + e.getErrorCode() + "] ", e);
      }

   /**
    * Sends a JMS message to the local broker on a topic.
    * @param msg the message
    * @param strTopic the topic
    * @throws JMSException if a JMS exception occurs
    */
   public void send(Message msg, String strTopic) throws JMSException
      {
      MessageProducer producer = null;
      Topic topic = null;
      if (isLogging(Level.INFO))
         log(Level.INFO, "Sends message (topic " + strTopic + ")");
      // The lock is a static constant, so sends from every instance of this class run one at a
      // time. It makes the producer lookup and insert atomic, so each topic name gets one
      // producer. It also lets only one thread at a time use the shared session while producers
      // are created and messages are sent.
      synchronized (SYNC_SEND)
         {
         // The topic name is the map key, for example "topic.user". A producer is created on first
         // use and reused afterwards.
         producer = getProducersTCP().get(strTopic);
         if (producer == null)
            {
            topic = getSessionTcp().createTopic(strTopic);
            producer = getSessionTcp().createProducer(topic);
            // Non-persistent delivery matches the in-memory broker: messages are not stored and
            // are lost if the broker stops.
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            getTopicsTCP().put(strTopic, topic);
            getProducersTCP().put(strTopic, producer);
            }
         // Every send stamps a new correlation ID, a timestamp and "Corbit.message.uuid" on the
         // message, overwriting earlier values. A Message object sent twice therefore carries
         // different IDs each time.
         msg.setJMSCorrelationID(UUID.randomUUID().toString());
         msg.setJMSTimestamp(System.currentTimeMillis());
         msg.setStringProperty("Corbit.message.uuid", UUID.randomUUID().toString());
         producer.send(msg);
         }
      producer = null;
      topic = null;
      }

   /**
    * Sends a workflow live broadcast message.
    * @param workflow the source workflow model
    * @param handler the source handler model
    * @param strMessageType the type
    */
  private void sendWorkflowLiveMessage(IWorkflowModel workflow, HandlingModel handler, String strMessageType)
  {
    sendWorkflowLiveMessage(workflow, handler, null, strMessageType);
  }

  /**
    * Sends a workflow live broadcast message.
    * @param workflow the source workflow model
    * @param handler the source handler model
    * @param mapExtra optional extra properties
    * @param strMessageType the type
    */
   private void sendWorkflowLiveMessage(IWorkflowModel workflow, HandlingModel handler, Map<String, String> mapExtra, String strMessageType)
      {
      try
         {
         send(createWorkflowMessage(workflow, handler, mapExtra, strMessageType), "topic.workflow");
         }
      catch (JMSException|TransformerException|IOException e)
         {
         if (isLogging(Level.SEVERE))
            log(Level.SEVERE, "Could not send workflow live message (type " + strMessageType + ") for workflow " + workflow, e);
         }
      }

   /**
    * Registers the listeners for the workflows and notifies that they were added.
    * @param lstData the data
    */
   private void workflowsAdded(List<ServerWorkflowModel> lstData)
      {
      for (ServerWorkflowModel workflow : lstData)
         {
         // These cached listener instances are shared by all workflows. workflowsRemoved detaches
         // them by passing the same objects, so the getters must keep returning one instance each.
         // Listeners stay attached even when the item.added send below fails.
         workflow.addWorkflowListener(getListenerWorkflow());
         workflow.addPropertyChangeListener(getListenerWorkflowPropertyChange());
         try
            {
            send(createWorkflowMessage(workflow, null, null, "item.added"), "topic.workflow");
            }
         catch (JMSException|TransformerException|IOException e)
            {
            if (isLogging(Level.SEVERE))
               log(Level.SEVERE, "Could not notify workflow added", e);
            }
         }
      }

   /**
    * Unregisters the listeners for the workflows.
    * @param lstData the data
    */
   private void workflowsRemoved(List<ServerWorkflowModel> lstData)
      {
      for (ServerWorkflowModel workflow : lstData)
         {
         // Nothing is sent here; callers that need an item.removed message send it themselves.
         workflow.removeWorkflowListener(getListenerWorkflow());
         workflow.removePropertyChangeListener(getListenerWorkflowPropertyChange());
         }
      }
   }
