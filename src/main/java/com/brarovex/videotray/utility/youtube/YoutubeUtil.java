/*
 * Helpers for YouTube Data API calls. toUploadsPlaylistId maps a channel id to its uploads
 * playlist id by swapping the "UC" prefix for "UU". enqueueRequest wraps a URL in a Volley GET
 * StringRequest whose callbacks route back to the given IYoutubeApi listener: a body goes to
 * onResponse with success set, and failures are sorted into onNetworkError codes. The request is
 * added to the queue reached through MainSingleton.initInstance with the application context, and
 * the callbacks fire later, not during the call.
 */
package com.brarovex.videotray.utility.youtube;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

public class YoutubeUtil {
    private final static String TAG = YoutubeUtil.class.getSimpleName();
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * Example: "UCxyz" returns "UUxyz"; any other prefix, including lower-case "uc", returns null,
     * so callers must handle null.
     */
    public static String toUploadsPlaylistId(String channelId) {
        String KEY = "UC";
        if (channelId.startsWith(KEY)) {
            return "UU" + channelId.substring(KEY.length());
        }
        return null;
    }

    /**
     * Static and synchronized, so concurrent callers take turns on the class lock while building
     * and queueing their requests.
     */
    public synchronized static void enqueueRequest(final IYoutubeApi<Object> listener, String url) {
        StringRequest request = null;
        // Keep the API key out of the log
        QLog.logError(TAG, url.replaceAll("key=[^&]*", "key=***"));
        request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        QLog.logDebug(TAG, "response : ", response);
                        // This path always reports success true; failures arrive through the error
                        // listener instead.
                        listener.onResponse(response, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QLog.logError(TAG, "onErrorResponse : ", error.getMessage());
                        // networkResponse is null when no HTTP response was received, such as on a
                        // timeout or with no connection.
                        NetworkResponse response = error.networkResponse;
                        // An HTTP status other than 200 posts "NETWORK_ERROR" and notifies the
                        // listener with that status; a timeout posts it too and notifies with 0.
                        if (response != null && response.statusCode != 200) {
                            QLog.logError(TAG, "status code = ", response.statusCode);
                            eventBus.post(new MessageEvent("NETWORK_ERROR"));
                            listener.onNetworkError(response.statusCode);
                        } else if (error.getClass().equals(TimeoutError.class)) {
                            QLog.logError(TAG, "Time out : ");
                            eventBus.post(new MessageEvent("NETWORK_ERROR"));
                            listener.onNetworkError(0);
                        } else {
                            // Reached with no response, or with a 200 response that still failed;
                            // no event is posted here, an UnknownHostException message maps to -1
                            // and everything else to 0.
                            if (error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
                                listener.onNetworkError(-1);
                            } else {
                                listener.onNetworkError(0);
                            }
                        }
                    }
                }
        );
        MainSingleton.initInstance(App.getAppContext()).addRequest(request);
    }
}
