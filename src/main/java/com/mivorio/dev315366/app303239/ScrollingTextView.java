/*
 * A TextView that always reports itself as focused and ignores focus-loss events, so behaviour
 * tied to focus, such as marquee scrolling, keeps running when another view takes focus.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public ScrollingTextView(Context context) { super(context); }

    public boolean isFocused() { return true; }

    /**
     * Only focus gains reach TextView; a loss is dropped so its internal focus state is kept.
     */
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) { super.onFocusChanged(focused, direction, previouslyFocusedRect); }
    }

    /**
     * A lost window focus is ignored in the same way.
     */
    public void onWindowFocusChanged(boolean focused) {
        if (focused) { super.onWindowFocusChanged(focused); }
    }
}
