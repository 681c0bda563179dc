/*
 * Shows chat expression images in a GifImageView, either as an animated GifDrawable or as a plain
 * bitmap. A local copy is kept in an "Expression" cache directory, where each file is named by the
 * MD5 of its URL. displayGif asks getFilePath for that local copy. If it is missing, getFilePath
 * records the view and message under the URL in mViewDataHolderMap and starts a download.
 * onLoadingComplete later decodes the file for every waiting view and remembers the path in
 * mFilePathCache. For GIFs with a finite loop count, a finished animation marks the message read,
 * and read messages are shown frozen on their last frame.
 */
package com.dalveto.xiaoquan.im_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_utils.file_download.FileDownLoader;
import com.dalveto.xiaoquan.im_utils.file_download.IMFileCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Registers itself as the download listener, so completed downloads come back to onLoadingComplete
 * on the same instance whose maps hold the waiting views.
 */
public class GifUtils implements FileDownLoader.FileDownloadingListener {

    /**
     * Created lazily by getInstance.
     */
    private static GifUtils mGifUtilsInstance;

    /**
     * Its storage directory is set in the constructor and later supplies the root folder for
     * cached files.
     */
    IMFileCacheUtils mIMFileCacheUtils = new IMFileCacheUtils();

    FileDownLoader mFileDownLoader;

    /**
     * Maps a URL to a local file that has already decoded successfully; entries are rechecked for
     * non-zero length before reuse.
     */
    private HashMap<String, String> mFilePathCache = new HashMap<String, String>();

    /**
     * Maps a URL to every view/message pair waiting on its download, so one download can fill
     * several views.
     */
    private HashMap<String, List<ViewDataHolder>> mViewDataHolderMap = new HashMap<String, List<ViewDataHolder>>();
    /**
     * Needs HubIM.getContext() to be ready, because the cache directory is set up here.
     */
    public GifUtils() {
        mIMFileCacheUtils.initStorageDirectory(HubIM.getContext(), "Expression");
        mFileDownLoader = new FileDownLoader(false);
    }

    /**
     * Synchronized, so that two threads making the first call at the same time still share a
     * single instance.
     */
    public synchronized static GifUtils getInstance() {
        if (mGifUtilsInstance == null) {
            mGifUtilsInstance = new GifUtils();
        }
        return mGifUtilsInstance;
    }

    /**
     * Forgets all waiting views, so a download that completes later finds no list and changes no
     * view.
     */
    public void cancelAllTask() {
        mFileDownLoader.cancelTask();
        mViewDataHolderMap.clear();
    }

    /**
     * Returns null if the file cannot be decoded as a bitmap, since decodeFile then returns null,
     * or if decoding throws.
     */
    public static Drawable getDrawable(Context context, String filename) {
        BitmapDrawable dra = null;
        try {
            Bitmap im = BitmapFactory.decodeFile(filename);
            if (im != null)
                dra = new BitmapDrawable(context.getResources(), im);
        } catch (Exception e) {
            Logger.e("failed", e);
        }
        return dra;
    }

