package stubs;

import com.brarovex.videotray.utility.network.ResultCodeValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the app's backend (SERVER.md section 2): an HTTP server on loopback answering
 * POST /api/NAME with a JSON body, and GET /api/getListAuthModel with a query, the way the app's
 * api classes (utility/api) expect. It keeps phones, TV devices, pairings, nicknames and photos,
 * each device's customized channels with their videos (channel 31, the favourites, from the start)
 * and a log of what was sent to each device, all in memory; official channels come from the
 * "official" part of stubs/channels.json and YouTube links are resolved through the YouTube
 * stand-in. Replies carry result_code "00000" on success, another code on failure. When a
 * customized channel changes, the other phones paired with the device hear it over PubNub.
 */
public class BackendStub {
    static final String WRONG_PAIRING_CODE = "05001";
    static final String UNKNOWN_CHANNEL = "05002";
    static final String CHANNEL_NUMBER_TAKEN = "05003";
    static final String UNKNOWN_YOUTUBE_LINK = "05004";
    static final String NOT_PAIRED = "05005";
    static final String FAVORITES_FIXED = "05007";
    static final String BAD_PARAMETER = "05008";
    static final String NOT_CHANGED = "05022";
    static final int FAVORITES = 31;

    /** The agreement version the server has; a phone that sends a lower one is told to update. */
    public volatile int agreementVersion = 1;
    /** Replies a test puts in place of a call's own, by call name; the call itself still runs. */
    public final Map<String, JSONObject> replies = new ConcurrentHashMap<>();

    private final PubNubStub pubnub;
    private final YouTubeStub youtube;
    private final String officialUpdatedAt;
    private final List<JSONObject> official = new ArrayList<>();
    /** Phones by uuid: {my_nickname?, big_head_photo?}. */
    private final Map<String, JSONObject> phones = new LinkedHashMap<>();
    private final Map<String, TvDevice> devices = new LinkedHashMap<>();
    /** Phones paired with each device, in pairing order. */
    private final Map<String, List<String>> pairings = new LinkedHashMap<>();
    /** Customized channels of each device by number; a channel holds its videos in "videos". */
    private final Map<String, TreeMap<Integer, JSONObject>> channels = new LinkedHashMap<>();
    private final Map<String, JSONArray> messages = new LinkedHashMap<>();
    private HttpServer server;

    /** A failed call, answered with its result code. */
    private static class Failure extends Exception {
        Failure(String code) {
            super(code);
        }
    }

