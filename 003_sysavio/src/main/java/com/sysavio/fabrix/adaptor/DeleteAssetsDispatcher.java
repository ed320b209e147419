/*
 * Deletes Fabrix assets named by a comma-separated id list in a workflow message and replies with
 * an ack or nack that carries a boolean "result". performOperation checks and splits the input and
 * chooses the delete type. handleDeleteAssets then calls the Fabrix client and checks each asset's
 * status through judgeDeleteAssetsSucceful, which writes failure text into the shared errorMessage
 * builder used for the nack. After a successful soft delete, the ids go into a completion task in
 * the soft-delete monitor's registry, so the monitor can follow the assets afterwards.
 */
package com.sysavio.fabrix.adaptor;

import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.client.FabrixException;
import com.sysavio.fabrix.client.FabrixRuntimeException;
import com.sysavio.fabrix.model.DeleteAssetsResponse;
import com.sysavio.fabrix.monitor.FabrixSoftDeleteCompletionMonitorManager;
import com.sysavio.fabrix.monitor.entry.FabrixSoftDeleteCompletionTask;
import com.sysavio.fabrix.utils.FabrixProperties;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DeleteAssetsDispatcher class to send Delete Assets request to ABR.
 *
 */
public class DeleteAssetsDispatcher extends AbstractMessageDispatcher
{

   /**
    * Names the parameter that holds external ids separated by commas, e.g. "a,b" becomes the list
    * ["a","b"].
    */
   public static final String EXTERNAL_IDS = "extIds";

   /**
    * Names the optional delete-type parameter; when it is absent, performOperation uses
    * SOFT_DELETE_TYPE.
    */
   public static final String DELETE_TYPE = "deleteType";

   public static final String MSG_DELETE_ASSETS_RESULT = "result";

   /**
    * An asset counts as deleted when its status is 200 or 404, so an asset that is already gone
    * does not fail the request.
    */
   public static final int SUCCESS_RESPONSE_CODE = 200;
   public static final int FILE_NOT_FOUNDD = 404;
   /**
    * A delete type of 1 is the only value that registers a soft-delete completion task after
    * success.
    */
   public static final int SOFT_DELETE_TYPE = 1;

   /**
    * Holds the per-asset failure text that judgeDeleteAssetsSucceful appends and
    * handleDeleteAssets puts in the nack.
    */
   private StringBuilder errorMessage = new StringBuilder();

