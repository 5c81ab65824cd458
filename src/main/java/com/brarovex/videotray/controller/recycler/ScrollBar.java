package com.brarovex.videotray.controller.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Vertical scroll bar built from a horizontal SeekBar that is rotated when drawn. Its progress
 * mirrors the RecyclerView's scroll offset.
 */
public class ScrollBar extends SeekBar {
	static final String tag = ScrollBar.class.getSimpleName();
	/**
	 * One timer thread shared by every instance.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	private RecyclerView recyclerView;
	private RecyclerView.OnScrollListener scrollListener;

	private boolean timerRunning;
	private ScheduledFuture scheduledFuture;
	boolean scrolling;
	boolean laidOut;
	int side;
	private TimerRunnable timerRunnable;

	private Runnable showRunnable;

	private Runnable hideRunnable;

	/**
	 * Each tick clears the alive flag. A tick that finds no show() since the previous tick stops
	 * the timer and hides the bar, so it hides 1 to 2 s after the last scroll.
	 */
	private class TimerRunnable implements Runnable {
		ScrollBar scrollBar;

		private volatile boolean alive;

		public void keepAlive() {
			alive = true;
		}

		@Override
		public void run() {
			if (alive) alive = false;
			else {
				scrollBar.scheduledFuture.cancel(true);
				scrollBar.scheduledFuture = null;
				scrollBar.timerRunning = false;
				scrollBar.hide();
			}
		}
	}

	private void scrollToTouch(MotionEvent event) {
		if (scrolling) recyclerView.stopScroll();
		int offset = recyclerView.computeVerticalScrollOffset();
		// Maps the touch height to a content offset, then subtracts the current offset to get a
		// relative scroll. Example: max 2000, height 500, y 250 gives 1000; with offset 400 it
		// scrolls by 600.
		int realTouch = (int) (getMax() * event.getY() / getHeight()) - offset;
		recyclerView.scrollBy(0, realTouch);
	}

	private void hide() {
		if (laidOut) post(hideRunnable);
	}

	private void show() {
		if (laidOut) {
			timerRunnable.keepAlive();
			// Only the first show starts the timer and the slide-in; later calls just keep it
			// alive.
			if (!timerRunning) {
				timerRunning = true;
				scheduledFuture = scheduler.scheduleAtFixedRate(timerRunnable, 0, 1000, TimeUnit.MILLISECONDS);
				post(showRunnable);
			}
		}
	}

	final void syncWithRecycler() {
		// Range is total content minus the visible part. It is 0 when everything fits, and then
		// the bar is not shown.
		int scrollRange = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
		if (scrollRange > 0) show();
		if (scrollRange != getMax()) setMax(scrollRange);
		int scrollOffset = recyclerView.computeVerticalScrollOffset();
		if (getProgress() != scrollOffset) setProgress(scrollOffset);
		// Passing the swapped size again repositions the thumb drawable.
		this.onSizeChanged(getWidth(), getHeight(), 0, 0);    // reset drawable position
	}

	@Override
	protected void onDraw(Canvas canvas) {
			// Turns the horizontal SeekBar drawing to vertical.
			canvas.rotate(90);
			canvas.translate(0, -getWidth());
		super.onDraw(canvas);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height specs are swapped so the rotated bar measures correctly.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrollToTouch(event);
				setPressed(true);
				break;
			// Release clears the pressed state, then scrolls to the final touch as MOVE does.
			case MotionEvent.ACTION_UP:
				setPressed(false);
			case MotionEvent.ACTION_MOVE:
				scrollToTouch(event);
				break;
		}
		// While enabled, every touch is consumed.
		return true;
	}

	@Override
	@Deprecated
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Ignored; the progress follows the RecyclerView's scroll instead
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.recyclerView.addOnScrollListener(scrollListener);
		syncWithRecycler();
	}

	public ScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		timerRunnable = new TimerRunnable();
		timerRunnable.scrollBar = this;
		ScrollBar$1 layoutListener = new ScrollBar$1();
		layoutListener.scrollBar = this;
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		ScrollBar$2 hide = new ScrollBar$2();
		hide.scrollBar = this;
		hideRunnable = hide;
		ScrollBar$3 show = new ScrollBar$3();
		show.scrollBar = this;
		showRunnable = show;
		ScrollBar$4 listener = new ScrollBar$4();
		listener.scrollBar = this;
		scrollListener = listener;
	}
}
