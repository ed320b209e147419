/*
 * Builds a workflow request by hand and passes it straight to the CBR and ABR payload generators
 * through send(). It checks that a complete request acks and writes the payload XML to the given
 * path, and that a request lacking its id or its source parameter nacks. The helpers wrap the
 * params in a message element and return the reply as plain text, so the assertions just search
 * that text.
 */
package com.sysavio.fabrix.adaptor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.adaptor.conf.DispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The earlier payload generators, as the server calls them: send() on a workflow message. */
public class GeneratePayloadDispatchersTest {

    /**
     * JUnit gives each test a fresh temporary directory and deletes it after the test, so payload
     * files never outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every call uses the same uid, name, type, key and origin; only the param elements change.
     * The reply's payload content is returned as a string, so "type=\"ack\"" can be checked with
     * contains.
     */
    private static String send(AbstractDispatcher dispatcher, String params) throws Exception {
        String xml = "<message uid=\"gen\" name=\"Generate\" type=\"request\" key=\"wo-1\" origin=\"host\">" + params + "</message>";
        return dispatcher.send(new HTTPMessage(new HTTPPayload(xml))).getPayload().getContent();
    }

    private static String param(String name, String value) {
        // The value is inserted without escaping, so the values passed here contain no XML special
        // characters.
        return "<param name=\"" + name + "\">" + value + "</param>";
    }

    @Test
    public void cbrAndAbrPayloadsAreWrittenAndAMissingIdOrSourceIsANack() throws Exception {
        DispatcherConfiguration conf = new DispatcherConfiguration(Collections.<String, String>emptyMap());
        HTTPDevice fabrix = new HTTPDevice("fabrix", "http://127.0.0.1:1");
        // The "out" directory does not exist yet, so the ack and the readable file show that the
        // generator creates missing parent directories.
        File cbr = new File(folder.getRoot(), "out/cbr.xml");
        String reply = send(new GenerateCreateCBRPayloadDispatcher(conf, fabrix),
                param("id", "A1") + param("filename", "/media/a1.ts") + param("payloadPath", cbr.getPath()));
        assertTrue(reply, reply.contains("type=\"ack\""));
        String payload = new String(Files.readAllBytes(cbr.toPath()), "UTF-8");
        assertTrue(payload, payload.contains("<createCBRasset>") && payload.contains("<id>A1</id>")
                && payload.contains("<filename>/media/a1.ts</filename>"));

        File abr = new File(folder.getRoot(), "abr.xml");
        reply = send(new GenerateCreateABRPayloadDispatcher(conf, fabrix),
                param("id", "B1") + param("input_directory", "/media/b1") + param("payloadPath", abr.getPath()));
        assertTrue(reply, reply.contains("type=\"ack\""));
        payload = new String(Files.readAllBytes(abr.toPath()), "UTF-8");
        assertTrue(payload, payload.contains("<createABRasset>") && payload.contains("<id>B1</id>"));

        reply = send(new GenerateCreateCBRPayloadDispatcher(conf, fabrix),
                param("filename", "/media/a1.ts") + param("payloadPath", cbr.getPath()));
        assertTrue(reply, reply.contains("type=\"nack\"") && reply.contains("'id'"));
        // The ABR request has neither input_directory nor abr_layers; the nack together with the
        // absent file shows that nothing is written when generation fails.
        File none = new File(folder.getRoot(), "none.xml");
        reply = send(new GenerateCreateABRPayloadDispatcher(conf, fabrix), param("id", "B2") + param("payloadPath", none.getPath()));
        assertTrue(reply, reply.contains("type=\"nack\""));
        assertFalse(none.exists());
    }
}
