/*
 * Robolectric tests of the left menu drawer in the tab activities: opening and closing it, its
 * greeting, and its rows for Account settings, About, view by brand or by type, log out and remove
 * ads. setUp resets the app and the server and logs in "lena". Each test calls Main.start itself,
 * because some tests need server data or a Facebook session before the activity exists. tearDown
 * destroys the activity and empties IabHelper's static sOwned set, which outlives a test and would
 * otherwise make ads look bought in the next one.
 */
package com.galreren.makeup.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.altelio.R;
import com.facebook.Session;
import com.galreren.makeup.Screens;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.LoginSignupActivity;
import com.galreren.makeup.inappbinding.IabHelper;
import com.galreren.makeup.screen.AboutMCCScreen;
import com.galreren.makeup.screen.AccountSettingScreen;
import com.galreren.makeup.screen.ListProductScreen;
import com.galreren.makeup.screen.MyCollectionScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Scanner;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

	@Before
	public void setUp() throws Exception {
		Main.fresh();
		Main.login("lena");
	}

	@After
	public void tearDown() {
		Main.close();
		// the billing stand-in keeps what a test marked owned in a static set
		ReflectionHelpers.<Set<String>>getStaticField(IabHelper.class, "sOwned").clear();
	}

	/**
	 * Opens or closes the drawer, using the header of the current screen.
	 */
	private static void menuButton() throws Exception {
		Main.click(Main.header().findViewById(R.id.imgLeft));
	}

	/**
	 * Looked up in the tab activity's window, where the drawer lives; isShown is false when any
	 * ancestor is hidden, so the rows of a closed drawer count as not shown. It throws
	 * NullPointerException if the id is not in that window.
	 */
	private static boolean shows(int id) {
		View v = Main.tab().findViewById(id);
		return v.isShown();
	}

	@Test
	public void menuOpensClosesGreetsAndLeadsToAccountAndAbout() throws Exception {
		Main.start();
		assertFalse(Main.tab().getDrawer().isDrawerOpened());
		assertFalse(shows(R.id.txtUser));
		menuButton();
		assertTrue(Main.tab().getDrawer().isDrawerOpened());
		// The greeting is "Hello, " followed by the stored user name.
		assertTrue(Screens.visibleTexts(Main.tab().getDrawer()).contains("Hello, lena"));
		menuButton();
		assertFalse(Main.tab().getDrawer().isDrawerOpened());
		assertFalse(shows(R.id.txtUser));

		menuButton();
		Main.menu(R.id.lAccountSetting);
		assertTrue(Main.screen() instanceof AccountSettingScreen);
		assertFalse(Main.tab().getDrawer().isDrawerOpened());
		menuButton();
		Main.menu(R.id.lAboutMMC);
		assertTrue(Main.screen() instanceof AboutMCCScreen);
		WebView web = (WebView) Main.screen().getView().findViewById(R.id.aboutmmc);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_res/raw/about.html", url);
		// The "\A" delimiter makes Scanner read the whole stream as one token, so this is the full
		// page.
		String page = new Scanner(RuntimeEnvironment.getApplication().getResources()
				.openRawResource(R.raw.about), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("<html"));
	}

	/** View by brand from another screen goes back to the collection, by brand. */
	@Test
	public void viewByBrandFromAboutShowsCollectionByBrand() throws Exception {
		// The userid that login stored; the empty default shows in the request if the id is
		// missing.
		String id = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("userid", "");
		// Type 1 creates a brand for this user, which the collection must show when viewed by
		// brand.
		TestSupport.call("productCategory/create&createby=" + id + "&type=1&name=Dior");
		Main.start();
		menuButton();
		Main.menu(R.id.lAboutMMC);
		menuButton();
		Main.menu(R.id.lViewByBrand);
		// Waits until the progress dialog of the list load is gone.
		Main.idle();
		assertTrue(Main.screen() instanceof MyCollectionScreen);
		assertTrue(Screens.visibleTexts(Main.screen().getView()).contains("Dior"));
		// "new brand" is the text of the row for adding a brand, shown only in brand mode.
		assertTrue(Screens.visibleTexts(Main.screen().getView()).contains("new brand"));
	}

	/** A view choice made from Account settings is applied once: the user's later choice stays. */
	@Test
	public void viewByBrandFromAccountSettingsIsNotReplayedOverALaterChoice() throws Exception {
		// Seeds a product type (0) and a brand (1), so either mode has one row to check.
		String id = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("userid", "");
		TestSupport.call("productCategory/create&createby=" + id + "&type=0&name=Mascara");
		TestSupport.call("productCategory/create&createby=" + id + "&type=1&name=Dior");
		Main.start();
		menuButton();
		Main.menu(R.id.lAccountSetting);
		menuButton();
		Main.menu(R.id.lViewByBrand);
		Main.idle();
		assertTrue(Screens.visibleTexts(Main.screen().getView()).contains("Dior"));
		menuButton();
		Main.menu(R.id.lViewByType);
		((ListView) Main.screen().getView().findViewById(R.id.list)).performItemClick(null, 1, 0);
		Main.idle();
		assertTrue(Main.screen() instanceof ListProductScreen);
		// The left button leads back from the product list to the collection.
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.idle();
		assertTrue(Main.screen() instanceof MyCollectionScreen);
		assertTrue(Screens.visibleTexts(Main.screen().getView()).contains("Mascara"));
		// The collection stays in type mode after coming back, so the brand choice made from
		// Account settings was not applied a second time.
		assertTrue(Screens.visibleTexts(Main.screen().getView()).contains("new type"));
	}

	@Test
	public void logOutClearsUserAndFacebookAndGoesToLauncher() throws Exception {
		// The property is set just while the session opens and is cleared right after, so it
		// affects only this openForRead.
		System.setProperty(Session.PROPERTY_USER_ID, "77");
		Session session = new Session(RuntimeEnvironment.getApplication());
		Session.setActiveSession(session);
		// Main.start answers the started MainActivity, which the open request is made for.
		session.openForRead(new Session.OpenRequest(Main.start()));
		System.clearProperty(Session.PROPERTY_USER_ID);
		assertTrue(session.isOpened());
		menuButton();
		Main.menu(R.id.lLogout);
		assertTrue(session.isClosed());
		// Log out removes userid and leaves the login flag false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.contains("userid"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("login", false));
		// The login screen is started from the application with FLAG_ACTIVITY_CLEAR_TASK, which
		// clears the task it starts in.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginSignupActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Building the launcher with that intent checks that, with no user, it stays on its login
		// button and starts nothing further.
		LoginSignupActivity launcher = Robolectric.buildActivity(LoginSignupActivity.class, next)
				.setup().get();
		assertTrue(launcher.findViewById(R.id.imgLogin).isShown());
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void removeAdsUnpaidKeepsAdsAndOwnedHidesThem() throws Exception {
		Main.start();
		menuButton();
		// Without a purchase, pressing the row leaves both the row and the ad layout visible.
		assertTrue(shows(R.id.lBuyAds));
		Main.menu(R.id.lBuyAds);
		assertTrue(shows(R.id.lBuyAds));
		assertTrue(Main.header().findViewById(R.id.admoblayout).isShown());

		// A new activity and user are needed for the second half; ownership is marked before
		// start, so the activity finds the item already bought when it is created.
		Main.close();
		Main.fresh();
		Main.login("otto");
		IabHelper.setOwnedForTest("admod_makeup");
		Main.start();
		menuButton();
		assertFalse(shows(R.id.lBuyAds));
		assertFalse(Main.header().findViewById(R.id.admoblayout).isShown());
		// No "Ad" text remains anywhere in the screen's view.
		assertFalse(Screens.visibleTexts(Main.screen().getView()).contains("Ad"));
	}

	/** A purchase that goes through hides the row and the ads, also after leaving and coming back. */
	@Test
	public void boughtRemoveAdsStaysHidden() throws Exception {
		Main.start();
		// Marked owned after start, so it is the purchase made through the menu row that has to
		// hide the row and the ads.
		IabHelper.setOwnedForTest("admod_makeup");
		menuButton();
		Main.menu(R.id.lBuyAds);
		assertFalse(shows(R.id.lBuyAds));
		assertFalse(Main.header().findViewById(R.id.admoblayout).isShown());
		// Moving to About and then to the collection checks that the hidden state survives
		// changing screens.
		Main.menu(R.id.lAboutMMC);
		menuButton();
		Main.menu(R.id.lViewByType);
		assertTrue(Main.screen() instanceof MyCollectionScreen);
		assertTrue(Main.screen().getView().isShown());
		assertFalse(Main.header().findViewById(R.id.admoblayout).isShown());
		menuButton();
		assertFalse(shows(R.id.lBuyAds));
	}
}
