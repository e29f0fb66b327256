/*
 * Lets a user request a password reset by email. A tap on the button validates the typed address
 * locally, then calls the backend's reset URL in the background. The result is shown as a dialog
 * for success, for a server error, or for a network failure, and the success dialog's OK opens
 * LoginActivity.
 */
package com.galreren.makeup.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.altelio.R;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.ForgotPasswordResultModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.ParseUtil;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends Activity implements
		View.OnClickListener, Headerbar.IheaderLeftButtonListener {
	private Headerbar mHeaderbar;
	private EditText edtEmail;
	private ImageView imgReceivePassword;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		init();
		initHeaderBar();
	}

	// ------------------------Private methods ----------------------//
	private void initHeaderBar() {
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleLeftImage(true);
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setTitle(getResources().getString(
				R.string.retrieve_password));
	}

	private void init() {
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		imgReceivePassword = (ImageView) findViewById(R.id.imgRetrievePassword);
		imgReceivePassword.setOnClickListener(this);
	}

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Checks emptiness first and format second, so only one dialog is shown, and it returns true
	 * only when both pass.
	 */
	private boolean checkInfor() {
		boolean correct = false;
		if (edtEmail.getText().toString().equals("")) {

			DialogUtil
					.showAlerOkbutton(
							ForgotPasswordActivity.this,
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(
									R.string.inputEmail));
		} else if (!checkEmail(edtEmail.getText().toString())) {
			DialogUtil.showAlerOkbutton(ForgotPasswordActivity.this,
					getResources().getString(R.string.dlgt_sory),
					getResources()
							.getString(R.string.invalidEmailFormat));
		} else {
			correct = true;
		}
		return correct;
	}

	private void requestReceivePassword() {
		String url = ApiUtil
				.getResetPassword(URLEncoder.encode(edtEmail.getText().toString()));
		AsyncTaskMakeUp<String, ForgotPasswordResultModel> request = new AsyncTaskMakeUp<String, ForgotPasswordResultModel>() {

			@Override
			public ForgotPasswordResultModel processInBackground(
					String... pParams) throws SocketTimeoutException,
					TimeoutException {

				// pParams[0] is the URL passed to run.
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				ForgotPasswordResultModel resutlModel = null;
				if (json != null) {
					resutlModel = JsonUtil
							.fromJsonString(json,
									ForgotPasswordResultModel.class);

				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(ForgotPasswordResultModel result) {
				if (result != null) {
					// "1" is success; any other code shows the server's errorDescription.
					if (result.result.equals("1")) {
						DialogUtil
								.showAlertWithPositiveButton(
										ForgotPasswordActivity.this,
										getResources().getString(
												R.string.dlgt_message),
										getResources().getString(
												R.string.checkmail),
										"OK",

										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// OK opens LoginActivity, and this activity stays on
												// the back stack.
												Intent intent = new Intent(
														ForgotPasswordActivity.this,
														LoginActivity.class);
												startActivity(intent);
											}
										});
					} else {
						String errorMessage = result.errorDescription;
						DialogUtil.showAlerOkbutton(ForgotPasswordActivity.this, getResources().getString(R.string.dlgt_sory), errorMessage);
					}
				} else {
					// A null model means the request or the parsing failed.
					DialogUtil
							.showAlerOkbutton(
									ForgotPasswordActivity.this,
									getResources().getString(
											R.string.dlgt_sory),
									getResources()
											.getString(
													R.string.dlgtNetworError));

				}

			}

		};
		request.run(ForgotPasswordActivity.this, url);
	}

	// -----------------Override methods ---------------//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgRetrievePassword:
			// The request is sent only after local validation passes.
			if (checkInfor()) {
				requestReceivePassword();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		// The header's back button behaves like the system back button.
		super.onBackPressed();
	}
}
