/*
 * Shows the device's photos in a looping pager and, once the user stays on a page for a second,
 * re-encodes that photo if needed and sends it on through PrepareAsyncTask.
 * PhotoUtil.getMediaPhoto1 receives the handler and fills mDatas. The handler's INIT_SUCCESS case
 * then builds one ImageView per entry in mPhotoList, at the same index as its key. Listener
 * callbacks post to mHandler, so view rotation and toasts run on the handler's thread. onResume
 * and onPause measure time on screen for a statistics report, and onStop and onDestroy each send a
 * stop request.
 */
package com.torriria.savorphone.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.imbryk.viewPager.LoopViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torriria.savorphone.R;
import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.async.LocationStasticAsyncTask;
import com.torriria.savorphone.async.PrepareAsyncTask;
import com.torriria.savorphone.async.RotateAsyncTask;
import com.torriria.savorphone.async.StopAsyncTask;
import com.torriria.savorphone.infovo.ModelPic;
import com.torriria.savorphone.listener.OnHeartListener;
import com.torriria.savorphone.listener.OnPrepareListener;
import com.torriria.savorphone.listener.OnRotateListener;
import com.torriria.savorphone.listener.OnStopListener;
import com.torriria.savorphone.net.bean.HeartBeatResponeseVo;
import com.torriria.savorphone.net.bean.PrepareResponseVo;
import com.torriria.savorphone.net.bean.RotateResponseVo;
import com.torriria.savorphone.net.bean.StopResponseVo;
import com.torriria.savorphone.platformvo.LocationStaticsRequestVo;
import com.torriria.savorphone.ui.BasePlayActivity;
import com.torriria.savorphone.util.CompressImage;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.PhotoUtil;
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 照片放映
 *
 */

public class PhotoPlayActivity extends BasePlayActivity implements OnPrepareListener, OnHeartListener, OnRotateListener, ViewPager.OnPageChangeListener, OnStopListener {

    private Context mContext;
    private SavorApplication mApp;
    // 旋转角度
    private float currentRotateValue = 0.0f;
    /**
     * Index of the page now shown, used for both mPhotoList and mDatas; lastPager keeps the page
     * just left so RESET can undo its rotation.
     */
    private int currentPager = 0;
    private int lastPager = 0;
    /**
     * Start page taken from the intent's "position" extra, 0 when absent.
     */
    private int defPosition;

    /**
     * Wall-clock milliseconds at the last onResume, turned into seconds on screen in onPause.
     */
    private long mStartTime;

    private LayoutInflater mInflater;
    // 数据源
    private LinkedHashMap<Integer, ModelPic> mDatas = new LinkedHashMap<Integer, ModelPic>();
    // 图片数据源
    private LinkedList<ImageView> mPhotoList = new LinkedList<ImageView>();
    private LoopViewPager mViewPager;

    /**
     * Built by initImageOptions and passed to every displayImage call.
     */
    private DisplayImageOptions options;
    private View mTop;
    private View mBottom;

    /**
     * INIT_SUCCESS is the code the handler answers by building the pager.
     */
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL = -1;

    /**
     * Private message codes for mHandler: ROTATE applies a rotate reply, RESET clears the last
     * page's rotation, DISPLAY sends the current photo.
     */
    private static final int ROTATE = 1;
    private static final int RESET = 2;
    private static final int DISPLAY = 3;

    /**
     * Delay before DISPLAY fires, so a fast run of swipes sends only the page the user stops on.
     */
    private static final int DELAYMILLIS = 1000;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the one
     * constructing the activity, so all cases below run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by resultNull; shows a toast saying the request failed.
                case 259:
                    UIUtils.showToastSavor(mContext, "操作请求失败");
                    break;
                case INIT_SUCCESS:
                    initDatas();
                    break;
                case ROTATE:
                    RotateResponseVo rotateResponseVo = (RotateResponseVo) msg.obj;
                    // 旋转角度
                    currentRotateValue += rotateResponseVo.getRotateValue();
                    mPhotoList.get(currentPager).setRotation(currentRotateValue);
                    break;
                case RESET:
                    currentRotateValue = 0f;
                    // Sets the page just left back to 0 degrees and restarts the running angle at
                    // 0 for the new page, e.g. page 2 at 90 goes back to 0 when the user swipes to
                    // page 3.
                    mPhotoList.get(lastPager).setRotation(currentRotateValue);
                    break;
                case DISPLAY:
                    // Re-encodes the current entry if needed; CompressAsync then starts
                    // PrepareAsyncTask.
                    new CompressAsync().execute(mDatas.get(currentPager));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (SavorApplication) getApplication();
        setContentView(R.layout.activity_photo_play);
        initImageOptions();
        // 查询所有可用的媒体资源
        if (mDatas.isEmpty()) {
            // Hands the handler and mDatas to the scan; in the code shown the pager is built by
            // initDatas, which the handler runs on INIT_SUCCESS.
            scanPhotos();
        } else {
            initDatas();
        }

