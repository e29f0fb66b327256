/*
 * Sets up the process-wide Universal Image Loader singleton when the application starts, so every
 * later image request shares one configuration.
 */
package com.galreren.makeup;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises Universal Image Loader once, before any screen calls displayImage. Downloaded images
 * are cached on disc, where LoginLoadingActivity reads the avatar back.
 */
public class MakeUpApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Options set here become the defaults for every display call that does not pass its own
		// options.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		// ImageLoader.getInstance() returns the same object everywhere, so screens that use it
		// later get this configuration without setting it up again.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}
}
