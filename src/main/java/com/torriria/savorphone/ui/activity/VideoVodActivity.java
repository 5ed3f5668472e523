/*
 * Controls playback of one video-on-demand item on a remote screen from the phone, while showing
 * the item's web page, a seek bar, and play, share, collect and back buttons. Async tasks send
 * prepare, play, seek and position-query requests and report back through the listener methods
 * this activity implements. A PauseableThread started in onCreate asks for the position once a
 * second while alive is true; it is paused and resumed with the activity and interrupted in
 * onDestroy. The flags alive, isPlaying and play_over together decide whether a play tap toggles
 * playback, prepares the asset again after it ended, or only resets the button icon. Reading time
 * and collect actions are logged to the server and to MobclickAgent.
 */
package com.torriria.savorphone.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriria.savorphone.PauseableThread;
import com.torriria.savorphone.R;
import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.action.VodStroeAction;
import com.torriria.savorphone.async.LocationStasticAsyncTask;
import com.torriria.savorphone.async.PlayAsyncTask;
import com.torriria.savorphone.async.PrepareAsyncTask;
import com.torriria.savorphone.async.QueryPosAsyncTask;
import com.torriria.savorphone.async.SeekAsyncTask;
import com.torriria.savorphone.infovo.BasePrepareInfo;
import com.torriria.savorphone.listener.OnHeartListener;
import com.torriria.savorphone.listener.OnPlayListener;
import com.torriria.savorphone.listener.OnPrepareListener;
import com.torriria.savorphone.listener.OnQuerryListener;
import com.torriria.savorphone.listener.OnSeekListener;
import com.torriria.savorphone.listener.OnStopListener;
import com.torriria.savorphone.log.ActionType;
import com.torriria.savorphone.log.LogAsyncTask;
import com.torriria.savorphone.log.LogReqVo;
import com.torriria.savorphone.log.LogRespVo;
import com.torriria.savorphone.log.OnLogResponeseListener;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.SavorStatus;
import com.torriria.savorphone.net.bean.HeartBeatResponeseVo;
import com.torriria.savorphone.net.bean.PlayResponseVo;
import com.torriria.savorphone.net.bean.PrepareResponseVo;
import com.torriria.savorphone.net.bean.QueryPosBySessionIdResponseVo;
import com.torriria.savorphone.net.bean.SeekResponseVo;
import com.torriria.savorphone.net.bean.StopResponseVo;
import com.torriria.savorphone.platformvo.LocationStaticsRequestVo;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.torriria.savorphone.service.ExitTvService;
import com.torriria.savorphone.ui.BasePlayActivity;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.util.ShareManeger;
import com.torriria.savorphone.util.TimeUtils;
import com.torriria.savorphone.util.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.HashMap;

