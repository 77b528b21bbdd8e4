/*
 * Reports and clears Glide's image cache. getCacheSize recursively sums file sizes under Glide's
 * default disk cache folder inside the app cache directory and formats the total.
 * clearImageAllCache clears the memory cache on the calling thread and the disk cache on a new
 * thread.
 */
package com.quaratra.wawaji.utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.quaratra.wawaji.App;

import java.io.File;

public class GlideCatchUtil {

    private static GlideCatchUtil sInstance;

    public static GlideCatchUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GlideCatchUtil();
        }
        return sInstance;
    }

    public String getCacheSize() {
        double size = getFolderSize(new File(App.getInstance().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR));
        String[] units = {"Byte", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until the value drops below 1024 or reaches GB. For example, 5767168
        // bytes becomes 5632 KB and then 5.5 MB, formatted as "5.5MB"; an empty cache gives
        // "0.0Byte".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return Math.round(size * 10) / 10.0 + units[i];
    }

    private long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a missing folder or a plain file, which counts as zero bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    public void clearImageAllCache() {
        Glide.get(App.getInstance()).clearMemory();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
        // split.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(App.getInstance()).clearDiskCache();
            }
        }).start();
    }
}
