/*
 * Asks the agreement service whether a newer user agreement exists and reports the answer on the
 * default EventBus. post sends project number 2, the locally stored agreement version from
 * VideoTrayUtility, and language "en" through HttpPostAgreementUtil. onResponse first picks a
 * plain success or fail event from the result flag. A result_code equal to
 * ResultCodeValue.HasNewVersion then replaces it with a has-new event carrying the latest version
 * and agreement link.
 */
package com.brarovex.videotray.utility.api;

import android.content.Context;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.network.HttpPostAgreementUtil;
import com.brarovex.videotray.utility.network.ResultCodeValue;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Agreement implements IApi<Object> {
    private static final String tag = Agreement.class.getSimpleName();

    private static final String[] keys = new String[]{"project_no", "version", "language"};

    private EventBus eventBus = EventBus.getDefault();
    private Object[] params = new Object[keys.length];

    private Agreement(Object[] params) {
        System.arraycopy(params, 0, this.params, 0, params.length);
    }

    public static void post(Context context) {
        Object[] params = new Object[keys.length];
        params[0] = 2;
        params[1] = VideoTrayUtility.getAgreementVersion(context);
        params[2] = "en";

        try {
            HttpPostAgreementUtil.sendAgreementRequest(new Agreement(params));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(tag, e.toString());
        }

    }

    @Override
    public String getApiName() {
        return "version";
    }

    @Override
    public void onError(int result) {
        // No event is posted here, unlike in onResponse, so subscribers learn nothing of a network
        // error.
        QLog.logError(tag, "onPostError!!!");
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            e = new MessageEvent("MSG_API_POST_AGREEMENT_SUCCESS");
        } else {
            e = new MessageEvent("MSG_API_POST_AGREEMENT_FAIL");
        }
        // The body is parsed even when result is false. So a failed call whose JSON reports a new
        // version still posts the has-new event.
        try {
            JSONObject jo = new JSONObject(response);
            String apiResult = jo.getString("result_code");
            if (apiResult.equals(ResultCodeValue.HasNewVersion.getCode())) {
                int newVersion = jo.getInt("latest_version");
                e = new MessageEvent("MSG_API_POST_AGREEMENT_SUCCESS_HAS_NEW");
                // optString gives an empty string when agreement_url is absent, so the has-new
                // event is still posted, with an empty message.
                String url = jo.optString("agreement_url");
                e.setResultCode(newVersion);
                e.setMessage(url);
            }
        } catch (JSONException er) {
            // A body that is not JSON, or a new version without a numeric latest_version, keeps
            // the plain success or fail event.
            er.printStackTrace();
        }
        eventBus.post(e);
    }

    @Override
    public String[] getParamKeys() {
        return keys;
    }

    @Override
    public Object[] getParamValues() {
        return params;
    }

    @Override
    public String[] getFileKeys() {
        return new String[0];
    }

    @Override
    public String[] getFileValues() {
        return new String[0];
    }
}
