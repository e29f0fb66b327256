/*
 * Keeps one adapter over LookManager's look list and rebuilds it on every load. The header's
 * delete and share buttons and the empty-list text follow that adapter through updateViews. A new
 * look starts from a BottomDialog that launches the camera or the gallery; onActivityResult then
 * passes an existing file path on to LookDetailScreen. Reloads come from creation, from a resume
 * after a product change, and from a reload flag in data that LookDetailScreen sends back.
 */
package com.galreren.makeup.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.adapter.LookAdapter;
import com.galreren.makeup.app.screen.ScreenRecieveResult;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.LookDataModel;
import com.galreren.makeup.model.look.LookModel;
import com.galreren.makeup.model.look.LookDeleteModel;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.ActionUtil;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.CommonUntil;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.facebook.Facebook_FunctionShare;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

/**
 * The user's looks, one ViewPager page each. A tap on the photo opens the look, the header adds a
 * new look from a photo, deletes the current one or shares it on Facebook.
 */
public class LookScreen extends ScreenWithLeftMenu implements ICommonDefine,
		ScreenRecieveResult, Headerbar.IheaderRightButtonListener,
		Headerbar.IheaderAmongButtonListener, Headerbar.IheaderShareButtonListener,
		BottomDialog.OnItemClickListener {

	private static final String tag = "LookScreen";
	/**
	 * The request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private final int PHOTO_GALLERY_REQUEST = 2;
	private final int CAMERA_PIC_REQUEST = 11;

	private ViewPager pagerLook;
	private TextView txtNoLook;
	private LookAdapter mAdapter;
	private BottomDialog choosePhotoDialog;
	private View root;
	private SharedPreferences sharePref;
	private String userId;
	/**
	 * The path the camera was told to write to, held from the launch until its result arrives.
	 */
	private String saved_file_path;
	private SessionTracker mSessionTracker;
	/**
	 * onDrawerOpened and onDrawerClosed keep this current, and the pager's touch listener reads
	 * it.
	 */
	private boolean isDrawerOpen;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		super.onCreateHeaderView(inflater, container);
		mHeaderbar.setTitle(getResources().getString(R.string.look));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_menu);
		mHeaderbar.setImgRightIcon(R.drawable.icon_add);
		// The among button is the delete button and the share image is the share button; their
		// content descriptions name these actions for accessibility services.
		mHeaderbar.setImageAmongIcon(android.R.drawable.ic_menu_delete);
		mHeaderbar.getImgAmong().setContentDescription(
				getResources().getString(R.string.deleteLook));
		mHeaderbar.getImgShare().setContentDescription(
				getResources().getString(R.string.share));
		mHeaderbar.setOnHeaderRightButtonClick(this);
		mHeaderbar.setOnHeaderAmongButtonClick(this);
		mHeaderbar.setonHeaderShareButtonClick(this);
		return mHeaderbar;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.look_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		super.onCreateScreen(pScreen);
		root = pScreen;
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
		// "-1" is used as the user id when none has been stored.
		userId = sharePref.getString("userid", "-1");
		pagerLook = (ViewPager) pScreen.findViewById(R.id.pagerLook);
		txtNoLook = (TextView) pScreen.findViewById(R.id.txtNoLook);
		// createFromAsset throws when the asset path does not exist, so the font file must stay at
		// this path.
		txtNoLook.setTypeface(Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Italic.ttf"));
		// The tracker follows the Facebook session that the share button uses later; its callback
		// only logs state changes.
		mSessionTracker = new SessionTracker(getActivityContext(), new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Log.d(tag, "facebook session " + state);
			}
		});
		// A single tap on the pager opens the look shown; swipes still turn the pages.
		final GestureDetector detector = new GestureDetector(getActivityContext(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// The touch listener ignores the value returned here and still lets the
						// pager handle the same event.
						openLook();
						return true;
					}
				});
		pagerLook.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the drawer is open, touches are swallowed so the pages neither turn nor open.
				if (isDrawerOpen) {
					return true;
				}
				// The detector sees each event first; returning false then lets the pager process
				// the same event for paging.
				detector.onTouchEvent(event);
				return false;
			}
		});
		// Called before loadLooks so that delete and share stay hidden and the empty text shows
		// until the first list arrives.
		updateViews();
		loadLooks();
	}

	@Override
	protected void onResumeScreen() {
		super.onResumeScreen();
		mDrawerGarment.closeDrawer();
		TabManager.getInstance().setTabWidgetVisible(View.VISIBLE);
		// A product changed elsewhere may be tagged on a loaded look: the looks are loaded again.
		if (mAdapter != null && sharePref.getBoolean("changgeproduct", false)) {
			// This screen reads the flag but does not clear it. A non-null mAdapter means a load
			// has already finished, so a resume before that does not start a second request.
			loadLooks();
		}
	}

	/**
	 * LookDetailScreen sends reload true after an upload, through switchScreen (here) or finish
	 * (onScreenRecieved).
	 */
	@Override
	protected void onNewData(Bundle newData) {
		super.onNewData(newData);
		if (newData != null && newData.getBoolean("reload", false)) {
			loadLooks();
		}
	}

	@Override
	public void onScreenRecieved(Bundle data) {
		// Uses the same reload rule as onNewData, for data returned when LookDetailScreen
		// finishes.
		if (data != null && data.getBoolean("reload", false)) {
			loadLooks();
		}
	}

	/**
	 * Delete and share act on the current look, so they are shown only when there is one.
	 */
	private void updateViews() {
		boolean hasLook = mAdapter != null && mAdapter.getCount() > 0;
		mHeaderbar.setvisibleAmongImage(hasLook);
		mHeaderbar.setvisibleShareImage(hasLook);
		txtNoLook.setVisibility(hasLook ? View.GONE : View.VISIBLE);
	}

	private LookDataModel getCurrentLook() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return null;
		}
		// The pager's current item indexes the same list the adapter shows, so it is in range
		// whenever the count is above zero.
		return mAdapter.getListLook().get(pagerLook.getCurrentItem());
	}

	private void openLook() {
		// With no look, a tap on the empty pager opens nothing.
		if (getCurrentLook() != null) {
			Bundle bundle = new Bundle();
			// LookDetailScreen reads the look by this index from LookManager's list.
			bundle.putInt("look_detail", pagerLook.getCurrentItem());
			switchScreen(LookDetailScreen.class, bundle);
		}
	}

	private void loadLooks() {
		// The ids shown before a reload tell which look is new afterwards.
		final ArrayList<String> oldIds = new ArrayList<String>();
		if (mAdapter != null) {
			for (LookDataModel look : mAdapter.getListLook()) {
				oldIds.add(look.id);
			}
		}
		final int oldIndex = pagerLook.getCurrentItem();
		AsyncTaskMakeUp<String, LookModel> request = new AsyncTaskMakeUp<String, LookModel>() {

			@Override
			public LookModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				// Runs off the main thread. When no JSON comes back the model stays null, which
				// onUIUpDate reports as a network error.
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				LookModel resutlModel = null;
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json, LookModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(LookModel result) {
				if (result != null) {
					if (result.result.equals("1")) {
						if (result.data == null) {
							// An empty list keeps the adapter, the index arithmetic and
							// updateViews working for a user with no looks.
							result.data = new ArrayList<LookDataModel>();
						}
						// The adapter works on LookManager's list, so a deleted page also leaves
						// the list LookDetailScreen reads by index.
						LookManager.getInstance().setmLookModel(result);
						// Setting a new adapter puts the pager back at its first page, which is
						// why the page is set again below.
						mAdapter = new LookAdapter(getActivityContext(), result.data);
						pagerLook.setAdapter(mAdapter);
						// After a reload the first look that was not there before is shown (a new
						// upload); otherwise the page shown before stays.
						int index = Math.min(oldIndex, result.data.size() - 1);
						// Example: the ids before the reload were 7, 8 and 9 with page 0 shown,
						// and the reload returns 7, 8, 9, 10. The first id not seen before is 10,
						// so index becomes 3 and its page is shown. With no new id, the old page
						// stays, lowered to the last page when the list shrank.
						if (!oldIds.isEmpty()) {
							for (int i = 0; i < result.data.size(); i++) {
								if (!oldIds.contains(result.data.get(i).id)) {
									index = i;
									break;
								}
							}
						}
						// Page 0 is where setAdapter already leaves the pager, and an empty list
						// gives -1 from the clamp above; both cases skip the call.
						if (index > 0) {
							pagerLook.setCurrentItem(index, false);
						}
						updateViews();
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
		request.run(getActivityContext(), ApiUtil.getListLook(userId));
	}

	/**
	 * index is the page that was shown when the delete was confirmed; the adapter removes that
	 * position only after the server reports success.
	 */
	private void deleteLook(final int index) {
		// Read now, before the request, so the id sent belongs to the look the user confirmed.
		LookDataModel look = mAdapter.getListLook().get(index);
		AsyncTaskMakeUp<String, LookDeleteModel> request = new AsyncTaskMakeUp<String, LookDeleteModel>() {

			@Override
			public LookDeleteModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				LookDeleteModel resutlModel = null;
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json, LookDeleteModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(LookDeleteModel result) {
				if (result != null) {
					if (result.result.equals("1")) {
						// Removes the look at the index captured when the delete was confirmed;
						// updateViews then hides delete and share if it was the last look.
						mAdapter.deleteLook(index);
						updateViews();
						DialogUtil.showAlerOkbutton(getActivityContext(),
								getResources().getString(R.string.dlgt_message),
								getResources().getString(R.string.deletesuccessful));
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
		request.run(getActivityContext(), ApiUtil.getRemoveLook(look.id, userId));
	}

	// New look
	@Override
	public void onRighButtonClick() {
		// Built on the first tap and then reused, so the buttons are added only once and keep
		// positions 0 (camera) and 1 (library).
		if (choosePhotoDialog == null) {
			choosePhotoDialog = new BottomDialog(getActivityContext());
			choosePhotoDialog.setTitle("Select Image Source");
			choosePhotoDialog.addButton("Camera");
			choosePhotoDialog.addButton("Photo Library");
			choosePhotoDialog.setOnItemClickListener(this);
		}
		if (!choosePhotoDialog.isShowing()) {
			choosePhotoDialog.showAtBottom(root);
		}
	}

	@Override
	public void onItemClick(PopupWindow pw, View v, int position) {
		// Dismissed before either intent is launched, so the popup is already gone when the other
		// activity returns.
		pw.dismiss();
		switch (position) {
		case 0:
			// Kept until onActivityResult, which uses it only if the camera wrote the file.
			saved_file_path = ActionUtil.startCamera(this, CAMERA_PIC_REQUEST);
			break;
		case 1:
			ActionUtil.choosePhoto(this, PHOTO_GALLERY_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery result leaves saved_file_path as it was; the next
		// successful result clears it.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		switch (requestCode) {
		case PHOTO_GALLERY_REQUEST:
			if (data != null && data.getData() != null) {
				path = CommonUntil.getRealPathFromURI(getActivityContext(), data.getData());
			}
			// Any camera path still held from an earlier cancelled shot is dropped here as well.
			saved_file_path = null;
			break;
		case CAMERA_PIC_REQUEST:
			// The camera writes to the file chosen when it was launched, so that saved path is the
			// photo's path.
			path = saved_file_path;
			saved_file_path = null;
			break;
		default:
			break;
		}
		// The file check covers a camera that returned OK without writing the file, and any path
		// that no longer exists; in both cases nothing happens.
		if (path != null && new File(path).exists()) {
			// A new look starts with no tagged products.
			LookManager.getInstance().clearListProductTick();
			Bundle bundle = new Bundle();
			bundle.putString("image_path", path);
			switchScreen(LookDetailScreen.class, bundle);
		}
	}

	// Delete the current look
	@Override
	public void onAmongButtonClick() {
		final LookDataModel look = getCurrentLook();
		if (look == null) {
			return;
		}
		// The index is captured when the dialog opens, so the look deleted is the one shown at
		// that moment even if the page changes before the user confirms.
		final int index = pagerLook.getCurrentItem();
		DialogUtil.showAlertWithTwoButton(getActivityContext(), "Info",
				getResources().getString(R.string.deleteLookConfirm), "Delete",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteLook(index);
					}
				}, "Cancel");
	}

	// Share the current look on Facebook, with the link that opens it
	@Override
	public void onShareButtonClick() {
		LookDataModel look = getCurrentLook();
		if (look == null) {
			return;
		}
		// The link carries both the user id and the look id so that it leads back to this look. It
		// goes into the post text and is also passed as the post's link.
		String link = "makeup://look?user_id=" + userId + "&look_id=" + look.id;
		// The photo URL is the server base followed by the look's stored photo path.
		Facebook_FunctionShare.getInstance(this).postFeed_toWall(getActivityContext(),
				mSessionTracker, getResources().getString(R.string.shareLookTitle),
				ICommonDefine.SERVER_URL + look.photo,
				getResources().getString(R.string.shareLookText, link), link, look.title);
	}

	@Override
	public void onViewByTypeClick(int pType) {
		mDrawerGarment.closeDrawer();
		Intent myIntent = new Intent();
		// Set on the parent activity before the tab switch, so type_views is in place when
		// Collection takes over.
		myIntent.putExtra("type_views", pType);
		getActivity().getParent().setIntent(myIntent);
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
		// After setCurrentTab, the tab host's current activity is the Collection one, and its
		// current screen then switches to MyCollectionScreen.
		BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity.getInstance()
				.getLocalActivityManager().getCurrentActivity();
		atv.getcurrnetScreen().switchScreen(MyCollectionScreen.class);
	}

	@Override
	public void onDrawerOpened() {
		super.onDrawerOpened();
		// From here until onDrawerClosed, the pager's touch listener swallows every event.
		isDrawerOpen = true;
	}

	@Override
	public void onDrawerClosed() {
		super.onDrawerClosed();
		isDrawerOpen = false;
	}
}
