/*
 * Drives the product list reached from My collection and checks both what the screens show and
 * what the server stores. It covers opening a type, paging 20 rows at a time, the search popup,
 * swipe-to-delete, and moving a product between the collection and wishlist tabs. The static
 * helpers here are shared with ProductDetailTest. They poll with TestSupport.waitUntil or advance
 * the main looper, because server replies and screen changes arrive as queued work rather than at
 * once. Most helpers find the current screen through MainActivity's single instance, so
 * MainActivity must have been started first.
 */
package com.galreren.makeup.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.screen.ListProductScreen;
import com.galreren.makeup.screen.MyCollectionScreen;
import com.galreren.makeup.screen.WishListScreen;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
	String uid;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		uid = TestSupport.loggedInUser("Ann", "ann" + System.nanoTime() + "@x.org", "secret1");
		// Gives openType a Lipstick row to find in My collection.
		TestSupport.call("productCategory/create&type=0&name=Lipstick&createby=" + uid);
	}

	/**
	 * Creates a product and returns its id. The name is URL-encoded because it becomes a query
	 * value, but type and extra are appended raw, so extra must already start with & and be
	 * encoded. The id is cut from the JSON reply: from ..."id":"57"... it returns 57. The leading
	 * .* is greedy, so with several numeric ids the last one wins. If nothing matches, the whole
	 * reply comes back unchanged.
	 */
	static String seed(String uid, String name, String type, String extra) throws Exception {
		String json = TestSupport.call("product/create&createby=" + uid + "&name=" + URLEncoder.encode(name, "UTF-8")
				+ "&type=" + type + "&brand=Rosa&collection_type=1" + extra);
		return json.replaceAll(".*\"id\":\"([0-9]+)\".*", "$1");
	}

	/**
	 * Reaches the current screen through MainActivity's current local activity, cast to
	 * BaseFragmentActivity. This throws if MainActivity has not started or if another kind of
	 * activity is current.
	 */
	static BaseScreen screen() {
		return ((BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager()
				.getCurrentActivity()).getcurrnetScreen();
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due, so posted delays
	 * shorter than that complete.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the main screen and taps the type in My collection; answers the product list once loaded. */
	static ListView openType(final String type, final int rows) throws Exception {
		// setup() runs create, start, resume and visible, so the tabs and the collection screen
		// begin loading.
		Robolectric.buildActivity(MainActivity.class).setup();
		// The condition itself taps the row. It keeps returning false until MyCollectionScreen
		// shows an item whose public name field equals type, then taps that item once and ends the
		// wait by returning true.
		TestSupport.waitUntil(() -> {
			if (!(screen() instanceof MyCollectionScreen)) {
				return false;
			}
			ListView types = (ListView) screen().getView().findViewById(R.id.list);
			for (int i = 0; i < types.getCount(); i++) {
				Object item = types.getItemAtPosition(i);
				// The name field is read by reflection, and getField throws for an item class
				// without a public name field.
				if (item != null && type.equals(item.getClass().getField("name").get(item))) {
					// A null view passes only the position to the list's click listener.
					types.performItemClick(null, i, 0);
					return true;
				}
			}
			return false;
		});
		return listOf(rows);
	}

	/**
	 * Polls until the current screen is a product list whose adapter holds exactly rows data rows,
	 * then returns that list. The adapter count includes footer views, such as a loading row, so
	 * footers are subtracted: 20 products plus one footer give 21 - 1 = 20.
	 */
	static ListView listOf(final int rows) throws Exception {
		TestSupport.waitUntil(() -> {
			if (!(screen() instanceof ListProductScreen)) {
				return false;
			}
			ListView l = (ListView) screen().getView().findViewById(R.id.list);
			return l.getAdapter() != null && l.getAdapter().getCount() - l.getFooterViewsCount() == rows;
		});
		return (ListView) screen().getView().findViewById(R.id.list);
	}

	/**
	 * Waits for a showing alert that is not a ProgressDialog, so a spinner shown during a request
	 * is skipped. It then presses that alert's positive button and idles briefly so the click's
	 * follow-up work runs.
	 */
	static void okLatestDialog() throws Exception {
		TestSupport.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	/**
	 * Sends down, move and up events along y from fromX to toX, 50 ms apart in event time, then
	 * idles 500 ms. The coordinates are relative to v.
	 */
	static void swipe(View v, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
		idle(500);
	}

	@Test
	public void typeListPagesSearchesDeletesAndMovesToWishlist() throws Exception {
		// Ratings run i % 6, from 0 to 5. Red 22 is created last and is expected at the top of the
		// list.
		for (int i = 1; i <= 22; i++) {
			seed(uid, "Red " + i, "Lipstick", "&rating=" + (i % 6));
		}
		// The first page holds 20 of the 22 products.
		ListView list = openType("Lipstick", 20);
		assertEquals("Red 22", ((ProductDataModel) list.getItemAtPosition(0)).name);
		// Selecting row 19, the last loaded row, makes the list fetch the next page, after which
		// all 22 are shown.
		list.setSelection(19);
		idle(100);
		list = listOf(22);

		// search popup: a term, an empty term, a term with no match
		((Headerbar) screen().getView().findViewById(R.id.headerbar)).getImgAmong().performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		final ListView found = (ListView) popup.findViewById(R.id.listProduct);
		// The term red 2 matches Red 2 and Red 20 to 22, four rows, while Red 12 does not contain
		// it.
		search(popup, "red 2");
		TestSupport.waitUntil(() -> {
			return found.getAdapter() != null && found.getAdapter().getCount() == 4;
		});
		// A term of only spaces leaves the results empty as soon as the search has idled, without
		// waiting for a reply.
		search(popup, "  ");
		assertEquals(0, found.getAdapter().getCount());
		search(popup, "Blue");
		TestSupport.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing();
		});
		assertEquals("No product found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		// swipe right shows the row's delete button; delete asks, then removes the row
		list.setSelection(0);
		idle(100);
		View row = list.getChildAt(0);
		// Swipes from x 10 to x 250 across the vertical middle of the first row.
		swipe(list, 10, 250, row.getTop() + row.getHeight() / 2);
		Button delete = (Button) list.getChildAt(0).findViewById(R.id.btnDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Two dialogs are answered; afterwards the list has 21 rows with Red 21 on top, and the
		// server no longer has Red 22.
		delete.performClick();
		okLatestDialog();
		okLatestDialog();
		list = listOf(21);
		assertEquals("Red 21", ((ProductDataModel) list.getItemAtPosition(0)).name);
		assertFalse(TestSupport.call("product/productByUserid&createby=" + uid).contains("\"Red 22\""));

		// own/want, the list scrolled before OK: the product goes to the open wishlist, shown on its tab
		TestSupport.call("collection/create&type=0&user_id=" + uid + "&product_id=" + seed(uid, "Nude", "Blush", ""));
		// Opening the wishlist first lets it load its one row before the test returns to the
		// collection.
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_WISHLISH);
		TestSupport.waitUntil(() -> screen() instanceof WishListScreen
				&& ((ListView) screen().getView().findViewById(R.id.list)).getCount() == 1);
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
		idle(100);
		// The own/want tap is made on the top row, Red 21, and the list is scrolled before the
		// dialog is confirmed. The moved product must still be Red 21, and the wishlist tab must
		// come to the front with it.
		list.getChildAt(0).findViewById(R.id.imgWanOwn).performClick();
		list.setSelection(10);
		idle(100);
		okLatestDialog();
		assertEquals(TabDefine.TAB_WISHLISH, MainActivity.getInstance().getTabHost().getCurrentTabTag());
		assertTrue(screen() instanceof WishListScreen);
		assertEquals("Red 21", ((ProductDataModel) ((ListView) screen().getView().findViewById(R.id.list)).getItemAtPosition(0)).name);
		assertTrue(TestSupport.call("collection/list&type=0&user_id=" + uid).contains("Red 21"));
	}

	/** Opens the search popup, searches the term and answers the results' list once it has rows. */
	static ListView searchFor(String term, final int rows) throws Exception {
		((Headerbar) screen().getView().findViewById(R.id.headerbar)).getImgAmong().performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		final ListView found = (ListView) popup.findViewById(R.id.listProduct);
		search(popup, term);
		// Waits for exactly rows results, then idles so the rows are laid out before callers tap
		// or swipe them.
		TestSupport.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == rows);
		idle(100);
		return found;
	}

	@Test
	public void aSearchResultIsOpenedDeletedAndSwipedOnItsOwnRow() throws Exception {
		for (int i = 1; i <= 22; i++) {
			// Zero-padded names let rouge 02 match a single product, where rouge 2 would also
			// match 20 to 22; Rouge 22 ends up first.
			seed(uid, String.format("Rouge %02d", i), "Lipstick", "");
		}
		ListView list = openType("Lipstick", 20);
		// a result the list has not loaded: back from its detail, the list is unchanged
		searchFor("rouge 02", 1).performItemClick(null, 0, 0);
		idle(500);
		screen().getView().findViewById(R.id.headerbar).findViewById(R.id.imgLeft).performClick();
		// The first page still runs from Rouge 22 down to Rouge 03.
		list = listOf(20);
		assertEquals("Rouge 22", ((ProductDataModel) list.getItemAtPosition(0)).name);
		assertEquals("Rouge 03", ((ProductDataModel) list.getItemAtPosition(19)).name);
		// a loaded result deleted from its detail leaves only its own row
		searchFor("rouge 21", 1).performItemClick(null, 0, 0);
		idle(500);
		screen().getView().findViewById(R.id.btnDelete).performClick();
		okLatestDialog();
		okLatestDialog();
		// Rouge 21 sat in row 1. After its delete, 19 rows remain rather than a reloaded 20, and
		// Rouge 20 has moved up to row 1.
		list = listOf(19);
		assertEquals("Rouge 22", ((ProductDataModel) list.getItemAtPosition(0)).name);
		assertEquals("Rouge 20", ((ProductDataModel) list.getItemAtPosition(1)).name);
		// a swipe on a result shows no delete button on the list's row
		ListView found = searchFor("rouge 20", 1);
		View row = found.getChildAt(0);
		swipe(found, 10, 250, row.getTop() + row.getHeight() / 2);
		// The swipe acted on the popup's list only, so the main list's first model keeps
		// isShowDelete false.
		assertFalse(((ProductDataModel) list.getItemAtPosition(0)).isShowDelete);
	}

	@Test
	public void searchPagesToItsEndWithoutNotFoundAndTheListStillPages() throws Exception {
		// Forty products make exactly two full pages of search results.
		for (int i = 1; i <= 40; i++) {
			seed(uid, "Red " + i, "Lipstick", "");
		}
		ListView list = openType("Lipstick", 20);
		((Headerbar) screen().getView().findViewById(R.id.headerbar)).getImgAmong().performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		final ListView found = (ListView) popup.findViewById(R.id.listProduct);
		search(popup, "red");
		// Each pass waits for the count with the spinner hidden, then selects the last row to ask
		// for more. The count is 20 after the first page, 40 after the second, and still 40 after
		// a third request returns nothing.
		for (final int n : new int[] { 20, 40, 40 }) {
			TestSupport.waitUntil(() -> {
				return found.getAdapter() != null && found.getAdapter().getCount() == n
						&& popup.findViewById(R.id.progressSearch).getVisibility() != View.VISIBLE;
			});
			found.setSelection(n - 1);
			idle(100);
		}
		// Reaching the end of the search results must not raise a not-found alert.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d == null || !d.isShowing());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// After the popup closes, selecting row 19 of the main list still loads its second page,
		// reaching 40.
		list.setSelection(19);
		idle(100);
		listOf(40);
	}

	@Test
	public void ownItInTheWishlistMovesTheProductBackToTheCollection() throws Exception {
		String pid = seed(uid, "Nude", "Lipstick", "");
		// Puts the product in the wishlist, collection type 0.
		TestSupport.call("collection/create&type=0&user_id=" + uid + "&product_id=" + pid);
		Robolectric.buildActivity(MainActivity.class).setup();
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_WISHLISH);
		TestSupport.waitUntil(() -> {
			return screen() instanceof WishListScreen
					&& ((ListView) screen().getView().findViewById(R.id.list)).getCount() == 1;
		});
		idle(100);
		((ListView) screen().getView().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.imgWanOwn).performClick();
		// Confirming moves the product to the collection. The next message names its type and
		// brand, the collection tab comes forward, and the server lists it under type 1.
		okLatestDialog();
		assertEquals("The product has been moved to your collection: Lipstick, Rosa",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(TabDefine.TAB_COLLECTION, MainActivity.getInstance().getTabHost().getCurrentTabTag());
		assertTrue(screen() instanceof MyCollectionScreen);
		assertTrue(TestSupport.call("collection/list&type=1&user_id=" + uid).contains("Nude"));
	}

	/**
	 * Types the term into the edtName field and taps imageView2 to run the search, then idles 10
	 * ms. Callers wait for the results themselves.
	 */
	static void search(View popup, String term) {
		((EditText) popup.findViewById(R.id.edtName)).setText(term);
		popup.findViewById(R.id.imageView2).performClick();
		idle(10);
	}
}
