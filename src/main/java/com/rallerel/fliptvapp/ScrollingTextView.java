/*
 * TextView that always behaves as focused, so focus-dependent scrolling such as a marquee keeps
 * running without real focus.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

//scrolled text requires focus, so this view always reports being focused
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ScrollingTextView(Context context) {
		super(context);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Focus-loss events never reach the base class, so it never handles losing focus.
		if(focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		// Window focus is filtered the same way, so losing the window does not stop the scroll.
		if(focused)
			super.onWindowFocusChanged(focused);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
