/*
 * Drives the look tab end to end: seeding products and looks on the test server, paging through
 * looks, opening a look's detail, tagging products from the tag list or the search popup,
 * uploading, sharing, deleting and opening a shared look link. Helpers find the tab activity
 * MainActivity shows now, its current screen and views on that screen. They also feed the app what
 * a user would do: gallery results, popup buttons, dialog buttons and touch taps. Most steps are
 * followed by a waitUntil on the screen type or a count, since screens and lists change only after
 * the app's requests answer. openLookTab keeps the started activity in main so that closeMain can
 * end it after each test.
 */
package com.galreren.makeup.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altelio.R;
import com.facebook.Request;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.Screens;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.ShareLookActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.look.LookInputModel;
import com.galreren.makeup.screen.ListProductTagScreen;
import com.galreren.makeup.screen.LookDetailScreen;
import com.galreren.makeup.screen.LookScreen;
import com.galreren.makeup.screen.MyCollectionScreen;
import com.galreren.makeup.screen.ProductDetailScreen;
import com.galreren.makeup.screen.WishListScreen;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Looks, look detail, product tags and the shared look link: LookScreen, LookDetailScreen, ListProductTagScreen, ShareLookActivity. */
@RunWith(RobolectricTestRunner.class)
public class LookTest {
	private String userId;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		userId = TestSupport.loggedInUser("Ann", "ann" + System.nanoTime() + "@x.org", "secret1");
	}

	/**
	 * The field is static so that the static openLookTab can store the controller; it stays null
	 * in tests that start no MainActivity, and closeMain then does nothing.
	 */
	private static ActivityController<MainActivity> main;

	/** Ends the started MainActivity, as leaving the app does (it drops the TabManager). */
	@After
	public void closeMain() {
		// The isDestroyed check keeps an activity that a test already ended from being destroyed
		// twice.
		if (main != null && !main.get().isDestroyed()) {
			main.pause().stop().destroy();
		}
		// Cleared so the next test starts without this test's controller.
		main = null;
	}

	public static BaseFragmentActivity tab() {
		// Returns the activity behind the tab shown now; it changes whenever the tab does, so
		// callers should look it up again rather than keep it.
		return (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager().getCurrentActivity();
	}

	public static BaseScreen screen() {
		// Read afresh on each call, since screens are swapped as the user moves around.
		return tab().getcurrnetScreen();
	}

	public static View view(int id) {
		// Searches the current screen only, so it returns null for views on a screen already left.
		return screen().getView().findViewById(id);
	}

	static File photo(String name) throws Exception {
		// A real file is needed because the app reads and uploads the photo from its path.
		File file = File.createTempFile(name, ".png");
		// A 30 by 40 bitmap in a single colour, compressed as a PNG at quality 100.
		Bitmap bm = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xffcc3366);
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	String product(String name) throws Exception {
		return TestSupport.call("product/create&createby=" + userId + "&name=" + name
				+ "&type=Lips&brand=Dior&collection_type=1").replaceAll(".*\"id\":\"([0-9]+)\".*", "$1");
	}

	/** Seeds a look as the app's upload sends it (look/create takes the photo as a file part). */
	String seedLook(String tags) throws Exception {
		LookInputModel in = new LookInputModel();
		in.user_id = userId;
		in.title = "look";
		in.photo = photo("look").getPath();
		// tags is a comma-separated list of product ids, or an empty string for an untagged look.
		in.listTag = tags;
		// The id is taken from inside the reply's "looks" object; as with product, a reply without
		// it comes back whole.
		return ParseUtil.uploadLook(in, "create").replaceAll(".*\"looks\":\\{\"id\":\"([0-9]+)\".*", "$1");
	}

	String serverLooks() throws Exception {
		return TestSupport.call("look/listLooks&user_id=" + userId);
	}

	public static ViewPager openLookTab(int looks) throws Exception {
		// Stored in main so that closeMain can destroy the activity after the test.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitUntil(() -> true);
		// The tab is switched through TabManager rather than by clicking a tab.
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_LOOK);
		TestSupport.waitUntil(() -> screen() instanceof LookScreen);
		ViewPager pager = (ViewPager) view(R.id.pagerLook);
		// The adapter appears and fills only after the looks load, so both are awaited; looks must
		// equal the number seeded.
		TestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == looks);
		return pager;
	}

	static void tap(View v) {
		// Both events share one timestamp base, with the up 50 ms after the down at the same point
		// (10,10), so the pair forms a tap with no movement.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	static void openDetail(ViewPager pager) throws Exception {
		// This tap opens the look on the pager's current page.
		tap(pager);
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
	}

	static void chooseInPopup(String label) {
		// Only the most recent popup window is searched, and only its direct children.
		ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		// Reached when no direct child is a Button with exactly this label.
		throw new AssertionError("no " + label);
	}

	static void galleryResult(int resultCode, File picture) {
		// The app must just have started a chooser; any other next activity fails the assertion.
		Intent chooser = shadowOf(tab()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The result carries the picture's URI even for RESULT_CANCELED, so the cancel case
		// differs from a pick only in its code.
		shadowOf(tab()).receiveResult(chooser, resultCode, new Intent().setData(Uri.fromFile(picture)));
	}

	/** The answer dialog once the request's progress dialog is gone. */
	static AlertDialog answer() throws Exception {
		// ProgressDialog is an AlertDialog, so this wait moves past the progress dialog; if the
		// latest dialog is an older, non-progress one, it returns at once.
		TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a null message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Product names of the rows, "+" for a ticked one. */
	static List<String> names(ListAdapter adapter, ViewGroup parent) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built afresh with a null convert view, so every row is read, not only
			// those on screen.
			View row = adapter.getView(i, null, parent);
			View tick = row.findViewById(R.id.imgTick);
			// For example, a ticked "Rouge" reads "Rouge+" and an unticked one reads "Rouge".
			names.add(((TextView) row.findViewById(R.id.txtProductName)).getText()
					+ (tick != null && tick.getVisibility() == View.VISIBLE ? "+" : ""));
		}
		return names;
	}

	static List<String> lookRows() {
		// The look's tagged products are the children of root, one row each, in display order.
		ViewGroup rows = (ViewGroup) view(R.id.root);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtProductName)).getText().toString());
		}
		return names;
	}

	@Test
	public void looksArePagesAndTheCurrentOneOpens() throws Exception {
		// The first look carries one tag and the second carries two.
		seedLook(product("Rouge"));
		seedLook(product("Mascara") + "," + product("Kohl"));
		ViewPager pager = openLookTab(2);
		// Pages run newest first, so page 1 holds the first seeded look.
		pager.setCurrentItem(1, false);
		openDetail(pager);
		// The rows show Rouge from the older look, which confirms that page 1 was the one opened.
		assertEquals(Arrays.asList("Rouge"), lookRows());
		// The look's photo has loaded as the detail's background.
		assertNotNull(((ImageView) view(R.id.imgBackGround)).getDrawable());
	}

	@Test
	public void newLookFromGalleryIsTaggedUploadedAndShown() throws Exception {
		product("Rouge");
		product("Mascara");
		ViewPager pager = openLookTab(0);
		// With no looks, the empty text shows and the delete and share buttons are hidden.
		assertEquals(View.VISIBLE, view(R.id.txtNoLook).getVisibility());
		assertFalse(view(R.id.imgAmong).isShown() || view(R.id.imgShare).isShown());

		view(R.id.imgRight).performClick();
		chooseInPopup("Photo Library");
		// The picked photo leads straight to the new look's detail.
		galleryResult(Activity.RESULT_OK, photo("gallery"));
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		view(R.id.rAddNewTag).performClick();
		TestSupport.waitUntil(() -> screen() instanceof ListProductTagScreen);
		ListView list = (ListView) view(R.id.list);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Both owned products are listed; the click at position 1 ticks Rouge.
		assertEquals(Arrays.asList("Mascara", "Rouge"), names(list.getAdapter(), list));
		shadowOf(list).performItemClick(1);
		view(R.id.imgLeft).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		// Back on the detail, the rows list the ticked product.
		assertEquals(Arrays.asList("Rouge"), lookRows());

		view(R.id.UploadTag).performClick();
		// The upload asks for confirmation, and its OK sends the look and returns to the look
		// list.
		answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookScreen && pager.getAdapter().getCount() == 1);
		assertEquals(View.GONE, view(R.id.txtNoLook).getVisibility());
		assertTrue(view(R.id.imgAmong).isShown() && view(R.id.imgShare).isShown());
		// The stored look has an uploaded photo path and Rouge as its tagged product.
		assertTrue(serverLooks().matches(".*\"photo\":\"/upload/[^\"]+\".*\"products\":\\[\\{\"id\":\"[0-9]+\",\"createby\":\"[0-9]+\",\"name\":\"Rouge\".*"));
	}

	@Test
	public void galleryCancelOrLostPhotoMakesNoLook() throws Exception {
		openLookTab(0);
		view(R.id.imgRight).performClick();
		chooseInPopup("Photo Library");
		// A cancelled result, even though it still carries a picture.
		galleryResult(Activity.RESULT_CANCELED, photo("unused"));
		// Nothing is awaited here; the next line shows the cancel left the look list in place.
		TestSupport.waitUntil(() -> true);
		assertTrue(screen() instanceof LookScreen);

		File picture = photo("gallery");
		view(R.id.imgRight).performClick();
		chooseInPopup("Photo Library");
		galleryResult(Activity.RESULT_OK, picture);
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		// The file is removed after it was chosen, so the upload finds nothing at the stored path.
		picture.delete();
		view(R.id.UploadTag).performClick();
		assertEquals("Photo cannot be blank", message(answer()));
		assertTrue(screen() instanceof LookDetailScreen);
		// The server still holds no looks for the user.
		assertTrue(serverLooks().contains("\"data\":[]"));
	}

	@Test
	public void shareAndDeleteActOnTheCurrentLook() throws Exception {
		// Empty tags give untagged looks; newer is seeded second, so it lands on page 0.
		String older = seedLook("");
		String newer = seedLook("");
		ViewPager pager = openLookTab(2);
		pager.setCurrentItem(1, false);
		// The share takes a user id from this system property; finally clears it so it does not
		// reach other tests.
		System.setProperty("facebook.user.id", "77");
		try {
			view(R.id.imgShare).performClick();
			// Request.posted records the share requests, and exactly one is awaited.
			TestSupport.waitUntil(() -> Request.posted.size() == 1);
		} finally {
			System.clearProperty("facebook.user.id");
		}
		// The link names the look on page 1, which is the older one.
		String link = "makeup://look?user_id=" + userId + "&look_id=" + older;
		assertEquals(link, Request.posted.get(0).getParameters().getString("caption"));
		assertTrue(Request.posted.get(0).getParameters().getString("message").contains(link));
		// The picture is the uploaded photo's URL on the local test server.
		assertTrue(Request.posted.get(0).getParameters().getString("picture").matches("http://127.0.0.1:[0-9]+/upload/.+"));

		// imgAmong on the look list deletes the current look once the confirmation's OK is
		// pressed.
		view(R.id.imgAmong).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Deleted successfully.", message(answer()));
		// One page remains, and the model's first look is the newer one.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(newer, LookManager.getInstance().getmLookModel().data.get(0).id);
		assertFalse(serverLooks().contains("\"id\":\"" + older + "\""));

		// Deleting the newer look on the server behind the app's back means the app's next delete
		// finds it gone.
		TestSupport.call("look/delete&id=" + newer);
		view(R.id.imgAmong).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Look does not exist", message(answer()));
		// The failed delete leaves the page count unchanged.
		assertEquals(1, pager.getAdapter().getCount());
	}

	/** Deletes the look's tagged product of this name from its detail, back on the look's detail. */
	static void deleteTagged(String name) throws Exception {
		((ViewGroup) view(R.id.root)).getChildAt(lookRows().indexOf(name)).performClick();
		TestSupport.waitUntil(() -> screen() instanceof ProductDetailScreen);
		view(R.id.btnDelete).performClick();
		// Two dialogs follow: the delete question, then the result, whose OK returns to the look's
		// detail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
	}

	@Test
	public void aTaggedProductDeletedFromItsDetailLeavesTheLookOnItsNextShow() throws Exception {
		seedLook(product("Shade21") + "," + product("Kohl") + "," + product("Gloss"));
		ViewPager pager = openLookTab(1);
		openDetail(pager);
		// back through another tab
		deleteTagged("Shade21");
		// Leaving for the collection tab and coming back shows the look screen again; the product
		// count is awaited because the look reloads from the server.
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_LOOK);
		TestSupport.waitUntil(() -> screen() instanceof LookScreen
				&& LookManager.getInstance().getmLookModel().data.get(0).products.size() == 2);
		openDetail(pager);
		// Shade21 is gone, and the other two stay in their order.
		assertEquals(Arrays.asList("Kohl", "Gloss"), lookRows());
		// back through the look's own screens
		deleteTagged("Kohl");
		// This time the way back is the detail's own left button.
		view(R.id.imgLeft).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookScreen
				&& LookManager.getInstance().getmLookModel().data.get(0).products.size() == 1);
		openDetail(pager);
		assertEquals(Arrays.asList("Gloss"), lookRows());
	}

	@Test
	public void searchAddsATagOnceAndUploadUpdatesTheLook() throws Exception {
		String rouge = product("Rouge");
		product("Mascara");
		String look = seedLook(rouge);
		seedLook("");
		ViewPager pager = openLookTab(2);
		pager.setCurrentItem(1, false);
		openDetail(pager);
		// "Masc" finds Mascara, which is not yet on the look, so it is added.
		search("Masc");
		assertEquals(text(R.string.addsuccessful), message(ShadowAlertDialog.getLatestAlertDialog()));
		// "Rou" finds Rouge, which is already tagged, so the app says it exists and adds nothing.
		search("Rou");
		assertEquals(text(R.string.product_exist), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(Arrays.asList("Mascara", "Rouge"), lookRows());
		// a later search that finds nothing says so
		view(R.id.imgAmong).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edtName)).setText("Blue");
		// The current dialog is kept so the wait below can see when a new one replaces it;
		// answer() alone would return this old one.
		AlertDialog exist = ShadowAlertDialog.getLatestAlertDialog();
		popup.findViewById(R.id.imageView2).performClick();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != exist);
		assertEquals(text(R.string.notfoundProduct), message(answer()));
		answer().dismiss();
		// Both the answer dialog and the search popup are closed before the upload.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		view(R.id.UploadTag).performClick();
		// For an existing look, the upload reports an addition and, after OK, returns to the look
		// list.
		assertEquals("Added successfully.", message(answer()));
		answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookScreen);
		// The look at index 1 now has two products, and the pager stays on that page.
		TestSupport.waitUntil(() -> LookManager.getInstance().getmLookModel().data.get(1).products.size() == 2);
		assertEquals(1, pager.getCurrentItem());
		// The id is the same as before, so the upload changed the existing look instead of
		// creating another.
		assertEquals(look, LookManager.getInstance().getmLookModel().data.get(1).id);
	}

	static void search(String name) throws Exception {
		// On the look's detail, imgAmong opens the search popup; on the look list the same id
		// deletes.
		view(R.id.imgAmong).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edtName)).setText(name);
		// imageView2 in the popup starts the search.
		popup.findViewById(R.id.imageView2).performClick();
		ListView found = (ListView) popup.findViewById(R.id.listProduct);
		TestSupport.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		// Takes the first result, whatever else matched.
		shadowOf(found).performItemClick(0);
	}

	@Test
	public void tagPagesStartFromTheLookAndANewPhotoClearsTags() throws Exception {
		product("Rouge");
		String mascara = product("Mascara");
		// Twenty Gloss products plus Rouge and Mascara make 22, more than one page.
		for (int i = 0; i < 20; i++) {
			product("Gloss" + i);
		}
		seedLook(mascara);
		openDetail(openLookTab(1));
		view(R.id.rAddNewTag).performClick();
		TestSupport.waitUntil(() -> screen() instanceof ListProductTagScreen);
		ListView list = (ListView) view(R.id.list);
		// The count includes one extra header or footer view, as the wrapped adapter below shows:
		// 21 at first, then 23 once all 22 products have loaded.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		// Selecting the last row and populating the list makes it ask for the next page.
		list.setSelection(20);
		shadowOf(list).populateItems();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 23);
		ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Rows 20 and 21 of the 22: Mascara is ticked because the look already carries it.
		assertEquals(Arrays.asList("Mascara+", "Rouge"), names(rows, list).subList(20, 22));
		shadowOf(list).performItemClick(20);
		shadowOf(list).performItemClick(21);
		// Each click flips its row's tick.
		assertEquals(Arrays.asList("Mascara", "Rouge+"), names(rows, list).subList(20, 22));
		view(R.id.imgLeft).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		// The look's rows follow the ticks: Mascara was removed and Rouge added.
		assertEquals(Arrays.asList("Rouge"), lookRows());

		view(R.id.imgRight).performClick();
		chooseInPopup("Photo Library");
		galleryResult(Activity.RESULT_OK, photo("gallery"));
		// A new photo empties both the look's rows and LookManager's ticked list.
		assertEquals(Arrays.asList(), lookRows());
		assertTrue(LookManager.getInstance().getListProductTick().isEmpty());
	}

	@Test
	public void sharedLinkShowsTheLookAndCloses() throws Exception {
		String look = seedLook(product("Rouge") + "," + product("Mascara"));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("makeup://look?user_id=" + userId + "&look_id=" + look));
		// The makeup link resolves to ShareLookActivity.
		assertEquals(ShareLookActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		// Started from the link alone, without MainActivity, so main stays null.
		ShareLookActivity share = Robolectric.buildActivity(ShareLookActivity.class, link).setup().get();
		ViewGroup rows = (ViewGroup) share.findViewById(R.id.root);
		// Both tagged products load into the rows.
		TestSupport.waitUntil(() -> rows.getChildCount() == 2);
		// A shared look shows no upload bar.
		assertEquals(View.GONE, share.findViewById(R.id.rUpload).getVisibility());
		share.getcurrnetScreen().getView().findViewById(R.id.imgRight).performClick();
		// The right header button finishes the activity.
		assertTrue(share.isFinishing());

		// The same setup, with a look id the server does not have.
		link.setData(Uri.parse("makeup://look?user_id=" + userId + "&look_id=999"));
		share = Robolectric.buildActivity(ShareLookActivity.class, link).setup().get();
		assertEquals("Look does not exist", message(answer()));
		// The look's content stays hidden after the error.
		assertEquals(View.GONE, share.findViewById(R.id.parentView).getVisibility());
	}

	@Test
	public void menuViewByBrandGoesToCollection() throws Exception {
		openLookTab(0);
		view(R.id.imgLeft).performClick();
		// The menu entry lives on the tab activity, not on the screen.
		tab().findViewById(R.id.lViewByBrand).performClick();
		TestSupport.waitUntil(() -> screen() instanceof MyCollectionScreen);
		assertEquals(TabDefine.TAB_COLLECTION, MainActivity.getInstance().getTabHost().getCurrentTabTag());
		// The collection tab is shown by brand, including the new brand entry.
		assertTrue(Screens.visibleTexts(screen().getView()).contains("new brand"));
	}

	@Test
	public void tagRowOwnWantMovesToWishlist() throws Exception {
		// Fourteen Kohl products plus Rouge make 15; the count of 16 awaited below includes the
		// list's extra view.
		for (int i = 1; i <= 14; i++) {
			product("Kohl" + i);
		}
		product("Rouge");
		seedLook("");
		openDetail(openLookTab(1));
		view(R.id.rAddNewTag).performClick();
		TestSupport.waitUntil(() -> screen() instanceof ListProductTagScreen);
		ListView list = (ListView) view(R.id.list);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
		// Rouge, created last, sits at position 0; its model object is kept to check it is updated
		// in place.
		ProductDataModel rouge = (ProductDataModel) list.getItemAtPosition(0);
		// This row view is built straight from the adapter, and its own/want button acts on Rouge.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.imgWanOwn).performClick();
		// the list scrolls before OK: the tapped product is the one changed
		list.setSelection(5);
		AlertDialog dialog = answer();
		// The dialog asks about removing the product from the collection.
		assertEquals(text(R.string.removeFromCollection), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK moves the product to the wish list and switches to the wish list tab.
		TestSupport.waitUntil(() -> screen() instanceof WishListScreen);
		assertEquals(TabDefine.TAB_WISHLISH, MainActivity.getInstance().getTabHost().getCurrentTabTag());
		// The server now lists Rouge under collection type 0.
		assertTrue(TestSupport.call("collection/list&user_id=" + userId + "&type=0").contains("\"name\":\"Rouge\""));
		// The same ProductDataModel object that was read before the tap now holds "0".
		assertEquals("0", rouge.collection_type);
	}
}
