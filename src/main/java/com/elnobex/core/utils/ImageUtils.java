/*
 * Wraps the process-wide ImageLoader singleton of Universal Image Loader. setup must run first to
 * create both builders, and build then initializes the loader from them. The display methods rely
 * on the loader that build set up. The builders are public static fields shared across the
 * process, so a second setup discards any options set before it.
 */
package com.elnobex.core.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal Image Loader set-up: callers adjust the two builders between setup and build.
 */
public class ImageUtils {

    public static ImageLoaderConfiguration.Builder configBuilder;
    public static DisplayImageOptions.Builder displayOptionsBuilder;

    public static void setup(Context context) {
        configBuilder = new ImageLoaderConfiguration.Builder(context);
        displayOptionsBuilder = new DisplayImageOptions.Builder();
    }

    /**
     * The display options built here replace any default display options set on configBuilder.
     */
    public static void build() {
        ImageLoader.getInstance().init(configBuilder.defaultDisplayImageOptions(displayOptionsBuilder.build()).build());
    }

    /**
     * The context is not used: the shared loader draws the url into the view with the default
     * options given in build.
     */
    public static void display(Context context, String url, ImageView into) {
        ImageLoader.getInstance().displayImage(url, into);
    }

    public static void display(Context context, String url, ImageView into, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, into, listener);
    }

    /**
     * This is the same call as display, so thumbnails get no separate size or options.
     */
    public static void displayThumb(Context context, String url, ImageView into) {
        ImageLoader.getInstance().displayImage(url, into);
    }

    public static void displayThumb(Context context, String url, ImageView into, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, into, listener);
    }
}
