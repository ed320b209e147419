/*
 * Blocks until each asset in a comma-separated id list has been ingested, polling the Fabrix
 * search every ten seconds. performOperation splits the trimmed id string and loops on
 * isAllAssetIngestSuccess. That method returns false to keep waiting, returns true when every id
 * has a READY hit, and throws when an asset is missing, failed or matches too many results. Every
 * failure, including an interrupt during the sleep, ends as FabrixRuntimeException.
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

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This dispatcher is to check if the asset with specific ID is ingested successfully or not.
 * 
 */
public class WaitForIngestCompleteDispatcher extends AbstractMessageDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WaitForIngestCompleteDispatcher.class));
	
	
	public static final int CHECK_PROGRESS_INTERVAL_SEC = 10;
	public static final String EXTERNAL_ASSET_IDS = "externalAssetIds";
	/**
	 * More hits than this for one id is treated as an error rather than checked.
	 */
	private static final int TOTAL_RESULTS_LIMIT = 200;

	/**
	 * Constructor.
	 * @param conf
	 * @param destination
	 */
	public WaitForIngestCompleteDispatcher(
			IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WorkflowMessage performOperation(
			WorkflowMessage workflowMessage) {
		Util.validateRequired(workflowMessage, new String[] { EXTERNAL_ASSET_IDS });
		// The ids arrive as one string. For example, "A, B" splits into "A" and " B", and the
		// second is trimmed later, while "A,,B" gives an empty entry that throws.
		String extAssetIds = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ASSET_IDS);	  
		
		try {
			FabrixClient client = getFabrixClient(workflowMessage);
			while (!isAllAssetIngestSuccess(client, extAssetIds.split(","))) {
				TimeUnit.SECONDS.sleep(CHECK_PROGRESS_INTERVAL_SEC);
			}
		} catch (FabrixException e) {
			logger.error(e.getMessage(), e);
			throw new FabrixRuntimeException(e.getMessage(), e);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
			String tips = "The dispatcher running too long, which may exceeds the adaptor timeout setting.";
			// Restores the interrupt flag before rethrowing, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new FabrixRuntimeException((tips+ e.getMessage()), e);

		}
		return WorkflowMessageFactory.createAckMessage(workflowMessage);
	}

	/**
	 * Check each VOD asset to see if they have been ingested successfully.
	 * @param client
	 * @param externalAssetIds
	 * @throws FabrixException
	 */
	private boolean isAllAssetIngestSuccess(FabrixClient client,String[] externalAssetIds) throws FabrixException {
		for (String id : externalAssetIds) {
			id = id.trim();
			if (id.isEmpty()) {
				throw new FabrixException("Asset Id can not be empty!");
			}

			SearchVODAssetsResponse response = client
					.searchVODAssetByExternalId(id);
			// A null response only means the asset is not done yet, so the poll repeats; it is not
			// treated as a missing asset.
			if (response == null) {
				return false;
			} else if (response.getTotalResults() > TOTAL_RESULTS_LIMIT) {
				throw new FabrixException("Return total results for id:" + id
						+ " exceed the limit:" + TOTAL_RESULTS_LIMIT
						+ " which downstream server supports.");
			} else if (response.getTotalResults() <= 0
					|| response.getSearchAssets() == null
					||  response.getSearchAssets().getSearchAssetList() == null) {
				// Zero hits, or hits with no asset list, throw here instead of being waited for.
				throw new FabrixException("Couldn't find the asset by id:"
						+ id);
			} else {
				boolean success = false;
				for (SearchAsset asset : response.getSearchAssets()
						.getSearchAssetList()) {
					String state = asset.getState();
					logger.debug("Asset "+id+" state: "+state);
					// A failed hit throws at once, even when an earlier hit for the same id was
					// READY, and Fabrix's log text is appended when present.
					if (AssetState.INGEST_FAILED.equals(state)) {
						String err = "Fabrix failed to ingest asset, name : " + asset.getName()
								+ ", id : " + id;
						if (asset.getLogRecords() != null && asset.getLogRecords().getText() != null) {
							logger.debug("error message from Fabrix: "
									+ asset.getLogRecords().getText());
							err += "; " + asset.getLogRecords().getText();
						}
						throw new FabrixException(err);
					} else if (AssetState.READY.equals(state)) {
						success = true;
					}
				}
				// If this id has no READY hit yet, the pass stops early, and every id is searched
				// again on the next poll.
				if (success == false) {
					return false;
				}
			}
		}
		return true;
	}
}
