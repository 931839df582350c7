/*
 * Moves one content child and two text bars, a header and a footer, together by one shared offset,
 * pullY, driven from dispatchTouchEvent. A gesture is taken over once it passes the touch slop and
 * startPull accepts it. movePull then applies damped deltas, and release either starts a refresh
 * or load, sliding to the bar height and calling the listener, or slides back. slideTo animates
 * through setPull, the only writer of pullY, which also updates the bar texts. The finish methods
 * clear the running flag and slide back showing a result note, unless a drag is under way.
 */
package com.drarolin.android.chs.view.pullableview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Wraps one Pullable child. Pulling it down past the header height and releasing starts a
 * refresh, pulling it up past the footer height starts a load; each lasts until the matching
 * finish call. Header and footer are text rows built here.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Result codes for refreshFinish and loadmoreFinish; any value other than SUCCEED is shown as
     * a failure.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private final TextView header;
    private final TextView footer;
    /**
     * Each bar's height in pixels (60dp, so 120 at density 2); also the pull distance a release
     * must reach to trigger, and the resting offset while a refresh or load runs.
     */
    private final int barHeight;
    private final int touchSlop;
    private OnRefreshListener listener;
    /**
     * The slide in progress, if any; a new slide or a touch down cancels it so only one writer
     * moves pullY.
     */
    private ValueAnimator animator;

    private float pullY;           // >0 header shown, <0 footer shown
    private boolean refreshing;
    private boolean loading;
    private boolean pulling;       // the current gesture moves the content
    private int pullDirection;     // 1 down, -1 up
    /**
     * downY is the gesture start used for the slop test; lastY is the base for per-move deltas,
     * NaN meaning re-base on the next move.
     */
    private float downY;
    private float lastY;
    private String headerNote;     // refresh result, shown while sliding back
    private String footerNote;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = Math.round(60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = createBar(context);
        footer = createBar(context);
        // Added in the constructor, before any children from the layout file, so content() finds
        // the content by skipping these two.
        addView(header);
        addView(footer);
        updateTexts();
    }

    private TextView createBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh: 0 = succeed, 1 = fail. Does nothing when no refresh is running. */
    public void refreshFinish(int result) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        // While the finger still drags, or the header is no longer out, only the text changes; the
        // next release or slide decides where the content rests.
        if (pulling || pullY <= 0) {
            updateTexts();
            return;
        }
        // The note stays on the header during the slide back and is cleared by setPull when pullY
        // reaches 0.
        headerNote = result == SUCCEED ? "刷新成功" : "刷新失败";
        slideTo(0);
    }

    /** Ends a load: 0 = succeed, 1 = fail. Does nothing when no load is running. */
    public void loadmoreFinish(int result) {
        if (!loading) {
            return;
        }
        loading = false;
        // Mirror of refreshFinish for the footer, which is out when pullY is negative.
        if (pulling || pullY >= 0) {
            updateTexts();
            return;
        }
        footerNote = result == SUCCEED ? "加载成功" : "加载失败";
        slideTo(0);
    }

    /**
     * The first child that is neither bar, or null; any further children are ignored by the pull
     * logic.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /**
     * The header sits just above the top (-barHeight to 0) and the footer just below the content,
     * both hidden until translated; e.g. pullY 120 moves the header into 0..120. With no content,
     * the footer starts at the layout's own height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        View content = content();
        int contentHeight = b - t;
        if (content != null) {
            contentHeight = content.getMeasuredHeight();
            content.layout(0, 0, content.getMeasuredWidth(), contentHeight);
        }
        header.layout(0, -barHeight, width, 0);
        footer.layout(0, contentHeight, width, contentHeight + barHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = false;
                // A running slide stops where it is; the mid-way pullY is then either resumed by
                // startPull or settled at the up event.
                if (animator != null) {
                    animator.cancel();
                }
                // The content still gets the down so it can scroll or click if no pull follows.
                super.dispatchTouchEvent(ev);
                return true; // keep receiving the gesture even if the content ignores it
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastY = Float.NaN; // the tracked pointer may change: skip one delta
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // After a pointer change, the first move only sets the base, giving a zero delta.
                if (Float.isNaN(lastY)) {
                    lastY = y;
                }
                // While pulling, moves go to movePull only and the content sees none.
                if (pulling) {
                    movePull(y - lastY);
                    lastY = y;
                    return true;
                }
                // The slop is measured from downY, so the total travel counts; e.g. slop 16, down
                // at 10, move to 40 gives +30, a pull down if the content allows it.
                if (Math.abs(y - downY) > touchSlop && startPull(y - downY)) {
                    pulling = true;
                    headerNote = footerNote = null;
                    // The pull starts from here; the slop distance itself does not move the
                    // content.
                    lastY = y;
                    // The content loses the gesture: no scroll, no item click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    // The copy came from obtain, so it is handed back once dispatched.
                    cancel.recycle();
                    return true;
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                if (pullY != 0) {
                    slideTo(restingPull()); // a tap stopped a slide midway
                }
                break;
        }
        // During a pull, pointer changes are also kept from the content; otherwise the event
        // reaches the content as usual.
        return pulling || super.dispatchTouchEvent(ev);
    }

    /**
     * With the content already offset, the gesture resumes on the side it shows, whatever the
     * finger's direction. Otherwise the content must be Pullable; a pull down is refused while
     * loading and a pull up while refreshing, so one bar at a time is out.
     */
    private boolean startPull(float distance) {
        if (pullY != 0) {
            pullDirection = pullY > 0 ? 1 : -1;
            return true;
        }
        View content = content();
        if (!(content instanceof Pullable)) {
            return false;
        }
        Pullable pullable = (Pullable) content;
        if (distance > 0 && !loading && pullable.canPullDown()) {
            pullDirection = 1;
            return true;
        }
        if (distance < 0 && !refreshing && pullable.canPullUp()) {
            pullDirection = -1;
            return true;
        }
        return false;
    }

    private void movePull(float dy) {
        // Resistance grows with the distance already pulled.
        float next = pullY + dy / (2f + Math.abs(pullY) / barHeight);
        // The offset stays on its starting side; pulling back past zero stops at 0 instead of
        // showing the other bar.
        next = pullDirection > 0 ? Math.max(0, next) : Math.min(0, next);
        // Capped at the layout height; the cap is skipped before the first layout.
        if (getHeight() > 0 && Math.abs(next) > getHeight()) {
            next = Math.signum(next) * getHeight();
        }
        setPull(next);
    }

    private void release() {
        // A listener is required; without one the release only slides back. slideTo starts before
        // the callback, so a finish call made inside onRefresh or onLoadMore cancels it and slides
        // back to 0.
        if (pullY >= barHeight && !refreshing && listener != null) {
            refreshing = true;
            slideTo(barHeight);
            listener.onRefresh(this);
        } else if (-pullY >= barHeight && !loading && listener != null) {
            loading = true;
            slideTo(-barHeight);
            listener.onLoadMore(this);
        } else {
            slideTo(restingPull());
        }
    }

    // Where the content rests: the running refresh or load keeps its bar shown.
    private float restingPull() {
        // E.g. a refresh is running and a tap stopped the slide at 50: the content returns to
        // barHeight, not 0.
        if (refreshing && pullY > 0) {
            return barHeight;
        }
        return loading && pullY < 0 ? -barHeight : 0;
    }

    private void slideTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Before layout, or when already there, the offset is set at once with no animation.
        if (getHeight() == 0 || pullY == target) {
            setPull(target);
            return;
        }
        animator = ValueAnimator.ofFloat(pullY, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPull((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setPull(float y) {
        // All three views get the same translation, so the bars stay attached to the content
        // edges.
        pullY = y;
        header.setTranslationY(y);
        footer.setTranslationY(y);
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
        // Notes end only on arrival at exactly 0, so a result stays visible for the whole slide
        // back.
        if (y == 0) {
            headerNote = footerNote = null;
        }
        updateTexts();
    }

    /**
     * Priority per bar: running state, then result note, then the release prompt once a full bar
     * is out, then the idle prompt; e.g. pullY 130 with a 120 bar and nothing running shows the
     * release prompt.
     */
    private void updateTexts() {
        header.setText(refreshing ? "正在刷新..." : headerNote != null ? headerNote
                : pullY >= barHeight ? "释放立即刷新" : "下拉刷新");
        footer.setText(loading ? "正在加载..." : footerNote != null ? footerNote
                : -pullY >= barHeight ? "释放立即加载" : "上拉加载更多");
    }

    /**
     * Each callback must be followed by the matching finish call; until then that bar stays out
     * and the opposite pull is refused.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
