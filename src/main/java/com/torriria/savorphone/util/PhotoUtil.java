/*
 * Reads image rows from the external MediaStore, newest capture date first, and turns each row
 * into a ModelPic that asks for the picture to be prepared for the screen. The beans are stored
 * under keys 0, 1, 2 and so on in the map the caller passes in. getMediaPhoto1 runs its scan on a
 * new thread and takes only JPEG and PNG rows. getMediaPhoto runs on the calling thread, takes
 * every image row, and drops files under 80000 bytes or files missing on disk. Both choose each
 * bean's URL through containts: the gallery copy when one exists, else SavorContants.LocalUrl plus
 * the file path. Both finish by sending INIT_SUCCESS to the handler.
 */
package com.torriria.savorphone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.infovo.ModelPic;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 相册取数据工作类;
 */

public class PhotoUtil {
    private final static String TAG = "PhotoUtil";

    /** 加载成功 */
    public final static int INIT_SUCCESS = 0x000;

    /**
     * Application instance, fetched lazily from the first context that reaches a null check and
     * then shared by every later scan on any thread; it supplies GalleyPath.
     */
    private static SavorApplication app;

    /*
       * 
       *  扫描手机的SD卡上的图片，并存入相应的集合中
       */

    public static void getMediaPhoto1(final Context context, final Handler handler, final LinkedHashMap<Integer, ModelPic> datas){
        // The scan runs on this worker thread, so the caller returns at once, datas is filled from
        // this thread, and completion is signalled only through the handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                String title = "";    //图片的标题

                String filename = ""; //图片的地址
                long size=0;                                 //图片大小
                String[] cols = new String[] {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.SIZE
                };
                //创建一个内容解析者对象
                ContentResolver mContentResolver = context.getContentResolver();

                //获取外存的存储对象
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // The two placeholders are bound to image/jpeg and image/png, so rows of any other
                // MIME type, for example image/gif, are left out of this scan.
                String selection = "mime_type=? or mime_type=?";
                //查询jpeg和png图片，按拍摄时间倒序
                Cursor imagecursor = mContentResolver.query(contentUri, cols, selection, new String[] {"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                //遍历每个位置，并取出图片的路径
                while (imagecursor.moveToNext()) {
                    //图片路径所在列
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    //图片标题所在列
                    int titleColumnIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                    int sizeIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    title = imagecursor.getString(titleColumnIndex);
                    filename = imagecursor.getString(dataColumnIndex);
                    size = imagecursor.getLong(sizeIndex);
                    // Size is only logged here; unlike getMediaPhoto, this scan keeps small
                    // pictures.
                    LogUtils.d(TAG,"size是否小于8w字节= "+(size<80000));
                    ModelPic bean = new ModelPic();
                    bean.setFunction("prepare");
                    bean.setAction("2screen");
                    bean.setAssettype("pic");
                    bean.setAssetname(title);
                    bean.setAssetpath(filename);

                        LogUtils.d(TAG, "是否包含压缩图："+containts(context,title));
                        LogUtils.d(TAG, app.GalleyPath + title + ".jpg");
                        // If GalleyPath holds a file named after the title plus .jpg, that path
                        // becomes the URL; for example, title IMG_1 gives GalleyPath +
                        // "IMG_1.jpg". Otherwise the URL is LocalUrl followed by the DATA path, so
                        // setLocalHttp must run first or the URL starts with the text null.
                        if (containts(context,title)) {

                            if(app == null){
                                app = (SavorApplication)context.getApplicationContext();
                            }
                            bean.setAsseturl(app.GalleyPath + title + ".jpg");
                        } else {
                            bean.setAsseturl(SavorContants.LocalUrl +filename);
                        }
                        // count rises once per row, so keys run from 0 to n-1 in capture-date
                        // order; the map is not cleared first, so entries from an earlier, longer
                        // scan stay above the new last key.
                        datas.put(count,bean);
                        count++;

                }
                // The cursor is closed and every bean is already in datas before the handler is
                // told.
                imagecursor.close();
                // 通知Handler扫描图片完成
                handler.sendEmptyMessage(INIT_SUCCESS);


            }

        }).start();

    }
    /**
     * Runs synchronously on the caller's thread, so on the main thread the query and the per-row
     * file checks hold it until the loop ends.
     */
    public static void getMediaPhoto(final Context context, final Handler handler, final HashMap<Integer, ModelPic> datas) {


                int count = 0;
                String title = "";    //图片的标题

                String filename = ""; //图片的地址
                long size=0;                                 //图片大小
                String[] cols = new String[] {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.SIZE
                };
                //创建一个内容解析者对象
                ContentResolver mContentResolver = context.getContentResolver();

                //获取外存的存储对象
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                //查询所有图片，按拍摄时间倒序
                Cursor imagecursor = mContentResolver.query(contentUri, cols, null, null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                //遍历每个位置，并取出图片的路径
                for (int i = 0; i < imagecursor.getCount(); i++) {
                    imagecursor.moveToPosition(i);
                    //图片路径所在列
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    //图片标题所在列
                    int titleColumnIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                    int sizeIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    title = imagecursor.getString(titleColumnIndex);
                    filename = imagecursor.getString(dataColumnIndex);
                    size = imagecursor.getLong(sizeIndex);
                    LogUtils.d(TAG,"size是否小于8w字节= "+(size<80000));
                    // Rows under 80000 bytes, rows whose file is gone, and rows whose path makes
                    // File throw (for example a null DATA value) are all skipped before a bean is
                    // built; a 79999-byte picture is dropped and an 80000-byte one is kept.
                    try {
                        File file = new File(filename);
                        if(size<80000){
                            LogUtils.d(TAG,"size= "+size);
                            continue;
                        }else if(!file.exists()){
                            continue;
                        }
                    }catch (Exception ex){
                        continue;
                    }
                    ModelPic bean = new ModelPic();
                    bean.setFunction("prepare");
                    bean.setAction("2screen");
                    bean.setAssettype("pic");
                    bean.setAssetname(title);
                    bean.setAssetpath(filename);

                    LogUtils.d(TAG, "是否包含压缩图："+containts(context,title));
                    LogUtils.d(TAG, app.GalleyPath + title + ".jpg");
                    if (containts(context,title)) {

                        if(app == null){
                            app = (SavorApplication)context.getApplicationContext();
                        }
                        bean.setAsseturl(app.GalleyPath + title + ".jpg");
                    } else {
                        bean.setAsseturl(SavorContants.LocalUrl +filename);
                    }
                    // count grows only for kept rows, so keys stay contiguous: if rows 1 and 3 of
                    // five are skipped, rows 0, 2 and 4 land under keys 0, 1 and 2.
                    datas.put(count,bean);
                    count++;
                }
                // 通知Handler扫描图片完成
                handler.sendEmptyMessage(INIT_SUCCESS);
                // Here INIT_SUCCESS has already been sent before the cursor closes, though all
                // beans were put into datas before the send.
                imagecursor.close();


    }

    /**
     * Lazily resolves app, then reports whether GalleyPath + title + ".jpg" exists; both scans
     * call it once for logging and again to choose the URL.
     */
    private static boolean containts(Context context,String title){
        if(app == null){
            app = (SavorApplication)context.getApplicationContext();
        }
        File file = new File(app.GalleyPath + title + ".jpg");
        return file.exists();
    }

}
