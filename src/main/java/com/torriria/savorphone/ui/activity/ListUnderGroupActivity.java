/*
 * Shows a paged list of topic items for one category, whose id and title come from the launching
 * intent, and lets the user reload it or load more by pulling. Three AsyncTasks post the same
 * topic request through ConnectRest and, back on the UI thread, replace or extend the shared
 * contents list. They then post messages to mHandler, which advances pageNo and refreshes the
 * adapter on SUCCESS and otherwise only ends the pull animation. The SwipeAdapter reads contents
 * directly, so each change to the list must be followed by notifyAdapter. When the network or the
 * server fails, one of two error pages is raised over the list, and tapping it restarts from page
 * 1.
 */
package com.torriria.savorphone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torriria.savorphone.R;
import com.torriria.savorphone.action.VodStroeAction;
import com.torriria.savorphone.log.ActionType;
import com.torriria.savorphone.log.LogAsyncTask;
import com.torriria.savorphone.log.LogReqVo;
import com.torriria.savorphone.log.LogRespVo;
import com.torriria.savorphone.log.OnLogResponeseListener;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.SavorStatus;
import com.torriria.savorphone.platformvo.TopicRequestVo;
import com.torriria.savorphone.platformvo.TopicResponesVo;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.torriria.savorphone.ui.BaseActivity;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.ShareManeger;
import com.torriria.savorphone.util.TimeUtils;
import com.torriria.savorphone.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the two error pages registered in onCreate; onClick dispatches
 * on the view id.
 */
public class ListUnderGroupActivity extends BaseActivity implements OnClickListener {
    private PullToRefreshSwipeListView mPullRefreshListView;
    private SwipeListView mSwipeListView;
    private SwipeAdapter mAdapter;

    /**
     * The one list behind the adapter, the item clicks and the row buttons. It is changed only in
     * onPostExecute and in the pull callbacks, which run on the main thread, so it needs no
     * locking.
     */
    private List<VodAndTopicItemVo> contents = new ArrayList<VodAndTopicItemVo>();

    /**
     * Number of the next page to request on pull-up; it is bumped once per SUCCESS message.
     * Example: the first load asks for page 1, SUCCESS makes pageNo 2, and the first pull-up then
     * asks for page 2.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Falls back to 0 when the intent has no "categoryId" extra.
     */
    private int mCategoryId;
    private Context mContext;

    private static final int SUCCESS = 1;
    private static final int PULLUP_COMPELETE = 2;
    private static final int PULLDOWN_COMPELETE = 3;

    private View mPageBadWifi;
    private View mPageBadServer;


    /**
     * Created as a field during activity construction, so it binds to the main looper and
     * handleMessage runs on the UI thread. The tasks send a pull-complete message before they look
     * at the result, so the pull spinner stops on failure as well.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                case SUCCESS:
                    // Incremented here and not in the tasks, so a load that yields no SUCCESS
                    // message leaves the page number where it was.
                    pageNo++;
                    notifyAdapter();
                    break;

                case PULLUP_COMPELETE:
                    mPullRefreshListView.onRefreshComplete();
                    break;

                case PULLDOWN_COMPELETE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_list_under_group);

        // Read before initDates, which copies it into the first request.
        mCategoryId = getIntent().getIntExtra("categoryId", 0);

        mPageBadWifi = findViewById(R.id.page_bad_wifi);
        mPageBadServer = findViewById(R.id.page_bad_server);

        mPageBadServer.setOnClickListener(this);
        mPageBadWifi.setOnClickListener(this);

        TextView catagroy_name = (TextView) findViewById(R.id.catagroy_name);
        catagroy_name.setText(getIntent().getStringExtra("catagroyName"));

        // Must run before initDates: the first SUCCESS calls notifyAdapter, which needs
        // mSwipeListView, and initListView sets that field through initView.
        initListView();

        initDates();
    }

    /**
     * Requests page pageNo through TopicAsyncTask, which replaces the whole list on success. With
     * no network it raises the no-wifi page and returns without sending a request.
     */
    private void initDates() {
        if (!hasNetwork(ListUnderGroupActivity.this)) {
            LogUtils.d(TAG, "initDates()----mPageBadWifi.setVisibility(View.VISIBLE);");
            mPageBadServer.setVisibility(View.GONE);
            mPageBadWifi.setVisibility(View.VISIBLE);
            // bringToFront puts the error page above the list so it is drawn over the rows.
            mPageBadWifi.bringToFront();
            return;
        }
        TopicRequestVo topicRequestVo = new TopicRequestVo();
        topicRequestVo.setCategoryId(mCategoryId);
        topicRequestVo.setPageNo(pageNo);
        // Page size here is the literal 10, which matches pageSize's starting value.
        topicRequestVo.setPageSize(10);
        new TopicAsyncTask().execute(topicRequestVo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the analytics session for this screen; onPause closes it, so the two must stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.page_bad_wifi:
                // Both error pages retry the same way: pageNo goes back to 1 so the reload
                // replaces the list from the first page.
                pageNo = 1;
                initDates();
                break;
            case R.id.page_bad_server:
                pageNo = 1;
                initDates();
                break;

        }

    }

