package com.torriria.savorphone.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压文件用到的工具类
 */
public class UnzipFromAssets {

    /**
     * 解压缩功能. 将ZIP文件解压到指定的目录
     * 
     * @throws java.io.IOException
     * 
     */
    public static void unZip(Context context, String zipName, String unZippedPath, boolean isReWrite) throws IOException {
        // zipName is a path inside the app's assets, opened through AssetManager, not a file on
        // disk.
        File unzippedDirFile = new File(unZippedPath);

        // 创建解压目标目录
        if (!unzippedDirFile.exists()) {
            unzippedDirFile.mkdirs();
        }
        // 打开压缩文件
        AssetManager assetMangaer = context.getAssets();
        InputStream inputStream = assetMangaer.open(zipName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        // 读取一个进入点
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // 使用1Mbuffer
        byte[] buffer = new byte[1024 * 1024];
        // 如果进入点为空说明已经遍历完所有压缩包中文件和目录
        while (zipEntry != null) {
            // 如果是一个目录
            if (zipEntry.isDirectory()) {

                // mkdirs also creates parent folders that have no entry of their own.
                File file = new File(unZippedPath + File.separator + zipEntry.getName());
                // 强制覆盖或目录不存在时创建目录
                if (isReWrite) {
                    // mkdirs on an existing directory just returns false, so both branches end in
                    // the same state.
                    file.mkdirs();
                } else {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }

            } else {// 如果是文件
                File file = new File(unZippedPath + File.separator + zipEntry.getName());
                // 强制覆盖或文件不存在时写入，否则跳过
                if (isReWrite || !file.exists()) {
                    // The parent folder may have no entry of its own, so it is made here.
                    file.getParentFile().mkdirs();
                    file.createNewFile();

                    // 将压缩文件内容写入到这个文件中
                    FileOutputStream fos = new FileOutputStream(file);
                    int count;
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry.
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    // 关闭文件输出流
                    fos.close();
                }
            }
            // 定位到下一个文件入口
            zipEntry = zipInputStream.getNextEntry();
        }
        // Closing the ZipInputStream also closes the asset stream beneath it.
        zipInputStream.close();
    }


}
