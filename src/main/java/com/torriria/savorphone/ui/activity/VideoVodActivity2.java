/*
 * Plays one content item's web page in a WebView and records how the user interacts with it.
 * onCreate reads the serialized "topicItem" extra, shows its title and loads its content URL with
 * JavaScript on and caching off. It also marks the store button from the local store list.
 * MyWebChromeClient moves the page's full-screen video view into a separate container and switches
 * the screen orientation, sharing mCustomView and both containers with fullScreen. onResume stamps
 * a start time that onPause turns into whole seconds of reading for the log, location and
 * analytics reports. Store taps send a log request, and the activity's onLogSuccess then updates
 * the local list and the button.
 */
package com.torriria.savorphone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriria.savorphone.R;
import com.torriria.savorphone.action.VodStroeAction;
import com.torriria.savorphone.async.LocationStasticAsyncTask;
import com.torriria.savorphone.log.ActionType;
import com.torriria.savorphone.log.LogAsyncTask;
import com.torriria.savorphone.log.LogReqVo;
import com.torriria.savorphone.log.LogRespVo;
import com.torriria.savorphone.log.OnLogResponeseListener;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.SavorStatus;
import com.torriria.savorphone.platformvo.LocationStaticsRequestVo;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.torriria.savorphone.ui.BasePlayActivity;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.ShareManeger;
import com.torriria.savorphone.util.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

public class VideoVodActivity2 extends BasePlayActivity implements View.OnClickListener, OnLogResponeseListener {

	/**
	 * Read from the intent without a null check, so the activity must be started with a non-null
	 * "topicItem" extra or onCreate fails.
	 */
	private VodAndTopicItemVo mTopicItem;

	private Context mContext;

	private WebView mWebView;
	private View mStore;
	/**
	 * Set in each onResume and read in the matching onPause, so each reported reading time covers
	 * one visible stretch.
	 */
	private long mStartTime;
	/**
	 * Holds only "content_id" and is attached to every analytics event this screen sends.
	 */
	HashMap<String, String> hashMap = new HashMap<String, String>();

	/**
	 * Parses the string form of the SDK level and returns 0 if it is not numeric, which then fails
	 * the version check in onCreate.
	 */
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Receives the page's full-screen view; mCustomView is non-null exactly while such a view is
	 * shown.
	 */
	private FrameLayout mFullscreenContainer;
	private View mCustomView;
	private RelativeLayout mDefaultContainor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mTopicItem = (VodAndTopicItemVo) this.getIntent().getSerializableExtra("topicItem");
		setContentView(R.layout.activity_video_vod2);
		// Must follow setContentView, because it looks up views that only exist once the layout is
		// set.
		initFullScreen();

		if (getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			
		}

		LogUtils.d(TAG, "mTopicItem= " + mTopicItem);

		((TextView) findViewById(R.id.video_name)).setText(mTopicItem.getTitle());

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		mWebView.setWebChromeClient(new MyWebChromeClient());
		LogUtils.d(TAG, "setWebChromeClient");

		mWebView.setWebViewClient(new MyWebViewClient());

		// The clients are set before this load, so even the first navigation passes through them.
		mWebView.loadUrl(mTopicItem.getContentURL());

		mStore = findViewById(R.id.store);

		// The button's selected state mirrors whether the item is already in the local store list.
		mStore.setSelected(VodStroeAction.contains(mContext, mTopicItem));

