/*
 * Shows the device's photos in a grid and lets the user pick several for a slideshow on a paired
 * TV, with no bar animation and no limit on the selection. onCreate passes the empty mDatas map to
 * PhotoUtil.getMediaPhoto1, and mHandler builds the PhotoAdapter when the scan reports success.
 * The choose button toggles mChooseModeOpen, which the adapter reads on every draw to show or hide
 * the checkboxes. In that mode, taps and the select-all box keep each ModelPic's checked flag in
 * step with its membership in mCheckPicList. The show button sends the list as JSON to
 * SlidesActivity, and a tap outside choose mode opens PhotoPlayActivity.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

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
import java.util.Map;
import java.util.Set;

public class PhotoShareActivity2 extends BaseActivity implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private CheckBox mCheckBox;
	private View mBack;
	private View mBottom;
	private View mChsoose;
	private GridView mPhotos;
	private View mShow;
	private Context mContext;
	private SavorApplication mApp;

	/**
	 * 所有图片集合
	 */
	private LinkedHashMap<Integer, ModelPic> mDatas = new LinkedHashMap<Integer, ModelPic>();

	/**
	 * 选中图片
	 */
	private LinkedList<ModelPic> mCheckPicList = new LinkedList<ModelPic>();

	/**
	 * Only PhotoUtil.INIT_SUCCESS builds the grid; any other message is ignored and the grid stays
	 * empty.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PhotoUtil.INIT_SUCCESS:
				initDatas();
				break;
			}
		}
	};

	/**
	 * Null until the scan finds at least one photo; the item listener is registered only together
	 * with it in initDatas.
	 */
	private PhotoAdapter mAdapter;
	/**
	 * Read live by the adapter in getView, so a change shows on the next redraw.
	 */
	private boolean mChooseModeOpen = false;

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

		// A new activity's map is empty, so the scan runs and calls initDatas through mHandler
		// when it is done.
		if (mDatas.isEmpty()) {
			PhotoUtil.getMediaPhoto1(mContext, mHandler, mDatas);
		} else {
			initDatas();
		}
	}

	/**
	 * With no photos only a toast appears; no adapter or item listener is set.
	 */
	private void initDatas() {
		if (mDatas.isEmpty()) {
			UIUtils.showToastSavor(mContext, "设备内无照片");
		} else {
			LogUtils.d(TAG, "mDatas.size()= " + mDatas.size());
			mAdapter = new PhotoAdapter();
			mPhotos.setAdapter(mAdapter);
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
			// If the select-all box was checked, unchecking it fires onCheckedChanged, which (with
			// a network) clears every flag and empties the selection; an already unchecked box
			// fires nothing.
			mCheckBox.setChecked(false);
			mChooseModeOpen = !mChooseModeOpen;
			if (mChooseModeOpen) {
				mBottom.setVisibility(View.VISIBLE);
			} else {
				LogUtils.d(TAG, "单张投屏模式");
				// Leaving choose mode clears every model's flag and removes each photo from the
				// selection.
				Set<Map.Entry<Integer, ModelPic>> entrySet = mDatas.entrySet();
				Iterator<Map.Entry<Integer, ModelPic>> iterator = entrySet
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, ModelPic> entry = iterator.next();
					entry.getValue().setChecked(false);
					if (mCheckPicList.contains(entry.getValue())) {
						mCheckPicList.remove(entry.getValue());
					}
				}
				mBottom.setVisibility(View.GONE);
			}
			break;
		// Needs a network, a bound TV and at least two chosen photos; with one photo or none a
		// toast says what is missing.
		case R.id.show:
			if (hasNetwork(mContext)) {
				if (isBind()) {
					if (!mCheckPicList.isEmpty()) {
						if (mCheckPicList.size() >= 2) {
							// The chosen ModelPic objects are serialized with Gson and passed as a
							// string extra under the key mCheckPicList.
							String json = new Gson().toJson(mCheckPicList);
							Intent intent = new Intent(mContext,
									SlidesActivity.class);
							intent.putExtra("mCheckPicList", json);
							startActivity(intent);
						} else {
							UIUtils.showToastSavor(mContext, "请选两张以上照片");
						}
					} else {
						UIUtils.showToastSavor(mContext, "请选择要添加到幻灯片里的照片");
					}
				} else {
					UIUtils.showToastSavor(mContext, "使用该功能需要先配对电视");
				}
			} else {
				showNoWifiDialog(mContext);
			}
			break;
		}
	}

	/**
	 * Follows the isChecked argument. True flags every photo and adds those not yet listed, with
	 * no upper limit; false clears all flags and removes them. For example, with 3 of 10 already
	 * chosen, checking adds the other 7 and unchecking leaves none.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!hasNetwork(mContext)) {
			showNoWifiDialog(mContext);
		} else {
			Set<Map.Entry<Integer, ModelPic>> entrySet = mDatas.entrySet();
			Iterator<Map.Entry<Integer, ModelPic>> iterator = entrySet.iterator();
			if (isChecked) {
				while (iterator.hasNext()) {
					Map.Entry<Integer, ModelPic> entry = iterator.next();
					entry.getValue().setChecked(true);
					if (!mCheckPicList.contains(entry.getValue())) {
						mCheckPicList.add(entry.getValue());
					}
				}
			} else {
				LogUtils.d(TAG, "取消全选动作");
				while (iterator.hasNext()) {
					Map.Entry<Integer, ModelPic> entry = iterator.next();
					entry.getValue().setChecked(false);
					if (mCheckPicList.contains(entry.getValue())) {
						mCheckPicList.remove(entry.getValue());
					}
				}
			}
			// The adapter is null when no photos were found, yet the box can still be toggled.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!hasNetwork(mContext)) {
			showNoWifiDialog(mContext);
		} else {
			if (!isBind()) {
				UIUtils.showToastSavor(mContext, "使用该功能需要先配对电视");
				return;
			}
			// Membership in mCheckPicList, not the model's flag, decides the toggle; the flag is
			// then set to match so the next drawn checkbox agrees.
			if (mChooseModeOpen) {
				if (mCheckPicList.contains(mDatas.get(position))) {
					mDatas.get(position).setChecked(false);
					mCheckPicList.remove(mDatas.get(position));
				} else {
					mDatas.get(position).setChecked(true);
					mCheckPicList.add(mDatas.get(position));
				}
			} else {
				// Only the position is passed to PhotoPlayActivity.
				Intent intent = new Intent(mContext, PhotoPlayActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
			// Redraws after both branches, so the grid shows the toggled selection.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Draws one cell per map entry and looks it up with the position as key, so the keys must be 0
	 * to count-1.
	 */
	private class PhotoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		public PhotoAdapter() {
			inflater = LayoutInflater.from(mContext);
			// The loading drawable is shown while loading, for an empty path and on failure;
			// bitmaps are cached in memory and on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_loadding2)
					.showImageForEmptyUri(R.drawable.ic_loadding2)
					.showImageOnFail(R.drawable.ic_loadding2)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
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
			ViewHolder holder;
			// Recycled cells keep their holder under the R.id.tag_holder key.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_photo_in_grid,
						null);
				holder.mImageContent = (ImageView) convertView
						.findViewById(R.id.image_content);
				holder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(R.id.tag_holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
			}

			// Outside choose mode the box is only hidden and the model flags are left alone;
			// leaving choose mode through the button has already cleared them.
			if (mChooseModeOpen) {
				holder.mCheckBox.setVisibility(View.VISIBLE);
				holder.mCheckBox.setChecked(getItem(position).isChecked());
			} else {
				holder.mCheckBox.setVisibility(View.GONE);
			}

			// Prefixes the stored path to form a file URI for the image loader.
			ImageLoader.getInstance().displayImage(
					("file:/" + mDatas.get(position).getAssetpath()),
					holder.mImageContent, options);

			return convertView;
		}

		private class ViewHolder {
			public ImageView mImageContent;
			public CheckBox mCheckBox;
		}
	}
}
