/*
 * Stand-in for the Fabrix VOD server's XML API: create CBR/ABR asset, search VOD assets, delete assets,
 * and a playout file per ready asset at /playout/<id>. XML over HTTP on 127.0.0.1, assets in memory.
 * A created asset is ready (state 2) when every local file it names exists, else ingest failed (5)
 * with a log text naming what is missing; an id already held is refused with HTTP 474. Delete type 1
 * marks an asset soft deleted (3); other types remove it. The playout file lists the asset's settings
 * and files.
 */
package com.sysavio.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FabrixDevice {
    private static final String PLAYOUT = "/playout/";
    private static final String[] SETTINGS = {"duration", "is_ad", "create_checksum", "playout_profile",
            "create_atis_c2_index", "forced_expected_bitrate", "package_type"};

    /** One stored asset. */
    private static final class Asset {
        String id, name, kind, state, log;
        StringBuilder settings = new StringBuilder();
        int taskId;
        List<Path> files = new ArrayList<>();
    }

    private final Map<String, Asset> assets = new LinkedHashMap<>();
    private HttpServer server;
    private boolean verbose;
    private int lastTaskId;

    public static FabrixDevice start(int port) throws IOException {
        FabrixDevice device = new FabrixDevice();
        device.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        device.server.createContext("/", device::handle);
        device.server.start();
        return device;
    }

    /** args[0] = port. */
    public static void main(String[] args) throws IOException {
        FabrixDevice device = start(Integer.parseInt(args[0]));
        device.verbose = true;
        System.out.println("Fabrix stand-in at " + device.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL of an asset's playout file. */
    public String getPlayoutUrl(String id) {
        return getUrl() + PLAYOUT + URLEncoder.encode(id, StandardCharsets.UTF_8);
    }

    /** The state code of an asset, or null when the stand-in doesn't hold it. */
    public synchronized String getState(String id) {
        Asset asset = assets.get(id);
        return asset == null ? null : asset.state;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (verbose) {
            System.out.println("fabrix <- " + method + " " + path + (body.isEmpty() ? "" : " " + body.replaceAll(">\\s+<", "><")));
        }
        try {
            if ("GET".equals(method) && path.startsWith(PLAYOUT)) {
                playout(ex, URLDecoder.decode(path.substring(PLAYOUT.length()), StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(method)) {
                reply(ex, 404, error("no such resource: " + method + " " + path));
                return;
            }
            Element root = body.isBlank() ? null : parse(body);
            if ("/v2/createCBRasset".equals(path) || "/v2/createABRasset".equals(path)) {
                create(ex, root, path.substring(10, 13));
            } else if ("/v2/search_vod_assets".equals(path)) {
                search(ex, root);
            } else if ("/v2/delete_assets".equals(path)) {
                delete(ex, root);
            } else {
                reply(ex, 404, error("no such resource: " + method + " " + path));
            }
        } catch (Exception e) {
            reply(ex, 500, error(String.valueOf(e)));
        }
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    /** Text of each direct child of parent named name. */
    private static List<String> texts(Element parent, String name) {
        List<String> values = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                values.add(n.getTextContent().trim());
            }
        }
        return values;
    }

    private static String text(Element parent, String name) {
        List<String> values = texts(parent, name);
        return values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private void create(HttpExchange ex, Element root, String kind) throws IOException {
        String rootName = "create" + kind + "asset";
        if (root == null || !rootName.equals(root.getNodeName())) {
            reply(ex, 400, error("the body must be a " + rootName + " element"));
            return;
        }
        String id = text(root, "id");
        if (id == null) {
            reply(ex, 400, error("id is required"));
            return;
        }
        if (assets.containsKey(id)) {
            reply(ex, 474, error("asset " + id + " already exists"));
            return;
        }
        Asset asset = new Asset();
        asset.id = id;
        asset.kind = kind;
        asset.name = text(root, "name") == null ? id : text(root, "name");
        for (String setting : SETTINGS) {
            if (text(root, setting) != null) {
                asset.settings.append(',').append(setting).append('=').append(text(root, setting));
            }
        }
        if ("CBR".equals(kind)) {
            String file = text(root, "filename");
            if (file == null) {
                reply(ex, 400, error("filename is required"));
                return;
            }
            asset.files.add(Paths.get(file));
        } else {
            String dir = text(root, "input_directory");
            List<String> layers = texts(root, "abr_layers");
            if (dir == null && layers.isEmpty()) {
                reply(ex, 400, error("input_directory or abr_layers is required"));
                return;
            }
            if (dir != null) {
                asset.files.add(Paths.get(dir));
            }
            for (String layer : layers) {
                asset.files.add(dir == null ? Paths.get(layer) : Paths.get(dir).resolve(layer));
            }
        }
        List<String> missing = new ArrayList<>();
        for (Path file : asset.files) {
            if (!Files.exists(file)) {
                missing.add(file.toString());
            }
        }
        asset.state = missing.isEmpty() ? "2" : "5";
        asset.log = missing.isEmpty() ? "ingested " + asset.files.size() + " file(s)" : "missing file(s): " + String.join(", ", missing);
        asset.taskId = ++lastTaskId;
        assets.put(id, asset);
        reply(ex, 200, "<create" + kind + "asset_reply><task_id>" + asset.taskId + "</task_id></create" + kind + "asset_reply>");
    }

    private void search(HttpExchange ex, Element root) throws IOException {
        String externalId = text(root, "external_id");
        if (root == null || !"search_vod_assets".equals(root.getNodeName()) || externalId == null) {
            reply(ex, 400, error("a search_vod_assets element with an external_id is required"));
            return;
        }
        Asset asset = assets.get(externalId);
        StringBuilder xml = new StringBuilder("<search_vod_assets_reply><total_results>").append(asset == null ? 0 : 1)
                .append("</total_results><assets>");
        // ids are unique, so the one match is on the first page unless the request skips it
        String offset = text(root, "offset");
        if (asset != null && (offset == null || "0".equals(offset)) && !"0".equals(text(root, "limit"))) {
            xml.append("<asset><name>").append(escape(asset.name)).append("</name><state>").append(asset.state)
                    .append("</state><log_records>").append(escape(asset.log)).append("</log_records></asset>");
        }
        reply(ex, 200, xml.append("</assets></search_vod_assets_reply>").toString());
    }

    private void delete(HttpExchange ex, Element root) throws IOException {
        if (root == null || !"delete_assets".equals(root.getNodeName()) || text(root, "type") == null) {
            reply(ex, 400, error("a delete_assets element with a type is required"));
            return;
        }
        boolean soft = "1".equals(text(root, "type"));
        StringBuilder xml = new StringBuilder("<delete_assets_reply><assets>");
        for (String id : texts(child(root, "assets"), "id")) {
            Asset asset = assets.get(id);
            if (asset != null && soft) {
                asset.state = "3";
                asset.log = "soft deleted";
            } else if (asset != null) {
                assets.remove(id);
            }
            xml.append("<asset><id>").append(escape(id)).append("</id><status>").append(asset == null ? 404 : 200)
                    .append("</status></asset>");
        }
        reply(ex, 200, xml.append("</assets></delete_assets_reply>").toString());
    }

    /** A playlist naming the asset with its settings, and each of its files with its size. */
    private void playout(HttpExchange ex, String id) throws IOException {
        Asset asset = assets.get(id);
        if (asset == null || !"2".equals(asset.state)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        StringBuilder text = new StringBuilder("#EXTM3U\n#FABRIX-ASSET:id=").append(asset.id).append(",name=")
                .append(asset.name).append(",type=").append(asset.kind).append(asset.settings).append('\n');
        for (Path file : asset.files) {
            text.append("#FILE-SIZE:").append(Files.isDirectory(file) ? "directory" : String.valueOf(Files.size(file)))
                    .append('\n').append(file.toAbsolutePath()).append('\n');
        }
        reply(ex, 200, text.toString());
    }

    private static String error(String message) {
        return "<error><message>" + escape(message) + "</message></error>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "application/xml" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        if (verbose) {
            System.out.println("fabrix -> " + status + " " + body.replace("\n", "\\n"));
        }
    }
}
