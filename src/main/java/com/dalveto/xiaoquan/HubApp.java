/*
 * Sets up process-wide services before any screen starts: the crash handler instance, a cache
 * directory, the image loader, the stored current user, the map SDK, a receiver for connectivity
 * changes, and the IM layer. Application.onCreate runs before any activity, so the user loaded
 * here is ready for BaseActivity.onResume's token check.
 */
package com.dalveto.xiaoquan;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.utils.CrashHandler;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.NetworkBroadCastRecevier;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;

public class HubApp extends MultiDexApplication
{

	@Override
	public void onCreate()
	{
		super.onCreate();
		CrashHandler.getInstance();
		init();
		// Registered on the application for the life of the process and never unregistered.
		registerReceiver(new NetworkBroadCastRecevier(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		HubIM.init(this);
	}

	private void init()
	{
		// 创建文件目录
		File cache = new File(FileUtils.getCachePath());
		// mkdirs also creates missing parent directories.
		if (!cache.exists())
		{
			cache.mkdirs();
		}

		// Priority NORM_PRIORITY - 2 is 3, below normal; the memory cache holds 2*1024*1024 =
		// 2,097,152 bytes; LIFO loads the newest request first; the downloader allows 5000 ms to
		// connect and 30000 ms to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(3)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.diskCache(createDiskCache(cache))
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)).build();
		// Must run before any code calls ImageLoader.getInstance() to display images.
		ImageLoader.getInstance().init(config);
		CurrentUser.loadFromLocal(getApplicationContext());
		SDKInitializer.initialize(this);
	}

	private DiskCache createDiskCache(File cache)
	{
		try
		{
			// 64L keeps the product a long: 64*1024*1024 = 67,108,864 bytes, at most 100 files,
			// named by MD5 of the image URI, with no reserve directory.
			return new LruDiskCache(cache, null, new Md5FileNameGenerator(), 64L * 1024 * 1024, 100);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
	}

}
