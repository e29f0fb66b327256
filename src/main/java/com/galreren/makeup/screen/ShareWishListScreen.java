/*
 * Lists the products of a shared wishlist opened from a VIEW intent. The user_id and optional
 * product_id query parameters are read from the link URI, a ProductModel is fetched in the
 * background through AsyncTaskMakeUp, and on success the ListView is filled through
 * ProductShareAdapter. Tapping an item opens ProductDetailScreen with that product and a
 * from-share flag. The header's close button finishes the activity.
 */
package com.galreren.makeup.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altelio.R;
import com.galreren.makeup.adapter.ProductShareAdapter;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.ProductModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.ParseUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

public class ShareWishListScreen extends MakeUpScreen implements Headerbar.IheaderRightButtonListener,
		ICommonDefine, AdapterView.OnItemClickListener {
	private Headerbar mHeaderbar;
	private ListView listProduct;
	private ProductShareAdapter productAdapter;
	private String userId;
	private String productId;
	private String userName;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		// Returns no separate header; initHeaderBar takes the header bar from the content layout
		// instead.
		return null;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.listproduct_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		// Order matters: listProduct must exist before the request fills it, and
		// getIntentFromParent sets userName before initHeaderBar uses it as the title. Without a
		// VIEW intent the title stays null.
		initView();
		getIntentFromParent();
		initHeaderBar();

	}

	private void initView() {
		listProduct = (ListView) findViewById(R.id.list);
		listProduct.setOnItemClickListener(this);
	}

	private void initHeaderBar() {
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleLeftImage(false);
		mHeaderbar.setImgRightIcon(R.drawable.btn_close);
		mHeaderbar.setVisibleRightImage(true);
		mHeaderbar.setOnHeaderRightButtonClick(this);
		mHeaderbar.setTitle(userName);

	}

	private void getIntentFromParent() {
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// Only a VIEW intent starts the request; any other launch leaves the list empty.
				if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
					Uri uri = intent.getData();
					userId = uri.getQueryParameter("user_id");
					productId = uri.getQueryParameter("product_id");
					if (productId != null) {
						userName = "PRODUCT";
					} else {
						userName = "PRODUCT";

					}
					getListShare();
				}
			}
		}

	}

	private void getListShare() {
		String url;
		// With a product_id, that product is passed to the share API; otherwise an empty string is
		// passed, so user "42" with no product calls getShareWishlist("42", "").
		if(productId !=null){
			//for product detail
			url = ApiUtil.getShareWishlist(userId, productId);
		}else{
			url = ApiUtil.getShareWishlist(userId, "");
		}
		
		AsyncTaskMakeUp<String, ProductModel> request = new AsyncTaskMakeUp<String, ProductModel>() {

			@Override
			public ProductModel processInBackground(String... pParams) throws SocketTimeoutException,
					TimeoutException {
				// Runs off the UI thread. A null JSON string leaves the model null, which is
				// reported as a network error.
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
					// "1" is the success code; the adapter is built from result.data. Any other
					// code shows the server's errorDescription.
					if (result.result.equals("1")) {
						productAdapter = new ProductShareAdapter(getActivityContext(), result.data);
						listProduct.setAdapter(productAdapter);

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

	@Override
	public void onRighButtonClick() {
		getActivity().finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each list item is expected to be a ProductDataModel. The bundle marks the launch as
		// coming from a share link and passes the title along with the product itself.
		ProductDataModel model = (ProductDataModel) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isfromshare", true);
		bundle.putString("username", userName);
		bundle.putParcelable("detail", model);
		switchScreen(ProductDetailScreen.class, bundle);
	}
}
