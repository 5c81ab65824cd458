package stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A plain stand-in for the paired TV device: it listens on its own uuid channel of the PubNub
 * stand-in, records every playVideo it gets and answers each phone paired with it with an
 * UpdatePlayingStatus for the first video of the list.
 */
public class TvDevice {

    /** The "status" value of UpdatePlayingStatus sent when the TV starts playing. */
    public static final int STATUS_PLAYING = 1;

    public final String uuid;
    public final String name;
    public final int type;
    public final String country;
    public final String pairingCode;

    private final List<JSONObject> played = new ArrayList<>();

    public TvDevice(String uuid, String name, int type, String country, String pairingCode) {
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        this.country = country;
        this.pairingCode = pairingCode;
    }

    /** pairedPhones gives the uuids (PubNub channels) of the phones paired with a TV uuid. */
    public void attach(PubNubStub pubnub, Function<String, List<String>> pairedPhones) {
        pubnub.listen(uuid, message -> {
            if (!"playVideo".equals(message.optString("action"))) {
                return;
            }
            synchronized (played) {
                played.add(message);
            }
            JSONObject status = playingStatus(message);
            for (String phone : pairedPhones.apply(uuid)) {
                pubnub.publish(phone, status);
            }
        });
    }

    /** The playVideo messages received so far, oldest first. */
    public List<JSONObject> played() {
        synchronized (played) {
            return new ArrayList<>(played);
        }
    }

    /** UpdatePlayingStatus as the phone reads it: channel_no, channel_name and video_id as strings. */
    private static JSONObject playingStatus(JSONObject playVideo) {
        JSONObject video = playVideo.optJSONArray("video_list") != null
                ? playVideo.optJSONArray("video_list").optJSONObject(0) : null;
        try {
            return new JSONObject()
                    .put("action", "UpdatePlayingStatus")
                    .put("channel_no", playVideo.optString("channel_no"))
                    .put("channel_name", playVideo.optString("channel_name"))
                    .put("video_id", video == null ? "" : video.optString("video_id"))
                    .put("video_name", video == null ? "" : video.optString("name"))
                    .put("status", STATUS_PLAYING);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
