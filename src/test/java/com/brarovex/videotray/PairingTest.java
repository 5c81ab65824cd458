/*
 * Covers the pairing step of the add-device wizard against the stub TV and backend. Before each
 * test the agreement is stored as accepted at the backend's version, and the app is launched to
 * the welcome page. The wizard is then opened and its pager jumped to the page with the code
 * field. Tests type into that field and press the wizard's next button, checking where the app
 * ends up and what the backend recorded.
 */
package com.brarovex.videotray;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.view.AddDeviceActivity;
import com.brarovex.videotray.view.MainActivity;
import com.brarovex.videotray.view.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;

import stubs.Host;
import stubs.PhoneApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PairingTest extends ScreenTest {

    @Before
    public void openWizardOnPairingStep() {
        // Storing the agreement at the stub's current version lets the launch reach the welcome
        // page that the next wait expects.
        VideoTrayUtility.setAgreement(context(), true);
        VideoTrayUtility.setAgreementVersion(context(), stubs.backend.agreementVersion);
        Host.launch();
        await("welcome", () -> Host.top() instanceof WelcomeActivity);
        tap(R.id.add_device_button);
        await("wizard", () -> Host.top() instanceof AddDeviceActivity);
        ((ViewPager) Host.top().findViewById(R.id.pager_layout)).setCurrentItem(3);
        await("pairing step", () -> Host.top().findViewById(R.id.fake_edit_pin_code) != null);
    }

    private Button typeCode(String code) {
        ((EditText) Host.top().findViewById(R.id.fake_edit_pin_code)).setText(code);
        return (Button) Host.top().findViewById(R.id.wizard_next_button);
    }

    @Test
    public void theTvCodePairsAndOpensMainWithTheDevice() {
        // Five characters of the code leave next disabled, while the whole code enables it.
        assertFalse(typeCode(stubs.tv.pairingCode.substring(0, 5)).isEnabled());
        Button next = typeCode(stubs.tv.pairingCode);
        assertTrue(next.isEnabled());
        next.performClick();
        await("main page with the device", () -> Host.top() instanceof MainActivity && shows(stubs.tv.name));
        // The backend must list exactly one phone for the TV, this app's ANDROID_ID.
        assertEquals(1, stubs.backend.pairedPhones(stubs.tv.uuid).size());
        assertEquals(PhoneApp.ANDROID_ID, stubs.backend.pairedPhones(stubs.tv.uuid).get(0));
    }

    @Test
    public void aWrongCodeShowsTheErrorAndLetsTheUserTryAgain() {
        // After the error is dismissed, the right code still pairs, so a failed attempt leaves the
        // step usable.
        typeCode("AAAAAA").performClick();
        await("pairing code error", () -> shows(context().getString(R.string.paircode_error)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        typeCode(stubs.tv.pairingCode).performClick();
        await("main page", () -> Host.top() instanceof MainActivity);
    }

    @Test
    public void anUnreachableServerShowsNoResponseAndFreesNext() {
        // With the backend stopped no reply comes. After the dialog, isSyncing must be false
        // again.
        stubs.backend.stop();
        typeCode(stubs.tv.pairingCode).performClick();
        await("no response", () -> shows(context().getString(R.string.server_no_response)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(MainSingleton.getInstance().isSyncing());
    }

    @Test
    public void cancelLeavesTheWizard() {
        tap(R.id.wizard_cancel_button);
        await("back on welcome", () -> Host.top() instanceof WelcomeActivity);
    }
}
