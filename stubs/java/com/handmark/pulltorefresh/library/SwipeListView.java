// Stand-in for the SwipeListView used with handmark PullToRefresh: a ListView whose rows slide sideways to reveal their right part.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {
    private final int mTouchSlop;
    private int mRightViewWidth;
    private View mTouchRow, mOpenRow;
    private float mDownX, mDownY;
    private int mStartScroll;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightViewWidth(int width) {
        mRightViewWidth = width;
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    /** Closes the open row. */
    public void resetItems() {
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                boolean isRow = position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
                mTouchRow = isRow ? getChildAt(position - getFirstVisiblePosition()) : null;
                if (mOpenRow != mTouchRow) {
                    resetItems();
                }
                mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                } else if (!mSwiping && Math.abs(dy) > mTouchSlop) {
                    resetItems();
                }
                if (mSwiping) {
                    mTouchRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, (int) (mStartScroll - dx))), 0);
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                boolean open = mTouchRow.getScrollX() > mRightViewWidth / 2;
                mTouchRow.scrollTo(open ? mRightViewWidth : 0, 0);
                mOpenRow = open ? mTouchRow : null;
                return true;
        }
        return false;
    }
}
