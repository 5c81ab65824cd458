/*
 * Robolectric tests of what the phone does when messages arrive on its PubNub channel, named by
 * its ANDROID_ID, while MainActivity is open. Each test opens main, waits until the phone is
 * subscribed, publishes a JSON push or makes a backend call, then waits for the screen to react.
 * The covered pushes set the country, reload the official channels, report a channel made on
 * another phone, and unpair from the TV.
 */
package com.brarovex.videotray;

import android.app.AlertDialog;

import com.brarovex.videotray.application.App;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.view.InitActivity;
import com.brarovex.videotray.view.MainActivity;
import com.brarovex.videotray.view.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.Host;
import stubs.PhoneApp;

import static org.junit.Assert.assertEquals;

/** What the phone does with the pushes on its PubNub channel while MainActivity is open. */
public class PushTest extends ScreenTest {

    /** Opens MainActivity and waits until the phone listens on its PubNub channel. */
    private void openMainListening() {
        openMain();
        // Pushes are only published after this wait, once the phone listens on its channel.
        await("subscribed", () -> stubs.pubnub.subscribed(PhoneApp.ANDROID_ID));
    }

    private void push(String action, Object... keysAndValues) throws JSONException {
        // Builds {"action": action} plus each key and value pair. push("setCountry",
        // "country_code", "tw") gives {"action":"setCountry","country_code":"tw"}. Keys must be
        // Strings, and an odd count of arguments throws on keysAndValues[i + 1].
        JSONObject message = new JSONObject().put("action", action);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        stubs.pubnub.publish(PhoneApp.ANDROID_ID, message);
    }

    @Test
    public void setCountryAsksThenRestartsFromInit() throws Exception {
        openMainListening();
        push("setCountry", "country_code", "tw");
        await("country changed", () -> shows(context().getString(R.string.country_change_alert)));
        // The locale is already changed while the alert still waits for an answer.
        assertEquals("tw", App.getLocale());
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming restarts the app through InitActivity, which leads back to MainActivity
        // showing the TV.
        await("restart", () -> Host.top() instanceof InitActivity);
        await("main again", () -> Host.top() instanceof MainActivity && shows(stubs.tv.name));
    }

    @Test
    public void setVodChannelFlagReloadsTheOfficialChannels() throws Exception {
        openMainListening();
        await("official channels", () -> !MainSingleton.getInstance().getChannels().isEmpty());
        List<Channel> before = MainSingleton.getInstance().getChannels();
        push("setVodChannelFlag");
        await("reloaded", () -> !MainSingleton.getInstance().getChannels().isEmpty()
                && MainSingleton.getInstance().getChannels().get(0) != before.get(0));
        assertEquals(before.size(), MainSingleton.getInstance().getChannels().size());
    }

    @Test
    public void aChannelMadeOnAnotherPhoneShowsTheUpdateAlert() {
        // A second phone paired with the same TV makes the channel, and this phone hears of it
        // through the TV's pairing.
        stubs.backend.pair("another-phone", stubs.tv.uuid);
        openMainListening();
        backend("createCustomizedChannel", "my_uuid", "another-phone", "device_uuid", stubs.tv.uuid,
                "channel_no", 7, "channel_type", 1, "name", "Garden", "description", "");
        await("update alert", () -> context().getString(R.string.update_alert_message).equals(ShadowToast.getTextOfLatestToast()));
        await("the new channel listed", () -> shows("Garden"));
    }

    @Test
    public void unpairFromTheDeviceLeadsThroughReAddToWelcome() throws Exception {
        openMainListening();
        // The push carries no fields beyond its action.
        push("UnpairWithDevice");
        await("re-add dialog", () -> shows(context().getString(R.string.re_add_device)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        await("welcome", () -> Host.top() instanceof WelcomeActivity);
    }
}
