/*
 * Base adapter that turns per-view callbacks from its holders into item-position events for
 * outside listeners. Each BenQViewHolder reads itemAction when it is built and calls it with the
 * view, the adapter position and the event data. itemAction then forwards to whichever listener is
 * currently set. A setter replaces the previous listener, and null removes it.
 */
package com.brarovex.videotray.controller.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

public abstract class BenQAdapter<T extends BenQViewHolder> extends RecyclerView.Adapter<T> {
	public interface OnItemClickListener {
		void onItemClick(
				View view,
				int position);}

	public interface OnItemFocusChangeListener {
		void onItemFocusChange(
				View view,
				int position,
				boolean hasFocus);}

	public interface OnItemKeyListener {
		boolean onItemKey(
				View view,
				int position,
				int keyCode,
				KeyEvent event);}

	protected interface OnItemAction {
		void dispatchClick(
				View view,
				int position);
		void dispatchFocusChange(
				View view,
				int position,
				boolean hasFocus);
		boolean dispatchKey(
				View view,
				int position,
				int keyCode,
				KeyEvent event);}


	private OnItemClickListener clickListener;
	private OnItemFocusChangeListener focusChangeListener;
	private OnItemKeyListener keyListener;

	/**
	 * Package-private and final so BenQViewHolder can read it directly at construction; each
	 * holder keeps this same object, so later listener changes still reach existing holders.
	 */
	final OnItemAction itemAction = new OnItemAction() {
		@Override
		public void dispatchClick(
				View view,
				int position) {
			// With no click listener set, the click is dropped.
			if (clickListener != null)
				clickListener.onItemClick(view, position);
		}

		@Override
		public void dispatchFocusChange(
				View view,
				int position,
				boolean hasFocus) {
			// With no focus listener set, the focus change is dropped.
			if (focusChangeListener != null)
				focusChangeListener.onItemFocusChange(view, position, hasFocus);
		}

		@Override
		public boolean dispatchKey(
				View view,
				int position,
				int keyCode,
				KeyEvent event) {
			// Yields false when no listener is set, so the key event is reported as unconsumed and
			// the view's normal key handling continues.
			return keyListener != null && keyListener.onItemKey(view, position, keyCode, event);
		}
	};

	public void setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
		focusChangeListener = listener;
	}

	public void setOnItemKeyListener(OnItemKeyListener listener) {
		keyListener = listener;
	}
}
