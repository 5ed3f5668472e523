/*
 * Plays a slide show of pictures passed in as a JSON list under the intent extra "mCheckPicList",
 * with one pre-inflated ImageView per picture shown in a LoopViewPager. For the current picture,
 * CompressAsync may re-encode the file into the app's gallery path and point its asset URL at the
 * local HTTP address, then hands it to PrepareAsyncTask with this activity as listener. Each
 * slide() callback schedules a SLIDE message that advances the pager and repeats the
 * compress-then-prepare step, so auto-advance continues only while those callbacks keep arriving.
 * The outSwitch flag, set on pause and back and cleared on resume, suppresses advancing. onPause
 * reports the stay time, and onStop and onDestroy send stop requests.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.imbryk.viewPager.LoopViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torriria.savorphone.R;
import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.async.LocationStasticAsyncTask;
import com.torriria.savorphone.async.PrepareAsyncTask;
import com.torriria.savorphone.async.StopAsyncTask;
import com.torriria.savorphone.infovo.ModelPic;
import com.torriria.savorphone.listener.OnHeartListener;
import com.torriria.savorphone.listener.OnPrepareListener;
import com.torriria.savorphone.listener.OnStopListener;
import com.torriria.savorphone.net.bean.HeartBeatResponeseVo;
import com.torriria.savorphone.net.bean.PrepareResponseVo;
import com.torriria.savorphone.net.bean.StopResponseVo;
import com.torriria.savorphone.ui.BasePlayActivity;
import com.torriria.savorphone.util.CompressImage;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.SavorContants;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * 文件名：SlidesActivity.java
 * 功能：幻灯片轮播图片
 */
public class SlidesActivity extends BasePlayActivity implements ViewPager.OnPageChangeListener, OnPrepareListener, OnHeartListener,OnStopListener {

	private Context mContext;
	private SavorApplication mApp;
	private LoopViewPager mViewPager;
	/**
	 * Parsed picture list; index i matches mPhotoList index i and the adapter position.
	 */
	private LinkedList<ModelPic> mCheckPicList;
	private LayoutInflater mInflater;
	private long mStartTime;

	/**
	 * When true, a pending SLIDE message is ignored instead of advancing the pager.
	 */
	private boolean outSwitch = false; // 判断是否跳出循环

	/**
	 * Delay in milliseconds between a slide() callback and the page advance it triggers.
	 */
	private int switchDelayed = 5000; // 自动轮播时间，默认5秒
	/**
	 * Shared index of the shown page, moved by user swipes in onPageSelected and by the SLIDE
	 * handler.
	 */
	private int currentPager = 0;
	/**
	 * One ImageView per picture, created up front and reused by PhotoAdapter rather than created
	 * per page.
	 */
	private LinkedList<ImageView> mPhotoList = new LinkedList<ImageView>();
	private DisplayImageOptions options;
	
