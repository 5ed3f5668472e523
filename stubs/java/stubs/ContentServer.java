// Stand-in for the operator's content and statistics servers (api.*.example, *.tvcast.example): answers
// getVodList, getCategoryList, getTopicList, statistics and locationStatistics from stubs/data/content.json,
// serves content pages and cover images, and records every API request. The app reaches it as its HTTP proxy.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer {
    public static final String NO_MORE = "没有更多内容了";
    public static final String NO_CATEGORY = "分类不存在";
    public static final String MISSING_FIELDS = "缺少contentId或actionType";

    private static final Map<String, List<JsonObject>> RECORDED = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static JsonObject data;
    private static int port;

    public static synchronized int start(int wanted) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/content.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int port() {
        return port;
    }

    /** Request bodies received for the API whose URL ends with name, oldest first. */
    public static List<JsonObject> recorded(String name) {
        return new ArrayList<>(RECORDED.getOrDefault(name, new ArrayList<>()));
    }

    public static void clear() {
        RECORDED.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String name = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
        if (name.matches("getVodList|getCategoryList|getTopicList|statistics|locationStatistics")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject req = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            RECORDED.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(req);
            send(ex, 200, "application/json; charset=utf-8", api(name, req).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject item = findContent(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
        if (item != null) {
            ex.getResponseHeaders().set("X-Content-Duration", item.get("duration").getAsString());
            String title = item.get("title").getAsString();
            send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (name.matches(".*\\.(jpg|jpeg|png)")) {
            BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(uri.toString().hashCode()));
            g.fillRect(0, 0, 160, 100);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, name.endsWith("png") ? "png" : "jpg", out);
            send(ex, 200, name.endsWith("png") ? "image/png" : "image/jpeg", out.toByteArray());
        } else {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject api(String name, JsonObject req) {
        JsonObject resp = new JsonObject();
        resp.addProperty("status", 1001);
        switch (name) {
            case "getVodList":
                resp.add("content", data.get("hot"));
                break;
            case "getCategoryList":
                resp.add("content", data.get("categories"));
                break;
            case "getTopicList":
                JsonArray topics = given(req, "categoryId") ? data.getAsJsonObject("topics").getAsJsonArray(req.get("categoryId").getAsString()) : null;
                int pageNo = given(req, "pageNo") ? req.get("pageNo").getAsInt() : 1;
                int pageSize = given(req, "pageSize") ? req.get("pageSize").getAsInt() : 10;
                if (topics == null) {
                    resp.addProperty("status", 1003);
                    resp.addProperty("result", NO_CATEGORY);
                } else if (pageNo < 1 || (pageNo - 1) * pageSize >= topics.size()) {
                    resp.addProperty("status", 1004);
                    resp.addProperty("result", NO_MORE);
                } else {
                    JsonArray page = new JsonArray();
                    for (int i = (pageNo - 1) * pageSize; i < Math.min(pageNo * pageSize, topics.size()); i++) {
                        page.add(topics.get(i));
                    }
                    resp.add("content", page);
                }
                break;
            case "statistics":
                if (!given(req, "contentId") || !given(req, "actionType")) {
                    resp.addProperty("status", 1003);
                    resp.addProperty("result", MISSING_FIELDS);
                }
                break;
        }
        return resp;
    }

    private static boolean given(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty() && !"0".equals(e.getAsString());
    }

    private static JsonObject findContent(String url) {
        List<JsonElement> items = new ArrayList<>();
        data.getAsJsonArray("hot").forEach(items::add);
        data.getAsJsonObject("topics").entrySet().forEach(e -> e.getValue().getAsJsonArray().forEach(items::add));
        for (JsonElement e : items) {
            if (url.equals(e.getAsJsonObject().get("contentURL").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
