package com.brarovex.videotray.utility;

/**
 * Addresses of the servers the app talks to. They are settings: a run or a test points them at the
 * servers it uses before the app makes its first call.
 */
@SuppressWarnings("WeakerAccess")
public class Config {
	/** The app's backend; each call is sent to this address followed by its api name. */
	public static String apiServerUrl = "http://localhost:8080/api/";
	/** PubNub's origin and domain: the client reaches "http://" + origin + "." + domain. */
	public static String pubnubOrigin = "pubsub";
	public static String pubnubDomain = "pubnub.com";
	/** YouTube's data API v3. */
	public static String youtubeApiUrl = "https://www.googleapis.com/youtube/v3/";
}
