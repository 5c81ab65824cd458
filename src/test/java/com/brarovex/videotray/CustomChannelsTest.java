/*
 * Sets up the device's channels by calling the backend as the paired phone before any screen
 * opens. It then drives the main page, the add and edit pages and a channel's page. Results are
 * checked both on screen and in the channel list the backend returns afterwards. customRow forces
 * a layout of the custom tab's RecyclerView so its rows exist to be clicked. openChannel waits
 * until the page header, the name and the loading bar show that the videos are in.
 */
package com.brarovex.videotray;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.MainSingleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import stubs.Host;
import stubs.PhoneApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Custom channels through the screens: create (with a number chosen from the free ones), edit,
 * delete, deleting a channel's videos, and the favourite icon on a video row.
 */
public class CustomChannelsTest extends ScreenTest {

    /** A plain channel on the device, holding the given videos (ids from stubs/channels.json). */
    private void channelOnDevice(int no, String name, String... videoIds) throws Exception {
        // channel_type 1 with an empty youtube_url makes a plain channel. Each video is added with
        // its id and a watch link built from the same id.
        backendAsPairedPhone("createCustomizedChannel", new JSONObject().put("channel_no", no).put("channel_type", 1)
                .put("name", name).put("description", "").put("youtube_url", ""));
        for (String id : videoIds) {
            backendAsPairedPhone("addVideoInCustomizedChannel", new JSONObject().put("channel_no", no).put("youtube_video_id", id)
                    .put("video_link", "https://www.youtube.com/watch?v=" + id));
        }
    }