	private static final int SLIDE = 12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mApp = (SavorApplication) getApplication();
		setContentView(R.layout.activity_slides);
		initDatas();
		initViews();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		outSwitch = false;
		// Drops any advance scheduled before the pause, so the next advance waits for a fresh
		// slide() callback.
		mHandler.removeMessages(SLIDE);
         mStartTime = System.currentTimeMillis();//开始时间
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.d(TAG, "onPause");
		outSwitch = true;
		//本页面停留时长（秒）
		int stayTime = (int) (System.currentTimeMillis() - mStartTime) / 1000;
		new LocationStasticAsyncTask(mContext).execute(initLocationStaticsRequestVo(2,stayTime));
	}

	

	private void initDatas() {
		
		String mCheckList = getIntent().getStringExtra("mCheckPicList");
		Type listType = new TypeToken<LinkedList<ModelPic>>(){}.getType();
		// The extra must be a JSON array of ModelPic with at least one element, because initViews
		// reads element 0.
		mCheckPicList = new Gson().fromJson(mCheckList, listType);
	}

	/**
	 * 点击屏幕返回
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		LogUtils.d(TAG, "onDestroy");
		// 发送停止请求
		new Thread() {
			public void run() {
				// Runs with no listener, so no stop callback reaches this activity during
				// destruction.
				new StopAsyncTask(mContext, null).execute(1);
			};
		}.start();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so any SLIDE message still queued does nothing.
		outSwitch = true;
	}

	private void initViews() {
		mViewPager = (LoopViewPager) findViewById(R.id.viewpager);
		
		initItems();
		mViewPager.setAdapter(new PhotoAdapter());
		mViewPager.setOnPageChangeListener(this);
		currentPager = 0;
		mViewPager.setCurrentItem(currentPager);
		// The first picture is compressed and prepared right away; later pictures wait for
		// slide().
		new CompressAsync().execute(mCheckPicList.get(currentPager));
	}

	private void initItems() {
		initImageOptions();
		mInflater = LayoutInflater.from(mContext);
		int size = mCheckPicList.size();
		for (int i = 0; i < size; i++) {
			initItem();
		}
	}

	private void initItem() {
		// Inflated without a parent; instantiateItem attaches it to the pager's container.
		mPhotoList.add((ImageView) mInflater.inflate(R.layout.view_image, null));
	}

	private void displayImage(ImageView photo, ModelPic modelPic) {
		// The asset path is appended to a "file:/" prefix to form the URI Universal Image Loader
		// loads from.
		ImageLoader.getInstance().displayImage("file:/" + modelPic.getAssetpath(), photo, options);
	}

	private void initImageOptions(){

		// One placeholder drawable covers the loading, empty-URI and failure states; RGB_565 uses
		// 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_loadding2)
		.showImageForEmptyUri(R.drawable.ic_loadding2)
		.showImageOnFail(R.drawable.ic_loadding2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	public void onPageScrollStateChanged(int statue) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		LogUtils.d(TAG, "onPageSelected arg0= " + arg0);
		// Keeps manual swipes in sync so the next automatic advance continues from the page the
		// user chose.
		currentPager = arg0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Uses this activity as listener, but stopSuccess and stopFailed do nothing.
		new StopAsyncTask(SlidesActivity.this, SlidesActivity.this).execute(1);
	}

	@Override
	public void stopSuccess() {
	}

	@Override
	public void stopFailed(StopResponseVo responseVo) {
	}

	@Override
	public void prepareFailed(PrepareResponseVo vo) {
	}

	@Override
	public void resultNull() {
		
	}

	@Override
	public void prepareSuccess(PrepareResponseVo prepareResponseVo) {
		
	}

	@Override
	public void startHeart() {
	}

	@Override
	public void startUpdateSeek() {
	}

	@Override
	public void slide() {
		LogUtils.d(TAG, "slide" );
		// Each callback schedules exactly one advance; the handler then prepares the next picture,
		// whose own callbacks drive the advance after it.
		mHandler.sendEmptyMessageDelayed(SLIDE, switchDelayed);
	}

	@Override
	public void resetHeartTime() {
	}

	@Override
	public void heartFailed(HeartBeatResponeseVo vo) {
		
	}

	/**
	 * Re-encodes a picture when needed and returns the new file path, or "" when the original file
	 * is used as is.
	 */
	public class CompressAsync extends AsyncTask<ModelPic, Void, String> {
		private ModelPic mModelPic;

		@Override
		protected String doInBackground(ModelPic... params) {
			// Kept so onPostExecute can update and prepare the same picture.
			mModelPic = params[0];
			String assetGalley = "";
			boolean ismatch = false;
			String assetname = params[0].getAssetname();
			// Square brackets are stripped from the output file name, for example "img[1]" becomes
			// "img1"; ismatch records that the name changed.
			if (assetname.contains("[") || assetname.contains("]")) {
				ismatch = true;
			}
			if (ismatch) {
				assetname = assetname.replace("[", "").replace("]", "");
			}
			try {
				LogUtils.d(TAG, "path = " + params[0].getAssetpath());
				Bitmap bit = CompressImage.getBitmap(SlidesActivity.this, params[0].getAssetpath());
				
				ExifInterface exif = new ExifInterface(params[0].getAssetpath());

				// Missing orientation data falls back to normal, which takes the default branch
				// below.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				
				Matrix matrix = new Matrix();
				// Rotates the bitmap to match its EXIF orientation; the default branch copies it
				// through an identity matrix.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
					break;
				default:
					bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
					break;
				}
				
				File file = new File(params[0].getAssetpath());
				// Integer division means at least 1 MB, for example 1,500,000 bytes gives 1464 KB,
				// so the file is compressed at JPEG quality 50.
				if(file.length() / 1024 >= 1024){
					FileOutputStream output;
					LogUtils.d(TAG, "assetGalley= " + assetGalley);
					assetGalley = mApp.GalleyPath + assetname + ".jpg";
					file = new File(assetGalley);
					// A compressed file that already exists is reused without rewriting, yet its
					// path is still returned.
					if (!file.exists()) {
						LogUtils.e(TAG, "\u53bb\u538b\u7f29... ...");
						output = new FileOutputStream(new File(assetGalley));
						bit.compress(Bitmap.CompressFormat.JPEG, 50, output);
						output.close();
						LogUtils.d(TAG, "\u539f\u56fe\uff1a"
								+ new File(params[0].getAssetpath()).length() / 1024 / 1024
								+ "Mb\n\u538b\u7f29\u540e:" + new File(assetGalley).length()
								/ 1024 / 1024 + "Mb");
					}
				}else {
					// Smaller files are only rewritten, at quality 100, when the name had
					// brackets; otherwise the result stays "".
					if(ismatch){
						assetGalley = mApp.GalleyPath + assetname + ".jpg";
						FileOutputStream output;
						output = new FileOutputStream(new File(assetGalley));
						bit.compress(Bitmap.CompressFormat.JPEG, 100, output);
						output.close();
					}
				}
			} catch (Exception e) {
				// A failure returns whatever assetGalley held at that point, possibly "".
				e.printStackTrace();
			}

			return assetGalley;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result leaves the picture's existing asset URL untouched.
			if (!TextUtils.isEmpty(result)) {
				mModelPic.setAsseturl(SavorContants.LocalUrl + result);
			}
			LogUtils.d(TAG, "assetGalley = " + SavorContants.LocalUrl + result);
			// Prepare runs on every result, including failures, with this activity receiving the
			// callbacks.
			new PrepareAsyncTask(mContext, SlidesActivity.this).execute(mModelPic);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SLIDE:
				if (!outSwitch) {
					// The pre-increment moves to the next index before both the pager and the list
					// lookup use it.
					mViewPager.setCurrentItem(++currentPager);
					LogUtils.d(TAG, "currentPager = " + currentPager);
					new CompressAsync().execute(mCheckPicList.get(currentPager));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Serves the pre-built ImageViews; destroyItem leaves them in place, so instantiateItem must
	 * handle views still attached.
	 */
	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mCheckPicList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public ImageView instantiateItem(ViewGroup container, int position) {
			ImageView iv = mPhotoList.get(position);
			// A View can have only one parent and addView throws IllegalStateException otherwise,
			// so it is detached from its old container first.
			ViewGroup vg = (ViewGroup) iv.getParent();
			if (vg != null) {
				vg.removeView(iv);
			}
			// The image is reloaded each time the page is instantiated; the memory and disk caches
			// set in options make repeats cheap.
			displayImage(mPhotoList.get(position), mCheckPicList.get(position));
			container.addView(mPhotoList.get(position), 0);
			return mPhotoList.get(position);
		}
	}

}
