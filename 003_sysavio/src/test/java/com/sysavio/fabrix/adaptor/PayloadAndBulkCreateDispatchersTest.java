/*
 * Tests the two payload generator dispatchers, which write a create-request XML file to
 * payloadPath, and the bulk create dispatcher, which reads such files and creates the assets on
 * the device. generateCBR and generateABR write payloads under payloads/ in the temporary folder
 * and require an ack. The bulk tests pass those paths in assetPayloadList. They then check which
 * ids come back as created and which as already held, the device state afterwards, and that a
 * failing payload stops the run with a nack.
 */
package com.sysavio.fabrix.adaptor;

import static org.junit.Assert.*;

import com.sysavio.workflow.adaptor.conf.DispatcherConfiguration;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The payload generators, and bulk creates from the files they write. */
public class PayloadAndBulkCreateDispatchersTest extends FabrixTestSupport {

    private String generateCBR(String id, String source) throws Exception {
        // The path is joined with "/", and nothing here creates the payloads subfolder.
        String payload = tmp.getRoot() + "/payloads/" + id + ".xml";
        WorkflowMessage reply = send(GenerateCreateCBRPayloadDispatcher.class, "id", id, "name", "Feature",
                "filename", source, "create_c2", "true", "forcedBitrate", "3750000", "payloadPath", payload);
        assertEquals(error(reply), MessageType.ack, reply.getType());
        assertEquals("true", reply.getPayload().getValue("result"));
        return payload;
    }

    private String generateABR(String id, List<String> layers) throws Exception {
        String payload = tmp.getRoot() + "/payloads/" + id + ".xml";
        // Resource "fabrix-ad" is used instead of "fabrix". The expected ABR payload has is_ad and
        // create_checksum true and duration 30, whereas the CBR payload made under "fabrix" has
        // is_ad and create_checksum false.
        WorkflowMessage reply = send(GenerateCreateABRPayloadDispatcher.class, "fabrix-ad", url, message("id", id,
                "input_directory", tmp.getRoot(), "abr_layers", layers, "payloadPath", payload));
        assertEquals(error(reply), MessageType.ack, reply.getType());
        assertEquals("true", reply.getPayload().getValue("result"));
        return payload;
    }

    @Test
    public void generateCreateCBRPayloadWritesTheCreateRequestWithTheDefaultSettings() throws Exception {
        String payload = generateCBR("P-1", "/media/p1.ts");
        // The XML declaration is stripped so the check ignores its attributes, but element order
        // must match exactly. is_ad, is_encrypted, create_checksum and initiator appear although
        // the message did not set them.
        assertEquals("<createCBRasset><id>P-1</id><name>Feature</name><is_ad>false</is_ad><is_encrypted>false</is_encrypted>"
                + "<create_checksum>false</create_checksum><initiator>workflow</initiator><filename>/media/p1.ts</filename>"
                + "<create_atis_c2_index>true</create_atis_c2_index><forced_expected_bitrate>3750000</forced_expected_bitrate>"
                + "</createCBRasset>", read(payload).replaceAll("<\\?xml.*?\\?>", ""));
    }

    @Test
    public void generateCreateABRPayloadWritesTheCreateRequestWithTheSettingsOfItsResource() throws Exception {
        String payload = generateABR("P-2", List.of("a.ts", "b.ts"));
        // Each list item becomes its own repeated abr_layers element, in list order, and
        // input_directory echoes the temporary folder path unchanged.
        assertEquals("<createABRasset><id>P-2</id><duration>30</duration><is_ad>true</is_ad><create_checksum>true</create_checksum>"
                + "<initiator>workflow</initiator><input_directory>" + tmp.getRoot() + "</input_directory>"
                + "<abr_layers>a.ts</abr_layers><abr_layers>b.ts</abr_layers><package_type>0</package_type>"
                + "<Sds_encrypt_content>false</Sds_encrypt_content></createABRasset>", read(payload).replaceAll("<\\?xml.*?\\?>", ""));
    }

    @Test
    public void payloadsKeepANameThatIsNotAscii() throws Exception {
        String name = "Caf\u00e9 \u00e0 l'\u00e9t\u00e9";
        // The replies are not checked; only the written files are. The ABR call here goes through
        // resource "fabrix" and sends no abr_layers.
        send(GenerateCreateCBRPayloadDispatcher.class, "id", "N-1", "name", name, "filename", "/media/n1.ts",
                "payloadPath", tmp.getRoot() + "/n1.xml");
        send(GenerateCreateABRPayloadDispatcher.class, "id", "N-2", "name", name, "input_directory", tmp.getRoot(),
                "payloadPath", tmp.getRoot() + "/n2.xml");
        for (String payload : new String[] {"/n1.xml", "/n2.xml"}) {
            String written = read(tmp.getRoot() + payload);
            // read() decodes UTF-8, so this passes only if both generators write the name as UTF-8
            // text rather than as escapes or another charset.
            assertTrue(written, written.contains("<name>" + name + "</name>"));
        }
    }

