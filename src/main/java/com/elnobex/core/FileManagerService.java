/*
 * A singleton adapter from IFileManagerService to ImageUtils, backed by the Universal Image
 * Loader. setup() must run before any display call. It configures the static builders on
 * ImageUtils and then calls ImageUtils.build(). The display methods forward each URL and ImageView
 * to ImageUtils. Three of them first put the not-found drawable on the view.
 */
package com.elnobex.core;

import android.content.Context;
import android.widget.ImageView;

import com.elnobex.core.service.IFileManagerService;
import com.elnobex.core.utils.ImageUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Service using the nostra13 Universal Image Loader to display and cache images.
 */
public class FileManagerService implements IFileManagerService {
	
	private static FileManagerService mInstance;
	
	/**
	 * Creates the instance on first call; every later call returns that same object.
	 */
	public static FileManagerService get() {
		if(mInstance == null)
			mInstance = new FileManagerService();
		return mInstance;
	}
	
	private FileManagerService() {
		
	}

	@Override
	public void setup(Context context) {
		ImageUtils.setup(context);
		// Three workers below normal priority, taking the newest request first (LIFO). Memory
		// cache is frequency-limited to about 2,000,000 bytes, while the disk cache in the app's
		// cache directory has no size bound and names files by hash code.
		ImageUtils.configBuilder = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new UsingFreqLimitedMemoryCache(2000000))
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(context)))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
		// Every image is kept in both caches, and the same not-found drawable appears while
		// loading, on failure and for an empty URI.
		ImageUtils.displayOptionsBuilder 
				.cacheInMemory(true)
				.cacheOnDisk(true) 
				.showImageOnFail(com.mobilesrepublic.qnet.R.drawable.ph_img_not_found) 
				.showImageForEmptyUri(com.mobilesrepublic.qnet.R.drawable.ph_img_not_found) 
				.showImageOnLoading(com.mobilesrepublic.qnet.R.drawable.ph_img_not_found);
		// Called last, so the loader is built from both builders after they are fully configured.
		ImageUtils.build();
	}

	@Override
    public void display(Context context, String url, ImageView into) {
    	// The placeholder is set at once so the view never keeps showing what it held before the
    	// new load finishes.
    	into.setImageResource(com.mobilesrepublic.qnet.R.drawable.ph_img_not_found);
    	ImageUtils.display(context, url, into);
    }

	@Override
	public void display(Context context, String url, ImageView into, ImageLoadingListener listener) {
		// Unlike the other overload, this one leaves the view's current image in place and reports
		// loading events to the listener.
		ImageUtils.display(context, url, into, listener);
	}
	
	@Override
	public void displayThumbnail(Context context, String url, ImageView into) {
    	into.setImageResource(com.mobilesrepublic.qnet.R.drawable.ph_img_not_found);
    	// Thumbnails go through ImageUtils.displayThumb instead of display, after the same
    	// placeholder reset.
    	ImageUtils.displayThumb(context, url, into);
    }

	@Override
	public void displayThumbnail(Context context, String url, ImageView into,
			ImageLoadingListener listener) {
		into.setImageResource(com.mobilesrepublic.qnet.R.drawable.ph_img_not_found);
		ImageUtils.displayThumb(context, url, into, listener);
	}
	
	/**
	 * Full-size display uses the same path and options as display, with no separate handling.
	 */
	public void displayFull(Context context, String url, ImageView into) {
    	display(context, url, into);
    }
	
	public void displayFull(Context context, String url, ImageView into, ImageLoadingListener listener) {
    	display(context, url, into, listener);
    }
}
