/*
 * Answers every service from one loopback server, so the app's addresses must point here. Its
 * replies carry only the fields built from the data file, and an exception inside a handler
 * becomes a 500 reply with the exception text.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app calls, which cannot be had here: the activation API, the IPTV
 * portal (player_api and stream addresses), the update server, the public-IP and IP-location
 * services, the weather service and the user-info collector. It answers on loopback from the data
 * file stubs/portal-data.json and logs each request ("METHOD path") in requests.
 * Run alone: java -cp target/classes:ANDROID_ALL_JAR portal.PortalServer [port] [data file]
 */
public class PortalServer {
    public final JSONObject data;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> userInfo = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpServer server;

    public PortalServer(int port, String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString(), null);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PortalServer portal = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/portal-data.json");
        System.out.println("portal stand-in on http://127.0.0.1:" + portal.port());
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        requests.add(ex.getRequestMethod() + " " + path);
        String[] parts = path.substring(1).split("/");
        if (path.equals("/api/activation")) {
            send(ex, 200, activate(new JSONObject(body)).toString(), null);
        } else if (path.equals("/player_api.php")) {
            Map<String, String> form = form(body);
            send(ex, 200, playerApi(form.get("username"), form.get("password"), form.get("action"), form).toString(), null);
        } else if (parts[0].equals("update")) {
            String latest = data.getString("latest_version");
            send(ex, 200, latest.equals(parts.length > 1 ? parts[1] : "") ? "[]"
                    : new JSONObject().put("file", base(ex) + "/apk/fliptv-" + latest + ".apk").toString(), null);
        } else if (parts[0].equals("apk")) {
            send(ex, 200, "APK " + path + " (stand-in bytes, not an Android package)", null);
        } else if (path.equals("/ip")) {
            // Replies with the caller's socket address, which on this loopback server is the local
            // address, whereas a public-IP service reports the caller's public address.
            send(ex, 200, ex.getRemoteAddress().getAddress().getHostAddress(), null);
        } else if (parts[0].equals("iplocation") && parts.length > 1) {
            JSONObject place = find(data.getJSONArray("places"), "ip", parts[1]);
            send(ex, place == null ? 404 : 200, place == null ? "{\"status\":\"fail\"}"
                    : new JSONObject().put("lat", place.get("lat")).put("lon", place.get("lon")).toString(), null);
        } else if (path.equals("/weather")) {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (!data.getString("appid").equals(q.get("APPID"))) {
                send(ex, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}", null);
            } else {
                send(ex, 200, weather(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))).toString(), null);
            }
        } else if (path.equals("/userinfo")) {
            userInfo.add(form(body));
            send(ex, 200, "ok", null);
        } else {
            stream(ex, parts);
        }
    }

    private JSONObject activate(JSONObject request) throws Exception {
        JSONObject api = data.getJSONObject("api");
        if (!api.getString("username").equals(request.optString("api_username"))
                || !api.getString("password").equals(request.optString("api_password"))) {
            return new JSONObject().put("result", "failed").put("message", "Invalid API credentials");
        }
        JSONObject login = data.getJSONObject("codes").optJSONObject(request.optString("activation_code"));
        if (login == null) {
            return new JSONObject().put("result", "failed").put("message", "Invalid activation code");
        }
        return new JSONObject().put("result", "success").put("logindetails", login);
    }

    /** The account for these credentials, or null. */
    private JSONObject account(String user, String pass) throws Exception {
        JSONObject account = user == null ? null : data.getJSONObject("accounts").optJSONObject(user);
        return account != null && account.getString("password").equals(pass) ? account : null;
    }

    private boolean active(JSONObject account) throws Exception {
        return account != null && account.getLong("exp_date") * 1000 > System.currentTimeMillis();
    }

    private Object playerApi(String user, String pass, String action, Map<String, String> form) throws Exception {
        JSONObject account = account(user, pass);
        if (account == null) {
            return new JSONObject().put("user_info", new JSONObject().put("auth", 0));
        }
        if (action == null) {
            return new JSONObject().put("user_info", new JSONObject().put("auth", 1).put("username", user)
                    .put("status", active(account) ? "Active" : "Expired").put("exp_date", account.getString("exp_date")));
        }
        if (!active(account)) {
            return new JSONObject().put("user_info", new JSONObject().put("auth", 1).put("status", "Expired"));
        }
        switch (action) {
            case "get_live_categories":
            case "get_live_streams":
            case "get_vod_categories":
            case "get_series_categories":
                return data.getJSONArray(action.substring(4));
            case "get_vod_streams":
                return without(data.getJSONArray("vod_streams"), "info");
            case "get_series":
                return without(data.getJSONArray("series"), "seasons");
            case "get_vod_info": {
                JSONObject movie = find(data.getJSONArray("vod_streams"), "stream_id", form.get("vod_id"));
                if (movie == null) {
                    return new JSONObject().put("info", new JSONArray());
                }
                return new JSONObject().put("info", movie.getJSONObject("info")).put("movie_data", new JSONObject()
                        .put("stream_id", movie.get("stream_id")).put("name", movie.get("name"))
                        .put("container_extension", movie.get("container_extension")));
            }
            case "get_series_info": {
                JSONObject series = find(data.getJSONArray("series"), "series_id", form.get("series_id"));
                if (series == null) {
                    return new JSONObject().put("info", new JSONObject());
                }
                return new JSONObject().put("info", new JSONObject().put("name", series.get("name")).put("cover", series.get("cover")))
                        .put("episodes", series.getJSONObject("seasons"));
            }
            case "get_short_epg":
            case "get_simple_data_table":
                return new JSONObject().put("epg_listings", epg(form.get("stream_id"), action.equals("get_short_epg")));
            default:
                return new JSONArray();
        }
    }

    /**
     * The stream's programmes, placed around the current hour. The short EPG holds what is on now
     * and later; the full table marks ended programmes inside the channel's archive days.
     */
    private JSONArray epg(String streamId, boolean upcomingOnly) throws Exception {
        JSONArray result = new JSONArray();
        JSONObject channel = find(data.getJSONArray("live_streams"), "stream_id", streamId);
        JSONArray programmes = data.getJSONObject("epg").optJSONArray(streamId);
        if (channel == null || programmes == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        long hour = now - now % 3600000L;
        long archiveFrom = now - channel.getLong("tv_archive_duration") * 24 * 3600000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (int i = 0; i < programmes.length(); i++) {
            JSONObject p = programmes.getJSONObject(i);
            long start = hour + p.getLong("start_hours") * 3600000L;
            long end = start + p.getLong("minutes") * 60000L;
            if (upcomingOnly && end <= now) {
                continue;
            }
            boolean archived = channel.getString("tv_archive").equals("1") && end <= now && start >= archiveFrom;
            result.put(new JSONObject()
                    .put("title", Base64.getEncoder().encodeToString(p.getString("title").getBytes(StandardCharsets.UTF_8)))
                    .put("description", p.getString("description"))
                    .put("start", format.format(start)).put("end", format.format(end))
                    .put("has_archive", archived ? "1" : "0"));
        }
        return result;
    }

    /** OpenWeatherMap's current-weather shape for the place nearest to lat/lon. */
    private JSONObject weather(double lat, double lon) throws Exception {
        // Unlike OpenWeatherMap, which reports on the coordinates given, this picks the listed
        // place nearest by squared degree distance and fills only the fields shown below.
        JSONArray places = data.getJSONArray("places");
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double d = Math.pow(p.getDouble("lat") - lat, 2) + Math.pow(p.getDouble("lon") - lon, 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return new JSONObject()
                .put("coord", new JSONObject().put("lat", best.get("lat")).put("lon", best.get("lon")))
                .put("weather", new JSONArray().put(new JSONObject().put("main", best.get("weather")).put("icon", best.get("icon"))))
                .put("main", new JSONObject().put("temp", best.get("temp")).put("temp_min", best.get("temp_min")).put("temp_max", best.get("temp_max")))
                .put("name", best.get("name")).put("sys", new JSONObject().put("country", best.get("country")));
    }

    /**
     * Stream addresses: live user/pass/id, movie|series/user/pass/id.ext and
     * timeshift/user/pass/minutes/yyyy-MM-dd:HH-mm/id.ts. Refused credentials get 403, unknown
     * streams 404; the length goes out as X-Content-Duration in seconds.
     */
    private void stream(HttpExchange ex, String[] parts) throws Exception {
        String kind = parts.length == 3 ? "live" : parts[0];
        int at = kind.equals("live") ? 0 : 1;
        if (parts.length < at + 3 || !active(account(parts[at], parts[at + 1]))) {
            send(ex, 403, "forbidden", null);
            return;
        }
        String file = parts[parts.length - 1];
        String id = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        String ext = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1) : "";
        Long seconds = null;
        JSONObject item;
        if (kind.equals("live")) {
            item = find(data.getJSONArray("live_streams"), "stream_id", id);
        } else if (kind.equals("movie")) {
            item = find(data.getJSONArray("vod_streams"), "stream_id", id);
            if (item != null && item.getString("container_extension").equals(ext)) {
                seconds = item.getJSONObject("info").getLong("duration_secs");
            } else {
                item = null;
            }
        } else if (kind.equals("series")) {
            item = episode(id, ext);
            seconds = item == null ? null : item.getLong("duration_secs");
        } else if (kind.equals("timeshift") && parts.length == 6) {
            item = find(data.getJSONArray("live_streams"), "stream_id", id);
            if (item != null && item.getString("tv_archive").equals("1")) {
                seconds = Long.parseLong(parts[3]) * 60;
            } else {
                item = null;
            }
        } else {
            item = null;
        }
        if (item == null) {
            send(ex, 404, "no such stream", null);
        } else {
            send(ex, 200, "stream " + id, seconds);
        }
    }

    private JSONObject episode(String id, String ext) throws Exception {
        JSONArray series = data.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject seasons = series.getJSONObject(i).getJSONObject("seasons");
            for (Iterator<String> keys = seasons.keys(); keys.hasNext(); ) {
                JSONObject e = find(seasons.getJSONArray(keys.next()), "id", id);
                if (e != null && e.getString("container_extension").equals(ext)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray without(JSONArray array, String key) throws Exception {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = new JSONObject(array.getJSONObject(i).toString());
            item.remove(key);
            copy.put(item);
        }
        return copy;
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> form(String encoded) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String body, Long seconds) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (seconds != null) {
            ex.getResponseHeaders().set("X-Content-Duration", String.valueOf(seconds));
        }
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
