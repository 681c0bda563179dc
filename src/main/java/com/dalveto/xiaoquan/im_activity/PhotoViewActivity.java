/*
 * Full-screen pager over image paths or URLs passed in the intent, opening at a given index and
 * showing a "n of total" counter. initData reads the extras; initView wires the adapter and the
 * counter. ImageAdapter builds each page: it loads the image with the shared imageOptions, drives
 * a progress wheel, offers saving on long press and closes the screen on any tap.
 */
package com.dalveto.xiaoquan.im_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_view.ProgressWheel;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.view.HackyViewPager;
import com.dalveto.xiaoquan.utils.view.gallery.PhotoView;
import com.dalveto.xiaoquan.utils.view.gallery.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 *	展示点击的图片
 */
public class PhotoViewActivity extends Activity {

	
	@Bind(R.id.pager)
	HackyViewPager pagerViewpager;
	@Bind(R.id.text)
	TextView pagerTextview;
	/**
	 * Set from the DATA extra; every page index refers into this list.
	 */
	private List<String> imageUrls;
	private int position;
	/**
	 * Shared by all pages: the default image is shown while loading, on failure and for empty
	 * URIs. Images are cached on disk and decoded as RGB_565, which takes two bytes per pixel
	 * instead of four.
	 */
	protected static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_img)
			.showImageOnFail(R.drawable.default_img)
			.showImageOnLoading(R.drawable.default_img)
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Extra keys: DATA holds a string ArrayList of image locations, and POSTION holds the start
	 * index.
	 */
	public static final String DATA = "data";
	public static final String POSTION = "postion";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_image);
		ButterKnife.bind(this);
		initData();
		initView();
	}

	protected void initData() {
		Intent intent = getIntent();
		imageUrls = intent.getStringArrayListExtra(DATA);
		// A missing position starts at the first image.
		position = intent.getIntExtra(POSTION, 0);
	}

	private void initView() {
		final int total;
		// total is fixed here and reused by the page listener; the counter is set at first only
		// when there is at least one image. For example, position 2 of 5 images shows 第3张/共5张.
		if ((total = imageUrls.size()) > 0)
			pagerTextview.setText(String.format("第%d张/共%d张", position + 1,total));
		pagerViewpager.setAdapter(new ImageAdapter());
		// Must follow setAdapter so the pager has pages to jump to.
		pagerViewpager.setCurrentItem(position);
		pagerViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				pagerTextview.setText(String.format("第%d张/共%d张", page + 1,total));
			}

			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	class ImageAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener, PhotoViewAttacher.OnPhotoTapListener{

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself, so the key and the view are the same
			// object.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(PhotoViewActivity.this);
			View imageLayout = inflater.inflate(R.layout.im_photoview, container,false);
			final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photoView);
			final ProgressWheel progressViewProgressBarIndeterminateDeterminate = (ProgressWheel) imageLayout
					.findViewById(R.id.progressWheel);
			// A long press opens a sheet whose one item saves the displayed image; returning false
			// leaves the event unconsumed.
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new ActionSheetDialog(PhotoViewActivity.this)
							.builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("保存到本地",
									ActionSheetDialog.SheetItemColor.Lan,
									new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											PhotoUtils
													.saveImageToGallery(PhotoViewActivity.this,
															photoView);
										}
									}).show();
					return false;
				}
			});

			photoView.setOnViewTapListener(this);
			photoView.setOnPhotoTapListener(this);
			// 本地图片路径需加 file:// 前缀才能显示
			String imageUrl = imageUrls.get(position);
			if (!imageUrl.startsWith("http")){
				File file = new File(imageUrl);
				// A non-http path that does not exist on disk is passed on unchanged.
				if (file.exists())
					imageUrl = ImageDownloader.Scheme.FILE.wrap(imageUrl);
			}

			ImageLoader.getInstance().displayImage(imageUrl, photoView,imageOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressViewProgressBarIndeterminateDeterminate.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressViewProgressBarIndeterminateDeterminate.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressViewProgressBarIndeterminateDeterminate.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressViewProgressBarIndeterminateDeterminate.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							// Maps the downloaded bytes to degrees of the wheel, using long
							// arithmetic so 360 times a large byte count cannot overflow int; 512
							// of 1024 bytes gives 180.
							progressViewProgressBarIndeterminateDeterminate
									.setProgress((int) (360L * current / total));
						}
					});

			// The page must be added to the container before it is returned as its key.
			container.addView(imageLayout);
			return imageLayout;
		}

		/**
		 * A tap anywhere on the page, on or off the photo, closes the viewer.
		 */
		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
			finish();
		}

		/**
		 * No pager state is saved.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
