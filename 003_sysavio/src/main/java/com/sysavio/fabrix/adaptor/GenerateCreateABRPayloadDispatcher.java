/*
 * Builds a CreateABRAssetRequest from workflow message parameters and per-resource properties,
 * marshals it to XML with JAXB, and writes it to the given payloadPath through
 * RemoteContentNASFileUtil. performOperation checks inputs, fills the request, adds the property
 * values through setExtraParameters, and then calls generatePayloadByObject. The reply is an ack
 * copy of the request, turned into a nack with an "error-message" on failure, and it always
 * carries a boolean "result". The request object and errorMsg are instance fields that each call
 * rewrites.
 */
package com.sysavio.fabrix.adaptor;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.model.CreateABRAssetRequest;
import com.sysavio.fabrix.utils.FabrixProperties;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GenerateCreateABRPayloadDispatcher extends AbstractMessageDispatcher
{

   private  static final String GENERATE_ABR_PAYLOAD_ID = "id";
   private  static final String GENERATE_ABR_PAYLOAD_NAME = "name";
   private  static final String GENERATE_ABR_PAYLOAD_INPUT_DIRECTORY = "input_directory";
   private  static final String GENERATE_ABR_PAYLOAD_LAYERS = "abr_layers";
   private  static final String GENERATE_ABR_PAYLOAD_PACKAGE_TYPE = "package_type";
   private  static final String GENERATE_ABR_PAYLOAD_PLAYOUT_PROFILE = "playout_profile";
   private  static final String GENERATE_ABR_PAYLOAD_PATH = "payloadPath";
   private  static final String GENERATE_ABR_PAYLOAD_MANIFEST_URI = "manifestURI";
   private  static final String GENERATE_ABR_PAYLOAD_SDS_ENCRYPT = "sdsEncrypt";
   private  static final String GENERATE_ABR_PAYLOAD_RESPONSE_RESULT = "result";

   private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GenerateCreateABRPayloadDispatcher.class));

   /**
    * A new object is made at the start of each performOperation; performOperation and
    * setExtraParameters fill it before it is marshalled.
    */
   private CreateABRAssetRequest fabrixCreateABRReq;
   /**
    * Set by whichever check or write step fails, then copied into the nack's "error-message".
    */
   private String errorMsg;

   public GenerateCreateABRPayloadDispatcher(IDispatcherConfiguration conf, IDestination destination)
   {
      super(conf, destination);
   }

   @Override
   protected WorkflowMessage performOperation(WorkflowMessage request)
   {
      // Checks id and payloadPath through Util.validateRequired before any value is read.
      Util.validateRequired(request, new String[] {GENERATE_ABR_PAYLOAD_ID, GENERATE_ABR_PAYLOAD_PATH});

      fabrixCreateABRReq = new CreateABRAssetRequest();
      String externalId = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_ID);
      String name = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_NAME);
      String inputDirectory = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_INPUT_DIRECTORY);
      // Unchecked cast: the parameter must be a list or null, and any other type throws
      // ClassCastException here.
      List<String> abrLayers = (List<String>)request.getParameterValue(GENERATE_ABR_PAYLOAD_LAYERS);
      // Example: "3" gives 3, a missing or empty value gives 0, and "abc" throws
      // NumberFormatException.
      Integer packageType = getPackageType(request);
      String playoutProfile = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_PLAYOUT_PROFILE);
      String payloadPath = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_PATH);
      String sdsEncryptStr = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_SDS_ENCRYPT);
      String manifestURI = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_MANIFEST_URI);


      // Starts as an ack and is changed to a nack below on failure.
      WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

      Boolean result = true;
      // The request needs either an input directory or a non-empty layer list; e.g. an empty
      // inputDirectory with [] layers returns a nack and writes no file. Both may be given.
      if ((StringUtils.isEmpty(inputDirectory)) && (abrLayers == null || abrLayers.isEmpty()))
      {
         result = false;
         errorMsg = (String.format("Both Parameter [%s] and [%s] are not found or empty!",
               GENERATE_ABR_PAYLOAD_INPUT_DIRECTORY, GENERATE_ABR_PAYLOAD_LAYERS));
         logger.error(errorMsg);
         response.setType(WorkflowMessage.MessageType.nack);
         response.putValue("error-message", errorMsg);
         response.putValue(GENERATE_ABR_PAYLOAD_RESPONSE_RESULT, result);

         return response;
      }

      // A missing or empty value means false; otherwise Util.getBooleanValue parses the original
      // parameter.
      Boolean sdsEncrypt = null;
      if (StringUtils.isEmpty(sdsEncryptStr))
      {
         logger.debug("sdsEncrypt is null or empty, and will be treated as false.");
         sdsEncrypt = false;
      }
      else
      {
         sdsEncrypt = Util.getBooleanValue(request, GENERATE_ABR_PAYLOAD_SDS_ENCRYPT);
      }

      fabrixCreateABRReq.setId(externalId);
      fabrixCreateABRReq.setName(name);
      fabrixCreateABRReq.setInputDirectory(inputDirectory);
      fabrixCreateABRReq.setABRLayersList(abrLayers);
      fabrixCreateABRReq.setPackageType(packageType);
      fabrixCreateABRReq.setPlayoutProfile(playoutProfile);
      fabrixCreateABRReq.setSdsEncrypt(sdsEncrypt);
      fabrixCreateABRReq.setManifestURI(manifestURI);

      // Must run after fabrixCreateABRReq is assigned, because it writes into that object.
      setExtraParameters();

      // A false result here also means errorMsg was set by generatePayloadByObject.
      result = generatePayloadByObject(fabrixCreateABRReq, payloadPath);

      if (!result)
      {
         response.setType(WorkflowMessage.MessageType.nack);
         response.putValue("error-message", errorMsg);
      }

      response.putValue(GENERATE_ABR_PAYLOAD_RESPONSE_RESULT, result);

      return response;
   }

   /**
    * Reads four properties keyed by destination name into the request, overwriting nothing set
    * from the message.
    */
   private void setExtraParameters()
   {
      String resName = getDestination().getName();
      fabrixCreateABRReq.setDuration(FabrixProperties.getIntegerProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_DURATION));
      fabrixCreateABRReq.setInitiator(FabrixProperties.getStringProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_INITIATOR));
      fabrixCreateABRReq.setIsAd(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_IS_AD));
      fabrixCreateABRReq.setCreateChecksum(FabrixProperties.getBooleanProperty(resName, FabrixConstants.FABRIX_CREATE_ASSET_CAL_CHECKSUM));
   }

   /**
    * Reads the trimmed package_type parameter; an empty value defaults to 0, and anything else
    * must be a whole number.
    */
   private Integer getPackageType(WorkflowMessage request)
   {
      String packageTypeStr = Util.getStringValueTrimmed(request, GENERATE_ABR_PAYLOAD_PACKAGE_TYPE);
      if (StringUtils.isEmpty(packageTypeStr))
      {
         return 0;
      }
      return Integer.parseInt(packageTypeStr);
   }

   private Boolean generatePayloadByObject(CreateABRAssetRequest fbRequest, String path)
   {
      Boolean result = true;
      logger.debug(String.format("Receive Request=%s", fbRequest));
      try
      {
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
         // The JAXB context is built again on every call.
         JAXBContext ctx = JAXBContext.newInstance(CreateABRAssetRequest.class);
         Marshaller marshaller = ctx.createMarshaller();
         marshaller.marshal(fbRequest, outputStream);

         // The marshalled bytes are UTF-8, as the XML declaration says. writeFile's boolean becomes
         // the result; a failed write is reported below.
         result = RemoteContentNASFileUtil.writeFile(path, outputStream.toString("UTF-8"));
         if (!result)
         {
            throw new IOException("the file was not written");
         }

         // Reached only after a successful write; closing a ByteArrayOutputStream has no effect.
         outputStream.close();
         logger.debug(String.format("payload is generated and store to path=%s", path));
      }
      catch (Exception e)
      {
         // Any marshalling or write exception, or a failed write, becomes result false, with a
         // message naming the path.
         errorMsg = (String.format("Fail to process the payload file: [%s], details: [%s]", path, e.getMessage()));
         logger.error(errorMsg, e);
         result = false;
      }

      return result;
   }

}