    /** The device's channels as the backend holds them: number -> name. */
    private JSONObject channelsOnDevice() throws Exception {
        // Asks the backend directly, so the check does not depend on what the screens show.
        JSONArray list = backendAsPairedPhone("getCustomizedChannelList", new JSONObject()).getJSONArray("customize_channel_list");
        JSONObject names = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            // Keys are the channel numbers read as strings, so callers look up "35", not 35. A
            // duplicate number would keep only the last name.
            names.put(list.getJSONObject(i).getString("channel_no"), list.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /** The main page once its channel lists have loaded. */
    private void openMainLoaded() {
        openMain();
        // Waits on the singleton rather than the screen: isFirstRun false, getOtherChannels not
        // empty and no dialog. Only then are the tabs filled before a test taps them.
        await("channels loaded", () -> !MainSingleton.getInstance().isFirstRun()
                && !MainSingleton.getInstance().getOtherChannels().isEmpty() && Host.dialog() == null);
    }

    /** The row of the custom tab showing the text. */
    private View customRow(String text) {
        ((TabLayout) Host.top().findViewById(R.id.id_tablayout)).getTabAt(1).select();
        RecyclerView list = (RecyclerView) Host.top().findViewById(R.id.custom_recyclerview);
        // Measuring and laying out at 1080x1920 makes the RecyclerView create its child views.
        // Rows that fall beyond that height are not created and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Throws with the screen dump rather than returning null, so a missing row fails where it
        // is looked up.
        throw new AssertionError("no custom channel row " + text + "\n" + Host.screen());
    }

    /** Opens a custom channel's page from the custom tab and waits for its videos. */
    private void openChannel(String name, int no) {
        customRow(name).performClick();
        // The page counts as ready when the header reads "CH" plus the number, the name is shown
        // and the loading bar is not visible.
        await("channel page", () -> ("CH " + no).equals(text(R.id.device_name)) && shows(name) && !loading());
    }

    private static boolean loading() {
        return Host.top().findViewById(R.id.loading_bar).getVisibility() == View.VISIBLE;
    }

    /** A video row of the channel page, as the list draws it. */
    private static View videoRow(int position) {
        ListView list = (ListView) Host.top().findViewById(R.id.dslv);
        // Builds a new view from the adapter with no view to recycle, so the row exists even if
        // the list never drew that position. Clicks on it reach whatever listeners the adapter set
        // on that view.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a toolbar action, which must be on offer. */
    private static void tapAction(int id) {
        Toolbar toolbar = (Toolbar) Host.top().findViewById(R.id.toolbar);
        // A missing action fails here with its id before any click is attempted.
        assertNotNull("toolbar action " + id, toolbar.getMenu().findItem(id));
        shadowOf(Host.top()).clickMenuItem(id);
    }

    /**
     * setText notifies any TextWatchers on the field, as typing would.
     */
    private static void type(int id, String text) {
        ((EditText) Host.top().findViewById(id)).setText(text);
    }

    @Test
    public void createOffersTheFirstFreeNumberLetsItChangeAndAddsTheChannel() throws Exception {
        channelOnDevice(32, "News");
        openMainLoaded();
        tap(R.id.channel_button);
        await("add page", () -> Host.top().findViewById(R.id.edit_number) != null);
        // With 31 and 32 taken, the first free number offered is 33. Position 2 of the free-number
        // list is 35, which the add page must then show.
        assertEquals("33", text(R.id.edit_number));
        tap(R.id.button_editable);
        await("free numbers", () -> Host.top().findViewById(R.id.list_choose_channel) != null);
        ListView numbers = (ListView) Host.top().findViewById(R.id.list_choose_channel);
        numbers.getAdapter().getView(2, null, numbers).findViewById(R.id.item_channel_text_frame).performClick();
        await("add page with 35", () -> Host.top().findViewById(R.id.edit_number) != null && "35".equals(text(R.id.edit_number)));
        type(R.id.edit_name, "Cartoons");
        type(R.id.edit_description, "Sunday mornings");
        tap(R.id.button_create);
        await("added", () -> shows(context().getString(R.string.add_channel_success_msg)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        await("custom tab lists it", () -> shows("Cartoons") && shows("CH 35"));
        // The backend must store the name under key "35", the number chosen on the list.
        assertEquals("Cartoons", channelsOnDevice().getString("35"));
    }

    @Test
    public void createNeedsANameAndANumber() {
        openMainLoaded();
        tap(R.id.channel_button);
        await("add page", () -> Host.top().findViewById(R.id.edit_number) != null);
        // The create button is enabled only while both the name and the number are non-empty.
        // Clearing either one disables it again.
        assertFalse(Host.top().findViewById(R.id.button_create).isEnabled());
        type(R.id.edit_name, "Cartoons");
        assertTrue(Host.top().findViewById(R.id.button_create).isEnabled());
        type(R.id.edit_name, "");
        assertFalse(Host.top().findViewById(R.id.button_create).isEnabled());
        type(R.id.edit_name, "Cartoons");
        type(R.id.edit_number, "");
        assertFalse(Host.top().findViewById(R.id.button_create).isEnabled());
        tap(R.id.button_editable);
        await("free numbers", () -> Host.top().findViewById(R.id.list_choose_channel) != null);
    }

    @Test
    public void noFreeNumberShowsChannelsFull() throws Exception {
        // Fills every number from 32 to 90, 59 channels in all. With none left free, the add
        // button shows the full message and the add page never opens.
        for (int no = 32; no <= 90; no++) {
            channelOnDevice(no, "Channel " + no);
        }
        openMainLoaded();
        tap(R.id.channel_button);
        await("channels full", () -> shows(context().getString(R.string.custom_ch_full_msg)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(Host.top().findViewById(R.id.edit_number));
    }

    @Test
    public void editRenamesAndRenumbersTheChannel() throws Exception {
        channelOnDevice(40, "Old name");
        openMainLoaded();
        openChannel("Old name", 40);
        tapAction(R.id.action_edit);
        await("edit page", () -> Host.top().findViewById(R.id.edit_name) != null && "Old name".equals(text(R.id.edit_name)));
        assertEquals("40", text(R.id.edit_number));
        // Changing the number moves the channel: after saving, 41 holds the new name and 40 no
        // longer exists on the backend.
        type(R.id.edit_number, "41");
        type(R.id.edit_name, "New name");
        type(R.id.edit_description, "Now with a story");
        tap(R.id.button_create);
        await("channel page with new values", () -> "CH 41".equals(text(R.id.device_name)) && shows("New name")
                && shows("Now with a story"));
        JSONObject channels = channelsOnDevice();
        assertEquals("New name", channels.getString("41"));
        assertFalse(channels.has("40"));
    }

    @Test
    public void longPressDeletesAChannelFromTheCustomList() throws Exception {
        channelOnDevice(40, "Old name");
        openMainLoaded();
        customRow("Old name").performLongClick();
        // The confirmation text is formatted with the number first and the name second.
        await("confirm", () -> shows(String.format(context().getString(R.string.delete_channel_msg), 40, "Old name")));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        await("gone from the list", () -> !shows("Old name") && Host.dialog() == null);
        assertFalse(channelsOnDevice().has("40"));
    }

    @Test
    public void deleteSelectedVideosLeavesTheRest() throws Exception {
        channelOnDevice(40, "Kitchen", "kcPan-Cake1", "kcTomSoup_2", "kcLemonBar3");
        openMainLoaded();
        openChannel("Kitchen", 40);
        assertTrue(shows("Lemon bars"));
        tapAction(R.id.action_delete);
        await("selection", () -> Host.top().findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        // The header checkbox selects all three videos. Tapping row 0 then deselects it, leaving
        // two to delete.
        tap(R.id.checkbox);
        await("all selected", () -> "3 selected".equals(text(R.id.checkbox)));
        videoRow(0).performClick();
        await("two selected", () -> "2 selected".equals(text(R.id.checkbox)));
        tap(R.id.confirm_delete);
        await("confirm", () -> shows(String.format(context().getString(R.string.delete_video_msg), 2)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Both the list and the backend must end with only the one video that stayed unselected.
        await("one video left", () -> ((ListView) Host.top().findViewById(R.id.dslv)).getAdapter().getCount() == 1);
        assertEquals("Lemon bars", ((Video) ((ListView) Host.top().findViewById(R.id.dslv)).getAdapter().getItem(0)).getName());
        assertEquals(1, backendAsPairedPhone("getVideoListByCustomizedChannel", new JSONObject().put("channel_no", 40))
                .getJSONArray("video_list").length());
    }

    @Test
    public void twoYouTubeChannelsOpenedBeforeAReplyKeepTheirOwnVideos() throws Exception {
        for (String user : new String[]{"tinkerlab", "kitchenclub"}) {
            backendAsPairedPhone("createCustomizedChannel", new JSONObject().put("channel_no", user.equals("tinkerlab") ? 40 : 41)
                    .put("channel_type", 2).put("name", "").put("description", "").put("youtube_url", "https://www.youtube.com/user/" + user));
        }
        openMainLoaded();
        // The network holds every request until both pages have asked for their first videos.
        RequestQueue queue = MainSingleton.getInstance().getRequestQueue();
        queue.stop();
        customRow("Tinker Lab").performClick();
        await("Tinker Lab page", () -> "CH 40".equals(text(R.id.device_name)));
        tap(R.id.back_button);
        await("main page", () -> Host.top().findViewById(R.id.custom_recyclerview) != null);
        customRow("Kitchen Club").performClick();
        await("Kitchen Club page", () -> "CH 41".equals(text(R.id.device_name)));
        // Restarting the queue releases both pages' requests together. Channel 41's list must not
        // receive channel 40's answer.
        queue.start();
        await("Kitchen Club's videos", () -> MainSingleton.getInstance().getVideos(41) != null
                && MainSingleton.getInstance().getVideos(41).size() >= 3);
        Host.settle(500);
        for (Video video : MainSingleton.getInstance().getVideos(41)) {
            // Every video of 41 must carry the kc id prefix used for this test's kitchen videos.
            // Channel 40 must still hold its own first page of 20.
            assertTrue(video.getName(), video.getVideoId().startsWith("kc"));
        }
        assertEquals(20, MainSingleton.getInstance().getVideos(40).size());
    }

    @Test
    public void favouriteIconAddsToAndRemovesFromMyFavorite() throws Exception {
        channelOnDevice(40, "Kitchen", "kcLemonBar3");
        openMainLoaded();
        openChannel("Kitchen", 40);
        // The favourite icon adds the video to My Favorite, channel 31, and the same icon there
        // removes it. Each step is confirmed by the text of the latest toast.
        videoRow(0).findViewById(R.id.video_favorite).performClick();
        await("added toast", () -> context().getString(R.string.add_favorite_icon).equals(ShadowToast.getTextOfLatestToast()));
        tap(R.id.back_button);
        await("main page", () -> Host.top().findViewById(R.id.custom_recyclerview) != null);
        openChannel(context().getString(R.string.my_favorite), 31);
        await("favourite listed", () -> shows("Lemon bars"));
        videoRow(0).findViewById(R.id.video_favorite).performClick();
        await("removed toast", () -> context().getString(R.string.del_favorite_icon).equals(ShadowToast.getTextOfLatestToast()));
        await("favourites empty", () -> !shows("Lemon bars"));
    }

    @Test
    public void aVideoListThatDoesNotParseShowsTheFailure() throws Exception {
        channelOnDevice(40, "Kitchen", "kcLemonBar3");
        openMainLoaded();
        // A success code with no video_list must still end with the failure message and the
        // loading bar hidden.
        stubs.backend.replies.put("getVideoListByCustomizedChannel", new JSONObject().put("result_code", "00000"));
        customRow("Kitchen").performClick();
        await("failure shown", () -> shows(context().getString(R.string.get_video_fail)) && !loading());
    }

    @Test
    public void aFavouriteReplyWithoutItsVideoIdClosesTheProgress() throws Exception {
        channelOnDevice(40, "Kitchen", "kcLemonBar3");
        openMainLoaded();
        openChannel("Kitchen", 40);
        // A success reply without the video's id. The progress dialog appears right after the tap
        // and must close anyway.
        stubs.backend.replies.put("addVideoInCustomizedChannel", new JSONObject().put("result_code", "00000"));
        videoRow(0).findViewById(R.id.video_favorite).performClick();
        assertNotNull(Host.dialog());
        await("progress closed", () -> Host.dialog() == null);
    }
}
