/*
 * Checks whether the Fabrix assets behind each registered soft-delete task are all in the deleted
 * state, then sends a task-complete message and drops the task from the registry. run reads every
 * task from the registry, sorts them oldest first and passes at most MAX_BATCH_SIZE to process.
 * process closes tasks past their wait threshold with expired set to true, and otherwise closes
 * them with expired false once isAssetsSoftDeleted reports true. Each check builds a fresh
 * FabrixClient from the manager's resource name and connection string.
 */
package com.sysavio.fabrix.monitor;

import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.sysavio.fabrix.adaptor.AssetState;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.client.FabrixException;
import com.sysavio.fabrix.model.SearchAsset;
import com.sysavio.fabrix.model.SearchVODAssetsResponse;
import com.sysavio.fabrix.monitor.entry.FabrixSoftDeleteCompletionTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FabrixSoftDeleteCompletionMonitor extends BaseTaskCompleteMonitor<FabrixSoftDeleteCompletionTask> {
	private static final Logger logger = Logger.getLogger(FabrixSoftDeleteCompletionMonitor.class);

	private static final int MAX_BATCH_SIZE = 50;

    private static final int TOTAL_RESULTS_LIMIT = 200;
    
    private static final String EXPIRED = "expired";

	/**
	 * Constructor of FabrixSoftDeleteCompletionMonitor class
	 * 
	 * @param monitorManager The instance of Task completion monitor manager
	 */
	public FabrixSoftDeleteCompletionMonitor(FabrixSoftDeleteCompletionMonitorManager monitorManager) {
		super(monitorManager);
	}

	@Override
	public void run() {
		try {
			logger.info("FabrixSoftDeleteCompletionMonitor thread start to run...");

			List<FabrixSoftDeleteCompletionTask> currentTasks = getTaskRegistry().getAllEntries();

			// compareTo orders by start time, so the oldest tasks are handled first and newer ones
			// wait when the batch is capped.
			Collections.sort(currentTasks);

			int currentSize = currentTasks.size();
			logger.info(currentSize + " task(s) are ready.");

			// With 120 tasks, processSize is 50 and tasks 51 to 120 stay registered for a later
			// run.
			int processSize = currentSize > MAX_BATCH_SIZE ? MAX_BATCH_SIZE : currentSize;
			List<FabrixSoftDeleteCompletionTask> batchTasks = currentTasks.subList(0, processSize);

			process(batchTasks);
		} catch (Throwable e) {
			// A FabrixException from any task ends the rest of the batch here, and tasks not yet
			// reached stay in the registry unchanged.
			logger.error("FabrixSoftDeleteCompletionMonitor encounter error!", e);
		}
	}

	private void process(List<FabrixSoftDeleteCompletionTask> batchTasks) throws FabrixException {
		for (FabrixSoftDeleteCompletionTask task : batchTasks) {
			// The timeout test comes before any downstream query, so an expired task is closed
			// even if Fabrix cannot be reached.
			if (task.isTimeOut()) {
				logger.warn("Following task is expired, remove it: " + task);
				notifyComplete(task, Boolean.TRUE);
				getTaskRegistry().removeEntry(task);
				continue;
			}
			// A task whose assets are not yet all deleted stays in the registry and is checked
			// again on a later run.
			if (isAssetsSoftDeleted(task.getExternalIds())){
				notifyComplete(task, Boolean.FALSE);
				getTaskRegistry().removeEntry(task);
			}
		}
	}
	
    private Boolean isAssetsSoftDeleted(List<String> extIds) throws FabrixException {
    		// result carries the outcome of the last id that decided it: a null response sets
    		// true, zero results leave it unchanged, and any asset in a non-deleted state returns
    		// false at once. For ids [a, b] where a gives null and b finds nothing, the answer is
    		// true; if every id finds nothing, or the list is empty, it stays false.
    		Boolean result = false ;
        FabrixClient client = getFabrixClient();
        for (String extId : extIds) {
            SearchVODAssetsResponse response = client.searchVODAssetByExternalId(extId);
            if (response == null) {
                // A null response is regarded as deleted
            		result = true ;
            }else if (response.getTotalResults() > TOTAL_RESULTS_LIMIT) {
                throw new FabrixException("Return total results for id:" + extId + " exceed the limit:" +
                        TOTAL_RESULTS_LIMIT+ " which downstream server supports.");
            } else if (response.getTotalResults() == 0) {
                logger.info("Ignore, Asset not found for Asset:" + extId);
            } else if (response.getTotalResults() > 0) {
                if (response.getSearchAssets() != null && response.getSearchAssets().getSearchAssetList() != null) {
                    List<SearchAsset> assets = response.getSearchAssets().getSearchAssetList();
                    for (SearchAsset asset : assets) {
                        String state = asset.getState();
                        logger.debug("Asset " + extId + " state: " + state);
                        // state "3" marks a soft deleted asset
                        if (!AssetState.DELETED.equals(state)) {
                        	    result = false ;
                            return result ;
                        }
						result = true ;
                    }
                }
            }
        }    	
    		return result ;
    }

	private void notifyComplete(FabrixSoftDeleteCompletionTask task, Boolean isExpired) {
		sendNotifyMessage(task, isExpired);
	}

	private void sendNotifyMessage(FabrixSoftDeleteCompletionTask task, Boolean isExpired) {
		Map<String, Object> params = new HashMap<>();		
		params.put(EXPIRED, isExpired);
		getMonitorManager().sendTaskCompleteMessage(task.getRequestKey(), params);
	}

	private FabrixClient getFabrixClient() throws FabrixException {
		return new FabrixClient(getMonitorManager().getResourceName(), getMonitorManager().getConnectionString());
	}

}
