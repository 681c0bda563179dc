/*
 * Holds shared image display options and a thumbnail decoder, and uploads images and videos to a
 * KS3 bucket. Every upload goes through put, which builds a fresh Ks3Client whose signing callback
 * asks the app server, through HubRequestHelper.syncKS3Author, for each signature. uploadImage
 * runs put on a new thread and posts the outcome to the main looper. syncPutImage and syncPutVideo
 * run it on the caller's thread through syncPut, which checks after put returns whether the
 * handler recorded a failure. syncPutVideo extracts and uploads a cover frame before the video
 * itself.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.R;
import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.AuthListener;
import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 图片显示参数、本地缩略图，以及图片、视频上传到 KS3 云存储。
 * 对象存放在 BUCKET 里，访问地址为 http://s3-01.kssws.ks-cdn.com/对象名；
 * 每次上传的签名由服务器的 /upload/v1/genKs3Signature 生成。
 */
public class ImageUtil {

    /** KS3 存储空间 */
    public static final String BUCKET = "s3-01";

    /** 拍照图片的目录，以 "/" 结尾 */
    public static String mFilePath = FileUtils.getTempPath();

    /** 网络图片的显示参数：加载中、无地址、加载失败都显示默认图，内存和磁盘都缓存 */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_img)
            .showImageForEmptyUri(R.drawable.default_img)
            .showImageOnFail(R.drawable.default_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** 缩略图的最长边（px） */
    private static final int THUMBNAIL_SIZE = 240;

    /**
     * 本地图片的缩略图：按比例缩小解码，最长边不小于 THUMBNAIL_SIZE 的最小缩放；文件不能解码时返回 null
     */
    public static Bitmap createImageThumbnail(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass only reads the dimensions into opts; no pixels are decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while halving once more still leaves the longer side at least
        // THUMBNAIL_SIZE. For a 2000x1500 file: 1000, 500 and 250 pass, giving 8, and 125 stops,
        // so the result is about 250 px on its long side. An undecodable file leaves outWidth and
        // outHeight at -1, the loop never runs, and the second decode returns null.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        // The sample is always a power of two, which BitmapFactory applies exactly.
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 在后台上传图片，对象名为 uuid。结果在主线程回调：成功时 onData 收到 {"uuid": 对象名}，
     * 失败时 onFail 收到 KS3 的 HTTP 状态码，连不上时为 "-200"。
     */
    public static void uploadImage(final Context context, final File file, final String uuid,
                                   final HubRequestHelper.OnDataBack<JSONObject> callback) {
        // The handler is bound to the main looper, so the callbacks posted below reach the UI
        // thread whichever thread called uploadImage.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                put(context, uuid, file, "image/jpeg", new UploadHandler() {
                    @Override
                    public void onTaskSuccess(int statesCode, Map<String, String> headers) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = new JSONObject();
                                // The success payload carries the object name passed in, not
                                // anything read from the KS3 response.
                                data.put("uuid", uuid);
                                callback.onData(data);
                            }
                        });
                    }

                    @Override
                    public void onTaskFailure(final int statesCode, Ks3Error error, Map<String, String> headers, String responseBody, Throwable paramThrowable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any status that is not positive is reported as "-200".
                                callback.onFail(statesCode > 0 ? String.valueOf(statesCode) : "-200");
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 在当前线程上传图片，对象名为 name + ".jpg"；失败时抛出 IOException
     */
    public static void syncPutImage(Context context, String name, File file) throws IOException {
        syncPut(context, name + ".jpg", file, "image/jpeg");
    }

    /**
     * 在当前线程上传视频：先取第一帧作封面，对象名为 name + "_c.jpg"（各处视频封面的地址），再传视频，
     * 对象名为 name + ".mp4"；失败时抛出异常
     */
    public static void syncPutVideo(Context context, String name, String path) throws Exception {
        // createSDDir("") makes sure the temp directory exists and returns it; the cover frame is
        // written there under the name name + "_c.jpg".
        File cover = new File(FileUtils.createSDDir(""), name + "_c.jpg");
        FFmpegHelper.getInstance(context).getFirstFrame(path, cover.getPath());
        // The cover goes up first; if that upload fails, the IOException stops the method before
        // the video is sent.
        syncPut(context, name + "_c.jpg", cover, "image/jpeg");
        syncPut(context, name + ".mp4", new File(path), "video/mp4");
    }

    private static void syncPut(Context context, String key, File file, String contentType) throws IOException {
        // A one-element array lets the anonymous handler record a failure that this method reads
        // once put has returned.
        final Ks3Error[] failure = new Ks3Error[1];
        put(context, key, file, contentType, new UploadHandler() {
            @Override
            public void onTaskSuccess(int statesCode, Map<String, String> headers) {
            }

            @Override
            public void onTaskFailure(int statesCode, Ks3Error error, Map<String, String> headers, String responseBody, Throwable paramThrowable) {
                failure[0] = error;
            }
        });
        // Only a recorded Ks3Error is turned into an exception; a success leaves failure[0] null.
        if (failure[0] != null) {
            throw new IOException("upload of " + key + " failed: " + failure[0]);
        }
    }

    /**
     * 上传到 BUCKET/key，请求由服务器签名；回调在当前线程
     */
    private static void put(final Context context, String key, File file, String contentType, PutObjectResponseHandler2 handler) {
        // A new client is built for each upload against the app's own /ks3 endpoint, so no client
        // state is shared between uploads.
        Ks3Client client = new Ks3Client(Constants.makeUri("/ks3"));
        client.setAuthListener(new AuthListener() {
            @Override
            public String onCalculateAuth(String toSign) {
                try {
                    JSONObject result = HubRequestHelper.syncKS3Author(context, toSign);
                    // The server's signature is used only when it answers with code 200; any other
                    // answer, a null result or an exception hands null to the client.
                    if (result != null && result.getIntValue("code") == 200) {
                        return result.getString("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        client.putObject(BUCKET, key, file, contentType, handler);
    }

    /**
     * 上传回调中不关心的部分
     */
    private abstract static class UploadHandler extends PutObjectResponseHandler2 {
        /**
         * These empty overrides let each upload handler implement only onTaskSuccess and
         * onTaskFailure.
         */
        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskFinish() {
        }

        @Override
        public void onTaskCancel() {
        }

        @Override
        public void onTaskProgress(double progress) {
        }
    }
}