    @Test
    public void bulkCreateCreatesEachPayloadAndListsTheIdsFabrixAlreadyHolds() throws Exception {
        // B-OLD is created on the device first, so the bulk run finds that id already held.
        createReady("B-OLD");
        // This payload points at other.ts, yet the later playout of B-OLD still names B-OLD.ts, so
        // the held asset is not recreated from it.
        String old = generateCBR("B-OLD", file("other.ts"));
        String fresh = generateCBR("B-NEW", file("new.ts"));
        // fresh comes before old in the list. The reply splits them: B-NEW is listed as created,
        // B-OLD as a delete id, and old's path goes into deleteAssetPayloadList.
        WorkflowMessage reply = send(BulkCreateAssetsDispatcher.class, "isAbr", "false", "assetPayloadList", List.of(fresh, old));
        assertEquals(error(reply), MessageType.ack, reply.getType());
        assertEquals("true", reply.getPayload().getValue("result"));
        assertEquals("B-NEW", reply.getPayload().getValue("createAssetExternalIds"));
        assertEquals("B-OLD", reply.getPayload().getValue("deleteAssetExternalIds"));
        // This comes back as a list parameter holding the payload paths of the held ids, not the
        // ids themselves.
        assertEquals(List.of(old), reply.getParameterValue("deleteAssetPayloadList"));
        assertEquals(AssetState.READY, device.getState("B-NEW"));
        // The forced bitrate written into the CBR payload reaches the asset the device created.
        assertTrue(playout("B-NEW").contains("forced_expected_bitrate=3750000"));
        assertTrue(playout("B-OLD").contains("B-OLD.ts"));

        // Only layer.ts is written; lost.ts never exists, yet B-ABR is still reported as created.
        file("layer.ts");
        reply = send(BulkCreateAssetsDispatcher.class, "isAbr", "true", "assetPayloadList",
                List.of(generateABR("B-ABR", List.of("layer.ts", "lost.ts"))));
        assertEquals("B-ABR", reply.getPayload().getValue("createAssetExternalIds"));
    }

    @Test
    public void aBulkDispatcherUsedAgainListsOnlyTheAssetsOfTheNewRequest() throws Exception {
        createReady("R-OLD");
        String old = generateCBR("R-OLD", file("r-old.ts"));
        String fresh = generateCBR("R-NEW", file("r-new.ts"));
        // One dispatcher instance serves two requests. The second reply must not carry R-OLD from
        // the first run, and with nothing held it gives an empty string and an empty list.
        BulkCreateAssetsDispatcher bulk = new BulkCreateAssetsDispatcher(new DispatcherConfiguration(Map.of()), new HTTPDevice("fabrix", url));
        send(bulk, message("isAbr", "false", "assetPayloadList", List.of(old)));
        WorkflowMessage reply = send(bulk, message("isAbr", "false", "assetPayloadList", List.of(fresh)));
        assertEquals("R-NEW", reply.getPayload().getValue("createAssetExternalIds"));
        assertEquals("", reply.getPayload().getValue("deleteAssetExternalIds"));
        assertEquals(List.of(), reply.getParameterValue("deleteAssetPayloadList"));
    }

    @Test
    public void aFailedCreateStopsTheBulkRunWithANack() throws Exception {
        String first = generateCBR("S-1", file("s1.ts"));
        String noFile = tmp.getRoot() + "/payloads/S-2.xml";
        // A hand-written payload with an id but no filename, which the device refuses to create.
        Files.writeString(Paths.get(noFile), "<createCBRasset><id>S-2</id></createCBRasset>");
        String third = generateCBR("S-3", file("s3.ts"));
        // This path is never written, so reading it fails.
        String missing = tmp.getRoot() + "/payloads/none.xml";

        // S-1 comes before the bad entry and ends READY; S-3 comes after it and is never created.
        // So the run stops at the first failure.
        WorkflowMessage refused = send(BulkCreateAssetsDispatcher.class, "isAbr", "false", "assetPayloadList", List.of(first, noFile, third));
        // The unreadable first entry fails the run before third is tried, and the error names that
        // path.
        WorkflowMessage unread = send(BulkCreateAssetsDispatcher.class, "isAbr", "false", "assetPayloadList", List.of(missing, third));
        for (WorkflowMessage reply : new WorkflowMessage[] {refused, unread}) {
            assertEquals(MessageType.nack, reply.getType());
            assertEquals("false", reply.getPayload().getValue("result"));
            // On a nack, createAssetExternalIds is left out altogether rather than sent empty.
            assertNull(reply.getParameterValue("createAssetExternalIds"));
        }
        assertTrue(error(refused), error(refused).contains("asset(S-2) create failure"));
        assertTrue(error(unread), error(unread).contains(missing));
        assertEquals(AssetState.READY, device.getState("S-1"));
        assertNull(device.getState("S-3"));
    }
}
