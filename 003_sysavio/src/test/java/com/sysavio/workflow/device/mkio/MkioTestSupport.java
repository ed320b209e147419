package com.sysavio.workflow.device.mkio;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.cms.device.cache.credential.CredentialsManager;
import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.http.util.HttpMethod;
import com.sysavio.devices.MkioDevice;
import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;

/** The MK.IO stand-in on a free port, a credentials folder with its token for "mkio-1", and the server's inbox. */
public class MkioTestSupport {
    public static final String TOKEN = "test-token";
    public static final String PROJECT = "proj";
    public static final String PRESET = "H264SingleBitrate720p";

    public final MkioDevice device;
    /**
     * Every message the registered ICommandExecutor receives is appended here; being
     * copy-on-write, the list can be read while other threads add to it.
     */
    public final List<WorkflowMessage> toServer = new CopyOnWriteArrayList<WorkflowMessage>();
    private final File credentials;

    public MkioTestSupport() throws IOException {
        // Started with port 0 and TOKEN; tests reach it only through device.getUrl().
        device = MkioDevice.start(0, TOKEN);
        credentials = Files.createTempDirectory("mkio-credentials").toFile();
        // Creates mkio-1.token holding TOKEN inside the temporary folder.
        token("mkio-1", TOKEN);
        // Set only after the folder and token exist; from here on, any code that reads this
        // property in the JVM is sent to the temporary folder.
        System.setProperty(CredentialsManager.FOLDER_PROPERTY, credentials.getPath());
        // The method reference makes each executed message land in toServer.
        ServiceRegistry.getDefault().register(ICommandExecutor.class, toServer::add);
    }

    /**
     * Files.write creates or truncates the file, so calling this again for the same resource
     * replaces its token; other resource names get tokens this way.
     */
    public void token(String resourceName, String token) throws IOException {
        Files.write(new File(credentials, resourceName + ".token").toPath(), token.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stops the device first, then deletes the folder together with every token file in it.
     */
    public void close() throws IOException {
        device.stop();
        FileUtils.deleteDirectory(credentials);
    }

    /** The request the server hands the adaptor: a message with the given "name=value" parameters, for the resource. */
    public AdaptorRequestImpl request(String resourceName, String uid, String... params) {
        // Example: request("mkio-1", "u1", "preset=X") yields <message uid="u1" ...><param
        // name="preset">X</param></message>; key "wo-1" and origin "test" are fixed.
        StringBuilder xml = new StringBuilder("<message uid=\"" + uid + "\" name=\"test\" type=\"request\" key=\"wo-1\" origin=\"test\">");
        for (String param : params) {
            // Splits at the first '=', so "a=b=c" gives name a and value b=c; a parameter without
            // '=' makes indexOf return -1 and append throws.
            xml.append("<param name=\"").append(param, 0, param.indexOf('=')).append("\">")
                    .append(param.substring(param.indexOf('=') + 1)).append("</param>");
        }
        HTTPMessage message = new HTTPMessage(new HTTPPayload(xml.append("</message>").toString()));
        return new AdaptorRequestImpl(message, List.<IDestination>of(new HTTPDevice(resourceName, device.getUrl())));
    }

    /** Sends a request message with the given "name=value" parameters through MkioAdaptor.transmit. */
    public WorkflowMessage transmitAs(String resourceName, String uid, String... params) throws Exception {
        // A new MkioAdaptor per call; the reply payload is taken as XML text and unmarshalled into
        // a WorkflowMessage.
        String reply = new MkioAdaptor().transmit(request(resourceName, uid, params)).getMessage().getPayload().getContent();
        return Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(reply));
    }

    /**
     * Uses "mkio-1", the resource whose token the constructor writes.
     */
    public WorkflowMessage transmit(String uid, String... params) throws Exception {
        return transmitAs("mkio-1", uid, params);
    }

    /** What the stand-in holds at /api/ams/proj/{path} (a GET, so it moves a job on); null when absent. */
    public JsonNode held(String path) throws IOException {
        // A new client per call, sending TOKEN in the x-mkio-token header.
        ResponseEntity response = new CommonHttpClient.CommonHttpClientBuilder().build().sendHttpRequest(
                device.getUrl() + "/api/ams/" + PROJECT + "/" + path, null, HttpMethod.GET, Map.of("x-mkio-token", TOKEN));
        // Only 404 gives null; any other status has its body parsed as JSON, so a body that is not
        // JSON throws.
        return response.getStatusCode() == 404 ? null : new ObjectMapper().readTree(response.getBody());
    }
}
