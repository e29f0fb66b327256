/*
 * Shows one product's photo, text, colour swatch, stars and review, and lets the owner edit the
 * review, delete the product or share a drawn picture of it. Arguments are read once in
 * onCreateScreen into model and isFromShare, and every later step works on that model: edits
 * returned by the review screen are copied into it, and leaving hands it back under "detail".
 * Deleting is a server request whose success sets LookManager's product id and the
 * "changgeproduct" preference before finishing with "remove". Sharing first renders the picture to
 * a file, then offers Facebook or Email through a reused bottom dialog.
 */
package com.galreren.makeup.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelio.R;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.app.screen.ScreenRecieveResult;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.component.CirlceView;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.component.QuoteTextView;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.ProductDeletModel;
import com.galreren.makeup.model.ResultModel;
import com.galreren.makeup.model.UpdateReviewDataModel;
import com.galreren.makeup.util.ActionUtil;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.BitmapDrawerHelper;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.ProductDetailDrawer;
import com.galreren.makeup.util.facebook.Facebook_FunctionShare;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * One product: photo, name, brand, type, colour, stars and review. Opened with "detail" (the
 * product) and "isfromcollection", "isfromlook" or "isfromshare" with "username". Back returns
 * "detail"; a delete returns "remove". Edit and delete are not offered for a shared product.
 */
