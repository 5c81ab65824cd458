/*
 * Shows the user's avatar and nickname and lets the user replace or remove the avatar. Tapping the
 * avatar opens a dialog offering camera, gallery and delete. Camera and gallery results come back
 * to onActivityResult, are passed through a square crop activity at 200 by 200, and the cropped
 * bitmap is sent to the server as Base64. The server's answer arrives as a bus event, and on
 * success loadAvatar redraws the image from the Base64 photo stored in the singleton. The request
 * codes, the two scratch-file URIs and the open dialog are fields shared between the click handler
 * and onActivityResult.
 */
package com.brarovex.videotray.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.CircleTransform;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.SetBigHeadPhoto;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {

  private static final String tag = MyProfileFragment.class.getSimpleName();

  /**
   * Holds the dialog last built by showPhotoDialog; the take-photo, gallery and delete handlers
   * each dismiss it.
   */
  private AlertDialog photoDialog;
  /**
   * The camera writes into bigThumbUri and the crop activity into cropThumbUri;
   * createThumbnailFiles sets both URIs when the avatar is tapped.
   */
  private Uri bigThumbUri;
  private Uri cropThumbUri;
  private ImageView userThumb;
  private ImageView thumbBg;
  private TextView nicknameText;

  /**
   * onActivityResult uses these request codes to tell the results apart: codes 0 and 1 start a
   * crop, and any other successful code is treated as a finished crop.
   */
  private int requestTakePhoto = 0;
  private int requestPickImage = 1;
  private int requestCrop = 2;

  private de.greenrobot.event.EventBus eventBus = de.greenrobot.event.EventBus.getDefault();

  public MyProfileFragment() {
    // Required empty public constructor
  }

  public static MyProfileFragment newInstance() {
    return new MyProfileFragment();
  }

  /**
   * Copies the image behind a URI that has an authority into the media store and returns the new
   * entry's URI as text. A URI without an authority, or a stream that cannot be opened, gives
   * null.
   */
  public static String resolveImageUri(Context context, Uri intentUri) {
    if (intentUri.getAuthority() != null) {
      InputStream in = null;
      String name = null;
      try {
        in = context.getContentResolver().openInputStream(intentUri);
        Bitmap bmp = BitmapFactory.decodeStream(in);
        Uri cacheUri = bitmapToUri(context, bmp);
        name = cacheUri.toString();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } finally {
        try {
          if (in != null) in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return name;
    }
    return null;
  }

  /**
   * Stores the bitmap as a new media-store image titled "Title" and parses the returned path into
   * a URI; a null bitmap gives null.
   */
  public static Uri bitmapToUri(Context context, Bitmap bitmap) {
    Uri uri = null;
    if (bitmap != null) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
      String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
      uri = Uri.parse(path);
    }
    return uri;
  }

  /**
   * Makes sure both scratch files exist at the root of external storage so that the camera and
   * crop apps have targets, then stores their URIs. A failed create is only logged, and the URI is
   * set anyway.
   */
  private void createThumbnailFiles() {
    File bigThumb = new File(Environment.getExternalStorageDirectory() + "/big_thumb.jpg");
    File cropThumb = new File(Environment.getExternalStorageDirectory() + "/crop_thumb.jpg");
    if (!bigThumb.exists()) {
      try {
        bigThumb.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    bigThumbUri = Uri.fromFile(bigThumb);
    if (!cropThumb.exists()) {
      try {
        cropThumb.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    cropThumbUri = Uri.fromFile(cropThumb);
  }

  /**
   * Draws the avatar from the Base64 photo held in the singleton by way of a thumbnail file, cut
   * to a circle and skipping Picasso's memory cache. Every branch closes the progress dialog.
   */
  private void loadAvatar() {
    // A stored photo that is empty or the literal text "null" means no avatar is stored, so the
    // ring background stays hidden.
    if (TextUtils.isEmpty(MainSingleton.getInstance().getBigHeadPhoto())
        || MainSingleton.getInstance().getBigHeadPhoto().equalsIgnoreCase("null")) {
      /** User has not assigned a avatar yet. */
      thumbBg.setVisibility(View.INVISIBLE);
      VideoTrayUtility.showProgressDialog(false, getActivity(), null, false);
    } else {
      Picasso.with(getActivity())
          .load(VideoTrayUtility.saveThumbnail(getActivity(),
              VideoTrayUtility.decodeBase64ToBitmap(MainSingleton.getInstance().getBigHeadPhoto())))
          .memoryPolicy(MemoryPolicy.NO_CACHE)
          .transform(new CircleTransform())
          .placeholder(R.drawable.avatar_default_large)
          .error(R.drawable.avatar_default_large)
          .into(userThumb, new Callback() {
            @Override
            public void onSuccess() {
              // The ring background becomes visible only after an image has loaded, and
              // showPhotoDialog uses that visibility to decide whether to offer delete.
              thumbBg.setVisibility(View.VISIBLE);

              VideoTrayUtility.showProgressDialog(false, getActivity(), null, false);
            }

            @Override
            public void onError() {
              // On failure, the default avatar replaces whatever is shown and the ring is hidden,
              // so the next photo dialog offers no delete option.
              userThumb.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avatar_default_large));
              thumbBg.setVisibility(View.INVISIBLE);

              VideoTrayUtility.showProgressDialog(false, getActivity(), null, false);
            }
          });
    }
  }

  private void showPhotoDialog() {
    AlertDialog.Builder photoDialogBuilder = new AlertDialog.Builder(getActivity());
    LayoutInflater controlInflater = LayoutInflater.from(getActivity());
    View dialogView = controlInflater.inflate(R.layout.thumbnail_dialog, null);

    dialogView.findViewById(R.id.take_photo).setOnClickListener(this);
    dialogView.findViewById(R.id.from_gallery).setOnClickListener(this);
    dialogView.findViewById(R.id.delete_photo).setOnClickListener(this);

    // Delete is offered only when an avatar is actually shown, which is tracked through the ring
    // background's visibility.
    if (thumbBg.getVisibility() == View.VISIBLE) {
      dialogView.findViewById(R.id.delete_photo).setVisibility(View.VISIBLE);
    } else {
      dialogView.findViewById(R.id.delete_photo).setVisibility(View.GONE);
    }

    photoDialogBuilder.setView(dialogView);
    photoDialog = photoDialogBuilder.create();
    photoDialog.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    QLog.logDebug(tag, "requestCode = ", requestCode, " resultCode = ", resultCode);
    // Cancelled or failed results, including a cancelled crop, fall through with nothing done.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == requestTakePhoto || requestCode == requestPickImage) {
        Uri imageUri = null;
        if (requestCode == requestTakePhoto) {
          // The camera has already written into bigThumbUri because take_photo passed that URI as
          // EXTRA_OUTPUT, so the result intent is not read here; the gallery returns the chosen
          // image in the result data.
          imageUri = bigThumbUri;
        } else {
          imageUri = data.getData();
        }

        QLog.logDebug(tag, "Do crop Uri : ", imageUri.toString());
        try {
          // The crop is square, with an output of 200 by 200. It asks both for the bitmap in the
          // result and for a copy written to cropThumbUri, so the crop branch below can read
          // whichever one arrives.
          Intent intent = new Intent("com.android.camera.action.CROP");
          intent.setDataAndType(Uri.parse(resolveImageUri(getActivity(), imageUri)), "image/*");
          intent.putExtra("crop", "true");
          intent.putExtra("aspectX", 1);
          intent.putExtra("aspectY", 1);
          intent.putExtra("outputX", 200);
          intent.putExtra("outputY", 200);
          intent.putExtra("return-data", true);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, cropThumbUri);
          startActivityForResult(intent, requestCrop);
        } catch (NullPointerException e) {
          Toast.makeText(getActivity(), getString(R.string.invalid_image), Toast.LENGTH_SHORT).show();
          QLog.logError(tag, "Error photo null!");
        }
      } else {
        // A crop app may answer with no intent, having written the photo to cropThumbUri only.
        Bundle extras = data != null ? data.getExtras() : null;

        // The progress dialog stays up until loadAvatar or a failure event closes it.
        VideoTrayUtility.showProgressDialog(true, getActivity(), null, false);

        Bitmap photo = null;
        // The inline bitmap in the result extras is used first, and the file at cropThumbUri is
        // used only when no bitmap was returned.
        if (extras != null && extras.getParcelable("data") != null) {
          QLog.logDebug(tag, "From data -> photo ");
          photo = extras.getParcelable("data");
        } else {
          QLog.logDebug(tag, "From UriCrop -> photo ");
          photo = BitmapFactory.decodeFile(cropThumbUri.getPath());
        }

        if (photo != null) {
          MainSingleton.getInstance().setAutoPlay(false);
          // The photo is encoded as JPEG at quality 100, turned into Base64 and sent keyed by the
          // Android ID; the answer comes back through onEvent.
          SetBigHeadPhoto.send(App.getAndroidId(), VideoTrayUtility.encodeBitmapToBase64(photo, Bitmap.CompressFormat.JPEG, 100));
        } else {
          QLog.logError(tag, "Error photo null!");
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.name_layout:
        // Nickname editing is not opened here; the event is posted for whichever bus listener
        // shows that page.
        eventBus.post(new MessageEvent("PAGE_EDIT_NICKNAME"));
        break;
      case R.id.user_thumb:
        // Both the permission flag recorded by InitActivity and a mounted card are needed. If the
        // card is missing, its message wins, even when permission is also lacking.
        if (VideoTrayUtility.getUserPermission(getActivity()) && VideoTrayUtility.isSdCardMounted()) {
          showPhotoDialog();
          // The files are created while the dialog is open and before any choice is tapped, so
          // both URIs are set by the time the camera or the crop starts.
          createThumbnailFiles();
        } else if (!VideoTrayUtility.isSdCardMounted()) {
          Toast.makeText(getActivity(), "No SD card, unable to use.", Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(getActivity(), getString(R.string.no_permission_to_do), Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.take_photo:
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, bigThumbUri);
        startActivityForResult(intentCapture, requestTakePhoto);
        photoDialog.dismiss();
        break;
      case R.id.from_gallery:
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentGallery.setType("image/*");
        intentGallery.putExtra("return-data", true);
        startActivityForResult(intentGallery, requestPickImage);
        photoDialog.dismiss();
        break;
      case R.id.delete_photo:
        // An empty photo is sent to clear the avatar, and the default image is drawn at once
        // without waiting for the server's answer.
        SetBigHeadPhoto.send(App.getAndroidId(), "");
        userThumb.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avatar_default_large));
        photoDialog.dismiss();
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (container == null) {
      return null;
    }

    return inflater.inflate(R.layout.fragment_myprofile, container, false);
  }

  @Subscribe
  public void onEvent(MessageEvent event) {

    // On success the avatar is reread from the singleton's stored photo, which also closes the
    // progress dialog.
    if (TextUtils.equals(event.getEventType(), "MSG_API_SET_BIGHEAD_SUCCESS")) {

      loadAvatar();

    } else if (TextUtils.equals(event.getEventType(), "MSG_API_SET_BIGHEAD_FAIL")
        || TextUtils.equals(event.getEventType(), "NETWORK_ERROR")) {

      // A failure or network error only closes the progress dialog and leaves the avatar as it
      // was.
      VideoTrayUtility.showProgressDialog(false, getActivity(), null, false);

    }

  }

  @Override
  public void onPause() {
    // Registration lasts only from onResume to onPause, so bus events posted while the fragment is
    // paused are not received.
    eventBus.unregister(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    eventBus.register(this);
    super.onResume();
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    userThumb = (ImageView) view.findViewById(R.id.user_thumb);
    userThumb.setOnClickListener(this);

    thumbBg = (ImageView) view.findViewById(R.id.thumb_bg);

    nicknameText = (TextView) view.findViewById(R.id.nickname);
    String nickname = MainSingleton.getInstance().getNickname();
    // Like the edit page, a missing nickname falls back to the device name.
    if (nickname == null) {
      nicknameText.setText(App.getDeviceName());
    } else {
      nicknameText.setText(nickname);
    }

    view.findViewById(R.id.name_layout).setOnClickListener(this);

    // The avatar is redrawn every time the view is created.
    loadAvatar();
  }
}
