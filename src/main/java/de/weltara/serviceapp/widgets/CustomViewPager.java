package de.weltara.serviceapp.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that reports when the user keeps swiping on past the last page.
 */
public class CustomViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOutAtEnd();
    }

    private OnSwipeOutListener swipeOutListener;

    /** Distance in pixels the finger must move left on the last page to count as a swipe out. */
    private final int swipeOutThreshold;

    /** x of the current gesture's ACTION_DOWN. */
    private float downX;

    /** Whether the current gesture has already been reported. */
    private boolean swipeOutReported;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeOutThreshold = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        checkSwipeOut(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        checkSwipeOut(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Both touch methods pass every event here; an event seen by both is harmless because a down
     * only records its x again and a gesture is reported at most once.
     */
    private void checkSwipeOut(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                swipeOutReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!swipeOutReported && isOnLastPage() && downX - ev.getX() > swipeOutThreshold) {
                    swipeOutReported = true;
                    if (swipeOutListener != null) {
                        swipeOutListener.onSwipeOutAtEnd();
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isOnLastPage() {
        PagerAdapter adapter = getAdapter();
        return adapter != null && adapter.getCount() > 0
                && getCurrentItem() == adapter.getCount() - 1;
    }
}
