package com.brarovex.videotray;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarovex.videotray.utility.VideoTrayUtility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.PhoneApp;
import stubs.Stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the app against the stand-ins on loopback, driving its screens as the user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApp.class)
public abstract class ScreenTest {
    protected Stubs stubs;

    @Before
    public void startStubs() throws Exception {
        stubs = Stubs.start();
    }

    @After
    public void stopStubs() {
        Host.close();
        stubs.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void await(String what, BooleanSupplier condition) {
        // Waits up to 8000 ms. On timeout the failure message carries a dump of the current
        // screen.
        assertTrue(what + "\n" + Host.screen(), Host.waitUntil(condition, 8000));
    }

    protected static boolean shows(String text) {
        Activity top = Host.top();
        // && binds tighter than ||, so this is true if either the top activity or the open dialog
        // has the text. Texts must match whole.
        return top != null && Host.texts(top.getWindow().getDecorView()).contains(text)
                || Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains(text);
    }

    /** Taps a dialog's button (AlertDialog.BUTTON_POSITIVE or _NEGATIVE). */
    protected static void tapDialog(int button) {
        // Both framework and support-library AlertDialogs occur. Any other Dialog throws
        // ClassCastException.
        Dialog dialog = Host.dialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
    }

    /** Another activity comes in front, as when the user leaves the app; finishing it brings the app back. */
    protected static Activity leave() {
        return Host.start(new Intent(context(), Activity.class));
    }

    protected static void tap(int id) {
        Host.top().findViewById(id).performClick();
    }

    protected static String text(int id) {
        return ((TextView) Host.top().findViewById(id)).getText().toString();
    }

    /** Calls the backend stand-in over HTTP, as another phone would: name, then keys and values. */
    protected static JSONObject backend(String name, Object... keysAndValues) {
        try {
            JSONObject body = new JSONObject();
            // Keys at even indexes, each followed by its value, as in PushTest.push.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return backend(name, body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the backend stand-in over HTTP with a JSON body; returns its reply. */
    protected static JSONObject backend(String name, JSONObject body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(com.brarovex.videotray.utility.Config.apiServerUrl + name).openConnection();
            http.setDoOutput(true);
            // setDoOutput with no method set makes HttpURLConnection send a POST.
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            // The "\\A" delimiter reads the whole body as one token. An empty body throws
            // NoSuchElementException.
            return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the backend stand-in as this phone paired with the TV; the call must succeed. Returns its reply. */
    protected JSONObject backendAsPairedPhone(String name, JSONObject body) throws Exception {
        stubs.backend.pair(PhoneApp.ANDROID_ID, stubs.tv.uuid);
        // Both device_uuid and uuid name the TV, so calls that read either key find it.
        JSONObject reply = backend(name, body.put("my_uuid", PhoneApp.ANDROID_ID).put("device_uuid", stubs.tv.uuid).put("uuid", stubs.tv.uuid));
        assertEquals(reply.toString(), "00000", reply.getString("result_code"));
        return reply;
    }

    /** The phone paired with the TV and the privacy policy already agreed: the app opens on MainActivity. */
    protected Activity openMain() {
        stubs.backend.pair(PhoneApp.ANDROID_ID, stubs.tv.uuid);
        // The flag and the current version are both needed. A stale version asks for the policy
        // again, as StartupTest.newAgreementVersionAsksAgain shows.
        VideoTrayUtility.setAgreement(context(), true);
        VideoTrayUtility.setAgreementVersion(context(), stubs.backend.agreementVersion);
        Host.launch();
        await("main page", () -> Host.top() instanceof com.brarovex.videotray.view.MainActivity);
        return Host.top();
    }
}
