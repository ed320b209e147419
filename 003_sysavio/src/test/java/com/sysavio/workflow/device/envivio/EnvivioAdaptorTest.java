/*
 * Drives the adaptor end to end against an EnvivioDevice started before each test and stopped
 * after it. Each test sends request XML through the same transmit path the server uses, then
 * checks the converted reply's type, its Status, Completion and JobId values, and its task-update
 * command. Because the device is new for every test, the first launch in a test always gets job id
 * "1". Some tests register a command executor in the default ServiceRegistry to capture messages
 * the adaptor sends while waiting. Others run their own HTTP or HTTPS servers to shape the
 * encoder's answers.
 */
package com.sysavio.workflow.device.envivio;

import static com.sysavio.fabrix.adaptor.FabrixTestSupport.answering;
import static com.sysavio.workflow.device.envivio.EnvivioTestSupport.*;
import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.cms.device.cache.credential.CredentialsManager;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import com.sysavio.devices.EnvivioDevice;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.device.envivio.client.EnvivioRestClient;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.command.ICommandExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EnvivioAdaptorTest {
    private EnvivioDevice device;
    private String url;
    private String input;

    @Before
    public void startEncoder() throws Exception {
        // A new device per test keeps job ids counting from 1, which the assertions on "1" and "2"
        // below depend on.
        device = EnvivioDevice.start(0);
        url = device.getUrl();
        // A real temp file is used so that launches get past the input check; the missing-file
        // cases below show what happens without one.
        input = existingFileUrl();
    }

    @After
    public void stopEncoder() throws Exception {
        device.stop();
        // The properties reader is static, so without this a test's swapped-in properties would
        // still apply in the next test.
        restoreProperties();
    }

    /**
     * Polls job status as work order wo-1 on resource envivio. Successive calls for one job are
     * seen to move it from queued, to 50 percent, to done.
     */
    private WorkflowMessage status(String jobId) throws Exception {
        return transmit("envivio", url, message(EnvivioAdaptor.MSG_ID_GETJOBSTATUS, "wo-1", "JobId", jobId));
    }

    /**
     * Status and Completion are compared as strings, for example "done" and "100".
     */
    private static void assertReply(WorkflowMessage reply, MessageType type, String status, String completion) {
        assertEquals(type, reply.getType());
        assertEquals(status, reply.getPayload().getValue("Status"));
        assertEquals(completion, reply.getPayload().getValue("Completion"));
    }

    @Test
    public void canDeliverAcceptsLaunchJobGetJobStatusAndWaitForJobCompletionOnly() {
        List<Boolean> accepted = new ArrayList<>();
        // The last uid is one MkioAdaptorTest expects its own adaptor to accept, so the false here
        // shows canDeliver filters by message uid.
        for (String uid : new String[] {"01ea01", "01ea02", "01ea03", "01oa01"}) {
            accepted.add(new EnvivioAdaptor().canDeliver(request("envivio", url, message(uid, "wo-1"))));
        }
        assertEquals(List.of(true, true, true, false), accepted);
    }

    @Test
    public void launchJobAcksWithTheJobIdTheEncoderGives() throws Exception {
        WorkflowMessage reply = transmit("envivio", url, launch(input));
        assertEquals(MessageType.ack, reply.getType());
        assertEquals("1", reply.getPayload().getValue("JobId"));
    }

    @Test
    public void launchJobNacksMissingFieldsAndUrlsThatAreNotFileUrls() throws Exception {
        // This launch has presetId and inputFilename but no outputFilename, so the nack's
        // error-message must name the missing field.
        String noOutput = message(EnvivioAdaptor.MSG_ID_LAUNCHJOB, "wo-1", "presetId", "p1", "inputFilename", input);
        assertTrue(transmit("envivio", url, noOutput).getPayload().getValue("error-message").contains("outputFilename"));
        // One case has an http input and the other swaps the file output for ftp. Both get the
        // same nack, so one bad url on either side is enough to reject the launch.
        for (String xml : new String[] {launch("http://127.0.0.1/in.mp4"),
                launch(input).replace("file:///tmp/out.mp4", "ftp://127.0.0.1/out.mp4")}) {
            WorkflowMessage reply = transmit("envivio", url, xml);
            assertEquals(MessageType.nack, reply.getType());
            assertEquals("input or output file url are invalid", reply.getPayload().getValue("error-message"));
        }
    }

    @Test
    public void getJobStatusAcksEachStateWithATaskUpdateBelow100() throws Exception {
        transmit("envivio", url, launch(input));
        // The first poll sees queued at 0 and still carries a task update whose percent is "0".
        WorkflowMessage reply = status("1");
        assertReply(reply, MessageType.ack, "queued", "0");
        assertEquals("0", reply.getCommand().getParameters().get("percent"));
        // The second poll is at 50; the third is done at 100 and carries no command, because only
        // replies below 100 get a task update.
        assertEquals("50", status("1").getCommand().getParameters().get("percent"));
        reply = status("1");
        assertReply(reply, MessageType.ack, "done", "100");
        assertNull(reply.getCommand());
    }

    @Test
    public void getJobStatusNacksAFailedJobAndAnUnknownJobId() throws Exception {
        // The encoder takes the launch as job 1, but the input file is missing, so the job ends in
        // error and its status comes back as a nack carrying the encoder's message.
        transmit("envivio", url, launch("file:///no/such/input.mp4"));
        WorkflowMessage reply = status("1");
        assertReply(reply, MessageType.nack, "error", "0");
        assertEquals("input file not found: file:///no/such/input.mp4", reply.getPayload().getValue("error-message"));
        // Id 99 was never launched, so the adaptor nacks with a not-found message.
        reply = status("99");
        assertEquals(MessageType.nack, reply.getType());
        assertTrue(reply.getPayload().getValue("error-message").contains("job 99 not found"));
    }

    @Test
    public void waitForJobCompletionSendsProgressWhileRunningThenAcksOrNacks() throws Exception {
        List<WorkflowMessage> sent = new ArrayList<>();
        // The method reference acts as the executor, so every message the adaptor hands to the
        // server during the wait lands in sent.
        ServiceRegistry.getDefault().register(ICommandExecutor.class, sent::add);
        transmit("envivio", url, launch(input));
        // This second launch becomes job 2, and it fails because its input is missing.
        transmit("envivio", url, launch("file:///no/such/input.mp4"));
        String wait = message(EnvivioAdaptor.MSG_ID_WAIT_FOR_JOB_COMPLETION, "wo-1", "JobId", "1", "delay", "0");
        assertReply(transmit("envivio", url, wait), MessageType.ack, "done", "100");
        // Two progress messages were sent, for the queued poll and the 50 percent poll; the done
        // state comes back as the reply itself.
        assertEquals(2, sent.size());
        assertReply(sent.get(0), MessageType.ack, "queued", "0");
        assertEquals("50", sent.get(1).getCommand().getParameters().get("percent"));
        // The replace turns the JobId value 1 into 2, so this waits on the failed job. It nacks,
        // and the count stays at 2 because no progress message is sent.
        assertReply(transmit("envivio", url, wait.replace(">1<", ">2<")), MessageType.nack, "error", "0");
        assertEquals(2, sent.size());
    }

    @Test
    public void tokenModeResourceSendsATokenTheEncoderIssued() throws Exception {
        // The second argument makes this device require a bearer token, as the nack below shows.
        EnvivioDevice guarded = EnvivioDevice.start(0, true);
        try {
            // envivio.properties: envivio-token.authentication.mode=token
            assertEquals("1", transmit("envivio-token", guarded.getUrl(), launch(input)).getPayload().getValue("JobId"));
            // Resource envivio has no token mode configured, so the guarded device refuses it.
            WorkflowMessage reply = transmit("envivio", guarded.getUrl(), launch(input));
            assertEquals(MessageType.nack, reply.getType());
            assertTrue(reply.getPayload().getValue("error-message").contains("a bearer token is required"));
        } finally {
            guarded.stop();
        }
    }

    @Test
    public void httpsTrustsTheMtlsTrustStoreOrElseTheJdksCertificatesOnly() throws Exception {
        // The key stores, the trust store and the password file all go in one temp folder, which
        // is also made the credentials folder below.
        File folder = Files.createTempDirectory("envivio-tls").toFile();
        File trustStore = new File(folder, "trust.p12");
        // For now the trust store holds only the server's self-signed certificate.
        trust(keyPair(folder, "server"), trustStore);
        File client = keyPair(folder, "client");
        // The client key store's password is written to a file next to the store, named after it.
        Files.writeString(new File(folder, "client.p12.password").toPath(), PASSWORD);
        // Resource mtls uses mutual TLS alone, and mtls-token adds a token fetch. The retry limit
        // of 1 fixes how many requests the count checks below expect.
        useProperties("client.retry.max=1\nauthentication.mtls.keystore=client.p12\nauthentication.mtls.truststore=trust.p12\n"
                + "mtls.authentication.mode=mtls\nmtls-token.authentication.mode=mtls,token\n");
        List<String> requests = new ArrayList<>();
        HttpsServer encoder = httpsEncoder(new File(folder, "server.p12"), requests);
        // The previous value is kept so the finally block can put it back, or the default folder
        // if none was set.
        String credentials = System.setProperty(CredentialsManager.FOLDER_PROPERTY, folder.getPath());
        try {
            String https = "https://127.0.0.1:" + encoder.getAddress().getPort();
            String status = message(EnvivioAdaptor.MSG_ID_GETJOBSTATUS, "wo-1", "JobId", "1");
            assertEquals(MessageType.ack, transmit("mtls", https, status).getType());
            assertEquals(MessageType.ack, transmit("mtls-token", https, status).getType());
            // mtls-token first POSTs to /o/token and then fetches the job, while plain mtls goes
            // straight to the job.
            assertEquals(List.of("GET /api/od_encoding_jobs/1", "POST /o/token", "GET /api/od_encoding_jobs/1"), requests);
            // no request reaches an encoder whose certificate isn't trusted: not by the JDK (resource
            // envivio asks for a token over https), nor by a trust store holding another certificate
            WorkflowMessage refused = transmit("envivio", https, status);
            // Rewriting the trust store to hold only the client certificate makes the mtls
            // resource's next handshake fail too.
            trust(client, trustStore);
            for (WorkflowMessage reply : new WorkflowMessage[] {refused, transmit("mtls", https, status)}) {
                assertEquals(MessageType.nack, reply.getType());
                assertTrue(reply.getPayload().getValue("error-message").contains("SSLHandshakeException"));
            }
            // There are still three requests, so neither refused call reached the server.
            assertEquals(3, requests.size());
        } finally {
            encoder.stop(0);
            System.setProperty(CredentialsManager.FOLDER_PROPERTY, credentials == null ? CredentialsManager.DEFAULT_FOLDER : credentials);
        }
    }

    @Test
    public void launchBodyCarriesTheResourcesProviderAndTheVarExtras() throws Exception {
        // Resource acme gets provider ACME; any other resource falls back to CMS, as the last
        // assertion shows.
        useProperties("acme.Provider=ACME\n");
        // The varNameN/varValueN pairs become body fields. "3000" is all digits and is sent as a
        // number, "3000k" stays a string, and varName3 has no value, so it is left out.
        transmit("acme", url, launch(input, "varName1", "bitrate", "varValue1", "3000", "varName2", "label",
                "varValue2", "3000k", "varName3", "unset"));
        // The job is read back from the encoder's REST path to see the exact body the launch sent.
        JsonNode job = new ObjectMapper().readTree(get(url + "/api/od_encoding_jobs/1"));
        assertEquals("wo-1", job.get("name").asText());
        assertEquals("ACME", job.get("provider").asText());
        assertTrue(job.get("bitrate").isInt());
        assertEquals("3000k", job.get("label").asText());
        assertFalse(job.has("unset"));
        transmit("other", url, launch(input));
        assertEquals("CMS", new ObjectMapper().readTree(get(url + "/api/od_encoding_jobs/2")).get("provider").asText());
    }

    @Test
    public void jobIdIsTheFirstKeyThatItsValueNames() throws Exception {
        // In the first case, 7 is the key whose value is a job path ending in /7; "self" comes
        // first but names the collection. In the second case no value names a job, so the launch
        // nacks without a JobId.
        String[][] cases = {{"{\"self\":\"/api/od_encoding_jobs\",\"7\":\"/api/od_encoding_jobs/7\"}", "ack", "7"},
                {"{\"job\":\"7\"}", "nack", null}};
        for (String[] c : cases) {
            // A separate server gives the case's body, with status 201, as the answer to the
            // launch.
            HttpServer encoder = answering(201, c[0]);
            try {
                WorkflowMessage reply = transmit("envivio", "http://127.0.0.1:" + encoder.getAddress().getPort(),
                        launch(input));
                assertEquals(c[1], reply.getType().name());
                assertEquals(c[2], reply.getPayload().getValue("JobId"));
            } finally {
                encoder.stop(0);
            }
        }
    }

    @Test
    public void transformValueMakesOnlyDigitStringsNumbers() {
        EnvivioRestClient client = new EnvivioRestClient("envivio", url);
        // Only an all-digit string becomes an Integer, so "-5" keeps its minus sign and stays a
        // string.
        assertEquals(3000, client.transformValue("3000"));
        assertEquals("3000k", client.transformValue("3000k"));
        assertEquals("-5", client.transformValue("-5"));
    }
}
