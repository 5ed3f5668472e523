/*
 * Shows the device's JPEG and PNG photos in a grid and lets the user pick several of them for a
 * slideshow. A CursorLoader queries MediaStore, a SimpleCursorAdapter with a custom ViewBinder
 * fills each cell, and a separate position-keyed map of ModelPic objects holds each picture's
 * checked flag. Loading starts in onCreate, and the handler's INIT_SUCCESS message triggers grid
 * setup. Clicks either toggle selection, when choose mode is on, or open a single photo. The
 * ordered selection list is sent to SlidesActivity as JSON, but only after network, pairing and
 * minimum-count checks pass.
 */
package com.torriria.savorphone.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter.ViewBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torriria.savorphone.R;
import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.infovo.ModelPic;
import com.torriria.savorphone.ui.BaseActivity;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.PhotoUtil;
import com.torriria.savorphone.util.UIUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Acts as its own listener for the buttons, the select-all checkbox, grid item clicks and the
 * cursor loader callbacks, so all of them share the fields below.
 */
public class PhotoShareActivity3 extends BaseActivity implements OnItemClickListener, OnCheckedChangeListener,
        OnClickListener, LoaderCallbacks<Cursor> {

    private Context mContext;
    private GridView mPhotos;
    private View mChsoose;
    private View mShow;
    private View mBottom;
    private View mBack;
    private CheckBox mCheckBox;

    /**
     * Used in onCreateLoader with " DESC", so the newest photos by date taken come first.
     */
    String orderBy = MediaStore.Images.Media.DATE_TAKEN;
    /**
     * Serves as both the query projection and the adapter's source columns. Columns pair by index
     * with the view ids: DATA goes to the image, TITLE to the checkbox and SIZE to the text. _ID
     * is included because CursorAdapter requires an _id column.
     */
    String[] PROJECTION = new String[] {
            Media.DATA, Media.TITLE, Media.SIZE, Media._ID };
    private SimpleCursorAdapter simpleCursorAdapter;
    /**
     * 存储解析出来的图片路径
     */
    private LinkedHashMap<Integer, ModelPic> mDatas = new LinkedHashMap<Integer, ModelPic>();

    /**
     * Selected pictures in the order they were picked; contains and remove rely on ModelPic's
     * equals.
     */
    private LinkedList<ModelPic> mCheckPicList = new LinkedList<ModelPic>();
    /**
     * Decides whether checkboxes are shown and whether a grid click toggles selection or opens a
     * single photo.
     */
    private boolean mChooseModeOpen = false;
    private SavorApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (SavorApplication) mContext.getApplicationContext();
        setContentView(R.layout.activity_photo_share);
        mPhotos = (GridView) findViewById(R.id.photos);
        mChsoose = findViewById(R.id.choose);
        mShow = findViewById(R.id.show);
        mBack = findViewById(R.id.back);
        mBottom = findViewById(R.id.bottom);
        mCheckBox = (CheckBox) findViewById(R.id.checkall);
        mCheckBox.setOnCheckedChangeListener(this);
        mChsoose.setOnClickListener(this);
        mShow.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // The map and mHandler go to PhotoUtil; grid setup waits for INIT_SUCCESS to reach the
        // handler.
        if (mDatas.isEmpty()) {
            PhotoUtil.getMediaPhoto1(mContext, mHandler, mDatas);
        } else {
            initDatas();
        }
    }

    /**
     * 获取本地相册图片列表
     */
    @SuppressLint("InlinedApi")
    private void initDatas() {
        // With an empty map no adapter or loader is created, so simpleCursorAdapter stays null.
        if (mDatas.isEmpty()) {
            UIUtils.showToastSavor(mContext, "设备内无照片");
        } else {
            LogUtils.d(TAG, "mDatas.size()= " + mDatas.size());
            // initloader
            simpleCursorAdapter = new SimpleCursorAdapter(this,
                    R.layout.item_photo_in_grid, null, PROJECTION, new int[] {
                            R.id.image_content, R.id.checkbox,
                            R.id.text}, 0);
            // The binder must be set before the loader delivers a cursor, because it fully
            // overrides default binding.
            simpleCursorAdapter.setViewBinder(new MyBinder());
            // Loader id 0 calls onCreateLoader; the resulting cursor reaches the adapter through
            // onLoadFinished.
            getSupportLoaderManager().initLoader(0, null, this);
            mPhotos.setAdapter(simpleCursorAdapter);
            mPhotos.setOnItemClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        case R.id.choose:
            // Runs before the mode flips. If select-all was ticked, this fires
            // onCheckedChanged(false), which clears every selection.
            mCheckBox.setChecked(false);
            mChooseModeOpen = !mChooseModeOpen;
            if (mChooseModeOpen) {
                // bottom 显示
                mBottom.setVisibility(View.VISIBLE);
            } else {
                LogUtils.d(TAG, "单张投屏模式");
                // Leaving choose mode clears every flag in mDatas and removes each picture from
                // the selection list.
                Set<Entry<Integer, ModelPic>> entrySet = mDatas.entrySet();
                Iterator<Entry<Integer, ModelPic>> iterator = entrySet
                        .iterator();
                while (iterator.hasNext()) {
                    Entry<Integer, ModelPic> next = iterator.next();
                    next.getValue().setChecked(false);
                    if (mCheckPicList.contains(next.getValue())) {
                        mCheckPicList.remove(next
                                .getValue());
                    }
                }
                // bottom 隐藏
                mBottom.setVisibility(View.GONE);
            }

            break;
        case R.id.show:
            if (!hasNetwork(mContext)) {
                showNoWifiDialog(mContext);
            } else {
                if (isBind()) {
                    // A slideshow needs at least two pictures: an empty list and a list of one get
                    // different toasts.
                    if (mCheckPicList.isEmpty()) {
                        UIUtils.showToastSavor(mContext, "请选择要添加到幻灯片里的照片");
                    } else if (mCheckPicList.size() < 2) {
                        UIUtils.showToastSavor(mContext, "请选两张以上照片");
                    } else {
                        // The selection goes to SlidesActivity as a JSON array string under the
                        // key "mCheckPicList", in the order it was picked.
                        String json = new Gson().toJson(mCheckPicList);
                        Intent intent2 = new Intent(mContext,SlidesActivity.class);
                        intent2.putExtra("mCheckPicList", json);
                        startActivity(intent2);
                    }
                } else {
                    UIUtils.showToastSavor(mContext, "使用该功能需要先配对电视");
                }

            }
            break;

        default:
            break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without network only the dialog appears, so the checkbox can change state while the
        // flags and the list stay as they were.
        if (!hasNetwork(mContext)) {
            showNoWifiDialog(mContext);
        } else {
            Set<Entry<Integer, ModelPic>> entrySet = mDatas.entrySet();
            Iterator<Entry<Integer, ModelPic>> iterator = entrySet.iterator();
            if (isChecked) {
                while (iterator.hasNext()) {
                    Entry<Integer, ModelPic> next = iterator.next();
                    next.getValue().setChecked(true);
                    // The contains check keeps select-all from adding duplicates; new entries
                    // follow the map's insertion order.
                    if (!mCheckPicList.contains(next.getValue())) {
                        mCheckPicList.add(next.getValue());
                    }
                }
            } else {
                LogUtils.d(TAG, "取消全选动作");
                while (iterator.hasNext()) {
                    Entry<Integer, ModelPic> next = iterator.next();
                    next.getValue().setChecked(false);
                    if (mCheckPicList.contains(next.getValue())) {
                        mCheckPicList.remove(next.getValue());
                    }
                }
            }
            // Guards the case where initDatas found no photos and never built the adapter.
            if(simpleCursorAdapter!=null){
                simpleCursorAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!hasNetwork(mContext)) {
            showNoWifiDialog(mContext);
        } else {
            if (mChooseModeOpen) {

                // The grid position is used directly as the map key, so cell i must correspond to
                // the ModelPic stored under key i.
                if (mCheckPicList.contains(mDatas.get(position))) {
                    mDatas.get(position).setChecked(false);
                    mCheckPicList.remove(mDatas.get(position));
                } else {
                    mDatas.get(position).setChecked(true);
                    mCheckPicList.add(mDatas.get(position));
                }
            } else {
                // Outside choose mode a click opens PhotoPlayActivity and passes only the clicked
                // position.
                Intent intent = new Intent(mContext, PhotoPlayActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
            // Re-binds visible cells so their checkboxes reflect the updated flags.
            simpleCursorAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Adapter built directly on mDatas, not on a cursor. It uses the same cell layout and the same
     * view holder, tagged under R.id.tag_holder.
     */
    private class PhotoAdapter extends BaseAdapter {

        private LayoutInflater inflater; // 视图容器
        private DisplayImageOptions options;

        public PhotoAdapter() {
            inflater = LayoutInflater.from(mContext);
            // Uses one placeholder for loading, empty URI and failure. RGB_565 takes 2 bytes per
            // pixel instead of the 4 used by ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_loadding2)
                    .showImageForEmptyUri(R.drawable.ic_loadding2)
                    .showImageOnFail(R.drawable.ic_loadding2).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ModelPic getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated and its three child views are looked up once; recycled cells
            // reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_photo_in_grid,
                        null);
                holder.mImageContent = (ImageView) convertView
                        .findViewById(R.id.image_content);
                holder.mCheckBox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                holder.mText = (TextView) convertView
                        .findViewById(R.id.text);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
            }
            // The tick is set only in choose mode; otherwise the checkbox is hidden.
            if (mChooseModeOpen) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setChecked(getItem(position).isChecked());
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }
            // The cell text shows the zero-based position number.
            holder.mText.setText(position+"");
            // Builds a local file URI string by prefixing the stored path with "file:/".
            ImageLoader.getInstance().displayImage(
                    "file:/" + mDatas.get(position).getAssetpath(),
                    holder.mImageContent, options);
            return convertView;
        }

        private class ViewHolder {
            public ImageView mImageContent;
            public CheckBox mCheckBox;
            public TextView mText;
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects external-storage images whose MIME type is image/jpeg or image/png; the two
        // selection arguments fill the two "?" placeholders in order.
        return new CursorLoader(this, Media.EXTERNAL_CONTENT_URI, PROJECTION,
                Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                new String[] { "image/jpeg", "image/png" }, orderBy + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursor, so the old one is swapped out here and not closed.
        simpleCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        simpleCursorAdapter.swapCursor(null);
    }

    /**
     * Binds a cursor row to a cell: it is called once per mapped column, and each call is
     * dispatched by the target view's id.
     */
    private class MyBinder implements ViewBinder {
        private DisplayImageOptions options;

        public MyBinder() {
            // Unlike PhotoAdapter, sets no placeholder images, so a cell stays blank until its
            // bitmap loads.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

        }

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // This value is only logged; the image path is read again below.
            String uri = Uri.parse(cursor
                    .getString(cursor.getColumnIndex(Media.DATA))).toString();
            Log.d(TAG, uri + "");
            switch (view.getId()) {
            case R.id.image_content:
                // The image comes from the row's DATA path with the same "file:/" prefix.
                ImageLoader.getInstance().displayImage(
                        "file:/"
                                + cursor.getString(cursor
                                        .getColumnIndex(Media.DATA)),
                        (ImageView) view, options);
                break;
            case R.id.checkbox:
                // The tick comes from mDatas at the cursor's row index, which relies on cursor
                // rows and map keys lining up.
                if (mChooseModeOpen) {
                    view.setVisibility(View.VISIBLE);
                    ((CheckBox) view).setChecked(mDatas.get(cursor.getPosition()).isChecked());
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
            // Returning true for every view turns off the adapter's default binding, so the text
            // view never gets the SIZE column and the checkbox only gets its visibility and tick.
            return true;
        }
    }

    /**
     * Created during construction with no looper argument, so it binds to the activity's thread
     * and initDatas runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // INIT_SUCCESS is the only message handled; any other what value is ignored.
            case PhotoUtil.INIT_SUCCESS:
                initDatas();
                break;

            default:
                break;
            }
        };
    };
}
