/*
 * Checks the insights screen reached from the collection header: each type's or brand's share of
 * the owned products, shown as a list row and a pie slice, plus the dialogs for an empty
 * collection and for a request with no reply. Each test seeds products for a freshly logged-in
 * user, starts MainActivity and walks to the screen through the shared screen() and tab() helpers.
 * It then waits for the list to fill, since rows appear only after the server answers. Rows are
 * read after a forced layout, and pie colours are read from pixels drawn into a bitmap.
 */
package com.galreren.makeup.insight;

import static com.galreren.makeup.wishlist.WishListTest.noAnswer;
import static com.galreren.makeup.wishlist.WishListTest.product;
import static com.galreren.makeup.wishlist.WishListTest.screen;
import static com.galreren.makeup.wishlist.WishListTest.tab;
import static com.galreren.makeup.wishlist.WishListTest.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.component.GraphicView;
import com.galreren.makeup.screen.InsightScreen;
import com.galreren.makeup.screen.MyCollectionScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class InsightTest {
	/**
	 * The first row's texts, its circle and the first pie slice must be drawn in this colour.
	 */
	private static final int LIPS = Color.parseColor("#C62828");
	/**
	 * The second row and second slice use this colour; colours follow row order, not type or
	 * brand, as the brand test shows with the smaller share first.
	 */
	private static final int SECOND = Color.parseColor("#8E2430");
	private String userId;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// The nanoTime suffix gives each run its own email, so the sign-up never collides with an
		// earlier user.
		userId = TestSupport.loggedInUser("Ann", "ann" + System.nanoTime() + "@x.org", "secret1");
	}

	/** Three owned products: Lips twice (Dior, Nars), Eyes once (Nars). */
	private void threeProducts() throws Exception {
		// This product is seeded with "1", while the empty-collection test seeds "0"; that
		// argument separates a counted product from an uncounted one.
		product(userId, "Rouge", "Lips", "1", false);
		TestSupport.call("product/create&createby=" + userId + "&name=Gloss&type=Lips&brand=Nars");
		TestSupport.call("product/create&createby=" + userId + "&name=Liner&type=Eyes&brand=Nars");
	}

	/** Main activity on the collection; the header's right button opens the insights. */
	private static ListView openInsights() throws Exception {
		// The collection screen must be current before its header button exists to click.
		TestSupport.waitUntil(() -> screen() instanceof MyCollectionScreen);
		screen().getView().findViewById(R.id.imgRight).performClick();
		TestSupport.waitUntil(() -> screen() instanceof InsightScreen);
		return (ListView) screen().getView().findViewById(R.id.list);
	}

	private static String row(ListView list, int i, int color) {
		// Lays the list out at 480 by 800 so its adapter rows exist as children; getChildAt
		// indexes those children, so i counts from the first row on screen.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(i);
		TextView name = (TextView) row.findViewById(R.id.tv_name);
		TextView percent = (TextView) row.findViewById(R.id.tv_percent);
		// Name and percent must both carry the expected colour, or the method fails before it
		// returns the text.
		assertEquals(color, name.getCurrentTextColor());
		assertEquals(color, percent.getCurrentTextColor());
		// For example, "Lips" and "66.67%" give "Lips 66.67%".
		return name.getText() + " " + percent.getText();
	}

	private static int pixel(View view, int x, int y) {
		// The bitmap is 200 by 200, so x and y must lie in 0..199, and the view is forced to
		// exactly that size.
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		int exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
		view.measure(exactly, exactly);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/**
	 * NATIVE graphics mode makes Robolectric really paint, so pixel() reads the drawn colours.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void insightsShowTypeSharesInTheirColoursAndPie() throws Exception {
		threeProducts();
		Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = openInsights();
		// Two types give two rows; the count is awaited because the list fills only once the
		// server answers.
		TestSupport.waitUntil(() -> list.getCount() == 2);
		// Lips has 2 of the 3 products, so 2/3 shows as 66.67%, and Eyes has 1/3, shown as 33.33%.
		assertEquals("Lips 66.67%", row(list, 0, LIPS));
		assertEquals("Eyes 33.33%", row(list, 1, SECOND));
		assertEquals(LIPS, pixel(list.getChildAt(0).findViewById(R.id.cirlceView), 100, 100));

		// The pie starts at the top and goes clockwise: Lips takes 240 degrees, Eyes the rest.
		ViewGroup chart = (ViewGroup) screen().getView().findViewById(R.id.chartLayout);
		assertTrue(chart.getChildAt(0) instanceof GraphicView);
		// With the centre at (100,100), the point right of centre lies a quarter turn clockwise
		// from the top and the point below it lies half a turn, both inside Lips's 2/3 of 360 =
		// 240 degrees.
		assertEquals(LIPS, pixel(chart.getChildAt(0), 150, 100));
		assertEquals(LIPS, pixel(chart.getChildAt(0), 100, 150));
		// Here dx = -50 and the point is 40 above the centre, about 309 degrees clockwise from the
		// top; that is past 240, so it falls in the Eyes slice.
		assertEquals(SECOND, pixel(chart.getChildAt(0), 50, 60));

		// The left header button returns to the collection.
		screen().getView().findViewById(R.id.imgLeft).performClick();
		TestSupport.waitUntil(() -> screen() instanceof MyCollectionScreen);
	}

	@Test
	public void byBrandViewShowsBrandShares() throws Exception {
		threeProducts();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitUntil(() -> screen() instanceof MyCollectionScreen);
		// The collection's left header button brings up the menu; its by-brand entry is found on
		// the tab activity rather than on the screen.
		screen().getView().findViewById(R.id.imgLeft).performClick();
		tab().findViewById(R.id.lViewByBrand).performClick();
		ListView list = openInsights();
		TestSupport.waitUntil(() -> list.getCount() == 2);
		// The first brand owns 1 of 3 products (33.33%) yet still gets the first row's colour; the
		// second brand owns 2 of 3.
		assertEquals("Dior 33.33%", row(list, 0, LIPS));
		assertEquals("Nars 66.67%", row(list, 1, SECOND));
	}

	@Test
	public void emptyCollectionOrNoAnswerShowsItsDialog() throws Exception {
		// The only product is seeded with "0", so the collection counts none.
		product(userId, "Wanted", "Lips", "0", false);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The returned list is unused here; the dialog is the outcome being checked.
		openInsights();
		waitDialog("No products in the collection");

		screen().getView().findViewById(R.id.imgLeft).performClick();
		// With noAnswer switched on, the request gets no reply and the connection dialog shows.
		noAnswer(true);
		try {
			openInsights();
			waitDialog("Cannot connect to the server");
		} finally {
			// This runs in finally, so the switch goes back off even when the wait fails.
			noAnswer(false);
		}
	}
}
