/*
 * Runs whole sign-in journeys, from the launcher through each activity the previous one starts,
 * using the SignInSteps helpers. Each test checks what reaches the server, what lands in shared
 * preferences and what the next started intent carries. Email login, forgot password, Facebook
 * sign-up then login, and email sign-up with avatar, birth date and terms each run until
 * LoginLoadingActivity or LoginActivity is started. The Facebook identity comes from
 * facebook.user.* system properties set by facebookUser, and every test that sets them clears them
 * in a finally block.
 */
package com.galreren.makeup.signin;

import static com.galreren.makeup.signin.SignInSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.FacebookConnectEmailLoginActivity;
import com.galreren.makeup.activity.ForgotPasswordActivity;
import com.galreren.makeup.activity.LoginActivity;
import com.galreren.makeup.activity.LoginLoadingActivity;
import com.galreren.makeup.activity.LoginSignupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.galreren.makeup.activity.SignUpActivity;
import com.galreren.makeup.activity.TermAndConditionActivity;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.util.ICommonDefine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The sign-in jobs, each from the launcher through the activities as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/**
	 * Starts the launcher, taps one of its buttons and returns the
	 * FacebookConnectEmailLoginActivity that follow reaches from that tap.
	 */
	static FacebookConnectEmailLoginActivity fromLauncher(int button) {
		LoginSignupActivity launcher = start(LoginSignupActivity.class, null);
		launcher.findViewById(button).performClick();
		return follow(launcher, FacebookConnectEmailLoginActivity.class);
	}

	/**
	 * Two taps: button on the launcher, then next on the chooser, returning the activity of class
	 * cls that follows.
	 */
	private static <T extends Activity> T chooser(int button, int next, Class<T> cls) {
		FacebookConnectEmailLoginActivity chooser = fromLauncher(button);
		chooser.findViewById(next).performClick();
		return follow(chooser, cls);
	}

	/**
	 * Starts the chooser directly with its signin extra, skipping the launcher.
	 */
	static FacebookConnectEmailLoginActivity chooserFor(String signin) {
		return start(FacebookConnectEmailLoginActivity.class,
				new Intent().putExtra("signin", signin));
	}

	/** Sets (or with null clears) the user the Facebook stand-in signs in. */
	static void facebookUser(String id, String name, String email, String birthday) {
		String[] keys = { "id", "name", "email", "birthday" };
		String[] values = { id, name, email, birthday };
		// Keys and values match by index. A null clears its property, because System.setProperty
		// rejects null values.
		for (int i = 0; i < keys.length; i++) {
			if (values[i] == null) {
				System.clearProperty("facebook.user." + keys[i]);
			} else {
				System.setProperty("facebook.user." + keys[i], values[i]);
			}
		}
	}

	@Test
	public void emailLoginStoresTheUserAndLoadsItsAvatarIntoMain() throws Exception {
		// serverUser answers the new account's id, which is compared with the stored userid below.
		String id = serverUser("anna", "anna@example.com", "secret1");
		LoginActivity login = chooser(R.id.imgLogin, R.id.imgEmailLogin, LoginActivity.class);
		type(login, R.id.edtUserName, "anna@example.com");
		type(login, R.id.edtPassword, "secret1");
		// The request lines the client sends, as a server's access log keeps them.
		Logger headers = Logger.getLogger("org.apache.http.headers");
		List<String> sent = new ArrayList<>();
		Handler log = new Handler() {
			public void publish(LogRecord record) { sent.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		// The level is raised to FINE so that header records are passed to the handler.
		headers.setLevel(Level.FINE);
		headers.addHandler(log);
		try {
			login.findViewById(R.id.img_login).performClick();
			TestSupport.waitUntil(login::isFinishing);
		} finally {
			// The handler is removed and the level reset to null, which inherits the parent's
			// level, even when the wait fails. This keeps later tests from being recorded.
			headers.removeHandler(log);
			headers.setLevel(null);
		}
		// The login must be a POST to user/login. The password may appear neither in the logged
		// lines nor in preferences.
		assertTrue(sent.toString(), sent.toString().contains("POST /index.php?r=user/login HTTP"));
		assertFalse(sent.toString(), sent.toString().contains("secret1"));
		assertFalse(prefs().contains("password"));
		assertEquals("anna", prefs().getString("username", null));
		assertEquals("anna@example.com", prefs().getString("useremail", null));
		assertEquals(id, prefs().getString("userid", null));

		final LoginLoadingActivity loading = follow(login, LoginLoadingActivity.class);
		// Waits until loading has started its next activity, by which point the avatar should be
		// downloaded.
		TestSupport.waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertNotNull(((ImageView) loading.findViewById(R.id.imgAvatar)).getDrawable());
		assertTrue(new File(prefs().getString("imagePath", "")).isFile());
		// A finished load shows the progress bar at 100, sets login to true and starts
		// MainActivity.
		assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progressBar1)).getProgress());
		assertTrue(prefs().getBoolean("login", false));
		assertEquals(MainActivity.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotPasswordOfAKnownEmailAsksToCheckMailThenOpensLogin() throws Exception {
		TestSupport.call("user/create&username=bea&email=bea@example.com&password=secret1");
		LoginActivity login = chooser(R.id.imgLogin, R.id.imgEmailLogin, LoginActivity.class);
		login.findViewById(R.id.imgForgotPassword).performClick();
		ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
		type(forgot, R.id.edtEmail, "bea@example.com");
		forgot.findViewById(R.id.imgRetrievePassword).performClick();
		// checkmail is shown only after the server accepts the email.
		TestSupport.waitUntil(() -> text(R.string.checkmail).equals(dialogMessage()));
		// Pressing OK and idling the looper lets the forgot screen start LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void typedEmailAndPasswordWithPlusSpaceAndAmpersandReachTheServerWhole() throws Exception {
		// The plus in the email and the space, & and # in the password would each change if sent
		// unencoded: + read as a space, & splitting the field.
		String id = serverUser("kim", "kim+mk@example.com", "rose wood&#1");
		LoginActivity login = chooser(R.id.imgLogin, R.id.imgEmailLogin, LoginActivity.class);
		login.findViewById(R.id.imgForgotPassword).performClick();
		ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
		type(forgot, R.id.edtEmail, "kim+mk@example.com");
		// The forgot request must find kim+mk's account, which shows the plus reaches the server
		// intact.
		forgot.findViewById(R.id.imgRetrievePassword).performClick();
		TestSupport.waitUntil(() -> text(R.string.checkmail).equals(dialogMessage()));
		// The first LoginActivity is still open, so the login is typed there.
		type(login, R.id.edtUserName, "kim+mk@example.com");
		type(login, R.id.edtPassword, "rose wood&#1");
		login.findViewById(R.id.img_login).performClick();
		TestSupport.waitUntil(login::isFinishing);
		assertEquals(id, prefs().getString("userid", null));
		assertEquals(LoginLoadingActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookSignsUpANewIdThenLogsItIn() throws Exception {
		facebookUser("fb42", "carla", "carla@example.com", "1991-04-09");
		try {
			FacebookConnectEmailLoginActivity chooser = fromLauncher(R.id.imgLogin);
			chooser.findViewById(R.id.imgFacebookConnect).performClick();
			TestSupport.waitUntil(chooser::isFinishing);
			Intent loading = shadowOf(chooser).getNextStartedActivity();
			assertEquals(LoginLoadingActivity.class.getName(), loading.getComponent().getClassName());
			assertTrue(loading.getBooleanExtra("facebook", false));
			// The server keeps the birthday 1991-04-09 as 1991-4-9, without zero padding.
			String user = TestSupport.call("user/loginfacebook&User[facebookid]=fb42");
			assertTrue(user, user.contains("\"dateofbirth\":\"1991-4-9\""));
			assertTrue(user, user.contains("\"username\":\"carla\""));
			assertEquals("carla@example.com", prefs().getString("useremail", null));
			assertTrue(prefs().getBoolean("facebook_login", false));

			// Preferences are cleared so that the second run must bring back carla's name and the
			// same id from the server.
			prefs().edit().clear().commit();
			chooser = chooserFor("signup");
			chooser.findViewById(R.id.imgFacebook).performClick();
			TestSupport.waitUntil(chooser::isFinishing);
			assertEquals(LoginLoadingActivity.class.getName(),
					shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
			assertEquals("carla", prefs().getString("username", null));
			assertEquals(idOf(user), prefs().getString("userid", null));
		} finally {
			facebookUser(null, null, null, null);
		}
	}

	@Test
	public void emailSignUpWithAvatarBirthDateAndTermsUploadsAndLoads() throws Exception {
		// Reports a camera on the device, and with it child 1 of the photo dialog starts a capture
		// intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		SignUpActivity signUp = chooser(R.id.imgSignUp, R.id.imgEmailSignUp, SignUpActivity.class);

		signUp.findViewById(R.id.imgAvatar).performClick();
		// Reads the private choosePhotoDialog field by reflection to inspect the dialog.
		BottomDialog photo = ReflectionHelpers.getField(signUp, "choosePhotoDialog");
		assertTrue(photo.isShowing());
		ViewGroup buttons = (ViewGroup) photo.getContentView();
		buttons.getChildAt(1).performClick();
		Intent camera = shadowOf(signUp).getNextStartedActivityForResult().intent;
		assertEquals("com.galreren.makeup.capture", camera.getAction());
		assertFalse(photo.isShowing());
		File picture = picture();
		Intent pick = pickFromGallery(signUp, picture).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertNotNull(((ImageView) signUp.findViewById(R.id.imgAvatar)).getDrawable());

		signUp.findViewById(R.id.llDOB).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so updateDate(1990, 2, 5) means 5 March. The month
		// field shows 3, and the server later stores 1990-3-5.
		date.updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", ((EditText) signUp.findViewById(R.id.edtMonth)).getText().toString());

		signUp.findViewById(R.id.img_arrow).performClick();
		ShadowActivity.IntentForResult toTerms = shadowOf(signUp).getNextStartedActivityForResult();
		TermAndConditionActivity terms = start(TermAndConditionActivity.class, toTerms.intent);
		// The terms come from a local raw HTML resource.
		assertEquals("file:///android_res/raw/terms.html",
				shadowOf((WebView) terms.findViewById(R.id.privacyPolicy)).getLastLoadedUrl());
		((CheckBox) terms.findViewById(R.id.check)).setChecked(true);
		terms.findViewById(R.id.imgProceed).performClick();
		assertTrue(terms.isFinishing());
		shadowOf(signUp).receiveResult(toTerms.intent, shadowOf(terms).getResultCode(),
				shadowOf(terms).getResultIntent());
		assertTrue(((ToggleButton) signUp.findViewById(R.id.toggleButton)).isChecked());

		// The accented name checks that non-ASCII text reaches the server and preferences
		// unchanged.
		type(signUp, R.id.edtUserName, "Dóra");
		type(signUp, R.id.edtEmail, "dora@example.com");
		type(signUp, R.id.edtPassword, "secret1");
		type(signUp, R.id.edtConfirmPassword, "secret1");
		signUp.findViewById(R.id.img_done).performClick();
		TestSupport.waitUntil(signUp::isFinishing);
		String user = TestSupport.call("user/login&email=dora@example.com&password=secret1");
		assertTrue(user, user.contains("\"dateofbirth\":\"1990-3-5\""));
		// Cuts the avatar path from the login reply. The file downloaded from that path must match
		// the picked picture's length, and the path must go to loading as image_path.
		String avatar = user.replaceAll(".*\"avatar\":\"([^\"]+)\".*", "$1");
		assertEquals(picture.length(), new URL(ICommonDefine.SERVER_URL + avatar).openStream().readAllBytes().length);
		assertEquals("Dóra", prefs().getString("username", null));
		Intent loading = shadowOf(signUp).getNextStartedActivity();
		assertEquals(LoginLoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertEquals(avatar, loading.getStringExtra("image_path"));
	}
}
