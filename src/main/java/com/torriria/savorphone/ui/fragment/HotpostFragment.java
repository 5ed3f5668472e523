/*
 * Shows a list of video items fetched from a server, with per-row swipe actions to share an item
 * or toggle it as a favourite. onCreateView builds the view once and checks the network; initDates
 * then runs HotpostAsyncTask, whose onPostExecute stores the list in mVodContentsList and posts
 * message 0 to mHandler, which calls notifyAdapter. The first notifyAdapter call creates
 * SwipeAdapter; later calls only refresh it. SwipeAdapter reads rows straight from
 * mVodContentsList. When fetching fails, the bad-wifi or bad-server overlay is shown, and tapping
 * it retries. Tapping a row either prepares playback on a bound device and opens one player, or
 * opens a different player when no device is bound.
 */
package com.torriria.savorphone.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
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
import com.torriria.savorphone.action.VodStroeAction;
import com.torriria.savorphone.async.PrepareAsyncTask;
import com.torriria.savorphone.infovo.BasePrepareInfo;
import com.torriria.savorphone.interfaces.HotspotNotifiImp;
import com.torriria.savorphone.listener.OnPrepareListener;
import com.torriria.savorphone.log.ActionType;
import com.torriria.savorphone.log.LogAsyncTask;
import com.torriria.savorphone.log.LogReqVo;
import com.torriria.savorphone.log.LogRespVo;
import com.torriria.savorphone.log.OnLogResponeseListener;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.SavorStatus;
import com.torriria.savorphone.net.bean.PrepareResponseVo;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.torriria.savorphone.platformvo.VodResponesVo;
import com.torriria.savorphone.ui.BaseActivity;
import com.torriria.savorphone.ui.BaseFragment;
import com.torriria.savorphone.ui.activity.MainActivity;
import com.torriria.savorphone.ui.activity.VideoVodActivity;
import com.torriria.savorphone.ui.activity.VideoVodActivity2;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.ShareManeger;
import com.torriria.savorphone.util.TimeUtils;
import com.torriria.savorphone.util.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the two error overlays, and implements HotspotNotifiImp so
 * onNotify can refresh the list from outside.
 */
public class HotpostFragment extends BaseFragment implements HotspotNotifiImp, View.OnClickListener {

	private PullToRefreshSwipeListView mPullRefreshListView;
	private SwipeListView mSwipeListView;
	private ImageView mBindStatus;
	private TextView mTitle;
	private SwipeAdapter mAdapter;
	/**
	 * Cached across onCreateView calls so the inflated tree and list survive view recreation;
	 * onDestroyView detaches it so it can be returned again.
	 */
	private View mCurrentView;
	/**
	 * Full-page overlays shown when there is no network or the fetch fails; each click on them
	 * retries the fetch.
	 */
	private View mPageBadWifi,mPageBadServer;
	/**
	 * Replaced by each successful fetch and read directly by SwipeAdapter, which needs it non-null
	 * before it is attached.
	 */
	private List<VodAndTopicItemVo> mVodContentsList;
	/**
	 * Set once any non-null response arrives, even one with a failed status, so later onCreateView
	 * calls skip fetching; the overlay retry calls initDates without checking it.
	 */
	private boolean DATAINITED = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView()");
		// Views are inflated and wired only the first time; later calls reuse the cached tree.
		if (mCurrentView == null) {
			context = getActivity();
			mCurrentView = inflater.inflate(R.layout.fragment_hotspot, null);
			mTitle = (TextView) mCurrentView.findViewById(R.id.title);
			mBindStatus = (ImageView) mCurrentView.findViewById(R.id.bind_status);
			mPageBadWifi = mCurrentView.findViewById(R.id.page_bad_wifi);
			mPageBadServer = mCurrentView.findViewById(R.id.page_bad_server);
			mPageBadServer.setOnClickListener(this);
			mPageBadWifi.setOnClickListener(this);
			initImageOptions();
			initListView();
		}

		// Runs on every onCreateView, so returning to the fragment without network brings back the
		// bad-wifi overlay.
		if (!((BaseActivity) getActivity()).hasNetwork(context)) {
			mPageBadWifi.setVisibility(View.VISIBLE);
			mPageBadWifi.bringToFront();
		} else {
			mPageBadWifi.setVisibility(View.GONE);
			if (!DATAINITED) {
				initDates();
			}
		}

