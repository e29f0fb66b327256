/*
 * Shows the user's avatar while a timer fills a progress bar, then opens MainActivity in a fresh
 * task. The avatar URL comes from the "image_path" preference for Facebook logins, or from
 * ICommonDefine.SERVER_URL plus the intent extra otherwise. It is saved together with login=true,
 * the flag LoginSignupActivity checks. The bar advances by step every 300 ms, and step rises from
 * 2 to 10 once the image loads, so a loaded avatar shortens the wait.
 */
package com.galreren.makeup.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.component.ImageDownloader;
import com.galreren.makeup.util.ICommonDefine;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loading screen when process Login
 * */
public class LoginLoadingActivity extends Activity {

	private ProgressBar mProgressBar;
	private Timer countTimer;
	private boolean isDownloadDone = false;
	/**
	 * At 2 a full bar takes 50 ticks, about 15 s; at 10 it takes 10 ticks, about 3 s.
	 */
	private int step;
	private ImageView imgAvatar;
	private ImageDownloader mImageLoader;
	private String url;
	private boolean isFacebook;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		mImageLoader = new ImageDownloader();
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

		Intent intent = getIntent();
		isFacebook = intent.getBooleanExtra("facebook", false);

		if (isFacebook) {
			url = preferences.getString("image_path", "fail");
		} else {
			url = ICommonDefine.SERVER_URL + intent.getStringExtra("image_path");
		}
		// Written before the image loads, so the login flag is set even if the avatar never
		// arrives.
		preferences.edit().putBoolean("login", true).putString("image_path", url).commit();

		/*
		 * show the avatar and speed up the progressbar once it is loaded
		 */

		ImageLoader.getInstance().displayImage(url, imgAvatar, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				step = 10;
				// Stored under "imagePath", a different key from the URL kept in "image_path".
				String pathImage = ImageLoader.getInstance().getDiscCache().get(url).getAbsolutePath();
				preferences.edit().putString("imagePath", pathImage).commit();
			};

		});
		updateProgressBar();
	}

	/**
	 * Stop the progress timer when leaving the screen
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		countTimer.cancel();
	}

	/**
	 * Stop the progress timer however the screen ends
	 */
	@Override
	protected void onDestroy() {
		countTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Control progressbar
	 */
	public void updateProgressBar() {
		// Init progressbar
		mProgressBar.setProgress(0);
		mProgressBar.setMax(100);
		step = 2;
		countTimer = new Timer();
		// Delay 0 and period 300 ms; run executes on the Timer's own thread.
		countTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// ProgressBar clamps progress to its max, so a jump from 96 by 10 gives 100 rather
				// than 106, and the equality test below still fires.
				int progress = mProgressBar.getProgress() + step;
				mProgressBar.setProgress(progress);
				if (mProgressBar.getProgress() == 100) {
					// This cancels only the task; countTimer itself is cancelled in onDestroy.
					this.cancel();
					Intent intent = new Intent(LoginLoadingActivity.this, MainActivity.class);
					// The three flags clear the back stack, so back from MainActivity does not
					// return here.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					if (isFacebook) {
						preferences.edit().putBoolean("facebook", true).commit();
					} else {
						preferences.edit().putBoolean("facebook", false).commit();
					}
					startActivity(intent);
					finish();
				}
			}
		}, 0, 300);
	}
}
