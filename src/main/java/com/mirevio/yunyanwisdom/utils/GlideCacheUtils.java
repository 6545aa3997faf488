package com.mirevio.yunyanwisdom.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

/**
 * Glide 磁盘缓存的大小与清理
 */
public class GlideCacheUtils {

    private static final GlideCacheUtils sInstance = new GlideCacheUtils();

    public static GlideCacheUtils getInstance() {
        return sInstance;
    }

    /**
     * 缓存大小，如 "1.2MB"
     */
    public String getCacheSize(Context context) {
        return formatSize(folderSize(Glide.getPhotoCacheDir(context)));
    }

    /**
     * 清除内存与磁盘缓存，返回时磁盘缓存已清空
     */
    public void clearImageAllCache(final Context context) {
        Glide.get(context).clearMemory();
        // Glide only clears the disk cache off the main thread; wait for it so the size read next
        // is already the new one.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += folderSize(f);
            }
        }
        return size;
    }

    private String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int i = -1;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[i]);
    }
}
