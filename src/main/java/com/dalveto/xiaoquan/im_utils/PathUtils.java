/*
 * Builds local paths for chat files under hub/chat on external storage and for photos under
 * hub/chat/picture. Each call creates the directory again, so a caller can write to the returned
 * path at once.
 */
package com.dalveto.xiaoquan.im_utils;

import android.os.Environment;

import java.io.File;

/**
 * 聊天文件的本地路径：聊天中的图片、语音放在 SD 卡的 hub/chat/ 下，拍照图片放在 hub/chat/picture/ 下。
 */
public class PathUtils {

    private static String getChatDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "hub/chat");
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * 聊天文件（以消息 id 或 uuid 命名）的路径
     */
    public static String getChatFilePath(String id) {
        // The id is used unchanged as the file name, so the same message id always maps to the
        // same file.
        return getChatDir() + File.separator + id;
    }

    /**
     * 以当前时间命名的拍照图片路径，如 .../hub/chat/picture/1500000000000.jpg
     */
    public static String getPicturePathByCurrentTime() {
        File dir = new File(getChatDir(), "picture");
        dir.mkdirs();
        return dir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
    }
}
