/*
 * Exercises the second adaptor's commands through MkioTestSupport. The support object holds a
 * started device, a list of messages handed to the server (toServer), and the device's stored
 * resources, read with held(path). setUp creates the preset's transform before each test because
 * launches name it, and tearDown closes the support. Requests are a uid plus Name=Value strings,
 * built from the fixed asset fields or from job(); replies are checked for type, Status,
 * Completion and task-update percents.
 */
package com.sysavio.workflow.device.mkio;

import static com.sysavio.workflow.device.mkio.MkioTestSupport.PRESET;
import static com.sysavio.workflow.device.mkio.MkioTestSupport.PROJECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sysavio.workflow.device.mkio.client.MkioHttpClient;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MkioAdaptorTest {
    /**
     * These asset fields are reused by launch, create asset and the locator setup, so all of them
     * act on the asset "out".
     */
    private static final String[] ASSET = {"ProjectName=" + PROJECT, "AssetName=out", "ContainerName=out", "StorageAccountName=store"};
    /**
     * This is the stored path of the locator named "loc", which held() reads.
     */
    private static final String LOCATOR = "streamingLocators/loc";

    private MkioTestSupport mkio;

    @Before
    public void setUp() throws Exception {
        mkio = new MkioTestSupport();
        new MkioHttpClient("mkio-1", mkio.device.getUrl()).createOrUpdateTransform(PROJECT, PRESET);
    }

    @After
    public void tearDown() throws Exception {
        mkio.close();
    }

    private static String[] with(String[] first, String... more) {
        // copyOf pads the array with nulls that arraycopy then fills; for example, 4 fields plus 2
        // more gives 6.
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    private static String[] job(String jobId, String... more) {
        return with(new String[] {"ProjectName=" + PROJECT, "presetId=" + PRESET, "JobId=" + jobId}, more);
    }

    private String launch() throws Exception {
        // The launch also creates the output asset, as launchJobCreatesTheAssetAndAJobOnIt checks,
        // and the id to poll comes from the ack.
        WorkflowMessage ack = mkio.transmit("01oa01", with(ASSET, "presetId=" + PRESET, "inputFilename=https://in/movie.mp4"));
        assertEquals(MessageType.ack, ack.getType());
        return (String) ack.getParameterValue("JobId");
    }

    private WorkflowMessage createLocator(String... more) throws Exception {
        // The output asset is created first because the locator names it.
        mkio.transmit("01oa09", ASSET);
        return mkio.transmit("01oa04", with(new String[] {"ProjectName=" + PROJECT, "LocatorName=loc", "AssetName=out",
                "StreamingPolicyName=Predefined_ClearStreamingOnly", "StreamingLocatorId=id-1"}, more));
    }

    private static void assertReply(MessageType type, String status, Object completion, WorkflowMessage reply) {
        assertEquals(type, reply.getType());
        assertEquals(status, reply.getParameterValue("Status"));
        assertEquals(completion, reply.getParameterValue("Completion"));
    }

    @Test
    public void canDeliverAcceptsLaunchJobGetJobStatusAndCreateStreamingLocatorOnly() {
        List<Boolean> accepted = new ArrayList<>();
        for (String uid : new String[] {"01oa01", "01oa02", "01oa04", "01ea01"}) {
            accepted.add(new MkioAdaptor().canDeliver(mkio.request("mkio-1", uid)));
        }
        assertEquals(List.of(true, true, true, false), accepted);
    }

    @Test
    public void launchJobCreatesTheAssetAndAJobOnIt() throws Exception {
        String jobId = launch();
        assertEquals("store", mkio.held("assets/out").at("/properties/storageAccountName").asText());
        JsonNode job = mkio.held("transforms/" + PRESET + "/jobs/" + jobId);
        assertEquals("out", job.at("/properties/outputs/0/assetName").asText());
        assertEquals("https://in/movie.mp4", job.at("/properties/input/files/0").asText());
    }

    @Test
    public void getJobStatusAcksStateAndProgressWithTaskUpdate() throws Exception {
        WorkflowMessage reply = mkio.transmit("01oa02", job(launch()));
        // The first poll after a launch reads Processing at 40, and the same percent goes out as a
        // task update.
        assertReply(MessageType.ack, "Processing", "40", reply);
        assertEquals("40", reply.getCommand().getParameters().get("percent"));
    }

    @Test
    public void waitForJobCompletionHandsProgressToServerThenAcksFinished() throws Exception {
        WorkflowMessage reply = mkio.transmit("01oa03", job(launch(), "delay=0"));
        assertReply(MessageType.ack, "Finished", "100", reply);
        assertNull(reply.getCommand());
        // Only the polls before Finished hand a message to the server, giving 40 then 80.
        List<String> percents = mkio.toServer.stream().map(m -> m.getCommand().getParameters().get("percent")).collect(Collectors.toList());
        assertEquals(List.of("40", "80"), percents);
    }

    @Test
    public void createStreamingLocatorAcksAndASecondCreateFindsIt() throws Exception {
        assertEquals("true", createLocator().getParameterValue("Result"));
        assertEquals("id-1", mkio.held(LOCATOR).get("id").asText());
        // the stand-in answers a second PUT of the locator with 409, so this ack means it wasn't sent
        WorkflowMessage again = createLocator();
        assertEquals(MessageType.ack, again.getType());
        assertEquals("true", again.getParameterValue("Result"));
    }

    @Test
    public void locatorFiltersAreSplitAndBlankValuesLeftOut() throws Exception {
        // The filters are split on commas and trimmed. A whitespace-only ContentId and an empty
        // DefaultManifestFilename are left out of the properties.
        createLocator("StreamingLocatorFilters= hd , audio-only ", "ContentId=  ", "DefaultManifestFilename=");
        JsonNode props = mkio.held(LOCATOR).get("properties");
        assertEquals("[\"hd\",\"audio-only\"]", props.get("filters").toString());
        assertFalse(props.has("contentId") || props.has("defaultManifestFilename"));
        // The locator is deleted first so that the next create is actually sent, instead of
        // finding the existing one.
        mkio.transmit("01oa08", "ProjectName=" + PROJECT, "LocatorName=loc");
        // A lone comma yields no non-blank filters, so the filters key is left out altogether.
        createLocator("StreamingLocatorFilters=,");
        assertFalse(mkio.held(LOCATOR).get("properties").has("filters"));
    }

    @Test
    public void deleteAssetAcksAndTheAssetIsGone() throws Exception {
        mkio.transmit("01oa09", ASSET);
        WorkflowMessage reply = mkio.transmit("01oa05", "ProjectName=" + PROJECT, "AssetName=out");
        assertEquals(MessageType.ack, reply.getType());
        // Result stays unset when the asset existed and was deleted.
        assertNull(reply.getParameterValue("Result"));
        assertNull(mkio.held("assets/out"));
    }

    @Test
    public void deleteAssetAnsweredWith204AcksWithNoContentResult() throws Exception {
        // No asset was created first, so the delete is answered with 204 and the ack's Result
        // reports that nothing was found.
        WorkflowMessage reply = mkio.transmit("01oa05", "ProjectName=" + PROJECT, "AssetName=out");
        assertEquals(MessageType.ack, reply.getType());
        assertTrue(((String) reply.getParameterValue("Result")).endsWith("No content found with name out"));
    }

    @Test
    public void cancelJobMakesTheJobCanceled() throws Exception {
        String jobId = launch();
        assertEquals(MessageType.ack, mkio.transmit("01oa06", job(jobId)).getType());
        // After the cancel, the status reads Canceled at 0.
        assertReply(MessageType.ack, "Canceled", "0", mkio.transmit("01oa02", job(jobId)));
    }

    @Test
    public void deleteJobRemovesItAndAgainHasNoEffect() throws Exception {
        String jobId = launch();
        assertEquals(MessageType.ack, mkio.transmit("01oa07", job(jobId)).getType());
        assertNull(mkio.held("transforms/" + PRESET + "/jobs/" + jobId));
        // A second delete still acks, but status for the deleted job nacks.
        assertEquals(MessageType.ack, mkio.transmit("01oa07", job(jobId)).getType());
        assertEquals(MessageType.nack, mkio.transmit("01oa02", job(jobId)).getType());
    }

    @Test
    public void deleteStreamingLocatorAcksAndAgainNacks() throws Exception {
        createLocator();
        assertEquals(MessageType.ack, mkio.transmit("01oa08", "ProjectName=" + PROJECT, "LocatorName=loc").getType());
        assertNull(mkio.held(LOCATOR));
        // Deleting the locator again nacks with Status Error and no Completion.
        assertReply(MessageType.nack, "Error", null, mkio.transmit("01oa08", "ProjectName=" + PROJECT, "LocatorName=loc"));
    }

    @Test
    public void createAssetSendsSubPathOnlyWhenNotBlank() throws Exception {
        assertEquals(MessageType.ack, mkio.transmit("01oa09", with(ASSET, "SubPathName=renditions")).getType());
        assertEquals("renditions", mkio.held("assets/out").at("/properties/subPath").asText());
        // This second create replaces the asset, and a whitespace-only SubPathName is left out.
        mkio.transmit("01oa09", with(ASSET, "SubPathName= "));
        assertFalse(mkio.held("assets/out").get("properties").has("subPath"));
    }

    @Test
    public void missingRequiredParameterNacksNamingItBeforeAnyCall() throws Exception {
        // inputFilename is missing. The nack names it, and no asset exists afterwards, which shows
        // the check runs before any call.
        WorkflowMessage reply = mkio.transmit("01oa01", with(ASSET, "presetId=" + PRESET));
        assertReply(MessageType.nack, "Error", null, reply);
        assertTrue(((String) reply.getParameterValue("error-message")).contains("inputFilename"));
        assertNull(mkio.held("assets/out"));
    }

    @Test
    public void jobWhoseOutputAssetIsDeletedNacksWithTheOutputError() throws Exception {
        String jobId = launch();
        // Deleting the job's output asset makes both status and wait nack with the same output
        // error at 0.
        mkio.transmit("01oa05", "ProjectName=" + PROJECT, "AssetName=out");
        String error = "Output asset 'out' was deleted while the job ran (code=UploadNotAccessible, category=Upload)";
        WorkflowMessage status = mkio.transmit("01oa02", job(jobId));
        assertReply(MessageType.nack, "Error", "0", status);
        assertEquals(error, status.getParameterValue("error-message"));
        WorkflowMessage waited = mkio.transmit("01oa03", job(jobId, "delay=0"));
        assertReply(MessageType.nack, "Error", "0", waited);
        assertEquals(error, waited.getParameterValue("error-message"));
    }

    @Test
    public void tokenComesFromTheResourceOrTheDefaultName() throws Exception {
        // A wrong token stored under mkio-wrong makes the device refuse with Unauthorized, and
        // nothing is created.
        mkio.token("mkio-wrong", "not-the-token");
        WorkflowMessage refused = mkio.transmitAs("mkio-wrong", "01oa09", ASSET);
        assertEquals(MessageType.nack, refused.getType());
        assertTrue(((String) refused.getParameterValue("error-message")).contains("Unauthorized"));
        assertNull(mkio.held("assets/out"));
        mkio.token("prepack-mkio", MkioTestSupport.TOKEN);
        // With an empty resource name, the token stored under prepack-mkio is used.
        assertEquals(MessageType.ack, mkio.transmitAs("", "01oa09", ASSET).getType());
    }
}
