package com.sysavio.workflow.device.envivio;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.device.envivio.utility.EnvivioProperties;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;

/** Builds request messages, calls the adaptor as the server does, and fakes encoder replies or properties. */
final class EnvivioTestSupport {
    private static Object shippedReader;

    private EnvivioTestSupport() {
    }

    /** A request message; params are name/value pairs. */
    static String message(String uid, String key, String... params) {
        StringBuilder xml = new StringBuilder("<message uid=\"" + uid + "\" name=\"n\" type=\"request\" key=\"" + key
                + "\" origin=\"test\">");
        for (int i = 0; i < params.length; i += 2) {
            xml.append("<param name=\"").append(params[i]).append("\">").append(params[i + 1]).append("</param>");
        }
        return xml.append("</message>").toString();
    }

    static String launch(String input, String... extra) {
        String[] params = {"presetId", "p1", "inputFilename", input, "outputFilename", "file:///tmp/out.mp4"};
        String[] all = new String[params.length + extra.length];
        System.arraycopy(params, 0, all, 0, params.length);
        System.arraycopy(extra, 0, all, params.length, extra.length);
        return message(EnvivioAdaptor.MSG_ID_LAUNCHJOB, "wo-1", all);
    }

    /** The request the server hands the adaptor: the message and the resource as its destination. */
    static AdaptorRequestImpl request(String resource, String url, String xml) {
        return new AdaptorRequestImpl(new HTTPMessage(new HTTPPayload(xml)), List.<IDestination>of(new HTTPDevice(resource, url)));
    }

    static WorkflowMessage transmit(String resource, String url, String xml) throws Exception {
        return new WPCLConverter().convert(new EnvivioAdaptor().transmit(request(resource, url, xml)).getMessage());
    }

    static String existingFileUrl() throws Exception {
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
        Field reader = EnvivioProperties.class.getDeclaredField("confReader");
        reader.setAccessible(true);
        if (shippedReader == null) {
            shippedReader = reader.get(null);
        }
        reader.set(null, new ResourceConfigurationReader(folder.getPath(), "envivio.properties"));
    }

    static void restoreProperties() throws Exception {
        if (shippedReader != null) {
            Field reader = EnvivioProperties.class.getDeclaredField("confReader");
            reader.setAccessible(true);
            reader.set(null, shippedReader);
            shippedReader = null;
        }
    }
}
