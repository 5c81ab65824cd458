package com.brarovex.videotray.utility.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.brarovex.videotray.utility.Config;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.api.IApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The Volley request the three helpers send to Config.apiServerUrl + the api's name, on the shared
 * queue. A reply without a charset is read as UTF-8; a transport error reaches api.onError with
 * the HTTP status, or -1 when no reply came (no connection, timeout, unreachable server).
 */
class ApiRequest extends StringRequest {
    private final byte[] body;

    private ApiRequest(int method, String url, byte[] body, Response.Listener<String> listener,
                       final IApi<?> api) {
        super(method, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(error.networkResponse != null ? error.networkResponse.statusCode : -1);
            }
        });
        this.body = body;
    }

    /**
     * POSTs the api's values as a JSON body.
     */
    static void post(IApi<?> api, Response.Listener<String> listener)
            throws UnsupportedEncodingException, JSONException {
        // Encoded once at build time, so getBody returns the same bytes on every retry.
        byte[] body = buildBody(api).toString().getBytes("UTF-8");
        MainSingleton.getInstance().addRequest(
                new ApiRequest(Method.POST, Config.apiServerUrl + api.getApiName(), body, listener, api));
    }

    /**
     * GETs the given address, built by the caller from the api's name and values.
     */
    static void get(IApi<?> api, String url, Response.Listener<String> listener) {
        // A GET carries no body; getBody returns null.
        MainSingleton.getInstance().addRequest(new ApiRequest(Method.GET, url, null, listener, api));
    }

    /**
     * Values match keys by index and null values are left out; an array value becomes a JSON
     * array. Values past the keys are lists named by getFileKeys, each item an object keyed by
     * getFileValues, e.g. "video_list":[{"video_id":"..."}].
     */
    private static JSONObject buildBody(IApi<?> api) throws JSONException {
        String[] keys = api.getParamKeys();
        Object[] values = api.getParamValues();
        JSONObject json = new JSONObject();

        // Loops over values, not keys, because values past the keys are the file lists.
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value == null) {
                continue;
            }
            if (i < keys.length) {
                // JSONArray turns a Java array into entries, e.g. String[]{"a","b"} becomes
                // ["a","b"].
                json.put(keys[i], value.getClass().isArray() ? new JSONArray(value) : value);
            } else {
                // An index past the keys picks the list. With 3 keys, value 3 uses
                // getFileKeys()[0] and getFileValues()[0].
                int list = i - keys.length;
                JSONArray array = new JSONArray();
                // A value past the keys must be an Object[]; any other type throws
                // ClassCastException.
                for (Object item : (Object[]) value) {
                    array.put(new JSONObject().put(api.getFileValues()[list], item));
                }
                json.put(api.getFileKeys()[list], array);
            }
        }
        return json;
    }

    @Override
    public String getBodyContentType() {
        // Sent as Content-Type, matching the UTF-8 bytes of the body.
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // This error has no networkResponse, so api.onError receives -1.
            return Response.error(new VolleyError(e));
        }
    }
}
