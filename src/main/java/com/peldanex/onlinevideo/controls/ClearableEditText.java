/*
 * Puts a clear icon in the right compound-drawable slot of an auto-complete box. A text watcher
 * shows the icon while the text is non-empty and removes it when the text is empty. onTouchEvent
 * treats a finger lift over the icon as a request to empty the box. Each of the three constructors
 * calls init, so the icon and watcher are set up however the view is built.
 */
package com.peldanex.onlinevideo.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An auto-complete text box with a clear icon at its right end while it holds text; tapping the
 * icon empties the box.
 */
public class ClearableEditText extends AutoCompleteTextView {

	private Drawable clearIcon;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// setBounds on the next line is needed because setCompoundDrawables, unlike its
		// WithIntrinsicBounds variant, draws a drawable only at bounds it already has.
		clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables as they are and replaces only the right one,
		// index 2.
		setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lift counts, and only while the icon is shown. The hit strip is icon-wide, just
		// inside the right padding: width 400, padding 10 and icon 48 give x > 342.
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
			// Emptying the text fires onTextChanged with length 0, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
