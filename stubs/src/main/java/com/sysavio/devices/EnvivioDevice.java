/*
 * Stand-in for the Envivio encoder's REST interface: on-demand encoding jobs (launch, status), the
 * OAuth token end point and the root the heartbeat reads. JSON over HTTP on 127.0.0.1, jobs in memory.
 * A job moves one step with each status poll: created, queued, encoding (completion +50), done; it
 * goes to error when its input is not an existing file:// file. A call carrying an Authorization
 * header must carry a token issued by /o/token; started with tokens required, job calls need one.
 */
package com.sysavio.devices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EnvivioDevice {
    private static final String JOBS = "/api/od_encoding_jobs";
    private static final int STEP = 50;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Map<String, Object>> jobs = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final boolean tokenRequired;
    private HttpServer server;
    private boolean verbose;
    private int lastId;

    private EnvivioDevice(boolean tokenRequired) {
        this.tokenRequired = tokenRequired;
    }

    public static EnvivioDevice start(int port) throws IOException {
        return start(port, false);
    }

    public static EnvivioDevice start(int port, boolean tokenRequired) throws IOException {
        EnvivioDevice device = new EnvivioDevice(tokenRequired);
        device.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        device.server.createContext("/", device::handle);
        device.server.start();
        return device;
    }

    /** args[0] = port; args[1] = "token" to require a token on job calls. */
    public static void main(String[] args) throws IOException {
        EnvivioDevice device = start(Integer.parseInt(args[0]), args.length > 1 && "token".equals(args[1]));
        device.verbose = true;
        System.out.println("Envivio stand-in at " + device.getUrl() + (device.tokenRequired ? " (token required)" : ""));
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (verbose) {
            System.out.println("envivio <- " + method + " " + path + (auth == null ? "" : " (bearer)") + (body.isEmpty() ? "" : " " + body));
        }
        try {
            if ("POST".equals(method) && "/o/token".equals(path)) {
                issueToken(ex, body);
            } else if (auth != null && !(auth.startsWith("Bearer ") && tokens.contains(auth.substring(7)))) {
                reply(ex, 401, error("unknown token"));
            } else if (auth == null && tokenRequired && path.startsWith("/api/")) {
                reply(ex, 401, error("a bearer token is required"));
            } else if ("GET".equals(method) && "/".equals(path)) {
                reply(ex, 200, Map.of("status", "alive", "jobs", jobs.size()));
            } else if ("POST".equals(method) && JOBS.equals(path)) {
                launch(ex, body);
            } else if ("GET".equals(method) && path.startsWith(JOBS + "/")) {
                Map<String, Object> job = jobs.get(path.substring(JOBS.length() + 1));
                if (job == null) {
                    reply(ex, 404, error("job " + path.substring(JOBS.length() + 1) + " not found"));
                } else {
                    // The job moves one step on each status GET rather than with elapsed time,
                    // unlike a real encoder, which works through a job whatever the polling. So
                    // the number of polls decides when a job ends: a new job reads queued on the
                    // first GET, encoding at 50 on the second, and done at 100 on the third, or
                    // error on the first GET when its input file is missing.
                    advance(job);
                    reply(ex, 200, job);
                }
            } else {
                reply(ex, 404, error("no such resource: " + method + " " + path));
            }
        } catch (Exception e) {
            reply(ex, 500, error(String.valueOf(e)));
        }
    }

    private void issueToken(HttpExchange ex, String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (!"client_credentials".equals(fields.get("grant_type"))) {
            reply(ex, 400, error("unsupported_grant_type"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        reply(ex, 200, Map.of("access_token", token, "token_type", "Bearer"));
    }

    @SuppressWarnings("unchecked")
    private void launch(HttpExchange ex, String body) throws IOException {
        JsonNode node = body.isBlank() ? null : mapper.readTree(body);
        if (node == null || !node.isObject()) {
            reply(ex, 400, error("the body must be a JSON object"));
            return;
        }
        for (String required : new String[] {"presetId", "input"}) {
            if (!node.hasNonNull(required) || node.get(required).asText().isBlank()) {
                reply(ex, 400, error(required + " is required"));
                return;
            }
        }
        String id = String.valueOf(++lastId);
        Map<String, Object> job = new LinkedHashMap<>();
        job.putAll(mapper.convertValue(node, Map.class));
        job.put("id", id);
        job.put("state", "created");
        job.put("completion", 0);
        jobs.put(id, job);
        reply(ex, 201, Collections.singletonMap(id, JOBS + "/" + id));
    }

    private static void advance(Map<String, Object> job) {
        Object state = job.get("state");
        if ("created".equals(state)) {
            String problem = inputProblem(String.valueOf(job.get("input")));
            job.put("state", problem == null ? "queued" : "error");
            if (problem != null) {
                job.put("message", problem);
            }
        } else if ("queued".equals(state) || "encoding".equals(state)) {
            int completion = Math.min(100, (Integer) job.get("completion") + STEP);
            job.put("completion", completion);
            job.put("state", completion < 100 ? "encoding" : "done");
        }
    }

    private static String inputProblem(String input) {
        try {
            return Files.isRegularFile(Paths.get(URI.create(input))) ? null : "input file not found: " + input;
        } catch (RuntimeException e) {
            return "input is not a readable file:// URL: " + input;
        }
    }

    private static Map<String, Object> error(String message) {
        return Map.of("error", message);
    }

    private void reply(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(json);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
