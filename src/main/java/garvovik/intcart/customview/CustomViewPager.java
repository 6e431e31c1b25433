/*
 * Switches page swiping on and off: while enabledSwipe is false, the pager neither takes touches
 * away from its pages nor handles drags itself.
 */
package garvovik.intcart.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off. setCurrentItem still works while it is off.
 */
public class CustomViewPager extends ViewPager {

    private boolean enabledSwipe = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledSwipe(boolean enabled) {
        this.enabledSwipe = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips super entirely when swiping is off, so the pager never starts tracking a
        // drag.
        return enabledSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabledSwipe && super.onTouchEvent(ev);
    }
}
