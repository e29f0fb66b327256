/*
 * Base class for screens that share the app's slide-out left menu. onCreateScreen finds the menu
 * rows in the hosting Activity's layout, applies the Justus fonts and shows the greeting.
 * onActivityScreenCreated gets the drawer from the tab activity the first time it runs.
 * onResumeScreen re-attaches the drawer and click listeners, matches the buy-ads row to the ad
 * state of a MycolectionTab host, and highlights the row whose id is stored in the ManagerFocus
 * singleton. Menu clicks switch screens, log out or start an in-app purchase; the view-by-type and
 * view-by-brand rows are passed to the subclass through onViewByTypeClick.
 */
package com.galreren.makeup.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.internal.Utility;
import com.github.belretro.android.libs.undergarment.widgets.DrawerGarment;
import com.altelio.R;
import com.galreren.makeup.activity.LoginSignupActivity;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.inappbinding.IabHelper;
import com.galreren.makeup.inappbinding.IabManager;
import com.galreren.makeup.inappbinding.IabResult;
import com.galreren.makeup.inappbinding.Purchase;
import com.galreren.makeup.inappbinding.onUpdateBuyItem;
import com.galreren.makeup.tab.view.MycolectionTab;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ManagerFocus;

public abstract class ScreenWithLeftMenu extends MakeUpScreen implements View.OnClickListener,
		Headerbar.IheaderLeftButtonListener, DrawerGarment.IDrawerCallbacks {

	private static final String tag = ScreenWithLeftMenu.class
			.getSimpleName();
	private final String SUCCESS = "1";
	private TextView txtAccountSetting;
	private TextView txtCollection;
	private TextView txtViewbyType;
	private TextView txtViewbyBrand;
	private TextView txtAboutMMC;
	private TextView txtLogout;
	private TextView txtBuyAds;
	/**
	 * Set in onActivityScreenCreated. setDrawerCallback and onResumeScreen dereference it, so
	 * neither may run before that method has.
	 */
	protected DrawerGarment mDrawerGarment;
	protected LinearLayout lHello;
	private LinearLayout lCollection;
	protected LinearLayout lViewByType;
	protected LinearLayout lViewByBrand;
	private LinearLayout lAboutMcc;
	private LinearLayout lLogout;
	private LinearLayout lBuyAds;
	private LinearLayout lAccount;
	private SharedPreferences sharePref;
	private ImageView imgSave;
	private TextView edtCatName;
	private TextView txtUser;
	private Typeface face_italic, face_bold, face_jutus;
	private String userId;
	private TextView type;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		// The superclass call comes first and mHeaderbar is used right after it; the left header
		// button then reaches onLeftButtonClick, which toggles the drawer.
		super.onCreateHeaderView(inflater, container);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		return mHeaderbar;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		// The preferences are cached here for getInfor. The three typefaces are loaded from the
		// assets each time a screen is created.
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
		face_italic = Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Italic.ttf");
		face_bold = Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Bold.ttf");
		face_jutus = Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Oldstyle.ttf");

		// Menu rows are looked up on the hosting Activity rather than in pScreen. The cast
		// requires getActivityContext to return an Activity.
		lAccount = (LinearLayout) ((Activity) getActivityContext())
				.findViewById(R.id.lAccountSetting);
		lHello = (LinearLayout) ((Activity) getActivityContext()).findViewById(R.id.llHello);
		lCollection = (LinearLayout) ((Activity) getActivityContext())
				.findViewById(R.id.lCollection);
		txtUser = (TextView) lHello.findViewById(R.id.txtUser);
		lViewByType = (LinearLayout) ((Activity) getActivityContext())
				.findViewById(R.id.lViewByType);
		lViewByBrand = (LinearLayout) ((Activity) getActivityContext())
				.findViewById(R.id.lViewByBrand);
		lAboutMcc = (LinearLayout) ((Activity) getActivityContext()).findViewById(R.id.lAboutMMC);
		lLogout = (LinearLayout) ((Activity) getActivityContext()).findViewById(R.id.lLogout);
		lBuyAds = (LinearLayout) ((Activity) getActivityContext()).findViewById(R.id.lBuyAds);

		// Both calls need the rows and sharePref found above, so they must stay after the lookups.
		setFontForLeftMenu();
		getInfor();

	}

	@Override
	protected void onActivityScreenCreated(Bundle savedInstanceState) {

		super.onActivityScreenCreated(savedInstanceState);
		// The null guard makes sure the drawer is fetched and configured only once per screen
		// instance; later calls only re-register the listeners.
		if (mDrawerGarment == null) {
			mDrawerGarment = getNewsTabActivity().getDrawer();
			mDrawerGarment.reconfigureViewHierarchy();
			mDrawerGarment.setDrawerEnabled(false);
			mDrawerGarment.setDrawerCallbacks(this);
			mDrawerGarment.setDrawingCacheEnabled(true);
		}
		setDrawerCallback();
	}

	@Override
	protected void onPauseScreen() {
		Log.e("pause ", "onpUase");
		super.onPauseScreen();
	}

	/**
	 * Registers this screen as the drawer callback and as the click handler for six rows.
	 * onResumeScreen calls it again on every resume.
	 */
	private void setDrawerCallback() {
		mDrawerGarment.setDrawerCallbacks(this);
		lAccount.setOnClickListener(this);
		lViewByBrand.setOnClickListener(this);
		lViewByType.setOnClickListener(this);
		lAboutMcc.setOnClickListener(this);
		lLogout.setOnClickListener(this);
		lBuyAds.setOnClickListener(this);

	}

	/**
	 * Each label is looked up inside its own row, so every row must have been found in
	 * onCreateScreen first.
	 */
	private void setFontForLeftMenu() {
		txtAccountSetting = (TextView) lAccount.findViewById(R.id.txtAccount);
		txtAccountSetting.setTypeface(face_bold);

		txtCollection = (TextView) lCollection.findViewById(R.id.txtCollection);
		txtCollection.setTypeface(face_bold);

		txtViewbyType = (TextView) lViewByType.findViewById(R.id.txtViewType);
		txtViewbyType.setTypeface(face_bold);

		txtViewbyBrand = (TextView) lViewByBrand.findViewById(R.id.txtViewBrand);
		txtViewbyBrand.setTypeface(face_bold);

		txtAboutMMC = (TextView) lAboutMcc.findViewById(R.id.txtAbout);
		txtAboutMMC.setTypeface(face_bold);

		txtLogout = (TextView) lLogout.findViewById(R.id.txtLogOut);
		txtLogout.setTypeface(face_bold);

		txtBuyAds = (TextView) lBuyAds.findViewById(R.id.txtBuyAds);
		txtBuyAds.setTypeface(face_bold);
	}

	/**
	 * The greeting is set only when the host supplied an intent. It reads "username" from the
	 * default preferences and falls back to the literal "fail", so a stored "user1" shows "Hello,
	 * user1".
	 */
	protected void getInfor() {
		Intent itent = getIntentFromActivity();
		if (itent != null) {

			String userName = sharePref.getString("username", "fail");
			txtUser.setTypeface(face_italic);
			txtUser.setText("Hello, " + userName);
		} else {
			Log.d("Mycollection", "get intent null");
		}

	}

	/**
	 * Ends any active Facebook session and clears its cookies, removes all WebView cookies, resets
	 * the access token on the object held by WishListScreen, wipes every default preference, and
	 * destroys the LookManager singleton. It then opens the login screen in a fresh task and
	 * finishes this one.
	 */
	public void logout() {
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
		boolean facebookLogin = sharePref.getBoolean("facebook_login", false);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
			Utility.clearFacebookCookies(getActivityContext());
		}
		CookieSyncManager.createInstance(getActivityContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		if (WishListScreen.mTwitterApp != null) {
			WishListScreen.mTwitterApp.resetAccessToken();
		}
		Intent intent = new Intent(getActivityContext(), LoginSignupActivity.class);
		// Clearing every default preference also removes "username", so the next greeting shows
		// the fallback text.
		PreferenceManager.getDefaultSharedPreferences(getActivityContext()).edit().clear().commit();
		LookManager.getInstance().destroyLookManager();
		// NEW_TASK together with CLEAR_TASK removes the existing activity stack, so Back cannot
		// return to a logged-in screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Called asynchronously once a purchase started in onClick completes. The buy-ads row is
	 * hidden only when a purchase is present and its SKU is "admod_makeup".
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(getClass().getSimpleName(), "Purchase successful.");

			if (purchase != null && purchase.getSku().equals("admod_makeup")) {
				lBuyAds.setVisibility(View.GONE);

			}
		}
	};

	// callback
	@Override
	public void onLeftButtonClick() {
		mDrawerGarment.toggleDrawer();
	}

	@Override
	public void onClick(View v) {
		Log.e("onresume", " resume");
		// Each navigation case stores the clicked id in ManagerFocus before switching, so
		// onResumeScreen can highlight that row. The type and brand rows both call
		// onViewByTypeClick, and the subclass tells them apart by id.
		switch (v.getId()) {
		case R.id.lAccountSetting:
			ManagerFocus.getInstane().setIdViewFocus(v.getId());
			switchScreenNotAnimate(AccountSettingScreen.class);
			mDrawerGarment.closeDrawer();
			break;

		case R.id.lViewByType:
			ManagerFocus.getInstane().setIdViewFocus(v.getId());
			onViewByTypeClick(v.getId());
			mDrawerGarment.closeDrawer();
			break;

		case R.id.lViewByBrand:
			ManagerFocus.getInstane().setIdViewFocus(v.getId());
			onViewByTypeClick(v.getId());
			mDrawerGarment.closeDrawer();
			break;

		case R.id.lAboutMMC:
			ManagerFocus.getInstane().setIdViewFocus(v.getId());
			switchScreenNotAnimate(AboutMCCScreen.class);
			mDrawerGarment.closeDrawer();
			break;

		// The drawer is not closed here because logout finishes this screen.
		case R.id.lLogout:
			logout();
			break;
		case R.id.lBuyAds:
			// ADMODE BUY ITEM
			try {

				// The purchase result comes back later through mPurchaseFinishedListener. Any
				// exception thrown while starting it is only reported to the user as a toast.
				IabManager.getInstance().buyAdmodItem(mPurchaseFinishedListener);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Fail to Contact store", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResumeScreen() {
		super.onResumeScreen();
		// When the host tab is a MycolectionTab, a callback is registered. Only visible == false
		// is handled: it hides the buy-ads row and tells the tab to hide its ad. A true value
		// changes nothing.
		if (getNewsTabActivity().getactivity() instanceof MycolectionTab) {
			((MycolectionTab) getNewsTabActivity().getactivity()).setOnUpdateUIBuyItem(new onUpdateBuyItem() {

				@Override
				public void onUpdate(boolean visible) {
					if (visible == false) {
						setVisibleView(lBuyAds, visible);
						if (getNewsTabActivity().getactivity() instanceof MycolectionTab) {
							((MycolectionTab) getNewsTabActivity().getactivity()).setVisibleAdMod(visible);
						}

					}
				}
			});
		}
		// Applies the current ad state straight away. The condition holds only when isVisibleAdMod
		// is false, so the call always hides the row.
		if (getNewsTabActivity().getactivity() instanceof MycolectionTab
				&& !((MycolectionTab) getNewsTabActivity().getactivity()).isVisibleAdMod()) {

			setVisibleView(lBuyAds, ((MycolectionTab) getNewsTabActivity().getactivity())
					.isVisibleAdMod());

		}
		// Runs on every resume and relies on mDrawerGarment having been set in
		// onActivityScreenCreated.
		mDrawerGarment.reconfigureViewHierarchy();
		setDrawerCallback();
		// The focused row gets the hover background and the other three get the plain one. Type
		// and brand also set LookManager's view-by-type flag to true or false. Any other stored id
		// leaves the backgrounds as they are.
		switch (ManagerFocus.getInstane().getIdViewFocus()) {
		case R.id.lAccountSetting:
			lAccount.setBackgroundResource(R.drawable.bg_item_menuleft_hover);
			lAboutMcc.setBackgroundResource(R.drawable.bg_item_menuleft);
			lViewByBrand.setBackgroundResource(R.drawable.bg_item_menuleft);
			lViewByType.setBackgroundResource(R.drawable.bg_item_menuleft);
			break;

		case R.id.lViewByType:
			LookManager.getInstance().setViewByType(true);
			lAboutMcc.setBackgroundResource(R.drawable.bg_item_menuleft);
			lAccount.setBackgroundResource(R.drawable.bg_item_menuleft);
			lViewByBrand.setBackgroundResource(R.drawable.bg_item_menuleft);
			lViewByType.setBackgroundResource(R.drawable.bg_item_menuleft_hover);
			break;

		case R.id.lViewByBrand:
			LookManager.getInstance().setViewByType(false);

			lViewByBrand.setBackgroundResource(R.drawable.bg_item_menuleft_hover);
			lViewByType.setBackgroundResource(R.drawable.bg_item_menuleft);
			lAboutMcc.setBackgroundResource(R.drawable.bg_item_menuleft);
			lAccount.setBackgroundResource(R.drawable.bg_item_menuleft);
			break;
		case R.id.lAboutMMC:
			lAboutMcc.setBackgroundResource(R.drawable.bg_item_menuleft_hover);
			lAccount.setBackgroundResource(R.drawable.bg_item_menuleft);
			lViewByType.setBackgroundResource(R.drawable.bg_item_menuleft);
			lViewByBrand.setBackgroundResource(R.drawable.bg_item_menuleft);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDrawerClosed() {

	}

	@Override
	public void onDrawerOpened() {
		// The greeting is refreshed on each open, so it reflects the current "username"
		// preference.
		getInfor();

	}

	/**
	 * A null view is ignored. When hidden, the view is set to GONE, so it gives up its layout
	 * space.
	 */
	protected void setVisibleView(View view, boolean isVisible) {
		if (view != null) {

			if (isVisible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Called by both the view-by-type and view-by-brand rows; viewID is R.id.lViewByType or
	 * R.id.lViewByBrand.
	 */
	public abstract void onViewByTypeClick(int viewID);
}
