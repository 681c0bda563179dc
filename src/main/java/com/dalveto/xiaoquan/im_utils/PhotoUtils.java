/*
 * Wraps Universal Image Loader to show avatars and chat images, saves a shown image to the public
 * Pictures/hub folder, and shrinks a picture file into a JPEG. The two display option sets differ
 * in their placeholder and in whether EXIF orientation is applied; both cache in memory and on
 * disk. compressImage decodes the file twice: first only its bounds, to choose a power-of-two
 * sample size, then its pixels at that size.
 */
package com.dalveto.xiaoquan.im_utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalveto.xiaoquan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 聊天中的头像、图片显示与图片压缩
 */
public class PhotoUtils {

    /** 压缩后图片的最长边（px） */
    private static final int MAX_SIZE = 1280;
    /** 压缩后 JPEG 的质量 */
    private static final int QUALITY = 80;

    /**
     * The default member head is shown while loading, for a null or empty URL, and when loading
     * fails.
     */
    private static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_member_head)
            .showImageForEmptyUri(R.mipmap.default_member_head)
            .showImageOnFail(R.mipmap.default_member_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * considerExifParams lets the loader turn camera photos upright by their EXIF orientation.
     */
    private static final DisplayImageOptions thumbnailOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_img)
            .showImageForEmptyUri(R.drawable.default_img)
            .showImageOnFail(R.drawable.default_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * 显示头像，没有或加载失败时显示默认头像
     */
    public static void displayAvatarImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
    }

    /**
     * 显示聊天图片；url 可以是网络地址，也可以是本机文件路径（自己发出的图片）
     */
    public static void displayThumbnails(ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(url, imageView, thumbnailOptions);
    }

    /**
     * 把 imageView 正在显示的图片以 JPEG 存到相册目录 Pictures/hub 下，并提示结果
     */
    public static void saveImageToGallery(Context context, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Anything but a BitmapDrawable that holds a bitmap, such as an empty view, is refused
        // with a toast.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            Toast.makeText(context, "图片还没有加载完成", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "hub");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // The bitmap is written at full quality 100, unlike the QUALITY used by compressImage.
        try (OutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.e("saveImageToGallery", e);
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 通知媒体库，相册里可以看到
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, "已保存到 " + file.getPath(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 把 srcPath 的图片缩小到最长边不超过 MAX_SIZE，以 JPEG 写到 destPath，原图不变。
     * 原图不能解码或写不了时，destPath 不会生成。
     */
    public static void compressImage(String srcPath, String destPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int sample = 1;
        // The sample size doubles until the longest side fits. For a 4000x3000 image: 4000/1 and
        // 4000/2 exceed 1280, 4000/4 = 1000 fits, so sample 4 decodes about 1000x750. A zero or
        // negative size ends the loop at sample 1.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(destPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            Logger.e("compressImage", e);
        } finally {
            // recycle runs in finally, so the pixel memory is freed whether or not the write
            // succeeded.
            bitmap.recycle();
        }
    }
}
