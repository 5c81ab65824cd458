package com.brarovex.videotray;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.network.ResultCodeValue;
import com.brarovex.videotray.view.MainActivity;
import com.brarovex.videotray.view.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubs.Host;
import stubs.PhoneApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends ScreenTest {

    private void agreeToPolicy() {
        await("privacy policy", () -> shows(context().getString(R.string.privacy_policy)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void firstRunAgreedWithoutDeviceOpensWelcome() {
        Host.launch();
        agreeToPolicy();
        await("welcome", () -> Host.top() instanceof WelcomeActivity);
        assertTrue(VideoTrayUtility.isAgreed(context()));
        assertEquals(stubs.backend.agreementVersion, VideoTrayUtility.getAgreementVersion(context()));
    }

    @Test
    public void pairedPhoneOpensMainShowingTheDevice() {
        stubs.backend.pair(PhoneApp.ANDROID_ID, stubs.tv.uuid);
        Host.launch();
        agreeToPolicy();
        await("main page with the device", () -> Host.top() instanceof MainActivity && shows(stubs.tv.name));
    }

    @Test
    public void newAgreementVersionAsksAgain() {
        VideoTrayUtility.setAgreement(context(), true);
        VideoTrayUtility.setAgreementVersion(context(), stubs.backend.agreementVersion);
        // Raising the backend's version after storing the old one makes the stored agreement
        // stale, so the policy is shown again and the new version is stored.
        stubs.backend.agreementVersion++;
        Host.launch();
        agreeToPolicy();
        await("welcome", () -> Host.top() instanceof WelcomeActivity);
        assertEquals(stubs.backend.agreementVersion, VideoTrayUtility.getAgreementVersion(context()));
    }

    @Test
    public void newVersionThatIsNotANumberLetsAnAgreedUserIn() throws Exception {
        VideoTrayUtility.setAgreement(context(), true);
        VideoTrayUtility.setAgreementVersion(context(), stubs.backend.agreementVersion);
        // The version reply reports a new version whose latest_version is not a number. An already
        // agreed user then reaches WelcomeActivity without being shown the policy.
        stubs.backend.replies.put("version", new JSONObject().put("result_code", ResultCodeValue.HasNewVersion.getCode())
                .put("latest_version", "next").put("agreement_url", "agreement_v2_en.html"));
        Host.launch();
        await("welcome", () -> Host.top() instanceof WelcomeActivity);
    }

    @Test
    public void disagreeClosesTheApp() {
        Host.launch();
        await("privacy policy", () -> shows(context().getString(R.string.privacy_policy)));
        // Declining closes the app and leaves the agreed flag unset.
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        await("closed", () -> Host.top() == null);
        assertFalse(VideoTrayUtility.isAgreed(context()));
    }

    @Test
    public void noNetworkOffersRetryThenExit() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the launch report that no connection is available.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.launch();
        await("network dialog", () -> shows(context().getString(R.string.network_unconnected)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Retrying with the network still gone asks again.
        await("asked again", () -> shows(context().getString(R.string.retry)));
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        await("closed", () -> Host.top() == null);
        // Passes only when no dialog remains open; otherwise the message names the open dialog.
        assertNull(Host.dialog() == null ? null : "dialog still open");
    }
}
