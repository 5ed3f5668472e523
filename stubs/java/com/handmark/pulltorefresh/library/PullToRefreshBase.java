// Stand-in for handmark PullToRefreshBase: a container that shows a pull indicator and reports a pull at the start or end of its view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This stub has only DISABLED and BOTH, while the library also offers pull-from-start,
     * pull-from-end and manual-refresh-only modes.
     */
    public enum Mode {
        DISABLED, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final LoadingLayout mHeaderLayout, mFooterLayout;
    private final T mRefreshableView;
    private final int mTouchSlop, mFullHeight;
    /**
     * Defaults to BOTH here, whereas the library defaults to pull-from-start.
     */
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener2<T> mListener;
    private LoadingLayout mPulling;
    private boolean mRefreshing;
    private float mStartY;

    /**
     * This constructor reads no pull-to-refresh attributes from attrs, while the library sets up
     * mode and indicator styling from them.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFullHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context, "下拉刷新");
        mFooterLayout = new LoadingLayout(context, "上拉加载");
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPull(boolean start);

    /** Called after the end indicator changed its height, to keep it in sight. */
    protected abstract void onFooterResized();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LoadingLayoutProxy(includeStart ? mHeaderLayout : null, includeEnd ? mFooterLayout : null);
    }

    /**
     * Hides both indicators at once, while the library scrolls back smoothly.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = null;
        mHeaderLayout.show(0, null);
        mFooterLayout.show(0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            mPulling = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null) {
            float dy = ev.getY() - mStartY;
            if (dy > mTouchSlop && isReadyForPull(true)) {
                mPulling = mHeaderLayout;
            } else if (dy < -mTouchSlop && isReadyForPull(false)) {
                mPulling = mFooterLayout;
            }
        }
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulling == null || mRefreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int height = (int) Math.abs(ev.getY() - mStartY) / 2;
            mPulling.show(height, height >= mFullHeight ? mPulling.mReleaseLabel : mPulling.mPullLabel);
            if (mPulling == mFooterLayout) {
                onFooterResized();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (mPulling.mHeight < mFullHeight) {
                mPulling.show(0, null);
                mPulling = null;
            } else {
                mRefreshing = true;
                mPulling.show(mFullHeight, mPulling.mRefreshingLabel);
                if (mListener != null && mPulling == mHeaderLayout) {
                    mListener.onPullDownToRefresh(this);
                } else if (mListener != null) {
                    mListener.onPullUpToRefresh(this);
                }
            }
        }
        return true;
    }

    /** The pull indicator: a label for the state and a line for the last update, as tall as the pull. */
    protected static class LoadingLayout extends LinearLayout {
        private final TextView mLabel, mSubLabel;
        private CharSequence mPullLabel, mReleaseLabel = "松开刷新", mRefreshingLabel = "正在加载...";
        private int mHeight;

        LoadingLayout(Context context, CharSequence pullLabel) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mPullLabel = pullLabel;
            mLabel = new TextView(context);
            mSubLabel = new TextView(context);
            mSubLabel.setVisibility(GONE);
            addView(mLabel);
            addView(mSubLabel);
        }

        void show(int height, CharSequence label) {
            mLabel.setText(label);
            mHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }
    }

    /** Sets the labels on the indicators it was made for. */
    public static class LoadingLayoutProxy {
        private final LoadingLayout[] mLayouts;

        LoadingLayoutProxy(LoadingLayout... layouts) {
            mLayouts = layouts;
        }

        public void setPullLabel(CharSequence label) {
            for (LoadingLayout l : mLayouts) {
                if (l != null) {
                    l.mPullLabel = label;
                }
            }
        }

        public void setReleaseLabel(CharSequence label) {
            for (LoadingLayout l : mLayouts) {
                if (l != null) {
                    l.mReleaseLabel = label;
                }
            }
        }

        public void setRefreshingLabel(CharSequence label) {
            for (LoadingLayout l : mLayouts) {
                if (l != null) {
                    l.mRefreshingLabel = label;
                }
            }
        }

        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout l : mLayouts) {
                if (l != null) {
                    l.mSubLabel.setText(label);
                    l.mSubLabel.setVisibility(VISIBLE);
                }
            }
        }
    }
}
