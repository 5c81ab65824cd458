/*
 * Vertical SeekBar that mirrors a RecyclerView's vertical scroll and lets touches drag the list.
 * It is drawn rotated: onMeasure swaps the specs and dimensions, onSizeChanged swaps the sizes,
 * and onDraw rotates the canvas. Scroll callbacks call syncWithRecycler, which sets max to range
 * minus extent and progress to the offset, and shows the bar. A single-thread scheduler shared by
 * every instance then ticks each second and hides the bar one to two seconds after the last show.
 * setRecyclerView must be called before any touch or scroll reaches the bar.
 */
package com.brarovex.videotray.controller.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import com.brarovex.videotray.utility.QLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScrollBar extends SeekBar {
	static final String tag = ScrollBar.class.getSimpleName();
	/**
	 * Static, so every ScrollBar shares this one timer thread.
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
	 * Runs on the scheduler thread. Each show sets alive; a tick clears it. A tick that finds it
	 * already clear means nothing was shown during a whole period, so the tick cancels the timer
	 * and hides the bar.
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

	/**
	 * Runs once after the first layout: it sets laidOut so show and hide take effect from then on.
	 * It then sets a negative margin of width minus one pixel on the chosen side, so the bar's
	 * layout box sticks out past that edge.
	 */
	private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		ScrollBar scrollBar;

		@Override
		public void onGlobalLayout() {
			QLog.logWarning(ScrollBar.tag, "onGlobalLayout");
			scrollBar.laidOut = true;
			scrollBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBar.getLayoutParams();
			if (scrollBar.side == 0) {
				params.setMargins(-scrollBar.getWidth() + 1, 0, 0, 0);
			} else {
				params.setMargins(0, 0, -scrollBar.getWidth() + 1, 0);
			}
			scrollBar.setLayoutParams(params);
		}
	}

	private class HideRunnable implements Runnable {
		ScrollBar scrollBar;

		@Override
		public void run() {
			if (scrollBar.side == 0) {
				scrollBar.animate().translationX(scrollBar.getWidth()).setDuration(300).start();
			} else {
				scrollBar.animate().translationX(-scrollBar.getWidth()).setDuration(300).start();
			}
		}
	}

	private class ShowRunnable implements Runnable {
		ScrollBar scrollBar;

		@Override
		public void run() {
			scrollBar.animate().translationX(0).setDuration(300).start();
		}
	}

	private class RecyclerScrollListener extends RecyclerView.OnScrollListener {
		ScrollBar scrollBar;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// Any state other than idle counts as scrolling, including a fling.
			scrollBar.scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			scrollBar.syncWithRecycler();
		}
	}

	/**
	 * Maps the touch's y to a target offset and scrolls by the difference. For example, max 1000,
	 * height 500 and y 250 give target 500; at offset 200 that becomes scrollBy(0, 300). A running
	 * fling is stopped first so it does not fight the jump.
	 */
	private void scrollToTouch(MotionEvent event) {
		if (scrolling) recyclerView.stopScroll();
		int offset = recyclerView.computeVerticalScrollOffset();
		int realTouch = (int) (getMax() * event.getY() / getHeight()) - offset;
		recyclerView.scrollBy(0, realTouch);
	}

	private void hide() {
		// post moves the animation onto the UI thread, because the timer calls this from the
		// scheduler thread.
		if (laidOut) post(hideRunnable);
	}

	/**
	 * Refreshing keepAlive on every call pushes the hide back. The timer and show animation start
	 * only when no timer is running, so repeated scrolls do not stack timers.
	 */
	private void show() {
		if (laidOut) {
			timerRunnable.keepAlive();
			if (!timerRunning) {
				timerRunning = true;
				scheduledFuture = scheduler.scheduleAtFixedRate(timerRunnable, 0, 1000, TimeUnit.MILLISECONDS);
				post(showRunnable);
			}
		}
	}

	final void syncWithRecycler() {
		// Example: range 3000 and extent 1000 give max 2000. With range equal to extent, max
		// becomes 0 and the bar is not shown.
		int scrollRange = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
		if (scrollRange > 0) show();
		if (scrollRange != getMax()) setMax(scrollRange);
		int scrollOffset = recyclerView.computeVerticalScrollOffset();
		if (getProgress() != scrollOffset) setProgress(scrollOffset);
		// Goes through this class's onSizeChanged, which swaps width and height again, so the
		// SeekBar re-lays out its drawables for the rotated orientation.
		this.onSizeChanged(getWidth(), getHeight(), 0, 0);    // reset drawable position
	}

	@Override
	protected void onDraw(Canvas canvas) {
			// Rotating by 90 degrees and shifting by the width draws the horizontal SeekBar along
			// the view's height.
			canvas.rotate(90);
			canvas.translate(0, -getWidth());
		super.onDraw(canvas);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar with the specs swapped, then swaps the result back so the
		// view is tall and thin.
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
		// ACTION_UP falls through to ACTION_MOVE, so lifting the finger also scrolls to its final
		// position. Returning true consumes every event while enabled.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrollToTouch(event);
				setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				setPressed(false);
			case MotionEvent.ACTION_MOVE:
				scrollToTouch(event);
				break;
		}
		return true;
	}

	@Override
	@Deprecated
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Ignored; the progress follows the RecyclerView's scroll instead
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// Adding the listener and syncing at once sets max and progress before the first scroll
		// event arrives.
		this.recyclerView.addOnScrollListener(scrollListener);
		syncWithRecycler();
	}

	public ScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each helper gets a back reference to this bar before the bar can receive layout or
		// scroll callbacks that use it.
		timerRunnable = new TimerRunnable();
		timerRunnable.scrollBar = this;
		LayoutListener layoutListener = new LayoutListener();
		layoutListener.scrollBar = this;
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		HideRunnable hide = new HideRunnable();
		hide.scrollBar = this;
		hideRunnable = hide;
		ShowRunnable show = new ShowRunnable();
		show.scrollBar = this;
		showRunnable = show;
		RecyclerScrollListener listener = new RecyclerScrollListener();
		listener.scrollBar = this;
		scrollListener = listener;
	}
}
