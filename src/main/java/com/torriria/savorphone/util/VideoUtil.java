/*
 * Lists the device's external videos through MediaStore, newest first by date taken, and skips
 * rows whose file is missing on disk. getVideo turns each kept row into a ModelVideo in the
 * caller's map, with its cover path taken from getThunmb, then posts INIT_SUCCESS to the given
 * handler. checkVideos walks the same rows and, through checkThumbnail, gathers the IDs that have
 * no thumbnail row in the static list. If it gathered any, it hands them to
 * CreateVideoThumbnailsService and resets the list to null.
 */
package com.torriria.savorphone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.torriria.savorphone.infovo.ModelVideo;
import com.torriria.savorphone.service.CreateVideoThumbnailsService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoUtil {

	private static String TAG = "VideoUtil";
	
	public final static int INIT_SUCCESS = 0;
	
	/**
	 * Shared by checkThumbnail, which creates it on the first missing thumbnail, and checkVideos,
	 * which sends and drops it, so it holds only one run's IDs.
	 */
	private static ArrayList<String> arrayList =null;
	
	/**
	 * The map is not cleared first: keys start at 0, so older entries under those keys are
	 * overwritten. The handler message is sent only after the cursor is closed.
	 */
	@SuppressLint("UseSparseArrays")
	public static void getVideo(Context cxt, Handler phandler,HashMap<Integer, ModelVideo> datas){

			String[] thumColumns = new String[] {MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA,MediaStore.Video.Media.TITLE,MediaStore.Video.Media.DURATION};//需要查询的列  
	        Cursor thumCursor = cxt.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, thumColumns,null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");//查询条件为空，查询所有   
	        // Counts only kept rows, so keys stay contiguous. If row 1 of rows 0 to 2 has a
	        // missing file, the keys are 0 and 1.
	        int i=0;
	        for(int j =0;j<thumCursor.getCount();j++){
	        	
	        	thumCursor.moveToPosition(j); //设置位置 
	    		// The Images constant names the same shared data column, so this is the video
	    		// file's absolute path.
	    		int video_path_columnIndex = thumCursor.getColumnIndex(MediaStore.Images.Media.DATA);//  获取绝对路径
	    		
	    		int column_index_title = thumCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);//  获取名字
	    		int column_index_id = thumCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);//  获取ID
	    		int column_index_time = thumCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);//  获取时长
	    		
	    		String video_tile = thumCursor.getString(column_index_title);
	    		String video_path_name = thumCursor.getString(video_path_columnIndex); //全路径
	    		String video_id = thumCursor.getString(column_index_id);
	    		long video_time = thumCursor.getLong(column_index_time);
	    		
	    		// A null path makes new File throw, and the catch skips that row just like a
	    		// missing file.
	    		try {
	    			File f = new File(video_path_name);
	    			if (!f.exists()) {
	    				LogUtils.d(TAG, "视频"+video_id+"不存在："+video_path_name);
						continue;
					}
				} catch (Exception e) {
					continue;
				}
	    		
	    		ModelVideo video = new ModelVideo();
	    		video.setFunction("prepare");
	    		video.setAction("2screen");
	    		video.setAssettype("video");
	    		video.setAssetname(video_tile);
	    		video.setAssetpath("file:/"+thumCursor.getString(video_path_columnIndex));
	    		// Only spaces are encoded: "/sdcard/My Clip.mp4" becomes LocalUrl plus
	    		// "/sdcard/My%20Clip.mp4".
	    		video.setAsseturl(SavorContants.LocalUrl+thumCursor.getString(video_path_columnIndex).replaceAll(" ", "%20"));
	    		// Runs one thumbnail query per video, outside the try, so a non-numeric ID throws
	    		// out of getVideo.
	    		video.setAssetcover(getThunmb(video_id,video_path_name, cxt));
	    		video.setAssetlength(video_time);
	    		video.setPlay(1);
	    		datas.put(i, video);
	    		i++;
			}
	        
	        LogUtils.d(TAG, "datas.size() = " + datas.size());
	        thumCursor.close();
	        
	        phandler.sendEmptyMessage(INIT_SUCCESS);
	}
	
	/**
	 * Returns "" when there is no thumbnail row, when the first row's VIDEO_ID differs, or when
	 * the thumbnail file is absent. Only the first row is read, and videoid must parse as an int.
	 */
	@SuppressLint("UseSparseArrays")
	public static String getThunmb(String videoid,String path,Context ctx){
		String path_cover = "";
		LogUtils.d(TAG, "查找视频" + videoid + "的缩略图\n该视频位于：" + path);
		String[] thumbColums = new String[] {  
				MediaStore.Video.Thumbnails.VIDEO_ID,MediaStore.Video.Thumbnails.DATA };  
		//查询视频ID等于当前视频ID的缩略图  
		Cursor thumbCursor = ctx.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,thumbColums,MediaStore.Video.Thumbnails.VIDEO_ID+ "=" + Integer.parseInt(videoid), null, null); 
		
		if(thumbCursor.moveToFirst()){
			int thumbid_columnIndex = thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.VIDEO_ID);
			String getvideoid = thumbCursor.getString(thumbid_columnIndex);
			// Compares as strings, so the stored ID must match the caller's text exactly.
			if (!getvideoid.equals(videoid)) {
				thumbCursor.close();
				return path_cover;
			}
			
			int thumbpath_columnIndex = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA); 
			String thumb_path = thumbCursor.getString(thumbpath_columnIndex);
			try {
				File file = new File(thumb_path);
				if (file.exists()) {
					path_cover = "file:/"+thumbCursor.getString(thumbpath_columnIndex);
				}
			} catch (Exception e) {
				
			}
			thumbCursor.close();
			return path_cover;
		}
		thumbCursor.close();
		
		return path_cover;
    }
	
	/**
	 * Reads only ID and path, builds no models, and serves only to find videos lacking a thumbnail
	 * row.
	 */
	public static void checkVideos(Context context){
		String[] thumColumns = new String[] {MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA};//需要查询的列  
        Cursor thumCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, thumColumns,null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");//查询条件为空，查询所有   
        
        for(int j = 0; j < thumCursor.getCount(); j++){
        	
        	thumCursor.moveToPosition(j); //设置位置 
    		int video_path_columnIndex = thumCursor.getColumnIndex(MediaStore.Images.Media.DATA);// 　获取绝对路径
    		int column_index_id = thumCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);// 　获取ID
    		String absolutePath = thumCursor.getString(video_path_columnIndex); //全路径
    		String videoId = thumCursor.getString(column_index_id);
    		
    		try {
    			File f = new File(absolutePath);
    			if (!f.exists()) {
					continue;
				}
			} catch (Exception e) {
				continue;
			}
    		
    		LogUtils.d(TAG, "视频ID = " + videoId);
    		
    		checkThumbnail(videoId, absolutePath, context);
    	}
        
        // The service starts only when at least one ID was gathered. It reads them from the
        // "orgids" extra.
        if(arrayList != null && arrayList.size() > 0) {
        	Intent createIntent=new Intent(context, CreateVideoThumbnailsService.class);
			createIntent.putStringArrayListExtra("orgids", arrayList);
			context.startService(createIntent);
			arrayList.clear();
			arrayList = null;
		}
        
        thumCursor.close();
	}
	
	/**
	 * Any failure, including a non-numeric ID, is caught and printed, so one bad row does not stop
	 * checkVideos, and the finally block always closes the cursor. Unlike getThunmb, this counts a
	 * thumbnail row as present without checking its file on disk.
	 */
	private static void checkThumbnail(String videoid,String path,Context ctx) {
		Cursor thumbCursor = null;
		try {
			String[] thumbColums = new String[] { 
					MediaStore.Video.Thumbnails.VIDEO_ID,
					MediaStore.Video.Thumbnails.DATA };  
			// 查询视频ID等于当前视频ID的缩略图  
			thumbCursor = ctx.getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					thumbColums,
					MediaStore.Video.Thumbnails.VIDEO_ID + "="
							+ Integer.parseInt(videoid), null, null);
			
			if(thumbCursor.moveToFirst()) {
				int thumbpath_columnIndex = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
				int thumbid_columnIndex = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID); 
				
				String id = thumbCursor.getString(thumbid_columnIndex);
				String filename = thumbCursor.getString(thumbpath_columnIndex);
				
				LogUtils.d(TAG, "id=" + id + "\nfilename = " + filename);
			} else {
				LogUtils.d(TAG, "缩略图不存在:" + videoid);
				// Created lazily, so the field stays null when every video already has a
				// thumbnail.
				if(arrayList == null) {
					arrayList = new ArrayList<String>();
				}
				arrayList.add(videoid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(thumbCursor != null) {
				thumbCursor.close();
			}
		}
	}
	
}
