package com.brarovex.videotray;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VideoTrayUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.PhoneApp;
import stubs.Stubs;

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
    public void stopStubs() throws Exception {
        Host.close();
        stubs.stop();
        // The next test is a new start of the app: MainSingleton keeps no page, lists or sort of this one.
        Field singleton = MainSingleton.class.getDeclaredField("mInstance");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void await(String what, BooleanSupplier condition) {
        assertTrue(what + "\n" + Host.screen(), Host.waitUntil(condition, 8000));
    }

    protected static boolean shows(String text) {
        Activity top = Host.top();
        return top != null && Host.texts(top.getWindow().getDecorView()).contains(text)
                || Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains(text);
    }

    /** Taps a dialog's button (AlertDialog.BUTTON_POSITIVE or _NEGATIVE). */
    protected static void tapDialog(int button) {
        Dialog dialog = Host.dialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
    }

    protected static void tap(int id) {
        Host.top().findViewById(id).performClick();
    }

    protected static String text(int id) {
        return ((TextView) Host.top().findViewById(id)).getText().toString();
    }

    /** The phone paired with the TV and the privacy policy already agreed: the app opens on MainActivity. */
    protected Activity openMain() {
        stubs.backend.pair(PhoneApp.ANDROID_ID, stubs.tv.uuid);
        VideoTrayUtility.setAgreement(context(), true);
        VideoTrayUtility.setAgreementVersion(context(), stubs.backend.agreementVersion);
        Host.launch();
        await("main page", () -> Host.top() instanceof com.brarovex.videotray.view.MainActivity);
        return Host.top();
    }
}
