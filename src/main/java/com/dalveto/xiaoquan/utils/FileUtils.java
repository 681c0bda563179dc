/*
 * Builds the two app directory paths under the external storage root, checks and creates entries
 * under the temp directory, decodes an image file, and resolves a content Uri to a file path
 * through the media store's DATA column. Every member is static and keeps no state; the paths are
 * rebuilt on each call and end with "/", so callers append names directly.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 本地文件目录与文件工具。临时图片放在 SD 卡的 hub/tempImage/ 下，图片缓存放在 hub/cache/ 下。
 */
public class FileUtils {

    /**
     * 拍照、裁剪等临时图片的目录，以 "/" 结尾
     */
    public static String getTempPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/hub/tempImage/";
    }

    /**
     * 图片缓存目录，以 "/" 结尾
     */
    public static String getCachePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/hub/cache/";
    }

    /**
     * 临时目录下的文件（或目录）是否存在；传 "" 时判断临时目录本身
     */
    public static boolean isFileExist(String fileName) {
        return new File(getTempPath() + fileName).exists();
    }

    /**
     * 在临时目录下建目录；传 "" 时建临时目录本身
     */
    public static File createSDDir(String dirName) {
        File dir = new File(getTempPath() + dirName);
        // The mkdirs result is not checked, so the same File comes back whether the directory was
        // just made, already existed or could not be made.
        dir.mkdirs();
        return dir;
    }

    /**
     * 从文件路径解码图片，文件不存在或不是图片时返回 null
     */
    public static Bitmap getBitmapFormSrc(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 查询媒体库中 uri 对应文件的绝对路径，查不到时返回 null
     */
    public static String queryAbsolutePath(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                // An empty result leaves moveToFirst false and path null.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } finally {
                // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
                // because the provider has no such column.
                cursor.close();
            }
        }
        return path;
    }
}
