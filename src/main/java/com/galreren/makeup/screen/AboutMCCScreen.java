/*
 * Shows a bundled about page in a WebView inside a screen with a left drawer menu. The header
 * shows only a title and the menu icon, and the tab bar is hidden each time the screen resumes.
 * Opening the drawer makes the WebView swallow all touches, and closing it restores them. Choosing
 * a view type in the drawer stores the type on the parent activity's intent, switches to the
 * collection tab and tells that tab's current screen to show MyCollectionScreen.
 */
package com.galreren.makeup.screen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;

public class AboutMCCScreen extends ScreenWithLeftMenu implements
		View.OnClickListener {

	private static final String tag = "AboutMCCScreen";
	/**
	 * Set in onCreateScreen; the drawer callbacks use it, so they rely on the screen having been
	 * created.
	 */
	private WebView mWebView;

	@Override
	protected View onCreateHeaderView(final LayoutInflater pLayoutInflater,
			final ViewGroup pMainLayout) {
		super.onCreateHeaderView(pLayoutInflater, pMainLayout);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setTitle(getResources().getString(R.string.aboutMCC));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_menu);

		return mHeaderbar;
	};

	@Override
	public void onViewByTypeClick(int pType) {
		Bundle bundle = new Bundle();
		bundle.putInt("type_views", pType);
		mDrawerGarment.closeDrawer();

		// Replaces the parent activity's intent with a new one that carries only the chosen type
		// under type_views.
		Intent myIntent = new Intent();

		myIntent.putExtra("type_views", pType);
		getActivity().getParent().setIntent(myIntent);

		// The tab switch comes first, and the activity fetched next is cast to
		// BaseFragmentActivity, so the current activity must be one.
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);

		BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity
				.getInstance().getLocalActivityManager().getCurrentActivity();
		atv.getcurrnetScreen().switchScreen(MyCollectionScreen.class);
	}

	@Override
	protected void onCreateScreen(final View pScreen) {
		Log.d("Drawer",  "onCreateScreen about");
		super.onCreateScreen(pScreen);
		mWebView = (WebView) pScreen.findViewById(R.id.aboutmmc);
		// The android_res scheme makes the WebView load res/raw/about.html from the app's own
		// resources.
		mWebView.loadUrl("file:///android_res/raw/about.html");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
	}

	@Override
	protected void onResumeScreen() {
		super.onResumeScreen();
		// This runs on every resume, not only on creation, so the tab bar is hidden again whenever
		// the screen comes back.
		TabManager.getInstance().setTabWidgetVisible(View.GONE);
	};

	@Override
	protected int getContentViewId() {
		return R.layout.about_mcc_layout;
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	// Swallows all touches so the page can't be scrolled while the drawer is open
	private void disableWebView() {
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so the WebView never receives it.
				return true;
			}		
		});
	}

	@Override
	public void onDrawerOpened() {
		super.onDrawerOpened();
		disableWebView();
	}
	
	@Override
	public void onDrawerClosed() {
		super.onDrawerClosed();
		// Removing the listener lets touches reach the WebView again.
		mWebView.setOnTouchListener(null);
	}

	@Override
	protected void onDestroyScreen() {
		super.onDestroyScreen();
		Log.d("Drawer", "destroy about screen");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Drawer", "destroy about ");
	}
}