		hashMap.put("content_id", mTopicItem.getId() + "");

	}
	
	private void initFullScreen(){
		mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen);
		mDefaultContainor = (RelativeLayout) findViewById(R.id.second_view);
	}
	
	/**
	 * Only one of the two containers is visible at a time.
	 */
	private void fullScreen(boolean fullscreen){
        if (fullscreen){
        	mFullscreenContainer.setVisibility(View.VISIBLE);
			mDefaultContainor.setVisibility(View.GONE);
        } else{
        	mFullscreenContainer.setVisibility(View.GONE);
			mDefaultContainor.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onDestroy() {
		// Replacing the page stops any media still playing before the activity is torn down; the
		// WebView is then taken out of the layout and destroyed.
		mWebView.loadUrl("about:blank");
		((ViewGroup) mWebView.getParent()).removeView(mWebView);
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back is consumed here: the page is blanked to stop playback and the activity finishes;
		// other keys keep default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			mWebView.loadUrl("about:blank");
			finish();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mStartTime = System.currentTimeMillis();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The cast applies to the elapsed milliseconds before dividing, so 95,400 ms gives 95
		// seconds, truncated.
		int readTime = (int) (System.currentTimeMillis() - mStartTime) / 1000;

		LogReqVo logReqVo = new LogReqVo();
		logReqVo.setActionType(ActionType.READ);
		logReqVo.setContentId(mTopicItem.getId());
		logReqVo.setReadTime(readTime);

		// This activity is the listener, but onLogSuccess ignores READ replies.
		new LogAsyncTask(mContext, this).execute(new LogReqVo[] { logReqVo });

		new LocationStasticAsyncTask(mContext).execute(new LocationStaticsRequestVo[] { initLocationStaticsRequestVo(3, readTime) });
		MobclickAgent.onEventValue(mContext, "read", hashMap, readTime);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.store:
			// Without a network only a toast is shown, no request is sent and the button stays as
			// it was.
			if (ConnectRest.hasNetWork(mContext)) {
				LogReqVo logReqVo = new LogReqVo();
				logReqVo.setContentId(mTopicItem.getId());
				// The action follows the current local list: a stored item sends STORE_OUT, any
				// other sends STORE_IN.
				if (VodStroeAction.contains(mContext, mTopicItem)) {
					logReqVo.setActionType(ActionType.STORE_OUT);
					new LogAsyncTask(mContext, this).execute(new LogReqVo[] { logReqVo });
					MobclickAgent.onEventValue(mContext, "store_out", hashMap, 0);
				} else {
					logReqVo.setActionType(ActionType.STORE_IN);
					new LogAsyncTask(mContext, this).execute(new LogReqVo[] { logReqVo });
					MobclickAgent.onEventValue(mContext, "store_in", hashMap, 0);

				}
			} else {
				UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
			}

			break;
		case R.id.share:
			if (ConnectRest.hasNetWork(mContext)) {
				ShareManeger shareManeger = new ShareManeger();
				// Share replies use their own listener: success shows a fixed toast, otherwise the
				// server's text or a fallback message.
				shareManeger.initUMEvironment(this, this, mTopicItem, new OnLogResponeseListener() {
					@Override
					public void onLogSuccess(int actionType, LogRespVo logResult) {
						if (SavorStatus.STATUS_SUCCESS == logResult.getStatus()) {
							UIUtils.showToastSavor(mContext, "分享成功");
						} else {
							UIUtils.showToastSavor(mContext, (TextUtils.isEmpty(logResult.getResult()) ? "分享失败" : logResult.getResult()));
						}
					}

					@Override
					public void onLogNull() {

					}
				});
				shareManeger.share();
			} else {
				UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
			}

			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onLogSuccess(int actionType, LogRespVo logResult) {
		// Acts only on add (1) or remove (4) replies with status 1001. Whether the item is added
		// or removed follows actionType, so two quick taps both add or both remove.
		if ((ActionType.STORE_IN == actionType | ActionType.STORE_OUT == actionType) && SavorStatus.STATUS_SUCCESS == logResult.getStatus()) {
			if (ActionType.STORE_OUT == actionType) {
				VodStroeAction.removeItem(mContext, mTopicItem);
				UIUtils.showToastSavor(mContext, "取消收藏");
				mStore.setSelected(false);
			} else {
				VodStroeAction.addItem(mContext, mTopicItem);
				UIUtils.showToastSavor(mContext, "收藏成功");
				mStore.setSelected(true);
			}
		}
	}

	@Override
	public void onLogNull() {

	}

	/**
	 * Returning true after loading the URL keeps every link inside this WebView instead of handing
	 * it to another app.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		
		 /**
		  * Kept so onHideCustomView can tell the WebView the full-screen view is gone.
		  */
		 private CustomViewCallback mCustomViewCallback;
		 
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			LogUtils.d(TAG, "onShowCustomView");
			// if a view already exists then immediately terminate the new one
	                if (mCustomView != null)
	                {
	                    callback.onCustomViewHidden();
	                    return;
	                }

	                // The page's video view moves into the full-screen container, the normal
	                // layout is hidden and the screen turns landscape.
	                mFullscreenContainer.addView(view);
	                mCustomView = view;
	                mCustomViewCallback = callback;
	                mDefaultContainor.setVisibility(View.INVISIBLE);
	                mFullscreenContainer.setVisibility(View.VISIBLE);
	                mFullscreenContainer.bringToFront();
	                fullScreen(true);
	                
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			super.onShowCustomView(view, callback);
		}
		
		 @Override
	        public void onHideCustomView() {
			 LogUtils.d(TAG, "onHideCustomView");
			 	// The normal layout is restored even when no custom view is shown.
			 	mDefaultContainor.setVisibility(View.VISIBLE);
	            if (mCustomView == null)
	                return;

	            mCustomView.setVisibility(View.GONE);
	            mFullscreenContainer.removeView(mCustomView);
	            mCustomView = null;
	            mFullscreenContainer.setVisibility(View.GONE);
	            // The WebView is told the view was hidden before the layout switches back and
	            // portrait is restored.
	            mCustomViewCallback.onCustomViewHidden();
	            fullScreen(false);
	            
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
	}

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Share results from other apps are passed to UMShareAPI so the share flow can finish.
	        UMShareAPI.get(this).onActivityResult( requestCode, resultCode, data);
	    }
	
}
