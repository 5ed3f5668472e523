package com.torriria.savorphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.SavorContants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * 手机本地的HTTP服务（端口8080），电视通过 SavorContants.LocalUrl + 文件绝对路径 获取手机上的图片和视频
 */
public class LocalFtpService extends Service {
	private static final String TAG = "LocalFtpService";
	private NanoHTTPD mServer;

	@Override
	public void onCreate() {
		super.onCreate();
		// bound to the phone's Wi-Fi address that SplashActivity has set by the time the service starts
		mServer = new NanoHTTPD(SavorContants.LocalIp, 8080) {
			@Override
			public Response serve(IHTTPSession session) {
				// the uri arrives percent-decoded, so it is the file's absolute path
				File file = new File(session.getUri());
				try {
					if (file.isFile()) {
						return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
								new FileInputStream(file), file.length());
					}
				} catch (IOException e) {
					LogUtils.e(TAG, "读取失败：" + file);
				}
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
			}
		};
		try {
			mServer.start();
		} catch (IOException e) {
			LogUtils.e(TAG, "本地服务启动失败：" + e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mServer.stop();
		super.onDestroy();
	}
}
