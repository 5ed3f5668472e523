// Stand-in for handmark PullToRefreshSwipeListView: a SwipeListView whose header row (position 0) and footer are the pull indicators.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeListView createRefreshableView(Context context) {
        SwipeListView list = new SwipeListView(context, null);
        list.addHeaderView(mHeaderLayout, null, false);
        list.addFooterView(mFooterLayout, null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPull(boolean start) {
        SwipeListView list = getRefreshableView();
        int n = list.getChildCount();
        if (n == 0) {
            return true;
        }
        return start ? list.getFirstVisiblePosition() <= list.getHeaderViewsCount() && list.getChildAt(0).getTop() >= 0
                : list.getLastVisiblePosition() >= list.getCount() - 1 - list.getFooterViewsCount() && list.getChildAt(n - 1).getBottom() <= list.getHeight();
    }

    @Override
    protected void onFooterResized() {
        SwipeListView list = getRefreshableView();
        list.setSelection(list.getCount() - 1);
    }
}
