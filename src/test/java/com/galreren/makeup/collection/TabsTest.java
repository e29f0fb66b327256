/*
 * Robolectric tests of MainActivity's three tabs: the collection tab opens first, and tapping tab
 * indexes 0, 1 and 2 shows the look, collection and wishlist tabs with their first screens. Other
 * tests check that returning to a tab leaves Account settings or About, and that the
 * "changgeproduct" preference takes the look tab back to its looks once. setUp resets and logs in
 * "tess"; each test stores the started activity in main, which tap needs.
 */
package com.galreren.makeup.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.screen.AboutMCCScreen;
import com.galreren.makeup.screen.AccountSettingScreen;
import com.galreren.makeup.screen.LookDetailScreen;
import com.galreren.makeup.screen.LookScreen;
import com.galreren.makeup.screen.MyCollectionScreen;
import com.galreren.makeup.screen.WishListScreen;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.view.LookTab;
import com.galreren.makeup.tab.view.MycolectionTab;
import com.galreren.makeup.tab.view.WishListTab;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	private MainActivity main;

	@After
	public void tearDown() {
		Main.close();
	}

	@Before
	public void setUp() throws Exception {
		Main.fresh();
		Main.login("tess");
	}

	/**
	 * Clicks the tab view at this index and waits for any loading dialog; 0 is look, 1 collection,
	 * 2 wishlist.
	 */
	private void tap(int index) throws Exception {
		Main.click(main.getTabHost().getTabWidget().getChildTabViewAt(index));
		Main.idle();
	}

	@Test
	public void collectionFirstThenEachTabShowsItsFirstScreen() throws Exception {
		main = Main.start();
		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
		assertEquals(TabDefine.TAB_COLLECTION, main.getTabHost().getCurrentTabTag());
		assertTrue(Main.tab() instanceof MycolectionTab);
		assertTrue(Main.screen() instanceof MyCollectionScreen);
		tap(0);
		assertEquals(TabDefine.TAB_LOOK, main.getTabHost().getCurrentTabTag());
		assertTrue(Main.tab() instanceof LookTab);
		assertTrue(Main.screen() instanceof LookScreen);
		tap(2);
		assertEquals(TabDefine.TAB_WISHLISH, main.getTabHost().getCurrentTabTag());
		assertTrue(Main.tab() instanceof WishListTab);
		assertTrue(Main.screen() instanceof WishListScreen);
		// After the activity is destroyed, getInstance answers null.
		Main.close();
		assertNull(MainActivity.getInstance());
	}

	/** Coming back to a tab left on account or about shows the tab's first screen again. */
	@Test
	public void settingsAndAboutAreLeftWhenTheTabComesBack() throws Exception {
		main = Main.start();
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lAccountSetting);
		assertTrue(Main.screen() instanceof AccountSettingScreen);
		tap(0);
		assertTrue(Main.screen() instanceof LookScreen);
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lAboutMMC);
		assertTrue(Main.screen() instanceof AboutMCCScreen);
		tap(2);
		// The wishlist tab is also left on About, before each tab is checked on return.
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lAboutMMC);
		tap(1);
		assertTrue(Main.screen() instanceof MyCollectionScreen);
		tap(0);
		assertTrue(Main.screen() instanceof LookScreen);
		tap(2);
		assertTrue(Main.screen() instanceof WishListScreen);
	}

	/** A product changed elsewhere takes the look tab back to its looks, once. */
	@Test
	public void changedProductTakesLookTabBackToLooks() throws Exception {
		// A look needs a photo, so it is created straight on the server with a multipart POST that
		// holds the user id, a title and camera.png; the server address comes from the
		// makeup.server system property.
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("user_id", new StringBody(PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).getString("userid", "")));
		entity.addPart("title", new StringBody("Party"));
		entity.addPart("photo", new FileBody(new File("src/main/res/drawable/camera.png")));
		HttpPost post = new HttpPost(System.getProperty("makeup.server") + "/index.php?r=look/create");
		post.setEntity(entity);
		assertTrue(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()).contains("Party"));
		main = Main.start();
		tap(0);
		View pager = Main.screen().getView().findViewById(R.id.pagerLook);
		// A down and an up at the same point 50 ms apart make a tap on the pager, which opens the
		// look's detail.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Main.idle();
		assertTrue(Main.screen() instanceof LookDetailScreen);
		// Without the flag, leaving and coming back keeps the detail screen.
		tap(1);
		tap(0);
		assertTrue(Main.screen() instanceof LookDetailScreen);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("changgeproduct", true).commit();
		tap(1);
		tap(0);
		assertTrue(Main.screen() instanceof LookScreen);
		// The read defaults to true, so false here shows the flag was written back as false, not
		// removed; a second return therefore stays on the looks.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("changgeproduct", true));
	}
}
