/*
 * Sends JSON requests to a remote media service's /api/ams endpoints to create, inspect, cancel
 * and delete assets, transforms, jobs and streaming locators in a project, and checks that the
 * service is alive. Each call fills a path template with its names, appends the path to
 * connectionString, and sends the request through a new client from getHttpClient. That method
 * refreshes the shared headers with a token looked up by resourceName and adds a retry policy
 * unless isHeartBeat is set. Most non-2xx responses become IllegalStateException; 404 and
 * deleteAsset are handled differently per call. JsonUtil maps request and response bodies to
 * entity objects.
 */
package com.sysavio.workflow.device.mkio.client;

import com.mediakind.cms.device.cache.credential.CredentialsManager;
import com.mediakind.cms.device.utilities.CommonHttpClientConstant;
import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;

import com.mediakind.neptune.common.http.retry.SimpleRetryPolicy;
import com.mediakind.neptune.common.http.util.HttpMethod;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.device.mkio.entity.GetJobResponse;
import com.sysavio.workflow.device.mkio.entity.PutAssetRequest;
import com.sysavio.workflow.device.mkio.entity.PutAssetResponse;
import com.sysavio.workflow.device.mkio.entity.PutJobRequest;
import com.sysavio.workflow.device.mkio.entity.PutJobResponse;
import com.sysavio.workflow.device.mkio.entity.PutStreamingLocatorRequest;
import com.sysavio.workflow.device.mkio.entity.PutStreamingLocatorResponse;
import com.sysavio.workflow.device.mkio.entity.PutTransformRequest;
import com.sysavio.workflow.device.mkio.entity.PutTransformResponse;
import com.sysavio.workflow.device.mkio.utility.JsonUtil;
import com.sysavio.workflow.device.mkio.utility.MkioProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MkioHttpClient {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MkioHttpClient.class));

    /**
     * The constructor falls back to this name when given a null or empty resource name.
     * resourceName selects both the credential token and the retry properties.
     */
    private static final String DEFAULT_RESOURCE_NAME = "prepack-mkio";
    /**
     * Header that carries the access token on every request.
     */
    private static final String TOKEN_HEADER_KEY = "x-mkio-token";
    /**
     * Credential key under which the token for resourceName is stored in CredentialsManager.
     */
    private static final String MKIO_TOKEN_SECRET_KEY = ".token";
    
    public static final String JOBID = "JobId";
    public static final String STATUS = "Status";
    public static final String RESULT = "Result";
    public static final String PERCENT = "percent";
    public static final String COMPLETION = "Completion";
    
    public static final String PROJECTNAME = "ProjectName";
    public static final String ASSETNAME = "AssetName";
    public static final String CONTAINERNAME = "ContainerName";
    public static final String STORAGEACCOUNTNAME = "StorageAccountName";
    public static final String PRESETID = "presetId";
    public static final String INPUTFILENAME = "inputFilename";
    
    public static final String LOCATORNAME = "LocatorName";
    public static final String STREAMINGPOLICYNAME = "StreamingPolicyName";
    public static final String STREAMINGLOCATORID = "StreamingLocatorId";
    public static final String CONTENTID = "ContentId";
    public static final String STREAMINGLOCATORFILTERS = "StreamingLocatorFilters";
    public static final String DEFAULTMANIFESTFILENAME = "DefaultManifestFilename";
    public static final String SUBPATHNAME = "SubPathName";
    
    /**
     * Templates are filled by String.format with the project first, then the resource names. For
     * example, PATH_JOB with ("p1","t1","j1") gives /api/ams/p1/transforms/t1/jobs/j1.
     */
    private static final String PATH_ASSET = "/api/ams/%s/assets/%s";
    private static final String PATH_TRANSFORM = "/api/ams/%s/transforms/%s";
    private static final String PATH_JOB = "/api/ams/%s/transforms/%s/jobs/%s";
    private static final String PATH_CANCEL_JOB = "/api/ams/%s/transforms/%s/jobs/%s/cancelJob";
    private static final String PATH_STREAMING_LOCATOR = "/api/ams/%s/streamingLocators/%s";

    /**
     * Base URL that every request path is appended to; isAlive sends its GET to this URL with no
     * path.
     */
    private String connectionString;
    private String resourceName; //Use resourceName to fetch the token from CredentialsManager

    /**
     * The flag is read on each getHttpClient call, so setIsHeartBeat affects every later request
     * from this instance, not only isAlive.
     */
    private boolean isHeartBeat = false; //Heartbeat requests are sent without a retry policy
    
    /**
     * One map is reused by all calls; getHttpClient overwrites its three entries before each
     * request, so the token is looked up again every time.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    
    public MkioHttpClient(String resourceName, String connectionString) {
        logger.debug(String.format("resource name: %s, connection string: %s", resourceName, connectionString));
        // Only the resource name gets a default; connectionString is stored as given.
        this.resourceName = StringUtils.isEmpty(resourceName) ? DEFAULT_RESOURCE_NAME : resourceName;
        this.connectionString = connectionString;
    }
    
	/**
	 * The Boolean argument is unboxed into the primitive field.
	 */
	public void setIsHeartBeat(Boolean isHeartBeat){
		this.isHeartBeat = isHeartBeat;
	}
	
    public String createOrUpdateAsset(String projectName, String assetName, String storageAccountName, String containerName) throws IOException {
    	// Passes a null sub path into the asset request body.
    	return createOrUpdateAsset(projectName, assetName, storageAccountName, containerName, null);
    }
    
    public String createOrUpdateAsset(String projectName, String assetName, String storageAccountName, String containerName, String subPathName) throws IOException {
    	String url = String.format(PATH_ASSET, projectName, assetName);
        logger.info("createOrUpdateAsset() with " + url);
        // The request body is built from the storage account, container and sub path; the asset
        // name travels only in the URL.
        String bodyJson = JsonUtil.objectToJson(new PutAssetRequest(storageAccountName, containerName, subPathName));
        
        logger.debug("The CreateOrUpdateAsset request body : " + bodyJson);
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), bodyJson, HttpMethod.PUT, headers);
        // Any non-2xx status throws with the response body in the message. For a 204 the message
        // body is empty, because getBody returns "" for that status.
        if (!isSucessfulResponse(responseEntity)) {
            String errorMsg = String.format("Error occur in CreateOrUpdateAsset. error message: %s", getBody(responseEntity));
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
    	
    	PutAssetResponse response = JsonUtil.jsonToObject(getBody(responseEntity), PutAssetResponse.class);
    	// Returns the id parsed from the PutAssetResponse body.
    	return response.getId();
    }

    //Returns empty string if successful, error message if failed.
    public String deleteAsset(String projectName, String assetName) throws IOException {
        // Unlike the other calls, a failed delete returns an error message instead of throwing.
        String url = String.format(PATH_ASSET, projectName, assetName);
        logger.info("deleteAsset() with " + url);
        String errorMsg = "";
        
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), null, HttpMethod.DELETE, headers);
        logger.debug(String.format("Receive response status=%s, body=%s", responseEntity.getStatusCode(), responseEntity.getBody()));
        // A 204 counts as failure here even though it is 2xx. It yields a "No content found"
        // message naming the asset. Any other failure carries the response body; for example, a
        // 404 with body X gives "Error occur in deleteAsset. error message: X".
        if (!isSucessfulResponse(responseEntity) || isNoContentResponse(responseEntity)) {
        	if(responseEntity.getStatusCode() == Response.Status.NO_CONTENT.getStatusCode()) {
        		errorMsg = String.format("Error occur in deleteAsset. error message: No content found with name %s", assetName);
            }
        	else {
        		errorMsg = String.format("Error occur in deleteAsset. error message: %s", getBody(responseEntity));
            }
        	logger.error("Error msg is " + errorMsg);
        } else {
            logger.info("delete is successful");
        }
        // An empty string means the delete succeeded.
        return errorMsg;
    }
  
    public String createOrUpdateTransform(String projectName, String transformName) throws IOException {
        String url = String.format(PATH_TRANSFORM, projectName, transformName);
        logger.info("createOrUpdateTransform() with " + url);
        // The transform name is sent both in the URL and in the request body.
        String bodyJson = JsonUtil.objectToJson(new PutTransformRequest(transformName));
        
        logger.debug("The createOrUpdateTransform request body : " + bodyJson);
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), bodyJson, HttpMethod.PUT, headers);
        if (!isSucessfulResponse(responseEntity)) {
            String errorMsg = String.format("Error occur in CreateTransformRequest. error message: %s", getBody(responseEntity));
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        
    	PutTransformResponse response = JsonUtil.jsonToObject(getBody(responseEntity), PutTransformResponse.class);
    	return response.getId();
    }
    
    public String createJob(String projectName, String transformName, String jobName, String assetName, String inputFile) throws IOException {
        String url = String.format(PATH_JOB, projectName, transformName, jobName);
        logger.info("createJob() with " + url);
        // The job body names the asset and input file; the transform and job come from the URL.
        String bodyJson = JsonUtil.objectToJson(new PutJobRequest(assetName, inputFile));
        
        logger.debug("The createJob request body : " + bodyJson);
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), bodyJson, HttpMethod.PUT, headers);
        if (!isSucessfulResponse(responseEntity)) {
            String errorMsg = String.format("Error occur in createJob. error message: %s", getBody(responseEntity));
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        
    	PutJobResponse response = JsonUtil.jsonToObject(getBody(responseEntity), PutJobResponse.class);
    	// Returns the job name from the response, not an id.
    	return response.getName();
    }
    
    public GetJobResponse getJob(String projectName, String transformName, String jobName) throws IOException {
        String url = String.format(PATH_JOB, projectName, transformName, jobName);
        logger.info("getJob() with " + url);
        
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), null, HttpMethod.GET, headers);
        if (!isSucessfulResponse(responseEntity)) {
            String errorMsg = String.format("Error occur in getJob. error message: %s", getBody(responseEntity));
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        
    	// The whole parsed job response is returned, and the caller reads state from it.
    	return JsonUtil.jsonToObject(getBody(responseEntity), GetJobResponse.class);
    }
    
    public void cancelJob(String projectName, String transformName, String jobName) throws IOException {
        String url = String.format(PATH_CANCEL_JOB, projectName, transformName, jobName);
        logger.info("cancelJob() with " + url);
        
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), null, HttpMethod.POST, headers);
        // Only non-2xx responses other than 404 throw. A 404 is logged as a warning and the method
        // returns normally.
        if (!isSucessfulResponse(responseEntity)) {
        	// If the job does not exist, this has "no effect"
        	if(!isNotFoundResponse(responseEntity)) {
	            String errorMsg = String.format("Error occur in cancelJob. error message: %s", getBody(responseEntity));
	            logger.error(errorMsg);
	            throw new IllegalStateException(errorMsg);
            } else {
                logger.warn("Job " + jobName + " not found; cancel had no effect");
            }
        }

    }

    public void deleteJob(String projectName, String transformName, String jobName) throws IOException {
        String url = String.format(PATH_JOB, projectName, transformName, jobName);
        logger.info("deleteJob() with " + url);
        
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), null, HttpMethod.DELETE, headers);
        // This follows the same rule as cancelJob: a 404 only logs a warning, and any other
        // non-2xx status throws.
        if (!isSucessfulResponse(responseEntity)) {
        	// If the job does not exist, this has "no effect"
        	if(!isNotFoundResponse(responseEntity)) {
	            String errorMsg = String.format("Error occur in deleteJob. error message: %s", getBody(responseEntity));
	            logger.error(errorMsg);
	            throw new IllegalStateException(errorMsg);
            } else {
                logger.warn("Job " + jobName + " not found; delete had no effect");
            }
        }
    }

    public void isAlive() {
        logger.debug("EOD heartbeat string: " + connectionString);
        // Retries are skipped only if setIsHeartBeat(true) was called first; otherwise this GET
        // uses the configured retry policy.
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString, null, HttpMethod.GET, headers);
        int code = responseEntity.getStatusCode();
        //2xx - Success series;
        //3xx - redirect series;
        if (2 != code/100 && 3 != code/100) {
            throw new IllegalStateException("Checking heartbeat, received invalid status code from Mkio: " + code);
        }
    }

    //Create Streaming Locator
    public String createStreamingLocator(String projectName, String locatorName, String assetName, String streamingPolicyName, 
    		String streamingLocatorId, String contentId, ArrayList<String> filters, String defaultManifestFilename) throws IOException {
        String url = String.format(PATH_STREAMING_LOCATOR, projectName, locatorName);
        logger.info("createStreamingLocator() with " + url);
        // Filters and the default manifest file name go in the body along with the asset, policy,
        // locator id and content id; the locator name is only in the URL.
        String bodyJson = JsonUtil.objectToJson(new PutStreamingLocatorRequest(assetName,streamingPolicyName, streamingLocatorId, 
        		contentId, filters, defaultManifestFilename));
        
        logger.debug("The createStreamingLocator request body : " + bodyJson);
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), bodyJson, HttpMethod.PUT, headers);
        if (!isSucessfulResponse(responseEntity)) {
            String errorMsg = String.format("Error occur in createStreamingLocator. error message: %s", getBody(responseEntity));
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        
    	PutStreamingLocatorResponse response = JsonUtil.jsonToObject(getBody(responseEntity), PutStreamingLocatorResponse.class);
    	// Returns the id from the parsed streaming locator response.
    	return response.getId();
    }

    public boolean isStreamingLocatorExists(String projectName, String locatorName) throws IOException {
        String url = String.format(PATH_STREAMING_LOCATOR, projectName, locatorName);
        logger.info("isStreamingLocatorExists() with " + url);

        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), null, HttpMethod.GET, headers);
        //404 indicates locator not exists
        if(Response.Status.NOT_FOUND.getStatusCode() == responseEntity.getStatusCode()) {
        	return false;
        } else if (!isSucessfulResponse(responseEntity)) {
            String errorMsg = String.format("Error occur in isStreamingLocatorExists, error message: %s", getBody(responseEntity));
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        
        return true;
    }
    
    public void deleteStreamingLocator(String projectName, String locatorName) throws IOException {
        String url = String.format(PATH_STREAMING_LOCATOR, projectName, locatorName);
        logger.info("deleteStreamingLocator() with " + url);
        
        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), null, HttpMethod.DELETE, headers);
        // Unlike deleteJob, a 404 here is not tolerated and throws like any other failure.
        if (!isSucessfulResponse(responseEntity)) {
            String errorMsg = String.format("Error occur in deleteStreamingLocator. error message: %s", getBody(responseEntity));
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
    }
    
    public boolean isTransformExists(String projectName, String transformName) throws IOException {
        String url = String.format(PATH_TRANSFORM, projectName, transformName);
        logger.info("isTransformExists() with " + url);

        ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connectionString.concat(url), null, HttpMethod.GET, headers);
        //404 indicates transform not exists
        if(Response.Status.NOT_FOUND.getStatusCode() == responseEntity.getStatusCode()) {
        	return false;
        } else if (!isSucessfulResponse(responseEntity)) {
            String errorMsg = String.format("Error occur in isTransformExists, error message: %s", getBody(responseEntity));
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        
        return true;
    } 
    
    private CommonHttpClient getHttpClient() {
        // The token is looked up by resourceName on every request. A null token is still put into
        // the header map; only the log line distinguishes it.
        String token = CredentialsManager.getCredentialValue(resourceName, MKIO_TOKEN_SECRET_KEY);
        logger.debug(String.format("MkioHttpClient gets the token: %s", token == null ? "none" : "present"));
        
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put(TOKEN_HEADER_KEY, token);

		CommonHttpClient.CommonHttpClientBuilder clientBuilder = new CommonHttpClient.CommonHttpClientBuilder();
        // Without this policy the client is built with the builder's defaults.
        if(!isHeartBeat)
        	clientBuilder.retryPolicy(new SimpleRetryPolicy(
                MkioProperties.getIntegerPropertyWithDefaultValue(resourceName, MkioProperties.CLIENT_RETRY_MAX, CommonHttpClientConstant.DEFAULT_RETRY_MAX),
                //convert to milliseconds
                MkioProperties.getIntegerPropertyWithDefaultValue(resourceName, MkioProperties.CLIENT_RETRY_INTERVAL_SECONDS, 
                        CommonHttpClientConstant.DEFAULT_RETRY_INTERVAL_SECONDS) * 1000));

		return clientBuilder.build();
    }
    
    private static boolean isSucessfulResponse(ResponseEntity response) {
        // Integer division groups the whole 2xx range: 200, 204 and 299 all give 2, while 199
        // gives 1 and 302 gives 3.
        return 2 == response.getStatusCode()/100;
    }

    private static boolean isNotFoundResponse(ResponseEntity response) {
        return 404 == response.getStatusCode();
    }
    
    private static boolean isNoContentResponse(ResponseEntity response) {
        return 204 == response.getStatusCode();
    }

    private static String getBody(ResponseEntity response) {
      //a 204 response has no body
        return response.getStatusCode() != Response.Status.NO_CONTENT.getStatusCode() ? response.getBody():"";
    }
}
