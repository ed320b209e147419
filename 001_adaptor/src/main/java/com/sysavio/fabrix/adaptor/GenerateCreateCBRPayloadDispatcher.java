/*
 * Turns a workflow request into an XML create-CBR-asset payload and writes it to the request's
 * payloadPath. performOperation reads id, filename, name, playout profile and the create_c2 flag
 * into the shared fabrixCreateCBRReq. SetExtraParameters adds destination-specific configuration,
 * and generatePayloadByObject marshals the object with JAXB and writes the text. The optional
 * fields are not checked, and the response always carries the result flag, with a nack and
 * error-message added when writing fails.
 */
package com.sysavio.fabrix.adaptor;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.sysavio.fabrix.model.CreateCBRAssetRequest;
import com.sysavio.fabrix.utils.FabrixProperties;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

public class GenerateCreateCBRPayloadDispatcher  extends AbstractMessageDispatcher {

	public static final String GENERATE_CBR_PAYLOAD_ID = "id";
	public static final String GENERATE_CBR_PAYLOAD_FILENAME = "filename";
	public static final String GENERATE_CBR_PAYLOAD_NAME = "name";
	public static final String GENERATE_CBR_PAYLOAD_PATH = "payloadPath";
	public static final String GENERATE_CBR_PAYLOAD_PLAYOUT_PROFILE = "playout_profile";
	public static final String CREATE_C2 = "create_c2";

	public static final String GENERATE_CBR_PAYLOAD_RESPONSE_RESULT = "result";

	private static final Logger logger = Logger.getLogger(GenerateCreateCBRPayloadDispatcher.class);

	/**
	 * Replaced by a new request at the start of each performOperation call; SetExtraParameters
	 * writes into whichever object that call created.
	 */
	private CreateCBRAssetRequest fabrixCreateCBRReq;
	/**
	 * Written only by generatePayloadByObject on failure and not cleared between calls;
	 * performOperation reads it only when that method returned false.
	 */
	private String errorMsg;

	public GenerateCreateCBRPayloadDispatcher(
			IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {

		// id, filename and payloadPath are required; name, playout_profile and create_c2 may be
		// absent.
		Util.validateRequired(request, new String[]{GENERATE_CBR_PAYLOAD_ID, GENERATE_CBR_PAYLOAD_FILENAME, GENERATE_CBR_PAYLOAD_PATH});
		fabrixCreateCBRReq = new CreateCBRAssetRequest();
		String externalId = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_ID);
		String fileName = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_FILENAME);
		String name = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_NAME);
		String playoutProfile = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_PLAYOUT_PROFILE);
		String payloadPath = Util.getStringValueTrimmed(request, GENERATE_CBR_PAYLOAD_PATH);
		String createC2Str = Util.getStringValueTrimmed(request, CREATE_C2);
		Boolean createC2 = null;
		// A missing or empty create_c2 defaults to false instead of going to the boolean parser,
		// e.g. create_c2="" gives false.
		if(createC2Str ==  null || createC2Str.isEmpty()){
			logger.info("CREATE_C2 is null or empty, and will be treated as false.");
			createC2 = false;
		}else{
			createC2 = Util.getBooleanValue(request, CREATE_C2);
		}
		fabrixCreateCBRReq.setId(externalId);
		fabrixCreateCBRReq.setFileName(fileName);
		fabrixCreateCBRReq.setName(name);
		fabrixCreateCBRReq.setPlayoutProfile(playoutProfile);
		fabrixCreateCBRReq.setCreateC2(createC2);
		// Must run after fabrixCreateCBRReq is created above; it sets duration, initiator, ad and
		// checksum flags from the properties of the destination's name.
		SetExtraParameters(request);
		Boolean success = generatePayloadByObject(fabrixCreateCBRReq, payloadPath);


		// The ack is built only after the write, so the response type depends solely on the write
		// result.
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		if(!success){
			response.setType(MessageType.nack);
			response.putValue("error-message", errorMsg);
		}
		// Added on both outcomes, so a nack carries result=false alongside error-message.
		response.putValue(GENERATE_CBR_PAYLOAD_RESPONSE_RESULT, success);
		return response;
	}

	private void SetExtraParameters(WorkflowMessage request) {
		// The destination name is the key for all four property lookups.
		String resName = getDestination().getName();
		fabrixCreateCBRReq.setDuration(FabrixProperties.getIntegerProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_DURATION));
		fabrixCreateCBRReq.setInitiator(FabrixProperties.getStringProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_INITIATOR));
		fabrixCreateCBRReq.setIsAd(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_IS_AD));
		fabrixCreateCBRReq.setCreateChecksum(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_CAL_CHECKSUM));
	}

	/**
	 * Returns false only when JAXB or IO throws or the file is not written, and errorMsg is set in
	 * exactly those cases. Otherwise it returns true.
	 */
	private Boolean generatePayloadByObject(CreateCBRAssetRequest fbRequest, String path){
		Boolean success = true;
		logger.debug("Receive Request: " + fbRequest.toString());
		try {
			// A fresh JAXBContext is created on each call.
			JAXBContext ctx = JAXBContext.newInstance(CreateCBRAssetRequest.class);
			Marshaller marshaller = ctx.createMarshaller();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			marshaller.marshal(fbRequest, outputStream);
			// The marshalled bytes are UTF-8, as the XML declaration says.
			if (!RemoteContentNASFileUtil.writeFile(path, outputStream.toString("UTF-8"))) {
				throw new IOException("the file was not written");
			}
			logger.debug("payload is generated and store to path: " + path);
		} catch (JAXBException e) {
			errorMsg = "Fail to process the payload file(" + path + "), details: " + e.getMessage();
			logger.error(errorMsg, e);
			success = false;
		} catch (IOException e) {
			errorMsg = "Fail to process the payload file(" + path + "), details: " + e.getMessage();
			logger.error(errorMsg, e);
			success = false;
		}
		return success;
	}
}
