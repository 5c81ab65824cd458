/*
 * Linear layout manager that sizes the RecyclerView to fit its items. onMeasure measures every
 * item and either sums sizes along the orientation axis or takes the largest across it. The summed
 * axis is then capped at the parent's spec size, and an EXACTLY spec replaces the result. The
 * constructor passes a null context, which leaves the default vertical orientation.
 */
package com.brarovex.videotray.controller.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class BenQLinearLayoutManager extends LinearLayoutManager {
	/**
	 * Scratch buffer reused for each child: [0] width, [1] height, both including margins.
	 */
	private int[] childSize = new int[2];
	private int[] childMargin = new int[2];

	/**
	 * Fetches the view for a position from the recycler, measures it against specs that subtract
	 * this manager's padding, and returns it to the recycler. result is left untouched if no view
	 * is returned.
	 */
	private void measureChild(
			RecyclerView.Recycler recycler,
			int position,
			int widthSpec,
			int heightSpec,
			int[] result) {
		View child = recycler.getViewForPosition(position);
		if (child != null) {
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int widthVal = ViewGroup.getChildMeasureSpec(
					widthSpec,
					getPaddingLeft() + getPaddingRight(),
					params.width);
			int heightVal = ViewGroup.getChildMeasureSpec(
					heightSpec,
					getPaddingTop() + getPaddingBottom(),
					params.height);
			child.measure(widthVal, heightVal);


			result[0] = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
			result[1] = child.getMeasuredHeight() + params.bottomMargin + params.topMargin;
			recycler.recycleView(child);
		}

	}

	@Override
	public void onMeasure(
			RecyclerView.Recycler recycler,
			RecyclerView.State state,
			int widthSpec,
			int heightSpec) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);
		int width = 0;
		int height = 0;

		// Example, horizontal: three children of widths 100, 120 and 80 with heights 50 and 60
		// give width 300 and height 60.
		for (int i = 0; i < getItemCount(); i++) {
			measureChild(recycler,
					i,
					View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
					childSize);

			if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
				width = width + childSize[0] + childMargin[0];
				if (childSize[1] > height) height = childSize[1];
			} else {
				height = height + childSize[1] + childMargin[1];
				if (childSize[0] > width) width = childSize[0];
			}
		}

		// Continuing the example, a width spec size of 250 caps the width at 250; the cross axis
		// is not capped here.
		if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
			if (width > widthSize) {
				width = widthSize;
			}
		} else {
			if (height > heightSize) {
				height = heightSize;
			}
		}

		// EXACTLY falls through into the empty cases after overriding the computed value; AT_MOST
		// and UNSPECIFIED keep the value computed above.
		switch (widthMode) {
			case View.MeasureSpec.EXACTLY:
				width = widthSize;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
		}

		switch (heightMode) {
			case View.MeasureSpec.EXACTLY:
				height = heightSize;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
		}

		setMeasuredDimension(width, height);
	}

	protected BenQLinearLayoutManager() {
		super(null);
	}
}
