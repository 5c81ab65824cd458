package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for YouTube's data API v3, the part the app calls (utility/youtube/GetVideoDetails,
 * api/GetYoutubeVideoDetailsModel): an HTTP server on loopback serving
 * <ul>
 * <li>GET playlistItems?part=snippet&maxResults=N&playlistId=UU...&pageToken=T: one page of a
 * channel's uploads (the "UU" playlist of channel "UC" + the same suffix), with nextPageToken,
 * prevPageToken and pageInfo.totalResults.</li>
 * <li>GET videos?part=contentDetails,snippet&id=a,b,c: items [{id, contentDetails{duration},
 * snippet{title, description}}] for the ids it knows, pageInfo.totalResults.</li>
 * </ul>
 * under baseUrl(). Any key is accepted. Channels and videos come from the "youtube" and "official"
 * parts of stubs/channels.json; it also tells the backend stand-in which channel a link points to.
 */
public class YouTubeStub {
    private static final Pattern CHANNEL_LINK = Pattern.compile("/channel/(UC[\\w-]+)");
    private static final Pattern USER_LINK = Pattern.compile("/user/([\\w.-]+)");
    private static final Pattern VIDEO_LINK = Pattern.compile("(?:[?&]v=|youtu\\.be/)([\\w-]{11})");

    /** Channels by id ("UC..."), each with id, user, title and its expanded "videos". */
    private final Map<String, JSONObject> channels = new LinkedHashMap<>();
    /** Every video of the data by id: {id, name, duration, channel (a "UC" id or absent)}. */
    private final Map<String, JSONObject> videos = new HashMap<>();
    private HttpServer server;
    /** Set by a test: the videos call answers 503, as YouTube does when it is down. */
    public volatile boolean videosDown;

