/*
 * Polls a shared task registry, takes the oldest pending soft-delete tasks up to a batch cap, and
 * decides for each one whether to report it expired, report it complete, or leave it for a later
 * run. run fetches and sorts the entries, process walks the batch, isAssetsSoftDeleted queries the
 * remote search service through a client built by getFabrixClient, and sendNotifyMessage passes an
 * "expired" flag to the singleton manager. A task is removed from the registry only after its
 * message is sent. Any Throwable is logged and swallowed, so a failing task ends that run's batch
 * without escaping run.
 */
package com.sysavio.fabrix.monitor;

import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class FabrixSoftDeleteCompletionMonitor extends
        BaseTaskCompleteMonitor<FabrixSoftDeleteCompletionTask> {

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(FabrixSoftDeleteCompletionMonitor.class));

    /**
     * At most this many tasks, oldest first, are checked per run; with 120 entries, subList(0, 50)
     * takes the 50 earliest and the other 70 stay registered.
     */
    private static final int MAX_BATCH_SIZE = 50;
    /**
     * A search reporting more results than this is treated as an error rather than checked asset
     * by asset.
     */
    private static final int TOTAL_RESULTS_LIMIT = 200;
    /**
     * Shared singleton that supplies the registry, the fallback connection string and the message
     * sending.
     */
    private FabrixSoftDeleteCompletionMonitorManager mgr;

    public FabrixSoftDeleteCompletionMonitor() {
        mgr = FabrixSoftDeleteCompletionMonitorManager.getInstance();
    }

    @Override
    public void run() {
        try {
            logger.info("FabrixSoftDeleteCompletionMonitor thread start to run...");

            List<FabrixSoftDeleteCompletionTask> currentTasks = mgr
                    .getTaskRegistry().getAllEntries();
            // Sorts in place by ascending start time through the task's compareTo, so the batch
            // cut below keeps the oldest tasks.
            Collections.sort(currentTasks);

            int currentSize = currentTasks.size();
            logger.info(currentSize + " task(s) are ready.");
            int processSize = currentSize > MAX_BATCH_SIZE ? MAX_BATCH_SIZE
                    : currentSize;
            List<FabrixSoftDeleteCompletionTask> batchTasks = currentTasks
                    .subList(0, processSize);

            process(batchTasks);
        } catch (Throwable e) {
            logger.error("FabrixSoftDeleteCompletionMonitor encounter error!",
                    e);
        }
    }

    private void process(List<FabrixSoftDeleteCompletionTask> batchTasks)
            throws Exception {
        for (FabrixSoftDeleteCompletionTask task : batchTasks) {
            logger.debug("process " + task);
            // Expiry is checked before any remote query, so an expired task is reported with
            // expired=true even if its assets were already deleted.
            if (task.isTimeOut()) {
                logger.warn("Following task is expired, remove it: " + task);
                notifyComplete(task, true);
                mgr.getTaskRegistry().removeEntry(task);
                continue;
            }
            // Tasks whose assets are not all deleted are left in the registry untouched.
            if (isAssetsSoftDeleted(task)) {
                notifyComplete(task, false);
                mgr.getTaskRegistry().removeEntry(task);
            }
        }
    }

    /**
     * Starts from false and returns false at the first asset whose state is not DELETED; a null
     * response or a deleted asset sets true, and a zero-result id leaves the value unchanged. With
     * ids a (two deleted assets) and b (zero results) the answer is true; with only zero-result
     * ids, or an empty id list, it stays false, so the task waits until it times out.
     */
    private Boolean isAssetsSoftDeleted(FabrixSoftDeleteCompletionTask task)
            throws FabrixException {
        Boolean result = false;
        // A new client is built for every task on every run.
        FabrixClient client = getFabrixClient(task.getResourceName(),
                task.getRestClientUrl());
        for (String extId : task.getExternalIds()) {
            SearchVODAssetsResponse response = client
                    .searchVODAssetByExternalId(extId);
            if (response == null) {
                result = true;
                continue;
            }
            if (response.getTotalResults() > TOTAL_RESULTS_LIMIT) {
                // This exception propagates out of process, so the remaining tasks of the batch
                // are skipped for this run.
                throw new FabrixException(
                        "Return total results for id:"
                                + extId
                                + " exceed the limit:"
                                + TOTAL_RESULTS_LIMIT
                                + " which downstream server supports.");
            }
            if (response.getTotalResults() == 0) {
                logger.info("Ignore, Asset not found for Asset:" + extId);
                continue;
            }

            // A positive count with a missing asset list leaves result as it was.
            if (response.getTotalResults() > 0
                    && response.getSearchAssets() != null
                    && response.getSearchAssets().getSearchAssetList() != null) {

                for (SearchAsset asset : response.getSearchAssets()
                        .getSearchAssetList()) {
                    String state = asset.getState();
                    logger.debug("Asset " + extId + " state: " + state);
                    if (!AssetState.DELETED.equals(state)) {
                        // Any asset is not SOFT_DELETED, task doesn't complete
                        result = false;
                        return result;
                    }
                    result = true;// Assume all assets are SOFT_DELETED
                }
            }

        }
        return result;

    }

    private void notifyComplete(FabrixSoftDeleteCompletionTask task,
            Boolean isExpired) {
        sendNotifyMessage(task, isExpired);
    }

    private void sendNotifyMessage(FabrixSoftDeleteCompletionTask task,
            Boolean isExpired) {
        // The message carries a single "expired" entry and is addressed by the task's request key.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("expired", isExpired);
        mgr.sendTaskCompleteMessage(task.getRequestKey(), params);
    }

    private FabrixClient getFabrixClient(String resourceName,
            String fabrixRestClientUrl) throws FabrixException {

        // A null or empty task URL falls back to the manager's connection string.
        if (StringUtils.isEmpty(fabrixRestClientUrl)) {
            fabrixRestClientUrl = mgr.getConnectionString();
        }
        logger.debug("fabrixRestClientUrl is :" + fabrixRestClientUrl);

        return new FabrixClient(resourceName, fabrixRestClientUrl);
    }

}
