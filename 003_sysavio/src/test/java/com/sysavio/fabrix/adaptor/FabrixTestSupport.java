/*
 * Base class for adaptor tests. Before each test it starts a FabrixDevice on a free port and
 * records its URL, and it stops the device afterwards; a TemporaryFolder rule gives each test a
 * fresh folder. Tests build request XML with message() and pass it through send(). send()
 * constructs the dispatcher reflectively with an empty configuration and an HTTPDevice aimed at
 * the device, then parses the reply back into a WorkflowMessage. Other helpers write media files
 * into the folder, read playout text from the device, and start throwaway HTTP servers that return
 * one fixed reply. The instance send() uses url, so it only works once startFabrix has run.
 */
package com.sysavio.fabrix.adaptor;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.devices.FabrixDevice;
import com.sysavio.workflow.adaptor.conf.DispatcherConfiguration;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A Fabrix stand-in and a temporary folder per test; builds messages and calls dispatchers as the server does. */
public abstract class FabrixTestSupport {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected FabrixDevice device;
    protected String url;

    @Before
    public void startFabrix() throws Exception {
        // Port 0 lets the device choose a free port, so the real address has to be read back
        // through getUrl() rather than built by hand.
        device = FabrixDevice.start(0);
        url = device.getUrl();
    }

    @After
    public void stopFabrix() {
        device.stop();
    }

    /** A request message keyed key-1; params are name/value pairs, a value being a String or a List of String. */
    static String message(Object... params) {
        // Names and values are appended exactly as given, so callers must pass text that is
        // already valid inside XML.
        StringBuilder xml = new StringBuilder("<message uid=\"0f\" name=\"n\" type=\"request\" key=\"key-1\" origin=\"test\">");
        // Walks the array in name/value pairs, and an odd count makes params[i + 1] throw. For
        // example, ("id", "X", "layers", List.of("a", "b")) yields <param
        // name="id">X</param><param name="layers"
        // list="true"><item>a</item><item>b</item></param>.
        for (int i = 0; i < params.length; i += 2) {
            // The list attribute is written only for List values, so a one-item list is still
            // marked as a list and not read as a plain string.
            xml.append("<param name=\"").append(params[i]).append(params[i + 1] instanceof List ? "\" list=\"true\">" : "\">");
            if (params[i + 1] instanceof List) {
                for (Object item : (List<?>) params[i + 1]) {
                    xml.append("<item>").append(item).append("</item>");
                }
            } else {
                // Non-list values go through StringBuilder.append(Object), so numbers are written
                // in their toString form and null is written as "null".
                xml.append(params[i + 1]);
            }
            xml.append("</param>");
        }
        return xml.append("</message>").toString();
    }

    /** The reply of a new dispatcher of that class for (resource, url) to the message. */
    static WorkflowMessage send(Class<? extends AbstractMessageDispatcher> type, String resource, String url,
            String xml) throws Exception {
        // Reflection requires each dispatcher class to have a public constructor taking
        // (IDispatcherConfiguration, IDestination); the resource name and url are handed to the
        // HTTPDevice as given.
        return send(type.getConstructor(IDispatcherConfiguration.class, IDestination.class)
                .newInstance(new DispatcherConfiguration(Map.<String, String>of()), new HTTPDevice(resource, url)), xml);
    }

    /** The dispatcher's reply to the message. */
    static WorkflowMessage send(AbstractMessageDispatcher dispatcher, String xml) throws Exception {
        // Wraps the XML in an HTTPMessage, takes the reply payload's content as text, parses it
        // into a DOM and unmarshals that, so a reply that is not well-formed XML surfaces as an
        // exception from this call.
        return Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(
                dispatcher.send(new HTTPMessage(new HTTPPayload(xml))).getPayload().getContent()));
    }

    WorkflowMessage send(Class<? extends AbstractMessageDispatcher> type, Object... params) throws Exception {
        // Always uses resource "fabrix" and this test's device url.
        return send(type, "fabrix", url, message(params));
    }

    /** A new file in the temporary folder. */
    String file(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // The content "media " + name makes each file non-empty and distinct; writeString writes
        // UTF-8 and replaces any earlier file of that name.
        Files.writeString(file.toPath(), "media " + name);
        return file.getPath();
    }

    /** Creates a ready CBR asset on the stand-in. */
    void createReady(String id) throws Exception {
        // The reply is discarded, so a failed create only shows up later, in assertions on the
        // device.
        send(CreateCBRAssetDispatcher.class, "id", id, "filename", file(id + ".ts"));
    }

    String playout(String id) throws Exception {
        // Each call uses a new HttpClient, and the body is returned whatever the status code.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(device.getPlayoutUrl(id))).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    static String read(String path) throws Exception {
        // Decodes as UTF-8, so checks on non-ASCII text assume the file was written in UTF-8.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static String error(WorkflowMessage reply) {
        // Tests pass this text as the assertion message, so a failed ack check shows the
        // dispatcher's reason.
        return reply.getPayload().getValue("error-message");
    }

    /** A fake server giving every request the same reply. */
    public static HttpServer answering(int status, String body) throws Exception {
        // Binds to loopback on an ephemeral port with the default backlog; urlOf reads the chosen
        // port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Drains the request body so the exchange is fully consumed before the response is
            // sent.
            ex.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The Content-Length is the UTF-8 byte count rather than the character count, so a
            // non-ASCII body still gets a correct length.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        // start() serves on background threads until the caller calls stop on the returned server.
        server.start();
        return server;
    }

    static String urlOf(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
