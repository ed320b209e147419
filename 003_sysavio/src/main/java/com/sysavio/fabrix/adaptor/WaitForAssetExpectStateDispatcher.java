/*
 * Blocks until every listed external asset id that the Fabrix search finds has at least one hit in
 * the requested state, polling every ten seconds. performOperation checks the state against a
 * fixed set and the id list for null. It then loops on isAllAssetsStateExpected with the client
 * for the message. The wait ends only on success, a Fabrix error or an interrupt, and each failure
 * is rethrown as FabrixRuntimeException. Ids for which the search returns nothing are skipped
 * rather than waited on.
 */
package com.sysavio.fabrix.adaptor;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.client.FabrixException;
import com.sysavio.fabrix.client.FabrixRuntimeException;
import com.sysavio.fabrix.model.SearchAsset;
import com.sysavio.fabrix.model.SearchVODAssetsResponse;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This dispatcher is to check to see if the VOD assets are in a specific state.
 * 
 *
 */
public class WaitForAssetExpectStateDispatcher extends AbstractMessageDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WaitForAssetExpectStateDispatcher.class));

	
	public static final String EXTERNAL_ASSET_IDS = "externalAssetIdList";
	public static final String EXPECT_ASSET_STATE = "expectState";
	public static final int WAIT_INTERVAL_SEC = 10;
	/**
	 * A search that reports more hits than this for one id is treated as an error instead of being
	 * checked.
	 */
	private static final int TOTAL_RESULTS_LIMIT = 200;


	/**
	 * Filled once by the static block; any expectState outside this set is rejected before polling
	 * starts.
	 */
	protected static final Set<String> STATES_SET = new HashSet<String>();
	static {
		STATES_SET.add(AssetState.ALL);
		STATES_SET.add(AssetState.INGESTING);
		STATES_SET.add(AssetState.READY);
		STATES_SET.add(AssetState.DELETED);
		STATES_SET.add(AssetState.PENDING_DELETE);
		STATES_SET.add(AssetState.INGEST_FAILED);
	}

	/**
	 * Constructor.
	 * @param conf
	 * @param destination
	 */
	public WaitForAssetExpectStateDispatcher(
			IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WorkflowMessage performOperation(
			WorkflowMessage workflowMessage) {
		// Here the ids arrive as a list, not as a comma-separated string.
		List<String> extAssetIds = (List<String>) getListValues(workflowMessage,EXTERNAL_ASSET_IDS);
		String expectState = Util.getStringValueTrimmed(workflowMessage, EXPECT_ASSET_STATE);
		// This check runs before the id-list check, so a bad state is reported even when no ids
		// are given; a missing state fails too, because null is not in the set.
		if(!STATES_SET.contains(expectState)){
			throw new FabrixRuntimeException("Invalid asset state: "+expectState);
		}
		if (extAssetIds == null) {
			throw new FabrixRuntimeException("No Asset id specified! ");
		}
		
		try {
			FabrixClient client = getFabrixClient(workflowMessage);
			while (!isAllAssetsStateExpected(extAssetIds, expectState, client)) {
				TimeUnit.SECONDS.sleep(WAIT_INTERVAL_SEC);
			}
		} catch (FabrixException e) {
			logger.error(e.getMessage(), e);
			throw new FabrixRuntimeException(e.getMessage(), e);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
			String tips = "The dispatcher running too long, which may exceeds the adaptor timeout setting.";
			// Restores the interrupt flag before rethrowing, so code further up still sees the
			// interruption.
			Thread.currentThread().interrupt();
			throw new FabrixRuntimeException((tips+ e.getMessage()), e);
		}
		return WorkflowMessageFactory.createAckMessage(workflowMessage);
	}

	/**
	 * Check each VOD asset to see if they are in the expected state.
	 * @param extAssetIds
	 * @param expectState
	 * @param client
	 * @throws FabrixException
	 */
	private boolean isAllAssetsStateExpected(List<String> extAssetIds,String expectState, FabrixClient client) throws FabrixException {
		for (String id : extAssetIds) {
			// Ids are trimmed, and a blank id aborts the whole wait with an error instead of being
			// skipped.
			id = id.trim();
			if (id.isEmpty()) {
				throw new FabrixException("Asset Id can not be empty!");
			}

			SearchVODAssetsResponse response = client
					.searchVODAssetByExternalId(id);
			// A null response or zero hits counts as satisfied, and so does a positive count with
			// no asset list, because none of those branches returns false.
			if (response == null) {
				continue;
			} else if (response.getTotalResults() > TOTAL_RESULTS_LIMIT) {
				throw new FabrixException("Return total results for id:" + id
						+ " exceed the limit:" + TOTAL_RESULTS_LIMIT
						+ " which downstream server supports.");
			} else if(response.getTotalResults() == 0){
				logger.info("Ignore, Asset not found for Asset:"+ id);
				continue;
			} else if(response.getTotalResults() > 0 
				&& response.getSearchAssets() != null
				&& response.getSearchAssets().getSearchAssetList() != null){

				// One matching hit is enough. For id A with hits INGESTING and READY and
				// expectState READY, matched ends true and the next id is checked.
				boolean matched = false;
				for (SearchAsset asset : response.getSearchAssets()
						.getSearchAssetList()) {
					String state = asset.getState();
					logger.debug("Asset "+id+" state: "+state);
					if (expectState.equals(state)) {
						matched = true;
					} 
				}
				if (matched == false) {
					return false;
				}
			}
		}
		return true;
	}
}