    private void initListView() {
        mPullRefreshListView = (PullToRefreshSwipeListView) findViewById(R.id.videolist);
        // BOTH turns on pull-down from the top and pull-up from the bottom, which map to
        // onPullDownToRefresh and onPullUpToRefresh.
        mPullRefreshListView.setMode(Mode.BOTH);
        // The (false, true) proxy reaches only the end loading layout, so these three labels
        // change only the pull-up footer.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("下拉刷新");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开可以加载更多");

        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                String label = "最近更新:"
                        + DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // The no-argument proxy covers both loading layouts, so the time stamp shows at
                // both ends.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // With no network the list is emptied rather than kept, the no-wifi page is raised
                // over it and the pull is completed. pageNo is not reset on this path.
                if (!hasNetwork(mContext)) {
                    contents.clear();
                    notifyAdapter();
                    mPageBadServer.setVisibility(View.GONE);
                    mPageBadWifi.setVisibility(View.VISIBLE);
                    mPageBadWifi.bringToFront();
                    mHandler.sendEmptyMessage(PULLDOWN_COMPELETE);
                } else {
                    TopicRequestVo topicRequestVo = new TopicRequestVo();
                    topicRequestVo.setCategoryId(mCategoryId);
                    // Pull-down always asks for page 1; pageNo itself is reset only once the reply
                    // succeeds in TopicPullDownAsyncTask.
                    topicRequestVo.setPageNo(1);
                    topicRequestVo.setPageSize(pageSize);
                    topicRequestVo.toString();
                    new TopicPullDownAsyncTask().execute(topicRequestVo);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Handles no network the same way as the pull-down branch, but completes with
                // PULLUP_COMPELETE.
                if (!hasNetwork(mContext)) {
                    contents.clear();
                    notifyAdapter();
                    mPageBadServer.setVisibility(View.GONE);
                    mPageBadWifi.setVisibility(View.VISIBLE);
                    mPageBadWifi.bringToFront();
                    mHandler.sendEmptyMessage(PULLUP_COMPELETE);
                } else {
                    TopicRequestVo topicRequestVo = new TopicRequestVo();
                    topicRequestVo.setCategoryId(mCategoryId);
                    // After a load, pageNo already points at the page after the last one fetched,
                    // so it is sent as it is.
                    topicRequestVo.setPageNo(pageNo);
                    topicRequestVo.setPageSize(pageSize);
                    topicRequestVo.toString();
                    new TopicPullUpAsyncTask().execute(topicRequestVo);
                }
            }
        });

        initView();

    }

    private void initView() {
        // The pull wrapper holds the SwipeListView that shows the rows; listeners and the adapter
        // go on that inner view.
        mSwipeListView = mPullRefreshListView.getRefreshableView();
        // notifyAdapter reads this value back through getRightViewWidth and passes it to
        // SwipeAdapter as the width of each row's right panel.
        mSwipeListView.setRightViewWidth(120);
        mSwipeListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats the list's position as one more than the index into contents.
                // Example: a tap on the first row arrives as 1 and opens contents.get(0).
                --position;
                LogUtils.d(TAG, "position= " + position);
                if (!hasNetwork(mContext)) {
                    showNoWifiDialog(mContext);
                } else {
                    Intent intent = new Intent(mContext, VideoVodActivity2.class);
                    // The item goes into the intent as a Serializable extra, so VodAndTopicItemVo
                    // must implement Serializable, or this cast throws ClassCastException.
                    intent.putExtra("topicItem", (Serializable) contents.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds contents into rows that have a full-width left panel and a right panel of mRightWidth
     * holding the store and share buttons.
     */
    public class SwipeAdapter extends BaseAdapter {
        private int mRightWidth = 0;
        private IOnItemRightClickListener mListener = null;
        private LayoutInflater mInflater;
        private DisplayImageOptions options;

        public SwipeAdapter(int rightWidth, IOnItemRightClickListener listener) {
            mRightWidth = rightWidth;
            LogUtils.d(TAG, "mRightWidth= " + mRightWidth);
            mListener = listener;
            mInflater = LayoutInflater.from(ListUnderGroupActivity.this);
            initImageOptions();
        }

        /**
         * Shows the same drawable while loading, for an empty URI and on failure, and caches
         * images in memory and on disk. RGB_565 takes two bytes per pixel instead of four for
         * ARGB_8888.
         */
        private void initImageOptions() {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_loadding2)
                    .showImageForEmptyUri(R.drawable.ic_loadding2)
                    .showImageOnFail(R.drawable.ic_loadding2)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public VodAndTopicItemVo getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids follow the current order of contents and are not
            // tied to an item.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is kept under the R.id.tag_holder key, so a recycled convertView gets its
            // child views back without calling findViewById again.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_video_in_list, null);
                holder.left = convertView.findViewById(R.id.left);
                holder.right = convertView.findViewById(R.id.right);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.name = (TextView) convertView.findViewById(R.id.video_name);
                holder.length = (TextView) convertView.findViewById(R.id.video_length);
                holder.store = (TextView) convertView.findViewById(R.id.store);
                holder.share = convertView.findViewById(R.id.share);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
            }

            // The layout params are set again on every bind, not only when the row is inflated, so
            // each recycled row keeps the left panel filling the row and the right panel at
            // mRightWidth.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.left.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.right.setLayoutParams(layoutParams);

            ImageLoader.getInstance().displayImage(getItem(position).getImageURL(), holder.cover, options);
            holder.name.setText(getItem(position).getTitle());
            holder.length.setText(TimeUtils.format1(getItem(position).getDuration()));
            // 友盟统计
            final HashMap<String, String> hashMap = new HashMap<String, String>();       //自定义属性键值对
            hashMap.put("content_id", getItem(position).getId() + "");   //影片ID
            // The label is chosen from the store state at bind time; after a toggle, notifyAdapter
            // rebinds the row so the text flips.
            if (VodStroeAction.contains(mContext, contents.get(position))) {
                holder.store.setText("取消收藏");

            } else {
                holder.store.setText("收藏");

            }

            // The listener captures the final position from this bind. The same row view gets a
            // new listener each time it is rebound.
            holder.share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSwipeListView.resetItems();
                    LogUtils.d(TAG, "onMenuItemClick: " + position);
                    if (!ConnectRest.hasNetWork(mContext)) {
                        UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
                    } else {
                        ShareManeger mShareManeger = new ShareManeger();
                        // The callback shows a toast for the share log reply: a success message on
                        // the success status, otherwise the server's text.
                        mShareManeger.initUMEvironment(mContext, ListUnderGroupActivity.this, contents.get(position), new OnLogResponeseListener() {
                            @Override
                            public void onLogSuccess(int logType, LogRespVo result) {
                                if (SavorStatus.STATUS_SUCCESS == result.getStatus()) {
                                    UIUtils.showToastSavor(mContext, "分享成功");
                                } else {
                                    // Uses the fixed failure text when the server's result string
                                    // is empty or null.
                                    UIUtils.showToastSavor(mContext, TextUtils.isEmpty(result.getResult()) ? "分享失败" : result.getResult());
                                }
                            }

                            @Override
                            public void onLogNull() {

                            }
                        });
                        mShareManeger.share();
                        mSwipeListView.resetItems();
                    }
                }
            });

            holder.store.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Does nothing but show a toast when offline, so the store state changes only
                    // after a log reply.
                    if (!ConnectRest.hasNetWork(mContext)) {
                        UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
                    } else {
                        ShareManeger mShareManeger = new ShareManeger();
                        LogReqVo logReqVo = null;
                        // The event type comes from the store state at the moment of the click.
                        // Example: an item already stored sends STORE_OUT, and the reply then goes
                        // down the removal branch.
                        if (VodStroeAction.contains(mContext, contents.get(position))) {
                            //取消收藏事件ID
                            logReqVo = mShareManeger.initLogReqVo(contents.get(position).getId(), ActionType.STORE_OUT);
                        } else {
                            //加入收藏事件ID
                            logReqVo = mShareManeger.initLogReqVo(contents.get(position).getId(), ActionType.STORE_IN);
                        }
                        // The callback receives the logged event type back as logType, which is
                        // how it tells a removal from an addition without checking the store
                        // again.
                        new LogAsyncTask(mContext, new OnLogResponeseListener() {
                            @Override
                            public void onLogSuccess(int logType, LogRespVo result) {
                                if (SavorStatus.STATUS_SUCCESS == result.getStatus()) {
                                    // The request's event type decides whether the item is
                                    // removed or added. The change is made only on status 1001.
                                    // Any other reply leaves the store and the label as they were.
                                    if (ActionType.STORE_OUT == logType) {
                                        VodStroeAction.removeItem(mContext, contents.get(position));
                                        UIUtils.showToastSavor(mContext, "取消收藏");
                                        // Rebinds all rows so this row's label changes from cancel
                                        // to store.
                                        notifyAdapter();
                                        // 友盟统计
                                        MobclickAgent.onEventValue(mContext, "store_out", hashMap, 0);
                                    } else {
                                        VodStroeAction.addItem(mContext, contents.get(position));
                                        UIUtils.showToastSavor(mContext, "收藏成功");

                                        notifyAdapter();
                                        // 友盟统计
                                        MobclickAgent.onEventValue(mContext, "store_in", hashMap, 0);
                                    }
                                }
                            }

                            @Override
                            public void onLogNull() {

                            }
                        }).execute(logReqVo);

                        // Runs right after execute and does not wait for the reply.
                        mSwipeListView.resetItems();
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds a row's child views, found once when the row is inflated.
         */
        private class ViewHolder {
            public View left;
            public View right;
            public TextView name;
            public TextView length;
            public ImageView cover;
            public TextView store;
            public View share;
        }
    }

    /**
     * Implemented in notifyAdapter, where a right-panel click resets the list's items.
     */
    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    /**
     * Used for the first load and for retries from the error pages. A reply replaces the list only
     * if it succeeds with at least one item. An empty success, a failed status or a null reply
     * raises the server error page instead.
     */
    private class TopicAsyncTask extends AsyncTask<TopicRequestVo, Void, TopicResponesVo> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showDialog("正在更新内容...");
        }

        @Override
        protected TopicResponesVo doInBackground(TopicRequestVo... params) {
            TopicResponesVo topicResponesVo = null;
            try {
                // Any exception is caught and ends as a null result, which onPostExecute shows as
                // the server error page.
                topicResponesVo = ConnectRest.postForObject("http://api.app.example/api/getTopicList", params[0], TopicResponesVo.class, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return topicResponesVo;
        }

        @Override
        protected void onPostExecute(TopicResponesVo result) {
            super.onPostExecute(result);
            killDialog();
            Message msg = Message.obtain();
            // Sent before the result is checked, so any pull that is still showing is completed on
            // every path, including the early return.
            msg.what = PULLDOWN_COMPELETE;
            mHandler.sendMessage(msg);
            if (result == null) {
                mPageBadServer.setVisibility(View.VISIBLE);
                mPageBadWifi.setVisibility(View.GONE);
                mPageBadServer.bringToFront();
                return;
            } else {
                // Both conditions are needed. Example: a success status with zero items takes the
                // else branch and shows the server page, unlike the pull-down task, which shows a
                // toast.
                if (result.getStatus() == SavorStatus.STATUS_SUCCESS && result.getContents().size() >= 1) {
                    mPageBadServer.setVisibility(View.GONE);
                    mPageBadWifi.setVisibility(View.GONE);
                    if (!contents.isEmpty()) {
                        contents.clear();
                    }

                    contents.addAll(result.getContents());
                    if (null != contents && contents.size() > 0) {

                        Message uiMsg = Message.obtain();
                        uiMsg.what = SUCCESS;
                        mHandler.sendMessage(uiMsg);

                    } else {
                        UIUtils.showToastSavor(mContext, "暂时没有内容");
                    }
                } else {
                    mPageBadServer.setVisibility(View.VISIBLE);
                    mPageBadWifi.setVisibility(View.GONE);
                    mPageBadServer.bringToFront();
                }
            }
        }
    }

    /**
     * Reloads page 1 when the user pulls down. On success it swaps in the new items and sets
     * pageNo to 1, which the SUCCESS message then raises to 2. On a failed status it only shows
     * the server text as a toast and keeps the current rows.
     */
    private class TopicPullDownAsyncTask extends AsyncTask<TopicRequestVo, Void, TopicResponesVo> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showDialog("正在更新内容...");
        }

        @Override
        protected TopicResponesVo doInBackground(TopicRequestVo... params) {
            TopicResponesVo topicResponesVo = null;
            try {
                topicResponesVo = ConnectRest.postForObject("http://api.app.example/api/getTopicList", params[0], TopicResponesVo.class, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return topicResponesVo;
        }

        @Override
        protected void onPostExecute(TopicResponesVo result) {
            super.onPostExecute(result);
            killDialog();
            Message msg = Message.obtain();
            msg.what = PULLDOWN_COMPELETE;
            mHandler.sendMessage(msg);
            // A null reply covers both an exception and no response; the current rows stay under
            // the server error page.
            if (result == null) {
                mPageBadServer.setVisibility(View.VISIBLE);
                mPageBadWifi.setVisibility(View.GONE);
                mPageBadServer.bringToFront();
                return;
            } else {
                if (result.getStatus() == SavorStatus.STATUS_SUCCESS) {
                    mPageBadServer.setVisibility(View.GONE);
                    mPageBadWifi.setVisibility(View.GONE);
                    // the list restarts from the first page
                    pageNo = 1;
                    if (!contents.isEmpty()) {
                        contents.clear();
                    }
                    // The old rows are cleared before the add, so the list holds only the fresh
                    // first page, up to pageSize items.
                    contents.addAll(result.getContents());
                    if (null != contents && contents.size() > 0) {

                        Message uiMsg = Message.obtain();
                        uiMsg.what = SUCCESS;
                        mHandler.sendMessage(uiMsg);
                    } else {
                        UIUtils.showToastSavor(mContext, "暂时没有内容");
                    }
                } else {
                    UIUtils.showToastSavor(mContext, result.getResult());
                }

            }
        }
    }

    /**
     * Appends page pageNo to the list when the user pulls up. Example: pageNo 2 and a reply of 10
     * items take contents from 10 to 20 rows, and SUCCESS moves pageNo to 3.
     */
    private class TopicPullUpAsyncTask extends AsyncTask<TopicRequestVo, Void, TopicResponesVo> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showDialog("正在加载更多内容...");
        }

        @Override
        protected TopicResponesVo doInBackground(TopicRequestVo... params) {
            TopicResponesVo topicResponesVo = null;
            try {
                topicResponesVo = ConnectRest.postForObject("http://api.app.example/api/getTopicList", params[0], TopicResponesVo.class, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return topicResponesVo;
        }

        @Override
        protected void onPostExecute(TopicResponesVo result) {
            super.onPostExecute(result);
            killDialog();
            Message msg = Message.obtain();
            msg.what = PULLUP_COMPELETE;
            mHandler.sendMessage(msg);

            if (result == null) {
                mPageBadServer.setVisibility(View.VISIBLE);
                mPageBadWifi.setVisibility(View.GONE);
                mPageBadServer.bringToFront();
                return;
            } else {
                if (result.getStatus() == SavorStatus.STATUS_SUCCESS) {
                    mPageBadServer.setVisibility(View.GONE);
                    mPageBadWifi.setVisibility(View.GONE);
                } else {
                    UIUtils.showToastSavor(mContext, result.getResult());
                    // Returns before appending and before any SUCCESS message, so pageNo stays the
                    // same and the next pull-up asks for the same page.
                    return;
                }
                contents.addAll(result.getContents());
                // The check covers the whole list, not the new page. Example: 20 rows plus an
                // empty reply still gives 20 > 0, so SUCCESS is sent and pageNo advances.
                if (null != contents && contents.size() > 0) {
                    Message uiMsg = Message.obtain();
                    uiMsg.what = SUCCESS;
                    mHandler.sendMessage(uiMsg);
                } else {
                    UIUtils.showToastSavor(mContext, "暂时没有内容");
                }
            }

        }
    }

    /**
     * Creates the adapter on first use and only notifies it after that. Until the first call no
     * adapter is set, so the list shows nothing. The right width is read from mSwipeListView, so
     * initView must have run before the first call.
     */
    private void notifyAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The right-click listener only resets the list's items.
            mAdapter = new SwipeAdapter(mSwipeListView.getRightViewWidth(), new IOnItemRightClickListener() {
                @Override
                public void onRightClick(View v, int position) {
                    mSwipeListView.resetItems();
                }
            });
            mSwipeListView.setAdapter(mAdapter);
        }
    }
}
