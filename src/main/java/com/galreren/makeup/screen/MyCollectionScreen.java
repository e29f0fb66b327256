/*
 * Shows the signed-in user's makeup collection as a list of product categories, grouped either by
 * type or by brand, with a left drawer menu to switch between the two groupings. LoadDataTask
 * fetches categories from the web API and appends them to one of two adapters, which are then
 * sorted by name. The list header opens a popup that creates a new category through
 * AsyncTaskMakeUp, and tapping a row opens ListProductScreen for that category. The view mode is
 * shared between isViewByType, currentAdapter and LookManager, and every switch updates all three
 * together. onCreateScreen must build the adapters and the header before the first load, because
 * the drawer callbacks and the load result both use them.
 */
package com.galreren.makeup.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.altelio.R;
import com.galreren.makeup.adapter.CategoryAdapter;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.CategoryListDataModel;
import com.galreren.makeup.model.CreateCategoryResultModel;
import com.galreren.makeup.model.ProductCategoryModel;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ManagerFocus;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.PopupUtil;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeoutException;

/**
 * Screen with the left menu that also handles the header's right button, list row taps and list
 * scroll events.
 */
public class MyCollectionScreen extends ScreenWithLeftMenu implements
		Headerbar.IheaderRightButtonListener, ICommonDefine,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Values for LOAD_STATE: LoadDataTask sets LOADING before a fetch and FINISH_ALL on failure,
	 * and a view switch resets it to NONE.
	 */
	public static final int LOADING = 0;
	public static final int FINISH_ALL = 1;
	public static final int NONE = 3;
	/**
	 * Category kind sent to the API, both when listing and when creating categories.
	 */
	public static final String VIEW_BY_TYPE = "0";
	public static final String VIEW_BY_BRAND = "1";

	/**
	 * Always points at adapterType or adapterBrand, whichever mode is shown; each adapter keeps
	 * its own rows, so switching modes does not refetch what is already loaded.
	 */
	private CategoryAdapter currentAdapter;
	private CategoryAdapter adapterType, adapterBrand;
	private View headerView;
	private ImageView imgSave;
	private TextView edtCatName;
	private PopupUtil mPopup;
	private TextView txtItem;
	private Typeface face_italic, face_bold, face_jutus;
	private SharedPreferences sharePref;
	private String userId;
	private ListView listBrand;
	private boolean isViewByType;
	/**
	 * False from the start of a LoadDataTask until its result has been handled.
	 */
	private boolean isDone = true;
	private int LOAD_STATE = NONE;
	private LinearLayout admobLayout;
	/**
	 * Each offset grows by the size of every batch loaded in its mode.
	 */
	private int offsetBrand = 0;
	private int offsetType = 0;
	/**
	 * Set once a brand load has started, or at creation when the screen opens by brand, so that
	 * onViewByTypeClick fetches brands only once.
	 */
	private boolean isLoadBrand = false;
	private LinearLayout root;
	private int total, index;
	private TextView txtViewbyType, txtViewbyBrand;
	private SharedPreferences mSharepref;
	private TextView txtCollection, txtAccountSetting, txtUser, txtLogout,
			txtAboutMMC;
	private AdView adView;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		super.onCreateHeaderView(inflater, container);
		// The right icon leads to onRighButtonClick, because this screen registers itself as the
		// listener.
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setTitle(getResources().getString(R.string.myColection));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_menu);
		mHeaderbar.setImgRightIcon(R.drawable.icon_insigh);
		mHeaderbar.setOnHeaderRightButtonClick(this);
		// The ad banner sits inside the header bar; it is made visible here and filled by
		// initAdmob.
		admobLayout = (LinearLayout) mHeaderbar.findViewById(R.id.admoblayout);
		admobLayout.setVisibility(View.VISIBLE);
		initAdmob(admobLayout);
		return mHeaderbar;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.mycolection_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {

		Log.i("Mycollection", "oncreate");
		super.onCreateScreen(pScreen);
		// The menu marks the stored view mode, which onResumeScreen keeps in LookManager.
		ManagerFocus.getInstane().setIdViewFocus(LookManager.getInstance().isViewByType()
				? R.id.lViewByType : R.id.lViewByBrand);
		LayoutInflater inflater = LayoutInflater
				.from(this.getActivityContext());
		// The footer and the header are both added to the list before setAdapter, which older
		// Android versions require for header and footer views.
		View footer = inflater.inflate(R.layout.footer_listview, null, false);

		mPopup = new PopupUtil(this.getActivityContext());
		isViewByType = LookManager.getInstance().isViewByType();
		sharePref = PreferenceManager
				.getDefaultSharedPreferences(getActivityContext());
		// "-1" is used when no user id has been stored.
		userId = sharePref.getString("userid", "-1");
		// The typefaces must be loaded before addHeaderListView, which applies face_jutus to the
		// header texts.
		face_italic = Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Italic.ttf");
		face_bold = Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Bold.ttf");
		face_jutus = Typeface.createFromAsset(getActivityContext().getAssets(),
				"justus/Justus-Oldstyle.ttf");
		listBrand = (ListView) pScreen.findViewById(R.id.list);
		root = (LinearLayout) pScreen.findViewById(R.id.rootView);

		listBrand.setOnItemClickListener(this);
		listBrand.setOnScrollListener(this);
		listBrand.setCacheColorHint(Color.TRANSPARENT);
		adapterBrand = new CategoryAdapter(getActivityContext(),
				new ArrayList<CategoryListDataModel>());
		adapterType = new CategoryAdapter(getActivityContext(),
				new ArrayList<CategoryListDataModel>());
		// The stored view mode picks the adapter that the first load fills.
		currentAdapter = isViewByType ? adapterType : adapterBrand;
		isLoadBrand = !isViewByType;
		listBrand.addFooterView(footer);
		// addHeaderListView needs listBrand, the typefaces and isViewByType to be set first.
		addHeaderListView();
		listBrand.setAdapter(currentAdapter);
		firstLoadData();

	}

	@Override
	protected void onActivityScreenCreated(Bundle savedInstanceState) {
		super.onActivityScreenCreated(savedInstanceState);

		// The drawer callbacks use headerView, so they depend on onCreateScreen having built it.
		mDrawerGarment.setDrawerCallbacks(this);

	}
	
	private void initAdmob(LinearLayout layout) {
		adView = new AdView(this.getActivity(), AdSize.SMART_BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		// Ad requests from the emulator are marked as test requests.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
	}

	/**
	 * Reads the mode from LookManager, the same value isViewByType took in onCreateScreen, so the
	 * task fills the adapter chosen there.
	 */
	private void firstLoadData() {
		if (LookManager.getInstance().isViewByType()) {
			new LoadDataTask().execute(userId, VIEW_BY_TYPE,
					String.valueOf(offsetType));

		} else {
			new LoadDataTask().execute(userId, VIEW_BY_BRAND,
					String.valueOf(offsetType));

		}

	}

	@Override
	public void onDrawerOpened() {
		super.onDrawerOpened();
		// While the drawer is open, the list and the add header are disabled, so taps cannot reach
		// a row or open the create popup.
		listBrand.setEnabled(false);
		headerView.setEnabled(false);
	}

	@Override
	public void onDrawerClosed() {
		super.onDrawerClosed();

		listBrand.setEnabled(true);
		headerView.setEnabled(true);
	}

	@Override
	protected void onResumeScreen() {
		super.onResumeScreen();
		mDrawerGarment.closeDrawer();
		TabManager.getInstance().setTabWidgetVisible(View.VISIBLE);

		Intent intent = getActivity().getParent().getIntent();
		if (intent != null) {
			// The parent activity's intent can carry a view id under "type_views"; -1 means none,
			// otherwise that click is replayed once.
			int id = intent.getIntExtra("type_views", -1);
			// Removing the extra straight after reading it keeps a later resume from repeating the
			// click.
			intent.removeExtra("type_views");
			if (id != -1)
				onClick(getActivity().findViewById(id));
		} else {
			Log.d("bundle", "null");
		}
	}

	/**
	 * Builds the header row that opens the create-category popup; its save button checks the name
	 * and then submits it.
	 */
	private void addHeaderListView() {
		LayoutInflater inflater = (LayoutInflater) getActivityContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.header_list, null, false);

		TextView txtAddNew = (TextView) headerView.findViewById(R.id.txtAdd);
		final TextView txtA = (TextView) headerView.findViewById(R.id.txtA);
		txtItem = (TextView) headerView.findViewById(R.id.txtItem);
		txtItem.setTypeface(face_jutus);
		txtA.setTypeface(face_jutus);
		txtAddNew.setTypeface(face_jutus);

		txtItem.setText("Add");
		setTextHint();
		listBrand.addHeaderView(headerView);
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(getActivityContext());
				View content = inflater.inflate(R.layout.add_category_layout,
						null, false);
				edtCatName = (EditText) content.findViewById(R.id.edtCatName);
				// The hint is chosen when the header is tapped, so it follows the mode at that
				// moment.
				if (isViewByType) {
					edtCatName.setHint("insert product type");
				} else {
					edtCatName.setHint("insert product brand");
				}
				// The popup is anchored to txtA inside the root layout.
				mPopup.viewPopup(content, txtA, root);
				imgSave = (ImageView) content.findViewById(R.id.imgSave);

				imgSave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name is trimmed only for this check, so a name of only spaces gets
						// the alert and is not sent.
						if (!edtCatName.getText().toString().trim()
								.equals("")) {
							// submitCreateCategory reads edtCatName while building the URL, so the
							// name is taken before the popup is dismissed.
							submitCreateCategory();
							mPopup.dismisPopup();
						} else {
							DialogUtil
									.showAlerOkbutton(
											getActivityContext(),
											getResources()
													.getString(
															R.string.dlgt_sory),
											getResources()
													.getString(
															R.string.inputCategory));
						}

					}

				});

			}

		});
	}

	private void setTextHint() {
		if (isViewByType) {
			// Replaces the "Add" text set just before, and runs again on each mode switch.
			txtItem.setText("new type");
		} else {
			txtItem.setText("new brand");
		}
	}

	@Override
	public void onRighButtonClick() {
		switchScreen(InsightScreen.class);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching the adapter and destroying the ad view release them when the screen goes away.
		if (listBrand != null)
			listBrand.setAdapter(null);
		if (adView != null)
			adView.destroy();
	}

	private void submitCreateCategory() {
		String url;
		// Today's date in year-month-day form is sent with the new category.
		final String date = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date());
		if (isViewByType) {
			url = ApiUtil.getCreateCategoryUrl(userId,
					URLEncoder.encode(edtCatName.getText().toString()), VIEW_BY_TYPE,
					date);
		} else {
			url = ApiUtil.getCreateCategoryUrl(userId,
					URLEncoder.encode(edtCatName.getText().toString()), VIEW_BY_BRAND,
					date);
		}
		AsyncTaskMakeUp<String, CreateCategoryResultModel> request = new AsyncTaskMakeUp<String, CreateCategoryResultModel>() {

			@Override
			public CreateCategoryResultModel processInBackground(
					String... pParams) throws SocketTimeoutException, TimeoutException {
				// Runs off the UI thread; if no JSON is returned the result stays null, and
				// onUIUpDate then shows the network error.
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);

				CreateCategoryResultModel resutlModel = null;
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json,
							CreateCategoryResultModel.class);
				}
				return resutlModel;

			}

			@Override
			public void onUIUpDate(CreateCategoryResultModel result) {
				if (result != null) {
					// "1" marks success: the new category is inserted at index 0 and then sorted,
					// so it ends in its alphabetical place.
					if (result.result.equals("1")) {

						currentAdapter.addDataIndex(0, result.data);
						sortData();
						if (isViewByType) {
							DialogUtil
									.showAlerOkbutton(
											getActivityContext(),
											getResources()
													.getString(
															R.string.dlgt_message),
											getResources()
													.getString(
															R.string.categoryCreated));
						} else {
							DialogUtil
							.showAlerOkbutton(
									getActivityContext(),
									getResources()
											.getString(
													R.string.dlgt_message),
									getResources()
											.getString(
													R.string.brandCreated));
						}
					} else {
						// Any other result code shows the server's errorDescription as the
						// message.
						String errorMessage = result.errorDescription;
						DialogUtil
								.showAlerOkbutton(
										getActivityContext(),
										getResources().getString(
												R.string.dlgt_sory),
										errorMessage);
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

	/**
	 * Sorts the current adapter's own list in place by name, ignoring case, so "blush", "Bronzer"
	 * and "eyeliner" keep that order.
	 */
	private void sortData() {
		Collections.sort(currentAdapter.getListCategory(),
				new Comparator<CategoryListDataModel>() {

					@Override
					public int compare(CategoryListDataModel lhs,
							CategoryListDataModel rhs) {
						if (lhs != null && rhs != null) {
							return lhs.name.compareToIgnoreCase(rhs.name);
						}

						return LOAD_STATE;
					}
				});
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground fetches and parses the category list,
	 * and onPostExecute dismisses the dialog and appends the rows on the UI thread.
	 */
	class LoadDataTask extends AsyncTask<String, Void, ProductCategoryModel>
			implements DialogInterface.OnCancelListener {
		private ProgressDialog progressDialog;

		@Override
		protected void onPostExecute(ProductCategoryModel result) {
			super.onPostExecute(result);
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result covers a failed fetch, a timeout caught in doInBackground, and a
			// response with no JSON.
			if (result == null) {
				DialogUtil.showAlerOkbutton(getActivityContext(),
						getResources().getString(R.string.dlgt_sory),
						getResources().getString(R.string.dlgtNetworError));
				Log.i("Mycolection Screen", "data null");
				LOAD_STATE = FINISH_ALL;
				isDone = true;
			} else if (result.result.equals("0")) {

				String errorMessage = result.errorDescription;
				DialogUtil
						.showAlerOkbutton(getActivityContext(), getResources()
								.getString(R.string.dlgt_sory), errorMessage);
				Log.i("Mycolection Screen", "data null");
				LOAD_STATE = FINISH_ALL;
				isDone = true;
			} else {
				if (currentAdapter != null) {
					// Rows go into whichever adapter is current when the task finishes, and the
					// offset below follows the mode at that moment too.
					currentAdapter.addData(result.data);
					sortData();
					// Rows above the new batch are header plus old items, so with 1 header, 10 old
					// items, 5 new and 1 footer, getCount() is 17 and the list scrolls to position
					// 11 (the footer is not counted).
					int position = listBrand.getCount() - listBrand.getFooterViewsCount()
							- result.data.size();

					listBrand.setSelectionFromTop(position, 0);
				}
				if (isViewByType) {
					offsetType += result.data.size();
				} else {
					offsetBrand += result.data.size();
				}
				isDone = true;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LOAD_STATE = LOADING;
			isDone = false;
			// The dialog is created as cancelable and then set non-cancelable, so neither the back
			// key nor a touch outside closes it; only onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(getActivityContext(), "",
					getResources().getString(R.string.messageLoading), false,
					true, this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected ProductCategoryModel doInBackground(String... params) {
			isDone = false;
			// The URL is built from the user id and the view mode.
			String url = ApiUtil.getListBrandCategory(params[0], params[1]);
			String json = null;
			try {
				json = ParseUtil.getStringJsonFromURL(url);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			ProductCategoryModel resutlModel = null;
			if (json != null) {
				resutlModel = JsonUtil.fromJsonString(json,
						ProductCategoryModel.class);
			}
			return resutlModel;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The header and the footer hold no category: a tap on them opens nothing.
		if (position < 1 || position > currentAdapter.getCount()) {
			return;
		}
		// With 3 categories, positions 1 to 3 are rows; position 0 is the header and 4 is the
		// footer.
		Bundle bundle = new Bundle();
		// position is offset by one because of the list header view
		bundle.putString("catid", currentAdapter.getListCategory()
				.get(position - 1).name);
		bundle.putBoolean("type", isViewByType);
		bundle.putBoolean("isfromcollection", true);
		switchScreen(ListProductScreen.class, bundle);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Both menu entries act only when the mode really changes, and the focus is set either way.
	 * LookManager stores the mode so the next creation and first load use it.
	 */
	@Override
	public void onViewByTypeClick(int id) {
		ManagerFocus.getInstane().setIdViewFocus(id);
		switch (id) {
		case R.id.lViewByType:
			// Switching back to type view keeps adapterType's rows; types are fetched only while
			// it has none, as when the screen opened by brand.
			if (!isViewByType) {
				if (adapterType.getCount() == 0) {
					new LoadDataTask().execute(userId, VIEW_BY_TYPE,
							String.valueOf(offsetType));
				}
				// A load started above appends to currentAdapter when it finishes, which by then
				// is adapterType.
				currentAdapter = adapterType;
				isViewByType = true;
				LookManager.getInstance().setViewByType(true);
				listBrand.setAdapter(currentAdapter);
				// The new mode starts with no load state, and the header label is changed to match
				// it.
				LOAD_STATE = NONE;
				setTextHint();
				// The menu backgrounds are swapped so the chosen entry shows the hover background.
				lViewByBrand.setBackgroundResource(R.drawable.bg_item_menuleft);
				lViewByType
						.setBackgroundResource(R.drawable.bg_item_menuleft_hover);

			}
			break;
		case R.id.lViewByBrand:
			if (isViewByType) {
				// Brands are fetched only on the first switch (or at open, by brand); later
				// switches reuse whatever adapterBrand already holds.
				if (!isLoadBrand) {
					isLoadBrand = true;
					new LoadDataTask().execute(userId,
							VIEW_BY_BRAND,
							String.valueOf(offsetBrand));
				}

				lViewByBrand
						.setBackgroundResource(R.drawable.bg_item_menuleft_hover);
				lViewByType.setBackgroundResource(R.drawable.bg_item_menuleft);
				LookManager.getInstance().setViewByType(false);
				isViewByType = false;
				// Brands fetched by the task above land in adapterBrand, because it is the current
				// adapter by the time the task finishes.
				currentAdapter = adapterBrand;
				listBrand.setAdapter(currentAdapter);
				LOAD_STATE = NONE;
				setTextHint();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the ad banner when the view is hidden and shows it in every other case.
	 */
	@Override
	protected void setVisibleView(View view, boolean isVisible) 
	{
		super.setVisibleView(view, isVisible);
		if(admobLayout!=null && isVisible == false) {
			admobLayout.setVisibility(View.GONE);
		}else {
			admobLayout.setVisibility(View.VISIBLE);
		}
	}
}
