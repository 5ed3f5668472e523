/*
 * Shows content categories as a grid with images and names. onCreateView inflates the view once
 * and caches it; while data is not loaded, initDates shows the no-network page or starts
 * CategoryAsyncTask to fetch the list off the UI thread. A non-empty successful reply is stored in
 * contents, and a handler message attaches the adapter and sets DATAINITED, so later onCreateView
 * calls reuse the filled grid. Tapping either error page retries initDates; tapping a category
 * opens ListUnderGroupActivity. onDestroyView detaches the cached view so it can be returned
 * again.
 */
package com.torriria.savorphone.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.SavorStatus;
import com.torriria.savorphone.platformvo.CategoryItemVo;
import com.torriria.savorphone.platformvo.CategoryResponesVo;
import com.torriria.savorphone.ui.BaseActivity;
import com.torriria.savorphone.ui.BaseFragment;
import com.torriria.savorphone.ui.activity.ListUnderGroupActivity;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.UIUtils;

import java.util.List;

public class DiscoverFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * Null until a successful fetch; the adapter and onItemClick both read it.
	 */
	private List<CategoryItemVo> contents = null;
	private GridView mCatagory;
	private LayoutInflater mInflater;
	private View mCurrentView;
	/**
	 * Set only by the handler, so a failed or empty fetch leaves it false and the next
	 * onCreateView tries again.
	 */
	private boolean DATAINITED = false;
	private View mPageBadWifi;
	private View mPageBadServer;
	
	/**
	 * Messages are handled on the looper of the thread that built the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DATAINITED = true;
			mCatagory.setAdapter(new CatagoryAdapter());
			mCatagory.setOnItemClickListener(DiscoverFragment.this);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused across view recreations.
		if (mCurrentView == null) {
			context = getActivity();
			mCurrentView = inflater.inflate(R.layout.fragment_discover, null);
			mCatagory = (GridView) mCurrentView.findViewById(R.id.catagory);
			mPageBadWifi = mCurrentView.findViewById(R.id.page_bad_wifi);
			mPageBadServer = mCurrentView.findViewById(R.id.page_bad_server);
			mPageBadServer.setOnClickListener(this);
			mPageBadWifi.setOnClickListener(this);
			mInflater = inflater;
		}
		
		if (!DATAINITED) {
			initDates();
		}
		return mCurrentView;
	}

	private void initDates() {
		// The host activity must be a BaseActivity for this cast to hold.
		if(!((BaseActivity)getActivity()).hasNetwork(context)){
			LogUtils.d(TAG , "initDates()----mPageBadWifi.setVisibility(View.VISIBLE);");
			mPageBadServer.setVisibility(View.GONE);
			mPageBadWifi.setVisibility(View.VISIBLE);
			mPageBadWifi.bringToFront();
		}else{
			new CategoryAsyncTask().execute();
		}
	}

	private class CategoryAsyncTask extends AsyncTask<Void, Void, CategoryResponesVo>{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIUtils.showProgressDialog(context,"正在更新内容...");
		}
		
		@Override
		protected CategoryResponesVo doInBackground(Void... params) {
			CategoryResponesVo categoryResponesVo = null;
			try {
				// Any exception leaves the result null, which shows the server error page.
				categoryResponesVo = ConnectRest.postForObject("http://api.catalog.example/content-api/getCategoryList",CategoryResponesVo.class, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return categoryResponesVo;
		}
		
		@Override
		protected void onPostExecute(CategoryResponesVo result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result == null) {
				mPageBadServer.setVisibility(View.VISIBLE);
				mPageBadServer.bringToFront();
				mPageBadWifi.setVisibility(View.GONE);
			} else if (result.getStatus() == SavorStatus.STATUS_SUCCESS) {
				mPageBadServer.setVisibility(View.GONE);
				mPageBadWifi.setVisibility(View.GONE);
				contents = result.getContents();
				// A null or empty list shows a toast with both error pages hidden and the adapter
				// left unset.
				if (contents != null && contents.size() > 0) {
					mHandler.sendEmptyMessage(0);
				}else{
					UIUtils.showToastSavor(context, "暂时没有内容");
				}
			}else {
				// A reply with any status other than success is treated like no reply.
				mPageBadServer.setVisibility(View.VISIBLE);
				mPageBadServer.bringToFront();
				mPageBadWifi.setVisibility(View.GONE);
			}
		}
	}

	private class CatagoryAdapter extends BaseAdapter {
		private DisplayImageOptions options;
	public CatagoryAdapter() {
			initImageOptions();
		}

		private void initImageOptions() {
			// The same placeholder covers loading, empty URL and failure; RGB_565 uses half the
			// memory per pixel of ARGB_8888.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loadding2).showImageForEmptyUri(R.drawable.ic_loadding2).showImageOnFail(R.drawable.ic_loadding2)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// The adapter is only created after contents holds at least one item.
			return contents.size();
		}

		@Override
		public CategoryItemVo getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_catagory_in_grid, null);
				holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				holder.catagory = (TextView) convertView.findViewById(R.id.catagory_name);
				// The holder is stored under an id key, so other tags on the view are left alone.
				convertView.setTag(R.id.tag_holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
			}
			ImageLoader.getInstance().displayImage(getItem(position).getImageUrl(), holder.cover, options);
			LogUtils.d(TAG, "ImageUrl= " +getItem(position).getImageUrl());
			holder.catagory.setText(getItem(position).getName());
			return convertView;
		}

		private class ViewHolder {
			public ImageView cover;
			public TextView catagory;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!getBaseActivity().hasNetwork(context)){
			getBaseActivity().showNoWifiDialog(context);
		}else{
			Intent intent = new Intent(getActivity(), ListUnderGroupActivity.class);
			// Receivers must read the extra under this key exactly as spelled.
			intent.putExtra("catagroyName", contents.get(position).getName());
			intent.putExtra("categoryId", contents.get(position).getId());
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_bad_wifi:
			LogUtils.d(TAG , "button_bad_wifi");
			initDates();
			break;

		case R.id.page_bad_server:
			LogUtils.d(TAG , "button_bad_server");
			initDates();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mCurrentView.getParent()).removeView(mCurrentView);
	}
	
}
