/*
 * Holder that wires its item view's events into the owning adapter's dispatcher.
 */
package com.brarovex.videotray.controller.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

/**
 * Listens to its item view and forwards the click, focus and key callbacks to the adapter's
 * OnItemAction.
 */
public class BenQViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

	private BenQAdapter.OnItemAction itemAction;

	@Override
	public void onClick(View view) {
		// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an adapter update is
		// pending, and that value is passed on as is.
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

	/**
	 * Registers this holder as the item view's click, focus and key listener, replacing any set
	 * earlier. The adapter must be a BenQAdapter from this package, because its itemAction is read
	 * directly.
	 */
	protected BenQViewHolder(View itemView, BenQAdapter adapter) {
		super(itemView);
		itemAction = adapter.itemAction;
		itemView.setOnClickListener(this);
		itemView.setOnFocusChangeListener(this);
		itemView.setOnKeyListener(this);
	}
}
