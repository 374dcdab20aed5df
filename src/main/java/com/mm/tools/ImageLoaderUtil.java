/*
 * Shared Universal Image Loader setup with one loader instance and one set of display options. The
 * options show the default picture while loading, for an empty address and on failure, and cache
 * images in memory and on disk. A listener fades an image in the first time its address loads.
 */
package com.mm.tools;

import android.graphics.Bitmap;
import android.view.View;

import com.mm.meimei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 网络图片加载
 */
public class ImageLoaderUtil {

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_default_picture)
			.showImageForEmptyUri(R.drawable.ic_default_picture)
			.showImageOnFail(R.drawable.ic_default_picture)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * 图片第一次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Addresses that have already been faded in. The list is only ever added to, so each
		 * address fades once per process and later loads appear at once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && !displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