    public void displayGif(final GifImageView gifImageView, final IMMsg imMsg) {
        String imgurl = imMsg.getUrl();
        Drawable drawableTag = null;
        String dirpath = getFilePath(imgurl, gifImageView, imMsg);
        // A null path means there is no URL, no storage directory, or a download has just been
        // queued; the placeholder is shown below.
        if (!Utils.checkStrinIsNull(dirpath)) {
            try {
                GifDrawable gifDrawable = new GifDrawable(dirpath);
                // an already read message shows the last frame instead of replaying
                boolean isPlayed = imMsg.readCount != 0;
                // A loop count of 0 means the GIF loops forever, so only finitely looping GIFs
                // track read state.
                if (gifDrawable.getLoopCount() != 0) {
                    if (isPlayed) {

                        gifDrawable.stop();
                        // Frames are indexed from 0, so a 10-frame GIF parks on frame 9.
                        gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);

                    }
                    // Sets readCount and persists the read flag, so the next display of this
                    // message takes the frozen-frame branch.
                    gifDrawable.addAnimationListener(new AnimationListener() {


                        @Override
                        public void onAnimationCompleted(int i) {
                            imMsg.readCount = 1;
                            DatabaseManager.getInstance().setMsgAsRead(imMsg.msgId);

                        }
                    });
                }
                drawableTag = gifDrawable;

            } catch (Exception e) {
                // The file is not a valid GIF, so it is tried as a still image; if that also
                // fails, the view is queued and the file is downloaded again to the same path.
                drawableTag = getDrawable(HubIM.getContext(), dirpath);
                if (drawableTag == null) {
                    List<ViewDataHolder> tempList = mViewDataHolderMap.get(imgurl);
                    if (tempList == null) {
                        tempList = new ArrayList<ViewDataHolder>();
                    }
                    tempList.add(new ViewDataHolder(gifImageView, imMsg));
                    mViewDataHolderMap.put(imgurl, tempList);
                    mFileDownLoader.downloadFile(imgurl, dirpath, new Handler(Looper.getMainLooper()), this);
                }
            }
        }
        // Shown until the download callback replaces it.
        if (drawableTag != null) {
            gifImageView.setImageDrawable(drawableTag);
        } else {
            gifImageView.setImageResource(R.drawable.im_chat_smiley_default);
        }
    }

    /**
     * Returns a path only when a non-empty file exists. Otherwise it queues the view for the
     * download and returns null.
     */
    public String getFilePath(String uri, GifImageView gifImageView, IMMsg imMsg) {
        String file = null;
        if (Utils.checkStrinIsNull(uri)) {
            return null;
        }
        String exitedFilePath = null;
        // File.length() is 0 for a missing file, so a cached path whose file was deleted falls
        // through and is resolved again.
        if ((exitedFilePath = mFilePathCache.get(uri)) != null) {
            File cacheFile = new File(exitedFilePath);
            if (cacheFile.length() > 0) {
                return exitedFilePath;
            }
        }

        String rootDir = mIMFileCacheUtils.getStorageDirectory();
        if (rootDir == null) {
            return null;
        }
        // Hashing the URL means the same URL always maps to the same file name, e.g.
        // root/Expression-dir + "/" + md5(url).
        file = rootDir + File.separator + MD5.md5(uri);

        if (new File(file).length() > 0) {
            mFilePathCache.put(uri, file);
        } else {
            // Each call appends another holder and starts another download call, even if this URL
            // is already pending.
            List<ViewDataHolder> tempList = mViewDataHolderMap.get(uri);
            if (tempList == null) {
                tempList = new ArrayList<ViewDataHolder>();
            }
            tempList.add(new ViewDataHolder(gifImageView, imMsg));
            mViewDataHolderMap.put(uri, tempList);
            mFileDownLoader.downloadFile(uri, file, new Handler(Looper.getMainLooper()), this);
            return null;
        }
        return file;
    }

    @Override
    public void onLoadingStarted(String imageUri) {
    }

    @Override
    public void onLoadingFailed(String imageUri, String reason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, final String localPath) {
        // The downloads are started with a Handler on the main looper, and this callback sets
        // images on the waiting views.
        List<ViewDataHolder> dataHolderList = mViewDataHolderMap.get(imageUri);

        if (dataHolderList != null) {
            for (final ViewDataHolder dataHolder : dataHolderList) {
                try {
                    // Each waiting view gets its own drawable, and its listener is bound to that
                    // view's own message.
                    GifDrawable gifDrawable = new GifDrawable(localPath);

                    boolean isPlayed = dataHolder.imMsg.readCount != 0;
                    if(gifDrawable.getLoopCount()!=0) {
                        if (isPlayed) {

                            gifDrawable.stop();
                            gifDrawable.seekToFrame(gifDrawable
                                    .getNumberOfFrames() - 1);

                        }
                        gifDrawable.addAnimationListener(new AnimationListener() {


                            @Override
                            public void onAnimationCompleted(int i) {
                                dataHolder.imMsg.readCount = 1;
                                DatabaseManager.getInstance().setMsgAsRead(dataHolder.imMsg.msgId);
                            }
                        });
                    }
                    dataHolder.gifImageView.setImageDrawable(gifDrawable);
                    mFilePathCache.put(imageUri, localPath);
                } catch (Exception e) {
                    Drawable drawable = getDrawable(HubIM.getContext(), localPath);

                    if (drawable != null) {
                        dataHolder.gifImageView.setImageDrawable(drawable);
                        mFilePathCache.put(imageUri, localPath);
                    } else {
                        // Neither decoder accepted the file, so it is deleted; the next
                        // getFilePath then sees length 0 and downloads it again.
                        new File(localPath).delete();
                    }
                }
            }
            // Clears the list so that a later completion for this URL does not touch these views
            // again.
            mViewDataHolderMap.remove(imageUri);
        }

    }

    @Override
    public void onLoadingStop(String imageUri, String filePath) {
    }

    @Override
    public void onLoadingProgressUpdate(String uri, int progress) {
    }

    /**
     * Pairs a view with the message it shows, so read state can be updated once the download
     * completes.
     */
    protected class ViewDataHolder {
        GifImageView gifImageView;
        IMMsg imMsg;

        ViewDataHolder(GifImageView gifImageView, IMMsg imMsg) {
            this.gifImageView = gifImageView;
            this.imMsg = imMsg;
        }
    }
}