public class ProductDetailScreen extends MakeUpScreen implements ICommonDefine, ScreenRecieveResult,
		Headerbar.IheaderLeftButtonListener, Headerbar.IheaderShareButtonListener,
		View.OnClickListener, BottomDialog.OnItemClickListener {
	private Headerbar mHeaderbar;
	private ImageView imgProduct;
	private TextView txtProductName, txtBrand, txtType;
	private View llLabel;
	private CirlceView colourView;
	private RatingBar mRatingBar;
	private QuoteTextView txtReview;
	private Button btnEdit, btnDelete;
	private View root;
	/**
	 * The product being shown; review edits change it in place, so the bundle built on leaving
	 * carries them.
	 */
	private ProductDataModel model;
	private boolean isFromShare;
	private String userName;
	/**
	 * Signed-in user's id, or "-1" when none is stored; it goes into the delete request and, when
	 * the product has no creator, into the share link.
	 */
	private String userId;
	private SharedPreferences sharePref;
	private BottomDialog shareDialog;
	private ProductDetailDrawer mDrawer;
	/**
	 * Path of the last successfully drawn share picture; it is set only in the draw callback, so
	 * the share choices always follow a finished draw.
	 */
	private String shareFilePath;
	private SessionTracker mSessionTracker;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater,
			ViewGroup container) {
		// Returning null leaves the header to the layout; initHeaderBar finds it there by
		// R.id.headerbar.
		return null;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.product_detail_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		root = pScreen.findViewById(R.id.root);
		imgProduct = (ImageView) pScreen.findViewById(R.id.imgProduct);
		txtProductName = (TextView) pScreen.findViewById(R.id.txtProductName);
		txtBrand = (TextView) pScreen.findViewById(R.id.txtBrand);
		txtType = (TextView) pScreen.findViewById(R.id.txtType);
		llLabel = pScreen.findViewById(R.id.llLabel);
		colourView = (CirlceView) pScreen.findViewById(R.id.cirlceView);
		mRatingBar = (RatingBar) pScreen.findViewById(R.id.ratingBar);
		txtReview = (QuoteTextView) pScreen.findViewById(R.id.txtReview);
		btnEdit = (Button) pScreen.findViewById(R.id.btnEdit);
		btnDelete = (Button) pScreen.findViewById(R.id.btnDelete);
		btnEdit.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		Typeface justusItalic = Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Italic.ttf");
		Typeface justus = Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Oldstyle.ttf");
		txtProductName.setTypeface(justusItalic);
		txtBrand.setTypeface(justus);
		txtType.setTypeface(justus);
		txtReview.setTypeface(justus);
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
		userId = sharePref.getString("userid", "-1");

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments model stays null; showProduct and the share button then do
			// nothing.
			model = bundle.getParcelable("detail");
			isFromShare = bundle.getBoolean("isfromshare", false);
			userName = bundle.getString("username");
		}
		// A shared product belongs to someone else, so it can be neither edited nor deleted.
		if (isFromShare) {
			btnEdit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
		}
		initHeaderBar();
		showProduct();
	}

	private void initHeaderBar() {
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setvisibleShareImage(true);
		// A shared product is titled with its owner's name when one was passed, otherwise with the
		// generic detail title.
		if (isFromShare && userName != null) {
			mHeaderbar.setTitle(userName);
		} else {
			mHeaderbar.setTitle(getResources().getString(R.string.productDetail));
		}
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		mHeaderbar.setonHeaderShareButtonClick(this);
	}

	private void showProduct() {
		if (model == null) {
			return;
		}
		if (model.photo != null) {
			ImageLoader.getInstance().displayImage(SERVER_URL + model.photo, imgProduct);
		}
		txtProductName.setText(model.name);
		txtBrand.setText(model.brand);
		txtType.setText(model.type);
		// color is a 1-based index into product_color; "0", empty or none shows no swatch.
		if (model.color != null && !model.color.equals("") && !model.color.equals("0")) {
			// For example, color "3" reads product_color[2], which Color.parseColor turns into the
			// swatch colour.
			String colour = getResources().getStringArray(R.array.product_color)[Integer
					.parseInt(model.color) - 1];
			colourView.setColor(Color.parseColor(colour));
			colourView.setVisibility(View.VISIBLE);
			// Forces the circle to redraw with the new colour.
			colourView.invalidate();
		} else {
			colourView.setVisibility(View.INVISIBLE);
		}
		showReview();
	}

	private void showReview() {
		// Only whole numbers are used: "4" shows four stars, while null or non-numeric text falls
		// back to 0 stars.
		int rating = 0;
		try {
			rating = Integer.parseInt(model.rating);
		} catch (Exception e) {
			rating = 0;
		}
		mRatingBar.setRating(rating);
		txtReview.setText(model.content == null ? "" : model.content);
	}

	private Bundle getResultBundle() {
		// Holds only the product; a caller must look for "remove" first, because the delete path
		// finishes with a bundle that has no "detail".
		Bundle bundle = new Bundle();
		bundle.putParcelable("detail", model);
		return bundle;
	}

	@Override
	public void onLeftButtonClick() {
		finish(getResultBundle());
	}

	@Override
	protected boolean onScreenBackKeyPressed() {
		finish(getResultBundle());
		// True consumes the key so the screen closes through finish with the result, not through
		// the default back handling.
		return true;
	}

	@Override
	public void onScreenRecieved(Bundle pData) {
		UpdateReviewDataModel edit = pData.getParcelable("edit");
		// Only content and rating are taken from the edit; every other field of the model is kept.
		if (edit != null && model != null) {
			model.content = edit.content;
			model.rating = edit.rating;
			showReview();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEdit:
			Bundle bundle = new Bundle();
			// The edit screen gets the id plus the current rating, parsed the same way as in
			// showReview, and the review text.
			bundle.putString("productid", model.id);
			int rating = 0;
			try {
				rating = Integer.parseInt(model.rating);
			} catch (Exception e) {
				rating = 0;
			}
			bundle.putInt("rating", rating);
			bundle.putString("review", model.content);
			switchScreen(EditReviewScreen.class, bundle);
			break;
		case R.id.btnDelete:
			DialogUtil.showAlertWithTwoButton(getActivityContext(), "Info", "Do you want delete "
					+ model.name + "?", "Delete", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteProduct();
				}
			}, "Cancel");
			break;
		default:
			break;
		}
	}

	private void deleteProduct() {
		// The request is keyed by both the product id and the signed-in user id.
		String url = ApiUtil.getRemoveProduct(model.id, userId);
		AsyncTaskMakeUp<String, ProductDeletModel> request = new AsyncTaskMakeUp<String, ProductDeletModel>() {
			@Override
			public ProductDeletModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				ProductDeletModel resutlModel = null;
				// No JSON gives a null result, which onUIUpDate reports as a network error.
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json, ProductDeletModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(ProductDeletModel result) {
				if (result != null) {
					// "1" means the server removed the product; any other value shows the server's
					// errorDescription.
					if (result.result.equals("1")) {
						DialogUtil.showAlertWithPositiveButton(getActivityContext(),
								getResources().getString(R.string.dlgt_message),
								getResources().getString(R.string.deletesuccessful), "OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Lists showing this product drop it by this id when
										// they resume; the looks reload on their next show.
										LookManager.getInstance().setpId(model.id);
										sharePref.edit().putBoolean("changgeproduct", true).commit();
										Bundle bundle = new Bundle();
										bundle.putBoolean("remove", true);
										// The screen closes only after the user taps OK on the
										// success message.
										finish(bundle);
									}
								});
					} else {
						DialogUtil.showAlerOkbutton(getActivityContext(),
								getResources().getString(R.string.dlgt_sory), result.errorDescription);
					}
				} else {
					DialogUtil.showAlerOkbutton(getActivityContext(),
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.dlgtNetworError));
				}
			}
		};
		request.run(getActivityContext(), url);
	}

	@Override
	public void onShareButtonClick() {
		if (model == null) {
			return;
		}
		// Pictures go to the public Pictures directory, created first if it is missing.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// One file per product, for example id "42" gives product_42.png, so sharing the same
		// product again overwrites its earlier picture.
		final String filePath = new File(dir, "product_" + model.id + ".png").getPath();
		if (mDrawer == null) {
			// The drawer is created once and reused for later shares; onDestroy releases it.
			mDrawer = new ProductDetailDrawer();
		}
		mDrawer.create(getActivity(), filePath, new BitmapDrawerHelper.OnFinishListerner() {
			@Override
			public void onFinish(ResultModel<String> result) {
				if (result != null && result.isSuccess()) {
					// The path given back by the drawer is the one shared, not the filePath passed
					// in.
					shareFilePath = result.getData();
					showShareDialog();
				} else {
					DialogUtil.showAlerOkbutton(getActivityContext(),
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.shareImageFail));
				}
			}
		}, model, llLabel, txtReview);
	}

	private void showShareDialog() {
		// The dialog is built only once; the isShowing check keeps a second tap from opening it
		// twice.
		if (shareDialog == null) {
			shareDialog = new BottomDialog(getActivityContext());
			shareDialog.setTitle(getResources().getString(R.string.shareProduct));
			shareDialog.addButton("Facebook");
			shareDialog.addButton("Email");
			shareDialog.setOnItemClickListener(this);
		}
		if (!shareDialog.isShowing()) {
			shareDialog.showAtBottom(root);
		}
	}

	/**
	 * The link opens ShareWishListActivity on this product of its owner.
	 */
	private String getShareText() {
		String ownerId = model.createby != null ? model.createby : userId;
		return getResources().getString(R.string.shareProductText) + " " + model.name
				+ "\nmakeup://wishlist?user_id=" + ownerId + "&product_id=" + model.id;
	}

	@Override
	public void onItemClick(PopupWindow pw, View v, int position) {
		// Position 0 is Facebook and 1 is Email, the order of addButton in showShareDialog.
		pw.dismiss();
		Context context = getActivityContext();
		switch (position) {
		case 0:
			// The tracker is made on first Facebook share and kept; its callback ignores session
			// changes.
			if (mSessionTracker == null) {
				mSessionTracker = new SessionTracker(context, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
					}
				});
			}
			Facebook_FunctionShare.getInstance(this).postPhoto_toWall(context, mSessionTracker,
					shareFilePath, getShareText(),
					getResources().getString(R.string.postFacebookSuccess));
			break;
		case 1:
			ActionUtil.actionEmail(context, model.name, getShareText(), shareFilePath);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of the Facebook log in started by a share go to the session.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the drawer's resources if a share was ever started.
		if (mDrawer != null) {
			mDrawer.destroy();
		}
	}
}
