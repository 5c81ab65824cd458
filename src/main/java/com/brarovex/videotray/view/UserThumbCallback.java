/*
 * Picasso callback for the drawer avatar that needs activity set before use; success shows the
 * border, failure restores the default image and hides it.
 */
package com.brarovex.videotray.view;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.brarovex.videotray.R;
import com.squareup.picasso.Callback;

class UserThumbCallback implements Callback {
	MainActivity activity;

	@Override
	public void onSuccess() {
		activity.userThumbBorder.setVisibility(View.VISIBLE);
	}

	@Override
	public void onError() {
		activity.userThumb.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.avatar_default));
		activity.userThumbBorder.setVisibility(View.INVISIBLE);
	}
}
