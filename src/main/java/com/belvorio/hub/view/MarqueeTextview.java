/*
 * TextView that always reports itself as focused, so marquee scrolling set through ellipsize keeps
 * running without the view holding real input focus.
 */
package com.belvorio.hub.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextview extends AppCompatTextView {

    public MarqueeTextview(Context context) {
        super(context);
    }

    public MarqueeTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this check is overridden; actual focus handling is unchanged.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