public class VideoVodActivity extends BasePlayActivity implements
		View.OnClickListener, OnPrepareListener, OnHeartListener, OnStopListener,
		OnQuerryListener, OnSeekListener, OnPlayListener,OnLogResponeseListener {
	private SavorApplication mApp;
	private Context mContext;
	private VodAndTopicItemVo mVodItem;
	private WebView mWebView;
	/**
	 * Flipped by playSuccess on every successful play command and set true by prepareSuccess; it
	 * decides whether the next play tap sends 0 or 1.
	 */
	private boolean isPlaying = false;
	private TextView mCurrent;
	private SeekBar mSeekBar;
	/**
	 * Gates the position polling, seek requests and play toggling. It is cleared in onStop and
	 * onDestroy and on PLAY_OVER, and set again in onResume and startUpdateSeek.
	 */
	private boolean alive = true;
	private PauseableThread mPosQuery;
	private int rate = -1;
	private Button mPlayButton;
	private ShareManeger mShareManeger;
	private static final int UPDATE_SEEK = 10;
	private static final int UPDATE_CURRENT = 11;
	private static final int PLAY_OVER = 12;
	private static final int PLAY_ERROR = 13;
	/**
	 * Set by the PLAY_OVER message and cleared by prepareSuccess. While true, a play tap or a
	 * touch on the seek bar sends a new prepare request instead of a play or seek.
	 */
	private boolean play_over = false;

	/**
	 * Set in onResume; onPause turns the elapsed milliseconds into whole seconds of reading time.
	 */
	private long mStartTime;
	private View mStore;
	/**
	 * Carries content_id with every MobclickAgent event sent from this screen.
	 */
	HashMap<String, String> hashMap = new HashMap<String, String>();
	/**
	 * True from onSaveInstanceState until the next onStart, so PLAY_ERROR does not call
	 * onBackPressed once state has been saved.
	 */
	private boolean onSaveInstanceStateOver = false;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtils.d(TAG, "1");
		onSaveInstanceStateOver = true;
		LogUtils.d(TAG, "2");
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where the views can be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_CURRENT:
				mCurrent.setText(msg.obj + "");
				break;
			case UPDATE_SEEK:
				// msg.obj holds the position from updateSeek and is parsed from its string form.
				// Dividing by 1000 gives the progress, e.g. 65000 becomes 65; a negative position
				// leaves the bar unchanged.
				int pos = Integer.parseInt(msg.obj + "");
				LogUtils.d(TAG, "SeekTo = " + pos / 1000);
				if (pos > -1)
					mSeekBar.setProgress(pos / 1000);
				break;
			case PLAY_OVER:
				// Stops further position queries and resets the bar to 0, which also resets the
				// current-time label through onProgressChanged. The next play tap will prepare the
				// asset again.
				alive = false;
				mPlayButton.setBackgroundResource(R.drawable.play);
				mSeekBar.setProgress(0);
				play_over = true;
				isPlaying = false;
				break;
			case PLAY_ERROR:
				isPlaying = false;
				mPlayButton.setBackgroundResource(R.drawable.play);
				UIUtils.showToastSavor(mContext, "播放异常");
				if (!onSaveInstanceStateOver) {
					onBackPressed();
				}
				break;
			// Sent by playFailed.
			case 257:
				UIUtils.showToastSavor(mContext, ((PlayResponseVo) msg.obj).getInfo());
				break;
			// Posted by resultNull.
			case 259:
				UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Parses the SDK level from its string form; if that fails it returns 0, so the
	 * hardware-acceleration check in onCreate is skipped.
	 */
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (SavorApplication) getApplicationContext();
		mContext = this;
		// The activity requires the voditem extra, since every later step in onCreate dereferences
		// mVodItem.
		mVodItem = (VodAndTopicItemVo) getIntent().getSerializableExtra("voditem");
		mShareManeger = new ShareManeger();
		mShareManeger.initUMEvironment(mContext, this, mVodItem, this);
		setContentView(R.layout.activity_video_vod);
		if (getPhoneAndroidSDK() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		initSeekBar();
		((TextView) findViewById(R.id.video_name)).setText(mVodItem.getTitle());
		((TextView) findViewById(R.id.totle)).setText(TimeUtils.format2(mVodItem.getDuration()));
		mCurrent = (TextView) findViewById(R.id.current);
		mPlayButton = (Button) findViewById(R.id.play);
		mPlayButton.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Loads the item's page with location=in appended, and with caching turned off.
		mWebView.loadUrl(mVodItem.getContentURL() + "?location=in");
		mStore = findViewById(R.id.store);
		// The store button starts out showing whether the item is already in the local collection.
		if (VodStroeAction.contains(mContext, mVodItem)) {
			mStore.setSelected(true);
		} else {
			mStore.setSelected(false);
		}
		hashMap.put("content_id", mVodItem.getId()+"");
		// The loop ends as soon as hasNetWork returns false or the thread is interrupted, and
		// nothing starts this thread again afterwards. Each pass waits one second, then sends one
		// position query while alive.
		mPosQuery = new PauseableThread() {
			public void run() {
				super.run();
				while (ConnectRest.hasNetWork(mContext)) {
					try {
						pauseThread();
						Thread.sleep(1000L);
						if(alive) {
							// Each query uses the application's current session id; its result
							// arrives in updateSeek or queryFailed.
							new QueryPosAsyncTask(mContext,VideoVodActivity.this).execute(mApp.getSessionID());
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};
		LogUtils.d(TAG, "mPosQuery= " + mPosQuery + "\n!play_over= " +!play_over);
		// play_over is still false at this point, so polling starts as soon as the activity is
		// created.
		if (mPosQuery != null && !play_over) {
			LogUtils.d(TAG, "mPosQuery.start()");
			mPosQuery.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		onSaveInstanceStateOver = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void initSeekBar() {
		// The duration must be an integer string. A non-numeric value throws NumberFormatException
		// here, during onCreate.
		LogUtils.d(TAG, "视频总时长：" + Integer.parseInt(mVodItem.getDuration()));
		mSeekBar = (SeekBar) findViewById(R.id.sb_seek);
		mSeekBar.setMax(Integer.parseInt(mVodItem.getDuration()));
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (alive) {

					// A progress of 0 is sent as 1, so dragging to the very start seeks to 1
					// rather than 0.
					new SeekAsyncTask(mContext, VideoVodActivity.this).execute((seekBar.getProgress() != 0 ? seekBar
							.getProgress() : 1));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

				// Once playback has ended, touching the bar sends a prepare request with play set
				// to 1, built the same way as the one in onClick, instead of seeking.
				if (play_over) {
					BasePrepareInfo info = new BasePrepareInfo();
					info.setFunction("prepare");
					info.setAction("vod");
					info.setAssettype("video");
					info.setAsseturl(mVodItem.getContentURL() + "?type=playOnTv");
					info.setAssetname(mVodItem.getName());
					info.setPlay(1);
					new PrepareAsyncTask(mContext, VideoVodActivity.this)
							.execute(info);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This runs for user drags and for setProgress calls made by UPDATE_SEEK and
				// PLAY_OVER, so the current-time label follows every change.
				Message msg = Message.obtain();
				msg.what = UPDATE_CURRENT;
				msg.obj = TimeUtils.format2(progress+"");
				mHandler.sendMessage(msg);

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Blanking the page before finish stops whatever the WebView was playing or loading.
			mWebView.loadUrl("about:blank");
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			if(ConnectRest.hasNetWork(mContext)) {
			mShareManeger.share();
			}else{
				UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
			}
			break;
		case R.id.back:
			mWebView.loadUrl("about:blank");
			finish();
			break;
		case R.id.play:

			LogUtils.v("JOE-----", "play_over = " +play_over);
			
			// After playback has ended, a tap prepares the asset again and returns without
			// toggling; prepareSuccess then sets isPlaying and the pause icon.
			if (play_over) {
				BasePrepareInfo info = new BasePrepareInfo();
				info.setFunction("prepare");
				info.setAction("vod");
				info.setAssettype("video");
				info.setAsseturl(mVodItem.getContentURL() + "?type=playOnTv");
				info.setAssetname(mVodItem.getName());
				info.setPlay(1);
				new PrepareAsyncTask(mContext, this).execute(info);
				return;
			}
			if (alive) {
				// Sends 0 while playing and 1 otherwise. isPlaying itself changes only when
				// playSuccess or playFailed reports back.
				if (isPlaying) {
					new PlayAsyncTask(mContext, this).execute(0);
				} else {
					new PlayAsyncTask(mContext, this).execute(1);
				}
			} else {
				// With polling stopped, a tap only resets the icon to play.
				mPlayButton.setBackgroundResource(R.drawable.play);
			}
			break;
		case R.id.store:
			if(ConnectRest.hasNetWork(mContext)) {
				LogReqVo bean = new LogReqVo();
				bean.setContentId(mVodItem.getId());
				// The action depends on the local collection at tap time. The local list changes
				// only in onLogSuccess, after the server answers.
				if (VodStroeAction.contains(mContext, mVodItem)) {
					// 4: cancel collect
					bean.setActionType(ActionType.STORE_OUT);
					new LogAsyncTask(mContext,this).execute(bean);
					MobclickAgent.onEventValue(mContext,"store_out",hashMap, 0);
				}else{
					// 1: collect
					bean.setActionType(ActionType.STORE_IN);
					new LogAsyncTask(mContext,this).execute(bean);
					MobclickAgent.onEventValue(mContext,"store_in",hashMap, 0);
				}
			}else{
				UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		alive = true;
		mStartTime = System.currentTimeMillis();
		MobclickAgent.onResume(this);
		mPosQuery.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The elapsed milliseconds are cast to int before the division; e.g. 125400 ms gives 125
		// seconds, which goes to the read log, the location statistics and the read event.
		int time = (int) (System.currentTimeMillis() - mStartTime) / 1000;
		LogReqVo bean = new LogReqVo();
		bean.setActionType(ActionType.READ);
		bean.setContentId(mVodItem.getId());
		bean.setReadTime(time);
		new LogAsyncTask(mContext,this).execute(bean);
		new LocationStasticAsyncTask(mContext).execute(initLocationStaticsRequestVo(1,time));
		MobclickAgent.onEventValue(mContext,"read",hashMap, time);
		MobclickAgent.onPause(this);
		mPosQuery.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops position queries while the screen is not visible; onResume turns them back on.
		alive = false;
	}

	@Override
	protected void onDestroy() {
		alive = false;
		isPlaying = false;
		mWebView.loadUrl("about:blank");
		((ViewGroup) mWebView.getParent()).removeView(mWebView);
		mWebView.destroy();
		if (mPosQuery != null) {
			// Interrupting the thread makes the sleep throw, which returns from run; clearing the
			// field keeps later code from touching it.
			mPosQuery.interrupt();
			mPosQuery = null;
		}
		// On exit, starts ExitTvService with the platform URL plus "_bak" as the PlatformUrl
		// extra.
		Intent intent = new Intent(this, ExitTvService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PlatformUrl", SavorContants.PlatformUrl+"_bak");
		startService(intent);
		super.onDestroy();
	}

	@Override
	public void startHeart() {
	}

	@Override
	public void startUpdateSeek() {
		// Called by a task to turn position polling back on.
		alive = true;
	}

	@Override
	public void slide() {
	}

	@Override
	public void updateSeek(QueryPosBySessionIdResponseVo posBySessionIdResponseVo) {

		LogUtils.d(TAG, "posBySessionIdResponseVo = " + posBySessionIdResponseVo.getResult());
		// Only result 0 moves the bar; -1 and 1 arrive through queryFailed instead.
		if(posBySessionIdResponseVo.getResult() == 0) {
			
			Message msg = Message.obtain();
			msg.what = UPDATE_SEEK;
			msg.obj = posBySessionIdResponseVo.getPos();
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void resetHeartTime() {
	}

	@Override
	public void stopSuccess() {
	}

	/**
	 * Sends plain text when no image path is given, and the image as a stream when the path names
	 * an existing file. If the path names no file, no type is set.
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	@Override
	public void resultNull() {
		mHandler.sendEmptyMessage(259);
	}

	@Override
	public void playFailed(PlayResponseVo playResponseVo) {
		// isPlaying is flipped, as it is on success, only when the info equals this exact message.
		// Every failure then shows its info through message 257.
		if ("视频无法播放".equals(playResponseVo.getInfo())) {
			isPlaying = !isPlaying;
		}
		Message msg = Message.obtain();
		msg.what = 257;
		msg.obj = playResponseVo;
		mHandler.sendMessage(msg);
	}

	@Override
	public void playSuccess(PlayResponseVo playResponseVo) {
		// Each success flips the state, so the icon shows pause while playing and play while
		// paused.
		isPlaying = !isPlaying;
		LogUtils.v("JOE-----", "isPlaying = " +isPlaying);
		if (isPlaying) {
			mPlayButton.setBackgroundResource(R.drawable.pause);
		} else {
			mPlayButton.setBackgroundResource(R.drawable.play);
		}
	}

	@Override
	public void seekFailed(SeekResponseVo responseVo) {
	}

	@Override
	public void queryFailed(QueryPosBySessionIdResponseVo bySessionIdResponseVo) {

		// -1 becomes PLAY_ERROR and 1 becomes PLAY_OVER. Any other result is ignored.
		if (bySessionIdResponseVo.getResult() == -1) {
			mHandler.sendEmptyMessage(PLAY_ERROR);
		} else if (bySessionIdResponseVo.getResult() == 1) {
			mHandler.sendEmptyMessage(PLAY_OVER);

		}
	}

	@Override
	public void stopFailed(StopResponseVo responseVo) {
	}

	@Override
	public void heartFailed(HeartBeatResponeseVo beatResponeseVo) {
	}

	@Override
	public void prepareSuccess(PrepareResponseVo prepareResponseVo) {
		// A successful prepare means the asset is playing again. It does not set alive, which
		// onResume or startUpdateSeek restores.
		isPlaying = true;
		play_over = false;
		mPlayButton.setBackgroundResource(R.drawable.pause);
	}

	@Override
	public void prepareFailed(PrepareResponseVo prepareResponseVo) {
		UIUtils.showToastSavor(mContext, prepareResponseVo.getInfo());
	}

	@Override
	public void onLogNull() {

	}

	@Override
	public void onLogSuccess(int type, LogRespVo result) {
		// Only collect (1) and cancel (4) results with status 1001 count. The type decides whether
		// the item is removed or added, so two quick taps both collect or both cancel.
		if((type == ActionType.STORE_IN||type == ActionType.STORE_OUT) && SavorStatus.STATUS_SUCCESS == result.getStatus()){
			// Updates the local collection and the button only after the server confirms, so they
			// follow the server's answer.
			if (type == ActionType.STORE_OUT) {
				VodStroeAction.removeItem(mContext, mVodItem);
				UIUtils.showToastSavor(mContext, "取消收藏");
				mStore.setSelected(false);
			}else {
				VodStroeAction.addItem(mContext,mVodItem);
				UIUtils.showToastSavor(mContext, "收藏成功");
				mStore.setSelected(true);
			}
		}
	}
}
