/*
 * Defines image loading into an ImageView: setup takes a context, then full-size or thumbnail
 * images are shown by URL, optionally reporting progress through a Universal Image Loader
 * listener.
 */
package com.elnobex.core.service;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface IFileManagerService {
    void setup(Context context);

    void display(Context context, String url, ImageView imageView, ImageLoadingListener listener);

    void display(Context context, String url, ImageView imageView);

    void displayThumbnail(Context context, String url, ImageView imageView);

    void displayThumbnail(Context context, String url, ImageView imageView, ImageLoadingListener listener);
}
