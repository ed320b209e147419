/*
 * Stand-in for the MK.IO cloud encoding service's REST API: assets, transforms, jobs under a transform
 * and streaming locators at /api/ams/{project}/..., JSON over HTTP on 127.0.0.1, state in memory.
 * A request whose x-mkio-token header isn't the token the device was started with gets 401. The root
 * answers GET for the heartbeat. Each GET of a job moves it on: Queued -> Processing (progress +40)
 * -> Finished; a running job whose output asset is gone ends in Error; cancelJob makes it Canceling,
 * the next GET Canceled. Transforms named at start exist from the start, as if made by an operator.
 */
package com.sysavio.devices;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MkioDevice {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern PATH = Pattern.compile(
            "/api/ams/([^/]+)/(assets|transforms|streamingLocators)/([^/]+)(?:/jobs/([^/]+)(/cancelJob)?)?");
    private static final int PROGRESS_STEP = 40;

    private final HttpServer server;
    private final String token;
    /** Resources by their path below /api/ams/, e.g. "p1/assets/a1" or "p1/transforms/t1/jobs/j1". */
    private final Map<String, ObjectNode> resources = new HashMap<String, ObjectNode>();

    private MkioDevice(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** transforms: "project/transform" names that exist from the start (preset named like the transform). */
    public static MkioDevice start(int port, String token, String... transforms) throws IOException {
        MkioDevice device = new MkioDevice(port, token);
        for (String transform : transforms) {
            String[] parts = transform.split("/");
            device.store(parts[0] + "/transforms/" + parts[1], device.transform(parts[1],
                    JSON.readTree("{\"properties\":{\"outputs\":[{\"preset\":{\"presetName\":\"" + parts[1] + "\"}}]}}")));
        }
        return device;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** args: port token [project/transform ...] */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("usage: MkioDevice <port> <token> [project/transform ...]");
            return;
        }
        String[] transforms = new String[args.length - 2];
        System.arraycopy(args, 2, transforms, 0, transforms.length);
        System.out.println("MK.IO stand-in at " + start(Integer.parseInt(args[0]), args[1], transforms).getUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode answer;
        try {
            String method = exchange.getRequestMethod();
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            if (!token.equals(exchange.getRequestHeaders().getFirst("x-mkio-token"))) {
                throw new Failure(401, "Unauthorized", "Missing or wrong x-mkio-token");
            } else if ("/".equals(exchange.getRequestURI().getPath()) && "GET".equals(method)) {
                answer = JSON.createObjectNode().put("status", "alive");
            } else if (!m.matches() || (m.group(4) != null && !"transforms".equals(m.group(2)))) {
                throw new Failure(404, "NotFound", "No such path: " + exchange.getRequestURI().getPath());
            } else {
                JsonNode body = read(exchange.getRequestBody());
                String project = m.group(1);
                String key = project + "/" + m.group(2) + "/" + m.group(3);
                if (m.group(4) != null) {
                    answer = job(m.group(5) != null ? method + " cancelJob" : method, project, key, m.group(4), body);
                } else if ("assets".equals(m.group(2))) {
                    answer = asset(method, key, m.group(3), body);
                } else if ("transforms".equals(m.group(2))) {
                    answer = "PUT".equals(method) ? store(key, transform(m.group(3), body)) : get(method, key);
                } else {
                    answer = locator(method, project, key, m.group(3), body);
                }
            }
            if (answer == null) {
                status = 204;
            }
        } catch (RuntimeException e) {
            Failure f = e instanceof Failure ? (Failure) e : new Failure(500, "InternalError", String.valueOf(e));
            status = f.status;
            answer = JSON.createObjectNode().set("error",
                    JSON.createObjectNode().put("code", f.code).put("message", f.getMessage()));
        }
        byte[] bytes = answer == null ? new byte[0] : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonNode asset(String method, String key, String name, JsonNode body) {
        if ("PUT".equals(method)) {
            ObjectNode asset = JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("name", name);
            return store(key, asset.set("properties", properties(body)));
        }
        if ("DELETE".equals(method)) {
            return resources.remove(key) == null ? null : JSON.createObjectNode();
        }
        return get(method, key);
    }

    private ObjectNode transform(String name, JsonNode body) {
        JsonNode outputs = properties(body).path("outputs");
        if (!outputs.isArray() || outputs.size() == 0 || outputs.get(0).path("preset").path("presetName").asText().isEmpty()) {
            throw new Failure(400, "BadRequest", "A transform needs outputs[].preset.presetName");
        }
        ObjectNode transform = JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("name", name);
        return transform.set("properties", body.get("properties"));
    }

    private JsonNode job(String method, String project, String transformKey, String name, JsonNode body) {
        String key = transformKey + "/jobs/" + name;
        if ("PUT".equals(method)) {
            if (!resources.containsKey(transformKey)) {
                throw new Failure(404, "NotFound", "Transform '" + transformKey + "' not found");
            }
            String assetName = properties(body).path("outputs").path(0).path("assetName").asText();
            if (!resources.containsKey(project + "/assets/" + assetName)) {
                throw new Failure(404, "NotFound", "Output asset '" + assetName + "' not found");
            }
            ObjectNode output = JSON.createObjectNode().put("@odata.type", "#Microsoft.Media.JobOutputAsset")
                    .put("assetName", assetName).put("progress", 0).put("state", "Queued");
            ObjectNode props = JSON.createObjectNode().put("state", "Queued").put("created", Instant.now().toString());
            props.set("input", body.path("properties").path("input"));
            props.set("outputs", JSON.createArrayNode().add(output));
            ObjectNode job = JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("name", name);
            return store(key, job.set("properties", props));
        }
        ObjectNode job = (ObjectNode) get("GET", key);
        if (!"GET".equals(method) && !"DELETE".equals(method) && !"POST cancelJob".equals(method)) {
            throw new Failure(405, "MethodNotAllowed", method + " is not allowed here");
        }
        ObjectNode props = (ObjectNode) job.get("properties");
        ObjectNode output = (ObjectNode) props.get("outputs").get(0);
        String state = props.get("state").asText();
        boolean running = "Queued".equals(state) || "Processing".equals(state);
        if ("DELETE".equals(method)) {
            resources.remove(key);
            return JSON.createObjectNode();
        } else if ("POST cancelJob".equals(method)) {
            state = running ? "Canceling" : state;
        } else if (running && !resources.containsKey(project + "/assets/" + output.get("assetName").asText())) {
            state = "Error";
            output.set("error", JSON.createObjectNode().put("code", "UploadNotAccessible").put("category", "Upload")
                    .put("message", "Output asset '" + output.get("assetName").asText() + "' was deleted while the job ran"));
        } else if (running) {
            // Progress grows by one step on each GET of a running job rather than with elapsed
            // time, unlike a real encoding service, which runs jobs whatever the polling. A Queued
            // job therefore reads Processing at 40, then Processing at 80, then Finished on the
            // third GET, because min(100, 120) gives 100.
            int progress = Math.min(100, output.get("progress").asInt() + PROGRESS_STEP);
            output.put("progress", progress);
            state = progress == 100 ? "Finished" : "Processing";
        } else if ("Canceling".equals(state)) {
            state = "Canceled";
        }
        props.put("state", state);
        output.put("state", state);
        return "GET".equals(method) ? job : JSON.createObjectNode();
    }

    private JsonNode locator(String method, String project, String key, String name, JsonNode body) {
        if ("DELETE".equals(method)) {
            get("GET", key);
            resources.remove(key);
            return JSON.createObjectNode();
        } else if (!"PUT".equals(method)) {
            return get(method, key);
        }
        if (resources.containsKey(key)) {
            throw new Failure(409, "Conflict", "Streaming locator '" + name + "' already exists");
        }
        ObjectNode props = properties(body).deepCopy();
        if (!resources.containsKey(project + "/assets/" + props.path("assetName").asText())) {
            throw new Failure(404, "NotFound", "Asset '" + props.path("assetName").asText() + "' not found");
        }
        if (!props.hasNonNull("streamingLocatorId")) {
            props.put("streamingLocatorId", UUID.randomUUID().toString());
        }
        ObjectNode locator = JSON.createObjectNode().put("id", props.get("streamingLocatorId").asText()).put("name", name);
        return store(key, locator.set("properties", props));
    }

    /** GET of a held resource; 404 when absent, 405 for other methods. */
    private JsonNode get(String method, String key) {
        if (!"GET".equals(method)) {
            throw new Failure(405, "MethodNotAllowed", method + " is not allowed here");
        } else if (!resources.containsKey(key)) {
            throw new Failure(404, "NotFound", "'" + key + "' not found");
        }
        return resources.get(key);
    }

    /** Holds the resource; one that replaces another keeps its id. */
    private ObjectNode store(String key, ObjectNode resource) {
        if (resources.containsKey(key)) {
            resource.set("id", resources.get(key).get("id"));
        }
        resources.put(key, resource);
        return resource;
    }

    private static ObjectNode properties(JsonNode body) {
        if (!body.path("properties").isObject()) {
            throw new Failure(400, "BadRequest", "The body needs a \"properties\" object");
        }
        return (ObjectNode) body.get("properties");
    }

    private static JsonNode read(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        try {
            return text.isBlank() ? JSON.createObjectNode() : JSON.readTree(text);
        } catch (JsonProcessingException e) {
            throw new Failure(400, "BadRequest", "Body is no JSON: " + e.getOriginalMessage());
        }
    }

    private static class Failure extends RuntimeException {
        private final int status;
        private final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
