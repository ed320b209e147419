package com.sysavio.fabrix.adaptor;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.client.FabrixException;
import com.sysavio.fabrix.client.FabrixRuntimeException;
import com.sysavio.fabrix.model.CreateABRAssetRequest;
import com.sysavio.fabrix.model.CreateCBRAssetRequest;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Bulk Create Assets: 
 * 1. Get a list of XML file path, Is ABR
 * 2. If the message does not have at one XML file, send nack message to wps 
 * 3. Create asset one by one:
 * 	   1) If Asset already exists, add it in an "already created" list (no failure)
 *     2) If failed and asset is not exists, send Nack message for WPS.
 * 4. If created all asset successfully, send Ack message for WPS
 * 
 */
public class BulkCreateAssetsDispatcher extends AbstractMessageDispatcher {
	public static final String FABRIX_BULK_CREATE_PAYLOADLIST = "assetPayloadList";
	public static final String FABRIX_BULK_CREATE_IS_ABR = "isAbr";
	public static final String FABRIX_BULK_CREATE_RSP_RESULT = "result";
	public static final String FABRIX_BULK_DELETE_ASSET_PAYLOADLIST = "deleteAssetPayloadList";
	public static final String FABRIX_BULK_DELETE_ASSET_EXTERNALIDS = "deleteAssetExternalIds";
	public static final String FABRIX_BULK_CREATE_ASSET_EXTERNALIDS = "createAssetExternalIds";
	
	//ResultCode 474 also mean: Asset is already exists
	private static final int ASSET_ALREADY_EXISTS = 474;
	
