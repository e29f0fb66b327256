/*
 * Robolectric tests of the collection screen, which lists a user's product types or brands from
 * the server. Categories are seeded through server calls before Main.start, and rows are read back
 * through the list adapter. New ones are added through the popup of the header row, and a row is
 * opened into its product list. Switching between type and brand mode is tested, including the
 * mode kept across a restart. setUp only resets, so each test logs in its own user.
 */
package com.galreren.makeup.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.altelio.R;
import com.galreren.makeup.Screens;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.screen.InsightScreen;
import com.galreren.makeup.screen.ListProductScreen;
import com.galreren.makeup.screen.MyCollectionScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

	@After
	public void tearDown() {
		Main.close();
	}

	@Before
	public void setUp() {
		Main.fresh();
	}

	/**
	 * One create request per name; type "0" makes product types and "1" makes brands.
	 */
	private static void seed(String user, String type, String... names) throws Exception {
		for (String name : names) {
			TestSupport.call("productCategory/create&createby=" + user + "&type=" + type + "&name=" + name);
		}
	}

	/**
	 * Skips the first and last adapter positions, the add row and a trailing row, and keeps the
	 * first visible text of each row between them. For example, 3 categories give count 5, so i
	 * runs 1..3.
	 */
	private static List<String> rows() {
		ListView list = (ListView) Main.screen().getView().findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			names.add(Screens.visibleTexts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return names;
	}

	/** Types the name into the header row's popup and saves it; answers the alert shown. */
	private static String add(String name) throws Exception {
		ListView list = (ListView) Main.screen().getView().findViewById(R.id.list);
		// Row 0 may not be laid out yet; then the adapter builds its view, and that view is
		// clicked.
		Main.click(list.getChildAt(0) != null ? list.getChildAt(0) : list.getAdapter().getView(0, null, list));
		// The popup is a window of its own, so it is searched from topWindow rather than from the
		// screen.
		EditText edit = (EditText) Main.topWindow().findViewById(R.id.edtCatName);
		edit.setText(name);
		Main.click(Main.topWindow().findViewById(R.id.imgSave));
		String message = Main.alert();
		Main.ok();
		return message;
	}

	@Test
	public void typesFromServerSortedAddOpenAndInsights() throws Exception {
		String id = Main.login("mia");
		seed(id, "0", "Mascara", "blush", "Lipstick");
		seed(id, "1", "Zeta");
		Main.start();
		assertTrue(Main.screen() instanceof MyCollectionScreen);
		// Sorted without regard to case ("blush" before "Lipstick"), and the brand "Zeta" is left
		// out of type mode.
		assertEquals("[blush, Lipstick, Mascara]", rows().toString());
		List<String> header = Screens.visibleTexts(Main.header());
		assertTrue(header.toString(), header.contains("Ad"));

		assertEquals("The product type has been created.", add("Eyeliner"));
		assertEquals("[blush, Eyeliner, Lipstick, Mascara]", rows().toString());
		assertTrue(TestSupport.call("productCategory/list&type=0&createby=" + id).contains("Eyeliner"));

		ListView list = (ListView) Main.screen().getView().findViewById(R.id.list);
		// After the add, position 0 is the add row, 1 is blush and 2 is Eyeliner.
		list.performItemClick(null, 2, 0);
		Main.idle();
		assertTrue(Main.screen() instanceof ListProductScreen);
		// The category name is passed as "catid", and "type" is true when opened in type mode.
		assertEquals("Eyeliner", Main.screen().getArguments().getString("catid"));
		assertTrue(Main.screen().getArguments().getBoolean("type"));
	}

	@Test
	public void aTapBelowTheLastCategoryOpensNothing() throws Exception {
		String id = Main.login("zoe");
		seed(id, "0", "Mascara", "Blush", "Lipstick", "Primer");
		Main.start();
		ListView list = (ListView) Main.screen().getView().findViewById(R.id.list);
		// The last position is the trailing row below the categories, which must not open
		// anything.
		list.performItemClick(null, list.getCount() - 1, 0);
		Main.idle();
		assertTrue(Main.screen() instanceof MyCollectionScreen);
	}

	@Test
	public void reopenedByBrandOpensABrandsProductsAndStillSwitchesToTypes() throws Exception {
		String id = Main.login("ada");
		seed(id, "0", "Mascara");
		seed(id, "1", "Dior", "Nars");
		TestSupport.call("product/create&createby=" + id + "&name=Kohl&type=Mascara&brand=Dior&collection_type=1");
		Main.start();
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lViewByBrand);
		Main.idle();
		// Closing and starting again checks that brand mode is kept by a new activity.
		Main.close();
		Main.start();
		assertEquals("[Dior, Nars]", rows().toString());
		((ListView) Main.screen().getView().findViewById(R.id.list)).performItemClick(null, 1, 0);
		Main.idle();
		assertTrue(Screens.visibleTexts(Main.screen().getView()).contains("Kohl"));
		// The first click leads back from the product list, and the second opens the drawer.
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lViewByType);
		Main.idle();
		assertEquals("[Mascara]", rows().toString());
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lViewByBrand);
		assertEquals("[Dior, Nars]", rows().toString());
	}

	@Test
	public void emptyAndDuplicateNamesAreRefused() throws Exception {
		String id = Main.login("noa");
		seed(id, "0", "Mascara");
		Main.start();
		assertEquals("Please enter a name.", add("  "));
		// The duplicate check ignores case; the message quotes the name as it was typed.
		assertEquals("Name \"mascara\" has already been taken.", add("mascara"));
		assertEquals("[Mascara]", rows().toString());
		// Splitting on "name" gives one more piece than the keys it contains: one category gives 2
		// pieces, so 1.
		assertEquals(1, TestSupport.call("productCategory/list&type=0&createby=" + id).split("\"name\"").length - 1);
	}

	@Test
	public void viewByBrandListsAndAddsBrandsThenInsights() throws Exception {
		String id = Main.login("ivy");
		seed(id, "0", "Mascara");
		seed(id, "1", "Nars", "clinique", "Dior");
		Main.start();
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lViewByBrand);
		Main.idle();
		assertEquals("[clinique, Dior, Nars]", rows().toString());
		assertEquals("The brand has been created.", add("Benefit"));
		assertTrue(TestSupport.call("productCategory/list&type=1&createby=" + id).contains("Benefit"));
		// A brand added in brand mode is not stored as a product type.
		assertFalse(TestSupport.call("productCategory/list&type=0&createby=" + id).contains("Benefit"));
		assertEquals("[Benefit, clinique, Dior, Nars]", rows().toString());
		Main.click(Main.header().findViewById(R.id.imgLeft));
		Main.menu(R.id.lViewByType);
		assertEquals("[Mascara]", rows().toString());

		// The header's right button opens the insights screen.
		Main.click(Main.header().findViewById(R.id.imgRight));
		Main.idle();
		assertTrue(Main.screen() instanceof InsightScreen);
	}
}
