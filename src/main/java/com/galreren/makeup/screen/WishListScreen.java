/*
 * Lists the signed-in user's wishlist from the server and keeps that list in step with the other
 * screens. Rows are loaded once when the screen is created; after that they change through
 * onNewData (a product moved in), onScreenRecieved (the detail screen's answer for the row in
 * index) and onResumeScreen (a product deleted elsewhere). A row tap remembers its position and
 * opens ProductDetailScreen, whose answer is applied to that same position. Sharing draws the
 * wishlist into a picture file, then a bottom dialog posts it to Facebook or attaches it to an
 * email.
 */
package com.galreren.makeup.screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.adapter.ProductAdapter;
import com.galreren.makeup.app.screen.ScreenRecieveResult;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.ProductModel;
import com.galreren.makeup.model.ResultModel;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.twitter.TwitterApp;
import com.galreren.makeup.util.ActionUtil;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.BitmapDrawerHelper;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.WishlistBitmapDrawer;
import com.galreren.makeup.util.facebook.Facebook_FunctionShare;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

/**
 * The user's wanted products. Own-it in a row moves the product to the collection, a tap opens
 * its detail, the header adds a product or shares a picture of the whole wishlist.
 */
public class WishListScreen extends ScreenWithLeftMenu implements ICommonDefine,
		ScreenRecieveResult, Headerbar.IheaderRightButtonListener,
		Headerbar.IheaderShareButtonListener, AdapterView.OnItemClickListener,
		BottomDialog.OnItemClickListener {

	/**
	 * Tag for the Facebook session log line.
	 */
	private static final String tag = "WishListScreen";
	/**
	 * Logout resets its token when set; nothing here posts to Twitter, so it stays null.
	 */
	public static TwitterApp mTwitterApp;

	private ListView listProduct;
	private ProductAdapter mAdapter;
	private SharedPreferences sharePref;
	private String userId;
	/**
	 * Position of the row last opened, used when the detail screen answers.
	 */
	private int index;
	private View root;
	private BottomDialog shareDialog;
	/**
	 * Path of the last successfully drawn wishlist picture, read by the share choices.
	 */
	private String shareFilePath;
	private SessionTracker mSessionTracker;
	private WishlistBitmapDrawer mDrawer;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		// The super call creates mHeaderbar; the left button opens the menu, the right one adds a
		// product.
		super.onCreateHeaderView(inflater, container);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setTitle(getResources().getString(R.string.wishList));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_menu);
		mHeaderbar.setImgRightIcon(R.drawable.icon_add);
		mHeaderbar.setvisibleShareImage(true);
		mHeaderbar.getImgShare().setContentDescription(
				getResources().getString(R.string.share));
		mHeaderbar.setOnHeaderRightButtonClick(this);
		mHeaderbar.setonHeaderShareButtonClick(this);
		return mHeaderbar;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.wishlist_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		super.onCreateScreen(pScreen);
		root = pScreen;
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
		// "-1" is used as the user id when none has been stored.
		userId = sharePref.getString("userid", "-1");
		listProduct = (ListView) pScreen.findViewById(R.id.list);
		listProduct.setCacheColorHint(Color.TRANSPARENT);
		listProduct.setOnItemClickListener(this);
		// The adapter works on this list; own-it removes its row from it.
		mAdapter = new ProductAdapter(getActivityContext(), new ArrayList<ProductDataModel>());
		listProduct.setAdapter(mAdapter);
		// Created up front and shared by every Facebook post from this screen; its callback only
		// logs the session state.
		mSessionTracker = new SessionTracker(getActivityContext(), new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Log.d(tag, "facebook session " + state);
			}
		});
		loadWishList();
	}

	@Override
	protected void onResumeScreen() {
		super.onResumeScreen();
		// The menu drawer is closed and the tab bar shown each time the screen comes back.
		mDrawerGarment.closeDrawer();
		TabManager.getInstance().setTabWidgetVisible(View.VISIBLE);
		// A product deleted elsewhere leaves this list too.
		String id = LookManager.getInstance().getpId();
		if (id != null) {
			mAdapter.removeDataId(id);
		}
	}

	/**
	 * ProductAdapter and ProductTagAdapter send a product just moved to the wishlist under
	 * "update", with update_from_detail true.
	 */
	@Override
	public void onNewData(Bundle newData) {
		super.onNewData(newData);
		if (newData != null && newData.getBoolean("update_from_detail", false)) {
			ProductDataModel model = newData.getParcelable("update");
			// checkExist gives -1 when the id is not listed, so a product already in the list is
			// not added twice; a new one goes to the top and the list scrolls to it.
			if (model != null && mAdapter.checkExist(model.id) == -1) {
				mAdapter.addDataIndex(0, model);
				listProduct.setSelection(0);
			}
		}
	}

	/**
	 * ProductDetailScreen sends back the product ("detail") or its removal ("remove").
	 */
	@Override
	public void onScreenRecieved(Bundle data) {
		// If rows were removed since the tap, index may be past the end: with two rows left and
		// index 2 the answer is dropped.
		if (data == null || index >= mAdapter.getCount()) {
			return;
		}
		ProductDataModel model = data.getParcelable("detail");
		// A deletion is checked before "detail", since the delete answer carries only "remove".
		if (data.getBoolean("remove")) {
			mAdapter.removeDataIndex(index);
		} else if (model != null) {
			// The returned product replaces the row in place, then the list is redrawn.
			mAdapter.getList().set(index, model);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void loadWishList() {
		AsyncTaskMakeUp<String, ProductModel> request = new AsyncTaskMakeUp<String, ProductModel>() {

			@Override
			public ProductModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				ProductModel resutlModel = null;
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json, ProductModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(ProductModel result) {
				if (result != null) {
					// "1" means success; any other value shows the server's errorDescription, and
					// a null result means the request or parse failed.
					if (result.result.equals("1")) {
						// A product handed in by onNewData meanwhile is on the server too, so the
						// loaded list replaces the rows.
						mAdapter.getList().clear();
						mAdapter.addData(result.data);
					} else {
						DialogUtil.showAlerOkbutton(getActivityContext(),
								getResources().getString(R.string.dlgt_sory),
								result.errorDescription);
					}
				} else {
					DialogUtil.showAlerOkbutton(getActivityContext(),
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.dlgtNetworError));
				}
			}
		};
		// Type "0" lists the wanted products.
		request.run(getActivityContext(), ApiUtil.getWishlistUrl(userId, "0"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept so the detail screen's answer can update or remove this row.
		index = position;
		ProductDataModel model = (ProductDataModel) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		// The detail screen is opened as a wishlist item, not as a shared or collection one.
		bundle.putBoolean("isfromcollection", false);
		bundle.putParcelable("detail", model);
		switchScreen(ProductDetailScreen.class, bundle);
	}

	// Add a product; InputReviewRatingScreen comes back here when isfromcollection is false.
	@Override
	public void onRighButtonClick() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isfromcollection", false);
		switchScreen(InputProductInforScreen.class, bundle);
	}

	// Draw the wishlist into a picture, then offer where to share it
	@Override
	public void onShareButtonClick() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Every share writes the same wishlist.png, so each draw overwrites the previous picture.
		final String path = new File(dir, "wishlist.png").getPath();
		if (mDrawer == null) {
			// Created once and reused; onDestroy releases it.
			mDrawer = new WishlistBitmapDrawer();
		}
		mDrawer.createWishList(getActivity(), path, new BitmapDrawerHelper.OnFinishListerner() {

			@Override
			public void onFinish(ResultModel<String> result) {
				if (result != null && result.isSuccess()) {
					shareFilePath = result.getData();
					showShareDialog();
				} else {
					DialogUtil.showAlerOkbutton(getActivityContext(),
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.shareImageFail));
				}
			}
		});
	}

	private void showShareDialog() {
		if (shareDialog == null) {
			shareDialog = new BottomDialog(getActivityContext());
			shareDialog.setTitle(getResources().getString(R.string.shareWishList));
			shareDialog.addButton("Facebook");
			shareDialog.addButton("Email");
			// Cancel sits at position 2, which onItemClick passes to its default case, so it only
			// closes the dialog.
			shareDialog.addButton("Cancel");
			shareDialog.setOnItemClickListener(this);
		}
		if (!shareDialog.isShowing()) {
			shareDialog.showAtBottom(root);
		}
	}

	@Override
	public void onItemClick(PopupWindow pw, View v, int position) {
		pw.dismiss();
		// The text carries the link that opens this user's wishlist in ShareWishListActivity.
		String link = "makeup://wishlist?user_id=" + userId + "&product_id=";
		// The link is formatted into the shareWishListText string as its argument.
		String text = getResources().getString(R.string.shareWishListText, link);
		switch (position) {
		case 0:
			Facebook_FunctionShare.getInstance(this).postPhoto_toWall(getActivityContext(),
					mSessionTracker, shareFilePath, text,
					getResources().getString(R.string.postWishListSuccess));
			break;
		case 1:
			// The email subject is the wishlist share title, with the picture from the last draw
			// attached.
			ActionUtil.actionEmail(getActivityContext(),
					getResources().getString(R.string.shareWishList), text, shareFilePath);
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewByTypeClick(int pType) {
		mDrawerGarment.closeDrawer();
		Intent myIntent = new Intent();
		// Set on the parent activity before the tab switch, so type_views is in place when
		// Collection takes over.
		myIntent.putExtra("type_views", pType);
		// The parent activity's intent is replaced with one that carries only type_views.
		getActivity().getParent().setIntent(myIntent);
		// The tab is switched first so that getCurrentActivity returns the collection tab's
		// activity, whose current screen then moves to MyCollectionScreen.
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
		BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity.getInstance()
				.getLocalActivityManager().getCurrentActivity();
		atv.getcurrnetScreen().switchScreen(MyCollectionScreen.class);
	}

	@Override
	public void onDrawerOpened() {
		super.onDrawerOpened();
		// Taps on the drawer must not reach rows behind it.
		listProduct.setEnabled(false);
	}

	@Override
	public void onDrawerClosed() {
		super.onDrawerClosed();
		// Rows take taps again once the drawer is closed.
		listProduct.setEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDrawer != null) {
			// Frees the drawer's resources if a share was ever started.
			mDrawer.destroy();
		}
	}
}
