package com.brarovex.videotray.utility.network;

import com.android.volley.Response;
import com.brarovex.videotray.utility.api.IApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Sends an api call as a JSON POST. A reply whose result_code is the success code reaches
 * onResponse whole with true; any other code reaches it alone with false. A reply that is not
 * JSON counts as no reply from the server: onError(-1).
 */
public class HttpPostUtil {

    /**
     * A reply without result_code fails getString as well, so it also ends in onError(-1) and
     * never reaches onResponse.
     */
    public static void sendPostRequest(final IApi api) throws UnsupportedEncodingException, JSONException {
        ApiRequest.post(api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String code;
                try {
                    code = new JSONObject(response).getString("result_code");
                } catch (JSONException e) {
                    api.onError(-1);
                    return;
                }
                // The constant goes first in the comparison; the code itself is never null here,
                // because getString either returns a value or throws.
                if (ResultCodeValue.Success.getCode().equals(code)) {
                    api.onResponse(response, true);
                } else {
                    // On failure only the code string is passed, not the whole reply, so listeners
                    // must read the code from the first argument.
                    api.onResponse(code, false);
                }
            }
        });
    }
}