		return mCurrentView;
	}

	public void setTitleText(String title) {
		LogUtils.d(TAG, "title= " + title);
		if (mTitle != null) {
			mTitle.setText(title);
		}

	}

	/**
	 * The bind status image's background must be an AnimationDrawable, or the cast throws.
	 */
	public void startAnim() {
		if (mBindStatus != null) {
			mBindStatus.setVisibility(View.VISIBLE);
			final AnimationDrawable anim = (AnimationDrawable) mBindStatus.getBackground();
			anim.start();
		}
	}

	/**
	 * Rechecks the network because overlay clicks also call this; showing the wifi page also hides
	 * any server-error page so only one overlay is visible.
	 */
	private void initDates() {
		if (!((BaseActivity) getActivity()).hasNetwork(context)) {
			LogUtils.d(TAG, "initDates");
			mPageBadServer.setVisibility(View.GONE);
			mPageBadWifi.setVisibility(View.VISIBLE);
			mPageBadWifi.bringToFront();
		} else {
			new HotpostAsyncTask().execute();
		}
	}

	private void initListView() {
		mPullRefreshListView = (PullToRefreshSwipeListView) mCurrentView.findViewById(R.id.videolist);
		// Pull-to-refresh is disabled, so the wrapper only hosts the swipe list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		initView();
	}

	private void initView() {
		mSwipeListView = mPullRefreshListView.getRefreshableView();
		// The adapter reads this width back and uses it as the pixel width of each row's
		// right-hand action area.
		mSwipeListView.setRightViewWidth(120);
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int adapterPosition, long id) {
				// the list has a header row, so shift to the data index
				final int position = adapterPosition - 1;
				LogUtils.d(TAG, "position= " + position);

				// Taps are ignored while the preferences still report a first run.
				if (!getPrefsManager().isFirstTime()) {
					if (!((BaseActivity) getActivity()).hasNetwork(context)) {
						((BaseActivity) getActivity()).showNoWifiDialog(context);
					} else if (((BaseActivity) getActivity()).isBind()) {
						// Builds a prepare request for the tapped item's URL and name with play
						// set to 1; on success VideoVodActivity opens with the item under
						// "voditem", and on failure the server's info text is toasted.
						BasePrepareInfo basePrepareInfo = new BasePrepareInfo();
						basePrepareInfo.setFunction("prepare");
						basePrepareInfo.setAction("vod");
						basePrepareInfo.setAssettype("video");
						basePrepareInfo.setAsseturl(mVodContentsList.get(position).getContentURL());
						basePrepareInfo.setAssetname(mVodContentsList.get(position).getName());
						basePrepareInfo.setPlay(1);
						new PrepareAsyncTask(getActivity(), new OnPrepareListener() {
							@Override
							public void prepareSuccess(PrepareResponseVo prepareResponseVo) {
								Intent vodIntent = new Intent(getActivity(), VideoVodActivity.class);
								vodIntent.putExtra("voditem", (Serializable) mVodContentsList.get(position));
								startActivity(vodIntent);
							}

							@Override
							public void prepareFailed(PrepareResponseVo prepareResponseVo) {
								UIUtils.showToastSavor(context, prepareResponseVo.getInfo());
							}

							// The remaining callbacks do nothing, so a null prepare result gives
							// no feedback.
							@Override
							public void resultNull() {

							}

							@Override
							public void startUpdateSeek() {
							}

							@Override
							public void startHeart() {

							}

							@Override
							public void slide() {

							}
						}).execute(basePrepareInfo);
					} else {
						// With no bound device, the item opens in VideoVodActivity2 under the
						// "topicItem" extra.
						Intent videoIntent = new Intent(getActivity(), VideoVodActivity2.class);
						videoIntent.putExtra("topicItem", (Serializable) mVodContentsList.get(position));
						startActivity(videoIntent);
					}
				}
			}
		});
	}

	/**
	 * Does nothing until the adapter has been created by notifyAdapter.
	 */
	@Override
	public void onNotify() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates the adapter lazily on the first call, using the list's right view width; later
	 * calls, including those after a favourite changes, only redraw rows.
	 */
	public void notifyAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new SwipeAdapter(mSwipeListView.getRightViewWidth(), new IOnItemRightClickListener() {
				@Override
				public void onRightClick(View v, int position) {
					mSwipeListView.resetItems();
				}

			});
			mSwipeListView.setAdapter(mAdapter);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * message 0 refreshes the adapter and other codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				notifyAdapter();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share SDK so share flows started from this fragment can
		// complete.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Binds each row to an item in the outer mVodContentsList, so its count and items change
	 * whenever that field is replaced.
	 */
	public class SwipeAdapter extends BaseAdapter {

		/**
		 * Pixel width applied to every row's right-hand action view.
		 */
		private int mRightWidth = 0;

		private IOnItemRightClickListener mListener = null;

		private LayoutInflater mInflater;

		public SwipeAdapter(int rightWidth, IOnItemRightClickListener listener) {
			mRightWidth = rightWidth;
			LogUtils.d(TAG, "mRightWidth= " + mRightWidth);
			mListener = listener;

			mInflater = LayoutInflater.from(context);
			initImageOptions();
		}

		private DisplayImageOptions options;

		/**
		 * Uses the same placeholder for loading, empty and failed images, and caches in memory and
		 * on disk; RGB_565 uses 2 bytes per pixel instead of 4.
		 */
		private void initImageOptions() {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loadding2) // resource
					.showImageForEmptyUri(R.drawable.ic_loadding2) // resource
																	// or
																	// drawable
					.showImageOnFail(R.drawable.ic_loadding2) // resource or
																// drawable
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {
			return mVodContentsList.size();
		}

		@Override
		public VodAndTopicItemVo getItem(int position) {
			return mVodContentsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogUtils.d(TAG, "getView");
			ViewHolder holder = null;
			// A new row caches its child views in a holder stored under R.id.tag_holder; recycled
			// rows read the holder back instead of looking up views again.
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

			// On every bind, the left part fills the row and the right part gets the fixed
			// mRightWidth.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.left.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.right.setLayoutParams(lp2);


			ImageLoader.getInstance().displayImage(getItem(position).getImageURL(), holder.cover, options);
			holder.name.setText(getItem(position).getTitle());
			holder.length.setText(TimeUtils.format1(getItem(position).getDuration()));
			// Analytics parameters holding this item's id; the favourite listener below sends them
			// with its store event.
			final HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("content_id", getItem(position).getId() + "");
			LogUtils.d(TAG, "VodStroeAction.contains(context, contents.get(position))= "
					+ VodStroeAction.contains(context, mVodContentsList.get(position)));
			// The label reflects whether the item is currently in the local favourite store.
			if (VodStroeAction.contains(context, mVodContentsList.get(position))) {

				holder.store.setText("取消收藏");
			} else {
				holder.store.setText("收藏");
			}
			// Listeners are rebuilt on each bind so they capture this row's position; the share
			// click first collapses any swiped rows.
			holder.share.setOnClickListener(new View.OnClickListener() {
				private ShareManeger mShareManeger;

				@Override
				public void onClick(View v) {
					mSwipeListView.resetItems();
					LogUtils.d(TAG, "onMenuItemClick: " + position);

					// Without a network connection, only a toast is shown.
					if (!ConnectRest.hasNetWork(context)) {
						UIUtils.showToastSavor(context, getString(R.string.bad_wifi));
					} else {
						// A new ShareManeger per click; its result arrives through the log
						// listener, which toasts success on a success status and otherwise the
						// server's result text or a default failure text.
						mShareManeger = new ShareManeger();
						mShareManeger.initUMEvironment(context, getActivity(), mVodContentsList.get(position),
								new OnLogResponeseListener() {

									@Override
									public void onLogSuccess(int actionType, LogRespVo result) {
										if (SavorStatus.STATUS_SUCCESS == result.getStatus()) {
											UIUtils.showToastSavor(context, "分享成功");
										} else {
											UIUtils.showToastSavor(context,
													TextUtils.isEmpty(result.getResult()) ? "分享失败"
															: result.getResult());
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

			// Toggles the favourite: the local store at tap time decides whether a remove or an
			// add is logged.
			holder.store.setOnClickListener(new View.OnClickListener() {
				private ShareManeger mShareManeger;

				@Override
				public void onClick(View v) {

					if (!ConnectRest.hasNetWork(context)) {
						UIUtils.showToastSavor(context, getString(R.string.bad_wifi));
					} else {
						mShareManeger = new ShareManeger();
						LogReqVo params;
						// log action 4 removes the item from favourites, 1 adds it
						if (VodStroeAction.contains(context, mVodContentsList.get(position))) {
							params = mShareManeger.initLogReqVo(mVodContentsList.get(position).getId(),
									ActionType.STORE_OUT);
						} else {
							params = mShareManeger.initLogReqVo(mVodContentsList.get(position).getId(),
									ActionType.STORE_IN);
						}

						// Sends the log request in the background; the rows are collapsed right
						// away, without waiting for the reply.
						new LogAsyncTask(context, new OnLogResponeseListener() {

							@Override
							public void onLogSuccess(int actionType, LogRespVo result) {
								// The local favourite store changes only after the log call
								// returns 1001. The request's action decides the change, so two
								// quick taps both add or both remove. On any other status nothing
								// changes and no toast is shown.
								if (SavorStatus.STATUS_SUCCESS == result.getStatus()) {
									if (ActionType.STORE_OUT == actionType) {
										VodStroeAction.removeItem(context, mVodContentsList.get(position));
										UIUtils.showToastSavor(context, "取消收藏");
										// Redraws the rows so this row's label flips to match the
										// updated store.
										notifyAdapter();
										MobclickAgent.onEventValue(context, "store_out", hashMap, 0);
									} else {
										VodStroeAction.addItem(context, mVodContentsList.get(position));
										UIUtils.showToastSavor(context, "收藏成功");
										notifyAdapter();
										MobclickAgent.onEventValue(context, "store_in", hashMap, 0);
									}
								}
							}

							@Override
							public void onLogNull() {
							}
						}).execute(params);

						mSwipeListView.resetItems();
					}

				}
			});

			return convertView;
		}

		/**
		 * Holds the row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public ImageView cover;
			public TextView name;
			public TextView length;
			public TextView store;
			public View right;
			public View left;
			public View share;
		}
	}

	/**
	 * Callback for a click on a row's right-hand area, with that row's position.
	 */
	public static interface IOnItemRightClickListener {
		public void onRightClick(View v, int position);
	}

	private void initImageOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.ic_loadding1) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.ic_loadding1) // resource or
																// drawable
				.showImageOnFail(R.drawable.ic_loadding1) // resource or
															// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Both overlays retry the fetch; R.id.bind starts the QR scanner and requires the host
	 * activity to be a MainActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_bad_wifi:
			LogUtils.d(TAG, "button_bad_wifi");
			initDates();
			break;
		case R.id.page_bad_server:
			LogUtils.d(TAG, "button_bad_server");
			initDates();
			break;
			case R.id.bind:
				((MainActivity) getActivity()).callQrCodeScanner();
				break;
		}
	}

	/**
	 * The progress dialog opens on the UI thread before the request and is dismissed when the
	 * result arrives.
	 */
	private class HotpostAsyncTask extends AsyncTask<Void, Void, VodResponesVo> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIUtils.showProgressDialog(context, "正在更新内容...");
		}

		@Override
		protected VodResponesVo doInBackground(Void... params) {
			String url = "http://api.vodhost.example/vod-api/getVodList";
			VodResponesVo vodResponesVo = null;
			try {
				// Any exception is printed and swallowed, so a null result covers both network and
				// parsing failures.
				vodResponesVo = ConnectRest.postForObject(url, VodResponesVo.class, context);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return vodResponesVo;
		}

		@Override
		protected void onPostExecute(VodResponesVo result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null result shows the server-error overlay in front and hides the wifi overlay.
			if (result == null) {
				mPageBadServer.setVisibility(View.VISIBLE);
				mPageBadWifi.setVisibility(View.GONE);
				mPageBadServer.bringToFront();
			} else {
				DATAINITED = true;
				// Only a success status with at least one item fills the list; any other status or
				// an empty list shows the server-error overlay.
				if (result.getStatus() == SavorStatus.STATUS_SUCCESS && result.getContents().size() >= 1) {
					mPageBadServer.setVisibility(View.GONE);
					mPageBadWifi.setVisibility(View.GONE);
					mVodContentsList = result.getContents();
					if (mVodContentsList != null && mVodContentsList.size() > 0) {
						LogUtils.d(TAG, mVodContentsList.size() + "");
						// The list is shown through mHandler message 0, which leads to
						// notifyAdapter.
						mHandler.sendEmptyMessage(0);
					} else {
						UIUtils.showToastSavor(context, "暂时没有内容");
					}

				} else {
					mPageBadServer.setVisibility(View.VISIBLE);
					mPageBadServer.bringToFront();
					mPageBadWifi.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Removing the cached view from its old parent lets the next onCreateView return it without
	 * the framework rejecting a child that already has a parent.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mCurrentView != null) {
			((ViewGroup) mCurrentView.getParent()).removeView(mCurrentView);
		}
	}
}
