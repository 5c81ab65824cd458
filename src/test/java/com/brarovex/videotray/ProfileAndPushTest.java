package com.brarovex.videotray;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brarovex.videotray.application.App;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.view.EditNicknameFragment;
import com.brarovex.videotray.view.MainActivity;
import com.brarovex.videotray.view.WelcomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import stubs.Host;
import stubs.PhoneApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From MainActivity's drawer: the profile, the messages, unpairing and the privacy policy (the pushes: PushTest). */
public class ProfileAndPushTest extends ScreenTest {

    /**
     * True when the fragment in fragment_container of the top activity is an instance of type. An
     * empty container gives false, since isInstance(null) is false. The cast requires the top
     * activity to be a FragmentActivity.
     */
    private static boolean showsFragment(Class<?> type) {
        return type.isInstance(((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void profileShowsThePhoneNameThenTheSavedNickname() {
        openMain();
        tap(R.id.myprofile_layout);
        // Before any nickname is saved, the profile shows the phone's device name from
        // App.getDeviceName.
        await("profile with the phone's name", () -> App.getDeviceName().equals(text(R.id.nickname)));
        tap(R.id.name_layout);
        await("edit nickname", () -> showsFragment(EditNicknameFragment.class));
        EditText name = (EditText) Host.top().findViewById(R.id.edit_name);
        name.setText("Grandpa");
        tap(R.id.button);
        // The null check covers the moment the nickname view is not yet back after the edit
        // fragment closes; text() would throw on a missing view.
        await("profile with the nickname", () -> Host.top().findViewById(R.id.nickname) != null && "Grandpa".equals(text(R.id.nickname)));
        // Checks that the nickname reached the backend, read back as another phone would read it.
        assertEquals("Grandpa", backend("getDeviceList", "uuid", PhoneApp.ANDROID_ID).optString("my_nickname"));
    }

    /** Answers the activity the app started last for a result, as the system does; gives what it started. */
    private static Intent answer(int resultCode, Intent data) {
        // getNext removes the pending request, unlike peek in started(). So started() may be read
        // any number of times before answer, and each answer consumes exactly one request.
        Intent started = shadowOf(Host.top()).getNextStartedActivityForResult().intent;
        shadowOf(Host.top()).receiveResult(started, resultCode, data);
        return started;
    }

    /**
     * Reads the next pending request without removing it, so the following answer still delivers
     * to it. A null from peek, when nothing is pending, makes .intent throw.
     */
    private static Intent started() {
        return shadowOf(Host.top()).peekNextStartedActivityForResult().intent;
    }

    /**
     * Writes a 60x40 PNG of one color and closes the stream; callers pass streams they never close
     * themselves.
     */
    private static void writeImage(OutputStream out, int color) throws Exception {
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The phone's media store: the app copies the chosen image into it, a camera's file goes through it. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Backing files in insertion order; a file's position plus one is the id in its Uri.
         */
        private final List<File> files = new ArrayList<>();

        /**
         * Gives each file the next id, so the first file gets EXTERNAL_CONTENT_URI/1 and the
         * second /2. It registers a supplier with the shadow content resolver, so openOutputStream
         * on that Uri writes into the file. FileNotFoundException is wrapped because the supplier
         * cannot throw checked exceptions.
         */
        private Uri add(File file) {
            files.add(file);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Named by the count before add runs, so the first insert creates media0 with id 1.
            return add(new File(getContext().getCacheDir(), "media" + files.size()));
        }

        /** scan_file: the content Uri of a file. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is taken as a file path and the method name is not checked; the Uri comes back
            // under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one changed row for any update without storing anything.
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No rows are kept, so any query gets a null cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the JPEG type, whatever file backs it.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is ever removed; deletes report zero rows.
            return 0;
        }
    }

    /**
     * Tapping the profile photo opens a dialog; the wait lasts until that dialog holds the wanted
     * option, then clicks it.
     */
    private static void pickPhoto(int button) {
        tap(R.id.user_thumb);
        await("photo dialog", () -> Host.dialog() != null && Host.dialog().findViewById(button) != null);
        Host.dialog().findViewById(button).performClick();
    }

    /** Opens or closes the drawer, stepping its slide as the screen's frames would. */
    private static void slideDrawer(boolean open) {
        DrawerLayout drawer = (DrawerLayout) Host.top().findViewById(R.id.drawer_layout);
        if (open) {
            drawer.openDrawer(Gravity.START);
        } else {
            drawer.closeDrawer(Gravity.START);
        }
        await("drawer " + (open ? "open" : "closed"), () -> {
            drawer.computeScroll();
            // Closing waits until no part of the drawer is visible, not only until it stops
            // counting as open, so later taps reach the page beneath it.
            return open ? drawer.isDrawerOpen(Gravity.START) : !drawer.isDrawerVisible(Gravity.START);
        });
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, which the getPixel checks on the round
     * photos need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoIsCroppedUploadedShownRoundAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        openMain();
        tap(R.id.myprofile_layout);
        await("profile", () -> Host.top().findViewById(R.id.user_thumb) != null);
        pickPhoto(R.id.take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
        writeImage(context().getContentResolver().openOutputStream((Uri) started().getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.BLUE);
        answer(Activity.RESULT_OK, null);
        // After the camera answers, the app asks a crop app for the photo next.
        assertEquals("com.android.camera.action.CROP", started().getAction());
        // This crop app writes the photo to the file it was given and answers with no intent.
        writeImage(new FileOutputStream(((Uri) started().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        Uri taken = answer(Activity.RESULT_OK, null).getData();
        assertEquals(MediaStore.AUTHORITY, taken.getAuthority());
        // An uploaded photo shows as a non-empty big_head_photo for this phone.
        await("the camera's photo uploaded", () -> !backend("getDeviceList", "uuid", PhoneApp.ANDROID_ID).optString("big_head_photo").isEmpty());

        pickPhoto(R.id.from_gallery);
        File picked = new File(context().getCacheDir(), "picked.png");
        writeImage(new FileOutputStream(picked), Color.GREEN);
        // Plays the gallery: answers with a file Uri to a green PNG.
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("com.android.camera.action.CROP", started().getAction());
        // This crop app answers with a 200x200 red bitmap in the "data" extra instead of writing a
        // file.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        answer(Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Red above 200 at (100, 100) tells the cropped red photo apart from the earlier blue one.
        // A width over 100 keeps getPixel(100, 100) inside the bitmap.
        await("round photo shown", () -> Host.top().findViewById(R.id.thumb_bg).getVisibility() == View.VISIBLE
                && profileThumb().getWidth() > 100 && Color.red(profileThumb().getPixel(100, 100)) > 200);
        assertFalse(backend("getDeviceList", "uuid", PhoneApp.ANDROID_ID).optString("big_head_photo").isEmpty());
        Bitmap shown = profileThumb();
        // A transparent corner means the photo was drawn round; the opaque red middle shows it is
        // still filled.
        assertEquals("round: the corner is clear", 0, Color.alpha(shown.getPixel(0, 0)));
        assertTrue("the photo fills the middle", Color.alpha(shown.getPixel(100, 100)) == 255 && Color.red(shown.getPixel(100, 100)) > 200);

        slideDrawer(true);
        // With a photo set, the drawer shows its frame image_userthumb_border around a round red
        // thumb.
        await("the drawer's photo in its frame", () -> Host.top().findViewById(R.id.image_userthumb_border).getVisibility() == View.VISIBLE);
        Bitmap thumb = drawerThumb();
        assertEquals("round", 0, Color.alpha(thumb.getPixel(0, 0)));
        assertTrue(Color.red(thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2)) > 200);
        slideDrawer(false);

        pickPhoto(R.id.delete_photo);
        // Deleting empties big_head_photo at the backend.
        await("photo deleted", () -> backend("getDeviceList", "uuid", PhoneApp.ANDROID_ID).optString("big_head_photo").isEmpty());
        slideDrawer(true);
        await("the drawer's default avatar", () -> Host.top().findViewById(R.id.image_userthumb_border).getVisibility() == View.INVISIBLE);
        // After deletion the frame is hidden and the corner pixel is opaque, so the default avatar
        // is square.
        assertEquals("square again", 255, Color.alpha(drawerThumb().getPixel(0, 0)));
    }

    private static Bitmap profileThumb() {
        // The cast requires the profile image to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) Host.top().findViewById(R.id.user_thumb)).getDrawable()).getBitmap();
    }

    private static Bitmap drawerThumb() {
        return ((BitmapDrawable) ((ImageView) Host.top().findViewById(R.id.image_userthumb)).getDrawable()).getBitmap();
    }

    /** The texts of a list's rows, as its adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView with a null convertView builds a fresh row for every position, on screen or not,
        // so the texts come in row order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    @Test
    public void messagesListWhatWasSentWithTimesAndReplies() throws Exception {
        openMain();
        // Three messages go to the TV as this phone. The first sends link to favourites, the
        // second creates channel 5, and the third sends unknown to channel 5.
        String link = "https://www.youtube.com/watch?v=nwsA1b2C3d4";
        String unknown = "https://youtu.be/zzzzzzzzzzz";
        backend("addVideoInCustomizedChannel", "my_uuid", PhoneApp.ANDROID_ID, "device_uuid", stubs.tv.uuid,
                "video_link", link, "via_message", 1);
        backend("createCustomizedChannel", "my_uuid", PhoneApp.ANDROID_ID, "device_uuid", stubs.tv.uuid,
                "channel_no", 5, "channel_type", 1, "name", "Cooking", "description", "");
        backend("addVideoInCustomizedChannel", "my_uuid", PhoneApp.ANDROID_ID, "device_uuid", stubs.tv.uuid,
                "channel_no", 5, "video_link", unknown, "via_message", 1);
        JSONArray log = backend("getDeviceMessage", "my_uuid", PhoneApp.ANDROID_ID, "device_uuid", stubs.tv.uuid)
                .getJSONArray("message_list");
        // The log keeps timestamps as UTC text while the list shows local time. Each one is parsed
        // as UTC and formatted in the default zone, so 10:00:00 UTC shows as 18:00:00 in UTC+8.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        // Requires at least three entries in message_list.
        for (int i = 0; i < 3; i++) {
            times.add(local.format(utc.parse(log.getJSONObject(i).getString("timestamp"))));
        }

        tap(R.id.channel_manager_layout);
        // The list can be empty when the page first appears, so the wait also requires at least
        // one row.
        await("messages", () -> Host.top().findViewById(R.id.listView) != null
                && ((ListView) Host.top().findViewById(R.id.listView)).getAdapter().getCount() > 0);
        // Each message becomes its time, then the sent text, then the reply. The channel creation
        // uses the log's own send_message text and a reply naming channel 5. The third message's
        // reply is failed_saved.
        assertEquals(Arrays.asList(
                times.get(0), link, context().getString(R.string.favorite_saved),
                times.get(1), log.getJSONObject(1).getString("send_message"), String.format(context().getString(R.string.success_saved), 5),
                times.get(2), unknown, context().getString(R.string.failed_saved)),
                rows((ListView) Host.top().findViewById(R.id.listView)));
        // The messages page carries the drawer item's title.
        assertTrue(shows(context().getString(R.string.nv_channel_manager)));
    }

    @Test
    public void settingsUnpairLeadsThroughReAddToWelcome() {
        openMain();
        tap(R.id.unpair_image);
        await("settings", () -> Host.top().findViewById(R.id.unpair_text) != null);
        // The user leaves the app and comes back to settings; back goes to the page before them.
        leave().finish();
        // Finishing the other activity brings back MainActivity with settings still open.
        await("settings again", () -> Host.top() instanceof MainActivity && Host.top().findViewById(R.id.unpair_text) != null);
        Host.top().onBackPressed();
        await("main page", () -> Host.top().findViewById(R.id.unpair_text) == null && shows("Morning News"));
        tap(R.id.unpair_image);
        await("settings", () -> Host.top().findViewById(R.id.unpair_text) != null);
        tap(R.id.unpair_text);
        await("asked to unpair", () -> shows(context().getString(R.string.confirm_to_delete_friend)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        await("re-add dialog", () -> shows(context().getString(R.string.re_add_device)));
        // The pairing is gone at the backend before the re-add dialog is answered.
        assertTrue(stubs.backend.pairedPhones(stubs.tv.uuid).isEmpty());
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        await("welcome", () -> Host.top() instanceof WelcomeActivity);
    }

    @Test
    public void aFailedUnpairFromALongPressShowsTheToast() {
        openMain();
        Host.top().findViewById(R.id.device_layout).performLongClick();
        await("asked to unpair", () -> shows(context().getString(R.string.confirm_to_delete_friend)));
        // Meanwhile the pairing went away elsewhere, so the server refuses.
        backend("unpairWithDevice", "my_uuid", PhoneApp.ANDROID_ID, "unlink_uuid", stubs.tv.uuid);
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // The app asks the server to unpair after the confirmation; the server refuses, and
        // unpair_failed is shown as a toast.
        await("unpair failed toast", () -> context().getString(R.string.unpair_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void privacyPolicyOpensFromTheDrawerWithTheStoredAddress() {
        String url = "https://agreement.example/production/agreement_v1_en.html";
        // The agreement address is stored before launch; the drawer's policy dialog loads exactly
        // that address.
        VideoTrayUtility.setAgreementUrl(context(), url);
        openMain();
        tap(R.id.privacy_layout);
        await("privacy policy", () -> shows(context().getString(R.string.privacy_policy)));
        assertEquals(url, shadowOf((WebView) Host.dialog().findViewById(R.id.webview)).getLastLoadedUrl());
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Agreeing from the drawer sets the agreed flag and stores the backend's current agreement
        // version.
        assertTrue(VideoTrayUtility.isAgreed(context()));
        assertEquals(stubs.backend.agreementVersion, VideoTrayUtility.getAgreementVersion(context()));
    }
}
