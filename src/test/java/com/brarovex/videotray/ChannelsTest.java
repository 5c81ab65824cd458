/*
 * Drives the channel screens of the app against the stubs' backend, YouTube and TV: the main
 * page's tabs, paging and sorting of a channel's videos, playback on the phone or the TV, and
 * failing replies. Each test opens the main page or a channel, finds views by id or by the text
 * they show, and uses await to wait for a condition before asserting. An Events recorder is
 * registered on the default EventBus around each test, so tests can count the message types the
 * app posted. The row helpers search the top window's view tree for the list row that shows a
 * given text.
 */
package com.brarovex.videotray;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.view.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import stubs.Host;
import stubs.PhoneApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelsTest extends ScreenTest {

    /** What the app posts on its event bus, recorded by name. */
    public static class Events {
        /**
         * A copy-on-write list lets count iterate while another thread appends, without a
         * ConcurrentModificationException.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            // Only the type string is kept and the payload is dropped, so counts cannot tell two
            // events of one type apart.
            seen.add(event.getEventType());
        }

        /**
         * Counts exact, case-sensitive matches, and gives zero for a type that was never posted.
         */
        int count(String type) {
            int n = 0;
            for (String s : seen) {
                n += s.equals(type) ? 1 : 0;
            }
            return n;
        }
    }

    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty recorder.
     */
    private final Events events = new Events();

    @Before
    public void listen() {
        // Registering before each test means events posted while the first screen opens are
        // counted. Unregistering afterwards keeps this recorder off the shared default bus in
        // later tests.
        EventBus.getDefault().register(events);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(events);
    }

    /** The row of a list (RecyclerView or ListView) on screen that shows text. */
    private static View row(View view, String text) {
        // Subtrees that are INVISIBLE or GONE are skipped, so a row in a hidden tab is never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view whose parent is a RecyclerView or ListView counts as a row. It matches when
        // Host.texts of it contains text, and its children are not searched further.
        if (view.getParent() instanceof RecyclerView || view.getParent() instanceof ListView) {
            return Host.texts(view).contains(text) ? view : null;
        }
        // The search goes depth-first over children in order, and the loop condition ends at once
        // for a plain View. The first match wins, so with duplicate texts the earliest row in tree
        // order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapRow(String text) {
        await("row " + text, () -> row(Host.top().getWindow().getDecorView(), text) != null);
        // The row is looked up again because the wait condition only reports that one exists and
        // does not keep it.
        row(Host.top().getWindow().getDecorView(), text).performClick();
    }

    private static void selectTab(int position) {
        // The tests use position 0 for official channels, 1 for custom ones such as My Favorite,
        // and 2 for VOD.
        await("channel tabs", () -> Host.top().findViewById(R.id.id_tablayout) != null);
        ((TabLayout) Host.top().findViewById(R.id.id_tablayout)).getTabAt(position).select();
    }

    private static ListView videoList() {
        return (ListView) Host.top().findViewById(R.id.dslv);
    }

    /** Scrolls the video list to its last row and waits until it holds count rows. */
    private static void scrollToEndUntil(int count) {
        // Selecting the last row brings the end of the list on screen. The wait then asks for an
        // exact count, so a list that loaded too many rows also fails.
        videoList().setSelection(videoList().getCount() - 1);
        await(count + " videos", () -> videoList().getCount() == count);
    }

    private static String firstVideo() {
        // Reads adapter item 0 whatever the scroll position, and casts it to Video.
        return ((Video) videoList().getAdapter().getItem(0)).getName();
    }

    /**
     * tab is the tab index, name the row text to tap, and firstVideo a title the channel page must
     * show before the call returns.
     */
    private void openChannel(int tab, String name, String firstVideo) {
        openMain();
        selectTab(tab);
        tapRow(name);
        await("videos of " + name, () -> shows(firstVideo));
    }

    @Test
    public void theMainPageShowsTheOfficialCustomAndVodTabs() {
        openMain();
        // The official tab loads first. My Favorite is already present in the view tree while
        // Movie Night shows only after tab 2 is selected.
        await("official channels", () -> shows("Morning News") && shows("Nature Walks") && shows("Kitchen Club"));
        assertTrue(shows("My Favorite"));
        assertFalse(shows("Movie Night"));
        selectTab(2);
        await("VOD channels", () -> shows("Movie Night"));
    }

    @Test
    public void leavingWhileChannelsLoadEndsTheLoadingOnReturn() {
        openMain();
        // Waits for the first load and its dialog to finish, so the final dialog check concerns
        // only the reload.
        await("channels loaded", () -> shows("Morning News") && Host.dialog() == null);
        leave().finish();
        // Back on the main page, which asks for its channels again, the user leaves at once.
        await("left while loading", () -> Host.top() instanceof MainActivity && leave() != null);
        Host.settle(1000);
        Host.top().finish();
        // Passes only once the main page is on top again with no dialog, meaning the loading left
        // by the interrupted request has ended.
        await("loading ended", () -> Host.top() instanceof MainActivity && Host.dialog() == null);
    }

    @Test
    public void anOfficialChannelPagesItsVideosWithDurationsSortsAndGoesBack() {
        openChannel(0, "Nature Walks", "Nature Walks #1");
        await("durations", () -> shows("00:08:13"));
        // This channel pages by 20: 20 rows after opening and 40 after one scroll. Sorting newest
        // first then expects #45 at the top, although only 40 rows had been loaded.
        assertEquals(20, videoList().getCount());
        scrollToEndUntil(40);
        Host.top().findViewById(R.id.action_sort).performClick();
        await("newest first", () -> firstVideo().equals("Nature Walks #45"));
        tap(R.id.back_button);
        await("main page", () -> Host.top().findViewById(R.id.dslv) == null && shows("Morning News"));
    }

    @Test
    public void aCustomChannelListsItsVideos() throws Exception {
        // The video is added through the backend as the paired phone before any screen opens, so
        // channel 31, My Favorite, has something to list.
        backendAsPairedPhone("addVideoInCustomizedChannel", new JSONObject().put("channel_no", 31).put("youtube_video_id", "kcLemonBar3"));
        openChannel(1, "My Favorite", "Lemon bars");
        assertTrue(shows("00:07:30"));
    }

    @Test
    public void aYouTubeChannelPagesItsUploads() throws Exception {
        // A channel_type 2 entry with a YouTube user URL and an empty name. The row is still
        // looked for as Tinker Lab.
        backendAsPairedPhone("createCustomizedChannel", new JSONObject().put("channel_no", 40).put("channel_type", 2)
                .put("name", "").put("description", "").put("youtube_url", "https://www.youtube.com/user/tinkerlab"));
        openChannel(1, "Tinker Lab", "Tinker Lab #1");
        assertEquals(20, videoList().getCount());
        // The uploads page by 20 as well: 20 rows first, then 25 after one scroll. Selecting row
        // 24 brings the last one on screen so its duration can be checked.
        scrollToEndUntil(25);
        videoList().setSelection(24);
        await("durations of the second page", () -> shows("Tinker Lab #25") && shows("00:08:25"));
    }

    @Test
    public void aYouTubeChannelThatGetsNoAnswerShowsNoResponse() throws Exception {
        backendAsPairedPhone("createCustomizedChannel", new JSONObject().put("channel_no", 40).put("channel_type", 2)
                .put("name", "").put("description", "").put("youtube_url", "https://www.youtube.com/user/tinkerlab"));
        // A loopback socket that listens but is never accepted from. Connections go into its
        // backlog of 10 and no reply ever comes, so the request times out instead of being
        // refused. Port 0 lets the system pick a free port.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            com.brarovex.videotray.utility.Config.youtubeApiUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/youtube/v3/";
            openMain();
            selectTab(1);
            tapRow("Tinker Lab");
            // Volley gives up after its timeout and one longer retry, about 7.5 seconds.
            assertTrue(Host.screen(), Host.waitUntil(() -> shows(context().getString(R.string.server_no_response)), 15000));
            tapDialog(AlertDialog.BUTTON_POSITIVE);
            await("dialog closed", () -> Host.dialog() == null);
        }
    }

    @Test
    public void aVideoPlaysInTheYouTubeAppOrOffersToInstallIt() {
        openChannel(0, "Morning News", "City council votes on new park");
        tapRow("City council votes on new park");
        await("install dialog", () -> shows(context().getString(R.string.not_installed_youtube_msg)));
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        // After the first tap no YouTube app resolves, so the install offer appears. Registering a
        // launcher entry for the YouTube package with the shadow package manager makes the second
        // tap start a vnd.youtube intent carrying the row's video id.
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "com.google.android.youtube.HomeActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"), youtube);
        tapRow("City council votes on new park");
        Intent played = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("vnd.youtube:nwsA1b2C3d4", played.getDataString());
    }

    @Test
    public void aVideoPlaysOnTheTvWhichAnswersItsStatus() {
        openChannel(0, "Morning News", "City council votes on new park");
        // The handle opens the drawer that holds play_on_device, and the pause lets it open before
        // the tap.
        tap(R.id.sliding_handle);
        Host.settle(500);
        tap(R.id.play_on_device);
        tapRow("Weather: a sunny weekend ahead");
        await("played on the TV", () -> stubs.tv.played().size() == 1);
        JSONObject played = stubs.tv.played().get(0);
        // The TV stub must have recorded exactly one play request. It is for channel 1, and its
        // first video_id is the tapped row's video.
        assertEquals(1, played.optInt("channel_no"));
        assertEquals("nwsE5f6G7h8", played.optJSONArray("video_list").optJSONObject(0).optString("video_id"));
        // The answer from the TV is checked through the number of events of this type the recorder
        // saw.
        await("status back on the phone", () -> events.count("MSG_CONFIRM_PAIRING_CODE_RESPONSE_SUCCESS") == 1);
    }

    @Test
    public void aChannelWithoutVideosShowsTheHint() {
        openMain();
        selectTab(1);
        tapRow("My Favorite");
        // isShown also requires every ancestor to be visible, so the hint must really be on
        // screen.
        await("no video hint", () -> Host.top().findViewById(R.id.no_video_hint_text).isShown());
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() throws Exception {
        openChannel(0, "Nature Walks", "Nature Walks #1");
        await("durations", () -> shows("00:08:13"));
        // Makes the next page request answer with a non-success result code. Clearing the map
        // afterwards removes that override before the retry.
        stubs.backend.replies.put("getListAuthModel", new JSONObject().put("result_code", "05008"));
        videoList().setSelection(19);
        await("failure shown", () -> shows(context().getString(R.string.get_video_fail)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        stubs.backend.replies.clear();
        // Scrolling to the top and then back to the end asks for the failed page again. Row 20
        // must be #21, so the retry neither skipped nor repeated a page.
        videoList().setSelection(0);
        Host.settle(200);
        scrollToEndUntil(40);
        assertEquals("Nature Walks #21", ((Video) videoList().getAdapter().getItem(20)).getName());
    }

    @Test
    public void theLastPageStopsPaging() {
        openChannel(0, "Nature Walks", "Nature Walks #1");
        scrollToEndUntil(40);
        // The third page brings only 5 rows, reaching 45. No request follows it, so exactly three
        // success events were posted: the first page and two scrolls.
        scrollToEndUntil(45);
        videoList().setSelection(44);
        await("durations of the last page", () -> shows("Nature Walks #45") && shows("00:04:45"));
        Host.settle(1000);
        assertEquals(3, events.count("MSG_API_GET_CHANNEL_VIDEO_SUCCESS"));
        assertEquals(45, videoList().getCount());
    }

    @Test
    public void aChannelListThatDoesNotParseShowsTheFailure() throws Exception {
        // A success code whose channel entry carries only its number. The main page must report
        // the failed load rather than show the channel.
        stubs.backend.replies.put("getOfficialChannelList", new JSONObject("{\"result_code\":\"00000\",\"channel_list\":[{\"channel_no\":1}]}"));
        openMain();
        await("failure shown", () -> shows(context().getString(R.string.get_channel_fail)));
    }

    @Test
    public void failingVideoDetailsLeaveTheListPaging() {
        // With YouTube's video details down, each loaded page posts one details failure, yet
        // paging still goes on to 45.
        stubs.youtube.videosDown = true;
        openChannel(0, "Nature Walks", "Nature Walks #1");
        await("details failure", () -> events.count("MSG_GET_YOUTUBE_VIDEO_DETAILS_FAIL") == 1);
        scrollToEndUntil(40);
        await("second details failure", () -> events.count("MSG_GET_YOUTUBE_VIDEO_DETAILS_FAIL") == 2);
        scrollToEndUntil(45);
    }
}
