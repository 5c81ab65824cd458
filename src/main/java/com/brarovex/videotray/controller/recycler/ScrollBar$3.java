package com.brarovex.videotray.controller.recycler;

class ScrollBar$3 implements Runnable {
	ScrollBar scrollBar;

	@Override
	public void run() {
		// Shows by sliding back to the laid-out position over 300 ms.
		scrollBar.animate().translationX(0).setDuration(300).start();
	}
}
