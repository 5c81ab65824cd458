package com.brarovex.videotray.controller.recycler;

class ScrollBar$2 implements Runnable {
	ScrollBar scrollBar;

	@Override
	public void run() {
		if (scrollBar.side == 0) {
			// Hides by sliding one full width outward over 300 ms; the direction depends on side.
			scrollBar.animate().translationX(scrollBar.getWidth()).setDuration(300).start();
		} else {
			scrollBar.animate().translationX(-scrollBar.getWidth()).setDuration(300).start();
		}
	}
}
