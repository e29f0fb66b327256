/*
 * Entry screen with Login and Sign-up buttons; both open FacebookConnectEmailLoginActivity with a
 * "signin" extra of "signin" or "signup". On resume it reads the "login" flag that
 * LoginLoadingActivity writes to the default preferences and, if it is set, goes straight to
 * MainActivity.
 */
package com.galreren.makeup.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.altelio.R;
import com.galreren.makeup.MainActivity;

/**
 * Activity contains Login/Signup buttons
 * */
public class LoginSignupActivity extends Activity implements View.OnClickListener {
	private ImageView imgLogin;
	private ImageView imgSignup;
	private SharedPreferences sharepref;
	/**
	 * Set true in onCreate and false once a button opens the next screen, so coming back here does
	 * not redo the login check until the activity is recreated.
	 */
	private boolean isNewActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_signup_layout);
		isNewActivity = true;
		init();

	}

	/**
	 * Check loged in?
	 */
	private void checkLogined() {
		sharepref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isLogined = sharepref.getBoolean("login", false);
		if (isLogined) {
			Intent i = new Intent(LoginSignupActivity.this, MainActivity.class);
			startActivity(i);
			// Finishing keeps this screen off the back stack behind MainActivity.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNewActivity) {
			checkLogined();
		}
	}

	/**
	 * Init Components
	 */
	private void init() {
		imgLogin = (ImageView) findViewById(R.id.imgLogin);
		imgSignup = (ImageView) findViewById(R.id.imgSignUp);
		imgLogin.setOnClickListener(this);
		imgSignup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLogin:
			Intent k = new Intent(LoginSignupActivity.this, FacebookConnectEmailLoginActivity.class);
			k.putExtra("signin", "signin");
			startActivity(k);
			isNewActivity = false;
			break;
		case R.id.imgSignUp:
			Intent i = new Intent(LoginSignupActivity.this, FacebookConnectEmailLoginActivity.class);
			i.putExtra("signin", "signup");
			startActivity(i);
			isNewActivity = false;
			break;
		}

	}

}
