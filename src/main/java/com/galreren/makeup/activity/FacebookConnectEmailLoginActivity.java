/*
 * Shows either a login screen or a sign-up screen, chosen by the "signin" intent extra, and each
 * offers a Facebook button and an email button. The Facebook path opens a Facebook session that
 * asks for the email permission and fetches the user's profile. It stores a picture URL in the
 * default preferences, then asks the backend whether that Facebook id is already known. A known id
 * goes straight to LoginLoadingActivity, while an unknown one triggers a sign-up request built
 * from the profile fields. The profile fields, the click guards and reLoginFacebook are shared
 * between the click handler and the async callbacks, and onActivityResult must hand results to the
 * active session so the Facebook login UI can finish.
 */
package com.galreren.makeup.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;
import com.altelio.R;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.LoginResutlModel;
import com.galreren.makeup.model.SignUpInputModel;
import com.galreren.makeup.model.SignUpResultModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.SharePreferenceManager;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class FacebookConnectEmailLoginActivity extends Activity implements
		View.OnClickListener, Headerbar.IheaderLeftButtonListener {
	private Headerbar mHeaderbar;
	private String userEmail;
	private ImageView imgFacebookSignIn;
	private String facebookId;
	private ImageView imgFacebookSignUp;
	private ImageView imgEmailSignup;
	private ImageView imgEmailLogin;
	private String device = "android";
	private String userName;
	private String dateOfBirth;
	private SharedPreferences preferences;
	private String mCapturedImagePath;
	/**
	 * The backend's result code for success; the responses are compared as strings.
	 */
	private final String SUCCESS = "1";
	/**
	 * Guards against double taps: the first tap on any button sets this, and only onCreate or
	 * onResume clears it again.
	 */
	private boolean isLoginClick;
	private boolean isFacebookClick;
	/**
	 * When true, a Facebook tap always refetches the profile even if a session is already open; a
	 * successful sign-up sets it false.
	 */
	private boolean reLoginFacebook = true;

	// ---------------------Override methods------------//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String key = intent.getStringExtra("signin");
		// Any value other than "signin" shows the sign-up layout; the extra must be present,
		// because equals is called on it.
		if (key.equals("signin")) {
			setContentView(R.layout.facebook_connect_layout);
			mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
			mHeaderbar.setTitle(getResources().getString(
					R.string.login));
			initSignIn();
		} else {
			setContentView(R.layout.facebook_connect_email_signup_layout);
			mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
			mHeaderbar.setTitle(getResources().getString(
					R.string.signUp));
			String title = getResources().getString(
					R.string.signUp);
			initSignup();
		}
		// Runs after either branch, because both branches assign mHeaderbar from their own layout
		// before this point.
		initHeaderBar();	
		isLoginClick = false;
		isFacebookClick = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a launched screen re-enables the buttons that the click guard disabled.
		isLoginClick = false;
		isFacebookClick = false;
	}

	// ------------Private methods ----------------//
	private void initHeaderBar() {
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleLeftImage(true);
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		mHeaderbar.setVisibleRightImage(false);
	}

	private void initSignup() {
		imgFacebookSignUp = (ImageView) findViewById(R.id.imgFacebook);
		imgEmailSignup = (ImageView) findViewById(R.id.imgEmailSignUp);
		imgFacebookSignUp.setOnClickListener(this);
		imgEmailSignup.setOnClickListener(this);

	}

	private void initSignIn() {
		imgFacebookSignIn = (ImageView) findViewById(R.id.imgFacebookConnect);
		imgFacebookSignIn.setEnabled(true);
		imgEmailLogin = (ImageView) findViewById(R.id.imgEmailLogin);
		imgFacebookSignIn.setOnClickListener(this);
		imgEmailLogin.setOnClickListener(this);
	}

	public boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}

	/**
	 * Always builds a new session and opens it for reading only if a cached token was loaded or
	 * the login UI is allowed; otherwise it returns null without opening anything.
	 */
	private static Session openActiveSession(Activity activity,
			boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	private void loginFacebookGetUserInfor() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		// Passing true means the session is always opened, showing the Facebook login UI when
		// there is no cached token.
		openActiveSession(this, true, new Session.StatusCallback() {
			// callback when session changes state
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {

				// Only an opened state issues the profile request; other state changes, including
				// failures, are ignored.
				if (session.isOpened()) {
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {

								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									if (user != null) {
										userEmail = (String) user
												.getProperty("email");
										Log.d("TAG", user.toString());
										facebookId = user.getId();
										userName = user.getUsername();
										dateOfBirth = user.getBirthday();
										// Builds the large profile picture URL from the id and
										// saves it under "image_path" before the backend check.
										String path = "http://graph.facebook.com/"
												+ facebookId
												+ "/picture?type=large";
										preferences.edit()
												.putString("image_path", path)
												.commit();
										checkLoginFacebook();
									}
								}
							});

				}
			}
		}, permissions);
	}

	/**
	 * Reformats a yyyy-MM-dd date without zero padding, for example "1990-03-07" becomes
	 * "1990-3-7", and returns "" when parsing fails.
	 */
	private String convertDate(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String month;
		String year;
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(formatter.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			// No birth date rather than today's.
			return "";
		}
		date = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		// Calendar months start at 0, so 1 is added back.
		month = String.valueOf(c.get(Calendar.MONTH) + 1);
		year = String.valueOf(c.get(Calendar.YEAR));
		String datefacebook = year + "-" + month + "-" + date;

		return datefacebook;
	}

	private void checkLoginFacebook() {
		Log.d("Login", "Check login");
		// Nothing is sent when no Facebook id was read.
		if (facebookId != null) {
			String url = ApiUtil.getLoginFacebookUrl(facebookId);
			AsyncTaskMakeUp<String, LoginResutlModel> request = new AsyncTaskMakeUp<String, LoginResutlModel>() {

				@Override
				public LoginResutlModel processInBackground(
						String... pParams) throws SocketTimeoutException,
						TimeoutException {
					// pParams[0] is the login URL passed to run below.
					String json = ParseUtil.getStringJsonFromURL(pParams[0]);
					LoginResutlModel resutlModel = null;
					if (json != null) {
						resutlModel = JsonUtil
								.fromJsonString(json, LoginResutlModel.class);

					}
					return resutlModel;
				}

				@Override
				public void onUIUpDate(LoginResutlModel result) {
					if (result != null) {
						// "1" logs the user in, "0" means the id is not registered and falls
						// through to sign-up, and any other code or a null model does nothing.
						if (result.result.equals(SUCCESS)) {
							// Stores the returned user data, passing true, before the loading
							// screen starts.
							SharePreferenceManager.getInstance()
									.saveInforToSharepre(
											getApplicationContext(),
											result.data, true);
							Intent intent = new Intent(
									FacebookConnectEmailLoginActivity.this,
									LoginLoadingActivity.class);
							intent.putExtra("facebook", true);
							startActivity(intent);
							finish();
						} else if (result.result.equals("0")) {
							submit();
						}
					}
				}
			};
			request.run(FacebookConnectEmailLoginActivity.this, url);
		}
	}

	/**
	 * Registers the Facebook user on the backend, using the profile fields captured in
	 * loginFacebookGetUserInfor.
	 */
	private void submit() {
		AsyncTaskMakeUp<String, SignUpResultModel> request = new AsyncTaskMakeUp<String, SignUpResultModel>() {

			@Override
			public SignUpResultModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {

				SignUpInputModel _input = new SignUpInputModel();
				_input.facebookid = facebookId;
				if (userName != null) {
					_input.username = userName;
				} else if (userEmail != null) {
					_input.username = userEmail.substring(0,
							userEmail.indexOf("@"));
				}
				// The email falls back to the username followed by "@facebook.com".
				if (userEmail != null) {
					_input.email = userEmail;
				} else if (userName != null) {
					_input.email = userName + "@facebook.com";
				}
				// No password is collected on this path, so an empty one is sent.
				_input.password = "";
				// A missing birthday, or one convertDate cannot parse, is sent as an empty string.
				if (dateOfBirth != null) {
					_input.dateofbirth = convertDate(dateOfBirth);
				} else {
					_input.dateofbirth = "";
				}
				_input.device = device;

				String response = ParseUtil.signup(_input, true);

				SignUpResultModel resutlModel = null;
				if (response != null) {
					resutlModel = JsonUtil.fromJsonString(
							response, SignUpResultModel.class);

				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(SignUpResultModel result) {
				if (result != null) {
					if (result.result.equals(SUCCESS)) {
						// Lets a later Facebook tap skip the refetch while the session stays open.
						reLoginFacebook = false;
						SharePreferenceManager.getInstance()
								.saveInforToSharepre(getApplicationContext(),
										result.data, true);

						String msgSignUpSuccess = getResources().getString(
								R.string.msg_signup_success);
						Intent intent = new Intent(
								FacebookConnectEmailLoginActivity.this,
								LoginLoadingActivity.class);
						intent.putExtra("facebook", true);
						startActivity(intent);
						finish();

					} else {
						String errorMessage = result.errorDescription;
						// Matches the exact server text. In that case the session is cleared and
						// reLoginFacebook is forced true, so the next tap logs in to Facebook
						// afresh.
						if (errorMessage.equals("Account already existed. Please login")) {
							DialogUtil
									.showAlerOkbutton(
											FacebookConnectEmailLoginActivity.this,
											getResources()
													.getString(
															R.string.dlgt_message),
											getResources().getString(
													R.string.accountExist));
							clearSession();
							reLoginFacebook = true;
						} else {
							DialogUtil
									.showAlerOkbutton(
											FacebookConnectEmailLoginActivity.this,
											getResources()
													.getString(
															R.string.dlgt_sory),
											errorMessage);
							// Any other server error also drops the Facebook session, so the next
							// attempt starts clean.
							clearSession();
						}
					}
				} else {
					// A null model means the request or the parsing failed, and it is reported as
					// a network error.
					DialogUtil
							.showAlerOkbutton(
									FacebookConnectEmailLoginActivity.this,
									getResources().getString(
											R.string.dlgt_sory),
									getResources()
											.getString(
													R.string.dlgtNetworError));

				}

			}

		};
		// No parameters are needed, because processInBackground reads only the fields.
		request.run(FacebookConnectEmailLoginActivity.this, (String[]) null);
	}

	/**
	 * Closes the session, wipes its token and clears the Facebook cookies, so the next login
	 * prompts again.
	 */
	private void clearSession() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
			Utility.clearFacebookCookies(this);
		}
	}

	// ------------Override methods----------//
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imgFacebook:
			if (!isLoginClick) {
				isLoginClick = true;
				isFacebookClick = true;
				// Goes straight to the loading screen only while a session is open and no re-login
				// is required.
				if (isLoggedIn() && !reLoginFacebook) {
					intent = new Intent(
							FacebookConnectEmailLoginActivity.this,
							LoginLoadingActivity.class);
					intent.putExtra("facebook", true);
					startActivity(intent);
				} else {
					loginFacebookGetUserInfor();

				}
			}

			break;
		case R.id.imgEmailSignUp:
			// The email buttons only launch their screens, behind the same double-tap guard.
			if (!isLoginClick) {
				isLoginClick = true;
				intent = new Intent(FacebookConnectEmailLoginActivity.this,
						SignUpActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.imgFacebookConnect:
			if (!isLoginClick) {
				isFacebookClick = true;
				isLoginClick = true;
				if (isLoggedIn() && !reLoginFacebook) {
					intent = new Intent(
							FacebookConnectEmailLoginActivity.this,
							LoginLoadingActivity.class);
					intent.putExtra("facebook", true);
					startActivity(intent);
				} else {
					loginFacebookGetUserInfor();

				}
			}
			break;
		case R.id.imgEmailLogin:
			if (!isLoginClick) {
				isLoginClick = true;
				intent = new Intent(FacebookConnectEmailLoginActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the Facebook login result back to the active session so its callback can fire; a
		// session must exist at this point.
		Session session = Session.getActiveSession();
		session.onActivityResult(FacebookConnectEmailLoginActivity.this,
				requestCode, resultCode, data);
	}

	@Override
	public void onLeftButtonClick() {
		// The header's back button behaves like the system back button.
		super.onBackPressed();
	}

}