        mTop = findViewById(R.id.subtitle_layout);
        mBottom = findViewById(R.id.rl_bottom);
    }

    /**
     * 查询系统图片
     */
    private void scanPhotos() {
        LogUtils.d(TAG, "scanPhotos");
        PhotoUtil.getMediaPhoto1(this, mHandler, mDatas);
    }

    private void initDatas() {
        // Read here, after the scan, because initViewPager needs it to choose the start page.
        defPosition = getIntent().getIntExtra("position", 0);
        LogUtils.d(TAG, "defPosition = " + defPosition);
        initViewPager();
    }

    private void initViewPager() {
        mViewPager = (LoopViewPager) findViewById(R.id.viewpager);
        initItems();
        PhotoAdapter adapter = new PhotoAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(this);
        // For position 0 the steps of onPageSelected are done directly so the first photo is still
        // sent; other positions go through setCurrentItem and the listener set above.
        if (defPosition == 0) {
            lastPager = currentPager;
            currentPager = 0;
            mHandler.sendEmptyMessage(RESET);
            // Clearing any pending DISPLAY first keeps at most one queued.
            mHandler.removeMessages(DISPLAY);
            mHandler.sendEmptyMessageDelayed(DISPLAY, DELAYMILLIS);
        } else {
            mViewPager.setCurrentItem(defPosition);
        }
    }

    /**
     * 构建图片数据源
     */
    private void initItems() {
        initImageOptions();
        mInflater = LayoutInflater.from(mContext);
        // One view per entry, so mPhotoList index i matches mDatas key i, which the adapter relies
        // on.
        for (int i = 0; i < mDatas.size(); i++) {
            initItem();
        }
    }

    private void initItem() {
        // Inflated with no parent so the adapter can add it to the pager.
        ImageView item = (ImageView) mInflater.inflate(R.layout.view_image, null);
        mPhotoList.add(item);
    }

    private void displayImage(ImageView photo, ModelPic modelPic) {
        // Turns the local path into the file URI form that ImageLoader loads.
        String path = "file:/" + modelPic.getAssetpath();
        ImageLoader.getInstance().displayImage(path, photo, options);
    }

    /**
     * No memory or disk caching, so each page reloads from file; RGB_565 uses 2 bytes a pixel
     * instead of 4, and EXIF orientation is applied on load.
     */
    private void initImageOptions() {
        //config display options
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loadding2)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.ic_loadding2)
                .showImageOnFail(R.drawable.ic_loadding2)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    /**
     * Any view wired to this handler closes the screen.
     */
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cast applies to the difference before dividing, so 2500 ms becomes 2 seconds; the
        // first argument, 2, is passed with it to the statistics request.
        int duration = (int) (System.currentTimeMillis() - mStartTime) / 1000;
        new LocationStasticAsyncTask(mContext).execute(initLocationStaticsRequestVo(2, duration));
    }

    @Override
    protected void onStop() {
        super.onStop();
        new StopAsyncTask(mContext, this).execute(1);
    }

    public void rotate90(View view) {
        // Asks for a 90-degree turn; the reply comes back through rotate().
        new RotateAsyncTask(mContext, this).execute(90);
    }


    /**
     * Page count follows mDatas, and each page's key object is its ImageView itself.
     */
    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public ImageView instantiateItem(ViewGroup container, int position) {
            ImageView photo = mPhotoList.get(position);
            /* 找到图片父组件 */
            ViewGroup parent = (ViewGroup) photo.getParent();
            if (parent != null) {
                parent.removeView(photo);
            }
            displayImage(mPhotoList.get(position), mDatas.get(position));
            container.addView(mPhotoList.get(position), 0);
            return mPhotoList.get(position);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued DISPLAY so no photo is sent after the screen is gone.
        mHandler.removeMessages(DISPLAY);
        new StopAsyncTask(mContext, this).execute(1);
    }

    /**
     * Runs in the background and returns the path of a re-encoded copy, or an empty string when
     * the original is used as is.
     */
    public class CompressAsync extends AsyncTask<ModelPic, Void, String> {
        private ModelPic mModelPic;

        @Override
        protected String doInBackground(final ModelPic... modelPic) {
            mModelPic = modelPic[0];
            String assetGalley = "";
            String assetname = modelPic[0].getAssetname();
            boolean isBracket = false;
            // Names with square brackets are stripped of them, e.g. "a[1]" becomes "a1", and
            // always get a copy.
            if (assetname.contains("[") || assetname.contains("]")) {
                try {
                    isBracket = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isBracket) {
                assetname = assetname.replace("[", "").replace("]", "");
            }

            try {
                LogUtils.d(TAG, "path = " + modelPic[0].getAssetpath());
                Bitmap bitmap = CompressImage.getBitmap(PhotoPlayActivity.this, modelPic[0].getAssetpath());
                ExifInterface exif = new ExifInterface(modelPic[0].getAssetpath());
                final int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Matrix matrix = new Matrix();
                // The EXIF turn is baked into the pixels so the saved copy is upright; other
                // orientations use an identity matrix.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        break;
                    default:
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        break;
                }
                // Length/1024 >= 1024 means at least 1,048,576 bytes; a 1,000,000-byte file gives
                // 976 and is not copied here. An existing copy under the same name is reused,
                // otherwise JPEG at quality 50.
                if (new File(modelPic[0].getAssetpath()).length() / 1024 >= 1024) {
                    assetGalley = mApp.GalleyPath + assetname + ".jpg";
                    if (!new File(assetGalley).exists()) {
                        LogUtils.e(TAG, "去压缩... ...");
                        FileOutputStream fos = new FileOutputStream(new File(assetGalley));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.close();
                    }
                    LogUtils.d(TAG, "原图：" + (new File(modelPic[0].getAssetpath()).length() / 1024 / 1024) + "Mb"
                            + "\n" + "压缩后:" + (new File(assetGalley).length() / 1024 / 1024) + "Mb");
                } else if (isBracket) {
                    assetGalley = mApp.GalleyPath + assetname + ".jpg";
                    FileOutputStream fos = new FileOutputStream(new File(assetGalley));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return assetGalley;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtils.d(TAG, "result = " + result);
            // With an empty result the ModelPic keeps its url, but PrepareAsyncTask still runs.
            if (!TextUtils.isEmpty(result)) {
                // The url goes on the ModelPic passed in, so a swipe during compression leaves
                // the newly current item as it was.
                mModelPic.setAsseturl(SavorContants.LocalUrl + result);
                LogUtils.d(TAG, "assetGalley = " + SavorContants.LocalUrl + result);
            }
            new PrepareAsyncTask(mContext, PhotoPlayActivity.this).execute(mModelPic);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        LogUtils.d(TAG, "onPageSelected = " + arg0);
        // lastPager must be saved before currentPager is overwritten, because RESET reads it.
        lastPager = currentPager;
        currentPager = arg0;
        mHandler.sendEmptyMessage(RESET);
        mHandler.removeMessages(DISPLAY);
        /* 延时加载优化 */
        mHandler.sendEmptyMessageDelayed(DISPLAY, DELAYMILLIS);
    }

    @Override
    public void startHeart() {
    }

    @Override
    public void resultNull() {
        // Forwarded to the handler so the toast runs on its thread.
        mHandler.sendEmptyMessage(259);
    }

    @Override
    public void startUpdateSeek() {
    }

    @Override
    public void resetHeartTime() {
    }

    @Override
    public void heartFailed(HeartBeatResponeseVo beatResponeseVo) {
    }

    @Override
    public void prepareSuccess(PrepareResponseVo prepareResponseVo) {
    }

    @Override
    public void prepareFailed(PrepareResponseVo prepareResponseVo) {
    }

    @Override
    public void rotate(RotateResponseVo rotateResponseVo) {
        // Sent through the handler so the ImageView is rotated on the handler's thread.
        Message msg = Message.obtain();
        msg.what = ROTATE;
        msg.obj = rotateResponseVo;
        mHandler.sendMessage(msg);
    }

    @Override
    public void rotateFailed(RotateResponseVo rotateResponseVo) {
    }

    @Override
    public void slide() {
    }

    @Override
    public void stopSuccess() {
    }

    @Override
    public void stopFailed(StopResponseVo stopResponseVo) {
    }
}
