package com.brarovex.videotray.utility.network;

import com.android.volley.Response;
import com.brarovex.videotray.utility.api.IApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Sends an api call as a JSON POST like HttpPostUtil, but always hands onResponse the raw body,
 * with true only when its result_code is the success code.
 */
public class HttpPostAgreementUtil {

    public static void sendAgreementRequest(final IApi api) throws UnsupportedEncodingException, JSONException {
        ApiRequest.post(api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean success;
                try {
                    // A body that is not JSON or lacks result_code counts as a failure, but it is
                    // still passed on.
                    success = ResultCodeValue.Success.getCode().equals(new JSONObject(response).getString("result_code"));
                } catch (JSONException e) {
                    success = false;
                }
                // The raw body goes through either way, so the caller can read its other fields.
                api.onResponse(response, success);
            }
        });
    }
}