	/**
	 * performOperation starts each request with new lists, and createSingleAsset appends to them. The
	 * success reply copies their contents into the response.
	 */
	private List<String> deleteAssetPayloadList = new ArrayList<String>();
	private List<String> deleteAssetExternalIdList = new ArrayList<String>();
	private List<String> createAssetExternalIdList = new ArrayList<String>();
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(BulkCreateAssetsDispatcher.class));
	/**
	 * Set by whichever step failed last, and read when building the nack.
	 */
	private String errorMsg;
	
	public BulkCreateAssetsDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
     * Implements parent abstract method to delegate creating cloud asset  
     * based on the ABR or CBR 
     * @param request
     * @return the workflow message serveral properties
     */
	@Override
	protected synchronized WorkflowMessage performOperation(WorkflowMessage request) {
		// synchronized: a request that runs at the same time waits, and does not add to these lists.
		deleteAssetPayloadList = new ArrayList<String>();
		deleteAssetExternalIdList = new ArrayList<String>();
		createAssetExternalIdList = new ArrayList<String>();
		Util.validateRequired(request, FABRIX_BULK_CREATE_IS_ABR);       
    	
    	@SuppressWarnings("unchecked")
		List<String> payloadList = (List<String>) request.getParameterValue(FABRIX_BULK_CREATE_PAYLOADLIST);
        Boolean isAbr = Util.getBooleanValue(request, FABRIX_BULK_CREATE_IS_ABR);
        
    	// An absent or empty payload list throws, which send() turns into a nack before any asset
    	// is attempted.
    	if (payloadList == null || payloadList.isEmpty())
    		throw new FabrixRuntimeException("Parameter " + FABRIX_BULK_CREATE_PAYLOADLIST + " is not found or does not have value");
    		
    	logger.debug("payloadList: "+ payloadList + "isAbr: " + isAbr);
    	
    	//case all asset create success
    	WorkflowMessage fabrixBulkCreateRsp = WorkflowMessageFactory.createAckMessage(request);
    	// Processing stops at the first failure. Assets already created stay on Fabrix, and the
    	// nack carries only result false and the error, not the per-asset lists.
    	for(int i = 0; i < payloadList.size(); i++){	
    		//Create asset one by one, if fail to create return the msg
    		if(!createSingleAsset(request, payloadList.get(i), isAbr)){
    			//case one asset creation failed
    			fabrixBulkCreateRsp.setType(WorkflowMessage.MessageType.nack);
    			// The properties the ack copied from the request are kept; only the type is
    			// switched to nack.
    			fabrixBulkCreateRsp.putValue(FABRIX_BULK_CREATE_RSP_RESULT, false);
    			fabrixBulkCreateRsp.putValue("error-message", errorMsg);
    			
    			return fabrixBulkCreateRsp;
    		}		
    	}
    	
    	fabrixBulkCreateRsp.putValue(FABRIX_BULK_CREATE_RSP_RESULT, true);
    	fabrixBulkCreateRsp.putValue(FABRIX_BULK_DELETE_ASSET_PAYLOADLIST, deleteAssetPayloadList);
    	// The id lists go out as comma-joined strings, while the payload list goes out as a list.
    	fabrixBulkCreateRsp.putValue(FABRIX_BULK_DELETE_ASSET_EXTERNALIDS, convertListToString(deleteAssetExternalIdList));
    	fabrixBulkCreateRsp.putValue(FABRIX_BULK_CREATE_ASSET_EXTERNALIDS, convertListToString(createAssetExternalIdList));
    	
    	return fabrixBulkCreateRsp;
    	
	}
	
	/**
	 * Contruct the create asset request object and call the API to create asset in Fabrix
	 * @param request
	 * @param payload
	 * @param isAbr
	 * @return create asset result (success/failed)
	 */
	private Boolean createSingleAsset(WorkflowMessage request, String payload, Boolean isAbr){
		// Declared outside the try so the catch can log and record the id of the asset that
		// failed.
		String externalId = null;
		
		try {
			FabrixClient client = getFabrixClient(request);
			if (!isAbr)
			{	
				CreateCBRAssetRequest fabrixCreateCBRReq = buildCreateCBRAssetRequestObject(payload);
				//fail to contruct create cbr asset request
				if(fabrixCreateCBRReq == null){
					// A payload that could not be read or parsed fails the whole batch; the
					// builder has already set errorMsg.
					return false;
				}	
				externalId = fabrixCreateCBRReq.getId();
				//Call api to create asset in fabrix server
				client.createCBRAsset(fabrixCreateCBRReq);
			}
			else
			{	
				CreateABRAssetRequest fabrixCreateABRReq = buildCreateABRAssetRequestObject(payload);
				//fail to contruct create abr asset request
				if(fabrixCreateABRReq == null){
					return false;
				}	
				externalId = fabrixCreateABRReq.getId();
				//Call api to create asset in fabrix server
				client.createABRAsset(fabrixCreateABRReq);
			}
			createAssetExternalIdList.add(externalId);
		} catch (FabrixException e) {
			//when result code 474 mean: asset is already exists 
			if (e.getCause() instanceof UniformInterfaceException && 
					((UniformInterfaceException) e.getCause()).getResponse().getStatus() == ASSET_ALREADY_EXISTS) {
				// An HTTP 474 reported through Jersey means the asset exists. It counts as success
				// and is recorded in the delete lists rather than the created list.
				logger.info("Asset is already exists. externalId: "+ externalId);
				deleteAssetPayloadList.add(payload);
				deleteAssetExternalIdList.add(externalId);
				return true;
			}
			errorMsg = "asset(" + externalId +") create failure, error message: "+ e.getMessage();
			logger.error(errorMsg);
			return false;
		}
		return true;
	}
	
	private String convertListToString(List<String> list){
		// Example: [a, b] becomes ",a,b" and then "a,b"; an empty list yields an empty string.
		StringBuilder result = new StringBuilder();
		for (String str : list) {
			 result.append(",").append(str);
	        }
		
		if(result.length() > 0){
			return result.substring(1);
		}	
		return "";
	}
	
	 /**
     * Construct a CBR Asset Request Object from the XML payload file, that can be sent to Fabrix API
     *
     * @param payload path of the XML payload file
     * @return CBR Asset Request object to be sent to Fabrix API. If fail to contruct the request object, return null.
     */
	private CreateCBRAssetRequest buildCreateCBRAssetRequestObject(String payload){
		CreateCBRAssetRequest fbRequest = null;
		try {
			JAXBContext ctx = JAXBContext.newInstance(CreateCBRAssetRequest.class);
			Unmarshaller unmarshaller = ctx.createUnmarshaller();
			// The payload is a path. Its file content is read as a string and re-encoded as UTF-8
			// for JAXB.
			InputStream stream = IOUtils.toInputStream(RemoteContentNASFileUtil.getFileContent(payload), "utf-8");

			fbRequest = (CreateCBRAssetRequest)unmarshaller.unmarshal(stream);
			stream.close();
		} catch (JAXBException e) {
			// On any read or parse error the message is kept in errorMsg and null is returned
			// instead of throwing.
			errorMsg = e.getMessage();
		} catch (FileNotFoundException e) {
			errorMsg = e.getMessage();
		} catch (IOException e) {
			errorMsg = e.getMessage();
		}
		
		return fbRequest;
	}
	
	 /**
     * Construct a ABR Asset Request Object from the XML payload file, that can be sent to Fabrix API
     *
     * @param payload path of the XML payload file
     * @return ABR Asset Request object to be sent to Fabrix API. If fail to contruct the request object, return null.
     */
	private CreateABRAssetRequest buildCreateABRAssetRequestObject(String payload ){
		CreateABRAssetRequest fbRequest = null;
		try {
			JAXBContext ctx = JAXBContext.newInstance(CreateABRAssetRequest.class);
			Unmarshaller unmarshaller = ctx.createUnmarshaller();
			InputStream stream = IOUtils.toInputStream(RemoteContentNASFileUtil.getFileContent(payload), "utf-8");

			fbRequest = (CreateABRAssetRequest)unmarshaller.unmarshal(stream);
			stream.close();
		} catch (JAXBException | IOException e) {
			errorMsg = e.getMessage();
		}
		
		return fbRequest;
	}
}
