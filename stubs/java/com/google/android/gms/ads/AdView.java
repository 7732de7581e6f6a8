/*
 * Stand-in for Google Mobile Ads' AdView, which no registry here serves. It is a plain View that
 * takes the place of the ad in layouts and shows no ad: it takes no room, and loadAd does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The library's AdView is a ViewGroup, not a View.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void loadAd(AdRequest request) {
	}
}
