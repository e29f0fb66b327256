package com.galreren.makeup.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.Screens;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.model.look.LookInputModel;
import com.galreren.makeup.screen.LookDetailScreen;
import com.galreren.makeup.screen.LookScreen;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.ParseUtil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import com.galreren.makeup.screen.ListProductTagScreen;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import com.facebook.Request;
import com.galreren.makeup.activity.ShareLookActivity;
import android.widget.EditText;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LookTest {
	private String userId;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		userId = TestSupport.loggedInUser("Ann", "ann" + System.nanoTime() + "@x.org", "secret1");
	}

	static BaseFragmentActivity tab() {
		return (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager()
				.getCurrentActivity();
	}

	static BaseScreen screen() {
		return tab().getcurrnetScreen();
	}

	static File photo(String name) throws Exception {
		File file = File.createTempFile(name, ".png");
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

	String seedLook(String tags) throws Exception {
		LookInputModel in = new LookInputModel();
		in.user_id = userId;
		in.title = "look";
		in.photo = photo("look").getPath();
		in.listTag = tags;
		return ParseUtil.uploadLook(in, "create").replaceAll(".*\"looks\":\\{\"id\":\"([0-9]+)\".*", "$1");
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	static void openLookTab() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitUntil(() -> true);
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_LOOK);
		TestSupport.waitUntil(() -> screen() instanceof LookScreen);
	}

	static View view(int id) {
		return screen().getView().findViewById(id);
	}

	static void chooseInPopup(String label) {
		ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	@Test
	public void newLookFromGalleryTaggedAndUploaded() throws Exception {
		product("Rouge");
		product("Mascara");
		openLookTab();
		TestSupport.waitUntil(() -> true);
		System.out.println("TEXTS " + Screens.visibleTexts(tab().getWindow().getDecorView()));
		view(R.id.imgRight).performClick();
		chooseInPopup("Photo Library");
		Intent chooser = shadowOf(tab()).getNextStartedActivity();
		System.out.println("CHOOSER " + chooser);
		shadowOf(tab()).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo("gallery"))));
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		view(R.id.rAddNewTag).performClick();
		TestSupport.waitUntil(() -> screen() instanceof ListProductTagScreen);
		ListView list = (ListView) view(R.id.list);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		System.out.println("TEXTS " + Screens.visibleTexts(tab().getWindow().getDecorView()));
		shadowOf(list).performItemClick(1);
		view(R.id.imgLeft).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		TestSupport.waitUntil(() -> true);
		System.out.println("TEXTS " + Screens.visibleTexts(tab().getWindow().getDecorView()));
		view(R.id.UploadTag).performClick();
		TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		System.out.println("DLG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookScreen);
		ViewPager pager = (ViewPager) view(R.id.pagerLook);
		TestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
		System.out.println("SERVER " + TestSupport.call("look/listLooks&user_id=" + userId));
	}

	@Test
	public void shareThenDeleteCurrentLook() throws Exception {
		String first = seedLook("");
		String second = seedLook("");
		openLookTab();
		ViewPager pager = (ViewPager) view(R.id.pagerLook);
		TestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		System.setProperty("facebook.user.id", "77");
		try {
			view(R.id.imgShare).performClick();
			TestSupport.waitUntil(() -> Request.posted.size() == 1);
		} finally {
			System.clearProperty("facebook.user.id");
		}
		System.out.println("POSTED " + Request.posted.get(0));
		view(R.id.imgAmong).performClick();
		System.out.println("DLG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> pager.getAdapter().getCount() == 1);
		TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		System.out.println("DLG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		System.out.println("SERVER " + TestSupport.call("look/listLooks&user_id=" + userId));
		System.out.println("MGR " + com.galreren.makeup.util.LookManager.getInstance().getmLookModel().data.size());
	}

	@Test
	public void sharedLinkOpensTheLook() throws Exception {
		String look = seedLook(product("Rouge") + "," + product("Mascara"));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("makeup://look?user_id=" + userId + "&look_id=" + look));
		System.out.println("RESOLVE " + RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0));
		ShareLookActivity share = Robolectric.buildActivity(ShareLookActivity.class, link).setup().get();
		LinearLayout rows = (LinearLayout) share.findViewById(R.id.root);
		TestSupport.waitUntil(() -> rows.getChildCount() == 2);
		System.out.println("TEXTS " + Screens.visibleTexts(share.getWindow().getDecorView()));
		share.getcurrnetScreen().getView().findViewById(R.id.imgRight).performClick();
		assertTrue(share.isFinishing());
	}

	static void search(String name) throws Exception {
		view(R.id.imgAmong).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edtName)).setText(name);
		popup.findViewById(R.id.imageView2).performClick();
		ListView found = (ListView) popup.findViewById(R.id.listProduct);
		TestSupport.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		shadowOf(found).performItemClick(0);
	}

	static String latestMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void searchAddsTagAndUploadUpdates() throws Exception {
		String rouge = product("Rouge");
		String mascara = product("Mascara");
		String look = seedLook(rouge);
		openLookTab();
		ViewPager pager = (ViewPager) view(R.id.pagerLook);
		TestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
		tap(pager);
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		search("Masc");
		System.out.println("DLG " + latestMessage());
		search("Rou");
		System.out.println("DLG " + latestMessage());
		LinearLayout rows = (LinearLayout) view(R.id.root);
		System.out.println("ROWS " + rows.getChildCount());
		view(R.id.UploadTag).performClick();
		TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		System.out.println("DLG " + latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> screen() instanceof LookScreen);
		TestSupport.waitUntil(() -> true);
		System.out.println("SERVER " + TestSupport.call("look/listLooks&user_id=" + userId));
	}

	@Test
	public void looksShowAsPagesAndOpen() throws Exception {
		String lipstick = product("Rouge");
		seedLook("");
		String second = seedLook(lipstick);
		openLookTab();
		ViewPager pager = (ViewPager) tab().findViewById(R.id.pagerLook);
		TestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		System.out.println("TEXTS " + Screens.visibleTexts(tab().getWindow().getDecorView()));
		tap(pager);
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		TestSupport.waitUntil(() -> true);
		System.out.println("TEXTS " + Screens.visibleTexts(tab().getWindow().getDecorView()));
		LinearLayout root = (LinearLayout) tab().findViewById(R.id.root);
		assertEquals(1, root.getChildCount());
	}
}
