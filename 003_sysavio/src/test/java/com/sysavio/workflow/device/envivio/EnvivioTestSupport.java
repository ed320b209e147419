/*
 * Static helpers shared by the device tests in this package. They build request XML, wrap it in
 * the request object the server hands the adaptor, and convert the adaptor's reply into a
 * WorkflowMessage. They also prepare temp files, swapped properties and TLS material.
 * useProperties replaces a static reader inside EnvivioProperties by reflection and remembers the
 * first reader it replaced, so restoreProperties must run after any test that swaps. The
 * certificate helpers run the JDK's keytool and write PKCS12 stores under one shared password,
 * which trust() and httpsEncoder then load.
 */
package com.sysavio.workflow.device.envivio;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.device.envivio.utility.EnvivioProperties;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Builds request messages, calls the adaptor as the server does, and fakes encoder replies, properties or certificates. */
final class EnvivioTestSupport {
    /** The password of the key and trust stores made here. */
    static final String PASSWORD = "changeit";
    /**
     * This holds the reader that was in place before the first swap; null means nothing is
     * swapped. Only the first swap stores it, so repeated swaps still restore the original reader.
     */
    private static Object shippedReader;

    private EnvivioTestSupport() {
    }

    /** A request message; params are name/value pairs. */
    static String message(String uid, String key, String... params) {
        // Key and param values are inserted as raw text, so callers pass values without XML markup
        // characters.
        StringBuilder xml = new StringBuilder("<message uid=\"" + uid + "\" name=\"n\" type=\"request\" key=\"" + key
                + "\" origin=\"test\">");
        // Params are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < params.length; i += 2) {
            xml.append("<param name=\"").append(params[i]).append("\">").append(params[i + 1]).append("</param>");
        }
        return xml.append("</message>").toString();
    }

    /**
     * Builds a launch with preset p1, the given input and a fixed file output; the extra pairs,
     * such as varName1/varValue1, follow these.
     */
    static String launch(String input, String... extra) {
        String[] params = {"presetId", "p1", "inputFilename", input, "outputFilename", "file:///tmp/out.mp4"};
        String[] all = new String[params.length + extra.length];
        System.arraycopy(params, 0, all, 0, params.length);
        System.arraycopy(extra, 0, all, params.length, extra.length);
        return message(EnvivioAdaptor.MSG_ID_LAUNCHJOB, "wo-1", all);
    }

    /** The request the server hands the adaptor: the message and the resource as its destination. */
    static AdaptorRequestImpl request(String resource, String url, String xml) {
        // The resource name in the only destination selects per-resource properties, and its url
        // is the encoder the adaptor calls.
        return new AdaptorRequestImpl(new HTTPMessage(new HTTPPayload(xml)), List.<IDestination>of(new HTTPDevice(resource, url)));
    }

    static WorkflowMessage transmit(String resource, String url, String xml) throws Exception {
        // A new adaptor is made for every call, so no adaptor state carries over from one transmit
        // to the next.
        return new WPCLConverter().convert(new EnvivioAdaptor().transmit(request(resource, url, xml)).getMessage());
    }

    static String existingFileUrl() throws Exception {
        // An empty file is enough, and deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("envivio-in", ".mp4");
        file.deleteOnExit();
        return "file://" + file.getAbsolutePath();
    }

    static String get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Points EnvivioProperties at a file holding the given text until restoreProperties(). */
    static void useProperties(String text) throws Exception {
        File folder = Files.createTempDirectory("envivio-props").toFile();
        folder.deleteOnExit();
        File file = new File(folder, "envivio.properties");
        Files.writeString(file.toPath(), text);
        file.deleteOnExit();
        // confReader is a private static field, so it is reached by reflection and read and set
        // with a null target.
        Field reader = EnvivioProperties.class.getDeclaredField("confReader");
        reader.setAccessible(true);
        if (shippedReader == null) {
            shippedReader = reader.get(null);
        }
        // The new reader loads envivio.properties from the temp folder just written.
        reader.set(null, new ResourceConfigurationReader(folder.getPath(), "envivio.properties"));
    }

    static void restoreProperties() throws Exception {
        if (shippedReader != null) {
            Field reader = EnvivioProperties.class.getDeclaredField("confReader");
            reader.setAccessible(true);
            reader.set(null, shippedReader);
            // Clearing this lets the next swap record the current reader again.
            shippedReader = null;
        }
    }

    /** A new PKCS12 key store <name>.p12 in the folder with a self-signed key pair for 127.0.0.1 (the JDK's keytool). */
    static File keyPair(File folder, String name) throws Exception {
        File store = new File(folder, name + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", name, "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // A non-zero keytool exit fails the test at once instead of leaving a missing store
        // behind.
        assertEquals(0, keytool.waitFor());
        return store;
    }

    private static KeyStore load(File store) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store.toPath())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        return keyStore;
    }

    /** Writes a trust store that holds the certificate of the key store alone. */
    static void trust(File keyStore, File trustStore) throws Exception {
        KeyStore keys = load(keyStore);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store before the single entry is added.
        trust.load(null, null);
        // The first alias is taken, which is enough because keyPair writes exactly one.
        trust.setCertificateEntry("trusted", keys.getCertificate(keys.aliases().nextElement()));
        try (OutputStream out = Files.newOutputStream(trustStore.toPath())) {
            trust.store(out, PASSWORD.toCharArray());
        }
    }

    /**
     * A started HTTPS server on a free port that shows the key store's certificate, adds each request's
     * method and path to the list and answers as the token url and as a job's status at once.
     */
    static HttpsServer httpsEncoder(File keyStore, List<String> requests) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load(keyStore), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set, and the configurator below uses default parameters, which do
        // not require client certificates.
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            // One body serves both uses: it carries an access_token for token requests and a done
            // state at 100 for status requests, so every request succeeds.
            byte[] body = "{\"access_token\":\"t\",\"state\":\"done\",\"completion\":100}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }
}
