/*
 * Shows the stored videos in a swipe list that is loaded from a file at the application's
 * VodStorePath into the shared mList. The adapter reads that file when it is built and again on
 * every notify, so onResume and each successful store change reload the rows from disk. Tapping a
 * row opens VideoVodActivity2 with the chosen item when a network is present. Each row's share
 * button starts ShareManeger. Its store button sends a log request and, on a success status,
 * updates the stored set through VodStroeAction before reloading. A loading dialog opened in
 * onCreate is closed by mHandler after a short delay.
 */
package com.torriria.savorphone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torriria.savorphone.R;
import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.action.VodStroeAction;
import com.torriria.savorphone.log.ActionType;
import com.torriria.savorphone.log.LogAsyncTask;
import com.torriria.savorphone.log.LogReqVo;
import com.torriria.savorphone.log.LogRespVo;
import com.torriria.savorphone.log.OnLogResponeseListener;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.SavorStatus;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.torriria.savorphone.platformvo.VodStoreListVo;
import com.torriria.savorphone.ui.BaseActivity;
import com.torriria.savorphone.util.FileUtils;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.ShareManeger;
import com.torriria.savorphone.util.TimeUtils;
import com.torriria.savorphone.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshSwipeListView mPullRefreshListView;
    private SwipeListView mSwipeListView;
    private SwipeAdapter mAdapter;
    private Context mContext;
    /**
     * Rows shared by the click handlers and the adapter; only the adapter fills it, so row
     * positions and mList indexes line up.
     */
    List<VodAndTopicItemVo> mList = new LinkedList<VodAndTopicItemVo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_store);
        // The dialog stays up for at least 400 ms: the posted runnable sends message 0, and
        // mHandler closes the dialog on any message, whatever its content.
        showDialog("正在加载...");
        initListView();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 400);
    }

    @Override
    protected void onResume() {
        // By this point onCreate has built the adapter, so this re-reads the stored file and
        // redraws the rows each time the screen returns to the foreground.
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private Handler mHandler = new Handler() {
        // Ignores msg.what, so every message sent here closes the dialog.
        public void handleMessage(Message msg) {
            killDialog();
        }
    };

    private void initListView() {
        mPullRefreshListView = (PullToRefreshSwipeListView) findViewById(R.id.store_list);
        // Both pull gestures are off, so the list changes only when notifyAdapter or onResume
        // reload it.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<SwipeListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<SwipeListView> refreshView) {

                    }
                });
        initView();
    }

    private void initView() {
        mSwipeListView = mPullRefreshListView.getRefreshableView();
        // This width is read back in notifyAdapter and passed to SwipeAdapter, which sizes each
        // row's right area with it.
        mSwipeListView.setRightViewWidth(120);
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LogUtils.d(TAG, "position= " + (position - 1));
                // The clicked position is shifted down by one before indexing mList; for example,
                // a tap at position 1 opens mList element 0.
                position -= 1;
                if (!hasNetwork(mContext)) {
                    showNoWifiDialog(mContext);
                } else {
                    Intent intent = new Intent(mContext, VideoVodActivity2.class);
                    intent.putExtra("topicItem", mList.get(position));
                    startActivity(intent);
                }
            }
        });
        // Called once here, before the adapter exists, so it creates the adapter, which loads the
        // list from the file.
        notifyAdapter();
    }

    /**
     * The first call creates and attaches the adapter; later calls make the existing adapter
     * re-read the file through its overridden notifyDataSetChanged.
     */
    private void notifyAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new SwipeAdapter(mSwipeListView.getRightViewWidth());
            mSwipeListView.setAdapter(mAdapter);
        }
    }


    /**
     * Any view whose click is routed here closes the screen as if Back were pressed.
     */
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!hasNetwork(mContext)) {
            showNoWifiDialog(mContext);
        } else {
            // Uses position as the mList index without the one-row shift applied by the listener
            // set in initView.
            VodAndTopicItemVo item = mList.get(position);
            Intent intent = new Intent(mContext, VideoVodActivity2.class);
            intent.putExtra("topicItem", item);
            startActivity(intent);
        }

    }

    public class SwipeAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int mRightWidth = 0;

        /**
         * Takes the right-area width, then loads the stored items into mList. Image options are
         * built only when the file read returns a value, so options stays null otherwise.
         */
        public SwipeAdapter(int rightWidth) {
            mRightWidth = rightWidth;
            LogUtils.d(TAG, "mRightWidth= " + mRightWidth);
            mInflater = LayoutInflater.from(mContext);
            VodStoreListVo vo = FileUtils.readObject(mContext, ((SavorApplication) mContext
                    .getApplicationContext()).VodStorePath, VodStoreListVo.class);
            if (vo != null) {
                // Rows take the order in which the stored map's values() returns its items.
                mList.addAll(vo.getMap().values());
                initImageOptions();
            }
        }

        private DisplayImageOptions options;

        private void initImageOptions() {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_loadding2)
                    .showImageForEmptyUri(R.drawable.ic_loadding2)
                    .showImageOnFail(R.drawable.ic_loadding2).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }


        /**
         * Replaces the whole list with the file's current content. When the read returns null,
         * mList and the shown rows stay as they were, and no redraw is requested.
         */
        @Override
        public void notifyDataSetChanged() {
            VodStoreListVo vo = FileUtils.readObject(mContext, ((SavorApplication) mContext
                    .getApplicationContext()).VodStorePath, VodStoreListVo.class);
            if (vo != null) {
                // mList is set when it is declared and never reassigned, so this check always
                // passes.
                if (mList != null) {
                    mList.clear();
                }
                mList.addAll(vo.getMap().values());
                super.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public VodAndTopicItemVo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is kept under the R.id.tag_holder key, so recycled rows skip the
            // findViewById lookups.
            final ViewHolder holder;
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
            // Layout params are reapplied on every bind, including recycled rows. The left area
            // fills the row, and the right area is mRightWidth wide, which is 120 with the width
            // set in initView.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.left.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.right.setLayoutParams(lp2);

            ImageLoader.getInstance().displayImage(getItem(position).getImageURL(),
                    holder.cover, options);
            holder.name.setText(getItem(position).getTitle());
            holder.length.setText(TimeUtils.format1(getItem(position).getDuration()));
            // Built for each bind and captured by the store listener as the analytics payload; for
            // example, an item id of 42 becomes content_id "42".
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("content_id", getItem(position).getId() + "");
            // The label reflects the stored state at bind time: "取消收藏" when the item is already
            // stored, "收藏" otherwise.
            if (VodStroeAction.contains(mContext, mList.get(position))) {
                holder.store.setText("取消收藏");
            } else {
                holder.store.setText("收藏");
            }
            // Listeners are replaced on each bind, so a recycled row's buttons act on the position
            // it was last bound to.
            holder.share.setOnClickListener(new View.OnClickListener() {
                private ShareManeger mShareManeger;

                @Override
                public void onClick(View v) {
                    LogUtils.d(TAG, "onMenuItemClick: " + position);
                    if (!ConnectRest.hasNetWork(mContext)) {
                        UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
                    } else {
                        // A new ShareManeger is made for each tap and given the item at this row.
                        mShareManeger = new ShareManeger();
                        mShareManeger.initUMEvironment(mContext, StoreActivity.this, mList.get(position),
                                new OnLogResponeseListener() {

                                    @Override
                                    public void onLogSuccess(int action, LogRespVo logResp) {
                                        // A success status shows "分享成功". Otherwise the server's
                                        // result text is shown, or "分享失败" when that text is empty.
                                        if (SavorStatus.STATUS_SUCCESS == logResp.getStatus()) {
                                            UIUtils.showToastSavor(mContext, "分享成功");
                                        } else {
                                            UIUtils.showToastSavor(mContext,
                                                    TextUtils.isEmpty(logResp.getResult()) ? "分享失败"
                                                            : logResp.getResult());
                                        }
                                    }

                                    @Override
                                    public void onLogNull() {

                                    }
                                });
                        mShareManeger.share();
                        // Runs right after share() is called, without waiting for the log
                        // callback.
                        mSwipeListView.resetItems();
                    }

                }
            });
            holder.store.setOnClickListener(new View.OnClickListener() {
                private ShareManeger mShareManeger;

                @Override
                public void onClick(View v) {
                    if (!ConnectRest.hasNetWork(mContext)) {
                        UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
                    } else {
                        mShareManeger = new ShareManeger();
                        // Captured here so the callback changes the item that was tapped, even if
                        // mList has been reloaded by the time it runs.
                        final VodAndTopicItemVo item = mList.get(position);
                        LogReqVo reqVo = null;
                        // action type 4 removes from favorites, 1 adds to them
                        if (VodStroeAction.contains(mContext, mList.get(position))) {
                            reqVo = mShareManeger.initLogReqVo(mList.get(position).getId(), ActionType.STORE_OUT);
                        } else {
                            reqVo = mShareManeger.initLogReqVo(mList.get(position).getId(), ActionType.STORE_IN);
                        }
                        // The request runs as an AsyncTask. Only onLogSuccess with a success
                        // status changes local state; other statuses and onLogNull leave the
                        // stored set and the rows untouched.
                        new LogAsyncTask(mContext, new OnLogResponeseListener() {
                            @Override
                            public void onLogSuccess(int action, LogRespVo logResp) {

                                if (SavorStatus.STATUS_SUCCESS == logResp.getStatus()) {
                                    // The item tapped and the request's action decide the local
                                    // change, whatever the list or the state is by then.
                                    if (ActionType.STORE_OUT == action) {
                                        VodStroeAction.removeItem(mContext, item);
                                        UIUtils.showToastSavor(mContext, "取消收藏");
                                        // Re-reads the stored file, so the list drops or keeps the
                                        // item and the labels match the new state.
                                        StoreActivity.this.notifyAdapter();
                                        MobclickAgent.onEventValue(mContext, "store_out", hashMap, 0);
                                    } else {
                                        VodStroeAction.addItem(mContext, item);
                                        UIUtils.showToastSavor(mContext, "收藏成功");
                                        StoreActivity.this.notifyAdapter();
                                        MobclickAgent.onEventValue(mContext, "store_in", hashMap, 0);
                                    }
                                }
                            }

                            @Override
                            public void onLogNull() {
                            }
                        }).execute(reqVo);
                        // Runs as soon as the request is started, before any response arrives.
                        mSwipeListView.resetItems();

                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {

            public View left;
            public View right;
            public TextView length, name, store;
            public ImageView cover;
            public View share;
        }

    }
}
