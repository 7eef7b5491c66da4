/*
 * Stand-in for the app's server, which can't be had here: the JDK's own HTTP server with just the
 * calls the app makes, keeping what it is sent in memory and printing it.
 * Run: java stubs/AppServer.java PORT NEWEST_APP_VERSION
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    /** By user id: the app version type header, then the registration details. */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** By user id: the app version last sent. */
    public final Map<String, String> appVersions = new ConcurrentHashMap<>();
    public final List<String> exceptions = new CopyOnWriteArrayList<>();

    private final String newestAppVersion;
    private final HttpServer server;

    public AppServer(int port, String newestAppVersion) throws IOException {
        this.newestAppVersion = newestAppVersion;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/register", exchange -> answer(exchange, register(exchange)));
        server.createContext("/app-version", exchange -> answer(exchange, appVersion(read(exchange))));
        server.createContext("/exception", exchange -> answer(exchange, exception(read(exchange))));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String register(HttpExchange exchange) throws IOException {
        String userId = String.valueOf(users.size() + 1);
        String versionTypeHeader = exchange.getRequestHeaders().keySet().stream()
                .filter(name -> name.toLowerCase().startsWith("x-is-")).findFirst().orElse("none");
        users.put(userId, versionTypeHeader + " " + read(exchange));
        System.out.println("registered user " + userId + " : " + users.get(userId));
        return "{\"userId\":" + userId + "}";
    }

    /** Null for an unknown user. */
    private String appVersion(String body) {
        String userId = field(body, "userId");
        String appVersionName = field(body, "appVersionName");
        if (userId == null || !users.containsKey(userId)) {
            return null;
        }
        appVersions.put(userId, appVersionName);
        System.out.println("user " + userId + " has app version " + appVersionName);
        return "{\"hasVersionChanged\":" + !newestAppVersion.equals(appVersionName)
                + ",\"newestAppVersion\":\"" + newestAppVersion + "\"}";
    }

    private String exception(String body) {
        exceptions.add(body);
        System.out.println("exception report " + exceptions.size() + " : " + body);
        return "{\"received\":" + exceptions.size() + "}";
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = (json == null ? "{\"error\":\"unknown user\"}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(json == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new AppServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Stand-in app server on port " + args[0] + ", newest app version " + args[1]);
    }
}
