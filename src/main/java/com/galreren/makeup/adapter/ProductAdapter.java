/*
 * Binds a list of products to wishlist_item rows, each showing an image, name, description,
 * rating, colour swatch, a want/own toggle and a delete button. A toggle or delete tap sends a
 * request through AsyncTaskMakeUp, and the result is shown in a dialog. Pressing OK after a
 * success removes the row, then either sets a preference flag (delete) or switches tab and screen
 * (toggle). The field model is shared: getView moves it to each row it binds, and the toggle
 * handler points it at the tapped row just before updateProductStatus copies it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.ProductDeletModel;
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
import com.galreren.makeup.util.ParseUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class ProductAdapter extends BaseAdapter implements ICommonDefine{
	private ArrayList<ProductDataModel> list;
	private Context mContext;
	/**
	 * Set by getView to each row as it is bound and by the toggle handler to the tapped row, so
	 * between taps it holds whichever row was bound last.
	 */
	private ProductDataModel model;
	/**
	 * Server values of collection_type, "1" for owned and "0" for wanted. The same strings are
	 * sent as the new type in the status request.
	 */
	private final String OWN_IT = "1";
	private final String WANT_IT = "0";	
	/**
	 * Read once here with "fail" as the default when no user id is stored. deleteProduct uses this
	 * copy, while updateProductStatus reads the preference again.
	 */
	private String userId;
	private Typeface justus,justusItalic;
	private SharedPreferences shPreferences;
	private static final int SWIPE_MIN_DISTANCE = 30;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	public ProductAdapter(Context context, ArrayList<ProductDataModel> products) {
		mContext = context;
		list = products;
		justus = Typeface.createFromAsset(mContext.getAssets(),"justus/Justus-Oldstyle.ttf");
		justusItalic = Typeface.createFromAsset(mContext.getAssets(),"justus/Justus-Italic.ttf");
		
		shPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		userId = shPreferences.getString("userid", "fail");
	}

	public ArrayList<ProductDataModel> getList() {
		return list;
	}

	public void setList(ArrayList<ProductDataModel> list) {
		this.list = list;
	}

	/**
	 * Appends to the list object passed to the constructor, so the caller's list grows as well. A
	 * null batch is only logged.
	 */
	public void addData(ArrayList<ProductDataModel> data) {
		if(data != null) {
			list.addAll(data);
			notifyDataSetChanged();
		} else {
			Log.i("Category Adapter", "New data null");
		}
	}
	
	/**
	 * The index must lie in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException.
	 */
	public void removeDataIndex(int index) {
			list.remove(index);
			notifyDataSetChanged(); 
	}
	
	/**
	 * Removes the first product with this id and does nothing when none matches. checkExist scans
	 * the list once for the test and again for the index.
	 */
	public void removeDataId(String id) {
		if(this.checkExist(id) != -1){
			removeDataIndex(this.checkExist(id));
		}
	}
	
	public void addDataIndex(int index , ProductDataModel data) {
		if(data != null) {

			list.add(index, data);
			notifyDataSetChanged();
		} else {
			Log.i("Category Adapter", "New data null");
		}
	}
	
	/**
	 * Linear scan that returns the first matching index or -1. A null productId never matches,
	 * because equals(null) is false.
	 */
	public int checkExist (String productId){
		for(int i =0 ; i < list.size(); i ++){
			if(list.get(i).id.equals(productId)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Clears the flag on every product before setting this one, so at most one row shows its
	 * delete button. Passing false hides all of them.
	 */
	public void setVisibleDeleteButton(int position , boolean visible){
		for(int i = 0 ; i < list.size();i++){
			list.get(i).isShowDelete = false;
		}
		list.get(position).isShowDelete = visible;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return  list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must identify rows by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views looked up once, then cached in a HolderView
		// tag. A recycled row reuses that holder.
		View row = convertView;
		HolderView holder;
		if (row == null) {
			holder = new HolderView();

			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.wishlist_item, parent, false);

			holder.colourView = row.findViewById(R.id.colour_view);
			holder.imgProduct = (ImageView) row.findViewById(R.id.imgProduct);
			holder.imgWanOut = (ImageView) row.findViewById(R.id.imgWanOwn);
			holder.imgDelete = (Button) row.findViewById(R.id.btnDelete);
			holder.txtProductName = (TextView) row.findViewById(R.id.txtProductName);
			holder.txtProducDes = (TextView) row.findViewById(R.id.txtProductDescription);
			holder.mRatingBar  = (RatingBar)row.findViewById(R.id.ratingBar);
			holder.txtProductName.setTypeface(justusItalic);
			holder.txtProducDes.setTypeface(justus);
			
			row.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// A null entry binds nothing, and the row keeps whatever its recycled view last showed.
		if (list.get(position) != null) {
			model = list.get(position);
			// The placeholder first, so a recycled row does not keep the previous product's image.
			holder.imgProduct.setImageResource(R.drawable.default_image);
			if(model.photo != null){
				ImageLoader.getInstance().displayImage(ICommonDefine.SERVER_URL + list.get(position).photo, holder.imgProduct);
			}
	
			// The button shows the action still available: a wanted product ("0") shows own-it,
			// and any other value shows want-it. A null type leaves the recycled image.
			if(model.collection_type != null){
				if (model.collection_type.equals(WANT_IT)) {
					holder.imgWanOut.setImageResource(R.drawable.btn_ownit);
				} else {
					holder.imgWanOut.setImageResource(R.drawable.btn_wantit);
				}
			}
	
			if(model.isShowDelete){
				holder.imgDelete.setVisibility(View.VISIBLE);
			}else{
				holder.imgDelete.setVisibility(View.GONE);
			}
	
			if(model.name !=null){
				holder.txtProductName.setText(model.name);
			}
	
			if (model.rating != null) {
				// The rating must be an integer string, for example "4" gives four stars. A null
				// rating gives zero.
				holder.mRatingBar.setRating(Integer.parseInt(model.rating));
			}else{
				holder.mRatingBar.setRating(0);
			}
			holder.txtProducDes.setText(model.content);
			// "0" hides the swatch. Any other value n picks entry n-1 of the product_color array,
			// for example "3" reads index 2, which Color.parseColor must accept. A null or empty
			// color leaves the swatch as the recycled row had it.
			if(model.color != null && !model.color.equals("")){
				if(model.color.equals("0")){
					holder.colourView.setVisibility(View.GONE);
				}else{
					String colour = mContext.getResources().getStringArray(R.array.product_color)[Integer.parseInt(model.color)-1];
					holder.colourView.setBackgroundColor(Color.parseColor(colour));
					holder.colourView.setVisibility(View.VISIBLE);
				}
			}
		}

		// The listener is set again on every bind so that it captures this call's position rather
		// than a recycled row's.
		holder.imgWanOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the product again at tap time instead of using what was bound, and sets
				// model to the tapped row for the callback. A missing type shows the want-it
				// button, as an owned product does, and is sent like one.
				model = list.get(position);
				if (model.collection_type == null || model.collection_type.equals(OWN_IT)) {
					updateProductStatus(model.id, WANT_IT, position);
				} else {
					updateProductStatus(model.id, OWN_IT, position);
				}
			}
		});

		// Tagging the button with the product bound here lets the delete handler read that product
		// at tap time instead of the shared model field.
		holder.imgDelete.setTag(model);
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProductDataModel product =(ProductDataModel) v.getTag();
				DialogUtil.showAlertWithTwoButton(mContext, "Info", "Do you want delete " + product.name + "?", "Delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteProduct(product.id);
					}
				}, "Cancel");
			}
		});
		return row;
	}
	
	
	/**
	 * Builds the removal URL from the product and user ids. The background step fetches JSON and
	 * parses it into ProductDeletModel, returning null when no JSON came back. onUIUpDate then
	 * reports the outcome.
	 */
	private void deleteProduct(String productId){
		String url = ApiUtil.getRemoveProduct(productId,userId);
		AsyncTaskMakeUp<String, ProductDeletModel> request = new AsyncTaskMakeUp<String, ProductDeletModel>() {
			@Override
			public ProductDeletModel processInBackground(String... pParams) throws SocketTimeoutException, TimeoutException {
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				ProductDeletModel resutlModel=null;
				if(json != null){
					resutlModel=JsonUtil.fromJsonString(json,ProductDeletModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(final ProductDeletModel result) {
                if (result != null) {
                    // "1" means the server deleted the product. The row is removed by the id the
                    // server returns, and only after OK is pressed; the changgeproduct preference
                    // is then set to true.
                    if (result.result.equals("1")) {
							DialogUtil.showAlertWithPositiveButton(mContext, mContext.getResources().getString(R.string.dlgt_message), mContext.getResources().getString(R.string.deletesuccessful), "OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									removeDataId(result.data.id);
									shPreferences.edit().putBoolean("changgeproduct", true).commit();
								}
							});
						} else {
							String errorMessage = result.errorDescription;
							DialogUtil.showAlerOkbutton(mContext, mContext.getResources().getString(R.string.dlgt_sory),errorMessage );
						}
					}else {
					DialogUtil.showAlerOkbutton(mContext, mContext.getResources().getString(R.string.dlgt_sory),mContext.getResources().getString(R.string.dlgtNetworError));
				}
			}
		};
		request.run(mContext, url);
	}
	
	private void updateProductStatus(final String productID, final String type,
			final int position) {
		String url = null;
		final String userId = shPreferences.getString("userid", "fail");
		// The tapped product, kept here because later binds move the shared model field.
		final ProductDataModel product = model;
		// The URL is built only when a user id is stored, and is otherwise left null.
		if(!userId.equals("fail")){
			url =  ApiUtil.getUpdateStatusProduct(userId,productID,type);
		}

		AsyncTaskMakeUp<String, UpdateProductModel> request = new AsyncTaskMakeUp<String, UpdateProductModel>() {
			@Override
			public UpdateProductModel processInBackground(String... pParams)throws SocketTimeoutException, TimeoutException  {
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				UpdateProductModel resutlModel = null;
				if(json != null){
					resutlModel = JsonUtil.fromJsonString(json ,UpdateProductModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(final UpdateProductModel result) {
				
				if(result !=null){
					if(result.result.equals("1")){
						final Bundle bundle = new Bundle();
						// WANT_IT as the new type means the product moved from the collection to
						// the wishlist.
						if (type.equals(WANT_IT)) {
							String message = mContext.getResources().getString(R.string.removeFromCollection);
							DialogUtil.showAlertWithPositiveButton(mContext, "Message",message, "Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Removes by the position captured when the row was tapped.
									list.remove(position);
									notifyDataSetChanged();
									
									//Jump WishList
									TabManager.getInstance().setCurrentTab(TabDefine.TAB_WISHLISH);
									// After the tab switch, the current activity is cast to
									// BaseFragmentActivity. The captured product gets the server's
									// type and product id and the user as creator, and is passed
									// under "update". A WishListScreen already showing receives it
									// through onNewData; otherwise the screen switches to one.
									BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager().getCurrentActivity();
									product.collection_type = result.data.type;
									product.createby = userId;
									product.id = result.data.product_id;
									bundle.putParcelable("update", product);
									bundle.putBoolean("update_from_detail", true);
									BaseScreen currentScreen = atv.getcurrnetScreen();
									if (currentScreen instanceof WishListScreen) {
										((WishListScreen) currentScreen).onNewData(bundle);
									} else {
										atv.getcurrnetScreen().switchScreen(WishListScreen.class, bundle);
									}
								}
							});
						}else{
							// The product moved to the collection. The message appends the type
							// name and brand name from the response.
							String movedToCollection = mContext.getResources().getString(R.string.removeFromWishlist);
							String message = movedToCollection + " " + result.data.typeName + ", "+ result.data.brandName;
							DialogUtil.showAlertWithPositiveButton(mContext, "Message",message, "Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									list.remove(position);
									notifyDataSetChanged();
									//Jump MyCollection
									TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
									BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager().getCurrentActivity();
									// Switches to MyCollectionScreen without passing the product.
									atv.getcurrnetScreen().switchScreen(MyCollectionScreen.class);
								}
							});
						}
					} else {
						// Any result other than "1" shows the server's errorDescription.
						String errorMessage = result.errorDescription;
						DialogUtil.showAlerOkbutton(mContext, mContext.getResources().getString(R.string.dlgt_sory),errorMessage );
					}
				}else{
					// A null result, meaning no JSON or a parse that produced nothing, shows the
					// network error dialog.
					DialogUtil.showAlerOkbutton(mContext, mContext.getString(R.string.dlgt_sory),mContext.getResources().getString(R.string.dlgtNetworError));
				}
			}
		};
		request.run(mContext, url);
	}
	
	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	static class HolderView {
		public ImageView imgWanOut;
		public ImageView imgProduct;
		public Button imgDelete;
		public TextView txtProductName;
		public TextView txtProducDes;
		public RatingBar mRatingBar;
		public View colourView;
	}
}
