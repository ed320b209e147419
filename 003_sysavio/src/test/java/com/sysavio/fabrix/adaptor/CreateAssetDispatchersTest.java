/*
 * Creates CBR and ABR assets through their dispatchers against the FabrixTestSupport device, then
 * checks the reply, the asset's state and the settings line that the device echoes in the asset's
 * playout. Further tests cover nacks for missing required parameters, the ABR rule that
 * input_directory or abr_layers must be present, when a forced bitrate is sent, and duplicate ids.
 */
package com.sysavio.fabrix.adaptor;

import static org.junit.Assert.*;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class CreateAssetDispatchersTest extends FabrixTestSupport {

    /**
     * An ack must also carry result "true"; error(reply) serves as the failure message, so a
     * failed assertion shows the dispatcher's error text.
     */
    private static void assertAck(WorkflowMessage reply) {
        assertEquals(error(reply), MessageType.ack, reply.getType());
        assertEquals("true", reply.getPayload().getValue("result"));
    }

    @Test
    public void createCBRAssetAcksAndTheAssetIsReadyWithTheDefaultSettings() throws Exception {
        String source = file("trailer.ts");
        assertAck(send(CreateCBRAssetDispatcher.class, "id", "CBR-1", "name", "Trailer", "filename", source));
        assertEquals(AssetState.READY, device.getState("CBR-1"));
        String playout = playout("CBR-1");
        // With only id, name and filename given, is_ad, create_checksum and create_atis_c2_index
        // all go out as false.
        assertTrue(playout, playout.contains("name=Trailer,type=CBR,is_ad=false,create_checksum=false,create_atis_c2_index=false\n"));
        assertTrue(playout, playout.contains(source));
    }

    @Test
    public void createABRAssetAcksWithTheSettingsOfItsResource() throws Exception {
        file("layer-1.ts");
        file("layer-2.ts");
        // The "fabrix-ad" resource's settings give duration=30, is_ad=true and
        // create_checksum=true, and package_type is passed through. Layer names are relative to
        // input_directory, as the full tmp/layer-2.ts path in the playout shows.
        WorkflowMessage reply = send(CreateABRAssetDispatcher.class, "fabrix-ad", url, message("id", "ABR-1",
                "input_directory", tmp.getRoot(), "abr_layers", List.of("layer-1.ts", "layer-2.ts"), "package_type", "1"));
        assertAck(reply);
        assertEquals(AssetState.READY, device.getState("ABR-1"));
        String playout = playout("ABR-1");
        assertTrue(playout, playout.contains("type=ABR,duration=30,is_ad=true,create_checksum=true,package_type=1\n"));
        assertTrue(playout, playout.contains(new File(tmp.getRoot(), "layer-2.ts").getPath()));
    }

    @Test
    public void aMissingRequiredParameterIsANackNamingItAndNothingReachesFabrix() throws Exception {
        // Each row holds the dispatcher class, the text its error must contain, and the parameters
        // sent. The CBR row's blank filename " " counts as missing.
        Object[][] cases = {
            {CreateCBRAssetDispatcher.class, "filename", new Object[] {"id", "R-1", "filename", " "}},
            {BulkCreateAssetsDispatcher.class, "assetPayloadList", new Object[] {"isAbr", "false"}},
            {DeleteAssetsDispatcher.class, "extIds", new Object[] {"deleteType", "0"}},
            {WaitForAssetExpectStateDispatcher.class, "No Asset id", new Object[] {"expectState", "2"}},
        };
        for (Object[] c : cases) {
            // The cast from Object is unchecked, because the rows are an untyped array.
            @SuppressWarnings("unchecked")
            WorkflowMessage reply = send((Class<? extends AbstractMessageDispatcher>) c[0], (Object[]) c[2]);
            // c[0] + "" turns the class into the failure message, so a failing row names its
            // dispatcher.
            assertEquals(c[0] + "", MessageType.nack, reply.getType());
            assertTrue(error(reply), error(reply).contains((String) c[1]));
        }
        // R-1 had an id but a blank filename; its absence on the device shows that the request
        // never reached Fabrix.
        assertNull(device.getState("R-1"));
    }

    @Test
    public void anABRAssetNeedsAnInputDirectoryOrLayers() throws Exception {
        String payload = tmp.getRoot() + "/abr.xml";
        // An empty abr_layers list with no input_directory fails both create and generate with the
        // same error and result "false", and writes neither an asset nor a payload.
        WorkflowMessage create = send(CreateABRAssetDispatcher.class, "id", "ABR-2", "abr_layers", List.of());
        WorkflowMessage generate = send(GenerateCreateABRPayloadDispatcher.class, "id", "ABR-2", "payloadPath", payload);
        for (WorkflowMessage reply : new WorkflowMessage[] {create, generate}) {
            assertEquals(MessageType.nack, reply.getType());
            assertEquals("false", reply.getPayload().getValue("result"));
            assertTrue(error(reply), error(reply).contains("[input_directory] and [abr_layers]"));
        }
        assertNull(device.getState("ABR-2"));
        assertFalse(new File(payload).exists());

        // Either parameter alone is enough: input_directory for the create, abr_layers for the
        // generate.
        assertAck(send(CreateABRAssetDispatcher.class, "id", "ABR-3", "input_directory", tmp.getRoot()));
        assertEquals(AssetState.READY, device.getState("ABR-3"));
        assertAck(send(GenerateCreateABRPayloadDispatcher.class, "id", "ABR-3", "abr_layers", List.of("/l.ts"), "payloadPath", payload));
        assertTrue(read(payload).contains("<abr_layers>/l.ts</abr_layers>"));
    }

    @Test
    public void aForcedBitrateGoesOutOnlyWithCreateC2AndAboveZero() throws Exception {
        String source = file("c2.ts");
        // Only C2-ON sets create_c2 true, so only it sends forced_expected_bitrate=3750000; C2-OFF
        // has the same bitrate, but it is left out.
        send(CreateCBRAssetDispatcher.class, "id", "C2-ON", "filename", source, "create_c2", "true", "forcedBitrate", "3750000");
        send(CreateCBRAssetDispatcher.class, "id", "C2-OFF", "filename", source, "forcedBitrate", "3750000");
        assertTrue(playout("C2-ON"), playout("C2-ON").contains("create_atis_c2_index=true,forced_expected_bitrate=3750000\n"));
        assertFalse(playout("C2-OFF"), playout("C2-OFF").contains("forced_expected_bitrate"));

        String zero = tmp.getRoot() + "/zero.xml";
        String off = tmp.getRoot() + "/off.xml";
        // G-1 has c2 true but bitrate 0, and G-2 has bitrate 3750000 but c2 false; in both
        // payloads createCBRasset closes right after create_atis_c2_index, so no bitrate element
        // is written.
        send(GenerateCreateCBRPayloadDispatcher.class, "id", "G-1", "filename", source, "create_c2", "true", "forcedBitrate", "0", "payloadPath", zero);
        send(GenerateCreateCBRPayloadDispatcher.class, "id", "G-2", "filename", source, "create_c2", "false", "forcedBitrate", "3750000", "payloadPath", off);
        assertTrue(read(zero), read(zero).contains("<create_atis_c2_index>true</create_atis_c2_index></createCBRasset>"));
        assertTrue(read(off), read(off).contains("<create_atis_c2_index>false</create_atis_c2_index></createCBRasset>"));
    }

    @Test
    public void creatingAnIdFabrixHoldsIsANackWith474AndLeavesTheAssetAlone() throws Exception {
        createReady("DUP-1");
        // Both creates reuse the id of the READY asset DUP-1; each must nack with status 474 and
        // leave the asset and its playout unchanged.
        WorkflowMessage cbr = send(CreateCBRAssetDispatcher.class, "id", "DUP-1", "filename", file("again.ts"));
        WorkflowMessage abr = send(CreateABRAssetDispatcher.class, "id", "DUP-1", "input_directory", tmp.getRoot());
        for (WorkflowMessage reply : new WorkflowMessage[] {cbr, abr}) {
            assertEquals(MessageType.nack, reply.getType());
            assertEquals("false", reply.getPayload().getValue("result"));
            assertTrue(error(reply), error(reply).contains("status: 474"));
        }
        assertEquals(AssetState.READY, device.getState("DUP-1"));
        assertTrue(playout("DUP-1").contains("DUP-1.ts"));
    }
}
