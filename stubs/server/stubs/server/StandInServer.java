/*
 * Stand-in for the app's business and statistics server, which can't be had: a small server on the
 * JDK's HttpServer that speaks the app's two protocols and answers from its own data file
 * (stubs/server/data.json).
 * - POST /system/getStartAds, /system/getRecommendAds, /system/checkVersion: the body is a 4-byte
 *   big-endian length and UTF-8 JSON; the answer is framed the same way and holds
 *   {"errorCode":200,"result":...}: the ads the data holds for the request's type and plat, or the
 *   update offer (flag 2 optional, 3 forced, 1 current) from the latest and lowest supported
 *   version; errorCode 404 when the data has no version for the type and plat.
 * - POST /interface: the form content, time, sign of the statistics; a sign other than the lower-hex
 *   MD5 of content+"@"+time+"@" (what the native signing stand-in makes) gets status 403; a login
 *   from a new device gets its ycid; accepted events are kept in memory (events()).
 * Started by the tests on a free port (start(0)), or by hand through main (see README).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StandInServer {
    /** The system property naming the stand-in's address, host:port. */
    public static final String ADDRESS_PROPERTY = "server.address";
    public static final String DEFAULT_ADDRESS = "127.0.0.1:8090";
    public static final String DATA_FILE = "stubs/server/data.json";

    /** What it answers, read from the data file; tests may change it while the server runs. */
    public final JsonObject data;
    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, Long> ycids = new HashMap<>();

    private StandInServer(InetSocketAddress address) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(address, 0);
        server.createContext("/system/getStartAds", exchange -> framed(exchange, this::ads));
        server.createContext("/system/getRecommendAds", exchange -> framed(exchange, this::ads));
        server.createContext("/system/checkVersion", exchange -> framed(exchange, this::checkVersion));
        server.createContext("/interface", this::statistics);
        server.start();
    }

    /** Starts it on 127.0.0.1 and the given port (0 picks a free one). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(new InetSocketAddress("127.0.0.1", port));
    }

    /** The address named by the system property, or the default. */
    public static String address() {
        return System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
    }

    public static void main(String[] args) throws IOException {
        String address = address();
        int colon = address.lastIndexOf(':');
        new StandInServer(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
        System.out.println("Server stand-in listening on " + address);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The statistics payloads accepted so far (logins, single events, each event of a batch). */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    private JsonElement ads(JsonObject request) {
        JsonObject entry = find("ads", request);
        if (entry != null) {
            return entry.get("result");
        }
        JsonObject none = new JsonObject();
        none.add("ads", new JsonArray());
        return none;
    }

    private JsonElement checkVersion(JsonObject request) {
        JsonObject entry = find("versions", request);
        if (entry == null) {
            return null;
        }
        int version = request.get("version").getAsInt();
        JsonObject result = new JsonObject();
        result.add("version", entry.get("version"));
        if (version >= entry.get("latest").getAsInt()) {
            result.addProperty("flag", 1);
            return result;
        }
        result.addProperty("flag", version < entry.get("lowest").getAsInt() ? 3 : 2);
        result.add("title", entry.get("title"));
        result.add("content", entry.get("content"));
        result.add("url", entry.get("url"));
        return result;
    }

    /** The entry of the data's list that is for the request's type and plat. */
    private JsonObject find(String list, JsonObject request) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("type").equals(request.get("type")) && entry.get("plat").equals(request.get("plat"))) {
                return entry;
            }
        }
        return null;
    }

    private void framed(HttpExchange exchange, Function<JsonObject, JsonElement> method) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        JsonElement result = method.apply(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", result == null ? 404 : 200);
        answer.add("result", result);
        byte[] json = answer.toString().getBytes(StandardCharsets.UTF_8);
        reply(exchange, "application/octet-stream", ByteBuffer.allocate(4 + json.length).putInt(json.length).put(json).array());
    }

    private void statistics(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String content = form.get("content");
        JsonObject answer = new JsonObject();
        if (content == null || !md5(content + "@" + form.get("time") + "@").equals(form.get("sign"))) {
            answer.addProperty("status", 403);
        } else {
            answer.addProperty("status", 200);
            JsonObject payload = new JsonParser().parse(content).getAsJsonObject();
            synchronized (this) {
                if (payload.has("datas")) {
                    for (JsonElement event : payload.getAsJsonArray("datas")) {
                        events.add(event.getAsJsonObject());
                    }
                } else {
                    events.add(payload);
                    // only a login carries the device's city
                    if (payload.has("cityId")) {
                        long ycid = payload.get("ycid").getAsLong();
                        if (ycid == 0) {
                            ycid = ycids.computeIfAbsent(String.valueOf(payload.get("openUuid")), uuid -> 10001L + ycids.size());
                        }
                        answer.addProperty("ycid", ycid);
                        answer.add("disabled", data.get("disabled"));
                    }
                }
            }
        }
        reply(exchange, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
