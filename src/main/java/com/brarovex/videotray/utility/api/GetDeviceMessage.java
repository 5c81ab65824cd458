/*
 * POSTs both uuids to fetch the message history between this user and one device, and stores it as
 * Message objects in MainSingleton. requestDeviceMessages wraps the two uuids for HttpPostUtil.
 * onResponse parses message_list and posts SUCCESS after storing it, or FAIL otherwise. Unlike the
 * other classes here, onError posts FAIL for every error code and puts the code in the event.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Message;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceMessage implements IApi<Object> {

    private static final String logTag = GetDeviceMessage.class.getSimpleName();

    /**
     * The order matches requestDeviceMessages: the user's own uuid first, then the device uuid.
     */
    private static final String[] requestParamNames = {"my_uuid", "device_uuid"};

    private static final String[] messageListKeys = {"message_list"};
    private static final String[] messageFieldNames = {"timestamp", "send_message", "reply_message", "channel_no"};

    private EventBus eventBus = EventBus.getDefault();

    private Object[] requestParams = new Object[requestParamNames.length];

    private GetDeviceMessage(Object[] requestParamValues) {
        System.arraycopy(requestParamValues, 0, requestParams, 0, requestParamValues.length);
    }

    public static void requestDeviceMessages(String myUuid, String deviceUuid) {
        Object[] requestParams = new Object[]{myUuid, deviceUuid};
        try {
            HttpPostUtil.sendPostRequest(new GetDeviceMessage(requestParams));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Send errors are only logged; no event is posted.
            QLog.logError(logTag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "getDeviceMessage";
    }

    @Override
    public void onError(int errorCode) {
        QLog.logError(logTag, "onPostError!!!");
        // Every error code, -1 included, becomes this FAIL event rather than NETWORK_ERROR, with
        // the code set as the result code.
        MessageEvent messageEvent = new MessageEvent("MSG_API_GET_DEVICE_MESSAGE_FAIL");
        messageEvent.setResultCode(errorCode);
        eventBus.post(messageEvent);
    }

    @Override
    public void onResponse(String response, boolean isSuccess) {
        MessageEvent messageEvent = null;
        if (isSuccess) {
            ArrayList<Message> messageList = new ArrayList<Message>();
            try {
                JSONObject jObjResponse = new JSONObject(response);
                // A missing message_list throws and posts FAIL with the raw response, and
                // setMessages is not called.
                JSONArray messageArray = jObjResponse.getJSONArray(messageListKeys[0]);
                QLog.logVerbose(logTag, "MessageList JSONArray : " + messageArray);
                for (int i = 0; i < messageArray.length(); i++) {
                    JSONObject jObjMessage = messageArray.getJSONObject(i);
                    // A message without a timestamp throws, drops the whole list and posts FAIL;
                    // the other fields fall back to "" or 0.
                    String timeStamp = jObjMessage.getString(messageFieldNames[0]);
                    // send_message is kept as friendMessage and reply_message as myMessage; a
                    // missing channel_no becomes 0.
                    String friendMessage = jObjMessage.optString(messageFieldNames[1]);
                    String myMessage = jObjMessage.optString(messageFieldNames[2]);
                    int channelId = jObjMessage.optInt(messageFieldNames[3]);
                    messageList.add(new Message(timeStamp, friendMessage, myMessage, channelId));
                }
                QLog.logDebug(logTag, "MessageList : " + messageList);
                // An empty message_list still reaches setMessages, and SUCCESS is posted.
                MainSingleton.getInstance().setMessages(messageList);
                messageEvent = new MessageEvent("MSG_API_GET_DEVICE_MESSAGE_SUCCESS");
            } catch (JSONException e) {
                QLog.logError(logTag, e.toString());
                messageEvent = new MessageEvent("MSG_API_GET_DEVICE_MESSAGE_FAIL");
                messageEvent.setMessage(response);
            }
        } else {
            messageEvent = new MessageEvent("MSG_API_GET_DEVICE_MESSAGE_FAIL");
            messageEvent.setMessage(response);
        }
        if (messageEvent != null) {
            eventBus.post(messageEvent);
        }
    }

    @Override
    public String[] getParamKeys() {
        return requestParamNames;
    }

    @Override
    public Object[] getParamValues() {
        return requestParams;
    }

    @Override
    public String[] getFileKeys() {
        // No files are sent with this request, so both file arrays are empty.
        return new String[]{};
    }

    @Override
    public String[] getFileValues() {
        return new String[]{};
    }

}