    public BackendStub(PubNubStub pubnub, YouTubeStub youtube, JSONObject data) {
        this.pubnub = pubnub;
        this.youtube = youtube;
        officialUpdatedAt = data.optString("updated_at");
        JSONArray list = data.optJSONArray("official");
        for (int i = 0; list != null && i < list.length(); i++) {
            official.add(list.optJSONObject(i));
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a TV device; it starts with the favourites channel and no pairing. */
    public synchronized void addDevice(TvDevice device) {
        devices.put(device.uuid, device);
        pairings.put(device.uuid, new ArrayList<String>());
        TreeMap<Integer, JSONObject> own = new TreeMap<>();
        own.put(FAVORITES, channel(FAVORITES, "My Favorite", "Videos you keep", "Y", 1, ""));
        channels.put(device.uuid, own);
        messages.put(device.uuid, new JSONArray());
    }

    public synchronized List<String> pairedPhones(String deviceUuid) {
        List<String> phonesOfDevice = pairings.get(deviceUuid);
        return phonesOfDevice == null ? new ArrayList<String>() : new ArrayList<>(phonesOfDevice);
    }

    /** Pairs a phone with a device as pairWithDevice does, so a test can start paired. */
    public synchronized void pair(String phoneUuid, String deviceUuid) {
        phone(phoneUuid);
        pairings.get(deviceUuid).remove(phoneUuid);
        pairings.get(deviceUuid).add(phoneUuid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject reply;
        try {
            JSONObject in = "GET".equals(exchange.getRequestMethod())
                    ? YouTubeStub.query(exchange.getRequestURI().getRawQuery()) : new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                try {
                    reply = call(name, in);
                } catch (Failure f) {
                    reply = new JSONObject().put("result_code", f.getMessage());
                }
            }
        } catch (JSONException e) {
            reply = null;
        }
        YouTubeStub.send(exchange, 200, replies.getOrDefault(name, reply));
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "{}";
    }

    /** Runs one call; null for an unknown name or a query that does not fit (answered 404). */
    private JSONObject call(String name, JSONObject in) throws JSONException, Failure {
        switch (name) {
            case "version": return version(in);
            case "getDeviceList": return deviceList(in);
            case "pairWithDevice": return pairWithDevice(in);
            case "unpairWithDevice": return unpairWithDevice(in);
            case "getOfficialChannelList": return officialChannels(in);
            case "getListAuthModel": return listAuthModel(in);
            case "getCustomizedChannelList": return customChannels(in);
            case "getVideoListByCustomizedChannel": return customChannelVideos(in);
            case "createCustomizedChannel": return createChannel(in);
            case "editCustomizedChannel": return editChannel(in);
            case "delCustomizedChannel": return deleteChannel(in);
            case "addVideoInCustomizedChannel": return addVideo(in);
            case "delVideoInCustomizedChannel": return deleteVideos(in);
            case "getDeviceMessage": return ok().put("message_list", messages.get(paired(in).uuid));
            case "modifyNickname": return profile(in, "my_nickname");
            case "setBigHeadPhoto": return profile(in, "big_head_photo");
            default: return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result_code", ResultCodeValue.Success.getCode());
    }

    private JSONObject phone(String uuid) {
        return phones.computeIfAbsent(uuid, u -> new JSONObject());
    }

    /** Fails the call with code unless ok. */
    private static void check(boolean ok, String code) throws Failure {
        if (!ok) {
            throw new Failure(code);
        }
    }

    private static String required(JSONObject in, String key) throws Failure {
        String value = in.optString(key);
        check(!value.isEmpty(), BAD_PARAMETER);
        return value;
    }

    private static int number(JSONObject in, String key) throws Failure {
        try {
            return Integer.parseInt(required(in, key).trim());
        } catch (NumberFormatException e) {
            throw new Failure(BAD_PARAMETER);
        }
    }

    private TvDevice device(String uuid) throws Failure {
        TvDevice device = devices.get(uuid);
        check(device != null, NOT_PAIRED);
        return device;
    }

    /** The device of device_uuid, when my_uuid is paired with it. */
    private TvDevice paired(JSONObject in) throws Failure {
        TvDevice device = device(in.optString("device_uuid"));
        check(pairings.get(device.uuid).contains(in.optString("my_uuid")), NOT_PAIRED);
        return device;
    }

    private JSONObject version(JSONObject in) throws JSONException {
        int latest = agreementVersion;
        if (in.optInt("version") >= latest) {
            return ok();
        }
        return new JSONObject().put("result_code", ResultCodeValue.HasNewVersion.getCode()).put("latest_version", latest)
                .put("agreement_url", "agreement_v" + latest + "_" + in.optString("language", "en") + ".html");
    }

    private JSONObject deviceList(JSONObject in) throws JSONException, Failure {
        String uuid = required(in, "uuid");
        JSONObject phone = phone(uuid);
        JSONArray list = new JSONArray();
        for (TvDevice device : devices.values()) {
            if (pairings.get(device.uuid).contains(uuid)) {
                list.put(new JSONObject().put("device_uuid", device.uuid).put("device_name", device.name)
                        .put("device_type", device.type).put("device_country_code", device.country));
            }
        }
        return ok().put("my_nickname", phone.opt("my_nickname")).put("big_head_photo", phone.opt("big_head_photo"))
                .put("device_list", list);
    }

    private JSONObject pairWithDevice(JSONObject in) throws JSONException, Failure {
        String phone = required(in, "my_uuid");
        for (TvDevice device : devices.values()) {
            if (device.pairingCode.equals(in.optString("pairing_code"))) {
                pair(phone, device.uuid);
                return ok();
            }
        }
        throw new Failure(WRONG_PAIRING_CODE);
    }

    /** Unpairs and tells the device which phone left. */
    private JSONObject unpairWithDevice(JSONObject in) throws JSONException, Failure {
        String phone = in.optString("my_uuid");
        TvDevice device = device(in.optString("unlink_uuid"));
        check(pairings.get(device.uuid).remove(phone), NOT_PAIRED);
        pubnub.publish(device.uuid, new JSONObject().put("action", "UnpairWithDevice").put("uuid", phone));
        return ok();
    }

    /** The device country's official channels with their first 20 videos, unless nothing changed. */
    private JSONObject officialChannels(JSONObject in) throws JSONException, Failure {
        TvDevice device = device(in.optString("uuid"));
        String since = in.optString("max_updated_at");
        check(since.isEmpty() || since.compareTo(officialUpdatedAt) < 0, NOT_CHANGED);
        String country = in.optString("country_code", device.country);
        JSONArray list = new JSONArray();
        for (JSONObject entry : official) {
            if (!entry.optString("country").equalsIgnoreCase(country)) {
                continue;
            }
            JSONArray all = YouTubeStub.videos(entry);
            JSONArray videos = new JSONArray();
            for (int i = 0; i < Math.min(20, all.length()); i++) {
                String id = all.getJSONObject(i).getString("id");
                videos.put(new JSONObject().put("video_id", id).put("download_url", watchUrl(id))
                        .put("name", all.getJSONObject(i).getString("name")).put("thumbnail", youtube.thumbnail(id)));
            }
            JSONObject channel = new JSONObject();
            for (String key : new String[]{"channel_no", "channel_code", "category", "name", "introduction",
                    "channel_category", "sort_order"}) {
                channel.put(key, entry.opt(key));
            }
            list.put(channel.put("total_amount", all.length()).put("channel_thumbnail", "").put("video_list", videos));
        }
        return ok().put("max_updated_at", officialUpdatedAt).put("channel_list", list);
    }

    private static String watchUrl(String videoId) {
        return "https://www.youtube.com/watch?v=" + videoId;
    }

    /**
     * A page of an official channel's videos by channel_code (typeid): count videos from the
     * 1-based start, in list order for sort 1 and newest first for sort 4. No result_code here.
     */
    private JSONObject listAuthModel(JSONObject in) throws JSONException {
        for (JSONObject entry : official) {
            if (entry.optString("channel_code").equals(in.optString("typeid"))) {
                JSONArray all = YouTubeStub.videos(entry);
                boolean newestFirst = in.optInt("sort", 1) == 4;
                int start = Math.max(1, in.optInt("start", 1));
                JSONArray page = new JSONArray();
                for (int i = start - 1; i < Math.min(all.length(), start - 1 + in.optInt("count", 20)); i++) {
                    JSONObject video = all.getJSONObject(newestFirst ? all.length() - 1 - i : i);
                    page.put(new JSONObject().put("CategoryName", entry.optString("channel_category"))
                            .put("videoid", video.getString("id")).put("downloadUrl", watchUrl(video.getString("id")))
                            .put("name", video.getString("name")).put("thumbnail", youtube.thumbnail(video.getString("id")))
                            .put("description1", String.valueOf(YouTubeStub.seconds(video.getString("duration")))));
                }
                return new JSONObject().put("GetVideosListRsp", new JSONObject().put("totalVideosCount", all.length())
                        .put("VideosList", new JSONObject().put("Video", page)));
            }
        }
        return null;
    }

    private static JSONObject channel(int no, String name, String description, String isDefault, int type,
                                      String youtubeChannelId) {
        try {
            return new JSONObject().put("channel_no", no).put("name", name).put("description", description)
                    .put("default", isDefault).put("channel_type", String.valueOf(type))
                    .put("youtube_channel_id", youtubeChannelId).put("thumbnail", "").put("videos", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's channel of that number. */
    private JSONObject channelOf(TvDevice device, int no) throws Failure {
        JSONObject channel = channels.get(device.uuid).get(no);
        check(channel != null, UNKNOWN_CHANNEL);
        return channel;
    }

    /** The device's channels; a YouTube channel counts its uploads and lists no videos of its own. */
    private JSONObject customChannels(JSONObject in) throws JSONException, Failure {
        JSONArray list = new JSONArray();
        for (JSONObject channel : channels.get(device(in.optString("uuid")).uuid).values()) {
            JSONObject item = new JSONObject(channel.toString());
            JSONArray videos = (JSONArray) item.remove("videos");
            JSONObject uploads = youtube.channel(channel.optString("youtube_channel_id"));
            if (uploads != null) {
                item.put("total_amount", uploads.getJSONArray("videos").length()).put("video_list", new JSONArray());
            } else {
                item.put("total_amount", videos.length()).put("video_list", videos);
            }
            list.put(item);
        }
        return ok().put("customize_channel_list", list);
    }

    /** A channel's videos keyed "id"; sort_order 1 in the order added, otherwise newest first. */
    private JSONObject customChannelVideos(JSONObject in) throws JSONException, Failure {
        JSONArray videos = channelOf(device(in.optString("uuid")), number(in, "channel_no")).getJSONArray("videos");
        boolean added = in.optInt("sort_order", 2) == 1;
        JSONArray list = new JSONArray();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = new JSONObject(videos.getJSONObject(added ? i : videos.length() - 1 - i).toString());
            list.put(video.put("id", video.remove("video_id")));
        }
        return ok().put("video_list", list);
    }

    /**
     * A plain channel (type 1) or one following a YouTube channel (type 2, found from youtube_url
     * and named after it when no name is given); answers the number and the video of a watch link.
     */
    private JSONObject createChannel(JSONObject in) throws JSONException, Failure {
        TvDevice device = paired(in);
        int no = number(in, "channel_no");
        check(no > 0, BAD_PARAMETER);
        check(!channels.get(device.uuid).containsKey(no), CHANNEL_NUMBER_TAKEN);
        int type = in.optInt("channel_type", 1);
        String link = in.optString("youtube_url");
        String name = in.optString("name");
        String youtubeChannelId = "";
        if (type == 2) {
            youtubeChannelId = youtube.channelIdOf(link);
            check(youtubeChannelId != null, UNKNOWN_YOUTUBE_LINK);
            name = name.isEmpty() ? youtube.channel(youtubeChannelId).getString("title") : name;
        }
        channels.get(device.uuid).put(no, channel(no, name, in.optString("description"), "N", type, youtubeChannelId)
                .put("thumbnail", type == 2 ? youtube.thumbnail(youtubeChannelId) : ""));
        log(device, "Created channel " + no + " " + name, true, no);
        tellOthers(device, in, new JSONObject().put("action", "createCustomizedChannel").put("channel_no", no));
        String videoId = type == 2 ? YouTubeStub.videoIdOf(link) : null;
        return ok().put("channel_no", no).put("video_id", videoId == null ? "" : videoId);
    }

    /** Renames and may renumber a channel; the favourites stay as they are. */
    private JSONObject editChannel(JSONObject in) throws JSONException, Failure {
        TvDevice device = paired(in);
        int old = number(in, "old_channel_no");
        int no = number(in, "channel_no");
        JSONObject channel = channelOf(device, old);
        check(old != FAVORITES, FAVORITES_FIXED);
        check(no > 0, BAD_PARAMETER);
        check(no == old || !channels.get(device.uuid).containsKey(no), CHANNEL_NUMBER_TAKEN);
        if (in.has("name")) {
            channel.put("name", in.getString("name"));
        }
        if (in.has("description")) {
            channel.put("description", in.getString("description"));
        }
        channels.get(device.uuid).remove(old);
        channels.get(device.uuid).put(no, channel.put("channel_no", no));
        JSONObject message = new JSONObject().put("action", "editCustomizedChannel").put("channel_no", no);
        tellOthers(device, in, no == old ? message : message.put("old_channel_no", old));
        return ok();
    }

    private JSONObject deleteChannel(JSONObject in) throws JSONException, Failure {
        TvDevice device = paired(in);
        int no = number(in, "channel_no");
        channelOf(device, no);
        check(no != FAVORITES, FAVORITES_FIXED);
        channels.get(device.uuid).remove(no);
        tellOthers(device, in, new JSONObject().put("action", "delCustomizedChannel").put("channel_no", no));
        return ok();
    }

    /**
     * Adds a YouTube video (youtube_video_id, else the one in video_link) to channel_no, or to the
     * favourites without one; a video already there stays once. Logged when via_message is 1.
     */
    private JSONObject addVideo(JSONObject in) throws JSONException, Failure {
        TvDevice device = paired(in);
        int no = in.has("channel_no") ? number(in, "channel_no") : FAVORITES;
        String videoId = in.optString("youtube_video_id", YouTubeStub.videoIdOf(in.optString("video_link")));
        JSONObject video = youtube.video(videoId);
        boolean logged = in.optInt("via_message") == 1;
        JSONObject channel = channels.get(device.uuid).get(no);
        if (channel == null || video == null) {
            if (logged) {
                log(device, in.optString("video_link"), false, no == FAVORITES ? 0 : no);
            }
            throw new Failure(channel == null ? UNKNOWN_CHANNEL : UNKNOWN_YOUTUBE_LINK);
        }
        JSONArray videos = channel.getJSONArray("videos");
        if (indexOf(videos, videoId) < 0) {
            videos.put(new JSONObject().put("video_id", videoId).put("download_url", watchUrl(videoId))
                    .put("name", video.getString("name")).put("thumbnail", youtube.thumbnail(videoId))
                    .put("seconds_long", String.valueOf(YouTubeStub.seconds(video.getString("duration")))));
        }
        if (logged) {
            log(device, in.optString("video_link"), true, no == FAVORITES ? 0 : no);
        }
        tellOthers(device, in, new JSONObject().put("action", "addVideoInCustomizedChannel").put("channel_no", no));
        return ok().put("video_id", videoId);
    }

    private static int indexOf(JSONArray videos, String videoId) {
        for (int i = 0; i < videos.length(); i++) {
            if (videos.optJSONObject(i).optString("video_id").equals(videoId)) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the videos of video_list [{video_id}] from the channel; ids not in it are passed over. */
    private JSONObject deleteVideos(JSONObject in) throws JSONException, Failure {
        TvDevice device = paired(in);
        int no = number(in, "channel_no");
        JSONArray videos = channelOf(device, no).getJSONArray("videos");
        JSONArray gone = in.optJSONArray("video_list");
        for (int i = 0; gone != null && i < gone.length(); i++) {
            int at = indexOf(videos, gone.getJSONObject(i).optString("video_id"));
            if (at >= 0) {
                videos.remove(at);
            }
        }
        tellOthers(device, in, new JSONObject().put("action", "delVideoInCustomizedChannel").put("channel_no", no));
        return ok();
    }

    /** Sets (or with "" removes) a phone's nickname or photo, read back by getDeviceList. */
    private JSONObject profile(JSONObject in, String key) throws JSONException, Failure {
        String value = in.optString(key);
        phone(required(in, "my_uuid")).put(key, value.isEmpty() ? null : value);
        return ok().put(key, value);
    }

    /** Adds to the device's message log: what was sent, "1" if it was saved else "0", the channel. */
    private void log(TvDevice device, String sent, boolean saved, int channelNo) throws JSONException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        messages.get(device.uuid).put(new JSONObject().put("timestamp", utc.format(new Date()))
                .put("send_message", sent).put("reply_message", saved ? "1" : "0").put("channel_no", channelNo));
    }

    /** Publishes a channel change to the phones paired with the device other than the sender. */
    private void tellOthers(TvDevice device, JSONObject in, JSONObject message) {
        for (String phone : pairings.get(device.uuid)) {
            if (!phone.equals(in.optString("my_uuid"))) {
                pubnub.publish(phone, message);
            }
        }
    }
}
