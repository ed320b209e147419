/*
 * Talks to an on-demand encoding service over REST: it launches a job, reads a job's status, and
 * checks that the server answers. Every request goes through an HttpClientWithRetry that is built
 * around this object, which also uses it to fetch access tokens. The headers map and the
 * isHeartBeat flag are the shared state. The map gains its JSON Content-Type and Accept entries
 * only when getHttpClient runs, and the same map is sent on each request. Setting isHeartBeat
 * leaves the retry policy off both HTTP clients this class builds.
 */
package com.sysavio.workflow.device.envivio.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.cms.device.client.HttpClientWithRetry;
import com.mediakind.cms.device.client.IHttpRequestClient;
import com.mediakind.cms.device.utilities.AdapterUtil;
import com.mediakind.cms.device.utilities.CommonHttpClientConstant;
import com.mediakind.neptune.common.http.AuthorizationMethod;
import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.http.retry.SimpleRetryPolicy;
import com.mediakind.neptune.common.http.util.HttpMethod;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.device.envivio.JobStatus;
import com.sysavio.workflow.device.envivio.entity.Job;
import com.sysavio.workflow.device.envivio.entity.JobRequestParam;
import com.sysavio.workflow.device.envivio.utility.EnvivioApiResponseConvertor;
import com.sysavio.workflow.device.envivio.utility.EnvivioProperties;
import com.sysavio.workflow.device.envivio.utility.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The REST client of Envivio.
 */
