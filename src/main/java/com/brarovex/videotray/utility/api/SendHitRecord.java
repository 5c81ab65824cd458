package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.utility.QLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Sends the hit record to the server.
 *
 * @apiName sendHitRecord
 *
 * @apiParam {String}           uuid          UUID of the device
 * @apiParam {String}           device_type       The device type
 * @apiParam {String}           device_model      The device model
 * @apiParam {String}           channel_no
 * @apiParam {String}           channel_code
 * @apiParam {String}           country_code
 * @apiParam {String}           language
 * @apiParam {String}           timezone               Local timezone
 * @apiParam {String}           video_id              video id
 * @apiParam {String}           video_name              video name
 * @apiParam {String}           hit_at              hit time
 * @apiParamExample {json} Request-Example
 * {
 *   "uuid": "nnn"
 *   "device_type": "nnn"
 *   "device_model": "nnn"
 *   "channel_no": "nnn"
 *   "channel_code": "nnn"
 *   "country_code": "nnn"
 *   "language": "nnn"
 *   "timezone": "nnn"
 *   "video_id": "nnn"
 *   "video_name": "nnn"
 *   "hit_at": "nnn"
 * }
 */
public class SendHitRecord implements IApi<Object> {
    private static final String logTag = SendHitRecord.class.getSimpleName();

    /**
     * Keys for the request, matched by index to paramValues.
     */
    private static final String[] paramNames = {
            "uuid",
            "device_type",
            "device_model",
            "channel_no",
            "channel_code",
            "country_code",
            "language",
            "timezone",
            "video_id",
            "video_name",
            "hit_at"
    };

    private Object[] paramValues;

    /**
     * Millisecond-precision local time, for example "2024-01-02 03:04:05.678". A SimpleDateFormat
     * is not thread-safe, so this shared static one must not be used from several threads at once.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    /*
     * Implement IApi
     */
    @Override
    public String getApiName() {
        return "sendHitRecord";
    }

    @Override
    public void onError(int errorCode) {

    }

    /**
     * The result only goes to the log; no event is posted for hit records.
     */
    @Override
    public void onResponse(String responseString, boolean apiSuccess) {
        if (apiSuccess) {
            QLog.logDebug(logTag, responseString);
        } else {
            QLog.logError(logTag, responseString);
        }
    }

    @Override
    public String[] getParamKeys() {
        return paramNames;
    }

    @Override
    public Object[] getParamValues() {
        return paramValues;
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
