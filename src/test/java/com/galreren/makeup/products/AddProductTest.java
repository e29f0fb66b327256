/*
 * Adds products through the two-step form: details and photo on InputProductInforScreen, then
 * written text and stars on InputReviewRatingScreen, followed by the upload. setUp creates two
 * categories of type 0 and one of type 1, which the tests pick as category and brand, plus one
 * Lipstick product. Tests reach the form from a product list or from the wish list and fill it
 * with fillForm. They then check both the list the app returns to and the fields stored on the
 * server. nextRefusal checks the form's checks in order, and most screen and list helpers come
 * from ProductListTest.
 */
package com.galreren.makeup.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.screen.InputProductInforScreen;
import com.galreren.makeup.screen.InputReviewRatingScreen;
import com.galreren.makeup.screen.WishListScreen;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class AddProductTest {
	/**
	 * Base64 text that fillForm decodes and writes out as the picked image file.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
	/**
	 * The logged-in user's id, used as createby.
	 */
	String uid;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// nanoTime makes the email unique for each run.
		uid = TestSupport.loggedInUser("Bea", "bea" + System.nanoTime() + "@x.org", "secret1");
		TestSupport.call("productCategory/create&type=0&name=Lipstick&createby=" + uid);
		TestSupport.call("productCategory/create&type=0&name=Blush&createby=" + uid);
		// A type 1 entry, which the tests choose in the brand field.
		TestSupport.call("productCategory/create&type=1&name=Rosa&createby=" + uid);
		// One existing Lipstick product, so the Lipstick list opens with one row.
		ProductListTest.seed(uid, "Old red", "Lipstick", "");
	}

	static BaseFragmentActivity tab() {
		// Returns the activity behind the shown tab, which is the one that receives gallery
		// results.
		return (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager().getCurrentActivity();
	}

	static void chooseFromServerList(int field, String name) throws Exception {
		// The field opens a dialog listing entries loaded from the server.
		ProductListTest.screen().getView().findViewById(field).performClick();
		// Waits for a shown dialog that holds the list, since the list appears only after the
		// entries load.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listcategory) != null);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listcategory);
		for (int i = 0; i < list.getCount(); i++) {
			// Items are read through their public name field by reflection; every match is
			// clicked, and no match leaves the field unchanged without failing.
			if (name.equals(list.getItemAtPosition(i).getClass().getField("name").get(list.getItemAtPosition(i)))) {
				// A null view is passed; only the position and id reach the listener.
				list.performItemClick(null, i, 0);
			}
		}
	}

	@Test
	public void addProductFromTheListWithGalleryPhotoColourReviewAndStars() throws Exception {
		ProductListTest.openType("Lipstick", 1);
		((Headerbar) ProductListTest.screen().getView().findViewById(R.id.headerbar)).getImgRight().performClick();
		ProductListTest.idle(500);
		assertTrue(ProductListTest.screen() instanceof InputProductInforScreen);
		ViewGroup view = (ViewGroup) ProductListTest.screen().getView();
		// The form starts with the category of the list it came from.
		assertEquals("Lipstick", ((EditText) view.findViewById(R.id.edtCategory)).getText().toString());

		// The category changes to Blush, so the product is stored under Blush rather than
		// Lipstick.
		fillForm(view, "Coral rosé", "Blush", "Rosa");
		ViewPager pager = (ViewPager) view.findViewById(R.id.mViewpager);
		// The colour choices span four pages.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		ProductListTest.idle(500);
		GridView page = (GridView) pager.getChildAt(1);
		// Picks the third colour on the second page; the server later stores the colour as "9".
		page.performItemClick(page.getChildAt(2), 2, 2);
		view.findViewById(R.id.imgNext).performClick();
		ProductListTest.idle(500);

		assertTrue(ProductListTest.screen() instanceof InputReviewRatingScreen);
		view = (ViewGroup) ProductListTest.screen().getView();
		((EditText) view.findViewById(R.id.edtReview)).setText("Lasts all day, même à l'été");
		((RatingBar) view.findViewById(R.id.ratingBar)).setRating(4);
		view.findViewById(R.id.imgUpload).performClick();
		// The upload ends with a dialog whose OK returns to the product list.
		ProductListTest.okLatestDialog();
		// The list now holds one product, with the new one at the top.
		ListView list = ProductListTest.listOf(1);
		ProductDataModel added = (ProductDataModel) list.getItemAtPosition(0);
		assertEquals("Coral rosé", added.name);
		String json = TestSupport.call("product/listProductByType&type=Blush&createby=" + uid);
		// Checks the brand, colour, rating, the accented text kept intact, and an uploaded photo
		// path.
		assertTrue(json, json.contains("\"brand\":\"Rosa\"") && json.contains("\"color\":\"9\"")
				&& json.contains("\"rating\":\"4\"") && json.contains("Lasts all day, même à l'été") && json.contains("/upload/"));
	}

	@Test
	public void addingALipstickFromTheBlushListLoadsLipsticksFromTheTopAndPagesOn() throws Exception {
		// Twenty Lipsticks plus "Old red" make 21.
		for (int i = 1; i <= 20; i++) {
			ProductListTest.seed(uid, "Red " + i, "Lipstick", "");
		}
		ProductListTest.seed(uid, "Pink", "Blush", "");
		// The Blush list opens with only "Pink".
		ProductListTest.openType("Blush", 1);
		((Headerbar) ProductListTest.screen().getView().findViewById(R.id.headerbar)).getImgRight().performClick();
		ProductListTest.idle(500);
		ViewGroup view = (ViewGroup) ProductListTest.screen().getView();
		fillForm(view, "Coral kiss", "Lipstick", "Rosa");
		view.findViewById(R.id.imgNext).performClick();
		ProductListTest.idle(500);
		ProductListTest.screen().getView().findViewById(R.id.imgUpload).performClick();
		ProductListTest.okLatestDialog();
		// After the upload the list shows Lipsticks, not Blush: a first page of 20.
		ListView list = ProductListTest.listOf(20);
		ProductListTest.idle(100);
		assertEquals("Coral kiss", ((ProductDataModel) list.getItemAtPosition(0)).name);
		// The list is scrolled to the top, so the new product is visible.
		assertEquals(0, list.getFirstVisiblePosition());
		// the next page comes from Lipstick too
		list.setSelection(19);
		ProductListTest.idle(100);
		// Scrolling to row 19 loads the next page, 22 in all: 20 "Red" products, "Old red" and
		// "Coral kiss".
		ProductListTest.listOf(22);
		// Searching "coral" in this list finds only the new product; the search popup is then
		// closed.
		assertEquals(1, ProductListTest.searchFor("coral", 1).getCount());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		((Headerbar) ProductListTest.screen().getView().findViewById(R.id.headerbar)).getImgRight().performClick();
		ProductListTest.idle(500);
		// A new form now starts in Lipstick, showing the list kept its new type.
		assertEquals("Lipstick", ((EditText) ProductListTest.screen().getView().findViewById(R.id.edtCategory))
				.getText().toString());
	}

	static void fillForm(ViewGroup view, String name, String type, String brand) throws Exception {
		// photo from the gallery
		view.findViewById(R.id.imgProduct).performClick();
		// The popup's children are its choices, and the third one picks from the gallery.
		ViewGroup choices = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		choices.getChildAt(2).performClick();
		File photo = File.createTempFile("pick", ".png");
		// The decoded bytes give the app a real file to read.
		Files.write(photo.toPath(), Base64.getDecoder().decode(PNG));
		Activity host = tab();
		// The gallery is asked for through a chooser started for result.
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
		// Answers the chooser with the file's URI as a successful pick.
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		((EditText) view.findViewById(R.id.edtName)).setText(name);
		// Category and brand come from server lists, so they are picked rather than typed.
		chooseFromServerList(R.id.edtCategory, type);
		chooseFromServerList(R.id.edtBrand, brand);
	}

	@Test
	public void addedFromTheWishlistItGoesToTheCollectionList() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_WISHLISH);
		TestSupport.waitUntil(() -> ProductListTest.screen() instanceof WishListScreen);
		ProductListTest.idle(500);
		// The wish list's right header button opens the same form.
		ProductListTest.screen().getView().findViewById(R.id.imgRight).performClick();
		ProductListTest.idle(500);
		ViewGroup view = (ViewGroup) ProductListTest.screen().getView();
		fillForm(view, "Peach glow", "Blush", "Rosa");
		view.findViewById(R.id.imgNext).performClick();
		ProductListTest.idle(500);
		ProductListTest.screen().getView().findViewById(R.id.imgUpload).performClick();
		ProductListTest.okLatestDialog();
		// After the upload, the app switches to the collection tab.
		assertEquals(TabDefine.TAB_COLLECTION, MainActivity.getInstance().getTabHost().getCurrentTabTag());
		ListView list = ProductListTest.listOf(1);
		assertEquals("Peach glow", ((ProductDataModel) list.getItemAtPosition(0)).name);
		// The server lists the product in collection type 1.
		assertTrue(TestSupport.call("collection/list&type=1&user_id=" + uid).contains("Peach glow"));
	}

	static String nextRefusal(ViewGroup view) throws Exception {
		view.findViewById(R.id.imgNext).performClick();
		// A short idle lets the refusal dialog show.
		ProductListTest.idle(10);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The form must stay current, since a refusal never moves on.
		assertTrue(d.isShowing() && ProductListTest.screen() instanceof InputProductInforScreen);
		// Dismissed so the next call sees its own dialog.
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void nextAsksForNameCategoryBrandThenAPictureThatExists() throws Exception {
		ProductListTest.openType("Lipstick", 1);
		((Headerbar) ProductListTest.screen().getView().findViewById(R.id.headerbar)).getImgRight().performClick();
		ProductListTest.idle(500);
		ViewGroup view = (ViewGroup) ProductListTest.screen().getView();
		((EditText) view.findViewById(R.id.edtName)).setText("  ");
		assertEquals("Please enter a name.", nextRefusal(view));
		((EditText) view.findViewById(R.id.edtName)).setText("Coral kiss");
		((EditText) view.findViewById(R.id.edtCategory)).setText("");
		assertEquals("Please choose a category.", nextRefusal(view));
		chooseFromServerList(R.id.edtCategory, "Lipstick");
		assertEquals("Please choose a brand.", nextRefusal(view));
		chooseFromServerList(R.id.edtBrand, "Rosa");
		// With name, category and brand set, only the picture is missing.
		assertEquals("Please choose a picture.", nextRefusal(view));
		// a gallery answer naming no existing file is not taken
		view.findViewById(R.id.imgProduct).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(2)
				.performClick();
		Activity host = tab();
		Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
		// A successful result that names a file which does not exist.
		shadowOf(host).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("/nonexistent/pick.png"))));
		// That path is not taken, so the picture still counts as missing.
		assertEquals("Please choose a picture.", nextRefusal(view));
	}
}
