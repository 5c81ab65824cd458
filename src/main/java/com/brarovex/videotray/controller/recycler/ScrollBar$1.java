package com.brarovex.videotray.controller.recycler;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brarovex.videotray.utility.QLog;

class ScrollBar$1 implements ViewTreeObserver.OnGlobalLayoutListener {
	ScrollBar scrollBar;

	@Override
	public void onGlobalLayout() {
		// Runs once after first layout. Until then, show and hide do nothing.
		QLog.logWarning(ScrollBar.tag, "onGlobalLayout");
		scrollBar.laidOut = true;
		scrollBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBar.getLayoutParams();
		if (scrollBar.side == 0) {
			// A negative margin parks the bar outside the view with 1 px left visible, at the left
			// edge for side 0, otherwise the right.
			params.setMargins(-scrollBar.getWidth() + 1, 0, 0, 0);
		} else {
			params.setMargins(0, 0, -scrollBar.getWidth() + 1, 0);
		}
		scrollBar.setLayoutParams(params);
	}
}
