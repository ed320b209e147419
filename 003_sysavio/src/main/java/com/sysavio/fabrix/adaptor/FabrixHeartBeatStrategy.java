/*
 * Checks that a Fabrix resource can be reached and manages the shared soft-delete completion
 * monitor. The heartbeat framework runs the command from getHeartBeatCommand, which is this
 * object. Each run first sets up and initializes the monitor singleton, for async resources only,
 * from the strategy's configuration map. It then opens a TCP connection to the host and port of
 * the heartbeat connection string and fires a success or failure event. A resource is async when
 * any of its groups is not internally acquired. Stopping the heartbeat also ends that monitor.
 */
package com.sysavio.fabrix.adaptor;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.monitor.FabrixSoftDeleteCompletionMonitorManager;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FabrixHeartBeatStrategy extends AbstractHeartBeatStrategy implements Runnable
{
   private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(FabrixHeartBeatStrategy.class));

   /**
    * Configuration keys for monitor setup; the polling frequency is parsed as a Long number of
    * seconds.
    */
   private static final String SOFT_DEL_STATUS_POLLING_FREQUENCY = "_softDeleteStatusPollingFrequency";
   private static final String MONITOR_NAME =                      "_monitorName";
   private static final String NOTIFICATION_MSG_UID =              "_notificationMessageUID";

   @Override
   protected Runnable getHeartBeatCommand()
   {
      // Returning this makes run() the task that runs on each heartbeat.
      return this;
   }

   @Override
   public void run()
   {
      Resource hbResource = this.getResource();
      // Runs on every heartbeat, before the reachability check, so initMonitor is called each time
      // for async resources; a failure there is only logged.
      startMonitor();
      run(hbResource.getName(), hbResource.getHeartbeatConnectionString());
   }

   @Override
// also stops the monitor thread of FabrixSoftDeleteCompletionMonitorManager
   public synchronized void stopHeartBeatMonitor()
   {
      super.stopHeartBeatMonitor();
      Resource resource = getResource();
      if (isAsyncResource(resource))
      {
         logger.info(String.format("Terminate monitor thread for %s", resource.getName()));
         // The monitor is a singleton, so this ends it for every user of
         // FabrixSoftDeleteCompletionMonitorManager, not only for this resource.
         FabrixSoftDeleteCompletionMonitorManager.getInstance().terminateMonitor();
      }
   }

   private void startMonitor()
   {
      Resource resource = getResource();
      if (!isAsyncResource(resource))
      {
         logger.debug(String.format("Synced resource[%s] is coming, ignored it", resource.getConnectionString()));
         return;
      }
      try
      {
         FabrixSoftDeleteCompletionMonitorManager monitorMgr = FabrixSoftDeleteCompletionMonitorManager.getInstance();
         String connectionString = resource.getConnectionString();
         Map<String, String> params = getConfiguration();
         if (params.get(SOFT_DEL_STATUS_POLLING_FREQUENCY) != null)
         {
            // A non-numeric value makes Long.valueOf throw; the catch below logs it, and the later
            // setters and initMonitor are skipped.
            monitorMgr.setPollinqFrequencySeconds(Long.valueOf(params.get(SOFT_DEL_STATUS_POLLING_FREQUENCY)));
         }
         if (params.get(MONITOR_NAME) != null)
         {
            monitorMgr.setMonitorName(params.get(MONITOR_NAME));
         }
         if (params.get(NOTIFICATION_MSG_UID) != null)
         {
            monitorMgr.setNotificationMessageUID(params.get(NOTIFICATION_MSG_UID));
         }
         // The monitor uses the resource's main connection string, while the heartbeat uses the
         // heartbeat connection string.
         monitorMgr.setConnectionString(connectionString);
         monitorMgr.setResourceName(resource.getName());
         logger.debug("FabrixSoftDeleteAssetMonitor initialization started...");
         monitorMgr.initMonitor();
         logger.debug("FabrixSoftDeleteAssetMonitor initialization success");
      }
      catch (Exception e)
      {
         logger.error("Failed to initailized FabrixSoftDeleteAssetMonitor", e);
      }
   }

   /**
    * Success only means a TCP connect finished within the timeout; no request is sent. A malformed
    * URL, or a URL with no port (getPort gives -1, which InetSocketAddress rejects), ends up as a
    * failure event.
    */
   public void run(String name, String connectionString)
   {
      try(Socket socket = new Socket())
      {
         URL connectionURL = new URL(connectionString);
         socket.connect(new InetSocketAddress(connectionURL.getHost(), connectionURL.getPort()),
               getSocketTimeoutValue());
         fireHeartBeatSuccessEvent(newHBEvent("HB for " + name + " is Successful"));
      }
      catch(Exception e)
      {
         String msg = "HB for " + name + " failed";
         logger.error(msg, e);
         fireHeartBeatFailureEvent(newHBEvent(msg));
      }
   }

   /**
    * Example: groups {internally acquired, not internally acquired} give true, and an empty group
    * set gives false.
    */
   private static boolean isAsyncResource(Resource resource)
   {
      Set<ResourceGroup> grpSet = resource.getResourceGroups();
      for (ResourceGroup rg : grpSet)
      {
         if (!rg.isInternallyAcquired())
         {
            return true;
         }
      }
      return false;
   }

   private ResourceHeartBeatEvent newHBEvent(String msg)
   {
      return new ResourceHeartBeatEvent(this, getResource(),
            msg);
   }
   private static final String SOCKET_TIMEOUT_MS = "connectionTimeout";
   private static final int DEFAULT_SOCKET_TIMEOUT = 5000;

   /**
    * Returns milliseconds, 5000 when the value is blank or missing; a non-numeric value throws
    * inside run's try and so counts as a heartbeat failure.
    */
   private int getSocketTimeoutValue()
   {
      String socketTimout = getConfiguration().get(SOCKET_TIMEOUT_MS);
      if (StringUtils.isBlank(socketTimout))
      {
         return DEFAULT_SOCKET_TIMEOUT;
      }
      return Integer.parseInt(socketTimout);
   }

}
