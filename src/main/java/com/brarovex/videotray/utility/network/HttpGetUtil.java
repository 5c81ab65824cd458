package com.brarovex.videotray.utility.network;

import com.android.volley.Response;
import com.brarovex.videotray.utility.Config;
import com.brarovex.videotray.utility.api.IApi;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends an api call as a GET with its values as a URL-encoded query (null values left out); a
 * reply with a success status reaches onResponse whole with true.
 */
public class HttpGetUtil {

    public static void sendGetRequest(final IApi api) throws UnsupportedEncodingException, JSONException {
        String[] keys = api.getParamKeys();
        Object[] values = api.getParamValues();
        StringBuilder query = new StringBuilder();
        // Stops at the shorter of keys and values, so values past the keys are never sent in a
        // GET.
        for (int i = 0; i < keys.length && i < values.length; i++) {
            if (values[i] != null) {
                // The first kept pair opens with "?" and the rest join with "&". With every value
                // null, the address has no query.
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
            }
        }
        ApiRequest.get(api, Config.apiServerUrl + api.getApiName() + query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Always true here: only transport errors reach onError, whatever the body says.
                api.onResponse(response, true);
            }
        });
    }
}
