/*
 * Stand-in for the app's servers (api.service.example, api.ringtones.example, the conf hosts,
 * sa.vendor-api.example, msgcenter.example, msgcenter.feedback.example, bj1.linkserver.example,
 * picspush.example, and api1.example for the feedback page) and for the audio, image and web hosts
 * it hands out. A small HTTP server on the JDK's com.sun.net.httpserver: the app reaches it through
 * the JVM proxy properties http.proxyHost/http.proxyPort, so each request carries an absolute URI
 * and is answered by host and path. Every reply is computed from catalogue.json (beside this file)
 * and the request.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.utils.RC4;

public class StubServer {
    static final String IMG = "http://img.ringtones.example/";
    static final String AUDIO = "http://audio.ringtones.example/";
    static final String WEB = "http://web.ringtones.example/";
    /** 8 kHz, 8-bit mono WAV. */
    static final int RATE = 8000;

    private final JsonObject catalogue;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    /**
     * Each recorded request is kept only in this list and printed; the stub stores or acts on
     * nothing else it receives.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Hosts that answer 503, as if they were down (tests set them). */
    public final Set<String> failingHosts = ConcurrentHashMap.newKeySet();
    /** Hosts that answer only after this many ms, as over a slow network (tests set them). */
    public final Map<String, Integer> slowHosts = new ConcurrentHashMap<String, Integer>();
    private HttpServer server;
    private ExecutorService executor;

    /** Reads catalogue.json from the class path beside this class, else from the file named by the
     * system property stubserver.catalogue, else from stubs/server/stubserver/catalogue.json under the
     * working directory. */
    public StubServer() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            in = new FileInputStream(new File(System.getProperty("stubserver.catalogue", "stubs/server/stubserver/catalogue.json")));
        }
        try {
            catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** Starts on the given port (0: any free port). */
    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The config the conf hosts serve; a run may change a value in it. */
    public JsonObject config() {
        return catalogue.getAsJsonObject("config");
    }

    /** The feedback, report, log and registration requests received, one line each. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = uri.getRawPath();
            Map<String, String> q = query(uri.getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // A host that is both slow and failing waits first, then answers 503; an interrupted
            // wait returns with no reply sent.
            if (slowHosts.containsKey(host)) {
                try {
                    Thread.sleep(slowHosts.get(host));
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (failingHosts.contains(host)) {
                send(ex, 503, "application/json", "{\"status\":503}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // conf1., conf2. and other one-digit conf hosts map to conf., so each serves the same
            // config object, including changes made through config().
            String route = host.replaceAll("^conf\\d\\.", "conf.") + path;
            switch (route) {
                case "conf.vendor-api.example/conf":
                    json(ex, catalogue.get("config")); return;
                case "api1.example/feedback":
                case "sa.vendor-api.example/1/openlog":
                case "picspush.example/apiv2/register":
                case "msgcenter.feedback.example/apiv1/feedback":
                case "bj1.linkserver.example/feedback":
                case "bj1.linkserver.example/monitor":
                case "api.service.example/apiv1/listen":
                case "api.service.example/apiv1/favourite":
                case "api.service.example/apiv1/share":
                case "api.service.example/apiv1/sync":
                case "api.service.example/apiv1/report":
                    String line = ex.getRequestMethod() + " " + host + uri.getRawPath()
                            + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + (body.isEmpty() ? "" : " " + body);
                    received.add(line);
                    System.out.println("stubserver: " + line);
                    if (route.equals("api1.example/feedback")) {
                        send(ex, 200, "text/html; charset=utf-8", feedback(q).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    // Every recorded request but the feedback page gets {"status":0}, whatever its
                    // method, query or body.
                    json(ex, status(0)); return;
                case "api.service.example/v2/pages":
                    json(ex, list(catalogue.getAsJsonObject("pages").get(q.get("name")))); return;
                case "api.ringtones.example/v2/page":
                    json(ex, page(q.get("name"))); return;
                case "api.ringtones.example/v2/keywords":
                    json(ex, keywords()); return;
                case "api.service.example/v2/ringtones":
                    json(ex, paged(sorted(inList(q.get("name")), q.get("sort"), q.get("name")), q)); return;
                case "api.service.example/v2/search":
                    json(ex, paged(sorted(search(q.get("q"), "1".equals(q.get("iw"))), "hot", ""), q)); return;
                case "api.service.example/proxy/crbt/info":
                    json(ex, crbtInfo(q.get("fullname"))); return;
                case "msgcenter.example/apiv1/msg":
                    json(ex, message(q.get("msgid"))); return;
                default:
            }
            if (host.equals("audio.ringtones.example") && path.matches("/\\d+\\.wav")) {
                // The number in the path must match a catalogue fullname; otherwise the request
                // falls through to the 404 below.
                JsonObject r = ringtone(path.substring(1, path.length() - 4));
                if (r != null) {
                    send(ex, 200, "audio/wav", wav(r));
                    return;
                }
            } else if (host.equals("img.ringtones.example") && path.endsWith(".png")) {
                // Any .png path gets one solid-colour square chosen by the path's hash, so a path
                // always yields the same image.
                send(ex, 200, "image/png", png(path.hashCode()));
                return;
            } else if (host.equals("web.ringtones.example")) {
                send(ex, 200, "text/html; charset=utf-8", web(path, q).getBytes(StandardCharsets.UTF_8));
                return;
            }
            System.out.println("stubserver: no route for " + host + path);
            send(ex, 404, "application/json", "{\"status\":404}".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"status\":500}".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- replies ----

    private JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /** {"status":0,"data":[...]} for a known array, else status 1 (so the app keeps its cache). */
    private JsonObject list(JsonElement data) {
        JsonObject o = status(data == null ? 1 : 0);
        o.add("data", data == null ? new JsonArray() : data);
        return o;
    }

    private JsonObject page(String name) {
        // A missing name looks up the empty key; an unknown page answers status 1 with empty data.
        JsonArray defined = catalogue.getAsJsonObject("page").getAsJsonArray(name == null ? "" : name);
        if (defined == null) {
            return list(null);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : defined) {
            items.add(pageItem(e.getAsJsonObject()));
        }
        JsonObject inner = new JsonObject();
        inner.add("data", items);
        JsonObject o = status(0);
        o.add("data", inner);
        return o;
    }

    /** A page item with every key PageItemDeserializer reads; data holds its categories, or the
     * ringtones of the list it names when it is preloaded (a preload 0 item pages through /v2/ringtones). */
    private JsonObject pageItem(JsonObject def) {
        JsonObject p = def.deepCopy();
        p.remove("categories");
        String name = str(def, "name", "");
        String style = str(def, "style", "2001");
        String sort = str(def, "sort", "hot");
        put(p, "name", name);
        put(p, "title", "");
        put(p, "sort", sort);
        put(p, "type", style);
        put(p, "section", "");
        put(p, "forward_type", "-1");
        if (!p.has("isforward")) p.addProperty("isforward", 1);
        if (!p.has("preload")) p.addProperty("preload", 1);
        if (!p.has("limit")) p.addProperty("limit", 0);
        if (!p.has("offset")) p.addProperty("offset", 0);
        if (!name.isEmpty()) put(p, "icon", IMG + "section/" + name + ".png");
        JsonArray data = new JsonArray();
        if (def.has("categories")) {
            for (JsonElement c : def.getAsJsonArray("categories")) {
                data.add(category(c.getAsString(), "1008".equals(style)));
            }
        } else if (!name.isEmpty() && p.get("preload").getAsInt() == 1) {
            List<JsonObject> all = sorted(inList(name), sort, name);
            int from = Math.min(p.get("offset").getAsInt(), all.size());
            int limit = p.get("limit").getAsInt();
            int to = limit > 0 ? Math.min(from + limit, all.size()) : all.size();
            for (JsonObject r : all.subList(from, to)) data.add(ringtoneJson(r));
        }
        p.add("data", data);
        return p;
    }

    private JsonObject category(String name, boolean withRingtones) {
        JsonObject c = catalogue.getAsJsonObject("categories").getAsJsonObject(name).deepCopy();
        c.addProperty("name", name);
        put(c, "sort", "hot");
        put(c, "icon", IMG + "category/" + name + ".png");
        if (withRingtones) {
            JsonArray rs = new JsonArray();
            List<JsonObject> all = sorted(inList(name), c.get("sort").getAsString(), name);
            for (JsonObject r : all.subList(0, Math.min(3, all.size()))) rs.add(ringtoneJson(r));
            c.add("ringtones", rs);
        }
        return c;
    }

    private JsonObject keywords() {
        JsonArray data = new JsonArray();
        for (JsonElement k : catalogue.getAsJsonArray("keywords")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", k.getAsString());
            o.addProperty("icon", IMG + "keyword/" + k.getAsString() + ".png");
            data.add(o);
        }
        return list(data);
    }

    /** One page of a ringtone list: page counts from 1, next_page is -1 on the last page. */
    private JsonObject paged(List<JsonObject> all, Map<String, String> q) {
        // Worked example: 30 ringtones, page=2 and limit=25 give from 25 and to 30, so next_page
        // is -1 and after is 30; a missing or unparsable page or limit falls back to 1 or 25.
        int page = Math.max(1, intOf(q.get("page"), 1));
        int limit = Math.max(1, intOf(q.get("limit"), 25));
        int from = Math.min((page - 1) * limit, all.size());
        int to = Math.min(from + limit, all.size());
        JsonArray data = new JsonArray();
        for (JsonObject r : all.subList(from, to)) data.add(ringtoneJson(r));
        JsonObject o = list(data);
        JsonObject info = new JsonObject();
        info.addProperty("total", all.size());
        o.add("info", info);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("next_page", to < all.size() ? page + 1 : -1);
        pagination.addProperty("after", to);
        o.add("pagination", pagination);
        return o;
    }

    /** A ringback tone's music id, for a catalogue ringtone marked is_crbt. */
    private JsonObject crbtInfo(String fullname) {
        JsonObject r = ringtone(fullname);
        if (r == null || r.get("is_crbt").getAsInt() != 1) {
            return status(1);
        }
        JsonObject data = new JsonObject();
        // The music id is 6 followed by the fullname padded to eight digits: fullname 42 gives
        // 600000042.
        data.addProperty("music_id", String.format("6%08d", r.get("fullname").getAsInt()));
        JsonObject o = status(0);
        o.add("data", data);
        return o;
    }

    /** A push message: its smart link (app:// for a topic or category, http for a web page),
     * title, id (unless the message is unnamed) and monitor, as a JSON string in forward_data; "Not Found" for an unknown id. */
    private JsonObject message(String id) {
        JsonObject m = id == null ? null : catalogue.getAsJsonObject("messages").getAsJsonObject(id);
        String forward = "Not Found";
        if (m != null) {
            String kind = m.get("forward").getAsString();
            String target = m.get("target").getAsString();
            JsonObject link = new JsonObject();
            if (kind.equals("web")) {
                link.addProperty("url", WEB + "list/" + target);
                link.addProperty("name", target);
            } else {
                JsonObject c = category(target, false);
                link.addProperty("url", "app://?forwardtypeinapp=" + kind + "&name=" + target + "&title=" + c.get("title").getAsString()
                        + "&cover=" + c.get("icon").getAsString() + "&description=" + str(c, "description", "") + "&sort=" + str(m, "sort", "1"));
                link.addProperty("name", c.get("title").getAsString());
            }
            if (!m.has("unnamed")) {
                link.addProperty("fullname", id);
            }
            link.add("monitor", catalogue.get("monitor"));
            forward = link.toString();
        }
        JsonObject item = new JsonObject();
        item.addProperty("forward_data", forward);
        JsonArray data = new JsonArray();
        data.add(item);
        return list(data);
    }

    /** A plain web page listing the ringtones of a list (/list/NAME) or matching a query (w). */
    private String web(String path, Map<String, String> q) {
        String w = q.get("w");
        String title = w != null ? w : path.substring(path.lastIndexOf('/') + 1);
        StringBuilder html = new StringBuilder("<html><head><title>").append(title).append("</title></head><body><h1>")
                .append(title).append("</h1><ul>");
        for (JsonObject r : sorted(w != null ? search(w, false) : inList(title), "hot", "")) {
            html.append("<li><a href=\"").append(AUDIO).append(r.get("fullname").getAsInt()).append(".wav\">")
                    .append(r.get("name").getAsString()).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /** The feedback web page, showing the app's parameters that the request carries. */
    private String feedback(Map<String, String> q) {
        StringBuilder html = new StringBuilder("<html><head><title>Feedback</title></head><body><h1>Feedback</h1><dl>");
        for (Map.Entry<String, String> e : q.entrySet()) {
            html.append("<dt>").append(e.getKey()).append("</dt><dd>").append(e.getValue()).append("</dd>");
        }
        return html.append("</dl></body></html>").toString();
    }

    // ---- catalogue queries ----

    private List<JsonObject> ringtones() {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : catalogue.getAsJsonArray("ringtones")) all.add(e.getAsJsonObject());
        return all;
    }

    private JsonObject ringtone(String fullname) {
        for (JsonObject r : ringtones()) {
            if (r.get("fullname").getAsString().equals(fullname)) return r;
        }
        return null;
    }

    private static List<String> tags(JsonObject r) {
        List<String> t = new ArrayList<String>();
        for (String s : str(r, "tags", "").split(",")) t.add(s.toLowerCase());
        return t;
    }

    /** The ringtones of a list: every one for no name or a name in lists_of_all, else those naming it in lists or tags. */
    private List<JsonObject> inList(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (name == null) return out;
        JsonPrimitive n = new JsonPrimitive(name);
        boolean everyone = name.isEmpty() || catalogue.getAsJsonArray("lists_of_all").contains(n);
        for (JsonObject r : ringtones()) {
            boolean listed = r.has("lists") && r.getAsJsonArray("lists").contains(n);
            if (everyone || listed || tags(r).contains(name.toLowerCase())) out.add(r);
        }
        return out;
    }

    /** Keyword search (iw=1) matches a tag or list exactly; a typed query matches name or tags. */
    private List<JsonObject> search(String query, boolean keyword) {
        String s = query == null ? "" : query.trim().toLowerCase();
        if (keyword) return inList(s);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : ringtones()) {
            if (!s.isEmpty() && (r.get("name").getAsString().toLowerCase().contains(s) || str(r, "tags", "").toLowerCase().contains(s))) out.add(r);
        }
        return out;
    }

    /** new: youngest first; hot: most played first; random: a shuffle fixed per list, so pages stay apart. */
    private List<JsonObject> sorted(List<JsonObject> list, String sort, String name) {
        if ("random".equals(sort)) {
            // The shuffle is seeded by the list name, so every request for the same list sees the
            // same order and its pages do not overlap.
            Collections.shuffle(list, new Random(name == null ? 0 : name.hashCode()));
        } else if ("hot".equals(sort)) {
            list.sort(Comparator.comparingInt((JsonObject r) -> r.get("hot").getAsInt()).reversed());
        } else {
            list.sort(Comparator.comparingInt((JsonObject r) -> r.get("age_hours").getAsInt()));
        }
        return list;
    }

    /** A ringtone as the app reads it (Ringtone.java): the audio url RC4-encrypted with the app's key,
     * created_utc from the catalogue age, cover and size computed. */
    private JsonObject ringtoneJson(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.remove("age_hours");
        o.remove("lists");
        int fullname = r.get("fullname").getAsInt();
        o.addProperty("url", RC4.encry_RC4_string(AUDIO + fullname + ".wav", AWUtils.RC4Key));
        o.addProperty("icon", IMG + "cover/" + fullname + ".png");
        // Timestamps count back from when this server started: age_hours 2 gives startSeconds
        // minus 7200.
        o.addProperty("created_utc", startSeconds - r.get("age_hours").getAsInt() * 3600L);
        // Matches the length of wav(): a 44-byte header plus 8000 one-byte samples per second, so
        // duration 3 gives 24044.
        o.addProperty("size", 44 + RATE * r.get("duration").getAsInt());
        return o;
    }

    // ---- generated media ----

    /** A WAV tone as long as the ringtone's duration, its pitch taken from the fullname. */
    static byte[] wav(JsonObject r) {
        int n = RATE * r.get("duration").getAsInt();
        // The pitch steps by 40 Hz over twelve values: fullname 13 gives 13 % 12 = 1, so 370 Hz.
        double hz = 330 + (r.get("fullname").getAsInt() % 12) * 40;
        byte[] b = new byte[44 + n];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            // Unsigned 8-bit samples centre on 128; amplitude 60 keeps them between 68 and 188.
            b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return b;
    }

    /** A 48x48 PNG of one solid colour taken from the seed. */
    static byte[] png(int seed) throws IOException {
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            // Each scanline opens with filter type 0 (none), as PNG requires.
            raw.write(0);
            for (int x = 0; x < size; x++) {
                // write() keeps only the low byte, so the seed's bits 16-23, 8-15 and 0-7 become
                // red, green and blue.
                raw.write(seed >> 16);
                raw.write(seed >> 8);
                raw.write(seed);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // Bit depth 8, colour type 2 (RGB); the three trailing zero bytes select deflate, the
        // standard filter method and no interlacing.
        chunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        // The CRC covers the chunk type and data but not the length, as PNG defines.
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- plumbing ----

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) ? o.get(key).getAsString() : def;
    }

    private static void put(JsonObject o, String key, String def) {
        if (!o.has(key)) o.addProperty(key, def);
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            // A pair with no '=' or an empty name is dropped; a value that fails to decode is kept
            // raw.
            if (i > 0) {
                try {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    q.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server alone: java stubserver.StubServer [port] (default: any free port). */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stubserver: listening on 127.0.0.1:" + s.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
    }
}
