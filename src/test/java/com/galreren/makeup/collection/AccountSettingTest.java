/*
 * Robolectric tests of the account settings screen, reached through the left menu after a log in.
 * setUp resets the app and the server, logs in "lena", stores an avatar path in the default
 * preferences, starts MainActivity, then opens the drawer and picks Account settings, so every
 * test begins on AccountSettingScreen with the stored user's fields filled in. Tests edit fields,
 * press Done and read the alert through Main. They then check the server by logging in again
 * through its API, and check the local preferences. tearDown destroys the activity so the next
 * test starts with none.
 */
package com.galreren.makeup.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.altelio.R;
import com.galreren.makeup.Screens;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.screen.AccountSettingScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {
	/**
	 * Server id of the logged-in user, as Main.login answers it.
	 */
	private String id;
	/**
	 * The app's default preferences, where the screen's results are read back under "username",
	 * "date", "imagePath" and "userid".
	 */
	private SharedPreferences prefs;

	@After
	public void tearDown() {
		Main.close();
	}

	@Before
	public void setUp() throws Exception {
		// Must come before login, so the user is created on an empty server.
		Main.fresh();
		id = Main.login("lena");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// the avatar the loading screen keeps after log in
		prefs.edit().putString("imagePath", picture("avatar").getPath()).commit();
		Main.start();
		// The Account settings row is in the drawer, so the header's left button has to open the
		// drawer first.
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lAccountSetting);
		assertTrue(Main.screen() instanceof AccountSettingScreen);
	}

	/**
	 * Copies the app's camera.png drawable into a new temp file with this prefix, giving a real
	 * PNG whose path can be stored or uploaded. REPLACE_EXISTING is needed because createTempFile
	 * has already made the empty file, and Files.copy would otherwise throw
	 * FileAlreadyExistsException.
	 */
	private static File picture(String name) throws Exception {
		File file = File.createTempFile(name, ".png");
		Files.copy(new File("src/main/res/drawable/camera.png").toPath(), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/**
	 * Looks in whichever screen is current at the time of the call; it throws ClassCastException
	 * if the id is not an EditText.
	 */
	private static EditText field(int id) {
		return (EditText) Main.screen().getView().findViewById(id);
	}

	private static String text(int id) {
		return field(id).getText().toString();
	}

	@Test
	public void storedUserShownThenAvatarDateAndNameUpdated() throws Exception {
		assertEquals("lena", text(R.id.edtUserName));
		assertEquals("lena@example.com", text(R.id.edtEmail));
		// Day, month and year are in three fields; they are joined with slashes only for this
		// comparison.
		assertEquals("7/3/1990", text(R.id.edtDay) + "/" + text(R.id.edtMonth) + "/" + text(R.id.edtYear));

		Main.click(Main.screen().getView().findViewById(R.id.imgAvatar));
		Main.click(Main.withText(Main.topWindow(), "Photo Library"));
		// The chooser is started for a result from the tab activity, not from MainActivity, so it
		// is read from the tab's shadow, with the real request wrapped in EXTRA_INTENT.
		Intent chooser = shadowOf(Main.tab()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File chosen = picture("chosen");
		// Hands the temp file's Uri back as if the user had picked it.
		shadowOf(Main.tab()).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(chosen)));

		Main.click(field(R.id.edtDay));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 11 is December; this gives the 24/12/1985
		// expected below.
		date.updateDate(1985, 11, 24);
		Main.click(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
		assertEquals("24/12/1985", text(R.id.edtDay) + "/" + text(R.id.edtMonth) + "/" + text(R.id.edtYear));
		field(R.id.edtUserName).setText("lénka");

		// Done sends all fields to the server; the reply stores the avatar under /upload/ and the
		// date as 1985-12-24 (year-month-day).
		Main.click(Main.screen().getView().findViewById(R.id.img_done));
		assertEquals("Your account has been updated.", Main.alert());
		// The password is unchanged, so a new login answers the stored user record as JSON, which
		// is searched for the new values.
		String user = TestSupport.call("user/login&email=lena@example.com&password=secret1");
		assertTrue(user, user.contains("\"username\":\"lénka\""));
		assertTrue(user, user.contains("\"dateofbirth\":\"1985-12-24\""));
		assertTrue(user, user.contains("\"avatar\":\"/upload/"));
		// Preferences and the drawer are checked only after the alert is confirmed; the drawer
		// greeting then uses the new name.
		Main.ok();
		assertEquals("lénka", prefs.getString("username", null));
		assertEquals("1985-12-24", prefs.getString("date", null));
		assertEquals(chosen.getPath(), prefs.getString("imagePath", null));
		assertTrue(Main.tab().getDrawer().isDrawerOpened());
		assertTrue(Screens.visibleTexts(Main.tab().getDrawer()).contains("Hello, lénka"));
	}

	/** Answers the alert that Done shows with these entries. */
	private static String done(String name, String email, String password, String confirm) throws Exception {
		field(R.id.edtUserName).setText(name);
		field(R.id.edtEmail).setText(email);
		field(R.id.edtPassword).setText(password);
		field(R.id.edtConfirmPassword).setText(confirm);
		Main.click(Main.screen().getView().findViewById(R.id.img_done));
		String message = Main.alert();
		Main.ok();
		return message;
	}

	@Test
	public void eachCheckStopsTheUpdateAndTheServerRefusesAnUnknownUser() throws Exception {
		String mail = "lena@example.com";
		// A name of one space counts as empty. Both password fields are left empty here, and that
		// passes the password checks.
		assertEquals("Please enter your user name.", done(" ", mail, "", ""));
		assertEquals("The user name must not contain spaces.", done("le na", mail, "", ""));
		assertEquals("Please enter your e-mail address.", done("lena", " ", "", ""));
		assertEquals("The e-mail address is not valid.", done("lena", "lena@", "", ""));
		assertEquals("The password must have 6 to 30 characters.", done("lena", mail, "abc", "abc"));
		// An empty password with a filled confirmation still fails the length check, so the check
		// applies as soon as either field has text.
		assertEquals("The password must have 6 to 30 characters.", done("lena", mail, "", "abcdef"));
		assertEquals("The two passwords do not match.", done("lena", mail, "abcdef", "abcdeg"));
		// None of the refused attempts reached the server: the old password still logs in
		// ("result":"1").
		assertTrue(TestSupport.call("user/login&email=lena@example.com&password=secret1").contains("\"result\":\"1\""));

		// An 8-character password is inside 6..30 and matches its confirmation, so it is saved.
		assertEquals("Your account has been updated.", done("lena", mail, "newpass1", "newpass1"));
		assertTrue(TestSupport.call("user/login&email=lena@example.com&password=newpass1").contains("\"result\":\"1\""));
		// The server does not know this id, so it refuses the update, and its message is shown as
		// it is.
		prefs.edit().putString("userid", "999").commit();
		assertEquals("User does not exist", done("lena", mail, "", ""));
	}

	@Test
	public void leavingWithChangesAsksFirstAndDropsThem() throws Exception {
		// With no edits, the left button only opens and then closes the drawer.
		Main.click(Main.header().findViewById(R.id.imgLeft));
		assertTrue(Main.tab().getDrawer().isDrawerOpened());
		Main.click(Main.header().findViewById(R.id.imgLeft));

		field(R.id.edtUserName).setText("other");
		// After an edit, the same button shows a warning first and leaves the drawer closed.
		Main.click(Main.header().findViewById(R.id.imgLeft));
		assertFalse(Main.tab().getDrawer().isDrawerOpened());
		assertEquals("Your changes have not been saved and will be lost.", Main.alert());
		// Confirming drops the edit: the field is reloaded with the stored "lena", and the
		// preferences keep the old name.
		Main.ok();
		assertTrue(Main.tab().getDrawer().isDrawerOpened());
		assertEquals("lena", text(R.id.edtUserName));
		assertEquals("lena", prefs.getString("username", null));
	}
}