    public YouTubeStub(JSONObject data) {
        JSONArray official = data.optJSONArray("official");
        for (int i = 0; official != null && i < official.length(); i++) {
            JSONArray list = videos(official.optJSONObject(i));
            for (int j = 0; j < list.length(); j++) {
                videos.put(list.optJSONObject(j).optString("id"), list.optJSONObject(j));
            }
        }
        JSONArray youtube = data.optJSONArray("youtube");
        for (int i = 0; youtube != null && i < youtube.length(); i++) {
            JSONObject channel = youtube.optJSONObject(i);
            JSONArray list = videos(channel);
            try {
                channels.put(channel.getString("id"), channel.put("videos", list));
                for (int j = 0; j < list.length(); j++) {
                    videos.put(list.optJSONObject(j).optString("id"), list.optJSONObject(j).put("channel", channel.getString("id")));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * The videos of a data entry as objects {id, name, duration}: its "videos" ([id, name,
     * duration] arrays), or, for "generate": n, n videos numbered from 1 whose id is "prefix" padded
     * with the number to 11 characters and whose name is the entry's name or title and the number.
     */
    static JSONArray videos(JSONObject entry) {
        JSONArray result = new JSONArray();
        try {
            JSONArray list = entry.optJSONArray("videos");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONArray v = list.getJSONArray(i);
                result.put(new JSONObject().put("id", v.getString(0)).put("name", v.getString(1)).put("duration", v.getString(2)));
            }
            String prefix = entry.optString("prefix");
            String title = entry.optString("name", entry.optString("title"));
            for (int n = 1; n <= entry.optInt("generate"); n++) {
                String number = String.valueOf(n);
                while (prefix.length() + number.length() < 11) {
                    number = "0" + number;
                }
                result.put(new JSONObject().put("id", prefix + number).put("name", title + " #" + n)
                        .put("duration", "PT" + (1 + n * 7 % 12) + "M" + (n * 13 % 60) + "S"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /** Seconds of an ISO-8601 duration "PT#H#M#S". */
    static int seconds(String duration) {
        Matcher m = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(duration);
        if (!m.matches()) {
            return 0;
        }
        int total = 0;
        for (int g = 1; g <= 3; g++) {
            total = total * 60 + (m.group(g) == null ? 0 : Integer.parseInt(m.group(g)));
        }
        return total;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/youtube/v3/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Where the thumbnail of a video or channel is; nothing is served there, so the app shows its placeholder. */
    String thumbnail(String id) {
        return "http://127.0.0.1:" + port() + "/vi/" + id + "/default.jpg";
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/youtube/v3/";
    }

    /** The video with that id: {id, name, duration, channel?}, or null when YouTube has none. */
    public JSONObject video(String id) {
        return id == null ? null : videos.get(id);
    }

    /** The channel with that id: {id, user, title, videos}, or null. */
    public JSONObject channel(String id) {
        return id == null ? null : channels.get(id);
    }

    /**
     * The "UC..." id of the channel a link points to: a /channel/UC... link, a /user/NAME link or
     * the channel that uploaded the video of a watch?v= or youtu.be link; null when unknown.
     */
    public String channelIdOf(String link) {
        if (link == null) {
            return null;
        }
        Matcher m = CHANNEL_LINK.matcher(link);
        if (m.find()) {
            return channels.containsKey(m.group(1)) ? m.group(1) : null;
        }
        m = USER_LINK.matcher(link);
        if (m.find()) {
            for (JSONObject channel : channels.values()) {
                if (channel.optString("user").equalsIgnoreCase(m.group(1))) {
                    return channel.optString("id");
                }
            }
            return null;
        }
        JSONObject video = video(videoIdOf(link));
        return video == null ? null : video.optString("channel", null);
    }

    /** The video id of a watch?v= or youtu.be link, or null. */
    public static String videoIdOf(String link) {
        Matcher m = VIDEO_LINK.matcher(link == null ? "" : link);
        return m.find() ? m.group(1) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject query = query(exchange.getRequestURI().getRawQuery());
            JSONObject reply = path.endsWith("/playlistItems") ? playlistItems(query)
                    : path.endsWith("/videos") ? (videosDown ? error(503, "backendError") : videoList(query)) : error(404, "Not found: " + path);
            send(exchange, reply.has("error") ? reply.getJSONObject("error").getInt("code") : 200, reply);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A URL-encoded query as an object of strings. */
    static JSONObject query(String raw) throws JSONException, UnsupportedEncodingException {
        JSONObject query = new JSONObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** Sends reply as JSON with that status, or nothing with 404 when reply is null. */
    static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] body = (reply == null ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * YouTube's error object also holds an errors list with a reason; here there is only code and
     * message, and the reason goes in message.
     */
    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    /** A page of an uploads playlist; page tokens are "CP" + the offset of the page. */
    private JSONObject playlistItems(JSONObject query) throws JSONException {
        String playlist = query.optString("playlistId");
        JSONObject channel = !playlist.startsWith("UU") ? null : channels.get("UC" + playlist.substring(2));
        if (channel == null) {
            return error(404, "playlistNotFound");
        }
        JSONArray list = channel.getJSONArray("videos");
        int max = Math.max(0, Math.min(50, query.optInt("maxResults", 5)));
        // YouTube's page tokens are opaque strings; only tokens of the "CP" + offset form are
        // understood here.
        String token = query.optString("pageToken");
        int start;
        try {
            start = token.isEmpty() ? 0 : Integer.parseInt(token.substring(2));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return error(400, "invalidPageToken");
        }
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(list.length(), start + max); i++) {
            JSONObject video = list.getJSONObject(i);
            // Snippet and contentDetails are always sent, whatever part asks for; YouTube sends
            // only the parts named.
            items.put(new JSONObject().put("kind", "youtube#playlistItem").put("snippet", new JSONObject()
                    .put("title", video.getString("name"))
                    .put("channelId", channel.getString("id"))
                    .put("channelTitle", channel.getString("title"))
                    .put("playlistId", playlist)
                    .put("position", i)
                    .put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", thumbnail(video.getString("id")))))
                    .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id"))))
                    .put("contentDetails", new JSONObject().put("videoId", video.getString("id"))));
        }
        JSONObject reply = new JSONObject().put("kind", "youtube#playlistItemListResponse").put("items", items)
                .put("pageInfo", new JSONObject().put("totalResults", list.length()).put("resultsPerPage", max));
        if (start + max < list.length()) {
            reply.put("nextPageToken", "CP" + (start + max));
        }
        if (start > 0) {
            reply.put("prevPageToken", "CP" + Math.max(0, start - max));
        }
        return reply;
    }

    /** The known videos among the comma-separated ids, in the order asked. */
    private JSONObject videoList(JSONObject query) throws JSONException {
        // Without part this answers items with just kind and id; YouTube requires part and answers
        // 400.
        String part = query.optString("part");
        JSONArray items = new JSONArray();
        for (String id : query.optString("id").split(",")) {
            JSONObject video = videos.get(id.trim());
            if (video == null) {
                continue;
            }
            JSONObject item = new JSONObject().put("kind", "youtube#video").put("id", video.getString("id"));
            if (part.contains("contentDetails")) {
                item.put("contentDetails", new JSONObject().put("duration", video.getString("duration")));
            }
            if (part.contains("snippet")) {
                // The description is always empty, and the snippet lacks the thumbnails and
                // channel fields that YouTube sends.
                item.put("snippet", new JSONObject().put("title", video.getString("name")).put("description", ""));
            }
            items.put(item);
        }
        return new JSONObject().put("kind", "youtube#videoListResponse").put("items", items)
                .put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", items.length()));
    }
}
