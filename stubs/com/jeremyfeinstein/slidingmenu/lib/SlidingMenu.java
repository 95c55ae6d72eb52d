/*
 * Stand-in for the SlidingMenu library (not served by any registry): a frame that holds the
 * screen's content and a menu drawn over its left side, shown and hidden by toggle(). Only the
 * members that the app calls are here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	private final FrameLayout content;
	private final LinearLayout behind;
	private final FrameLayout menu;
	private final View shadow;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind = new LinearLayout(context);
		menu = new FrameLayout(context);
		behind.addView(menu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		shadow = new View(context);
		behind.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		behind.setVisibility(behind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** The menu leaves this much of the content uncovered at the right. */
	public void setBehindOffsetRes(int resId) {
		((ViewGroup.MarginLayoutParams) behind.getLayoutParams()).rightMargin = getResources()
				.getDimensionPixelSize(resId);
		behind.requestLayout();
	}

	/** The stand-in neither fades the content nor slides the menu by touch. */
	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}
}
