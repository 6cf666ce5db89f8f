/*
 * Reacts to touches before they reach the normal pull-down handling, so every event still goes on
 * to the superclass. A press records its y position. A later move that has gone up by more than
 * the touch slop can call the listener, but only while no load is pending and the first ListView
 * child shows its last row. Each call sets the loading flag, which holds off further calls.
 */
package science.iscier.jinju;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A SwipeRefreshLayout that also loads more: pulling up at the bottom of its list calls the load
 * listener once, and again only after setLoading(false).
 */
public class SwipeRefreshView extends SwipeRefreshLayout {
    /**
     * Smallest travel in pixels that counts as a drag, scaled by the device's ViewConfiguration.
     */
    private final int touchSlop;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private float downY;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop
                && !loading && onLoadListener != null && isAtBottom()) {
            loading = true;
            onLoadListener.onLoad();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the first ListView child is checked; with no ListView child this is false and loading
     * never starts.
     */
    private boolean isAtBottom() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                ListView list = (ListView) getChildAt(i);
                return list.getLastVisiblePosition() == list.getCount() - 1;
            }
        }
        return false;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
