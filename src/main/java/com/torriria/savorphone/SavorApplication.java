/*
 * Initialises the global ImageLoader once at startup and works out the storage paths other code
 * reads from these public fields. It also holds the current TV session id, which PrepareAsyncTask
 * sets and the play, seek and rotate tasks read.
 */
package com.torriria.savorphone;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class SavorApplication extends Application {
    /** Folder of compressed photo copies, absolute and ending with '/'. */
    public String GalleyPath;
    public String ImageSplash;
    public String VodStorePath;
    /**
     * Stays 0 until a prepare succeeds.
     */
    private int sessionID;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        if (dir == null) {
            dir = getFilesDir();
        }
        File galley = new File(dir, "galley");
        galley.mkdirs();
        GalleyPath = galley.getAbsolutePath() + "/";
        ImageSplash = new File(dir, "splash.jpg").getAbsolutePath();
        // Unlike the gallery and splash paths, favourites are kept in internal storage in every
        // case.
        VodStorePath = new File(getFilesDir(), "vod_store").getAbsolutePath();
    }

    public int getSessionID() {
        return sessionID;
    }

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }
}
