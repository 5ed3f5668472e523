/*
 * Acts as a phone-side remote for playing one video on a TV, with a play/pause button, a seek bar,
 * a time label and a spinning disc image. onCreate sends a prepare request, and the async tasks
 * report back through the listener callbacks this class implements. A pausable thread polls the
 * playback position every second once startUpdateSeek starts it, and its results reach the views
 * as mHandler messages. The flags alive, isPlaying and play_over are shared by the callbacks, the
 * handler and the poll thread, and decide whether a click or a seek sends prepare, play or seek.
 * onPause reports the stay time, and onDestroy stops polling and starts ExitTvService.
 */
package com.torriria.savorphone.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torriria.savorphone.PauseableThread;
import com.torriria.savorphone.R;
import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.async.LocationStasticAsyncTask;
import com.torriria.savorphone.async.PlayAsyncTask;
import com.torriria.savorphone.async.PrepareAsyncTask;
import com.torriria.savorphone.async.QueryPosAsyncTask;
import com.torriria.savorphone.async.SeekAsyncTask;
import com.torriria.savorphone.infovo.BasePrepareInfo;
import com.torriria.savorphone.infovo.ModelVideo;
import com.torriria.savorphone.listener.OnHeartListener;
import com.torriria.savorphone.listener.OnPlayListener;
import com.torriria.savorphone.listener.OnPrepareListener;
import com.torriria.savorphone.listener.OnQuerryListener;
import com.torriria.savorphone.listener.OnSeekListener;
import com.torriria.savorphone.listener.OnStopListener;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.bean.HeartBeatResponeseVo;
import com.torriria.savorphone.net.bean.PlayResponseVo;
import com.torriria.savorphone.net.bean.PrepareResponseVo;
import com.torriria.savorphone.net.bean.QueryPosBySessionIdResponseVo;
import com.torriria.savorphone.net.bean.SeekResponseVo;
import com.torriria.savorphone.net.bean.StopResponseVo;
import com.torriria.savorphone.platformvo.LocationStaticsRequestVo;
import com.torriria.savorphone.service.ExitTvService;
import com.torriria.savorphone.ui.BasePlayActivity;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.util.TimeUtils;
import com.torriria.savorphone.util.UIUtils;

public class Video2ScreenActivity extends BasePlayActivity implements View.OnClickListener, OnPrepareListener, OnPlayListener, OnQuerryListener, OnHeartListener, OnSeekListener, OnStopListener {

