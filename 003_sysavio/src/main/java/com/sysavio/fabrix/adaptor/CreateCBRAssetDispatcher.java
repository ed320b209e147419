/*
 * Creates a CBR asset on a Fabrix server from one workflow request and replies with an ack or nack
 * carrying a Boolean "result". performOperation reads and defaults the request parameters and
 * fills the request object held in the fabrixCreateCBRReq field. setExtraParameters then adds
 * per-destination settings from FabrixProperties before the client call. Only FabrixException from
 * the client becomes a nack here; other runtime failures reach the base class send.
 */
package com.sysavio.fabrix.adaptor;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.client.FabrixException;
import com.sysavio.fabrix.model.CreateCBRAssetRequest;
import com.sysavio.fabrix.utils.FabrixProperties;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * CreateCBRAssetDispatcher Overview:
 * 
 * This class extends AbstractMessageDispatcher and is responsible of creating a
 * new CBR asset based Fabrix API interface.
 * 
 */
public class CreateCBRAssetDispatcher extends AbstractMessageDispatcher {

	private static final String CREATE_CBR_ID = "id";
	private static final String CREATE_CBR_FILENAME = "filename";
	private static final String CREATE_CBR_NAME = "name";
	private static final String CREATE_CBR_PLAYOUT_PROFILE = "playout_profile";
	private static final String CREATE_C2 = "create_c2";
	private static final String CREATE_CBR_IS_ENCRYPTED = "isEncrypted";
	private static final String CREATE_CBR_FORCED_BITRATE = "forcedBitrate";
	private static final String CREATE_CBR_RESPONSE_RESULT = "result";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateCBRAssetDispatcher.class));
	/**
	 * Replaced on every performOperation call; setExtraParameters writes into whichever instance
	 * this field holds at that moment.
	 */
	private CreateCBRAssetRequest fabrixCreateCBRReq;

	public CreateCBRAssetDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Implements parent abstract method to create CBR cloud asset based on the
	 * Request object created from the workflow message
	 * 
	 * @param request
	 * @return the workflow message serveral properties
	 */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {
		// Both id and filename are checked before anything else is read; the other parameters are
		// optional.
		Util.validateRequired(request, CREATE_CBR_ID, CREATE_CBR_FILENAME);
		fabrixCreateCBRReq = new CreateCBRAssetRequest();
		String externalId = Util.getStringValueTrimmed(request, CREATE_CBR_ID);
		String fileName = Util.getStringValueTrimmed(request, CREATE_CBR_FILENAME);
		String name = Util.getStringValueTrimmed(request, CREATE_CBR_NAME);
		String playoutProfile = Util.getStringValueTrimmed(request, CREATE_CBR_PLAYOUT_PROFILE);
		String createC2Str = Util.getStringValueTrimmed(request, CREATE_C2);
		String isEncryptedStr = Util.getStringValueTrimmed(request, CREATE_CBR_IS_ENCRYPTED);		
		// Used only by the forced bitrate check below, which ignores null and values of zero or
		// less.
		Long forcedBitrate = Util.getLongValue(request, CREATE_CBR_FORCED_BITRATE);
		
        // Missing or empty create_c2 means false; a present value is reread as a Boolean from the
        // message.
        Boolean createC2 = null;
        if (StringUtils.isEmpty(createC2Str)) {
        	logger.debug("CREATE_C2 is null or empty, and will be treated as false.");
            createC2 = false;
        }else{
        	createC2 = Util.getBooleanValue(request, CREATE_C2);
        }
        
        // Same defaulting as create_c2: an empty or missing isEncrypted string gives false.
        Boolean isEncrypted = null;
        if (StringUtils.isEmpty(isEncryptedStr)) {
        	logger.debug("isEncrypted is null or empty, and will be treated as false.");
            isEncrypted = false;
        }else{
        	isEncrypted = Util.getBooleanValue(request, CREATE_CBR_IS_ENCRYPTED);
        }
        
		fabrixCreateCBRReq.setId(externalId);
		fabrixCreateCBRReq.setFileName(fileName);
		fabrixCreateCBRReq.setName(name);
		fabrixCreateCBRReq.setPlayoutProfile(playoutProfile);
		fabrixCreateCBRReq.setCreateC2(createC2);
		fabrixCreateCBRReq.setIsEncrypted(isEncrypted);
		
		//If create_c2 is true and forcedBitrate has some value
		if(createC2 && forcedBitrate != null && forcedBitrate > 0){
			// Set only when create_c2 is on and the bitrate is positive. Example: create_c2 true
			// with 3000 sets 3000; create_c2 false with 3000, or true with 0, leaves it unset.
			fabrixCreateCBRReq.setForcedBitrate(forcedBitrate);
		}
		// Called after the core fields so both halves land on the same request instance before the
		// client call.
		setExtraParameters();
		
		// Built after the request object, so a RuntimeException while reading parameters leaves no
		// response and goes straight to send.
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		Boolean result=true;
		
		try {
			FabrixClient client = getFabrixClient(request);
			logger.debug(String.format("Receive fabrixCreateCBRReq=%s",fabrixCreateCBRReq));
			//Call api to create asset in fabrix server
			client.createCBRAsset(fabrixCreateCBRReq);
			logger.debug(String.format("asset=%s, create successfully.", fabrixCreateCBRReq.getId()));
		} catch (FabrixException e) {
			// The nack keeps the asset id and the client's message in error-message; result is
			// then false.
			response.setType(WorkflowMessage.MessageType.nack);
			result=false;
			response.putValue("error-message", String.format("asset: [%s] create failed, error message: [%s]", fabrixCreateCBRReq.getId(), e.getMessage()));
		}
		response.putValue(CREATE_CBR_RESPONSE_RESULT, result);
		return response;
	}
	
    /**
     * Set extra core configuration parameters from the Fabrix properties file
     *
     */	
	private void  setExtraParameters()
	{
		// The destination name picks the property set for duration, initiator, ad flag and
		// checksum flag.
		String resName = getDestination().getName();
        fabrixCreateCBRReq.setDuration(FabrixProperties.getIntegerProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_DURATION));
        fabrixCreateCBRReq.setInitiator(FabrixProperties.getStringProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_INITIATOR));
        fabrixCreateCBRReq.setIsAd(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_IS_AD));
        fabrixCreateCBRReq.setCreateChecksum(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_CAL_CHECKSUM));
	}


}
