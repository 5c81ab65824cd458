package com.brarovex.videotray.controller.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

/**
 * Forwards its own click, focus and key callbacks to the adapter's OnItemAction. With none
 * attached, clicks and focus changes are ignored and keys return false.
 */
public class BenQViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

	private BenQAdapter.OnItemAction itemAction;

	@Override
	public void onClick(View view) {
		if (itemAction != null) itemAction.dispatchClick(view, getAdapterPosition());
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (itemAction != null)
			itemAction.dispatchFocusChange(view, getAdapterPosition(), hasFocus);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return itemAction != null && itemAction.dispatchKey(view, getAdapterPosition(), keyCode, event);
	}

	protected BenQViewHolder() {
		super(null);
	}
}