    /**
     * Message codes for mHandler; the literal codes 257 and 259 are handled alongside them.
     */
    private static final int UPDATE_SEEK = 0x0a;
    private static final int UPDATE_CURRENT = 0x0b;
    private static final int PLAY_OVER = 0x0c;
    private static final int PLAY_ERROR = 0x0d;
    private TextView mCurrent;
    private Button mPlayButton;
    private SeekBar mSeekBar;
    private ImageView mRound;
    private ModelVideo mModelVideo;
    private PauseableThread mPosQuery;
    private SavorApplication mApp;
    private Context mContext;
    private ObjectAnimator mAnimator;
    private DisplayImageOptions options;
    private int heartTime = 0;
    /**
     * play_over is set by PLAY_OVER and cleared by prepareSuccess; while it is true, a click or a
     * touch on the seek bar sends prepare again instead of play or seek.
     */
    private boolean play_over = false;
    /**
     * isPlaying is flipped on every playSuccess, so it must match the TV's real state for the 0/1
     * choice in onClick to be right.
     */
    private boolean isPlaying = false;
    /**
     * alive gates position queries and seeks. It is set by onResume and startUpdateSeek, and
     * cleared by onStop, onDestroy and PLAY_OVER.
     */
    private boolean alive = true;
    /**
     * A single instance fakes pause and resume for the disc animation; prepareSuccess and
     * playSuccess read its isPause flag.
     */
    MyAnimatorUpdateListener updateListener = new MyAnimatorUpdateListener();
    /**
     * Set in onResume and read in onPause to work out how many seconds the screen was shown.
     */
    private long mStartTime;
    private boolean onSaveInstanceStateOver = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "1");
        onSaveInstanceStateOver = true;
        LogUtils.d(TAG, "2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (SavorApplication) getApplicationContext();
        mContext = this;
        setContentView(R.layout.activity_video_2screen2);
        Intent intent = getIntent();
        // The key "ModelVideo" matches the extra that VideoShareActivity puts. A missing extra
        // leaves this null, and the next lines then throw.
        mModelVideo = (ModelVideo) intent.getSerializableExtra("ModelVideo");
        mPlayButton = (Button) findViewById(R.id.play);
        mPlayButton.setOnClickListener(this);
        TextView totle = (TextView) findViewById(R.id.totle);
        // The asset length is treated as milliseconds: for example, 125000 / 1000 gives "125",
        // which TimeUtils.format2 turns into the total-time label.
        totle.setText(TimeUtils.format2(mModelVideo.getAssetlength() / 1000 + ""));
        mCurrent = (TextView) findViewById(R.id.current);
        mRound = (ImageView) findViewById(R.id.round);
        initAnim();
        initSeekBar();
        TextView video_name = (TextView) findViewById(R.id.video_name);
        video_name.setText(mModelVideo.getAssetname());
        // The polling loop runs only while the phone has a network connection and ends when the
        // thread is interrupted. Each pass calls pauseThread, waits 1 s, then queries the position
        // for the current session ID. Queries are sent only while alive is true.
        mPosQuery = new PauseableThread() {
            @Override
            public void run() {
                super.run();
                while (ConnectRest.hasNetWork(mContext)) {
                    try {
                        pauseThread();
                        Thread.sleep(1000);
                        if (alive) {
                            // A new task is made on each pass, with this activity as its listener,
                            // so the position or failure arrives in updateSeek, queryFailed or
                            // resultNull.
                            new QueryPosAsyncTask(mContext, Video2ScreenActivity.this).execute(mApp.getSessionID());
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt from onDestroy lands in the sleep or wait and ends the
                        // thread here.
                        return;
                    }
                }
            }
        };
        // Nothing plays until prepareSuccess sets isPlaying and starts the disc.
        new PrepareAsyncTask(mContext, this).execute(mModelVideo);
    }

    /**
     * 初始化动画
     */
    private void initAnim() {
        LinearInterpolator lir = new LinearInterpolator();
        // Rotates 0 to 360 degrees in 2000 ms with a linear interpolator and infinite repeats: one
        // steady turn every 2 s.
        mAnimator = ObjectAnimator.ofFloat(mRound, "rotation", 0, 360);
        mAnimator.setInterpolator(lir);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Pausing works through this update listener, which freezes the animated value; the
        // animator itself keeps running.
        mAnimator.addUpdateListener(updateListener);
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

    private void initSeekBar() {
        mSeekBar = (SeekBar) findViewById(R.id.sb_seek);
        // The maximum is in whole seconds, the same unit as the position updates (ms / 1000); for
        // example, 125000 ms gives a maximum of 125.
        int maxSecond = (int) (mModelVideo.getAssetlength() / 1000);
        mSeekBar.setMax(maxSecond);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.d(TAG, "onStopTrackingTouch  alive = " + alive);
                if (alive) {
                    // Progress is in seconds, so the seek target sent is in seconds too. After
                    // playback ends, alive stays false until startUpdateSeek or onResume, so no
                    // seek is sent.
                    new SeekAsyncTask(mContext, Video2ScreenActivity.this).execute(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // After the end, grabbing the bar re-prepares the video from the start rather than
                // seeking.
                if (play_over) {
                    new PrepareAsyncTask(mContext, Video2ScreenActivity.this).execute(mModelVideo);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress from UPDATE_SEEK or PLAY_OVER alike, so
                // the current-time label tracks both.
                Message msg = Message.obtain();
                msg.what = UPDATE_CURRENT;
                msg.obj = TimeUtils.format2(progress + "");
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * The handler is bound to the thread that builds the activity, so views are only touched
     * there, whichever thread sent the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SEEK:
                    // obj holds the position from getPos, parsed through its string form. It is in
                    // ms: 63500 becomes progress 63, while -1 or lower leaves the bar unchanged.
                    int pos = Integer.parseInt(msg.obj + "");
                    LogUtils.d(TAG, "SeekTo = " + pos / 1000);
                    if (pos > -1) {
                        mSeekBar.setProgress(pos / 1000);
                    }
                    break;
                case UPDATE_CURRENT:
                    mCurrent.setText(msg.obj + "");
                    break;
                case PLAY_OVER:
                    LogUtils.d(TAG, "PLAY_OVER");
                    // Stops queries, shows the play icon and resets the bar to 0, which also
                    // resets the label. Calling play() clears the pause flags so the next
                    // prepareSuccess restarts the animator from scratch.
                    alive = false;
                    mPlayButton.setBackgroundResource(R.drawable.play);
                    mSeekBar.setProgress(0);
                    play_over = true;
                    isPlaying = false;
                    if (updateListener != null) {
                        updateListener.play();
                    }
                    if (mAnimator != null) {
                        // end() jumps to 360 degrees, which looks the same as the starting angle.
                        mAnimator.end();
                    }
                    break;
                case PLAY_ERROR:
                    isPlaying = false;
                    mPlayButton.setBackgroundResource(R.drawable.play);
                    UIUtils.showToastSavor(mContext, "播放异常");
                    break;
                // Sent by playFailed.
                case 257:
                    UIUtils.showToastSavor(mContext, ((PlayResponseVo) msg.obj).getInfo());
                    break;
                case 259:
                    UIUtils.showToastSavor(mContext, getString(R.string.bad_wifi));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.play:
                LogUtils.v(TAG, "play_over = " + play_over);
                // There are three cases. After the end, prepare again. While alive, send 0 if
                // currently playing or 1 if not. Otherwise, only show the play icon.
                if (play_over) {
                    new PrepareAsyncTask(mContext, this).execute(mModelVideo);
                } else {
                    if (alive) {
                        if (isPlaying) {
                            new PlayAsyncTask(mContext, this).execute(0);
                        } else {
                            new PlayAsyncTask(mContext, this).execute(1);
                        }
                    } else {
                        mPlayButton.setBackgroundResource(R.drawable.play);
                    }
                }
                break;
        }
    }

    @Override
    public void startHeart() {

    }

    @Override
    public void startUpdateSeek() {
        LogUtils.d(TAG, "startUpdateSeek");
        // alive is set before the thread starts, so its first query after the 1 s sleep goes out.
        // The thread is not started once playback has ended.
        alive = true;
        LogUtils.d(TAG, "mPosQuery= " + mPosQuery + "\n!play_over= " + !play_over);
        if (mPosQuery != null && !play_over) {
            mPosQuery.start();
        }
    }

    @Override
    public void slide() {

    }

    @Override
    public void resetHeartTime() {
        heartTime = 0;
    }


    @Override
    public void updateSeek(QueryPosBySessionIdResponseVo posBySessionIdResponseVo) {
        LogUtils.d(TAG, "updateSeek:" + posBySessionIdResponseVo.toString());
        Message msg = Message.obtain();
        msg.what = UPDATE_SEEK;
        // The raw position goes through unchanged; UPDATE_SEEK does the parsing and the
        // ms-to-seconds conversion.
        msg.obj = posBySessionIdResponseVo.getPos();
        mHandler.sendMessage(msg);
    }


    @Override
    public void resultNull() {
        // 259 shows the bad-wifi toast on the handler thread.
        mHandler.sendEmptyMessage(259);
    }


    @Override
    public void stopSuccess() {

    }

    @Override
    public void stopFailed(StopResponseVo responseVo) {

    }

    @Override
    public void seekFailed(SeekResponseVo responseVo) {

    }

    @Override
    public void heartFailed(HeartBeatResponeseVo beatResponeseVo) {

    }


    @Override
    public void queryFailed(QueryPosBySessionIdResponseVo bySessionIdResponseVo) {
        LogUtils.d(TAG, "queryFailed:" + bySessionIdResponseVo.toString());
        // A result of -1 means playback error and 1 means playback finished; any other result is
        // ignored.
        if (bySessionIdResponseVo.getResult() == -1) {
            mHandler.sendEmptyMessage(PLAY_ERROR);
        } else if (bySessionIdResponseVo.getResult() == 1) {
            mHandler.sendEmptyMessage(PLAY_OVER);
        }
    }


    @Override
    public void playFailed(PlayResponseVo playResponseVo) {
        // Only for this one info text is isPlaying flipped, as a success would do; any other
        // failure leaves the state alone. Message 257 then shows the info text as a toast.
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
        // Each successful play request toggles the state: the new value picks the icon, and either
        // resumes or starts the disc, or freezes it.
        isPlaying = !isPlaying;
        LogUtils.v(TAG, "isPlaying = " + isPlaying);
        if (isPlaying) {
            mPlayButton.setBackgroundResource(R.drawable.pause);
            // If the disc was frozen, resume it from the frozen angle; otherwise start() begins
            // the rotation again from 0.
            if (updateListener.isPause) {
                updateListener.play();
            } else {
                if (mAnimator == null) {
                    initAnim();
                }
                mAnimator.start();
            }

        } else {
            mPlayButton.setBackgroundResource(R.drawable.play);
            if (updateListener != null) {
                updateListener.pause();
            }
        }
    }

    @Override
    public void prepareFailed(PrepareResponseVo prepareResponseVo) {

    }


    @Override
    public void prepareSuccess(PrepareResponseVo prepareResponseVo) {
        // A successful prepare always means playback from the start, so play_over is cleared and
        // the pause icon is shown.
        isPlaying = true;
        play_over = false;
        LogUtils.d(TAG, "prepareSuccess  isPlaying= " + isPlaying);
        mPlayButton.setBackgroundResource(R.drawable.pause);
        if (updateListener.isPause) {
            updateListener.play();
        } else {
            if (mAnimator == null) {
                initAnim();
            }
            mAnimator.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        alive = true;
        // Example: if onPause comes 42900 ms after this, the stay time is 42 s, because integer
        // division drops the remainder.
        mStartTime = System.currentTimeMillis();
        // Forwards the resume to the poll thread; onPause forwards the pause the same way.
        mPosQuery.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPosQuery.onPause();
        int stayTime = (int) (System.currentTimeMillis() - mStartTime)/1000;
        new LocationStasticAsyncTask(mContext).execute(initLocationStaticsRequestVo(2,stayTime));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The poll loop keeps running while the screen is hidden, but with alive false it sends no
        // queries.
        alive = false;
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        alive = false;
        isPlaying = false;
        if (mPosQuery != null) {
            // The interrupt wakes the sleep and ends run(). Setting the field to null makes
            // startUpdateSeek skip the thread afterwards.
            mPosQuery.interrupt();
            mPosQuery = null;
        }
        if (mAnimator != null) {
            // cancel() stops the infinite animator, so no more update callbacks arrive.
            mAnimator.cancel();
        }
        Intent mIntent = new Intent(this, ExitTvService.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("PlatformUrl", SavorContants.PlatformUrl + "_bak");
        startService(mIntent);

        super.onDestroy();
    }


    /**
     * Fakes a pause. On the first frame after pause(), it saves the play time and fraction and
     * installs an interpolator that always returns that fraction, so the angle stays fixed. Each
     * paused frame also starts a one-frame CountDownTimer that puts the play time back to the
     * saved value. After play(), the next frame sets the interpolator to null, which ValueAnimator
     * treats as linear.
     */
    class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        /**
         * isPause means a pause was asked for; isPaused means the freeze point has already been
         * saved, so it is saved only once per pause.
         */
        private boolean isPause = false;
        private boolean isPaused = false;
        private float fraction = 0;
        private long mCurrentPlayTime;

        public boolean isPause() {
            return isPause;
        }

        public void pause() {
            this.isPause = true;
        }

        public void play() {
            this.isPause = false;
            this.isPaused = false;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (isPause) {
                if (!isPaused) {
                    mCurrentPlayTime = animation.getCurrentPlayTime();
                    fraction = animation.getAnimatedFraction();
                    animation.setInterpolator(new TimeInterpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            return fraction;
                        }
                    });
                    isPaused = true;
                }
                // A new timer is made on every paused frame, so the play time keeps being pulled
                // back while the animator runs.
                new CountDownTimer(ValueAnimator.getFrameDelay(), ValueAnimator.getFrameDelay()) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        mAnimator.setCurrentPlayTime(mCurrentPlayTime);
                    }
                }.start();
            } else {
                animation.setInterpolator(null);
            }
        }
    }
}
