/*
 * Robolectric tests of a link shared into the app as ACTION_SEND text/plain, the way YouTube
 * shares. share resolves the intent through the package manager to the app's own activity and
 * starts it. sharePaired pairs first and returns the texts of the share dialog that offers
 * favourites, assign to a channel, or subscribe. After a choice, customTabThenMessages checks
 * MainActivity's custom tab and then the messages page. Other tests override backend replies to
 * cover replies without a video id, a phone with no pairing, text without a scheme, and a playlist
 * link.
 */
package com.brarovex.videotray;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.view.InitActivity;
import com.brarovex.videotray.view.MainActivity;
import com.brarovex.videotray.view.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.Host;
import stubs.PhoneApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A link shared from YouTube (ACTION_SEND, text/plain) into the app. */
public class ShareTest extends ScreenTest {
    /**
     * The video id used in every shared link.
     */
    private static final String VIDEO = "tink0000001";

    /** Shares text from another app: the system resolves the intent to the activity whose filter takes it. */
    private void share(String text) {
        // The share runs with storage permission granted and the policy agreed at the backend's
        // version, so only the pairing decides where it leads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoTrayUtility.setAgreement(context(), true);
        VideoTrayUtility.setAgreementVersion(context(), stubs.backend.agreementVersion);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The package manager picks the activity whose filter takes a text/plain SEND.
        // setClassName makes the intent explicit for Host.start. If no activity matches,
        // resolveActivity returns null and this line throws.
        ActivityInfo target = context().getPackageManager().resolveActivity(send, 0).activityInfo;
        Host.start(send.setClassName(target.packageName, target.name));
    }

    /** Shares from a paired phone and returns the options the share dialog offers. */
    private List<String> sharePaired(String text) {
        stubs.backend.pair(PhoneApp.ANDROID_ID, stubs.tv.uuid);
        share(text);
        // Subscribe takes the first free number from the channel list that loads as the options show.
        await("share options", () -> Host.dialog() != null && !MainSingleton.getInstance().getAvailableChannelNumbers().isEmpty());
        // Returns every text in the dialog, so callers compare it with the exact list of option
        // labels.
        return Host.texts(Host.dialog().getWindow().getDecorView());
    }

    private static void choose(int option) {
        Host.dialog().findViewById(option).performClick();
    }

    /** MainActivity's custom tab lists the channel with its video count; the messages page lists what was sent. */
    private void customTabThenMessages(String channel, String videos, String sent, String reply) {
        // The custom tab is page 1 of the view pager. Its list must show both the channel name and
        // its count text, such as "1 videos".
        await("custom tab with " + channel + " " + videos, () -> Host.top() instanceof MainActivity
                && Host.top().findViewById(R.id.id_viewpager) != null
                && ((ViewPager) Host.top().findViewById(R.id.id_viewpager)).getCurrentItem() == 1
                && Host.texts(Host.top().findViewById(R.id.custom_recyclerview)).containsAll(Arrays.asList(channel, videos)));
        tap(R.id.channel_manager_layout);
        await("messages " + sent, () -> shows(sent) && shows(reply));
    }

    @Test
    public void videoToFavourites() {
        // A video link offers three options in this order: favourites, assign to a channel,
        // subscribe.
        assertEquals(Arrays.asList(context().getString(R.string.my_favorite), context().getString(R.string.assign_channel),
                context().getString(R.string.subscribe)), sharePaired("https://youtu.be/" + VIDEO));
        choose(R.id.add_to_my_favor);
        customTabThenMessages(context().getString(R.string.my_favorite), "1 videos",
                "https://youtu.be/" + VIDEO, context().getString(R.string.favorite_saved));
    }

    @Test
    public void shortLinkWithATimeToFavourites() {
        // The ?t=42 suffix stays in the message text exactly as shared.
        sharePaired("https://youtu.be/" + VIDEO + "?t=42");
        choose(R.id.add_to_my_favor);
        customTabThenMessages(context().getString(R.string.my_favorite), "1 videos",
                "https://youtu.be/" + VIDEO + "?t=42", context().getString(R.string.favorite_saved));
    }

