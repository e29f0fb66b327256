/*
 * Shows the products of one category in a list that fills 20 rows at a time from the server as the
 * user scrolls to its end, plus a search popup whose results page the same way. LoadmoreData and
 * LoadmoreDataSearch run the requests and, on the UI thread, update the shared paging fields
 * (offsets, state codes and done flags) that the two scroll listeners check before starting
 * another page. Tapping a row records it in index and opens the detail screen; onScreenRecieved
 * and onResumeScreen later use index to replace or drop that row. The "reloadProduct" preference
 * hands the next fetch to reLoadData and holds back scroll loading while it is set.
 */
package com.galreren.makeup.screen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altelio.R;
import com.galreren.makeup.adapter.ProductAdapter;
import com.galreren.makeup.adapter.ProductSearchAdapter;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.app.screen.ScreenRecieveResult;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.component.SwipeDetector;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.ProductModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.PopupUtil;
import com.galreren.makeup.util.SystemCheckUtil;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.concurrent.TimeoutException;

public class ListProductScreen extends MakeUpScreen implements
		AbsListView.OnScrollListener, View.OnClickListener, ScreenRecieveResult, ICommonDefine,
		Headerbar.IheaderLeftButtonListener, Headerbar.IheaderAmongButtonListener,
		Headerbar.IheaderRightButtonListener, AdapterView.OnItemClickListener {
	/**
	 * Category id from the "catid" argument or new data; it is shown as the header title and
	 * URL-encoded into every list and search request.
	 */
	private String category;
	private Headerbar mHeaderbar;
	private ProductAdapter mAdapter;
	private ProductSearchAdapter mAdapterSearch;
	private String cat;
	private ListView listProduct;
	private ListView listProductSearch;
	private PopupUtil mPopup;
	/**
	 * Row of the last tapped product, as returned by mAdapter.checkExist in onItemClick.
	 */
	private int index;
	/**
	 * Footer row view; a fresh one is inflated on each resume, and LoadmoreData removes it when
	 * the first page is short.
	 */
	private View footer;
	private SharedPreferences sharepref;
	private String userId;
	/**
	 * Shared by both lists; onItemClick asks it whether the touch that ended in a click was a
	 * swipe.
	 */
	private SwipeDetector swipeDetector;
	private ProgressBar progressSearch;
	/**
	 * Chosen once in onCreateScreen: true queries the list and search by type, false by brand.
	 */
	private boolean isViewByType;
	private Typeface prism;
	/**
	 * Holds SEARCH_LOADING, SEARCH_FINISH_ALL or SEARCH_NONE; the popup's scroll listener starts a
	 * page only when it is SEARCH_NONE.
	 */
	private int SEARCH_STATE = SEARCH_NONE;
	/**
	 * Holds LOADING, FINISH_ALL or NONE; onScroll requests a page only when it is NONE.
	 */
	private int LOAD_STATE = NONE;
	/**
	 * False from LoadmoreData.onPreExecute until its result is handled, so a second main-list page
	 * is not started meanwhile.
	 */
	private boolean isDone = true;
	/**
	 * True once a search page result has been handled with rows; starts false, so scroll paging in
	 * the popup waits for a submitted search.
	 */
	private boolean isLoadDone = false;
	/**
	 * Rows loaded so far in the main list, sent as the next request's offset.
	 */
	private int offset = 0;
	private int offset_search = 0;
	/**
	 * True after a search is submitted; touching the text field or closing the popup clears it,
	 * which stops scroll paging for an unsubmitted query.
	 */
	private boolean isSearchClick = false;
	private int total;
	/**
	 * True once the current search has returned rows; it stops the "not found" alert from showing
	 * when a later page comes back empty.
	 */
	private boolean isLoadMore;

	public static final int LOADING = 0;
	public static final int FINISH_ALL = 1;
	public static final int NONE = 3;// no loading data
	// Search.
	public static final int SEARCH_LOADING = 4;
	public static final int SEARCH_FINISH_ALL = 5;
	public static final int SEARCH_NONE = 6;

	public static final String tag = "ListProductScreen";
	private boolean isShowDelete;
	private String name = null;
	private boolean isViewbyType;

	@Override
	protected int getContentViewId() {
		return R.layout.listproduct_layout;
	}

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup parent) {
		return null;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		// Wires the list and reads the preferences and arguments; no page is requested here,
		// loading starts from onScroll or reLoadData.
		listProduct = (ListView) pScreen.findViewById(R.id.list);
		sharepref = PreferenceManager
				.getDefaultSharedPreferences(getActivityContext());
		// Falls back to "-1" when no "userid" has been saved; the value is sent with every
		// request.
		userId = sharepref.getString("userid", "-1");
		mPopup = new PopupUtil(getActivityContext());
		prism = Typeface.createFromAsset(getActivityContext().getAssets(),
				"Prism/Prism-Regular.otf");
		category = getArguments().getString("catid");
		isViewByType = LookManager.getInstance().isViewByType();
		swipeDetector = new SwipeDetector();
		// The same detector is also attached to the search list in onAmongButtonClick.
		listProduct.setOnTouchListener(swipeDetector);
		listProduct.setOnScrollListener(this);
		listProduct.setOnItemClickListener(this);
		initHeaderBar();
	}

	private void initHeaderBar() {
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
		mHeaderbar.setTitle(category);
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		mHeaderbar.setOnHeaderRightButtonClick(this);
		mHeaderbar.setOnHeaderAmongButtonClick(this);
	}

	@Override
	protected void onResumeScreen() {
		Log.i(tag, "onresum" + category);
		super.onResumeScreen();
		footer = LayoutInflater.from(this.getActivityContext()).inflate(
				R.layout.footer_listview, null, false);
		// The footer is added only when the list has none, so repeated resumes do not stack
		// footers.
		if (listProduct.getFooterViewsCount() == 0) {
			listProduct.addFooterView(footer);
		}
		Bundle pData = getArguments();
		if (pData != null) {
			// A "remove" flag in the arguments drops the row at index once the adapter exists.
			boolean isRemove = pData.getBoolean("remove");
			if (mAdapter != null && isRemove) {
				mAdapter.removeDataIndex(index);
			}
		}
		String id = LookManager.getInstance().getpId();
		// A product id held by LookManager is also removed from the list by id.
		if (id != null && mAdapter != null) {
			mAdapter.removeDataId(id);
		}
	}

	/**
	 * Empties the list and restarts paging at offset 0, but fetches the first page only when
	 * "reloadProduct" is set; clearing the flag afterwards lets onScroll resume paging.
	 */
	private void reLoadData(String cat) {
		if (mAdapter != null) {
			mAdapter.getList().clear();
			mAdapter.notifyDataSetChanged();
		}
		offset = 0;
		Log.i(tag, "load more data in reload");
		boolean isReload = sharepref.getBoolean("reloadProduct", false);
		if (isReload) {
			new LoadmoreData().execute(URLEncoder.encode(cat), userId,
					String.valueOf(offset));
			sharepref.edit().putBoolean("reloadProduct", false).commit();
		}
	}

	@Override
	protected void onNewData(Bundle newData) {
		super.onNewData(newData);
		Log.i(tag, "on new data");
		if (newData != null) {
			// Bundles marked "isfromcollection", such as those this screen sends to the input and
			// detail screens, leave the category and rows as they are.
			boolean isFromCollection = newData.getBoolean("isfromcollection",
					false);
			if (!isFromCollection) {
				category = newData.getString("catid");
				mHeaderbar.setTitle(category);
				reLoadData(category);
			}
		}
	}

	@Override
	public void onScreenRecieved(Bundle pData) {
		ProductDataModel model = pData.getParcelable("detail");
		boolean isRemove = pData.getBoolean("remove");
		// index is the tapped product's row in this list, set by onItemClick; -1 when the list
		// does not hold it.
		if (index < 0) {
			return;
		}
		if (isRemove) {
			mAdapter.getList().remove(index);
		} else {
			mAdapter.getList().set(index, model);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click falls through.
		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i(tag, "onScroll");
		// True once the last visible position reaches the item count, footer included; e.g. first
		// 15 plus 6 visible against 21 items.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		boolean isReload = sharepref.getBoolean("reloadProduct", false);
		// FINISH_ALL is set only by an empty or "0" response, so the main list keeps asking for
		// pages until the server returns none.
		if (loadMore && LOAD_STATE != FINISH_ALL && LOAD_STATE != LOADING) {
			Log.i("ListProduct ", "auto loadmore");
			// A running task or a pending "reloadProduct" flag blocks this request; in the latter
			// case reLoadData owns the next fetch.
			if (isDone && !isReload) {
				Log.i(tag, "load more data in on scoll with category = "
						+ category);
				new LoadmoreData().execute(URLEncoder.encode(category), userId,
						String.valueOf(offset));
			}

		}
	}

	@Override
	public void onRighButtonClick() {// go to input screen.
		// Opens the input screen for the same category, marked "isfromcollection" so onNewData
		// leaves this list unchanged on return.
		Bundle bundle = new Bundle();
		bundle.putBoolean("isfromcollection", true);
		bundle.putString("catid", category);
		switchScreen(InputProductInforScreen.class, bundle);
	}

	/**
	 * Starts a search from offset 0 for the trimmed text; empty text only clears the shown results
	 * and sends no request.
	 */
	private void search(EditText edtName) {
		SystemCheckUtil.hideSoftKeyboard(getActivity());
		if (edtName.getText().toString() != null) {
			name = edtName.getText().toString().trim();
			offset_search = 0;
			// Resetting isLoadMore lets an empty first page show the "not found" alert.
			isLoadMore = false;
			if (!name.equals("")) {
				if (mAdapterSearch != null) {
					mAdapterSearch.clearData();
				}
				new LoadmoreDataSearch().execute(URLEncoder.encode(name),
						URLEncoder.encode(category), userId,
						String.valueOf(offset_search));
				isSearchClick = true;
			} else if (mAdapterSearch != null) {
				mAdapterSearch.getList().clear();
				mAdapterSearch.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onAmongButtonClick() {
		View content = LayoutInflater.from(getActivityContext()).inflate(
				R.layout.search_product_layout, null, false);
		TextView txtSearch = (TextView) content.findViewById(R.id.txtSearch);
		txtSearch.setTypeface(prism);
		mPopup.viewPopupSearch(content, mHeaderbar.getImgAmong());
		listProductSearch = (ListView) content.findViewById(R.id.listProduct);
		listProductSearch.setOnTouchListener(swipeDetector);
		listProductSearch.bringToFront();
		progressSearch = (ProgressBar) content
				.findViewById(R.id.progressSearch);
		listProductSearch.setCacheColorHint(Color.TRANSPARENT);
		final EditText edtName = (EditText) content
				.findViewById(R.id.edtName);
		ImageView img = (ImageView) content.findViewById(R.id.imageView2);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(edtName);
			}
		});

		edtName.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release triggers a search, so one Enter press searches once;
				// returning false lets the field still handle the key.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						search(edtName);
					}
				}
				return false;
			}
		});
		listProductSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore && SEARCH_STATE != SEARCH_FINISH_ALL
						&& SEARCH_STATE != SEARCH_LOADING) {
					Log.i("ListProduct ", "auto loadmore");
					// Uses the stored name rather than the current text, so edited but unsubmitted
					// text does not change the query being paged.
					if (isLoadDone && isSearchClick
							&& !edtName.getText().toString().trim().equals("")) {
						new LoadmoreDataSearch().execute(
								URLEncoder.encode(name),
								URLEncoder.encode(category), userId,
								String.valueOf(offset_search));
					}
				}
			}
		});
		// Closing the popup drops the search adapter and paging so the next popup starts empty.
		mPopup.SetonDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				resetDataSearch();
			}
		});
		edtName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Typing a new query stops paging of the old one; returning false keeps normal
				// focus and cursor handling.
				isSearchClick = false;
				offset_search = 0;
				return false;
			}
		});
		// Search rows share onItemClick with the main list.
		listProductSearch.setOnItemClickListener(this);
	}

	private void resetDataSearch() {
		isSearchClick = false;
		offset_search = 0;
		// With no adapter, the next search result creates one for the current popup's list.
		mAdapterSearch = null;
	}

	@Override
	public void onLeftButtonClick() {
		// Leaves the screen through the parent's finish.
		super.finish();
	}

	/**
	 * Fetches one page of the category list; the parameters are the encoded category, the user id
	 * and the offset as text.
	 */
	public class LoadmoreData extends
			AsyncTask<String, Void, ProductModel> implements
			DialogInterface.OnCancelListener {

		private ProgressDialog progressDialog;

		@Override
		protected void onPostExecute(ProductModel result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result, from a timeout or unreadable JSON, ends paging the same way as a "0"
			// result.
			if (result == null) {
				Log.i("Mycolection Screen", "data null");
				LOAD_STATE = FINISH_ALL;
				isDone = true;
			} else {
				if (result.result.equals("0")) {
					Log.i("Mycolection Screen", "data null");
					LOAD_STATE = FINISH_ALL;
					isDone = true;
				} else {
					if (mAdapter == null) {
						mAdapter = new ProductAdapter(getActivityContext(),
								result.data);
						listProduct.setAdapter(mAdapter);
						// A first page under 4 rows removes the footer.
						if (mAdapter.getList().size() < 4) {
							listProduct.removeFooterView(footer);
						}
					} else {
						mAdapter.addData(result.data);
						// This keeps the view at the start of the new page. For example, 20 old
						// rows plus 20 new rows gives a position of 20, and a reload's first page
						// a position of 0 (the footer is not counted).
						int position = mAdapter.getCount()
								- result.data.size();
						listProduct.setSelectionFromTop(position, 0);
					}
					// Advances the offset by the rows received, e.g. 20 plus a page of 20 gives
					// 40.
					offset = offset + result.data.size();
					LOAD_STATE = NONE;
					isDone = true;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LOAD_STATE = LOADING;
			isDone = false;
			progressDialog = ProgressDialog
					.show(getActivityContext(),
							"",
							getResources().getString(R.string.messageLoading),
							false, true, this);

			// Set after show so neither back nor an outside touch dismisses the dialog while the
			// request runs.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected ProductModel doInBackground(String... param) {
			isDone = false;
			String url;
			if (!isViewByType) {
				url = ApiUtil.getListProuctByBrandUrl(param[0], param[1])
						+ "&limit=" + 20 + "&offset="
						+ Integer.parseInt(param[2]);

			} else {
				url = ApiUtil.getListProductByType(param[0], param[1])
						+ "&limit=" + 20 + "&offset="
						+ Integer.parseInt(param[2]);

			}
			Log.d("URL", url);
			String json = null;
			try {
				json = ParseUtil.getStringJsonFromURL(url);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			ProductModel resutlModel = null;
			if (json != null)
				resutlModel = JsonUtil.fromJsonString(json, ProductModel.class);
			return resutlModel;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

	}

	/**
	 * Fetches one page of search results; the parameters are the encoded name, the encoded
	 * category, the user id and the offset as text.
	 */
	public class LoadmoreDataSearch extends
			AsyncTask<String, Void, ProductModel> implements
			DialogInterface.OnCancelListener {
		@Override
		protected void onPostExecute(ProductModel result) {
			super.onPostExecute(result);
			if (progressSearch != null) {
				progressSearch.setVisibility(View.GONE);
			}
			// A null result ends paging and shows the "not found" alert, whichever page was asked
			// for.
			if (result == null) {
				isLoadMore = false;
				Log.i("Mycolection Screen", "data null");
				SEARCH_STATE = SEARCH_FINISH_ALL;
				isLoadDone = true;
				DialogUtil.showAlerOkbutton(getActivityContext(),
						getResources().getString(R.string.dlgt_sory),
						getResources().getString(R.string.notfoundProduct));
			} else {
				if (result.result.equals("0")) {
					Log.i("Mycolection Screen", "data null");
					SEARCH_STATE = SEARCH_FINISH_ALL;
					// When no rows come back, isLoadDone stays false and the popup's scroll paging
					// stays off until the next submitted search.
					if (result.data != null && result.data.size() > 0) {
						isLoadDone = true;
					}
					if (!isLoadMore) {
						DialogUtil.showAlerOkbutton(
								getActivityContext(),
								getResources()
										.getString(R.string.dlgt_sory),
								getResources().getString(
										R.string.notfoundProduct));
					}
				} else {
					isLoadMore = true;
					if (mAdapterSearch == null) {
						mAdapterSearch = new ProductSearchAdapter(
								getActivityContext(), result.data);
						listProductSearch.setAdapter(mAdapterSearch);
					} else {
						mAdapterSearch.addData(result.data);
						// Scrolls to the first new row; e.g. 40 rows after adding a page of 20
						// gives position 20.
						int position = listProductSearch.getCount()
								- result.data.size();
						listProductSearch.setSelectionFromTop(position, 0);
					}
					offset_search = offset_search + result.data.size();
					// A page shorter than the limit of 20 is the last one.
					SEARCH_STATE = result.data.size() < 20 ? SEARCH_FINISH_ALL : SEARCH_NONE;
					isLoadDone = true;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadDone = false;
			SEARCH_STATE = SEARCH_LOADING;
			// Shows the progress bar of the popup built last in onAmongButtonClick.
			progressSearch.setVisibility(View.VISIBLE);
		}

		@Override
		protected ProductModel doInBackground(String... param) {
			isLoadDone = false;
			String url;
			if (!isViewByType) {
				// The category goes in the third slot of getListProductSearch when querying by
				// brand and in the second when querying by type.
				url = ApiUtil.getListProductSearch(param[0], null, param[1],
						param[2])
						+ "&limit="
						+ 20
						+ "&offset="
						+ Integer.parseInt(param[3]);
			} else {
				url = ApiUtil.getListProductSearch(param[0], param[1], null,
						param[2])
						+ "&limit="
						+ 20
						+ "&offset="
						+ Integer.parseInt(param[3]);
			}

			String json = null;
			try {
				json = ParseUtil.getStringJsonFromURL(url);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			ProductModel resutlModel = null;
			if (json != null)
				resutlModel = JsonUtil.fromJsonString(json, ProductModel.class);

			return resutlModel;
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped product's row in this list (also for a search result) is kept so that results
		// returned from the detail screen can update or remove this row.
		index = mAdapter.checkExist(((ProductDataModel) parent.getItemAtPosition(position)).id);
		// A left-to-right swipe shows the row's delete button and a right-to-left swipe hides it.
		// A plain tap opens the detail screen instead. Search rows have no delete button.
		if (swipeDetector.swipeDetected()) {
			ProductDataModel model = (ProductDataModel) parent
					.getItemAtPosition(position);
			// A swipe on a search row changes nothing, though index has already been updated.
			if (parent != listProduct) {
				return;
			}
			if (swipeDetector.mSwipeDetected.equals(SwipeDetector.Action.LR)) {
				if (!model.isShowDelete) {
					mAdapter.setVisibleDeleteButton(position, true);
				}
			} else if (swipeDetector.mSwipeDetected.equals(SwipeDetector.Action.RL)) {
				if (model.isShowDelete) {
					mAdapter.setVisibleDeleteButton(position, false);
				}
			}
		} else {
			ProductDataModel model = (ProductDataModel) parent
					.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isfromcollection", true);
			bundle.putString("catid", category);
			bundle.putParcelable("detail", model);
			switchScreen(ProductDetailScreen.class, bundle);
			// Closes the search popup when the detail screen opens from one of its rows.
			mPopup.dismisPopup();
		}
	}
}
