/*
 * Scroll position is the whole pull state: negative scrollY shows the header, positive shows the
 * footer, and 0 shows only the content. onInterceptTouchEvent decides when to take a drag from the
 * content, onTouchEvent turns finger movement into scrollY through pull, and a release either
 * starts a refresh or animates back to 0. Each LoadingLayout's State records where a pull stands;
 * while either is REFRESHING, touches do not scroll until the caller's complete method resets it.
 */
package my.android.extra;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout of header, refreshable view and footer. Header and footer sit outside the
 * visible area (negative padding) and are pulled in by scrolling this layout: pulling down at the
 * top of the content past the header height and releasing calls
 * {@link OnRefreshListener#onPullDownToRefresh}, pulling up at the end past the footer height calls
 * {@link OnRefreshListener#onPullUpToRefresh}. The caller ends a refresh with
 * {@link #onPullDownRefreshComplete()} / {@link #onPullUpRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    private static final int SCROLL_DURATION = 150;
    /** finger distance per pulled pixel */
    private static final float OFFSET_RADIO = 2.5f;

    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private final int mTouchSlop;
    /**
     * Bound to the main looper, so doPullRefreshing may be called from any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mIsHandledTouchEvent;
    private float mLastMotionY = -1;
    /**
     * The running scroll animation, kept so the next smoothScrollTo can cancel it first.
     */
    private ValueAnimator mScroller;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // Called from this constructor before subclass fields are initialised, so the subclass
        // implementation must not depend on its own fields.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the content all the space left after header and footer.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** the content is at its top: a pull down shows the header */
    protected abstract boolean isReadyForPullDown();

    /** the content shows its last item: a pull up shows the footer */
    protected abstract boolean isReadyForPullUp();

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    protected boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    public void onPullDownRefreshComplete() {
        if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
            mHeaderLayout.setState(ILoadingLayout.State.RESET);
            // RESET also writes the header's last-update time (see LoadingLayout.setState) before
            // scrolling back.
            smoothScrollTo(0, SCROLL_DURATION);
        }
    }

    public void onPullUpRefreshComplete() {
        if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
            mFooterLayout.setState(ILoadingLayout.State.RESET);
            smoothScrollTo(0, SCROLL_DURATION);
        }
    }

    /**
     * Starts a pull-down refresh from code after delayMillis: the header is shown (scrolled in
     * smoothly or at once) and the listener's onPullDownToRefresh is called.
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        // Always posted, even with a delay of 0, so the refresh starts on a later main-thread
        // pass; if the header has not been laid out yet, its height is 0 and the scroll does not
        // show it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing(smoothScroll ? SCROLL_DURATION : 0);
            }
        }, delayMillis);
    }

    private void startRefreshing(int duration) {
        // Guards against a second refresh while one runs, so the listener is called once per
        // refresh.
        if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
            return;
        }
        mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
        // Scrolls to the full header height, not just its content size; the listener is called
        // after the scroll starts.
        smoothScrollTo(-mHeaderLayout.getHeight(), duration);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
            return;
        }
        mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
        smoothScrollTo(mFooterLayout.getHeight(), SCROLL_DURATION);
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // header above and footer below the visible area
        final int top = -mHeaderLayout.getMeasuredHeight();
        final int bottom = -mFooterLayout.getMeasuredHeight();
        if (getPaddingTop() != top || getPaddingBottom() != bottom) {
            // setPadding requests a new layout, so it is posted to run after this pass; a 120px
            // header, for example, gives paddingTop -120.
            post(new Runnable() {
                @Override
                public void run() {
                    setPadding(0, top, 0, bottom);
                }
            });
        }
    }

    private boolean isRefreshing() {
        return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING
                || mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Read as (both pulls disabled) or refreshing; in either case every touch is left to the
        // content.
        if (!mPullRefreshEnabled && !mPullLoadEnabled || isRefreshing()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionY = event.getY();
            mIsHandledTouchEvent = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float deltaY = event.getY() - mLastMotionY;
            // Only moves beyond the touch slop count, and mLastMotionY advances only then, so a
            // slow drag builds up until it passes the slop. With a slop of 8, a 10px move down at
            // the top claims the drag.
            if (Math.abs(deltaY) > mTouchSlop) {
                mLastMotionY = event.getY();
                // Pull-down is tested first, so when the content is both at its top and showing
                // its last item, an upward drag is not claimed unless pull-down is disabled.
                if (mPullRefreshEnabled && isReadyForPullDown()) {
                    mIsHandledTouchEvent = getScrollY() < 0 || deltaY > 0;
                } else if (mPullLoadEnabled && isReadyForPullUp()) {
                    mIsHandledTouchEvent = getScrollY() > 0 || deltaY < 0;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsHandledTouchEvent = false;
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            // Swallows every event reaching this view while refreshing, so no pull can start until
            // a complete method runs.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // also when the content takes no touch (e.g. an empty list), so it can still be pulled
                mLastMotionY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - mLastMotionY;
                // mLastMotionY advances on every move, and the int casts below truncate, so a move
                // under 2.5px adds no scroll.
                mLastMotionY = event.getY();
                int y = getScrollY();
                // At scrollY 0, a 50px move down gives 50 / 2.5 = 20 and scrolls to -20. Math.min
                // keeps a header pull at or above it, so it never crosses to the footer side;
                // Math.max does the same for the footer.
                if (mPullRefreshEnabled && isReadyForPullDown() && (y < 0 || y == 0 && deltaY > 0)) {
                    pull(Math.min(0, y - (int) (deltaY / OFFSET_RADIO)), mHeaderLayout);
                } else if (mPullLoadEnabled && isReadyForPullUp() && (y > 0 || y == 0 && deltaY < 0)) {
                    pull(Math.max(0, y - (int) (deltaY / OFFSET_RADIO)), mFooterLayout);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsHandledTouchEvent = false;
                // Only the side that is showing is settled; at scrollY 0 a release does nothing.
                if (getScrollY() < 0) {
                    if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startRefreshing(SCROLL_DURATION);
                    } else {
                        mHeaderLayout.setState(ILoadingLayout.State.RESET);
                        smoothScrollTo(0, SCROLL_DURATION);
                    }
                } else if (getScrollY() > 0) {
                    if (mFooterLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startLoading();
                    } else {
                        mFooterLayout.setState(ILoadingLayout.State.RESET);
                        smoothScrollTo(0, SCROLL_DURATION);
                    }
                }
                return true;
        }
        // Other actions, such as a second pointer going down, are not consumed.
        return false;
    }

    /** scrolls to y and tells the pulled layout whether a release would refresh */
    private void pull(int y, LoadingLayout layout) {
        // With a header content height of 100px, y -120 gives RELEASE_TO_REFRESH and y -80 gives
        // PULL_TO_REFRESH; exactly -100 still needs more pull.
        scrollTo(0, y);
        layout.setState(Math.abs(y) > layout.getContentSize() ? ILoadingLayout.State.RELEASE_TO_REFRESH
                : ILoadingLayout.State.PULL_TO_REFRESH);
    }

    private void smoothScrollTo(int y, int duration) {
        // Cancelling first stops an older animation from writing scrollY alongside the new one.
        if (mScroller != null) {
            mScroller.cancel();
        }
        if (duration <= 0) {
            scrollTo(0, y);
            return;
        }
        // Animates from the current scrollY, so it can start mid-pull or mid-animation.
        mScroller = ValueAnimator.ofInt(getScrollY(), y).setDuration(duration);
        mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScroller.start();
    }
}
