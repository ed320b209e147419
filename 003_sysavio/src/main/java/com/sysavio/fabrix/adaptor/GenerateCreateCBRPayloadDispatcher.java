/*
 * Turns a workflow request into a CreateCBRAssetRequest, serializes it to XML with JAXB, writes
 * that XML to the payload path named in the request, and answers with an ack or a nack.
 * performOperation reads the message fields and fills in defaults. setExtraParameters then takes
 * the remaining settings from properties keyed by the destination name, and
 * generatePayloadByObject writes the file. The request object and errorMsg are instance fields
 * shared by these steps: setExtraParameters needs fabrixCreateCBRReq already built, and errorMsg
 * only has meaning after a failed write.
 */
package com.sysavio.fabrix.adaptor;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.model.CreateCBRAssetRequest;
import com.sysavio.fabrix.utils.FabrixProperties;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This dispatcher is to generate xml payload to be pushed, specifically for CBR assets.
 * 
 */
public class GenerateCreateCBRPayloadDispatcher extends AbstractMessageDispatcher {
	private static final String GENERATE_CBR_PAYLOAD_ID = "id";
    private static final String GENERATE_CBR_PAYLOAD_FILENAME = "filename";
    private static final String GENERATE_CBR_PAYLOAD_NAME = "name";
    private static final String GENERATE_CBR_PAYLOAD_PATH = "payloadPath";
    private static final String GENERATE_CBR_PAYLOAD_PLAYOUT_PROFILE = "playout_profile";
    private static final String CREATE_C2 = "create_c2";
    private static final String GENERATE_CBR_PAYLOAD_IS_ENCRYPTED = "isEncrypted";

    private static final String GENERATE_CBR_PAYLOAD_FORCED_BITRATE = "forcedBitrate";

    private static final String GENERATE_CBR_PAYLOAD_RESPONSE_RESULT = "result";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GenerateCreateCBRPayloadDispatcher.class));
	/**
	 * Built anew by each performOperation call, then filled by setExtraParameters and marshalled
	 * by generatePayloadByObject.
	 */
	private CreateCBRAssetRequest fabrixCreateCBRReq;
	/**
	 * Set only when generatePayloadByObject fails; the nack copies it into error-message.
	 */
	private String errorMsg;
	
    public GenerateCreateCBRPayloadDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WorkflowMessage performOperation(
			WorkflowMessage request) {
		// Only non-blank id, filename and payload path are enforced here; name and playout profile
		// may be absent.
		Util.validateRequired(request, new String[] { GENERATE_CBR_PAYLOAD_ID, GENERATE_CBR_PAYLOAD_FILENAME, GENERATE_CBR_PAYLOAD_PATH });
		fabrixCreateCBRReq = new CreateCBRAssetRequest();
		String externalId = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_ID); // mandory parameter
		String fileName = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_FILENAME);
		String name = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_NAME);
		String playoutProfile = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_PLAYOUT_PROFILE);
		String payloadPath = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_PATH);
		String isEncryptedStr = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_IS_ENCRYPTED); // optional parameter
		Long forcedBitrate = Util.getLongValue(request, GENERATE_CBR_PAYLOAD_FORCED_BITRATE); //optional parameter
		String createC2Str = Util.getStringValueTrimmed(request, CREATE_C2); // optional parameter
		// An absent or empty create_c2 becomes false without being parsed; any other value is read
		// through Util.getBooleanValue.
		Boolean createC2 = null;
		if (StringUtils.isEmpty(createC2Str))
		{
			logger.debug("CREATE_C2 is null or empty, and will be treated as false.");
			createC2 = false;
		} else {
			createC2 = Util.getBooleanValue(request, CREATE_C2);
		}
		
		// isEncrypted follows the same rule as create_c2: empty means false.
		Boolean isEncrypted = null;
		if (StringUtils.isEmpty(isEncryptedStr))
		{
			logger.debug("isEncrypted is null or empty, and will be treated as false.");
			isEncrypted = false;
		} else {
			isEncrypted = Util.getBooleanValue(request, GENERATE_CBR_PAYLOAD_IS_ENCRYPTED); 
		}
		fabrixCreateCBRReq.setId(externalId);
		fabrixCreateCBRReq.setFileName(fileName);
		fabrixCreateCBRReq.setName(name);
		fabrixCreateCBRReq.setPlayoutProfile(playoutProfile);
		fabrixCreateCBRReq.setCreateC2(createC2);
		
		fabrixCreateCBRReq.setIsEncrypted(isEncrypted);
		// The forced bitrate is sent only with C2 creation and a positive value. With create_c2
		// true and forcedBitrate 5000 it is set; with forcedBitrate 0, a missing value, or
		// create_c2 absent it stays unset.
		if (createC2 && forcedBitrate !=null && forcedBitrate>0)
		{
			fabrixCreateCBRReq.setForcedBitrate(forcedBitrate);
		}
		//optional parameters
		setExtraParameters();

		Boolean result = generatePayloadByObject(fabrixCreateCBRReq, payloadPath);
		WorkflowMessage response = WorkflowMessageFactory
				.createAckMessage(request);
        // A failed write turns the ack into a nack that carries errorMsg; the result flag is added
        // in both cases, so callers always find true or false under result.
        if (result == false) {
            response.setType(WorkflowMessage.MessageType.nack);
            response.putValue("error-message", errorMsg);
        }
        response.putValue(GENERATE_CBR_PAYLOAD_RESPONSE_RESULT, result);
		return response;
	}

	/**
	 * Set optional parameters for fabrixCreateCBRReq
	 */
	private void setExtraParameters() {
		// The destination name picks the property set that supplies duration, initiator, ad flag
		// and checksum flag; these four always come from properties, never from the request.
		String resName = getDestination().getName();
		
		//Duration
		fabrixCreateCBRReq.setDuration(FabrixProperties.getIntegerProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_DURATION));
		//Initiator
		fabrixCreateCBRReq.setInitiator(FabrixProperties.getStringProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_INITIATOR));
		//IsAd
		fabrixCreateCBRReq.setIsAd(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_IS_AD));
		//CreateChecksum
		fabrixCreateCBRReq.setCreateChecksum(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_CAL_CHECKSUM));
	}


	/**
	 * Marshals the request to XML in memory and writes the whole string to path. Any exception, or a
	 * write that fails, is reported as false, after errorMsg is set, instead of being thrown.
	 */
	private Boolean generatePayloadByObject(
			CreateCBRAssetRequest fbRequest, String path) { 

		Boolean result = true;
		logger.debug(String.format("Receive Request=%s",fbRequest));

		try {
			// A new JAXBContext is built for every payload.
			JAXBContext ctx = JAXBContext
					.newInstance(CreateCBRAssetRequest.class);
			Marshaller marshaller = ctx.createMarshaller();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			marshaller.marshal(fbRequest, outputStream);
			// The marshalled bytes are UTF-8, as the XML declaration says.
			if (!RemoteContentNASFileUtil.writeFile(path, outputStream.toString("UTF-8"))) {
				// A false return from writeFile is raised as an exception so it reaches the same
				// catch as marshalling errors and yields false with a message.
				throw new IOException("the file was not written");
			}
			logger.debug(String.format("payload is generated and store to path=%s", path));
		} 
		
		catch(Exception e) {
			// The message names both the path and the cause, for example the path followed by "the
			// file was not written" when writeFile returns false.
			errorMsg = String.format("Fail to process the payload file: [%s], details: [%s]", path, e.getMessage());
			logger.error(errorMsg, e);
			result = false;
		}

		return result;
	}
}
