/*
 * Downloads a URL on a background pool into a sibling file whose name is localPath with ".temp"
 * appended, and renames that file to localPath only after the stream has been fully copied.
 * downloadFile rejects empty arguments and reports a stop for a URL already recorded in
 * mDownloadList. Each worker adds its URL to that set when it starts and removes it when it ends.
 * Start, progress, completion, stop and failure go through the send*Notify helpers. cancelTask
 * interrupts running workers, and the copy loop turns that interruption into a stop rather than a
 * failure.
 */
package com.dalveto.xiaoquan.im_utils.file_download;

import android.os.Handler;

import com.dalveto.xiaoquan.im_utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownLoader {

    /**
     * Suffix for the in-progress copy, so a file exists at localPath only after a successful
     * rename.
     */
    private final String EXTRA_NAME = ".temp";
    /**
     * URLs whose worker has started and not yet ended; callers and worker threads both touch it,
     * always while synchronized on the set itself.
     */
    private HashSet<String> mDownloadList = new HashSet<>();
    /**
     * Created lazily by getExpressionThreadPool and set back to null by cancelTask, so the next
     * download builds a new pool.
     */
    private ExecutorService mDownThreadPool = null;
    /**
     * Fixed by the constructor; when true, getExpressionThreadPool replaces the pool on every call
     * after the first.
     */
    private boolean bSingleTask = false;

    /**
     * @param isSingleTask 是否只能单任务执行
     */
    public FileDownLoader(boolean isSingleTask){
        bSingleTask = isSingleTask;
    }


    /**
     * The first call creates a fixed pool of five threads. In single-task mode each later call
     * shuts the current pool down and installs a new cached pool; shutdown lets tasks already
     * submitted keep running but accepts no new ones.
     */
    private ExecutorService getExpressionThreadPool() {
        if (mDownThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (mDownThreadPool == null) {
                    mDownThreadPool = Executors.newFixedThreadPool(5);
                }
            }
        }else if(bSingleTask){
            synchronized (ExecutorService.class){
                mDownThreadPool.shutdown();
                mDownThreadPool =  Executors.newCachedThreadPool();
            }
        }
        return mDownThreadPool;
    }

    /**
     * shutdownNow interrupts the pool's running workers and drops queued ones; the pool is then
     * discarded so the next download creates a fresh one.
     */
    public synchronized void cancelTask(){
        if(mDownThreadPool != null){
            mDownThreadPool.shutdownNow();
            mDownThreadPool = null;
        }
    }

    /**
     * Returns with no callback at all when Utils.checkStrinIsNull flags either string; uiHandler
     * and listener may each be null.
     */
    public void downloadFile(final String url, final String localPath, final Handler uiHandler, final FileDownloadingListener listener){
        if(Utils.checkStrinIsNull(url) || Utils.checkStrinIsNull(localPath)){
            return;
        }
        boolean inList;
        synchronized (mDownloadList){
            inList = mDownloadList.contains(url);
        }
        // A URL already being downloaded gets only onLoadingStop with a queue message, and no
        // second task is submitted.
        if(inList){
            sendStopNotify(url, "已在下载队列表中", uiHandler, listener);
            return;
        }
        getExpressionThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The URL is registered when the worker starts running, and the removal after the
                // try/catch clears it once this download ends.
                synchronized (mDownloadList){
                    mDownloadList.add(url);
                }
                File file = null;
                try {
                    file = new File(localPath + EXTRA_NAME);
                    // Removing a leftover temp file first means the copy always starts from an
                    // empty file.
                    file.delete(); //先删除可能存在的临时副本
                    File mkPathFile = file.getParentFile();
                    if(!mkPathFile.exists()){
                        mkPathFile.mkdirs();
                    }
                    file.createNewFile(); //创建本地缓存临时文件

                    sendStartedNotify(url, uiHandler, listener);
                    //建立链接后获取文件进行下载
                    HttpURLConnection conn =(HttpURLConnection)(new URL(url).openConnection());
                    // Connect and read timeouts are both 8000 ms; the read timeout copies the
                    // connect value so the two stay equal.
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(conn.getConnectTimeout());
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestMethod("GET");

                    double lastReadPercent = 0;
                    double readTotal = 0;
                    // getContentLength gives -1 when the server sends no length; contentLength is
                    // then not positive, and no progress callbacks are sent.
                    double contentLength = conn.getContentLength();
                    int rCode = conn.getResponseCode();
                    // Only an exact 200 is treated as success; any other code, 206 included,
                    // reports failure.
                    if (rCode == 200)	{
                        FileOutputStream output = new FileOutputStream(file); //将数据保存至本地文件流
                        InputStream inputStream = null;
                        try {
                        inputStream = conn.getInputStream();  //获取网络流数据
                        byte[] buffer = new byte[512];
                        int readLen = 0;
                        while((readLen = inputStream.read(buffer)) != -1){ //将网络流数据复制到文件流中
                            // Checked once per 512-byte chunk, so a cancel takes effect after the
                            // next read returns; the thrown InterruptedException reaches the outer
                            // catch and becomes a stop.
                            if(Thread.currentThread().isInterrupted()){
                                throw new InterruptedException();
                            }
                            output.write(buffer, 0, readLen);

                            readTotal += readLen;
                            if(contentLength > 0){
                                // Example: contentLength 10000 and readTotal 512 give 5.12, more
                                // than 3 above 0, so 5 is sent; the next report needs a value
                                // above 8.12, such as 10.24 at 1024 bytes.
                                double currReadPercent = readTotal*100/contentLength;
                                // Because a step must exceed 3 points and the value is truncated,
                                // 100 may never be sent; the end of a download shows up as
                                // onLoadingComplete.
                                if(currReadPercent - lastReadPercent > 3){ //发送进度比例, 防止发送太多回调消耗cpu资源
                                    lastReadPercent = currReadPercent;
                                    sendProgressUpdateNotify(url, (int)lastReadPercent, uiHandler, listener);
                                }
                            }
                        }
                        } finally {
                            //文件下载完
                            try {
                                // The nested finally makes conn.disconnect and output.close run
                                // even when closing the input stream throws.
                                if(inputStream != null){
                                    inputStream.close();
                                }
                            } finally {
                                conn.disconnect();
                                output.close();
                            }
                        }
                        // The rename happens only after output is closed; if it fails, the temp
                        // file stays in place and a failure is reported.
                        boolean ret = file.renameTo(new File(localPath));
                        if(ret){
                            sendCompleteNotify(url, localPath, uiHandler, listener);
                        }else {
                            sendFailedNotify(url, "文件被占用，下载失败", uiHandler, listener);
                        }

                    } else {
                        sendFailedNotify(url, "返回码不等于200", uiHandler, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // SocketTimeoutException is a subclass of InterruptedIOException, so it is
                    // excluded here and handled as a failure. Cancellation keeps the temp file.
                    // Any other exception deletes the temp file and reports e.getMessage(), which
                    // can be null.
                    if(e instanceof InterruptedException
                            || (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException))){
                        sendStopNotify(url, "Interrupted", uiHandler, listener);
                    }else{
                        if(file != null && file.exists()){
                            file.delete();
                        }
                        String errorMsg = e.getMessage();
                        sendFailedNotify(url, errorMsg, uiHandler, listener);
                    }
                }
                // Runs after success and after any caught exception, so the same URL can be
                // requested again.
                synchronized (mDownloadList){
                    mDownloadList.remove(url);
                }
            }
        });
    }

    /**
     * Each send helper follows one pattern: with a Handler, the listener call is posted and runs
     * later on that Handler's thread; without one, it runs at once on the calling thread, which
     * for worker callbacks is a pool thread.
     */
    private void sendCompleteNotify(final String url, final String savaPath ,Handler handler, final FileDownloadingListener listener){
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onLoadingComplete(url, savaPath);
                    }
                }
            });
        }else{
            if(listener != null){
                listener.onLoadingComplete(url, savaPath);
            }
        }
    }

    private void sendStopNotify(final String url, final String reason ,Handler handler, final FileDownloadingListener listener){
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onLoadingStop(url, reason);
                    }
                }
            });
        }else{
            if(listener != null){
                listener.onLoadingStop(url, reason);
            }
        }
    }

    private void sendFailedNotify(final String url, final String reason ,Handler handler, final FileDownloadingListener listener){
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onLoadingFailed(url, reason);
                    }
                }
            });
        }else{
            if(listener != null){
                listener.onLoadingFailed(url, reason);
            }
        }
    }

    private void sendStartedNotify(final String url, Handler handler, final FileDownloadingListener listener){
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onLoadingStarted(url);
                    }
                }
            });
        }else{
            if(listener != null){
                listener.onLoadingStarted(url);
            }
        }
    }

    private void sendProgressUpdateNotify(final String url, final int progress ,Handler handler, final FileDownloadingListener listener){
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onLoadingProgressUpdate(url, progress);
                    }
                }
            });
        }else{
            if(listener != null){
                listener.onLoadingProgressUpdate(url, progress);
            }
        }
    }

    /**
     * A started download reports onLoadingStarted first, then progress percentages, and ends with
     * complete, failed or stop; a duplicate URL receives only onLoadingStop.
     */
    public interface FileDownloadingListener{
        void onLoadingStarted(String url);
        void onLoadingComplete(String url, String saverPath);
        void onLoadingStop(String url, String reason);
        void onLoadingFailed(String url, String failReason);
        void onLoadingProgressUpdate(String url,  int percent);
    }
}
