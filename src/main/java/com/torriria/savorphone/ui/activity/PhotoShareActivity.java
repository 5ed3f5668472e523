/*
 * Shows the device's photos in a grid and lets the user pick some of them for a slideshow on a
 * paired TV. onCreate hands the empty mDatas map to PhotoUtil.getMediaPhoto1, and mHandler builds
 * the PhotoAdapter once the scan reports success. The choose button slides in the bottom bar and
 * shows per-photo checkboxes. Taps and the select-all box then add ModelPic objects to
 * mCheckPicList, up to 50, while each ModelPic also carries its own checked flag that the adapter
 * draws. The show button sends the chosen list as JSON to SlidesActivity, a tap outside choose
 * mode opens PhotoPlayActivity at that position, and onStop leaves choose mode.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.util.UIUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class PhotoShareActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * True while the bottom bar is shown, which is choose mode; onItemClick and the choose button
	 * branch on it.
	 */
	private boolean bottomVisibility = false;
	/**
	 * Holds the last select-all state applied by newCheckAll. onCheckedChanged flips on this flag
	 * rather than on the box's isChecked argument, so the two stay in step only while every change
	 * to the box passes through the listener.
	 */
	private boolean checkAll = false;
	private CheckBox mCheckAll;
	private View mBack;
	private View mBottom;
	private View mChsoose;
	private GridView mPhotos;
	private View mShow;
	private Context mContext;
	private SavorApplication mApp;
	private static final int PREPARE = 0x01;

	/**
	 * 所有图片集合
	 */
	private LinkedHashMap<Integer, ModelPic> mDatas = new LinkedHashMap<Integer, ModelPic>();

	/**
	 * 选中图片
	 */
	private LinkedList<ModelPic> mCheckPicList = new LinkedList<ModelPic>();

	public static final int INIT_FAIL = -1;
	/**
	 * Only PhotoUtil.INIT_SUCCESS is acted on, so the grid is built after the scan has filled
	 * mDatas; any other message leaves the grid empty.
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
	 * Null until initDatas finds at least one photo.
	 */
	private PhotoAdapter mAdapter;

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
		mCheckAll = (CheckBox) findViewById(R.id.checkall);
		mCheckAll.setOnCheckedChangeListener(this);

		mChsoose.setOnClickListener(this);
		mShow.setOnClickListener(this);
		mBack.setOnClickListener(this);

		LogUtils.d(TAG, "mDatas= "
				+ (mDatas.isEmpty() ? "不存在" : mDatas.size()));

		// A newly created activity starts with an empty map, so this scans; initDatas runs at once
		// only when the map already holds photos.
		if (mDatas.isEmpty()) {
			scanPhotos();
		} else {
			initDatas();
		}
	}

	/**
	 * 扫描图片文件
	 */
	private void scanPhotos() {
		// Fills mDatas in place and reports back through mHandler, which then calls initDatas.
		PhotoUtil.getMediaPhoto1(mContext, mHandler, mDatas);
	}

	/**
	 * With no photos only a toast appears, and no adapter or item listener is set, so grid taps do
	 * nothing and mAdapter stays null.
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
		LogUtils.d(TAG, "onClick");
		switch (v.getId()) {
		case R.id.back:
			LogUtils.d(TAG, "R.id.back");
			onBackPressed();
			break;

		// Acts as a toggle: in choose mode it leaves the mode and drops the selection; otherwise
		// it slides in the bar and shows the checkboxes. Both need a network.
		case R.id.choose:
			if (hasNetwork(mContext)) {
				if (bottomVisibility) {
					disCheckAll();
				} else {
					showBar();
					showCheckBox();
				}
			} else
				showNoWifiDialog(mContext);
			break;
		// Starts the slideshow only with a network, a bound TV and at least two chosen photos; one
		// chosen photo gives the two-photo toast and none gives the choose-photos toast.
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
	 * Unchecking the select-all box fires onCheckedChanged, which (with a network) clears every
	 * model's flag through newCheckAll(false). The box is only touched when it is checked, so an
	 * unchecked box causes no listener call.
	 */
	private void disCheckAll() {
		if (mCheckAll.isChecked()) {
			mCheckAll.setChecked(false);
		}
		hideBar();
		hideCheckBox();
		// Empties the selection even when mAdapter is null and hideCheckBox did nothing.
		mCheckPicList.clear();
	}

	private void hideCheckBox() {
		LogUtils.d(TAG, "mAdapter= " + mAdapter);
		// mAdapter is null when the device has no photos or the scan has not finished; the same
		// holds in showCheckBox and onCheckedChanged.
		if (mAdapter != null) {
			mAdapter.hideCheckBox();
		}
	}

	private void showCheckBox() {
		if (mAdapter != null) {
			mAdapter.showCheckBox();
		}
	}

	/**
	 * Sets the choose-mode flag first, then slides the bottom bar over 500 ms from one of its own
	 * heights below its place up to its place, and makes it visible.
	 */
	private void showBar() {
		bottomVisibility = true;

		TranslateAnimation mShowTopAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowTopAction.setDuration(500);

		TranslateAnimation mShowBottomAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowBottomAction.setDuration(500);

		mBottom.startAnimation(mShowBottomAction);
		mBottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirrors showBar: clears the flag, slides the bar down by its own height over 500 ms, then
	 * sets it GONE so it takes no space.
	 */
	private void hideBar() {
		bottomVisibility = false;

		TranslateAnimation mHiddenTopAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenTopAction.setDuration(500);

		TranslateAnimation mHiddenBottomAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenBottomAction.setDuration(500);

		mBottom.startAnimation(mHiddenBottomAction);
		mBottom.setVisibility(View.GONE);
	}

	/**
	 * Each call inverts checkAll, selecting up to 50 photos or deselecting all, and then redraws
	 * the grid. Without a network the box keeps its new look but the selection does not change.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (hasNetwork(mContext)) {
			LogUtils.d(TAG, "checkAll = " + checkAll);
			if (!checkAll) {
				newCheckAll(true);
			} else {
				newCheckAll(false);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			showNoWifiDialog(mContext);
		}
	}

	/**
	 * Selecting keeps the photos already in mCheckPicList and adds the rest in map order until the
	 * list holds 50. For example, with 30 picked by tapping out of 80 photos, the first 20
	 * unpicked ones are added and the others stay unchecked. Deselecting empties the list first
	 * and then clears every model's flag.
	 */
	private void newCheckAll(boolean isCheckAll) {// 全选、取消全选一个方法搞定
		LogUtils.d(TAG, isCheckAll ? "全选" : "取消全选");
		int currentCount = 0;
		if (!isCheckAll) {
			mCheckPicList.clear();
		}
		LogUtils.d(TAG, "还可以选择" + (50 - mCheckPicList.size()) + "张!");
		Set<Map.Entry<Integer, ModelPic>> entrySet = mDatas.entrySet();
		Iterator<Map.Entry<Integer, ModelPic>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ModelPic> entry = iterator.next();
			if (isCheckAll) {
				if (mCheckPicList.size() < 50) {

					// currentCount is used only in this log line.
					LogUtils.d(TAG, "count = " + ++currentCount);

					// Skipping photos that are already listed avoids duplicates when some were
					// picked by tapping before the box was checked.
					if (mCheckPicList.contains(entry.getValue())) {
						LogUtils.d(TAG, "当前图片已经被选择过,跳过....");
						continue;
					} else {
						entry.getValue().setChecked(isCheckAll);
						mCheckPicList.add(entry.getValue());
					}
				}
			} else {
				entry.getValue().setChecked(false);
			}
		}
		LogUtils.d(TAG, "选中了" + mCheckPicList.size() + "个图片");
		checkAll = isCheckAll;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (hasNetwork(mContext)) {
			LogUtils.d(TAG, "SavorContants.PlatformUrl= "
					+ SavorContants.PlatformUrl);
			// Both modes need a bound TV, so even opening a single photo is refused without one.
			if (!isBind()) {
				UIUtils.showToastSavor(mContext, "使用该功能需要先配对电视");
				return;
			}
			// Looked up with the position as key, the same key the adapter uses to draw the tapped
			// cell.
			ModelPic modelPic = mDatas.get(position);
			if (!bottomVisibility) {
				Intent intent = new Intent(mContext, PhotoPlayActivity.class);
				LogUtils.d(TAG, "跳转到PhotoPlayActivity：" + position);
				intent.putExtra("position", position);
				startActivity(intent);
			} else {
				// At 50 a tap can only unselect: an unchecked photo gets a toast and stays
				// unchecked, and a checked one is cleared and removed.
				if (mCheckPicList.size() >= 50) {
					if (!modelPic.isChecked()) {
						UIUtils.showToastSavor(mContext, "最多只能选择50张.");
						return;
					} else {
						modelPic.setChecked(!modelPic.isChecked());
						mCheckPicList.remove(modelPic);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Below the cap the model flag is flipped first, and its new value decides
					// whether the photo is added to the list or removed from it.
					modelPic.setChecked(!modelPic.isChecked());
					if (modelPic.isChecked()) {
						mCheckPicList.add(modelPic);
					} else {
						if (mCheckPicList.contains((modelPic))) {
							mCheckPicList.remove(modelPic);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				LogUtils.d(TAG, "选中了" + mCheckPicList.size() + "个图片");
			}
		} else {
			showNoWifiDialog(mContext);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen ends choose mode, so on return the grid is plain and nothing is
		// selected.
		disCheckAll();
		LogUtils.d(TAG, "onStop");
	}

	/**
	 * Draws one cell per entry of mDatas. Checkbox visibility follows its own showCheckBox flag,
	 * which the activity switches through showCheckBox and hideCheckBox.
	 */
	class PhotoAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		// A grid that arrives in choose mode shows its checkboxes at once.
		private boolean showCheckBox = bottomVisibility;
		private DisplayImageOptions options;

		private class ViewHolder {
			public ImageView cover;
			public CheckBox checkbox;
			public TextView text;
		}

		public PhotoAdapter() {
			inflater = LayoutInflater.from(mContext);

			initImageOptions();

		}

		/**
		 * Also empties the shared selection list, so hiding the checkboxes drops the selection
		 * too.
		 */
		public void hideCheckBox() {
			showCheckBox = false;
			mCheckPicList.clear();
			this.notifyDataSetChanged();
		}

		public void showCheckBox() {
			showCheckBox = true;
			this.notifyDataSetChanged();
		}

		/**
		 * The loading drawable is shown while loading, for an empty path and on failure. Bitmaps
		 * are cached in memory and on disk and decoded as RGB_565, two bytes per pixel.
		 */
		private void initImageOptions() {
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

		/**
		 * Reads the map with the position as key, so the keys must be the grid positions 0 to
		 * count-1.
		 */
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
			// Recycled cells carry their holder under the R.id.tag_holder key, which saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_photo_in_grid,
						null);
				holder = new ViewHolder();
				holder.cover = (ImageView) convertView
						.findViewById(R.id.image_content);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.text = (TextView) convertView.findViewById(R.id.text);

				convertView.setTag(R.id.tag_holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
			}

			LogUtils.e(TAG, "ischecked= "
					+ mDatas.get(position).isChecked() + "----position= "
					+ position);

			// In choose mode the box mirrors the model's flag. Outside it the model's flag is also
			// reset to false, so any cell drawn while the checkboxes are hidden loses its checked
			// state.
			if (showCheckBox) {
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(mDatas.get(position).isChecked());
			} else {
				LogUtils.i(TAG,
						"ischecked= " + mDatas.get(position).isChecked()
								+ "----position= " + position);
				holder.checkbox.setChecked(false);
				mDatas.get(position).setChecked(false);
				holder.checkbox.setVisibility(View.GONE);
			}

			// The cell's label is its position number.
			holder.text.setText(position + "");

			// Prefixes the stored path to form a file URI for the image loader.
			ImageLoader.getInstance().displayImage(
					("file:/" + mDatas.get(position).getAssetpath()),
					holder.cover, options);

			return convertView;
		}
	}
}