    @Test
    public void videoAssignedToCustomChannel() throws Exception {
        // Channel 5, "Weekend", is created beforehand as this phone, so the assign page can list
        // it.
        backendAsPairedPhone("createCustomizedChannel", new JSONObject()
                .put("channel_no", 5).put("channel_type", 1).put("name", "Weekend"));
        // The link sits inside other text, after "Look: ".
        sharePaired("Look: https://www.youtube.com/watch?v=" + VIDEO);
        choose(R.id.assign_channel);
        await("assign page", () -> shows("Weekend"));
        // The assign page shows no edit-channel action.
        assertFalse(shows(context().getString(R.string.action_editChannel)));
        chooseChannel5();
        customTabThenMessages("Weekend", "1 videos", "https://www.youtube.com/watch?v=" + VIDEO,
                context().getString(R.string.success_saved, 5));
    }

    private static void chooseChannel5() {
        ListView list = (ListView) Host.top().findViewById(R.id.list_choose_channel);
        // Only rows currently laid out are checked. List.contains uses equals, so only a row with
        // a text exactly "5" matches, not "15".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains("5")) {
                list.getChildAt(i).findViewById(R.id.item_channel_text_frame).performClick();
            }
        }
        tap(R.id.button_ok);
    }

    @Test
    public void favouritesReplyWithoutTheVideoIdOpensTheMessages() throws Exception {
        // The favourites reply is overridden with a success code and no other fields; the app
        // still opens MainActivity showing the link.
        stubs.backend.replies.put("addVideoInCustomizedChannel", new JSONObject().put("result_code", "00000"));
        sharePaired("https://youtu.be/" + VIDEO);
        choose(R.id.add_to_my_favor);
        await("messages page", () -> Host.top() instanceof MainActivity && shows("https://youtu.be/" + VIDEO));
    }

    @Test
    public void assignReplyWithoutTheVideoIdShowsTheFailure() throws Exception {
        backendAsPairedPhone("createCustomizedChannel", new JSONObject()
                .put("channel_no", 5).put("channel_type", 1).put("name", "Weekend"));
        // The same reply without a video id on the assign path shows add_video_fail instead.
        stubs.backend.replies.put("addVideoInCustomizedChannel", new JSONObject().put("result_code", "00000"));
        sharePaired("https://youtu.be/" + VIDEO);
        choose(R.id.assign_channel);
        await("assign page", () -> shows("Weekend"));
        chooseChannel5();
        await("failure shown", () -> shows(context().getString(R.string.add_video_fail)));
    }

    @Test
    public void videoSubscribesToItsYoutubeChannel() {
        // Subscribing from a watch link with &t=42 creates channel 32 "Tinker Lab", listed with 25
        // videos.
        sharePaired("https://www.youtube.com/watch?v=" + VIDEO + "&t=42");
        choose(R.id.subscribe);
        customTabThenMessages("Tinker Lab", "25 videos", "Created channel 32 Tinker Lab",
                context().getString(R.string.success_saved, 32));
    }

    @Test
    public void channelLinkOffersSubscribeOnly() {
        // A channel link offers subscribe as its only option.
        assertEquals(Arrays.asList(context().getString(R.string.subscribe)),
                sharePaired("https://www.youtube.com/channel/UCk1tchenClb5rT8yU2oP0sA"));
        choose(R.id.subscribe);
        customTabThenMessages("Kitchen Club", "3 videos", "Created channel 32 Kitchen Club",
                context().getString(R.string.success_saved, 32));
    }

    @Test
    public void withoutPairedDeviceGoesToInit() {
        // Without a pairing the share goes through InitActivity to WelcomeActivity.
        share("https://youtu.be/" + VIDEO);
        await("init", () -> Host.top() instanceof InitActivity);
        await("welcome", () -> Host.top() instanceof WelcomeActivity);
    }

    @Test
    public void textWithoutHttpStillOffersTheOptions() {
        assertEquals(3, sharePaired("youtu.be/" + VIDEO).size());
    }

    @Test
    public void playlistIsRefused() {
        share("https://www.youtube.com/playlist?list=PLt1nk3rLab");
        await("refusal", () -> shows(context().getString(R.string.not_support_playlist)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Answering the playlist refusal closes the share activity and leaves no activity on top.
        await("closed", () -> Host.top() == null);
    }
}