public class EnvivioRestClient implements IHttpRequestClient {
    public static final String PRESETID = "presetId";
    public static final String JOBID = "JobId";
    public static final String STATUS = "Status";
    public static final String PERCENT = "percent";
    public static final String COMPLETION = "Completion";
    public static final String INPUTFILENAME = "inputFilename";
    public static final String OUTPUTFILENAME = "outputFilename";
    public static final String VAR_NAME1 = "varName1";
    public static final String VAR_NAME2 = "varName2";
    public static final String VAR_NAME3 = "varName3";
    public static final String VAR_VALUE1 = "varValue1";
    public static final String VAR_VALUE2 = "varValue2";
    public static final String VAR_VALUE3 = "varValue3";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EnvivioRestClient.class));
    /**
     * Each path is appended to connectionString as-is, so the base string should not end with a
     * slash.
     */
    private static final String PATH_LAUNCH_JOB = "/api/od_encoding_jobs";
    /**
     * The %s placeholder takes the job id; for id 17 this yields /api/od_encoding_jobs/17.
     */
    private static final String PATH_GET_JOB_STATUS = "/api/od_encoding_jobs/%s";
    private static final String PATH_GET_TOKEN = "/o/token";

    private String connectionString;
    private String resourceName;
    /**
     * Defaults to false, so clients get a retry policy unless setIsHeartBeat(true) is called.
     */
    private boolean isHeartBeat = false;
    /**
     * The same map instance is passed to every request and filled in by getHttpClient.
     */
    private Map<String, String> headers = new HashMap<>();
    private HttpClientWithRetry httpClientWithRetry;

    /**
     * Constructor.
     *
     * @param resourceName     the resource name.
     * @param connectionString the url for rest client.
     */
    public EnvivioRestClient(String resourceName, String connectionString) {
        logger.debug(
                String.format("resource name: %s, connection string: %s", resourceName, connectionString));
        this.connectionString = connectionString;
        this.resourceName = resourceName;
        httpClientWithRetry = new HttpClientWithRetry(this);
    }

    /**
     * Marks this client as used for heartbeat checks; heartbeat clients are built without a retry policy.
     *
     * @param isHeartBeat true, the client is used for heartbeat checks.
     */
    public void setIsHeartBeat(Boolean isHeartBeat) {
        // The Boolean is unboxed, so passing null throws NullPointerException.
        this.isHeartBeat = isHeartBeat;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getTokenUrl() {
        // For a base string X, the result is X/o/token.
        return connectionString.concat(PATH_GET_TOKEN);
    }

    /**
     * Generate the http client for the token url.
     *
     * @return the generated HTTP client.
     */
    public CommonHttpClient getTokenHttpClient() {
        // The token request itself carries no bearer token, since it is the call that obtains one.
        CommonHttpClient.CommonHttpClientBuilder commonHttpClientBuilder =
                new CommonHttpClient.CommonHttpClientBuilder()
                        .authorizationMethod(AuthorizationMethod.NO_AUTHORIZATION);
        String authenticationMode = EnvivioProperties.getStringProperty(resourceName, "authentication.mode");
        // authentication.mode is a comma-separated list such as "mtls,token". Only the mtls entry
        // matters for the token client, and it adds certificates read from the keystore, the
        // truststore and a password file named keystore plus ".password".
        if (StringUtils.isNotBlank(authenticationMode) && AdapterUtil.isAuthenticationModeEnabled(
                Stream.of(authenticationMode.split(",")).collect(Collectors.toList()), "mtls")) {
            // The token url is on the same server, so it is checked against the same trust store.
            String keyStoreFile = EnvivioProperties.getStringProperty(resourceName, "authentication.mtls.keystore");
            AdapterUtil.setupCertificate(commonHttpClientBuilder, keyStoreFile,
                    EnvivioProperties.getStringProperty(resourceName, "authentication.mtls.truststore"),
                    keyStoreFile + ".password");
        }

        // Here the retry count and interval are the fixed defaults, unlike getHttpClient, which
        // reads per-resource overrides. The interval is converted from seconds to milliseconds.
        if (!isHeartBeat) {
            commonHttpClientBuilder.retryPolicy(
                    new SimpleRetryPolicy(
                            CommonHttpClientConstant.DEFAULT_RETRY_MAX,
                            CommonHttpClientConstant.DEFAULT_RETRY_INTERVAL_SECONDS * 1000, new Class[0]));
        }
        return commonHttpClientBuilder.build();
    }

    /**
     * Generate the http client for EOD REST call.
     *
     * @return the generated HTTP client.
     */
    public CommonHttpClient getHttpClient() {
        CommonHttpClient.CommonHttpClientBuilder clientBuilder =
                new CommonHttpClient.CommonHttpClientBuilder();

        // The retry count and interval come from this resource's properties, falling back to the
        // defaults. The interval is multiplied by 1000, so a setting of 5 seconds becomes 5000 ms.
        if (!isHeartBeat) {
            clientBuilder.retryPolicy(
                    new SimpleRetryPolicy(
                            EnvivioProperties.getIntegerPropertyWithDefaultValue(
                                    resourceName,
                                    EnvivioProperties.CLIENT_RETRY_MAX,
                                    CommonHttpClientConstant.DEFAULT_RETRY_MAX),
                            EnvivioProperties.getIntegerPropertyWithDefaultValue(
                                    resourceName,
                                    EnvivioProperties.CLIENT_RETRY_INTERVAL_SECONDS,
                                    CommonHttpClientConstant.DEFAULT_RETRY_INTERVAL_SECONDS)
                                    * 1000, new Class[0]));
        }

        // These writes go into the shared field, so requests made afterwards send them; calling
        // this again only overwrites the same two keys.
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String authenticationMode =
                EnvivioProperties.getStringProperty(
                        resourceName, "authentication.mode");
        // With a mode configured, mtls and token are checked independently, so both, either or
        // neither may apply. With neither, the client is built without an authorization method
        // being set here.
        if (StringUtils.isNotBlank(authenticationMode)) {
            List<String> authenticationModeList =
                    Stream.of(authenticationMode.split(",")).collect(Collectors.toList());
            if (AdapterUtil.isAuthenticationModeEnabled(
                    authenticationModeList, "mtls")) {
                String keyStoreFile =
                        EnvivioProperties.getStringProperty(
                                resourceName, "authentication.mtls.keystore");
                String trustStoreFile =
                        EnvivioProperties.getStringProperty(
                                resourceName, "authentication.mtls.truststore");
                String storePasswordFile = keyStoreFile + ".password";
                logger.debug(
                        String.format(
                                "Get the authentication mode: %s, key store file: %s, trust store file: %s,"
                                        + " store password file: %s from properties.",
                                authenticationMode, keyStoreFile, trustStoreFile, storePasswordFile));
                AdapterUtil.setupCertificate(
                        clientBuilder, keyStoreFile, trustStoreFile, storePasswordFile);
            }
            if (AdapterUtil.isAuthenticationModeEnabled(
                    authenticationModeList, "token")) {
                // Each call asks httpClientWithRetry for a token for this resource.
                clientBuilder
                        .accessToken(httpClientWithRetry.getToken(resourceName))
                        .authorizationMethod(AuthorizationMethod.BEARER);
            }
            return clientBuilder.build();
        } else {
            // With no mode configured, an https base uses a bearer token and anything else uses no
            // authorization.
            if (connectionString.startsWith("https")) {
                return clientBuilder
                        .authorizationMethod(AuthorizationMethod.BEARER)
                        .accessToken(httpClientWithRetry.getToken(resourceName))
                        .build();
            } else {
                return clientBuilder.authorizationMethod(AuthorizationMethod.NO_AUTHORIZATION).build();
            }
        }
    }

    /**
     * This will launch the job using EOD interface.
     *
     * @param jobRequestParam The represent of the job.
     * @return job Id
     * @throws IOException The exception that obout URL connection.
     */
    public String launchjob(JobRequestParam jobRequestParam) throws IOException {
        logger.debug("rest launchjob");
        // The request is assembled from the job parameters plus up to three extra named variables.
        String bodyJson = constructRequestBody(jobRequestParam);
        logger.info("The request body of launching job by REST: " + bodyJson);
        // The request is a POST of the JSON body to the base plus the launch path.
        ResponseEntity responseEntity =
                httpClientWithRetry.retryHttpRequest(
                        connectionString.concat(PATH_LAUNCH_JOB), bodyJson, HttpMethod.POST, headers);
        EnvivioResponse eResponse = EnvivioApiResponseConvertor.buildEnvivioResponse(responseEntity);

        // A failed result is logged and raised as IllegalStateException carrying the service
        // message, so no job id is returned.
        if (!eResponse.getResult()) {
            String errorMsg =
                    String.format("Error occur when launch job. error message: %s", eResponse.getMessage());
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }

        logger.debug("JsonBody from EOD = " + eResponse.getMessage());
        return getJobIdFromResponseBody(eResponse);
    }

    /**
     * Parses the response body as a JSON object and returns the first key whose value text
     * contains that key. For {"17": "job 17 queued"} it returns "17". It returns "" when no entry
     * matches, and throws ClassCastException if a checked value is not a string.
     */
    private String getJobIdFromResponseBody(EnvivioResponse eResponse) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        Map jsonMap = mapper.readValue(eResponse.getMessage(), Map.class);
        Iterator iterator = jsonMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getValue()).contains((String) entry.getKey())) {
                String jobId = (String) entry.getKey();
                logger.debug("jobId = " + jobId);
                return jobId;
            }
        }
        return "";
    }

    /**
     * The Job is serialized and read back as a map so the extra variables can be added as
     * top-level JSON keys next to the job fields.
     */
    private String constructRequestBody(JobRequestParam jobRequestParam) throws IOException {
        Job createJobRequest =
                new Job(
                        jobRequestParam.getJobName(),
                        jobRequestParam.getPresetId(),
                        jobRequestParam.getInputFileName(),
                        jobRequestParam.getOutputFileName(),
                        jobRequestParam.getProvider());
        String jobJson = JsonUtil.objectToJson(createJobRequest);
        Map<String, Object> requestParam = new ObjectMapper().readValue(jobJson, Map.class);
        // Empty or null values are skipped. A variable name that matches an existing Job key
        // replaces that field's value.
        if (!StringUtils.isEmpty(jobRequestParam.getVarValue1())) {
            requestParam.put(jobRequestParam.getVarName1(), transformValue(jobRequestParam.getVarValue1()));
        }
        if (!StringUtils.isEmpty(jobRequestParam.getVarValue2())) {
            requestParam.put(jobRequestParam.getVarName2(), transformValue(jobRequestParam.getVarValue2()));
        }
        if (!StringUtils.isEmpty(jobRequestParam.getVarValue3())) {
            requestParam.put(jobRequestParam.getVarName3(), transformValue(jobRequestParam.getVarValue3()));
        }
        return JsonUtil.objectToJson(requestParam);
    }

    /**
     * Turns a string made only of digits into an Integer, so "42" is sent as the number 42. "4a"
     * and "-3" stay strings because they are not all digits. A digit string beyond the int range,
     * such as "99999999999", makes parseInt throw NumberFormatException.
     */
    public Object transformValue(String value) {
        return StringUtils.isNumeric(value) ? Integer.parseInt(value) : value;
    }

    /**
     * Get the job status from Envivio.
     *
     * @param jobId The ID of the job from EOD side.
     * @return the {@code JobStatus}.
     * @throws IOException The exception that obout URL connection.
     */
    public JobStatus getJobStatus(String jobId) throws IOException {
        // The job id is inserted unescaped into the path.
        String getJobStatusUrl = String.format(PATH_GET_JOB_STATUS, jobId);
        ResponseEntity responseEntity =
                httpClientWithRetry.retryHttpRequest(
                        connectionString.concat(getJobStatusUrl), null, HttpMethod.GET, headers);
        EnvivioResponse eResponse = EnvivioApiResponseConvertor.buildEnvivioResponse(responseEntity);

        // As in launchjob, a failed result becomes IllegalStateException rather than a status.
        if (!eResponse.getResult()) {
            String errorMsg =
                    String.format(
                            "Error occur when get job status. error message: %s", eResponse.getMessage());
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }

        logger.debug("JsonBody from EOD = " + eResponse.getMessage());
        // The body is mapped onto Job, and its state, completion and message are passed to
        // JobStatus along with this resource's name.
        Job getJobStatusResponse = new ObjectMapper().readValue(eResponse.getMessage(), Job.class);
        String state = getJobStatusResponse.getState();
        logger.info("EOD Transcode Status for job # " + jobId + ": " + state);
        return new JobStatus(
                state, getJobStatusResponse.getCompletion(), getJobStatusResponse.getMessage(),
                resourceName);
    }

    /**
     * EOD health check, simply access EOD heartbeat API
     *
     * @return if the device is alive.
     */
    public boolean isAlive() {
        logger.debug("EOD heartbeat string: " + connectionString);

        // The request is a GET to the bare connection string, with no API path appended.
        ResponseEntity responseEntity = httpClientWithRetry.retryHttpRequest(connectionString, null, HttpMethod.GET,
                                        headers);
        // Integer division keeps only the status class, so 200 and 204 give true, while 302 (3)
        // and 503 (5) give false.
        return responseEntity.getStatusCode() / 100 == 2;
    }

}
