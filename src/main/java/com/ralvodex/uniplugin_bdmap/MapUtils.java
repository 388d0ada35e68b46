/*
 * Static helpers that write a bitmap to a file and empty a file or directory. bitmap2Path returns
 * the absolute path or null and logs the cause of a failure. clearPath reports its outcome to a JS
 * callback as a result flag with a message.
 */
package com.ralvodex.uniplugin_bdmap;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * File helpers for the map components and the location module: saving snapshots and clearing them.
 */
public class MapUtils {
    private static final String TAG = "MapUtils";

    /**
     * 保存图片到 path/name（目录不存在时创建），返回文件路径；写入失败返回null。
     * A name ending in .jpg or .jpeg is saved as JPEG, any other as PNG.
     */
    public static String bitmap2Path(Bitmap bitmap, String path, String name) {
        File dir = new File(path);
        // Creates the directory together with any missing parents; if that fails, null is returned
        // before any file is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "bitmap2Path: cannot create " + path);
            return null;
        }
        File file = new File(dir, name);
        String lower = name.toLowerCase();
        // The extension check ignores case: shot.JPG is saved as JPEG and shot.webp as PNG.
        // Quality 100 matters only for JPEG, because PNG is lossless.
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false return from compress also gives null; try-with-resources closes the stream
            // in every case.
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "bitmap2Path: " + e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 清除路径：path是文件时删除该文件，是目录时删除目录里的全部内容（目录本身保留）。
     * callback gets {result: true|false, msg}.
     */
    public static void clearPath(String path, UniJSCallback callback) {
        JSONObject object = new JSONObject();
        // A null or empty path and a path that does not exist both give result false without
        // touching the disk.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            object.put("result", false);
            object.put("msg", "path does not exist: " + path);
        } else {
            File file = new File(path);
            boolean result = file.isDirectory() ? deleteContents(file) : file.delete();
            object.put("result", result);
            object.put("msg", result ? "cleared: " + path : "could not delete all of: " + path);
        }
        if (callback != null) {
            callback.invoke(object);
        }
    }

    private static boolean deleteContents(File dir) {
        boolean result = true;
        File[] children = dir.listFiles();
        // listFiles gives null when the directory can't be listed, and that counts as a failure.
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subdirectories are emptied first because File.delete removes only empty
                // directories. For a.png and sub/b.png the order is a.png, then b.png, then sub.
                result &= deleteContents(child);
            }
            // &= keeps going after a failure, so as much as possible is deleted and the result is
            // false if any single delete failed.
            result &= child.delete();
        }
        return result;
    }
}
