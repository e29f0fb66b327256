/*
 * Robolectric tests of the wish list tab inside MainActivity, run against the server named by the
 * makeup.server system property. Each test seeds products for a freshly logged-in user, switches
 * tabs through TabManager and waits with TestSupport.waitUntil for the screen to settle before
 * clicking. The static helpers read the current tab's screen and list, wait on and confirm the
 * latest alert dialog, lay a list out to read a row's name, cut off the network and drive the
 * share popup. ShareWishListTest reuses several of these helpers.
 */
package com.galreren.makeup.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altelio.R;
import com.facebook.Request;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.Screens;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.screen.InputProductInforScreen;
import com.galreren.makeup.screen.ListProductScreen;
import com.galreren.makeup.screen.MyCollectionScreen;
import com.galreren.makeup.screen.ProductDetailScreen;
import com.galreren.makeup.screen.WishListScreen;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.LookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WishListTest {
	private String userId;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		userId = TestSupport.loggedInUser("Ann", "ann" + System.nanoTime() + "@x.org", "secret1");
	}

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so the Facebook user set by the share
		// test is removed before the next test runs.
		System.clearProperty("facebook.user.id");
	}

	public static BaseFragmentActivity tab() {
		// The cast assumes the tab host's current activity is a BaseFragmentActivity; screen and
		// list both build on this.
		return (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager()
				.getCurrentActivity();
	}

	public static BaseScreen screen() {
		return tab().getcurrnetScreen();
	}

	static ListView list() {
		return (ListView) screen().getView().findViewById(R.id.list);
	}

	/** A product stored on the server (collection_type "0" wanted, "1" owned), with a red photo when asked; answers its id. */
	public static String product(String user, String name, String type, String want, boolean photo) throws Exception {
		// Name and type go into the URL unencoded, so they must hold no spaces, & or =.
		String query = "product/create&createby=" + user + "&name=" + name + "&type=" + type
				+ "&brand=Dior&rating=4&color=2&content=Soft&collection_type=" + want;
		if (!photo) {
			// Same greedy id extraction as SignInSteps.idOf: the server's JSON reply shrinks to
			// the product's id.
			return TestSupport.call(query).replaceAll(".*\"id\":\"([0-9]+)\".*", "$1");
		}
		java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(80, 80,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 80, 80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(red, "png", png);
		// With a photo, the same query is sent as a multipart body straight to index.php;
		// setDoOutput makes HttpURLConnection send it as a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("makeup.server")
				+ "/index.php?r=" + query).openConnection();
		c.setDoOutput(true);
		// The boundary must match the --XyZ markers written below, and the last marker ends with
		// -- to close the body.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		out.write(png.toByteArray());
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		return new String(c.getInputStream().readAllBytes(), "UTF-8").replaceAll(".*\"id\":\"([0-9]+)\".*", "$1");
	}

	/**
	 * Waits until the wish list screen shows exactly rows rows, so a caller must pass the count
	 * its seeded data gives.
	 */
	static void openWishlist(int rows) throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_WISHLISH);
		TestSupport.waitUntil(() -> screen() instanceof WishListScreen && list().getCount() == rows);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void waitDialog(String text) throws Exception {
		// Matches a showing alert dialog whose message contains text anywhere, not only the whole
		// message.
		TestSupport.waitUntil(() -> dialog() != null && dialog().isShowing() && message().contains(text));
	}

	public static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, so the next dialog, screen or tab is
		// in place when ok returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	public static String name(ListView list, int row) {
		// A list makes its row views only on layout, so it is measured and laid out first at
		// 480x800. row is a child index, which counts header views and covers only rows that fit.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(row).findViewById(R.id.txtProductName)).getText().toString();
	}

	/** The stand-in's connections go through a proxy that is not there: the server gives no answer. */
	public static void noAnswer(boolean on) {
		ProxySelector.setDefault(!on ? DEFAULT : new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	/**
	 * Captured when the class is loaded, before any test swaps the selector, so noAnswer(false)
	 * restores the JVM's own one.
	 */
	static final ProxySelector DEFAULT = ProxySelector.getDefault();

	@Test
	public void wishlistListsWantedProductsOpensDetailAndAdds() throws Exception {
		// Collection type "1" is owned, so only Rouge and Mascara reach the wish list, with the
		// later-created Mascara in row 0.
		product(userId, "Owned", "Lips", "1", false);
		product(userId, "Rouge", "Lips", "0", false);
		product(userId, "Mascara", "Eyes", "0", false);
		openWishlist(2);
		assertEquals("Mascara", name(list(), 0));
		assertEquals("Rouge", name(list(), 1));

		list().performItemClick(list().getChildAt(1), 1, 0);
		TestSupport.waitUntil(() -> screen() instanceof ProductDetailScreen);
		assertTrue(Screens.visibleTexts(screen().getView()).containsAll(java.util.Arrays.asList("Rouge", "Dior", "Lips")));
		screen().getView().findViewById(R.id.imgLeft).performClick();
		TestSupport.waitUntil(() -> screen() instanceof WishListScreen);
		assertEquals("Rouge", name(list(), 1));

		screen().getView().findViewById(R.id.imgRight).performClick();
		TestSupport.waitUntil(() -> screen() instanceof InputProductInforScreen);
		// getBoolean defaults to true here, so the test passes only if the add screen was given
		// isfromcollection set to false.
		assertFalse(screen().getArguments().getBoolean("isfromcollection", true));
	}

	@Test
	public void detailDeleteAndOwnItLeaveTheWishlist() throws Exception {
		// owned keeps Rouge's id, which later moves into the collection.
		String owned = product(userId, "Rouge", "Lips", "0", false);
		product(userId, "Mascara", "Eyes", "0", false);
		openWishlist(2);
		// Row 0 is Mascara, which gets deleted: the first ok confirms the delete, and the second
		// closes the Deleted notice.
		list().performItemClick(list().getChildAt(0), 0, 0);
		TestSupport.waitUntil(() -> screen() instanceof ProductDetailScreen);
		screen().getView().findViewById(R.id.btnDelete).performClick();
		ok();
		waitDialog("Deleted");
		ok();
		TestSupport.waitUntil(() -> screen() instanceof WishListScreen);
		assertEquals(1, list().getCount());
		assertEquals("Rouge", name(list(), 0));

		// Own-it on Rouge moves it to the collection. The app switches to that tab, the server
		// then lists the id among type 1 items, and the wish list ends empty.
		list().getChildAt(0).findViewById(R.id.imgWanOwn).performClick();
		waitDialog("collection: Lips, Dior");
		ok();
		assertEquals(TabDefine.TAB_COLLECTION, MainActivity.getInstance().getTabHost().getCurrentTabTag());
		assertTrue(screen() instanceof MyCollectionScreen);
		assertTrue(TestSupport.call("collection/list&type=1&user_id=" + userId).contains("\"id\":\"" + owned + "\""));
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_WISHLISH);
		TestSupport.waitUntil(() -> list().getCount() == 0);
	}

	@Test
	public void wantItInCollectionAddsToOpenWishlist() throws Exception {
		TestSupport.call("productCategory/create&createby=" + userId + "&name=Lips&type=0");
		product(userId, "Rouge", "Lips", "1", false);
		product(userId, "Mascara", "Eyes", "0", false);
		openWishlist(1);
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
		TestSupport.waitUntil(() -> screen() instanceof MyCollectionScreen && list().getCount() == 3);
		list().performItemClick(list().getChildAt(1), 1, 0);
		TestSupport.waitUntil(() -> screen() instanceof ListProductScreen && list().getAdapter() != null
				&& list().getAdapter().getCount() > 0);
		// Called only to lay the list out so that its children exist; the returned name is
		// ignored.
		name(list(), 0);
		// Skips the header views to reach the first product row, whose want button moves that
		// product to the wish list.
		list().getChildAt(list().getHeaderViewsCount()).findViewById(R.id.imgWanOwn).performClick();
		waitDialog("moved to your wishlist");
		ok();
		assertEquals(TabDefine.TAB_WISHLISH, MainActivity.getInstance().getTabHost().getCurrentTabTag());
		// The wish list now holds Mascara and the moved Rouge, with Rouge on top.
		assertEquals(2, list().getCount());
		assertEquals("Rouge", name(list(), 0));
	}

	@Test
	public void viewByBrandFromWishlistMenuShowsCollectionByBrand() throws Exception {
		openWishlist(0);
		screen().getView().findViewById(R.id.imgLeft).performClick();
		// The view-by-brand item is looked up on the tab activity, not on the screen's view.
		tab().findViewById(R.id.lViewByBrand).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(TabDefine.TAB_COLLECTION, MainActivity.getInstance().getTabHost().getCurrentTabTag());
		assertTrue(screen() instanceof MyCollectionScreen);
		assertFalse(LookManager.getInstance().isViewByType());
		assertTrue(Screens.visibleTexts(screen().getView()).contains("new brand"));
	}

	@Test
	public void noAnswerShowsNetworkErrorAndSharesNothing() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for the dialog shown at start-up to close, so the later waitDialog cannot match
		// it; the latest dialog is taken to be non-null here.
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		noAnswer(true);
		// The finally block puts the proxy selector back even when an assertion fails, so later
		// tests reach the server.
		try {
			TabManager.getInstance().setCurrentTab(TabDefine.TAB_WISHLISH);
			waitDialog("Cannot connect to the server");
			screen().getView().findViewById(R.id.imgShare).performClick();
			waitDialog("Could not make the picture to share.");
		} finally {
			noAnswer(false);
		}
		// No share popup may have appeared once the picture could not be made.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareDrawsWishlistAndPostsOrMailsItsLink() throws Exception {
		product(userId, "Rouge", "Lips", "0", true);
		product(userId, "Mascara", "Eyes", "0", false);
		openWishlist(2);
		// Marks a Facebook user as signed in for this test only; tearDown clears it.
		System.setProperty("facebook.user.id", "42");
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/image");
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail";
		mail.activityInfo.name = "mail.Send";
		// Registers an activity for ACTION_SEND of type application/image, so the package manager
		// has something to mail through.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);

		String link = "makeup://wishlist?user_id=" + userId + "&product_id=";
		share("Facebook");
		waitDialog("Your wishlist was posted on Facebook.");
		// The Request stub keeps every POST it answered; the first one is the wishlist photo sent
		// to me/photos, with the link in name.
		Request post = Request.posted.get(0);
		assertEquals("me/photos", post.getGraphPath());
		assertEquals("Have a look at my wishlist: " + link, post.getParameters().getString("name"));
		Bitmap picture = BitmapFactory.decodeByteArray(post.getParameters().getByteArray("picture"), 0,
				post.getParameters().getByteArray("picture").length);
		assertEquals(300, picture.getWidth());
		assertEquals(300, picture.getHeight());
		// Mascara (first, no photo) keeps the first cell; Rouge's photo fills the second.
		assertEquals(Color.RED, picture.getPixel(150, 200));
		assertFalse(Color.RED == picture.getPixel(50, 200));

		share("Email");
		// Email starts a send intent through the application, and its stream extra points at the
		// picture saved to a file.
		Intent mailed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mailed.getAction());
		assertEquals("My wishlist", mailed.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Have a look at my wishlist: " + link, mailed.getStringExtra(Intent.EXTRA_TEXT));
		File file = new File(((Uri) mailed.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The saved file holds the same drawing, with Rouge's red photo at (150, 200).
		assertEquals(Color.RED, BitmapFactory.decodeFile(file.getPath()).getPixel(150, 200));
	}

	/** Header share, then the popup's button of that name once the picture is drawn. */
	static void share(String button) throws Exception {
		screen().getView().findViewById(R.id.imgShare).performClick();
		// The popup shows only once the picture is drawn, so this waits for a showing popup
		// window, not just any popup.
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		ArrayList<View> found = new ArrayList<View>();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Idling runs what the click posted, such as the Facebook request the stub answers on the
		// main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
