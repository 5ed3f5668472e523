/*
 * Shows the phone's local videos in a grid and opens Video2ScreenActivity for the one tapped. A
 * newly created activity starts with an empty map, so onCreate scans, and VideoUtil fills datas
 * and signals INIT_SUCCESS through mHandler, which installs the adapter. The adapter reads datas
 * by grid position and tags each cell with its ModelVideo, which onItemClick passes on after
 * checking network, environment and pairing.
 */
package com.torriria.savorphone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torriria.savorphone.R;
import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.infovo.ModelVideo;
import com.torriria.savorphone.ui.BaseActivity;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.UIUtils;
import com.torriria.savorphone.util.VideoUtil;

import java.util.HashMap;

public class VideoShareActivity extends BaseActivity implements AdapterView.OnItemClickListener ,View.OnClickListener{
    private View mBack;
    public static final int INIT_FAIL = -1;
    /**
     * Keyed by grid position: getItem looks up position directly, so keys must run from 0 to
     * size-1, or getView gets null and throws.
     */
    HashMap<Integer, ModelVideo> datas = new HashMap<Integer, ModelVideo>();

    private GridView mVideos;
    private SavorApplication mApp;
    private Context mContext;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (SavorApplication) mContext.getApplicationContext();
        setContentView(R.layout.activity_video_share);
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mVideos = (GridView) findViewById(R.id.videos);
        // The field is initialized afresh for each instance, so on create this takes the scan
        // branch.
        if (datas.isEmpty()) {
            scanVideos();
        } else {
            initDatas();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back view has this listener, so any click means going back.
        onBackPressed();
    }

    private void initDatas() {
        LogUtils.d(TAG, "本地共还有"+datas.size()+"个视频");
        // Builds a fresh adapter each time; getCount reads datas.size() at that moment.
        mVideos.setAdapter(new VideoAdapter());
        mVideos.setOnItemClickListener(this);
    }

    private void scanVideos() {
        // Receives the map to fill and the handler whose INIT_SUCCESS case builds the grid.
        VideoUtil.getVideo(mContext, mHandler, datas);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The grid is set up on the thread that created the handler, once the scan reports
                // success; other codes are ignored.
                case VideoUtil.INIT_SUCCESS:
                    initDatas();
                    break;
    
                default:
                    break;
            }
        };
    };

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checks run in order: no network shows a dialog; then environment; then pairing; each
        // failure stops the launch.
        if(!hasNetwork(mContext)){
            showNoWifiDialog(mContext);
        }else if(!isWrongEnvir())
        {
            if (isBind()) {
                // The plain view tag is the ModelVideo set in getView; the holder sits under
                // R.id.tag_holder, so the two tags don't overwrite each other.
                ModelVideo modelVideo = (ModelVideo) view.getTag();
                LogUtils.d(TAG, "视频地址:" + modelVideo.getAsseturl());
                Intent intent = new Intent(mContext, Video2ScreenActivity.class);
                intent.putExtra("ModelVideo", modelVideo);
                startActivity(intent);
            } else {
                UIUtils.showToastSavor(mContext, "使用该功能需要先配对电视");
            }
        }else
        {
            UIUtils.showToastSavor(mContext, "当前环境下无法投屏");
        }
    }

    private class VideoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private DisplayImageOptions options;

        public VideoAdapter() {
            inflater = LayoutInflater.from(mContext);
            initImageOptions();
        }

        private void initImageOptions() {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_loadding2) // 设置图片在加载期间显示的图片
                    .showImageForEmptyUri(R.drawable.ic_loadding2) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.ic_loadding2) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                    .build();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public ModelVideo getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new cell is inflated only when there is no recycled view; recycled cells reuse
                // their stored holder.
                convertView = inflater.inflate(R.layout.item_video_in_grid, null);
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.name = (TextView) convertView.findViewById(R.id.tv_video);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
            }

            // While the cover loads, or if its URI is empty or fails, the loading drawable is
            // shown; results are cached in memory and on disk.
            ImageLoader.getInstance().displayImage(getItem(position).getAssetcover(), holder.cover, options);
            holder.name.setText(getItem(position).getAssetname());
            // The tag is reset on every bind, so a recycled cell always carries the video it now
            // shows.
            convertView.setTag(getItem(position));
            return convertView;
        }

        private class ViewHolder {
            public ImageView cover;
            public TextView name;
        }
    }

}
