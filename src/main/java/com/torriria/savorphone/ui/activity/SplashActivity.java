/*
 * Shows the launch screen and then opens GuideActivity on first run or MainActivity otherwise.
 * onCreate starts the local FTP service, checks videos, enables push and update checks, and starts
 * two conditions in parallel: a 5-second animation timer that sets animOver, and server discovery
 * that sets dataOver. Discovery runs on a background thread. It joins a multicast group, sends a
 * greeting several times and waits on a UDP socket for a reply, which it stores as the server
 * host. A CountDownTimer closes the socket if no reply arrives. Every WAKE_UP message re-checks
 * both flags, and the screen leaves as soon as they allow it.
 */
package com.torriria.savorphone.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torriria.savorphone.R;
import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.service.LocalFtpService;
import com.torriria.savorphone.ui.BaseActivity;
import com.torriria.savorphone.util.HttpUtils;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.util.VideoUtil;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 文件名：SplashActivity.java
 * 功能：启动闪屏页面
 */
public class SplashActivity extends BaseActivity {
	private Context mContext;
	private SavorApplication mApp;
	/**
	 * Message codes for mHandler; ANIMATE_START and ANIMATE_OVER are deliberately not in numeric
	 * order.
	 */
	private final int SWITCH2HOME = 1;
	private final int FIRST_START = 2;
	private final int WAKE_UP = 3;
	private final int ANIMATE_START = 5;
	private final int ANIMATE_OVER = 4;
	/**
	 * Set on the main thread after the 5-second animation delay.
	 */
	private boolean animOver = false;
	/**
	 * Set by the discovery thread whether discovery succeeded or failed.
	 */
	private boolean dataOver = false;
	private long mLMRemote;
	private MulticastSocket multicastSocket;
	private DatagramSocket mGetSocket;
	private WifiManager.MulticastLock multicastLock;
	private Thread mMulticastThread;
	private String sendMsg = "Hello from Demo APP.";
	/**
	 * Used both as the number of multicast sends and as the reply wait in seconds (times*1000 =
	 * 5000 ms).
	 */
	private int times = 5;
	/**
	 * Set either by a received reply or by the timer giving up, so only one of them sends WAKE_UP.
	 */
	private boolean msgReceived = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Once a screen has been opened, or the user has left, later wake-ups open nothing.
			if (isFinishing()) return;
			switch (msg.what) {
			case SWITCH2HOME:
				// 跳转到MainActivity中页面
				Intent homeIntent = new Intent(mContext,
						MainActivity.class);
				startActivity(homeIntent);
				finish();
				break;
			case FIRST_START:
				// 跳转到GuideActivity中页面
				Intent guideIntent = new Intent(mContext,
						GuideActivity.class);
				startActivity(guideIntent);
				finish();
				break;
			case WAKE_UP:
				// Before discovery ends, the screen leaves only when there is no network; with a
				// network it waits for dataOver.
				if (animOver && !dataOver) {
					if (!ConnectRest.hasNetWork(mContext)) {
						if (getPrefsManager().isFirstTime()) {
							mHandler.sendEmptyMessage(FIRST_START);
						} else {
							mHandler.sendEmptyMessage(SWITCH2HOME);
						}
					}
				} else if (animOver && dataOver) {
					if (getPrefsManager().isFirstTime()) {
						mHandler.sendEmptyMessage(FIRST_START);
					} else {
						mHandler.sendEmptyMessage(SWITCH2HOME);
					}
				}
				break;
			case ANIMATE_START:
				// Only reached through initViews; onCreate schedules ANIMATE_OVER directly
				// instead.
				mHandler.sendEmptyMessageDelayed(ANIMATE_OVER, 5000);
				break;
			case ANIMATE_OVER:
				animOver = true;
				LogUtils.d(TAG, "animOver = " + animOver);
				mHandler.sendEmptyMessage(WAKE_UP);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mApp =  (SavorApplication) getApplicationContext();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		setContentView(R.layout.activity_splash);
		UmengUpdateAgent.update(this);
		// 启动本地服务
		startServer();
		check();
		startMulticast();
		// The animation delay starts here, so ANIMATE_OVER fires 5 seconds after onCreate.
		mHandler.sendEmptyMessageDelayed(ANIMATE_OVER, 5000);
	}

	private void startServer(){
		Intent intent = new Intent(this, LocalFtpService.class);
		startService(intent);
	}
	
	private void check(){
		VideoUtil.checkVideos(mContext);
	}