   public static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteAssetsDispatcher.class));

   /**
    * Creates a new instance of DeleteAssetsDispatcher
    *
    * @param conf - Dispatcher configuration
    * @param destination - target abr instance
    */
   public DeleteAssetsDispatcher(IDispatcherConfiguration conf, IDestination destination)
   {
      super(conf, destination);
   }

   @Override
   protected WorkflowMessage performOperation(WorkflowMessage workflowMessage)
   {
      String extIds = (String) workflowMessage.getParameterValue(EXTERNAL_IDS);
      Long deleteTypeParam = Util.getLongValue(workflowMessage, DELETE_TYPE);

      // A null or empty id string throws instead of returning a nack, so the caller sees an
      // exception.
      if (null == extIds || extIds.isEmpty())
      {
         throw new FabrixRuntimeException("Parameter " + EXTERNAL_IDS +  " cannot be empty!");
      }
      logger.debug("Input extIds: " + extIds);
      // Splits on bare commas without trimming, so "a, b" yields "a" and " b"; Arrays.asList
      // returns a fixed-size list.
      List<String> extIdList = Arrays.asList(extIds.split(","));

      // Example: no deleteType gives 1, so a soft delete with monitoring; a deleteType of 2 gives
      // 2 and no task is registered.
      int deleteType = deleteTypeParam != null ? deleteTypeParam.intValue() : SOFT_DELETE_TYPE;
      logger.debug("Input deleteType: " + deleteType);
      logger.debug("Running handleDeleteAssets Method.");
      return handleDeleteAssets(workflowMessage, extIdList, deleteType);
   }

   private WorkflowMessage handleDeleteAssets(WorkflowMessage workflowMessage, List<String> extIdList, int deleteType)
   {
      try
      {
         FabrixClient client = getFabrixClient(workflowMessage);
         DeleteAssetsResponse response = client.deleteAssets(extIdList, deleteType);
         // A false result here means at least one asset reported a status other than 200 or 404.
         if (judgeDeleteAssetsSucceful(response))
         {
            logger.info("Delete Assets Successfully.");
            WorkflowMessage ackMsg = WorkflowMessageFactory.createAckMessage(workflowMessage);
            // The task is registered only after the response passed the status check, so the
            // monitor watches only deletes that were accepted.
            if (deleteType == SOFT_DELETE_TYPE)
            {
               registerForCheckingSoftDelete(workflowMessage, extIdList);
            }
            ackMsg.putValue(MSG_DELETE_ASSETS_RESULT, true);
            return ackMsg;
         }
         logger.error(errorMessage.toString());
         WorkflowMessage nackMsg = generateNackMessage(workflowMessage, errorMessage.toString());
         nackMsg.putValue(MSG_DELETE_ASSETS_RESULT, false);
         return nackMsg;

      }
      catch (FabrixException fbExp)
      {
         // Client failures become a nack carrying the exception message, not a thrown error.
         logger.error("handleDeleteAssets FAIL!, extIdList: " + extIdList.toString(), fbExp);
         WorkflowMessage nackMessage = generateNackMessage(workflowMessage, fbExp.getMessage());
         nackMessage.putValue(MSG_DELETE_ASSETS_RESULT, false);
         return nackMessage;
      }
   }

   /**
    * Gives true only if every asset in the response has status 200 or 404, and true for an empty
    * asset list; e.g. statuses [200, 404, 500] give false and one message, for the asset with 500.
    */
   private Boolean judgeDeleteAssetsSucceful(DeleteAssetsResponse response)
   {
      boolean flag = true;
      for (int i = 0; i < response.getDeletedAssets().getAssets().size(); i++)
      {
         if (response.getDeletedAssets().getAssets().get(i).getStatus() != SUCCESS_RESPONSE_CODE
               && response.getDeletedAssets().getAssets().get(i).getStatus() != FILE_NOT_FOUNDD)
         {
            errorMessage.append("Delete failed for Asset Id: " + response.getDeletedAssets().getAssets().get(i).getId()
                  + ", Status code:" + response.getDeletedAssets().getAssets().get(i).getStatus() + ".");
            flag = false;
         }
      }
      return flag;
   }


   /**
    * Register soft delete checking task to task registry
    *
    * @param workflowMessage workflow message
    * @param externalIds external ids
    */
   private void registerForCheckingSoftDelete(WorkflowMessage workflowMessage, List<String> externalIds)
   {

      // The message key and origin go into the task as strings, together with the connection URL.
      String requestKey = workflowMessage.getKey().toString();
      String originKey = workflowMessage.getOrigin().toString();

      // Read per destination name; when it is null, setMaxWaitThresold is not called and the task
      // keeps its own value.
      Long maxWaitThresold = FabrixProperties
            .getLongProperty(getDestination().getName(), FabrixConstants.FABRIX_SOFT_DEL_MAX_WAIT_THRESOLD);

      ITaskRegistry<FabrixSoftDeleteCompletionTask> taskRegistry = FabrixSoftDeleteCompletionMonitorManager
            .getInstance().getTaskRegistry();

      FabrixSoftDeleteCompletionTask task = new FabrixSoftDeleteCompletionTask(originKey, requestKey,
            getConnectionUrl().toExternalForm());

      if (maxWaitThresold != null)
      {
         task.setMaxWaitThresold(maxWaitThresold);
      }
      task.setExternalIds(externalIds);
      task.setResourceName(getDestination().getName());
      logger.debug("Register soft delete checking task to hazelcast: " + task);
      // Registering the task hands it over to the soft-delete completion monitor's registry.
      taskRegistry.registerEntry(task);
   }
}
