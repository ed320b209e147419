/*
 * Turns a workflow request into an XML create-ABR-asset payload, writes it to the path the request
 * names, and answers with an ack or a nack. performOperation reads and checks the request fields
 * and fills the shared fabrixCreateABRReq. SetExtraParameters then adds values from the
 * destination's properties, and generatePayloadByObject marshals the object with JAXB and writes
 * the text. A failed write comes back as false with the errorMsg field set, and performOperation
 * copies that message into the nack.
 */
package com.sysavio.fabrix.adaptor;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.sysavio.fabrix.model.CreateABRAssetRequest;
import com.sysavio.fabrix.utils.FabrixProperties;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

public class GenerateCreateABRPayloadDispatcher extends AbstractMessageDispatcher{
	public static final String GENERATE_ABR_PAYLOAD_ID = "id";
	public static final String GENERATE_ABR_PAYLOAD_NAME = "name";
	public static final String GENERATE_ABR_PAYLOAD_INPUT_DIRECTORY = "input_directory";
	public static final String GENERATE_ABR_PAYLOAD_LAYERS = "abr_layers";
	public static final String GENERATE_ABR_PAYLOAD_PACKAGE_TYPE = "package_type";
	public static final String GENERATE_ABR_PAYLOAD_PLAYOUT_PROFILE = "playout_profile";
	public static final String GENERATE_ABR_PAYLOAD_PATH = "payloadPath";

	public static final String GENERATE_ABR_PAYLOAD_RESPONSE_RESULT = "result";

	private static final Logger logger = Logger.getLogger(GenerateCreateABRPayloadDispatcher.class);

	/**
	 * Replaced with a new object at the start of each performOperation call, then filled by both
	 * performOperation and SetExtraParameters, so it must exist before SetExtraParameters runs.
	 */
	private CreateABRAssetRequest fabrixCreateABRReq;
	/**
	 * Set only by generatePayloadByObject on failure and read by performOperation to build the
	 * nack; it is not cleared between calls.
	 */
	private String errorMsg;

	public GenerateCreateABRPayloadDispatcher(
			IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {

		// Only id and payloadPath are required; name, input_directory, abr_layers, package_type
		// and playout_profile are optional here.
		Util.validateRequired(request, new String[]{GENERATE_ABR_PAYLOAD_ID, GENERATE_ABR_PAYLOAD_PATH});
		fabrixCreateABRReq = new CreateABRAssetRequest();
		String externalId = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_ID);
		String name = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_NAME);
		String inputDirectory = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_INPUT_DIRECTORY);
		@SuppressWarnings("unchecked")
		List<String> abrLayers = (List<String>)request.getParameterValue(GENERATE_ABR_PAYLOAD_LAYERS);
		// Parsed before the input check, so a non-numeric package_type throws
		// NumberFormatException out of this method before any response is built.
		Integer packageType = getPackageType(request);
		String playoutProfile = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_PLAYOUT_PROFILE);
		String payloadPath = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_PATH);
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		Boolean result = true;
		// Fails only when both sources are missing or empty; either one alone is enough, e.g. no
		// directory but layers ["a","b"] still proceeds.
		if((inputDirectory == null || inputDirectory.isEmpty()) &&
				(abrLayers == null || abrLayers.isEmpty())){
			result = false;
			// This local message shadows the errorMsg field, which stays untouched on this path.
			String errorMsg = "Both Parameter " + GENERATE_ABR_PAYLOAD_INPUT_DIRECTORY + " and " + GENERATE_ABR_PAYLOAD_LAYERS + " are not found or empty!";
			logger.error(errorMsg);
			response.setType(MessageType.nack);
			response.putValue("error-message", errorMsg);
			return response;
		}
		fabrixCreateABRReq.setId(externalId);
		fabrixCreateABRReq.setName(name);
		fabrixCreateABRReq.setInputDirectory(inputDirectory);
		fabrixCreateABRReq.setABRLayersList(abrLayers);
		fabrixCreateABRReq.setPackageType(packageType);
		fabrixCreateABRReq.setPlayoutProfile(playoutProfile);
		// Runs after the request-derived setters and fills duration, initiator, ad flag and
		// checksum flag from configuration, so these never come from the message.
		SetExtraParameters(request);
		result = generatePayloadByObject(fabrixCreateABRReq, payloadPath);
		// A false result always comes with errorMsg set, because generatePayloadByObject returns
		// false only from its catch blocks.
		if(!result){
			response.setType(MessageType.nack);
			response.putValue("error-message", errorMsg);
			logger.error(errorMsg);
			return response;
		}
		response.setType(MessageType.ack);
		// The result key is added only on success; the nack paths carry error-message instead.
		response.putValue(GENERATE_ABR_PAYLOAD_RESPONSE_RESULT, result);
		return response;
	}
	
	private void SetExtraParameters(WorkflowMessage request) {
		// The destination's name selects which property set is read, so two destinations can give
		// different durations or initiators for the same request.
		String resName = getDestination().getName();
		fabrixCreateABRReq.setDuration(FabrixProperties.getIntegerProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_DURATION));
		fabrixCreateABRReq.setInitiator(FabrixProperties.getStringProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_INITIATOR));
		fabrixCreateABRReq.setIsAd(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_IS_AD));
		fabrixCreateABRReq.setCreateChecksum(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_CAL_CHECKSUM));
	}

	private Integer getPackageType(WorkflowMessage request) {
		String packageTypeStr = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_PACKAGE_TYPE);
		// A missing or empty package_type gives 0; "3" gives 3, while "abc" throws
		// NumberFormatException.
		if (packageTypeStr != null && !packageTypeStr.isEmpty()) {
			return Integer.parseInt(packageTypeStr);
		}
		return 0;
	}

	/**
	 * Returns writeFile's result. JAXB and IO exceptions, and a write that returns false, set
	 * errorMsg and return false instead of propagating.
	 */
	private Boolean generatePayloadByObject(CreateABRAssetRequest fbRequest, String path){
		Boolean success = true;
		logger.debug("Receive Request: " + fbRequest.toString());
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// A new JAXBContext is built on every call.
			JAXBContext ctx = JAXBContext.newInstance(CreateABRAssetRequest.class);
			Marshaller marshaller = ctx.createMarshaller();
			marshaller.marshal(fbRequest, outputStream);
			// The marshalled bytes are UTF-8, as the XML declaration says.
			success = RemoteContentNASFileUtil.writeFile(path, outputStream.toString("UTF-8"));
			// Turning a false write into an IOException sends it through the same catch path that
			// sets errorMsg and logs.
			if (!success) {
				throw new IOException("the file was not written");
			}
			outputStream.close();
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
