/*
 * Runs the email-and-password login: checkInfor validates the two fields, checkLogin posts them as
 * a form body to ApiUtil.LOGIN_API and reads the JSON reply into a LoginResutlModel, and
 * onUIUpDate either saves the user data and opens LoginLoadingActivity or shows an OK dialog. A
 * click on the login image only reaches the request when validation passes, so the server only
 * sees a non-empty password and an email matching EMAIL_ADDRESS_PATTERN. Every failure leaves this
 * screen open, and the header's left button acts as back.
 */
package com.galreren.makeup.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.altelio.R;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.LoginResutlModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.NetworkUtil;
import com.galreren.makeup.util.SharePreferenceManager;
import com.galreren.makeup.util.SystemCheckUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Process Login
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener, Headerbar.IheaderLeftButtonListener {

	private Headerbar mHeaderbar;

	private EditText edtEmail;
	private EditText edtPassword;
	private ImageView imgLogin;
	private ImageView imgForgotPassword;

	/**
	 * Compared with result.result; any other value from the server counts as a failed login and
	 * its errorDescription is shown.
	 */
	private final String SUCCESS = "1";

	private ImageView imgAvatar;

	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		init();
		initHeaderBar();
	}

	private void init() {
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		imgLogin = (ImageView) findViewById(R.id.img_login);
		imgForgotPassword = (ImageView) findViewById(R.id.imgForgotPassword);

		edtEmail = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);

		imgLogin.setOnClickListener(this);
		imgForgotPassword.setOnClickListener(this);
	}

	private void initHeaderBar() {
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleLeftImage(true);
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setTitle("LOGIN");
	}

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Checks run in order and stop at the first failure, so only one dialog is shown; it returns
	 * true only when all three checks pass.
	 */
	private boolean checkInfor() {
		boolean correct = false;
		if (edtEmail.getText().toString().equals("")) {
			DialogUtil.showAlerOkbutton(LoginActivity.this, getResources().getString(R.string.dlgt_sory),
					getResources().getString(R.string.inputName));
		} else if (!checkEmail(edtEmail.getText().toString())) {
			DialogUtil.showAlerOkbutton(LoginActivity.this, getResources().getString(R.string.dlgt_sory),
					getResources().getString(R.string.invalidEmailFormat));
		} else if (edtPassword.getText().toString().equals("")) {
			DialogUtil.showAlerOkbutton(LoginActivity.this, getResources().getString(R.string.dlgt_sory),
					getResources().getString(R.string.inputPassword));
		} else {
			correct = true;
		}
		return correct;
	}

	private void checkLogin() {
		// Field text is used as typed, with no trimming, so an email with a leading space already
		// failed the pattern in checkInfor.
		String body = ApiUtil.getLoginBody(edtEmail.getText().toString(), edtPassword.getText().toString());
		new AsyncTaskMakeUp<String, LoginResutlModel>() {

			@Override
			public LoginResutlModel processInBackground(String... pParams) throws SocketTimeoutException,
					TimeoutException {
				// pParams[0] is the body passed to run; a null response leaves the model null,
				// which onUIUpDate reports as a network error.
				HttpPost httpPost = new HttpPost(ApiUtil.LOGIN_API);
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				// String.getBytes() encodes with the platform default charset.
				httpPost.setEntity(new ByteArrayEntity(pParams[0].getBytes()));
				String jString = NetworkUtil.executeHttpRequest(httpPost);
				LoginResutlModel resutlModel = null;
				if (jString != null) {
					resutlModel = JsonUtil.fromJsonString(jString, LoginResutlModel.class);
				}
				return resutlModel;

			};

			@Override
			public void onUIUpDate(LoginResutlModel result) {
				String errorMessage;
				if (result != null) {
					if (result.result.equals(SUCCESS)) {
						// LOGIN THANH CONG
						SharePreferenceManager.getInstance().saveInforToSharepre(getApplicationContext(), result.data,
								false);
						String fbid = result.data.username;
						Intent i = new Intent(LoginActivity.this, LoginLoadingActivity.class);
						i.putExtra("image_path", result.data.avatar);
						startActivity(i);
						// Finishing removes the login screen, so back from the loading screen does
						// not return here.
						finish();
					} else {
						// LOGIN THAT BAI
						errorMessage = result.errorDescription;
						DialogUtil.showAlerOkbutton(LoginActivity.this,
								LoginActivity.this.getResources().getString(R.string.dlgt_sory), errorMessage);
					}
				} else {
					// Reached whenever no model came back from the request.
					DialogUtil.showAlerOkbutton(LoginActivity.this,
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.dlgtNetworError));
				}
			}
		}.run(this, body);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes hide the soft keyboard; returning false leaves the event
		// unconsumed.
		SystemCheckUtil.hideSoftKeyboard(this);
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_login:
			if (checkInfor())
				checkLogin();
			break;
		case R.id.imgForgotPassword:
			Intent i = new Intent(this, ForgotPasswordActivity.class);
			startActivity(i);
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}
}
