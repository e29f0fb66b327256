/*
 * Shows products in rows of the product_tag_item layout and marks with a tick each product whose
 * id is in a second, ticked list. A tap on a row's button moves that product between the user's
 * wishlist and collection on the server. The ticked list is shared by reference with the caller,
 * and addProductToNewTick and addOrRemoveTick also hand each changed ticked list to the
 * LookManager singleton. The product list is edited in place by add and remove methods that notify
 * the view. getView binds each row and attaches a listener that calls updateProductStatus, which
 * runs a background request and, on success, shows a dialog whose OK button switches tab and
 * screen.
 */
package com.galreren.makeup.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.UpdateProductModel;
import com.galreren.makeup.screen.MyCollectionScreen;
import com.galreren.makeup.screen.WishListScreen;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class ProductTagAdapter extends BaseAdapter implements ICommonDefine {

	/**
	 * "1" stands for owned and "0" for wanted, both when reading a product's collection_type and
	 * when sending the new status.
	 */
	private final String OWN_IT = "1";
	private final String WANT_IT = "0";
	private Context mContext;
	private ArrayList<ProductDataModel> list;
	private ArrayList<ProductDataModel> listProductTick;// Đã (tags) tick thì dc add vào đây
	/**
	 * Reassigned in getView and in the click listener, so it holds whichever product was bound or
	 * tapped last; updateProductStatus reads it.
	 */
	private ProductDataModel model;

	private Typeface justus, justusItalic;
	private SharedPreferences shPreferences;
	private String userId;

	public ProductTagAdapter(Context cxt, ArrayList<ProductDataModel> products, ArrayList<ProductDataModel> listTickProduct) {
		mContext = cxt;
		this.list = products;
		this.listProductTick = listTickProduct;
		justus = Typeface.createFromAsset(mContext.getAssets(), "justus/Justus-Oldstyle.ttf");
		justusItalic = Typeface.createFromAsset(mContext.getAssets(), "justus/Justus-Italic.ttf");

		shPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Read once here, while updateProductStatus reads the same preference again on each call.
		userId = shPreferences.getString("userid", "fail");
	}

	public ArrayList<ProductDataModel> getList() {
		return list;
	}

	public void setList(ArrayList<ProductDataModel> list) {
		this.list = list;
	}

	/**
	 * Appends each given product whose id is not yet ticked to the end of the ticked list, so
	 * calling twice with [a, b] adds each product once. No redraw is requested, so the visible
	 * ticks change only on the next bind.
	 */
	public void addProductToNewTick(ArrayList<ProductDataModel> products) {
		for (int i = 0; i < products.size(); i++) {
			String id = products.get(i).id;
			boolean eq = false;
			for (int j = 0; j < listProductTick.size(); j++) {
				if (listProductTick.get(j).id.equals(id)) {
					eq = true;
				}
			}
			if (!eq) {
				listProductTick.add(products.get(i));
			}
		}
		LookManager.getInstance().setListProductTick(listProductTick);
	}

	/**
	 * Toggles the tick: a matching ticked entry is removed, and if nothing matched the product is
	 * inserted at the front. A product with a null id changes nothing and causes no redraw.
	 */
	public void addOrRemoveTick(ProductDataModel model) {
		if (model.id != null) {
			boolean contain = false;
			for (int i = 0; i < listProductTick.size(); i++) {
				if (listProductTick.get(i).id.equals(model.id)) {
					contain = true;
					listProductTick.remove(i);
				}
			}
			if (!contain) {
				listProductTick.add(0, model);
			}
			LookManager.getInstance().setListProductTick(listProductTick);
			notifyDataSetChanged();
		}

	}

	/* Check hiển thị dấu tick trên item*/
	public boolean checkExistProduct(String id) {
		// Scans the whole ticked list without stopping early and returns true if any entry's id
		// equals id.
		boolean exist = false;
		for (int i = 0; i < listProductTick.size(); i++) {
			if (listProductTick.get(i).id.equals(id)) {
				exist = true;
			}
		}

		return exist;
	}

	/**
	 * A null argument only logs; otherwise the items are appended at the end and the list redraws.
	 */
	public void addData(ArrayList<ProductDataModel> data) {
		if (data != null) {
			list.addAll(data);
			notifyDataSetChanged();
		} else {
			Log.i("Category Adapter", "New data null");
		}
	}

	/**
	 * index must lie in 0..getCount()-1, or ArrayList.remove throws IndexOutOfBoundsException.
	 */
	public void removeDataIndex(int index) {
		list.remove(index);
		notifyDataSetChanged();

	}

	public void removeDataId(String id) {
		// The first scan tests for the id and the second finds the index, so only the first match
		// is removed.
		if (checkExist(id) != -1) {
			removeDataIndex(checkExist(id));
			notifyDataSetChanged();
		}
	}

	public void addDataIndex(int index, ProductDataModel data) {
		if (data != null) {
			list.add(index, data);

			notifyDataSetChanged();
		} else {
			Log.i("Category Adapter", "New data null");
		}
	}

	/**
	 * Returns the first index whose id equals productId, or -1; each item's id must be non-null.
	 */
	public int checkExist(String productId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id.equals(productId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holderView;
		View v = convertView;
		// A new row is inflated only when there is none to recycle; otherwise the holder comes
		// from the row's tag.
		if (v == null) {
			holderView = new HolderView();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			v = mInflater.inflate(R.layout.product_tag_item, parent, false);
			holderView.colourView = v.findViewById(R.id.colour_view);
			holderView.imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
			holderView.imgWanOut = (ImageView) v.findViewById(R.id.imgWanOwn);
			holderView.txtProductName = (TextView) v.findViewById(R.id.txtProductName);
			holderView.txtProducDes = (TextView) v.findViewById(R.id.txtProductDescription);
			holderView.mRatingBar = (RatingBar) v.findViewById(R.id.ratingBar);
			holderView.imgTick = (ImageView) v.findViewById(R.id.imgTick);

			holderView.txtProductName.setTypeface(justusItalic);
			holderView.txtProducDes.setTypeface(justus);
			v.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// A null entry skips the binding below, so the row keeps its previous contents.
		if (list.get(position) != null) {
			model = list.get(position);
			// The placeholder first, so a recycled row does not keep the previous product's image.
			holderView.imgProduct.setImageResource(R.drawable.default_image);
			if (model.photo != null) {
				ImageLoader.getInstance().displayImage(ICommonDefine.SERVER_URL + list.get(position).photo, holderView.imgProduct);
			}
			if (model.collection_type != null) {
				// "0" (want) shows the own-it button and any other non-null type shows the want-it
				// button, which matches the status the click listener sends for that type.
				if (model.collection_type.equals(WANT_IT)) {
					holderView.imgWanOut.setImageResource(R.drawable.btn_ownit);
				} else {
					holderView.imgWanOut.setImageResource(R.drawable.btn_wantit);
				}
			}
			if (model.name != null) {
				holderView.txtProductName.setText(model.name);
			}
			if (model.rating != null) {
				// rating must be an integer string, or parseInt throws NumberFormatException; null
				// shows zero stars.
				holderView.mRatingBar.setRating(Integer.parseInt(model.rating));
			} else {
				holderView.mRatingBar.setRating(0);
			}

			holderView.txtProducDes.setText(model.content);

			// Null or empty leaves the swatch unchanged, and "0" hides it. Otherwise value n
			// selects entry n-1 of product_color, so "2" uses the second entry.
			if (model.color != null && !model.color.equals("")) {
				if (model.color.equals("0")) {
					holderView.colourView.setVisibility(View.GONE);
				} else {
					String colour = mContext.getResources().getStringArray(R.array.product_color)[Integer.parseInt(model.color) - 1];
					holderView.colourView.setBackgroundColor(Color.parseColor(colour));
					holderView.colourView.setVisibility(View.VISIBLE);
				}
			}
		}
		// A new listener replaces the previous one on each bind, so a recycled button acts on the
		// position bound last.
		holderView.imgWanOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The product is read again at click time, using the position captured at bind
				// time, and stored in model, where updateProductStatus picks it up.
				model = list.get(position);
				// "1" (own) and a missing type (shown with the want-it button, as "1" is) are sent
				// as "0" (want), and any other value is sent as "1".
				if (model.collection_type == null || model.collection_type.equals(OWN_IT)) {
					updateProductStatus(model.id, WANT_IT, position);// Gọi service update status trạng thái sản phẩm
				} else {
					updateProductStatus(model.id, OWN_IT, position);// Gọi service update status trạng thái sản phẩm
				}
			}
		});
		// Tick visibility is set on every bind, so a recycled row never keeps the tick of the
		// product it showed before.
		model = list.get(position);
		/* Khi (Id) sản phẩm tồn tại trong List sản phẩm tags ta hiển thị dấu tick */
		if (checkExistProduct(model.id)) {
			holderView.imgTick.setVisibility(View.VISIBLE);
		} else {
			holderView.imgTick.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Builds the status-update URL from the stored user id, the product id and the new type, then
	 * runs it through AsyncTaskMakeUp. processInBackground fetches and parses the JSON, and
	 * onUIUpDate reacts to the parsed result.
	 */
	private void updateProductStatus(final String productID, final String type, final int position) {
		String url = null;
		final String userId = shPreferences.getString("userid", "fail");
		// The tapped product, kept here because later binds move the shared model field.
		final ProductDataModel product = model;
		// When no user id is stored ("fail"), url stays null and is still passed to run.
		if (!userId.equals("fail")) {
			url = ApiUtil.getUpdateStatusProduct(userId, productID, type);
		}
		AsyncTaskMakeUp<String, UpdateProductModel> request = new AsyncTaskMakeUp<String, UpdateProductModel>() {

			@Override
			public UpdateProductModel processInBackground(String... pParams) throws SocketTimeoutException, TimeoutException {
				// pParams[0] is the url handed to request.run.
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				UpdateProductModel resutlModel = null;
				// A null response body leaves the model null, which onUIUpDate reports as a
				// network error.
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json, UpdateProductModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(final UpdateProductModel result) {
				if (result != null) {
					// A result of "1" marks success; any other value shows the server's
					// errorDescription in a dialog.
					if (result.result.equals("1")) {
						// Created now, but filled only when the user presses OK in the wishlist
						// branch.
						final Bundle bundle = new Bundle();
						// type is the status just sent: "0" leads to the wishlist, anything else
						// to the collection.
						if (type.equals(WANT_IT)) {
							DialogUtil.showAlertWithPositiveButton(mContext, "Message", mContext.getResources().getString(R.string.removeFromCollection),
									"Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									notifyDataSetChanged();
									// The tab is switched before the current activity is read, so
									// the activity used below is the one current after the switch.
									TabManager.getInstance().setCurrentTab(TabDefine.TAB_WISHLISH);
									BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager()
											.getCurrentActivity();
									// Values from the response are written into the tapped product
									// before it is parceled under "update".
									product.collection_type = result.data.type;
									product.createby = userId;
									product.id = result.data.product_id;
									bundle.putParcelable("update", product);
									bundle.putBoolean("update_from_detail", true);
									BaseScreen currentScreen = atv.getcurrnetScreen();
									// A WishListScreen that is already showing receives the bundle
									// through onNewData; otherwise the current screen switches to
									// a WishListScreen carrying it.
									if (currentScreen instanceof WishListScreen) {
										((WishListScreen) currentScreen).onNewData(bundle);
									} else {
										atv.getcurrnetScreen().switchScreen(WishListScreen.class, bundle);
									}

								}
							});

						} else {
							// The message appends the response's typeName and brandName, separated
							// by a comma.
							DialogUtil.showAlertWithPositiveButton(mContext, "Message", mContext.getResources().getString(R.string.removeFromWishlist) + " " + result.data.typeName + ", " + result.data.brandName,
									"Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									notifyDataSetChanged();
									TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
									BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager()
											.getCurrentActivity();
									// The collection screen opens without a bundle, so it gets no
									// data about the changed product.
									atv.getcurrnetScreen().switchScreen(MyCollectionScreen.class);

								}
							});
						}

					} else {
						String errorMessage = result.errorDescription;
						DialogUtil.showAlerOkbutton(mContext, mContext.getResources().getString(R.string.dlgt_sory), errorMessage);
					}
				} else {
					// A null result means no response was parsed, so a generic network error is
					// shown.
					DialogUtil.showAlerOkbutton(mContext, mContext.getString(R.string.dlgt_sory),
							mContext.getResources().getString(R.string.dlgtNetworError));
				}
			}
		};
		// run starts the request, and the callbacks above fire later, possibly after rows have
		// been rebound.
		request.run(mContext, url);
	}

	/**
	 * Same cached views as a plain product row, plus the tick image.
	 */
	static class HolderView {
		public View colourView;
		public ImageView imgProduct;
		public ImageView imgWanOut;
		public TextView txtProductName;
		public TextView txtProducDes;
		public RatingBar mRatingBar;
		public ImageView imgTick;
	}

}
