package garvovik.intcart.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows swipe sideways. Once a gesture turns out horizontal, the list stops
 * scrolling so it does not take the drag away from the row. The rows' touch listeners turn it
 * back on with setEnableScrolling(true), and so does the end of every gesture.
 */
public class CustomListView extends ListView {

    private boolean enableScrolling = true;
    /**
     * False until the gesture has moved past the touch slop and its direction is known.
     */
    private boolean decided;
    private float downX, downY;
    private final int touchSlop;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableScrolling(boolean enabled) {
        this.enableScrolling = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                decided = false;
                enableScrolling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Decided at the same slop the list uses to start scrolling, so a sideways drag is
                // caught before the list can take it.
                if (!decided) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop || dy > touchSlop) {
                        decided = true;
                        if (dx > dy) enableScrolling = false;
                    }
                }
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // Short swipes end without the row calling setEnableScrolling(true).
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            enableScrolling = true;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableScrolling && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
