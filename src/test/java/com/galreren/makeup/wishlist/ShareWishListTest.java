package com.galreren.makeup.wishlist;

import static com.galreren.makeup.wishlist.WishListTest.name;
import static com.galreren.makeup.wishlist.WishListTest.product;
import static com.galreren.makeup.wishlist.WishListTest.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.altelio.R;
import com.galreren.makeup.Screens;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.ShareWishListActivity;
import com.galreren.makeup.screen.ProductDetailScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareWishListTest {
	private String userId;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// nanoTime keeps the email unique, so each run signs up a new user on the server.
		userId = TestSupport.loggedInUser("Bea", "bea" + System.nanoTime() + "@x.org", "secret1");
	}

	/** Resolves the link as the device would and starts what it names. */
	private static ShareWishListActivity open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Checking the resolved class proves the manifest's filter for this link points at this
		// activity, not only that the activity can be built.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(ShareWishListActivity.class.getName(), target.activityInfo.name);
		return Robolectric.buildActivity(ShareWishListActivity.class, view).setup().get();
	}

	private static ListView list(ShareWishListActivity activity) {
		return (ListView) activity.getcurrnetScreen().getView().findViewById(R.id.list);
	}

	@Test
	public void sharedWishlistLinkListsItOpensDetailAndCloses() throws Exception {
		// The owned product (collection type "1") must stay out of the shared list, leaving the
		// two wanted ones with the later-created Mascara on top.
		product(userId, "Owned", "Lips", "1", false);
		product(userId, "Rouge", "Lips", "0", false);
		product(userId, "Mascara", "Eyes", "0", false);
		ShareWishListActivity activity = open("makeup://wishlist?user_id=" + userId + "&product_id=");
		assertSame(activity, ShareWishListActivity.getInstance());
		TestSupport.waitUntil(() -> list(activity).getAdapter() != null);
		assertEquals(2, list(activity).getCount());
		assertEquals("Mascara", name(list(activity), 0));
		assertEquals("Rouge", name(list(activity), 1));

		// No row view is passed; position 1 picks Rouge.
		list(activity).performItemClick(null, 1, 0);
		TestSupport.waitUntil(() -> activity.getcurrnetScreen() instanceof ProductDetailScreen);
		View detail = activity.getcurrnetScreen().getView();
		assertTrue(Screens.visibleTexts(detail).containsAll(Arrays.asList("PRODUCT", "Rouge", "Dior")));
		// The delete button stays hidden on a detail opened from a shared link.
		assertEquals(View.GONE, detail.findViewById(R.id.btnDelete).getVisibility());
		detail.findViewById(R.id.imgLeft).performClick();
		TestSupport.waitUntil(() -> !(activity.getcurrnetScreen() instanceof ProductDetailScreen));

		// imgRight on the list finishes the whole activity.
		activity.getcurrnetScreen().getView().findViewById(R.id.imgRight).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void productLinkListsOnlyThatProductAndUnknownOwnerFails() throws Exception {
		product(userId, "Rouge", "Lips", "0", false);
		String mascara = product(userId, "Mascara", "Eyes", "0", false);
		ShareWishListActivity activity = open("makeup://wishlist?user_id=" + userId + "&product_id=" + mascara);
		TestSupport.waitUntil(() -> list(activity).getAdapter() != null);
		assertEquals(1, list(activity).getCount());
		assertEquals("Mascara", name(list(activity), 0));

		// The link has no product_id, and 999999 is used as an id no user has.
		open("makeup://wishlist?user_id=999999");
		waitDialog("User does not exist");
	}
}
