package com.brarovex.videotray.controller.recycler;

import android.support.v7.widget.RecyclerView;

class ScrollBar$4 extends RecyclerView.OnScrollListener {
	ScrollBar scrollBar;

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// Any state other than idle counts as scrolling.
		scrollBar.scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		// Every scroll step resyncs the bar's range and progress.
		scrollBar.syncWithRecycler();
	}
}
