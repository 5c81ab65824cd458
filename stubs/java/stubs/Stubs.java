package stubs;

import com.brarovex.videotray.utility.Config;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stands for all of the app's servers at once: starts the PubNub, YouTube and backend stand-ins
 * in this process on loopback with the data of stubs/channels.json (read from the working
 * directory), adds one TV device listening on PubNub, and points the app at them through the
 * settings in com.brarovex.videotray.utility.Config. main runs them until the process is killed.
 */
public class Stubs {
    public final PubNubStub pubnub;
    public final YouTubeStub youtube;
    public final BackendStub backend;
    public final TvDevice tv;

    private Stubs(PubNubStub pubnub, YouTubeStub youtube, BackendStub backend, TvDevice tv) {
        this.pubnub = pubnub;
        this.youtube = youtube;
        this.backend = backend;
        this.tv = tv;
    }

    public static Stubs start() throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/channels.json")), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("stubs/channels.json: " + e.getMessage(), e);
        }
        PubNubStub pubnub = new PubNubStub();
        pubnub.start();
        YouTubeStub youtube = new YouTubeStub(data);
        youtube.start();
        BackendStub backend = new BackendStub(pubnub, youtube, data);
        backend.start();
        TvDevice tv = new TvDevice("tv-0001", "Living room TV", 1, "us", "ynHDkA");
        backend.addDevice(tv);
        tv.attach(pubnub, backend::pairedPhones);

        Config.apiServerUrl = "http://127.0.0.1:" + backend.port() + "/api/";
        Config.pubnubOrigin = "127.0.0";
        Config.pubnubDomain = "1:" + pubnub.port();
        Config.youtubeApiUrl = youtube.baseUrl();
        return new Stubs(pubnub, youtube, backend, tv);
    }

    public void stop() {
        backend.stop();
        youtube.stop();
        pubnub.stop();
    }

    public static void main(String[] args) throws Exception {
        Stubs stubs = start();
        System.out.println("backend: " + Config.apiServerUrl);
        System.out.println("pubnub:  http://127.0.0.1:" + stubs.pubnub.port() + "/");
        System.out.println("youtube: " + Config.youtubeApiUrl);
        System.out.println("TV " + stubs.tv.uuid + " (" + stubs.tv.name + "), pairing code " + stubs.tv.pairingCode);
        Thread.currentThread().join();
    }
}
