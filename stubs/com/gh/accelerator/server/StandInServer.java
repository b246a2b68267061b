package com.gh.accelerator.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the plug-in's servers (the log server, the GID server and the control server): one
 * small HTTP server on 127.0.0.1 that keeps what it is sent, per package, and answers from it.
 * <pre>
 * POST /logstores/&lt;logstore&gt;/shards/lb   a log group (deflate/gzip per x-log-compresstype): stored, 200;
 *                                          400 with an error JSON for a malformed group
 * GET  /gid?package=&lt;pkg&gt;                {"gid":"&lt;id&gt;"}, made once per package
 * GET  /control?package=&lt;pkg&gt;            the ControlSettings JSON (defaults until PUT)
 * GET  /speed?package=&lt;pkg&gt;              the SpeedStats JSON (code -1 until PUT)
 * PUT  /control or /speed?package=&lt;pkg&gt;  stores the body for that package
 * GET  /logs                               the stored log groups as a JSON array
 * </pre>
 * Point the plug-in at it with the system property accplugin.server = baseUrl().
 */
public class StandInServer {
    public final HttpServer http;
    public final List<String> logGroups = new CopyOnWriteArrayList<>();
    /** Answers by route and package, such as "/control?com.example.game". */
    public final Map<String, String> stored = new ConcurrentHashMap<>();

    public StandInServer(HttpServer http) {
        this.http = http;
    }

    public static StandInServer start(int port) throws IOException {
        final StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        server.http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 38080);
        System.out.println("stand-in server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored log groups, decompressed, as JSON strings in arrival order. */
    public List<String> logGroups() {
        return new ArrayList<>(logGroups);
    }

    /** Stores the answer to GET path for the package ("/control" or "/speed"). */
    public void put(String path, String pkg, String json) {
        stored.put(path + "?" + pkg, json);
    }

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String pkg = query != null && query.startsWith("package=") ? query.substring("package=".length()) : "";
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        String answer;
        if (method.equals("POST") && path.startsWith("/logstores/") && path.endsWith("/shards/lb")) {
            String type = exchange.getRequestHeaders().getFirst("x-log-compresstype");
            try {
                InputStream in = new ByteArrayInputStream(body);
                if ("deflate".equals(type)) {
                    in = new InflaterInputStream(in);
                } else if ("gzip".equals(type)) {
                    in = new GZIPInputStream(in);
                }
                String group = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonParser.parseString(group).getAsJsonObject().getAsJsonArray("__logs__").size();
                logGroups.add(group);
                answer = "";
            } catch (IOException | RuntimeException e) {
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", "PostBodyInvalid");
                error.addProperty("errorMessage", "malformed log group: " + e);
                code = 400;
                answer = error.toString();
            }
        } else if (method.equals("PUT") && (path.equals("/control") || path.equals("/speed"))) {
            put(path, pkg, new String(body, StandardCharsets.UTF_8));
            answer = "";
        } else if (method.equals("GET") && path.equals("/gid")) {
            answer = stored.computeIfAbsent("/gid?" + pkg, k -> "{\"gid\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
        } else if (method.equals("GET") && path.equals("/control")) {
            answer = stored.getOrDefault("/control?" + pkg, "{\"hideIcon\":false,\"crashWhenStart\":false}");
        } else if (method.equals("GET") && path.equals("/speed")) {
            answer = stored.getOrDefault("/speed?" + pkg, "{\"code\":-1}");
        } else if (method.equals("GET") && path.equals("/logs")) {
            answer = "[" + String.join(",", logGroups) + "]";
        } else {
            code = 404;
            answer = "{\"errorCode\":\"NotFound\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
