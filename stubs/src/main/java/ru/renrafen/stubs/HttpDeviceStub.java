/*
 * Stand-in, not a device: plays the HTTP devices that 002_pro reads, with the JDK's HTTP server.
 * It answers each device path with a data file of the folder it is given, so the readings are
 * whatever the person trying it writes there:
 * - Frost weather station: GET /rws/rest/observations/observations (Basic authentication) →
 *   observations.xml;
 * - SmartRoad detector: /api/integration/stat and /api/integration/status (email and password
 *   parameters) → smartroad-stat.json, smartroad-status.json;
 * - TrafficData server: POST /api/login and /api/token/refresh answer JWTs that carry an expiry
 *   (401 for wrong credentials or a bad refresh token); with a valid bearer token /api/camera/all,
 *   /api/camera/{id}/trafficAndSpeed and /api/events/{id}/incidents/all → trafficdata-cameras.json,
 *   trafficdata-indicators.json, trafficdata-incidents.json;
 * - cameras: GET / answers 200.
 *
 * Usage: HttpDeviceStub <port> <data folder> <login> <password>
 */
package ru.renrafen.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpDeviceStub implements Closeable {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final Path dataFolder;
    private final String login;
    private final String password;
    private final long accessTokenSeconds;
    private final Algorithm algorithm = Algorithm.HMAC256(UUID.randomUUID().toString());

    public HttpDeviceStub(int port, Path dataFolder, String login, String password, long accessTokenSeconds) throws IOException {
        this.dataFolder = dataFolder;
        this.login = login;
        this.password = password;
        this.accessTokenSeconds = accessTokenSeconds;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new HttpDeviceStub(Integer.parseInt(args[0]), Path.of(args[1]), args[2], args[3], 300);
        System.out.println("HTTP device stand-in on 127.0.0.1:" + args[0] + ", data from " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try (exchange) {
            if (path.equals("/")) {
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.equals("/rws/rest/observations/observations")) {
                String basic = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
                sendFileIf(exchange, basic.equals(exchange.getRequestHeaders().getFirst("Authorization")), "observations.xml");
            } else if (path.startsWith("/api/integration/")) {
                Map<String, String> query = query(exchange);
                boolean authorized = login.equals(query.get("email")) && password.equals(query.get("password"));
                sendFileIf(exchange, authorized, path.endsWith("/stat") ? "smartroad-stat.json" : "smartroad-status.json");
            } else if (path.equals("/api/login")) {
                Map<?, ?> body = JSON.readValue(exchange.getRequestBody(), Map.class);
                sendTokensIf(exchange, login.equals(body.get("username")) && password.equals(body.get("password")));
            } else if (path.equals("/api/token/refresh")) {
                Map<?, ?> body = JSON.readValue(exchange.getRequestBody(), Map.class);
                sendTokensIf(exchange, isValid(String.valueOf(body.get("token")), "refresh"));
            } else if (path.startsWith("/api/")) {
                String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                boolean authorized = authorization.startsWith("Bearer ") && isValid(authorization.substring(7), "access");
                String file = path.equals("/api/camera/all") ? "trafficdata-cameras.json"
                        : path.endsWith("/trafficAndSpeed") ? "trafficdata-indicators.json" : "trafficdata-incidents.json";
                sendFileIf(exchange, authorized, file);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    private boolean isValid(String token, String type) {
        try {
            return type.equals(JWT.require(algorithm).build().verify(token).getClaim("type").asString());
        } catch (JWTVerificationException e) {
            return false;
        }
    }

    private void sendTokensIf(HttpExchange exchange, boolean authorized) throws IOException {
        if (!authorized) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> tokens = Map.of(
                "accessToken", token("access", accessTokenSeconds),
                "refreshToken", token("refresh", 24 * 3600));
        send(exchange, 200, "application/json", JSON.writeValueAsBytes(tokens));
    }

    private String token(String type, long seconds) {
        return JWT.create().withSubject(login).withClaim("type", type).withJWTId(UUID.randomUUID().toString())
                .withExpiresAt(Instant.now().plusSeconds(seconds)).sign(algorithm);
    }

    private void sendFileIf(HttpExchange exchange, boolean authorized, String file) throws IOException {
        if (!authorized) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, file.endsWith(".xml") ? "application/xml" : "application/json",
                Files.readAllBytes(dataFolder.resolve(file)));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
