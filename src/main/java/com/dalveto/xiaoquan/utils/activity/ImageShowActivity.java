/*
 * Shows a swipeable full-screen pager of images and videos passed in the launching Intent. It
 * opens at a given index, with a counter such as 第2张/共5张. onCreate reads the extras before
 * building the views, because init uses the list and start index that initData fills. The inner
 * adapter builds every page from photoData. A tap on an image or a video cover closes the screen,
 * the video play area starts playback through HubUtil, and a long press offers a download through
 * UpdateManager.
 */
package com.dalveto.xiaoquan.utils.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.UpdateManager;
import com.dalveto.xiaoquan.utils.view.gallery.PhotoView;
import com.dalveto.xiaoquan.utils.view.gallery.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends BaseActivity {

    /**
     * Intent extra keys: DATA holds a serializable List of QXMediaClip, and POSTION holds the
     * index of the page to open.
     */
    public static final String DATA = "data";
    public static final String POSTION = "postion";
    /**
     * Start index from the Intent, 0 when absent; it is not checked against the list size.
     */
    int postion;
    TextView text;
    ViewPager mViewPager;
    DisplayImageOptions options;
    /**
     * Filled from the Intent extra; it stays empty when the extra is missing, so the pager then
     * has no pages.
     */
    private List<QXMediaClip> photoData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        initData();
        init();

    }

    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        text = (TextView) findViewById(R.id.text);
        // total is captured once, so every later label uses this count. With no clips, the label
        // keeps whatever text the layout gives it.
        final int total = photoData.size();
        if (total > 0) {
            // The label is 1-based, so postion 0 with 5 clips reads 第1张/共5张.
            text.setText("第" + (postion + 1) + "张/共" + total + "张");
        }
        mViewPager.setAdapter(new ImageAdapter());
        // The page listener is added after this call, so the first label comes from the text set
        // above, not from onPageSelected.
        mViewPager.setCurrentItem(postion);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                text.setText("第" + (position + 1) + "张/共" + total + "张");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Intent mIntent = getIntent();
        // Unchecked cast: the extra must hold a List of QXMediaClip, and a null extra leaves
        // photoData empty.
        List<QXMediaClip> data = (List<QXMediaClip>) mIntent.getSerializableExtra(DATA);
        postion = mIntent.getIntExtra(POSTION, 0);
        if (data != null) {
            photoData.addAll(data);
        }
        // Shared ImageUtil display options, used for both images and video covers.
        options = ImageUtil.options;
    }

    /**
     * Long-press dialog for images: its one button closes the dialog and opens UpdateManager's
     * download dialog for url.
     */
    private void onLongPressManage(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setNegativeButton("下载图片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UpdateManager manager = new UpdateManager(ImageShowActivity.this, url);
                        manager.showDownloadImageDialog();
                    }
                });
        builder.create().show();
    }

    /**
     * Same flow as onLongPressManage with a video label; it also calls showDownloadImageDialog,
     * passing the video url.
     */
    private void onLoadVideo(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setNegativeButton("下载视频", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UpdateManager manager = new UpdateManager(ImageShowActivity.this, url);
                        manager.showDownloadImageDialog();
                    }
                });
        builder.create().show();
    }

    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater = LayoutInflater.from(ImageShowActivity.this);

        private Long time = 0L;

        @Override
        public int getCount() {
            return photoData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);

            final ImageView videoImage = (ImageView) imageLayout.findViewById(R.id.videoImage);
            final View videoView = imageLayout.findViewById(R.id.videoView);

            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            if (photoData.get(position).isImage()) {
                videoView.setVisibility(View.GONE);
                videoImage.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onLongPressManage(photoData.get(position).getUri());
                        return true;
                    }
                });
                imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                // The spinner shows while the image loads and is hidden on either failure or
                // completion.
                ImageLoader.getInstance().displayImage(photoData.get(position).getUri(), imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
            } else if (photoData.get(position).isVideo()) {
                videoView.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                videoImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onLoadVideo(photoData.get(position).getUri());
                        return true;
                    }
                });
                // A tap on the cover closes the screen, the same as a tap on an image.
                videoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // A tap on the play area starts the clip. The cover loaded below uses the clip uri
                // with every ".mp4" replaced by "_c.jpg", so a/b.mp4 becomes a/b_c.jpg.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HubUtil.playVideo(ImageShowActivity.this, photoData.get(position));
                    }
                });
                // 视频封面图
                ImageLoader.getInstance().displayImage(photoData.get(position).getUri().replace(".mp4", "_c.jpg"), videoImage, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
            }
            // Inserts the page at child index 0 and returns the layout itself as the page key;
            // isViewFromObject compares against it and destroyItem removes it.
            view.addView(imageLayout, 0);
            return imageLayout;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across saves.
            return null;
        }

    }
}
