/*
 * Sends XML requests to a Fabrix server over HTTP. Each public call serializes a request with
 * JaxbMapper and builds a fresh CommonHttpClient from per-resource FabrixProperties (retry policy,
 * plus either mutual TLS or no authorization). It sends the request to connectionString plus a
 * fixed path and parses the XML reply into the matching response type. The headers map is shared
 * instance state: getHttpClient resets it to application/xml on every call, and the create methods
 * then switch Content-Type to text/xml. Every failure reaches the caller as a FabrixException
 * whose cause is the original exception.
 */
package com.sysavio.fabrix.client;

import com.ericsson.cms.prepack.common.util.JaxbMapper;
import com.mediakind.cms.device.utilities.AdapterUtil;
import com.mediakind.cms.device.utilities.CommonHttpClientConstant;
import com.mediakind.neptune.common.http.AuthorizationMethod;
import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;

import com.mediakind.neptune.common.http.retry.SimpleRetryPolicy;
import com.mediakind.neptune.common.http.util.HttpMethod;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.core.header.InBoundHeaders;
import com.sysavio.fabrix.model.CreateABRAssetRequest;
import com.sysavio.fabrix.model.CreateABRAssetResponse;
import com.sysavio.fabrix.model.CreateCBRAssetRequest;
import com.sysavio.fabrix.model.CreateCBRAssetResponse;
import com.sysavio.fabrix.model.DeleteAssetsRequest;
import com.sysavio.fabrix.model.DeleteAssetsResponse;
import com.sysavio.fabrix.model.DeleteRequestAssets;
import com.sysavio.fabrix.model.SearchVODAssetsRequest;
import com.sysavio.fabrix.model.SearchVODAssetsResponse;
import com.sysavio.fabrix.utils.FabrixProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FabrixClient {

    public static final Logger logger = new TitleWoContextLogger(Logger.getLogger(FabrixClient.class));

    public static final long AUTH_EXPIRATION_TIME = 30 * 1000;// 30 Seconds

    public static final String REQUEST_CREATE_CBR_ASSET = "/v2/createCBRasset";
    public static final String REQUEST_CREATE_ABR_ASSET = "/v2/createABRasset";
    public static final String REQUEST_CREATE_ASSET = "/create_asset";
    public static final String REQUEST_DESTORY_ASSET = "/v2/delete_assets";
    public static final String REQUEST_GET_ALL_ASSETS = "/get_all_assets";
    public static final String REQUEST_SEARCH_VOD_ASSET = "/v2/search_vod_assets";

    private String resourceName;
    private String connectionString;
    /**
     * Calls on the same instance reuse this map, so whatever a call leaves in it stays there until
     * the next getHttpClient call resets it.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    public FabrixClient(String resourceName, String connectionString) {
        logger.debug(String.format("resource name: %s, connection string: %s", resourceName, connectionString));
        this.resourceName = resourceName;
        this.connectionString = connectionString;
    }

    /**
     * custom the certificate files
     */
    private CommonHttpClient getHttpClient() throws IOException {

        // Setting both headers here overwrites any text/xml Content-Type a previous create call
        // left behind, so search and delete requests go out as application/xml.
        this.headers.put("Content-Type", "application/xml");
        this.headers.put("Accept", "application/xml");

        // The interval property is in seconds and is multiplied by 1000 for the retry policy. For
        // example, a configured 5 becomes 5000, and a missing property falls back to the shared
        // defaults.
        CommonHttpClient.CommonHttpClientBuilder clientBuilder = new CommonHttpClient.CommonHttpClientBuilder().retryPolicy(
                new SimpleRetryPolicy(
                        FabrixProperties.getIntegerPropertyWithDefaultValue(resourceName, FabrixProperties.CLIENT_RETRY_MAX, CommonHttpClientConstant.DEFAULT_RETRY_MAX),
                        FabrixProperties.getIntegerPropertyWithDefaultValue(resourceName, FabrixProperties.CLIENT_RETRY_INTERVAL_SECONDS, CommonHttpClientConstant.DEFAULT_RETRY_INTERVAL_SECONDS).intValue() * 1000));
        // Any value other than "mtls" (compared case-insensitively), including a missing one,
        // takes the no-authorization branch.
        String authenticationMode = FabrixProperties.getStringProperty(resourceName, "mtls");
        if ("mtls".equalsIgnoreCase(authenticationMode)) {
            String keyStore = FabrixProperties.getStringProperty(resourceName, "authentication.mtls.keystore");
            // The password entry name is the keystore name with ".password" appended; for example,
            // "client.jks" gives "client.jks.password".
            String storePass = keyStore + ".password";
            String trustStore = FabrixProperties.getStringProperty(resourceName, "authentication.mtls.truststore");
            AdapterUtil.setupCertificate(clientBuilder, keyStore, trustStore, storePass);
            // The directory prefix is added only for the log message; AdapterUtil receives the
            // names exactly as read from properties.
            logger.debug(String.format("get Https Client, keyStore path=%s, storePass path=%s, trustStore path=%s",
                    "/opt/external_credentials/".concat(keyStore),
                    "/opt/external_credentials/".concat(storePass),
                    "/opt/external_credentials/".concat(trustStore)));
        } else {
            logger.debug("get Http Client");
            clientBuilder.authorizationMethod(AuthorizationMethod.NO_AUTHORIZATION);
        }
        return clientBuilder.build();
    }

    /**
     * Starts from an empty response, so a 204 or a blank body returns an empty object rather than
     * null. Any exception, including the non-2xx one from throwOnErrorStatus, is rethrown as a
     * FabrixException.
     */
    public CreateCBRAssetResponse createCBRAsset(CreateCBRAssetRequest request) throws FabrixException {
        CreateCBRAssetResponse response = new CreateCBRAssetResponse();
        try {
            String requestXml = JaxbMapper.toXml(request);
            logger.debug(String.format("Receive request=%s", requestXml));
            CommonHttpClient httpClient = getHttpClient();
            // Content-Type is switched after getHttpClient has reset it, so this POST is sent as
            // text/xml. The change stays in the shared map until the next getHttpClient call.
            this.headers.put("Content-Type", "text/xml");
            ResponseEntity responseEntity = httpClient
                    .sendHttpRequest(this.connectionString.concat(REQUEST_CREATE_CBR_ASSET),
                            requestXml,
                            HttpMethod.POST,
                            this.headers);
            logger.debug(String.format("Receive response status=%s, body=%s", responseEntity.getStatusCode(),
                    responseEntity.getBody()));
            // The status is checked before parsing, so an error body is never unmarshalled as a
            // successful response.
            throwOnErrorStatus(responseEntity);
            if (responseEntity.getStatusCode() != Response.Status.NO_CONTENT.getStatusCode()
                    && StringUtils.isNotBlank(responseEntity.getBody())) {
                response = (CreateCBRAssetResponse) JaxbMapper.fromXml(responseEntity.getBody(),
                        CreateCBRAssetResponse.class);
            }
            return response;
        } catch (Exception e) {
            String errorMsg = String.format("Error occur when create CBR asset. error message:  [%s]", e.getMessage());
            logger.error(errorMsg);
            throw new FabrixException(errorMsg, e);
        }
    }

    /**
     * Works the same way as createCBRAsset, but uses the ABR path and response type.
     */
    public CreateABRAssetResponse createABRAsset(CreateABRAssetRequest request) throws FabrixException {
        CreateABRAssetResponse response = new CreateABRAssetResponse();
        try {
            String requestXml = JaxbMapper.toXml(request);
            logger.debug(String.format("Receive request=%s", requestXml));
            CommonHttpClient httpClient = getHttpClient();
            this.headers.put("Content-Type", "text/xml");
            ResponseEntity responseEntity = httpClient
                    .sendHttpRequest(this.connectionString.concat(REQUEST_CREATE_ABR_ASSET),
                            requestXml,
                            HttpMethod.POST,
                            this.headers);
            logger.debug(String.format("Receive response status=%s, body=%s", responseEntity.getStatusCode(),
                    responseEntity.getBody()));
            throwOnErrorStatus(responseEntity);
            if (responseEntity.getStatusCode() != Response.Status.NO_CONTENT.getStatusCode()
                    && StringUtils.isNotBlank(responseEntity.getBody())) {
                response = (CreateABRAssetResponse) JaxbMapper.fromXml(responseEntity.getBody(),
                        CreateABRAssetResponse.class);
            }
            return response;
        } catch (Exception e) {
            String errorMsg = String.format("Error occur when create ABR asset. error message:  [%s]", e.getMessage());
            logger.error(errorMsg);
            throw new FabrixException(errorMsg, e);
        }
    }

    /**
     * A non-2xx reply throws Jersey's UniformInterfaceException holding the status and the body, so
     * callers can read the status from the FabrixException's cause.
     */
    private static void throwOnErrorStatus(ResponseEntity responseEntity) {
        // Accepts 200 through 299 inclusive, so 204 passes and 404 throws. A null body is sent as
        // an empty stream through defaultString.
        if (responseEntity.getStatusCode() < 200 || responseEntity.getStatusCode() > 299) {
            throw new UniformInterfaceException(new ClientResponse(responseEntity.getStatusCode(), new InBoundHeaders(),
                    new ByteArrayInputStream(StringUtils.defaultString(responseEntity.getBody()).getBytes(StandardCharsets.UTF_8)), null));
        }
    }

    /**
     * Asks only for the first 200 matches, starting at offset 0, for the given external id.
     */
    public SearchVODAssetsResponse searchVODAssetByExternalId(String externalId) throws FabrixException {

        SearchVODAssetsRequest request = new SearchVODAssetsRequest();

        request.setOffset(0);
        request.setLimit(200);
        request.setExternalId(externalId);

        SearchVODAssetsResponse response = new SearchVODAssetsResponse();

        try {
            String requestXml = JaxbMapper.toXml(request);
            logger.debug(String.format("Receive request=%s", requestXml));

            ResponseEntity responseEntity = getHttpClient()
                    .sendHttpRequest(this.connectionString.concat(REQUEST_SEARCH_VOD_ASSET),
                            requestXml,
                            HttpMethod.POST,
                            this.headers);
            logger.debug(String.format("Receive response status=%s, body=%s", responseEntity.getStatusCode(),
                    responseEntity.getBody()));

            // No status check is done here, so a 404 with a non-blank body takes this first branch
            // and is parsed like a match. Only a 404 with a blank body returns null. Any other
            // status with a blank body, such as 204 or 500, returns the empty response.
            if (responseEntity.getStatusCode() != Response.Status.NO_CONTENT.getStatusCode()
                    && StringUtils.isNotBlank(responseEntity.getBody())) {
                response = (SearchVODAssetsResponse) JaxbMapper.fromXml(responseEntity.getBody(),
                        SearchVODAssetsResponse.class);
                return response;
            } else if (responseEntity.getStatusCode() == Response.Status.NOT_FOUND.getStatusCode()) {
                logger.info("No Assets Found for Id: " + externalId);
                return null;
            }
            return response;
        } catch (Exception e) {
            String errorResponse = e.getMessage();
            String errorMsg = "Search VOD asset failed for the asset id:" + externalId
                    + ",Fabrix returned the following error message:\n"
                    + errorResponse;
            logger.error(errorMsg);
            throw new FabrixException(errorMsg, e);
        }
    }

    /**
     * The delete type is passed through unchanged. As with search, the status is not checked, so a
     * non-2xx body is parsed as a DeleteAssetsResponse, and a parse failure surfaces as a
     * FabrixException.
     */
    public DeleteAssetsResponse deleteAssets(List<String> extIdList, int deleteType) throws FabrixException {

        DeleteRequestAssets needDeleteAssets = new DeleteRequestAssets();
        needDeleteAssets.setId(extIdList);

        DeleteAssetsRequest request = new DeleteAssetsRequest();
        request.setDeleteType(deleteType);
        request.setDeleteAssets(needDeleteAssets);

        DeleteAssetsResponse response = new DeleteAssetsResponse();

        try {
            String requestXml = JaxbMapper.toXml(request);
            logger.debug(String.format("Receive request=%s", requestXml));

            ResponseEntity responseEntity = getHttpClient()
                    .sendHttpRequest(this.connectionString.concat(REQUEST_DESTORY_ASSET),
                            requestXml,
                            HttpMethod.POST,
                            this.headers);
            logger.debug(String.format("Receive response status=%s, body=%s", responseEntity.getStatusCode(),
                    responseEntity.getBody()));
            if (responseEntity.getStatusCode() != Response.Status.NO_CONTENT.getStatusCode()
                    && StringUtils.isNotBlank(responseEntity.getBody())) {
                response = (DeleteAssetsResponse) JaxbMapper.fromXml(responseEntity.getBody(),
                        DeleteAssetsResponse.class);
            }
            return response;
        } catch (Exception e) {
            String errorMsg = String.format("Error occur when delete asset. error message:  [%s]", e.getMessage());
            logger.error(errorMsg);
            throw new FabrixException(errorMsg, e);
        }
    }

    /**
     * The url is used as given and is not prefixed with connectionString. The raw body is returned
     * for any status and may be null.
     */
    public String requestURL(String url) throws FabrixException {
        try {
            logger.debug(String.format("Receive request url=%s", url));
            ResponseEntity responseEntity = getHttpClient().sendHttpRequest(url, null,
                    HttpMethod.GET, this.headers);
            logger.debug(String.format("Receive response status=%s, body=%s", responseEntity.getStatusCode(),
                    responseEntity.getBody()));
            return responseEntity.getBody();
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new FabrixException(e.getMessage(), e);
        }
    }
}