	private void initImageOptions(){

		new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	/**
	 * 开始动画计时
	 */
	private void initViews() {
		mHandler.sendEmptyMessageDelayed(ANIMATE_START, 0);
	}
	
	private void startMulticast(){
		if(!ConnectRest.hasNetWork(mContext)){
			// This WAKE_UP does nothing while animOver is false; the one sent by ANIMATE_OVER
			// later takes the no-network branch.
			mHandler.sendEmptyMessage(WAKE_UP);
		}else{
			final WifiManager mWifiManger = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifiManger.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress(); 
			SavorContants.setLocalHttp(intToIp(ipAddress));
			LogUtils.d(TAG, "\u624b\u673aIP:" + SavorContants.LocalUrl);
			
			mMulticastThread = new Thread() {
				public void run() {
					try {
						registerMulticast(mWifiManger);
					} catch (Exception e) {
						if(e instanceof BindException){
							LogUtils.d(TAG, "\u6355\u83b7BindException");
						}
						e.printStackTrace();
					}finally{
						// Runs even when discovery throws, so a failed discovery never holds the
						// splash screen open.
						dataOver = true;
						LogUtils.d(TAG, "dataOver = " + dataOver);
						mHandler.sendEmptyMessage(WAKE_UP);
					}
				};
			};
			mMulticastThread.start();
		}
	}
	
	private void registerMulticast(WifiManager mWifiManger) throws Exception{
		// Lets Wi-Fi receive multicast packets; onDestroy releases it.
		multicastLock = mWifiManger.createMulticastLock("createMulticastLock:");
		multicastLock.acquire();
		// 创建多点广播套接字并将其绑定到指定端口
		multicastSocket = new MulticastSocket(SavorContants.PLATFORM_PORT);
		// InetAddress corresponding to the multicast IP address
		// 加入多点广播并指定多点广播的地址
		InetAddress address = InetAddress.getByName(SavorContants.PLATFORM_IP);
		multicastSocket.joinGroup(address);
		// To send a message, set up a DatagramPacket and send it out the
		// multicast socket.
		byte[] sendbuf = sendMsg.getBytes("utf-8");
		DatagramPacket packet = new DatagramPacket(sendbuf, sendbuf.length,
				address, SavorContants.PLATFORM_PORT);
		// 循环发送广播，已收到回复则直接返回
		for (int i = 0; i < times; i++) {
			// All sends happen before any receive, so this only stops the loop if msgReceived was
			// set earlier.
			if(msgReceived)return;
			multicastSocket.send(packet);
			LogUtils.d(TAG, "send");
		}
		InetAddress localAddress = InetAddress.getByName(SavorContants.LocalIp);
		// 绑定本机地址，接收服务端回复
		mGetSocket = new DatagramSocket(SavorContants.LOCAL_PORT, localAddress);
		byte[] inbuf = new byte[1024];
		DatagramPacket inpacket = new DatagramPacket(inbuf, inbuf.length);
		LogUtils.d(TAG, "timer.start()");
		timer.start();
		// Blocks until a reply arrives; the timer's onFinish closes the socket, which ends this
		// call with an exception caught in the thread.
		mGetSocket.receive(inpacket);
		// Only the received length is decoded, not the whole 1024-byte buffer.
		String msg = new String(inbuf, 0, inpacket.getLength(), "utf-8");
		LogUtils.d(TAG, "---------------->receiveMsg = " + msg);
		if (!TextUtils.isEmpty(msg)) {
			timer.cancel();
			SavorContants.setServerHost(msg);
			msgReceived = true;
			mHandler.sendEmptyMessage(WAKE_UP);
			mGetSocket.close();
		}
	}
	
	private String intToIp(int ip) {
	    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." +
	            ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	/**
	 * Runs for 5000 ms in total; the one-second ticks only log.
	 */
	CountDownTimer timer = new CountDownTimer(times*1000,1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			LogUtils.d(TAG, "onTick");
		}
		
		@Override
		public void onFinish() {
			if(!msgReceived){
				mGetSocket.close();
				msgReceived = true;
				mHandler.sendEmptyMessage(WAKE_UP);
			}
		}
	};
	
	private class DownLoadBookHandler extends FileAsyncHttpResponseHandler {

		public DownLoadBookHandler(File file) {
			super(file);
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2, File file) {
			LogUtils.e(TAG, "\u4e0b\u8f7d\u5931\u8d25");
		}

		@Override
		public void onProgress(int progress, int max) {
			super.onProgress(progress, max);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, File file) {
			LogUtils.e(TAG, "\u4e0b\u8f7d\u5b8c\u6bd5:" + file.getPath());
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the socket and lock acquired in registerMulticast, if it got that far.
		if(multicastSocket != null) multicastSocket.close();
		if(multicastLock != null) multicastLock.release();
	}
	
	/**
	 * 解析时间戳
	 * @param date_str
	 * @param format
	 * @return
	 */
	public long date2TimeStamp(String date_str,String format){
		// Returns milliseconds since the epoch, or 0 when parsing fails.
		long ret = 0;
		try{
			SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.US);
			LogUtils.d(TAG, "sdf.parse(date_str) = " +  sdf.parse(date_str));
			String time_stamp = String.valueOf(sdf.parse(date_str).getTime());
			if(!TextUtils.isEmpty(time_stamp)){
				ret = Long.parseLong(time_stamp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 下载开机图
	 *
	 */
	private class SplashDownload extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any existing file is deleted and an empty one created before the download writes
				// into it.
				File file = new File(mApp.ImageSplash);
				File fileFolder = new File(file.getParent());
				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}
				
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				String url = "http://www.vendor.example/download/mobile/mobilenew/cover.jpg";
				HttpUtils.download(url, file, new DownLoadBookHandler(file));
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LogUtils.d(TAG, "\u4e0b\u8f7d\u5b8c\u6210\uff1a" + mLMRemote);
			// Stores mLMRemote under "splash_last_modified" in the "savor_global" preferences once
			// the task finishes.
			getPrefsManager().setLongValue(getPrefsManager().getPrefs("savor_global"), 
					"splash_last_modified", mLMRemote);
		}
	}
	
}
