/*
 * Shows a shared look opened from a VIEW intent. The user_id and look_id query parameters are read
 * from the link URI and used to build an API URL, and the JSON is fetched in the background
 * through AsyncTaskMakeUp. On a "1" result, one view per product is added to the root layout and
 * the look photo is loaded as the background. Any other outcome shows an alert. The tag and upload
 * controls of the shared look_detail_layout stay hidden, and the header's close button finishes
 * the activity.
 */
package com.galreren.makeup.screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelio.R;
import com.galreren.makeup.adapter.LookAdapter;
import com.galreren.makeup.adapter.ProductInLookAdapter;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.look.LookShareModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.ParseUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

public class ShareLookScreen extends MakeUpScreen implements Headerbar.IheaderRightButtonListener, ICommonDefine {
	private SharedPreferences sharepref;
	private ProductInLookAdapter mAdapter;
	private ImageView imgBackground;
	private LookAdapter mLookAdapter;
	private int index;
	private LinearLayout rootView;
	private ImageView img;
	private LinearLayout parentview;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		// Returns no separate header; initHeaderBar takes the header bar from the content layout
		// instead.
		return null;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.look_detail_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		// initView must run first because the request started by getIntentFromParent later uses
		// parentview, img and rootView.
		initView(pScreen);
		getIntentFromParent();

		initHeaderBar();
	}

	private void initHeaderBar() {
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleLeftImage(false);
		mHeaderbar.setImgRightIcon(R.drawable.btn_close);
		mHeaderbar.setVisibleRightImage(true);
		mHeaderbar.setOnHeaderRightButtonClick(this);
		mHeaderbar.setTitle(getResources().getString(R.string.look));
	}

	private void initView(View pScreen) {

		rootView = (LinearLayout) pScreen.findViewById(R.id.root);
		imgBackground = (ImageView) pScreen.findViewById(R.id.imgBackGround);

		TextView txtheader = (TextView) pScreen.findViewById(R.id.txtHeader);
		RelativeLayout rAddNewTag = (RelativeLayout) pScreen.findViewById(R.id.rAddNewTag);
		RelativeLayout rUpload = (RelativeLayout) pScreen.findViewById(R.id.rUpload);
		View transparentView = pScreen.findViewById(R.id.transparentView);
		parentview = (LinearLayout) pScreen.findViewById(R.id.parentView);
		img = (ImageView) pScreen.findViewById(R.id.img);

		// The product area and its image stay hidden until a response that contains products
		// arrives.
		parentview.setVisibility(View.GONE);
		img.setVisibility(View.GONE);
		transparentView.setVisibility(View.GONE);
		rAddNewTag.setVisibility(View.GONE);
		rUpload.setVisibility(View.GONE);

		Typeface prism = Typeface.createFromAsset(getActivityContext().getAssets(),

		"Prism/Prism-Regular.otf");
		txtheader.setTypeface(prism);
		sharepref = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
	}

	@Override
	public void onRighButtonClick() {
		getActivity().finish();
	}

	/**
	 * A request is made only for a VIEW intent; any other launch leaves the screen empty. A
	 * missing query parameter reaches getLook as null.
	 */
	private void getIntentFromParent() {
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
					Uri uri = intent.getData();
					String userId = uri.getQueryParameter("user_id");
					String look_id = uri.getQueryParameter("look_id");
					getLook(userId, look_id);
				}
			}
		}

	}

	/**
	 * Product rows are built by calling the adapter's getView and appending each result to
	 * rootView, so every call adds another set of rows. The photo is loaded even when there are no
	 * products, from SERVER_URL followed by data.photo.
	 */
	private void initLookDetail(LookShareModel model) {
		if (model.data != null) {
			if (model.data.products != null) {
				parentview.setVisibility(View.VISIBLE);
				img.setVisibility(View.VISIBLE);
				mAdapter = new ProductInLookAdapter(getActivityContext(), model.data.products);
				for (int i = 0; i < mAdapter.getList().size(); i++) {
					View childView = mAdapter.getView(i, null, rootView);
					rootView.addView(childView);
				}
			}

			ImageLoader.getInstance().displayImage(ICommonDefine.SERVER_URL + model.data.photo, imgBackground);
		}
	}

	private void getLook(String userId, String lookId) {

		String url = ApiUtil.getShareLook(userId, lookId);
		AsyncTaskMakeUp<String, LookShareModel> request = new AsyncTaskMakeUp<String, LookShareModel>() {

			@Override
			public LookShareModel processInBackground(String... pParams) throws SocketTimeoutException,
					TimeoutException {
				// Runs off the UI thread. A null JSON string leaves the model null, which
				// onUIUpDate reports as a network error.
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				LookShareModel resutlModel = null;
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json, LookShareModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(LookShareModel result) {
				if (result != null) {
					// "1" is the success code; for any other code the server's errorDescription is
					// shown in the alert.
					if (result.result.equals("1")) {
						initLookDetail(result);
					} else {
						String errorMessage = result.errorDescription;
						DialogUtil.showAlerOkbutton(getActivityContext(),
								getResources().getString(R.string.dlgt_sory), errorMessage);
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
}
