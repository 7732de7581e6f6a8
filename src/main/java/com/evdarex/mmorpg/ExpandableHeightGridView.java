/*
 * Lets a grid report the full height of all its rows when expanded, so a scrolling parent can show
 * every row. setExpanded stores the flag and asks for a new layout, and onMeasure reads the flag.
 */
package com.evdarex.mmorpg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows, so that it can sit in a ScrollView.
 */
public class ExpandableHeightGridView extends GridView {
	private boolean expanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When not expanded, the parent's spec passes through unchanged and the grid stays as tall
		// as it is given.
		if (expanded) {
			// The largest size a spec can carry, so every row is measured.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
