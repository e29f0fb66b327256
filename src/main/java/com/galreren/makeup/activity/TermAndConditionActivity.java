/*
 * Shows the terms page from a bundled raw resource with a checkbox preset from the "ischecked"
 * extra. It reports its outcome back to the caller through the activity result.
 */
package com.galreren.makeup.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.altelio.R;
import com.galreren.makeup.component.Headerbar;

/**
 * Displays the terms of service.
 * Proceeding with the 'checkbox' checked returns
 * an OK result to SignUpActivity.
 */
public class TermAndConditionActivity extends Activity implements View.OnClickListener,Headerbar.IheaderLeftButtonListener{

	private ImageView imgProceed;
	private WebView mWebView;
	private CheckBox checkbox;
	private SharedPreferences share;
	/**
	 * The launching intent is kept and handed back as the result data.
	 */
	private Intent intent;
	private Headerbar mHeaderbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy_layout);
		init();
		initHeaderbar();
		
	}
	private void initHeaderbar(){
		
		mHeaderbar=(Headerbar)findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleLeftImage(true);
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setTitle("");
	}
	/**
	 * Initialize information
	 */
	private void init() {
		checkbox = (CheckBox) findViewById(R.id.check);
		imgProceed= (ImageView) findViewById(R.id.imgProceed);
		mWebView = (WebView) findViewById(R.id.privacyPolicy);
		
		imgProceed.setOnClickListener(this);
		
		mWebView.loadUrl("file:///android_res/raw/terms.html");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
		
		share = PreferenceManager.getDefaultSharedPreferences(this);
		intent = getIntent();
		boolean ischeck = intent.getBooleanExtra("ischecked", false);
		if (ischeck) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgProceed:
			// An unchecked box makes Proceed do nothing, so the screen stays open.
			if (checkbox.isChecked()) {
				setResult(RESULT_OK,
						intent);
				finish();
			}
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onLeftButtonClick() {
		// Going back with the box checked still returns OK; with it unchecked the result stays at
		// the default RESULT_CANCELED, and SignUpActivity then unchecks its toggle.
		if (checkbox.isChecked()) {
			setResult(RESULT_OK,
					intent);
		}
		super.onBackPressed();
		
	}
}
