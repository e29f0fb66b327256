/*
 * Drives the product detail screen under Robolectric. Each test creates a logged-in user, a
 * Lipstick category and one product on the server through TestSupport, then opens the detail by
 * tapping the first row of the type list that the ProductListTest helpers load. The tests check
 * what the detail shows, and that edits and deletes reach the server and carry back to the list.
 * They also check that sharing builds a mail intent or a Facebook photo post carrying the wishlist
 * link, that a product removed on the server leaves the screens on an error, and that a shared
 * link opens a read-only detail. The helpers here only work when the main looper is idled between
 * a tap and the screen change it causes.
 */
package com.galreren.makeup.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.altelio.R;
import com.facebook.Request;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.ShareWishListActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.screen.EditReviewScreen;
import com.galreren.makeup.screen.ProductDetailScreen;
import com.galreren.makeup.util.LookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
	/**
	 * Server id of the user created in setUp; it goes into every server call and into the shared
	 * wishlist link.
	 */
	String uid;
	/**
	 * Id of the seeded product, as seed extracts it from the create reply.
	 */
	String pid;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// The nanoTime suffix gives each run its own email, so repeated runs do not collide on one
		// account.
		uid = TestSupport.loggedInUser("Cleo", "cleo" + System.nanoTime() + "@x.org", "secret1");
		// openType finds the type by its name in the My collection list, so the Lipstick category
		// must exist before anything is opened.
		TestSupport.call("productCategory/create&type=0&name=Lipstick&createby=" + uid);
		// The extra fields give the product rating 3 and review Soft, which the detail assertions
		// expect; the brand Rosa comes from seed itself.
		pid = ProductListTest.seed(uid, "Velvet rose", "Lipstick", "&rating=3&color=2&content=Soft");
	}

	@After
	public void tearDown() {
		// System properties outlive a test, so the Facebook id set by the share test is cleared
		// here to keep it out of the next test.
		System.clearProperty("facebook.user.id");
	}

	/**
	 * Loads the Lipstick list with exactly one row, taps that row and idles 500 ms so the screen
	 * switch completes. It fails unless the detail is then the current screen, and returns the
	 * detail's root view.
	 */
	static ViewGroup openDetail() throws Exception {
		ListView list = ProductListTest.openType("Lipstick", 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ProductListTest.idle(500);
		assertTrue(ProductListTest.screen() instanceof ProductDetailScreen);
		return (ViewGroup) ProductListTest.screen().getView();
	}

	/**
	 * Casts the found view to TextView, so an id that is missing or names another kind of view
	 * throws instead of returning text.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsProductEditsReviewAndReturnsItToTheList() throws Exception {
		ViewGroup view = openDetail();
		assertEquals("Velvet rose", text(view, R.id.txtProductName));
		assertEquals("Rosa", text(view, R.id.txtBrand));
		assertEquals("Lipstick", text(view, R.id.txtType));
		assertEquals("Soft", text(view, R.id.txtReview));
		// The 3 comes from the seed's rating=3; a delta of 0 demands an exact float match.
		assertEquals(3f, ((RatingBar) view.findViewById(R.id.ratingBar)).getRating(), 0f);
		assertEquals(View.VISIBLE, view.findViewById(R.id.cirlceView).getVisibility());

		// Edit swaps the current screen for EditReviewScreen, which must be prefilled with the
		// existing review.
		view.findViewById(R.id.btnEdit).performClick();
		ProductListTest.idle(500);
		assertTrue(ProductListTest.screen() instanceof EditReviewScreen);
		ViewGroup edit = (ViewGroup) ProductListTest.screen().getView();
		assertEquals("Soft", text(edit, R.id.edtReview));
		((EditText) edit.findViewById(R.id.edtReview)).setText("Soft & rich");
		((RatingBar) edit.findViewById(R.id.ratingBar)).setRating(5);
		// Saving opens a confirmation, and the positive button is pressed before the test waits
		// for the screen to return.
		edit.findViewById(R.id.imgSave).performClick();
		ProductListTest.okLatestDialog();
		ProductListTest.idle(500);
		// After the save the app is back on the detail, and the detail must already show the new
		// text and rating.
		assertTrue(ProductListTest.screen() instanceof ProductDetailScreen);
		view = (ViewGroup) ProductListTest.screen().getView();
		assertEquals("Soft & rich", text(view, R.id.txtReview));
		assertEquals(5f, ((RatingBar) view.findViewById(R.id.ratingBar)).getRating(), 0f);
		// The server copy is checked as well; its JSON reply carries the rating as the string "5".
		String json = TestSupport.call("product/productByUserid&createby=" + uid);
		assertTrue(json, json.contains("\"content\":\"Soft & rich\"") && json.contains("\"rating\":\"5\""));

		// The header's left image acts as back; the single list row's model must hold the edited
		// review.
		view.findViewById(R.id.headerbar).findViewById(R.id.imgLeft).performClick();
		ListView list = ProductListTest.listOf(1);
		assertEquals("Soft & rich", ((ProductDataModel) list.getItemAtPosition(0)).content);
	}

	/**
	 * A delete from the detail is answered with two dialogs in turn. Afterwards the list must be
	 * empty, LookManager's getpId must answer the deleted id, and the server must no longer list
	 * the product.
	 */
	@Test
	public void deleteFromDetailRemovesTheProductAndItsRow() throws Exception {
		ViewGroup view = openDetail();
		view.findViewById(R.id.btnDelete).performClick();
		ProductListTest.okLatestDialog();
		ProductListTest.okLatestDialog();
		ProductListTest.listOf(0);
		assertEquals(pid, LookManager.getInstance().getpId());
		assertFalse(TestSupport.call("product/productByUserid&createby=" + uid).contains("Velvet rose"));
	}

	@Test
	public void shareDrawsThePictureThenPostsToFacebookOrMailsTheLink() throws Exception {
		ViewGroup view = openDetail();
		// The link both share paths must carry, built from the same user and product ids the
		// server knows.
		String link = "makeup://wishlist?user_id=" + uid + "&product_id=" + pid;
		// Registers a mail compose activity that accepts ACTION_SEND of application/image in the
		// default category, so a send intent aimed at mail has an app to resolve to.
		IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
		mail.addDataType("application/image");
		mail.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new ComponentName("org.mail", "org.mail.Compose"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForActivity(new ComponentName("org.mail", "org.mail.Compose"), mail);

		// the device draws the shown screen before the user taps share
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888)));
		((Headerbar) view.findViewById(R.id.headerbar)).getImgShare().performClick();
		ViewGroup choices = shareChoices();
		// Child 2 of the popup is the mail choice; the intent it starts must hold the link in its
		// EXTRA_TEXT.
		choices.getChildAt(2).performClick();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains(link));

		// With facebook.user.id set, the Facebook choice is expected to post exactly one request.
		System.setProperty("facebook.user.id", "77");
		((Headerbar) view.findViewById(R.id.headerbar)).getImgShare().performClick();
		// Child 1 of the popup is the Facebook choice. A new popup is fetched because the share
		// image was tapped again.
		shareChoices().getChildAt(1).performClick();
		TestSupport.waitUntil(() -> Request.posted.size() == 1);
		// The post must target me/photos with the link inside its name parameter.
		assertEquals("me/photos", Request.posted.get(0).getGraphPath());
		assertTrue(Request.posted.get(0).getParameters().getString("name").contains(link));
	}

	/**
	 * Polls until the latest popup window exists and is showing, then returns its content view.
	 * The children of that view are the share choices the tests pick by index.
	 */
	static ViewGroup shareChoices() throws Exception {
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * The product is deleted on the server while its detail is open. Both edit and delete must
	 * then show the server's error and leave the current screen in place.
	 */
	@Test
	public void editAndDeleteOfAProductGoneFromTheServerShowItsErrorAndStay() throws Exception {
		ViewGroup view = openDetail();
		TestSupport.call("product/delete&id=" + pid);
		view.findViewById(R.id.btnEdit).performClick();
		ProductListTest.idle(500);
		ViewGroup edit = (ViewGroup) ProductListTest.screen().getView();
		// The review is saved unchanged; after confirming, the refusal alert appears and
		// EditReviewScreen stays current.
		edit.findViewById(R.id.imgSave).performClick();
		ProductListTest.okLatestDialog();
		assertTrue(ProductListTest.screen() instanceof EditReviewScreen);
		assertEquals("Product does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		edit.findViewById(R.id.headerbar).findViewById(R.id.imgLeft).performClick();
		ProductListTest.idle(500);
		view = (ViewGroup) ProductListTest.screen().getView();
		// Back on the detail, the review still reads Soft, since the failed save changed nothing.
		assertEquals("Soft", text(view, R.id.txtReview));
		// Delete asks for confirmation and then reports the same refusal; the detail stays
		// current. LookManager holds no product id, unlike after a successful delete.
		view.findViewById(R.id.btnDelete).performClick();
		ProductListTest.okLatestDialog();
		ProductListTest.okLatestDialog();
		assertTrue(ProductListTest.screen() instanceof ProductDetailScreen);
		assertEquals("Product does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, LookManager.getInstance().getpId());
	}

	@Test
	public void theSharedLinkOpensTheProductWithoutEditOrDelete() throws Exception {
		// A view intent carrying the same link the share test builds.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("makeup://wishlist?user_id=" + uid + "&product_id=" + pid));
		// setup() takes ShareWishListActivity through create, start and resume with the link as
		// its intent.
		final BaseFragmentActivity shared = Robolectric.buildActivity(ShareWishListActivity.class, link).setup().get();
		// Polls until the shared wishlist has loaded its one product before tapping it.
		TestSupport.waitUntil(() -> ((ListView) shared.getcurrnetScreen().getView().findViewById(R.id.list)).getCount() == 1);
		ListView list = (ListView) shared.getcurrnetScreen().getView().findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ProductListTest.idle(500);
		View view = shared.getcurrnetScreen().getView();
		assertEquals("Velvet rose", text(view, R.id.txtProductName));
		// A detail reached through a shared link hides both edit and delete.
		assertEquals(View.GONE, view.findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.btnDelete).getVisibility());
	}
}
