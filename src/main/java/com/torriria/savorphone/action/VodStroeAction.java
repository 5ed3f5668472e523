/*
 * Favourites are kept in one serialized VodStoreListVo at the application's VodStorePath. Each
 * call reads the whole file through FileUtils, works on its map and, for changes, writes the whole
 * object back. Items are matched by getId, so adding an item whose id is already there replaces
 * the stored one.
 */
package com.torriria.savorphone.action;

import android.content.Context;

import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.torriria.savorphone.platformvo.VodStoreListVo;
import com.torriria.savorphone.util.FileUtils;

/**
 * The favourites file, items kept by id.
 */
public class VodStroeAction {

    public static boolean contains(Context context, VodAndTopicItemVo item) {
        VodStoreListVo vo = read(context);
        // When read yields null, the item counts as absent.
        return vo != null && vo.getMap().containsKey(item.getId());
    }

    public static void addItem(Context context, VodAndTopicItemVo item) {
        VodStoreListVo vo = read(context);
        // On the first add, when read yields null, a new empty list is started.
        if (vo == null) {
            vo = new VodStoreListVo();
        }
        vo.getMap().put(item.getId(), item);
        FileUtils.writeObject(context, path(context), vo);
    }

    public static void removeItem(Context context, VodAndTopicItemVo item) {
        VodStoreListVo vo = read(context);
        // The file is written only when remove found the id, so removing an absent item leaves it
        // untouched.
        if (vo != null && vo.getMap().remove(item.getId()) != null) {
            FileUtils.writeObject(context, path(context), vo);
        }
    }

    private static VodStoreListVo read(Context context) {
        return FileUtils.readObject(context, path(context), VodStoreListVo.class);
    }

    private static String path(Context context) {
        // The application context must be a SavorApplication, or this cast throws.
        return ((SavorApplication) context.getApplicationContext()).VodStorePath;
    }
}
