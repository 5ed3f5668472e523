// Stand-in for the hotel room's TV box: its JSON control interface on <ip>:8080 (prepare, play, seek,
// query, rotate, stop) and its discovery on multicast 239.11.2.6:1126, answered with its IPv4 address to port 3336.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class TvBox {
    public static final String CANNOT_LOAD = "资源无法加载";
    public static final String NO_SESSION = "会话不存在";

    private static volatile String shownCode;

    private final String ip;
    private final String code;
    private final HttpServer server;
    private final MulticastSocket multicast;
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> downloads = Collections.synchronizedMap(new LinkedHashMap<>());
    private int nextId = 1;
    private volatile Session session;

    /** The item being shown; position in ms runs with real time while playing. */
    public static class Session {
        public final int id;
        public final JsonObject item;
        public final long length;
        public volatile boolean stopped;
        public volatile int rotation;
        private boolean playing;
        private long pos;
        private long since;

        Session(int id, JsonObject item, long length, boolean playing) {
            this.id = id;
            this.item = item;
            this.length = length;
            this.playing = playing;
            since = System.currentTimeMillis();
        }

        public synchronized long position() {
            long p = playing ? pos + System.currentTimeMillis() - since : pos;
            return length > 0 ? Math.min(p, length) : p;
        }

        public synchronized boolean playing() {
            return playing;
        }

        synchronized void play(boolean play) {
            pos = position();
            since = System.currentTimeMillis();
            playing = play;
        }

        synchronized void seek(long ms) {
            pos = ms;
            since = System.currentTimeMillis();
        }
    }

    public TvBox(String ip, int hotelId, int roomId) throws IOException {
        this.ip = ip;
        code = ip + "&" + hotelId + "&" + roomId;
        server = HttpServer.create(new InetSocketAddress(ip, 8080), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        multicast = new MulticastSocket(1126);
        multicast.joinGroup(new InetSocketAddress(InetAddress.getByName("239.11.2.6"), 0), NetworkInterface.getByName("lo"));
        Thread listener = new Thread(this::listen, "TvBox multicast " + ip);
        listener.setDaemon(true);
        listener.start();
    }

    public void stop() {
        server.stop(0);
        multicast.close();
    }

    /** The pairing code ip&hotelid&roomid this box shows. */
    public String pairingCode() {
        return code;
    }

    /** The code last shown on a TV screen after "call qrcode", null before. */
    public static String shownCode() {
        return shownCode;
    }

    public Session session() {
        return session;
    }

    /** Requests received with the given function, oldest first. */
    public List<JsonObject> requests(String function) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : requests) {
            if (r.has("function") && function.equals(r.get("function").getAsString())) {
                list.add(r);
            }
        }
        return list;
    }

    /** URLs fetched for prepares, with the number of bytes each gave. */
    public Map<String, Integer> downloads() {
        synchronized (downloads) {
            return new LinkedHashMap<>(downloads);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        requests.add(req);
        String function = req.has("function") ? req.get("function").getAsString() : "";
        JsonObject resp = new JsonObject();
        resp.addProperty("result", 0);
        Session s = session;
        if ("prepare".equals(function)) {
            resp = prepare(req);
        } else if (s == null || s.stopped || !req.has("sessionid") || req.get("sessionid").getAsInt() != s.id) {
            resp = failure(NO_SESSION);
        } else if ("play".equals(function)) {
            s.play(req.get("rate").getAsInt() == 1);
        } else if ("seek".equals(function)) {
            s.seek(req.get("absolutepos").getAsLong() * 1000);
        } else if ("query".equals(function)) {
            long pos = s.position();
            resp.addProperty("result", s.length > 0 && pos >= s.length ? 1 : 0);
            resp.addProperty("pos", pos);
        } else if ("rotate".equals(function)) {
            int value = req.get("rotatevalue").getAsInt();
            s.rotation = (s.rotation + value) % 360;
            resp.addProperty("rotatevalue", value);
        } else if ("stop".equals(function)) {
            s.stopped = true;
        } else {
            resp = failure("unknown function " + function);
        }
        byte[] body = resp.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JsonObject prepare(JsonObject req) {
        String url = req.has("asseturl") ? req.get("asseturl").getAsString() : "";
        long length = req.has("assetlength") ? req.get("assetlength").getAsLong() : 0;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                downloads.put(url, in.readAllBytes().length);
            }
            if (length <= 0) {
                length = c.getHeaderFieldLong("X-Content-Duration", 0) * 1000;
            }
        } catch (IOException | RuntimeException e) {
            return failure(CANNOT_LOAD);
        }
        JsonElement play = req.get("play");
        synchronized (this) {
            session = new Session(nextId++, req, length, play != null && play.getAsInt() == 1);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("result", 0);
        resp.addProperty("sessionid", session.id);
        return resp;
    }

    private static JsonObject failure(String info) {
        JsonObject resp = new JsonObject();
        resp.addProperty("result", -1);
        resp.addProperty("info", info);
        return resp;
    }

    private void listen() {
        byte[] buf = new byte[1024];
        String last = null;
        long lastAt = 0;
        while (!multicast.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                multicast.receive(in);
                String msg = new String(buf, 0, in.getLength(), StandardCharsets.UTF_8).trim();
                if (!msg.startsWith("Hello from") && !msg.equals("call qrcode")
                        || msg.equals(last) && System.currentTimeMillis() - lastAt < 1000) {
                    continue;
                }
                if (msg.equals("call qrcode")) {
                    shownCode = code;
                    System.out.println(code);
                }
                byte[] answer = ip.getBytes(StandardCharsets.UTF_8);
                // on a loopback-only network the sender shows as 0.0.0.0
                InetAddress to = in.getAddress().isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : in.getAddress();
                try (DatagramSocket out = new DatagramSocket(new InetSocketAddress(ip, 0))) {
                    for (int i = 0; i < 5; i++) {
                        Thread.sleep(i == 0 ? 0 : 100L << (i - 1));
                        out.send(new DatagramPacket(answer, answer.length, to, 3336));
                    }
                }
                last = msg;
                lastAt = System.currentTimeMillis();
            } catch (IOException | InterruptedException e) {
                if (!multicast.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
