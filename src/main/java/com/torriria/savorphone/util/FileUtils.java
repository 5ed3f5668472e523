/*
 * Saves and loads one Serializable object per file path with Java object streams. readObject and
 * writeObject pair up on the same path. Both catch every exception, print its stack trace, and
 * report failure as null or false instead of throwing.
 */
package com.torriria.savorphone.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Objects kept in files by Java serialization.
 */
public class FileUtils {

    /**
     * Returns null when there is no file or it cannot be read as clazz.
     */
    public static <T> T readObject(Context context, String path, Class<T> clazz) {
        if (!new File(path).exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                // If the stored object has another type, cast throws ClassCastException, which the
                // catch below turns into null.
                return clazz.cast(in.readObject());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeObject(Context context, String path, Serializable object) {
        try {
            // FileOutputStream truncates an existing file, so each write replaces the previous
            // object rather than appending.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
