/*
 * Creates an ABR asset on a Fabrix server from one workflow request and replies with an ack or
 * nack carrying a Boolean "result". performOperation reads the request parameters and rejects a
 * request that has neither an input directory nor layers. It then fills the request object held in
 * the fabrixCreateABRReq field, and setExtraParameters adds per-destination settings before the
 * client sends it. Runtime failures such as a bad package type are not caught here; the base class
 * send turns them into a nack.
 */
package com.sysavio.fabrix.adaptor;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.client.FabrixException;
import com.sysavio.fabrix.model.CreateABRAssetRequest;
import com.sysavio.fabrix.utils.FabrixProperties;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * CreateABRAssetDispatcher Overview:
 * 
 * This class extends AbstractMessageDispatcher, it responsible of creating a
 * new ABR asset based Fabrix API interface.
 * 
 */
public class CreateABRAssetDispatcher extends AbstractMessageDispatcher {

	private static final String CREATE_ABR_ID = "id";
	private static final String CREATE_ABR_NAME = "name";
	private static final String CREATE_ABR_INPUT_DIRECTORY = "input_directory";
	private static final String CREATE_ABR_LAYERS = "abr_layers";
	private static final String CREATE_ABR_PACKAGE_TYPE = "package_type";
	private static final String CREATE_ABR_PLAYOUT_PROFILE = "playout_profile";
	private static final String CREATE_ABR_MANIFEST_URI = "manifestURI";
	private static final String CREATE_ABR_SDS_ENCRYPT = "sdsEncrypt";
	private static final String CREATE_ABR_RESPONSE_RESULT = "result";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateABRAssetDispatcher.class));
	/**
	 * Built anew by each performOperation call and read by setExtraParameters, so it must be
	 * assigned before that method runs.
	 */
	private CreateABRAssetRequest fabrixCreateABRReq;	
	
	public CreateABRAssetDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}
	
	/**
     * Implements parent abstract method to create ABR cloud asset
     * based on the Request object created from the workflow message
     * @param request
     * @return the workflow message serveral properties
     */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {
		// Only the id is enforced up front; name, playout profile and manifest URI may be absent
		// and are passed on as read.
		Util.validateRequired(request, CREATE_ABR_ID);
		fabrixCreateABRReq = new CreateABRAssetRequest();
		String externalId = Util.getStringValueTrimmed(request, CREATE_ABR_ID);
		String name = Util.getStringValueTrimmed(request, CREATE_ABR_NAME);
		String inputDirectory = Util.getStringValueTrimmed(request, CREATE_ABR_INPUT_DIRECTORY);
		// The cast checks only that the value is a List; any other type throws ClassCastException,
		// which send reports as a nack.
		@SuppressWarnings("unchecked")
		List<String> abrLayers = (List<String>) request.getParameterValue(CREATE_ABR_LAYERS);
		Integer packageType = getPackageType(request);
		String playoutProfile = Util.getStringValueTrimmed(request, CREATE_ABR_PLAYOUT_PROFILE);
		String sdsEncryptStr = Util.getStringValueTrimmed(request, CREATE_ABR_SDS_ENCRYPT);
		String manifestURI = Util.getStringValueTrimmed(request, CREATE_ABR_MANIFEST_URI);
		// Starts as an ack built from the request; both failure paths below switch its type to
		// nack in place rather than building a new message.
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		Boolean result=true;
		
		//Check parameters
		if( StringUtils.isEmpty(inputDirectory) && (abrLayers == null || abrLayers.isEmpty()) ){
			// Reached only when both sources are missing: an empty directory with a non-empty
			// layer list, or the reverse, passes. Returning here skips the client call entirely.
			result=false;
			String errorMsg=String.format("Both Parameter [%s] and [%s] are not found or empty!", CREATE_ABR_INPUT_DIRECTORY, CREATE_ABR_LAYERS);
			logger.error(errorMsg);
			response.setType(WorkflowMessage.MessageType.nack);
			response.putValue("error-message", errorMsg);
			response.putValue(CREATE_ABR_RESPONSE_RESULT, result);
			return response;
		}
		
        Boolean sdsEncrypt = null;
        // A missing or empty sdsEncrypt string becomes false; otherwise the value is read again as
        // a Boolean by Util.getBooleanValue.
        if (StringUtils.isEmpty(sdsEncryptStr)) {
        	logger.debug("sdsEncrypt is null or empty, and will be treated as false.");
            sdsEncrypt = false;
        }else{
        	sdsEncrypt = Util.getBooleanValue(request, CREATE_ABR_SDS_ENCRYPT);
        }
		
		fabrixCreateABRReq.setId(externalId);
		fabrixCreateABRReq.setName(name);
		//Either inputDirectory or abrLayerList is needed
		fabrixCreateABRReq.setInputDirectory(inputDirectory);
		fabrixCreateABRReq.setABRLayersList(abrLayers);	
		fabrixCreateABRReq.setPackageType(packageType);
		fabrixCreateABRReq.setPlayoutProfile(playoutProfile);
		fabrixCreateABRReq.setManifestURI(manifestURI);
		fabrixCreateABRReq.setSdsEncrypt(sdsEncrypt);
		
		// Must run after the fields above are set because it writes into the same
		// fabrixCreateABRReq instance.
		setExtraParameters();
		
		try {
			// Only FabrixException is caught; a destination that is not an HTTPDevice or a bad URL
			// raises a RuntimeException in the base class that escapes to send.
			FabrixClient client = getFabrixClient(request);
			logger.debug(String.format("Receive fabrixCreateABRReq=%s",fabrixCreateABRReq));
			//Call api to create asset in fabrix server
			client.createABRAsset(fabrixCreateABRReq);
			logger.debug(String.format("asset=%s, create successfully.", fabrixCreateABRReq.getId()));
		} catch (FabrixException e) {
			response.setType(WorkflowMessage.MessageType.nack);
			result=false;
			response.putValue("error-message", String.format("asset: [%s] create failed, error message: [%s]", fabrixCreateABRReq.getId(), e.getMessage()) );
		}
		// Set on both the success and the FabrixException path, true only when createABRAsset
		// returned normally.
		response.putValue(CREATE_ABR_RESPONSE_RESULT, result);
		return response;
	}
	
    /**
     * Set extra core configuration parameters from the Fabrix properties file
     *
     */
	private void  setExtraParameters()
	{
		// The destination name selects the property set for duration, initiator, ad flag and
		// checksum flag.
		String resName = getDestination().getName();
        fabrixCreateABRReq.setDuration(FabrixProperties.getIntegerProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_DURATION));
        fabrixCreateABRReq.setInitiator(FabrixProperties.getStringProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_INITIATOR));
        fabrixCreateABRReq.setIsAd(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_IS_AD));
        fabrixCreateABRReq.setCreateChecksum(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_CAL_CHECKSUM));
	}
	 
    /**
     * Example: missing or empty gives 0, "3" gives 3, "hd" throws NumberFormatException, which
     * send turns into a nack before any client call.
     */
    private Integer getPackageType(WorkflowMessage request) {
        String packageTypeStr = Util.getStringValueTrimmed(request, CREATE_ABR_PACKAGE_TYPE);
        if(StringUtils.isEmpty(packageTypeStr)){
        	return 0;
        }
        return Integer.parseInt(packageTypeStr);
    }


}
