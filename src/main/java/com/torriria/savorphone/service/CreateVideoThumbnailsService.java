/*
 * On its worker thread, asks MediaStore for the mini thumbnail of each video id in the "orgids"
 * extra, which has the system create the thumbnail when it is missing. An id that fails is logged,
 * and the loop goes on.
 */
package com.torriria.savorphone.service;

import android.app.IntentService;
import android.content.Intent;
import android.provider.MediaStore;

import com.torriria.savorphone.util.LogUtils;

/**
 * 为缺少缩略图的视频生成缩略图，视频ID由 VideoUtil.checkVideos 通过 "orgids" 传入
 */
public class CreateVideoThumbnailsService extends IntentService {
	private static final String TAG = "CreateVideoThumbnailsService";

	public CreateVideoThumbnailsService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		for (String id : intent.getStringArrayListExtra("orgids")) {
			try {
				// The returned Bitmap is discarded; only the creation matters. A non-numeric id
				// fails in parseLong and is caught by the same handler.
				MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), Long.parseLong(id),
						MediaStore.Video.Thumbnails.MINI_KIND, null);
			} catch (Exception e) {
				LogUtils.e(TAG, "生成缩略图失败:" + id);
			}
		}
	}
}
