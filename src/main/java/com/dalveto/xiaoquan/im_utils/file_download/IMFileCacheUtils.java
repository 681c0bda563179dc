/*
 * Holds one cache subdirectory path. initStorageDirectory sets it and getStorageDirectory reads it
 * back; the getter returns null until an init call has succeeded.
 */
package com.dalveto.xiaoquan.im_utils.file_download;

import android.content.Context;

import java.io.File;

/**
 * 下载文件的本地缓存目录（应用缓存目录下的 hub/子目录名）。
 */
public class IMFileCacheUtils {

    private String mStorageDirectory;

    /**
     * 建立缓存目录，如 initStorageDirectory(context, "Expression") 得到 .../cache/hub/Expression
     */
    public void initStorageDirectory(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), "hub" + File.separator + dirName);
        // An existing directory is reused. A failed mkdirs leaves any earlier path unchanged.
        if (dir.isDirectory() || dir.mkdirs()) {
            mStorageDirectory = dir.getAbsolutePath();
        }
    }

    /**
     * @return 缓存目录，目录没有建成时返回 null
     */
    public String getStorageDirectory() {
        return mStorageDirectory;
    }
}
