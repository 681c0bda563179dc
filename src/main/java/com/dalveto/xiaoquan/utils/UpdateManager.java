/*
 * Downloads one URL behind a horizontal progress dialog. It then either opens the system installer
 * on the saved package, or keeps an image or video under the public Pictures/hub directory and
 * asks the media scanner to index it. Both entry points choose a target file and hand it to
 * download, which shows the dialog, runs save on a new thread and posts the outcome to the main
 * looper. The dialog also serves as the cancel signal: save stops once the dialog is no longer
 * showing, and the result handler then skips both the completion action and the failure toast.
 */
package com.dalveto.xiaoquan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 带进度框的下载：新版本安装包（下载完成后打开安装），或图片、视频（保存到相册目录 Pictures/hub）。
 */
public class UpdateManager {

    private final Context mContext;
    private final String mTitle;
    private final String mUrl;
    private final String mVersion;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param title   进度框标题
     * @param url     安装包地址
     * @param version 新版本号，可为 null
     */
    public UpdateManager(Context context, String title, String url, String version) {
        mContext = context;
        mTitle = title;
        mUrl = url;
        mVersion = version;
    }

    /**
     * 下载图片或视频用
     */
    public UpdateManager(Context context, String url) {
        this(context, "下载", url, null);
    }

    /**
     * 下载新版本安装包，完成后打开安装界面
     *
     * @param cancelable false 时（强制升级）进度框不能取消
     */
    public void showDownloadDialog(boolean cancelable) {
        // With a version V the package is saved as client_V.apk; without one it takes the URL's
        // last path segment.
        String name = mVersion == null ? fileName(mUrl) : "client_" + mVersion + ".apk";
        final File apk = new File(FileUtils.getCachePath(), name);
        // The dialog title gets the version appended after a space when one is given.
        download(mTitle + (mVersion == null ? "" : " " + mVersion), apk, cancelable, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 下载图片（或视频）保存到相册目录，完成后提示保存位置
     */
    public void showDownloadImageDialog() {
        // The file goes to the shared Pictures/hub directory rather than the app's cache path.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "hub");
        final File file = new File(dir, fileName(mUrl));
        download(mTitle, file, true, new Runnable() {
            @Override
            public void run() {
                // 通知媒体库，相册里可以看到
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                Toast.makeText(mContext, "已保存到 " + file.getPath(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 在后台线程下载 mUrl 到 target，显示进度；成功后在主线程执行 onDone，失败时提示
     */
    private void download(String title, final File target, boolean cancelable, final Runnable onDone) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        // Touching outside never closes the dialog, so only the back key can cancel, and only when
        // cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    save(target, dialog);
                    ok = true;
                } catch (IOException e) {
                    // A partly written file from a failed or cancelled download is removed.
                    target.delete();
                }
                final boolean success = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog the user cancelled is no longer showing, so neither onDone nor
                        // the failure toast runs.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            if (success) {
                                onDone.run();
                            } else {
                                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void save(File target, final ProgressDialog dialog) throws IOException {
        // Creates Pictures/hub or the cache directory on first use; the mkdirs result is not
        // checked.
        target.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(30 * 1000);
        try {
            // Any status other than 200, redirects included, fails the download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length; progress is then never
            // posted and the bar stays at 0.
            final int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int read = 0;
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    // 进度框被取消则停止下载
                    if (!dialog.isShowing()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buf, 0, n);
                    read += n;
                    if (length > 0) {
                        // The long product avoids int overflow on large files: 25,000,000 bytes
                        // read of 50,000,000 gives 2,500,000,000, past the int range, and 50 once
                        // divided.
                        final int progress = (int) (read * 100L / length);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setProgress(progress);
                            }
                        });
                    }
                }
            }
        } finally {
            // disconnect runs after success, a failed status or a cancel alike.
            connection.disconnect();
        }
    }

    /**
     * 地址最后一段作文件名（去掉 ? 之后的参数）
     */
    private static String fileName(String url) {
        // getLastPathSegment drops the query and returns the decoded segment, which can still hold
        // "/". getName keeps what follows the last "/", and an empty, "." or ".." result is
        // replaced by the current time in milliseconds.
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null) {
            path = new File(path).getName();
        }
        return path == null || path.isEmpty() || path.equals(".") || path.equals("..")
                ? String.valueOf(System.currentTimeMillis()) : path;
    }
}
