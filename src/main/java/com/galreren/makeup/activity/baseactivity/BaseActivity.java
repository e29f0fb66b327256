/*
 * Base tab-host activity that fixes the startup sequence and leaves the tab-specific work to
 * subclasses. Its final onCreate sets up the window, inflates the subclass layout, runs the
 * subclass's build mode, lets the subclass create its tabs, then registers the tab host with the
 * TabManager singleton. Its final onPause and onDestroy run the framework callback first and then
 * the optional onPauseTab and onDestroyTab hooks.
 */
package com.galreren.makeup.activity.baseactivity;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.altelio.R;
import com.galreren.makeup.config.buildmode.BuildMode;
import com.galreren.makeup.tab.manage.TabManager;

public abstract class BaseActivity extends TabActivity
{
	//***********************************************************
	// PRIVATE MEMBER VARIABLES
	//***********************************************************
	private static final String LOG_TAG = BaseActivity.class
			.getSimpleName();
	/**
	 * Set in onCreate from getBuildMode and stopped in onDestroy, so it lives as long as the
	 * activity does.
	 */
	protected BuildMode mBuildMode;
		
	//***********************************************************
	// LIFECYCLE OF ACTIVITY
	//***********************************************************
	@Override
	final protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		// Runs before setContentView because requestWindowFeature must come before any content is
		// added.
		setConfigActivity();

		super.setContentView(getLayoutContent());
		
		//Setup buildmode
		// - Remember to stop() it in onDestroy()
		mBuildMode = getBuildMode();
		mBuildMode.run();
		
		// The subclass adds its tabs here, after the layout and build mode are ready and before
		// the tab host is registered.
		onCreateTab();
		
		TabManager.getInstance().registerTabHost(super.getTabHost(), R.layout.tab_indicator);
	}

	@Override
	final protected void onPause()
	{

		super.onPause();
		onPauseTab();
	}
	
	@Override
	final protected void onDestroy()
	{	
		super.onDestroy();
		
		//Unregister buildmode
		mBuildMode.stop();
		TabManager.getInstance().destroy();
		
		onDestroyTab();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setConfigActivity()
	{
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/** Override some method, **/
	protected void onPauseTab(){}
	protected void onDestroyTab(){}
	
	/** declare method **/
	protected abstract BuildMode getBuildMode();
	protected abstract int getLayoutContent();
	protected abstract void onCreateTab();
}
