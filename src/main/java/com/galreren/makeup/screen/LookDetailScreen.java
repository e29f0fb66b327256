/*
 * Shows one look, a background photo above a vertical list of tagged product rows, and lets the
 * user change its photo, add products through a paged search and send the look to the server as a
 * new or updated look. Data comes in through onNewData, either as a captured image path, which
 * starts a new look, or as an index into the look list held by LookManager. The tagged products
 * live in LookManager's shared tick list, which the search popup, the tag screen's result in
 * onScreenRecieved and initListTag all read or change. The header's right button resets the screen
 * to a new look and opens the photo source dialog, whose choice returns through onActivityResult.
 * Upload builds a comma-separated id string from the tick list and posts it with the type "create"
 * or "update".
 */
package com.galreren.makeup.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelio.R;
import com.galreren.makeup.adapter.ProductInLookAdapter;
import com.galreren.makeup.adapter.ProductSearchAdapter;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.app.screen.ScreenRecieveResult;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.LookDataModel;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.ProductModel;
import com.galreren.makeup.model.look.LookInputModel;
import com.galreren.makeup.model.look.UpdateLookModel;
import com.galreren.makeup.util.ActionUtil;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.CommonUntil;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.PopupUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class LookDetailScreen extends MakeUpScreen implements
		Headerbar.IheaderLeftButtonListener, ScreenRecieveResult, ICommonDefine,
		Headerbar.IheaderAmongButtonListener, Headerbar.IheaderRightButtonListener,
		View.OnClickListener, BottomDialog.OnItemClickListener, AdapterView.OnItemClickListener {

	private LinearLayout rootView;
	private RelativeLayout rAddNewTag;
	private TextView txtAddNewTag;
	private ImageView imgUpload;
	private ImageView imgBackground;
	private ProductInLookAdapter mAdapter;
	private ProductSearchAdapter mAdapterSearch;
	private PopupUtil mPopup;
	private EditText edtName;
	private BottomDialog choosePhotoDialog;
	private ListView listProductSearch;
	private View root;

	/**
	 * Path of the image file used as the look photo; set by onNewData or onActivityResult and sent
	 * as the photo when creating a look.
	 */
	private String mCapturedImagePath;

	/**
	 * Request codes passed to ActionUtil and matched again in onActivityResult to tell a gallery
	 * pick from a camera shot.
	 */
	private final int PHOTO_GALLERY_REQUEST = 2;
	private final int CAMERA_PIC_REQUEST = 11;

	/**
	 * Becomes true only after a search is started from the button or the Enter key; the scroll
	 * listener loads further pages only while it holds, and touching the field or dismissing the
	 * popup clears it.
	 */
	private boolean isSearchClick = false;
	/**
	 * Number of search results received so far; it is sent as the offset of the next page and
	 * reset to 0 for each new search.
	 */
	private int offset_search = 0;
	/**
	 * Paging states: LOADING while a request runs, FINISH_ALL after an empty or failed page, which
	 * stops automatic loading.
	 */
	public static final int SEARCH_FINISH_ALL = 5;
	public static final int SEARCH_LOADING = 4;
	public static final int SEARCH_NONE = 6;

	private int SEARCH_STATE = SEARCH_NONE;

	private ProgressBar progressSearch;

	/**
	 * False while a search request is in flight, so scrolling does not start a second request at
	 * the same time.
	 */
	private boolean isLoadDone = true;

	/**
	 * Becomes true once a page has returned products; a later page with result "0" then ends
	 * paging without the not found alert, which appears only for an empty first page.
	 */
	private boolean isLoadMore;

	private String name = null;

	/**
	 * Target file path returned by ActionUtil.startCamera; it is checked in onActivityResult and
	 * cleared once used.
	 */
	private String saved_file_path;

	/**
	 * Set when a new photo begins a look; the add tag row passes "newlook" to the tag screen once
	 * and then clears it.
	 */
	private boolean isNewLook;

	private String userId;
	/**
	 * Position of the shown look in LookManager's look list, or -1 when none was passed; it is
	 * forwarded to the tag screen.
	 */
	private int index;
	private LookDataModel lookDataModel;
	/**
	 * Chooses "create" rather than "update" when the look is uploaded.
	 */
	private boolean isAddNewLook;
	private ArrayList<ProductDataModel> currentListTick;
	private Typeface prism ,justus_ostyle_italic;
	/**
	 * Default preferences; the "userid" entry is read with "fail" as the value when it is absent.
	 */
	private SharedPreferences sharepref;

	@Override
	protected View onCreateHeaderView(LayoutInflater pInflater,
			ViewGroup pDefaultHeader) {
		return null;
	}

	/**
	 * Inflates a separate copy of the layout into root, which serves only as the anchor for the
	 * photo source dialog, and returns the layout id for the base class to build the visible
	 * screen.
	 */
	@Override
	protected int getContentViewId() {
		root = LayoutInflater.from(getActivityContext()).inflate(
				R.layout.look_detail_layout, null);
		return R.layout.look_detail_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		initView(pScreen);
		initHeaderBar();

	}

	/**
	 * Finds the background, the product row container and the two action views, applies fonts
	 * loaded from assets and reads the user id; createFromAsset throws if a font path is missing
	 * from assets.
	 */
	private void initView(View pScreen) {
		rootView = (LinearLayout) pScreen.findViewById(R.id.root);
		imgBackground = (ImageView) pScreen.findViewById(R.id.imgBackGround);
		rAddNewTag = (RelativeLayout) pScreen.findViewById(R.id.rAddNewTag);
		txtAddNewTag = (TextView) rAddNewTag.findViewById(R.id.txtAddNewTag);
		TextView txtheader =(TextView) pScreen.findViewById(R.id.txtHeader);
		imgUpload = (ImageView) pScreen.findViewById(R.id.UploadTag);
		prism = Typeface.createFromAsset(getActivityContext().getAssets(), "Prism/Prism-Regular.otf");
		justus_ostyle_italic  = Typeface.createFromAsset(getActivityContext().getAssets(), "justus/Justus-ItalicOldstyle.ttf");
		txtAddNewTag.setTypeface(justus_ostyle_italic);
		txtheader.setTypeface(prism);
		txtAddNewTag.setText(getResources().getString(R.string.addNewTag));
		rAddNewTag.setOnClickListener(this);
		imgUpload.setOnClickListener(this);
		sharepref = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
		userId = sharepref.getString("userid", "fail");
	}

	/**
	 * An "image_path" entry means a freshly captured photo: it is shown and the screen is put in
	 * create mode; otherwise the bundle is read as a reference to an existing look.
	 */
	@Override
	protected void onNewData(Bundle pData) {
		super.onNewData(pData);

		mCapturedImagePath = pData.getString("image_path");
		if (mCapturedImagePath != null) {
			ActionUtil.updateUploadImageForLook(this, mCapturedImagePath, imgBackground);
			isNewLook = true;
			isAddNewLook = true;
		} else {
			initLookDetail(pData);
		}

	}

	/**
	 * Looks up the look at index "look_detail" in LookManager, loads its photo from SERVER_URL
	 * plus the relative path, copies its products into the shared tick list and adds one row per
	 * product, each opening the product detail screen. A missing key gives -1 and leaves the
	 * screen empty.
	 */
	private void initLookDetail(Bundle pData) {
		if (pData != null) {
			index = pData.getInt("look_detail", -1);
			if (index != -1) {
				lookDataModel = LookManager.getInstance().getmLookModel().data
						.get(index);
				ImageLoader.getInstance().displayImage(
						ICommonDefine.SERVER_URL + lookDataModel.photo, imgBackground);
				mAdapter = new ProductInLookAdapter(getActivityContext(),
						lookDataModel.products);
				LookManager.getInstance().setListProductTick(
						lookDataModel.products);
				
					// The adapter's views go straight into a LinearLayout rather than a ListView,
					// so each row is built once with no recycling; position is a final copy so
					// each listener reads its own row.
					for (int i = 0; i < mAdapter.getList().size(); i++) {
						final View childView = mAdapter.getView(i, null,
								rootView);
						final int position = i;
						childView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ProductDataModel model = (ProductDataModel) mAdapter
										.getItem(position);
								Bundle bundle = new Bundle();
								bundle.putBoolean("isfromlook", true);
								bundle.putParcelable("detail", model);
								switchScreen(ProductDetailScreen.class, bundle);

							}
						});
						rootView.addView(childView);
					}

			}
		}
	}

	/**
	 * Returns the look's products in order with repeats dropped, using the equals of
	 * ProductDataModel; products [A, B, A] give [A, B].
	 */
	private ArrayList<ProductDataModel> getCurrentListTick() {
		currentListTick = new ArrayList<ProductDataModel>();
		for (int i = 0; i < lookDataModel.products.size(); i++) {
			ProductDataModel model = lookDataModel.products.get(i);
			if (!currentListTick.contains(model)) {
				currentListTick.add(model);
			}
		}
		return currentListTick;
	}

	/**
	 * The dialog is built once and reused; button order matters because onItemClick maps position
	 * 0 to the camera and 1 to the gallery.
	 */
	private void choosePhoto() {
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

	private void initHeaderBar() {
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
		mHeaderbar.setTitle(getResources().getString(R.string.look));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setImageAmongIcon(R.drawable.icon_search);
		mHeaderbar.setImgRightIcon(R.drawable.icon_add);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		mHeaderbar.setOnHeaderRightButtonClick(this);
		mHeaderbar.setOnHeaderAmongButtonClick(this);

	}

	/**
	 * Starts a new look: the screen switches to create mode and the shared tick list is emptied
	 * before a photo is chosen.
	 */
	@Override
	public void onRighButtonClick() {
		isNewLook = true;
		isAddNewLook = true;
		LookManager.getInstance().clearListProductTick();
		choosePhoto();
	}

	/**
	 * Closes the photo dialog first so it and the search popup are not shown together.
	 */
	@Override
	public void onAmongButtonClick() {
		if (choosePhotoDialog != null && choosePhotoDialog.isShowing()) {
			choosePhotoDialog.dismiss();
		}
		showPopUpSearchName();
	}

	/**
	 * Goes back with reload false, leaving create mode and dropping the product list received from
	 * the tag screen.
	 */
	@Override
	public void onLeftButtonClick() {
		isAddNewLook = false;
		if (newListTick != null) {
			newListTick.clear();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("reload", false);
		finish(bundle);

	}

	/**
	 * Position 0 launches the camera and keeps the returned file path for onActivityResult;
	 * position 1 opens the gallery; any other position only closes the popup.
	 */
	@Override
	public void onItemClick(PopupWindow pw, View v, int position) {
		switch (position) {
		case 0:
			pw.dismiss();
			saved_file_path = ActionUtil.startCamera(this, CAMERA_PIC_REQUEST);
			break;
		case 1:
			pw.dismiss();
			ActionUtil.choosePhoto(this, PHOTO_GALLERY_REQUEST);
			break;
		default:
			pw.dismiss();
			break;
		}

	}

	/**
	 * Starts a fresh search from offset 0 with the adapter emptied and isLoadMore reset, so an
	 * empty first page shows the not found alert; blank or whitespace-only input shows an alert
	 * instead.
	 */
	private void search() {
		if (!edtName.getText().toString().trim().equals("")) {

			name = edtName.getText().toString();
			offset_search = 0;
			isLoadMore = false;
			if (mAdapterSearch != null)
				mAdapterSearch.clearData();
			// name holds the untrimmed field text, URL-encoded here; doInBackground reads the
			// three parameters as query, user id and offset.
			new LoadmoreData().execute(URLEncoder.encode(name), userId,String.valueOf(offset_search));
			isSearchClick = true;

		} else {
			DialogUtil.showAlerOkbutton(
					getActivityContext(),
					getResources().getString(R.string.dlgt_sory),
					getResources().getString(R.string.inputCategory));

		}
	}

	/**
	 * Builds a new popup each time, anchored under the header's middle icon, holding the search
	 * field, result list and progress bar; all its listeners share the screen's paging fields.
	 */
	private void showPopUpSearchName() {

		View content = LayoutInflater.from(getActivityContext()).inflate(
				R.layout.search_product_layout, null, false);
		TextView txtSearch = (TextView) content.findViewById(R.id.txtSearch);
		txtSearch.setTypeface(prism);
		edtName = (EditText) content.findViewById(R.id.edtName);
		edtName.setHint("Search");
		mPopup = new PopupUtil(getActivityContext());
		mPopup.viewPopupSearch(content, mHeaderbar.getImgAmong());
		listProductSearch = (ListView) content
				.findViewById(R.id.listProduct);
		progressSearch = (ProgressBar) content
				.findViewById(R.id.progressSearch);
		listProductSearch.setCacheColorHint(Color.TRANSPARENT);
		ImageView img = (ImageView) content
				.findViewById(R.id.imageView2);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();

			}
		});
		edtName.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on key release only, so one Enter press runs one search; returning false
				// lets the EditText handle the key as usual.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						search();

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
				// Load the next page once the end of the list is visible
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				// A page is fetched only when paging isn't finished, no request is running, a
				// search was started and the field isn't blank. It reuses the stored name, so
				// edited text changes nothing until a new search. Example: first 15, visible 5,
				// total 20 gives 20 >= 20, so a page loads.
				if (loadMore) {
					if (SEARCH_STATE != SEARCH_FINISH_ALL) {
						Log.i("ListProduct ", "auto loadmore");

						if (isLoadDone && isSearchClick
								&& !edtName.getText().toString().trim()
										.equals("")) {

							new LoadmoreData().execute(URLEncoder.encode(name),userId,String.valueOf(offset_search));
						}
					}
				}
			}
		});

		// Dismissing the popup resets paging, so the next popup starts with a fresh adapter.
		mPopup.SetonDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				offset_search = 0;
				mAdapterSearch = null;
				isSearchClick = false;
			}
		});
		// Touching the field stops automatic paging until a new search is started; returning false
		// keeps normal touch handling.
		edtName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isSearchClick = false;
				offset_search = 0;
				return false;
			}
		});
		listProductSearch.setOnItemClickListener(this);

	}

	/**
	 * A picked or captured file that exists becomes the look photo, the shared tick list is set to
	 * null and all product rows are removed, so a new photo starts with no tags. A cancelled
	 * result or a missing file leaves the screen unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			File save_file;
			switch (requestCode) {
			case PHOTO_GALLERY_REQUEST:
				String store_file = CommonUntil.getRealPathFromURI(getActivityContext(),
						data.getData());
				if (store_file != null) {
					save_file = new File(store_file);
					if (save_file.exists()) {
						mCapturedImagePath = store_file;
						saved_file_path = null;
						ActionUtil.updateUploadImageForLook(this, mCapturedImagePath,
								imgBackground);
						LookManager.getInstance().setListProductTick(null);
						rootView.removeAllViews();
					}
				}
				break;
			// The camera path comes from saved_file_path, stored before launch; the returned
			// intent is not read in this case.
			case CAMERA_PIC_REQUEST:
				if (saved_file_path != null) {
					save_file = new File(saved_file_path);
					if (save_file.exists()) {
						mCapturedImagePath = saved_file_path;
						saved_file_path = null;
						ActionUtil.updateUploadImageForLook(this, mCapturedImagePath,
								imgBackground);
						LookManager.getInstance().setListProductTick(null);
						rootView.removeAllViews();
					}
				}
				break;

			default:
				break;
			}

		} else {
			Log.d("Inputproduct Screen", "Result Cancel");
		}
	}

	/**
	 * Fetches one page of up to 20 products matching a name for the user and adds it to the search
	 * list; onPreExecute and onPostExecute run on the UI thread and set the paging flags.
	 */
	public class LoadmoreData extends
			AsyncTask<String, Void, ProductModel> implements
			DialogInterface.OnCancelListener {

		@Override
		protected void onPostExecute(ProductModel result) {
			super.onPostExecute(result);
			if (progressSearch != null)
				progressSearch.setVisibility(View.GONE);
			// A null result, from missing JSON, a null parse or a timeout, ends paging with no
			// alert.
			if (result == null) {
				isLoadMore = false;
				Log.i("Mycolection Screen", "data null");
				SEARCH_STATE = SEARCH_FINISH_ALL;
				isLoadDone = true;

			} else if (result.result.equals("0")) {
				Log.i("Mycolection Screen", "data null");
				SEARCH_STATE = SEARCH_FINISH_ALL;
				isLoadDone = true;
				if(!isLoadMore){
					DialogUtil.showAlerOkbutton(
							getActivityContext(),
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.notfoundProduct));
				}

			}  else {
				// Later pages are appended and the list scrolls so the first new row is on top:
				// with 20 rows plus 20 new, getCount is 40 and the selection is 40 - 20 = 20. The
				// offset then grows by the page size, from 20 to 40.
				isLoadMore = true;
				if (mAdapterSearch == null) {
					mAdapterSearch = new ProductSearchAdapter(
							getActivityContext(), result.data);
					listProductSearch.setAdapter(mAdapterSearch);
				} else {
					mAdapterSearch.addData(result.data);
					int current = listProductSearch.getCount()
							- result.data.size();
					listProductSearch.setSelectionFromTop(current, 0);
				}
				offset_search = offset_search + result.data.size();
				isLoadDone = true;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadDone = false;
			SEARCH_STATE = SEARCH_LOADING;
			progressSearch.setVisibility(View.VISIBLE);

		}

		/**
		 * Builds the URL from ApiUtil's base for the name and user id plus limit and offset;
		 * offset "40" adds "&limit=20&offset=40". Timeouts are caught and yield null, which
		 * onPostExecute treats as the end of results.
		 */
		@Override
		protected ProductModel doInBackground(String... param) {
			String json;
			ProductModel resutlModel = null;
			isLoadDone = false;
			int limit = 20;
			int offset = Integer.parseInt(param[2]);
			String url = ApiUtil.getListProductTag(param[0], param[1]) + "&limit=" + limit + "&offset="+offset;

			try {
				json = ParseUtil.getStringJsonFromURL(url);
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json,
							ProductModel.class);
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}

			return resutlModel;

		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

	}

	/**
	 * The add tag row opens the tag screen with the look index, adding "newlook" only the first
	 * time after a new photo; the upload view sends the look as create or update according to
	 * isAddNewLook.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rAddNewTag:
			Bundle bundle = new Bundle();
			bundle.putInt("look_detail", index);
			if (isNewLook) {
				isNewLook = false;
				bundle.putBoolean("newlook", true);
				switchScreen(ListProductTagScreen.class, bundle);
			} else {
				switchScreen(ListProductTagScreen.class, bundle);
			}
			break;
		case R.id.UploadTag:
			if (isAddNewLook) {
				uploadLook("create");
			} else {
				uploadLook("update");
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Copy of the shared tick list made when the tag screen returns, so later changes to the
	 * shared list do not reach the rows' adapter.
	 */
	ArrayList<ProductDataModel> newListTick;

	/**
	 * When the returning bundle has update_list_tag true, all product rows are rebuilt from the
	 * shared tick list as in initLookDetail; other bundles leave the rows as they are.
	 */
	@Override
	public void onScreenRecieved(Bundle pData) {
		if (pData != null) {
			boolean isUpdateListTag = pData.getBoolean("update_list_tag");
			if (isUpdateListTag) {
				rootView.removeAllViews();
				newListTick = new ArrayList<>(LookManager.getInstance()
						.getListProductTick());
				if (newListTick != null) {
					mAdapter = new ProductInLookAdapter(getActivityContext(),
							newListTick);
					int size =mAdapter.getList().size();
					
						for (int i = 0; i < size; i++) {
							final View childView = mAdapter.getView(i, null,
									rootView);
							final int position = i;
							childView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ProductDataModel model = (ProductDataModel) mAdapter
											.getItem(position);
									Bundle bundle = new Bundle();
									bundle.putBoolean("isfromlook", true);
									bundle.putParcelable("detail", model);
									switchScreen(ProductDetailScreen.class, bundle);

								}
							});
							rootView.addView(childView);
						}
					
				}
			}
		}

	}

	/**
	 * A product not yet in the shared list gets a row at the top of rootView that opens its detail
	 * screen, with a success alert; a product already there only shows an alert. In both cases it
	 * is passed to addProductTick and the popup closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		final ProductDataModel model = (ProductDataModel) parent.getItemAtPosition(position);
		// The row view is built by the search adapter for the clicked position, so it looks like
		// the search result.
		final View childView = mAdapterSearch.getView(position, null, rootView);
		boolean isProductExist = LookManager.getInstance().checkExist(model.id);
		if(isProductExist){
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_message), getResources().getString(R.string.product_exist));
		}else{
		childView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("detail", model);
				bundle.putBoolean("isfromlook", true);
				switchScreen(ProductDetailScreen.class, bundle);
				
			}
		});
		rootView.addView(childView,0);
		DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_message), getResources().getString(R.string.addsuccessful));
		}
		LookManager.getInstance().addProductTick(model);
		mPopup.dismisPopup();
		 
	}
	
	/**
	 * Collects product ids from the shared tick list in order, without repeats, and joins them
	 * with commas; ids [3, 7, 3, 9] give "3,7,9", and a null or empty list gives "".
	 */
	private String initListTag() {
		ArrayList<String> listTag = new ArrayList<>();
		String tag = "";
		ArrayList<ProductDataModel> list = LookManager.getInstance()
				.getListProductTick();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ProductDataModel model = list.get(i);
				String id = model.id;
				if (!listTag.contains(id)) {
					listTag.add(id);
				}
			}
		}
		if (listTag != null) {
			int size = listTag.size();
			for (int i = 0; i < size; i++) {
				if (i != listTag.size() - 1) {
					tag = tag + listTag.get(i) + ",";
				} else {
					tag = tag + listTag.get(i);
				}
			}
			return tag;
		} else {
			return "";
		}

	}

	/**
	 * Runs the request in the background through AsyncTaskMakeUp. The input carries the user id
	 * unless it is "fail", the fixed title "look", the tag string, and either the captured photo
	 * path for "create" or the existing look id for "update". Result "1" shows a success dialog
	 * whose OK opens LookScreen with reload true; any other result shows the server's
	 * errorDescription, and null shows a network error.
	 */
	private void uploadLook(final String type) {
		AsyncTaskMakeUp<String, UpdateLookModel> request = new AsyncTaskMakeUp<String, UpdateLookModel>() {

			@Override
			public UpdateLookModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				UpdateLookModel resutlModel = null;
				LookInputModel input = new LookInputModel();
				if (!userId.equals("fail")) {
					input.user_id = userId;
				}
				input.title = "look";
				if (type.equals("create")) {
					input.photo = mCapturedImagePath;
				} else {
					// "update" reads the id of the look loaded in initLookDetail, so it relies on
					// lookDataModel having been set there.
					input.id = lookDataModel.id;
				}
				input.listTag = initListTag();
				String json = ParseUtil.uploadLook(input, type);
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json,
							UpdateLookModel.class);
				}

				return resutlModel;
			}

			@Override
			public void onUIUpDate(UpdateLookModel result) {
				if (result != null) {
					if (result.result.equals("1")) {
						DialogUtil.showAlertWithPositiveButton(
								getActivityContext(),
								"Message",
								getResources().getString(R.string.addsuccessful),
								"Ok", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("reload", true);
										switchScreen(LookScreen.class, bundle);
									}
								});
					} else {
						String errorMessage = result.errorDescription;
						DialogUtil.showAlerOkbutton(
								getActivityContext(),
								getResources().getString(R.string.dlgt_sory),
								errorMessage);
					}
				} else {
					DialogUtil.showAlerOkbutton(
							getActivityContext(),
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.dlgtNetworError));
				}

			}
		};
		request.run(getActivityContext(), null);

	}

}
