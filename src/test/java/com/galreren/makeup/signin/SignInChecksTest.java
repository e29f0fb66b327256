/*
 * Checks the validations the login, forgot-password and sign-up screens make before calling the
 * server, and the server refusals they then show. Each check clicks a submit view and reads the
 * message of the next real dialog. Users the server should refuse are created directly through
 * TestSupport.call. Only one field changes between clicks, so the order of the asserted messages
 * is the order in which each screen tests its fields. Nothing may be stored or started after a
 * refusal.
 */
package com.galreren.makeup.signin;

import static com.galreren.makeup.signin.SignInSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.altelio.R;
import com.facebook.Session;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.FacebookConnectEmailLoginActivity;
import com.galreren.makeup.activity.ForgotPasswordActivity;
import com.galreren.makeup.activity.LoginActivity;
import com.galreren.makeup.activity.SignUpActivity;
import com.galreren.makeup.activity.TermAndConditionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checks and the server's error answers the sign-in jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInChecksTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/** Clicks the button and answers the message of the dialog shown, after the server's answer if any. */
	private static String submit(Activity activity, int button) throws Exception {
		// The dialog shown before the click is remembered so the wait ends only on a new one;
		// otherwise an identical earlier message would pass at once.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(button).performClick();
		// ProgressDialogs are skipped, so a click that reaches the server waits through the
		// request and ends on the answer.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return dialogMessage();
	}

	@Test
	public void loginChecksItsFieldsInOrderAndShowsTheServersRefusal() throws Exception {
		TestSupport.call("user/create&username=eva&email=eva@example.com&password=secret1");
		LoginActivity login = start(LoginActivity.class, null);
		// The checks run in order: empty name, eva@example refused as a format, missing password,
		// and then the server's refusal of a wrong password.
		assertEquals(text(R.string.inputName), submit(login, R.id.img_login));
		type(login, R.id.edtUserName, "eva@example");
		assertEquals(text(R.string.invalidEmailFormat), submit(login, R.id.img_login));
		type(login, R.id.edtUserName, "eva@example.com");
		assertEquals(text(R.string.inputPassword), submit(login, R.id.img_login));
		type(login, R.id.edtPassword, "wrong1");
		assertEquals("Email or password is incorrect", submit(login, R.id.img_login));
		// After the refusal the login stays open, starts nothing and stores no userid.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(prefs().getString("userid", null));
	}

	@Test
	public void forgotPasswordChecksTheEmailAndShowsTheServersRefusal() throws Exception {
		ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, null);
		// The email must be present and well formed before an unknown one reaches the server and
		// is refused.
		assertEquals(text(R.string.inputEmail), submit(forgot, R.id.imgRetrievePassword));
		type(forgot, R.id.edtEmail, "nobody at example.com");
		assertEquals(text(R.string.invalidEmailFormat), submit(forgot, R.id.imgRetrievePassword));
		type(forgot, R.id.edtEmail, "nobody@example.com");
		assertEquals("Email does not exist", submit(forgot, R.id.imgRetrievePassword));
		assertNull(shadowOf(forgot).getNextStartedActivity());
	}

	@Test
	public void signUpChecksEachRuleInOrderAndShowsTheServersRefusal() throws Exception {
		TestSupport.call("user/create&username=fay&email=fay@example.com&password=secret1");
		SignUpActivity signUp = start(SignUpActivity.class, null);
		// With every field empty, the missing avatar is reported first, so a picture is picked
		// before the text rules.
		assertEquals(text(R.string.chooseImage), submit(signUp, R.id.img_done));
		pickFromGallery(signUp, picture());
		// Each row gives an id name, the value to type and the name of the expected string
		// resource. Earlier values stay typed, so each row satisfies one rule and exposes the
		// next. Passwords of 5 and 31 characters both fail the length rule, and the 6-character
		// one passes it.
		String[][] steps = { { "edtUserName", " ", "inputName" }, { "edtUserName", "fay x", "nameContainSpecial" },
				{ "edtUserName", "fay", "inputEmail" }, { "edtEmail", "fay@", "invalidEmailFormat" },
				{ "edtEmail", "fay@example.com", "inputPassword" }, { "edtPassword", "12345", "passwordlength" },
				{ "edtPassword", "1234567890123456789012345678901", "passwordlength" },
				{ "edtPassword", "123456", "inputConfirmPassword" },
				{ "edtConfirmPassword", "123457", "passwordNotEqual" },
				{ "edtConfirmPassword", "123456", "termAndCondition" } };
		for (String[] step : steps) {
			type(signUp, id(step[0]), step[1]);
			// The typed value is the assertion's message, so a failure names its step.
			assertEquals(step[1], text(id("string", step[2])), submit(signUp, R.id.img_done));
		}
		((ToggleButton) signUp.findViewById(R.id.toggleButton)).setChecked(true);
		assertEquals("Account already existed. Please login", submit(signUp, R.id.img_done));
		assertFalse(signUp.isFinishing());
	}

	private static int id(String name) {
		return id("id", name);
	}

	/**
	 * Looks a resource up by name and type in the com.altelio package. getIdentifier answers 0 for
	 * an unknown name, so a misspelt step fails at its lookup.
	 */
	private static int id(String type, String name) {
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type,
				"com.altelio");
	}

	/**
	 * The sign-up toggle follows the terms box in both directions. Proceed does nothing while the
	 * box is unchecked, and leaving by the header arrow with the box checked turns the toggle on.
	 * A reopened terms screen shows the box checked, and unchecking it and pressing back turns the
	 * toggle off.
	 */
	@Test
	public void termsReturnWhatTheToggleReads() {
		SignUpActivity signUp = start(SignUpActivity.class, null);
		ToggleButton toggle = signUp.findViewById(R.id.toggleButton);
		signUp.findViewById(R.id.img_arrow).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(signUp).getNextStartedActivityForResult();
		TermAndConditionActivity terms = start(TermAndConditionActivity.class, asked.intent);
		assertFalse(((CheckBox) terms.findViewById(R.id.check)).isChecked());
		terms.findViewById(R.id.imgProceed).performClick();
		assertFalse(terms.isFinishing());
		((CheckBox) terms.findViewById(R.id.check)).setChecked(true);
		terms.findViewById(R.id.headerbar).findViewById(R.id.imgLeft).performClick();
		// The result is handed back to sign-up by hand, since these activities were started
		// separately.
		shadowOf(signUp).receiveResult(asked.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		assertTrue(toggle.isChecked());

		signUp.findViewById(R.id.img_arrow).performClick();
		asked = shadowOf(signUp).getNextStartedActivityForResult();
		terms = start(TermAndConditionActivity.class, asked.intent);
		CheckBox check = terms.findViewById(R.id.check);
		assertTrue(check.isChecked());
		check.setChecked(false);
		terms.onBackPressed();
		shadowOf(signUp).receiveResult(asked.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		assertFalse(toggle.isChecked());
	}

	/**
	 * gia's email is already registered, so signing up through Facebook as fb7 shows accountExist,
	 * closes the session and stores no userid.
	 */
	@Test
	public void facebookSignUpWithAUsedEmailShowsAccountExistAndClearsTheSession() throws Exception {
		TestSupport.call("user/create&username=gia&email=gia@example.com&password=secret1");
		SignInJobsTest.facebookUser("fb7", "gia.fb", "gia@example.com", "1985-12-31");
		try {
			FacebookConnectEmailLoginActivity chooser = SignInJobsTest.chooserFor("signup");
			assertEquals(text(R.string.accountExist), submit(chooser, R.id.imgFacebook));
			assertFalse(Session.getActiveSession().isOpened());
			assertNull(shadowOf(chooser).getNextStartedActivity());
			assertNull(prefs().getString("userid", null));
		} finally {
			// Clears the Facebook properties even if the test fails, so no later test inherits the
			// user.
			SignInJobsTest.facebookUser(null, null, null, null);
		}
	}
}
