/*
 * First step of adding a new product. The user picks a photo, enters a name, chooses a category
 * and a brand from lists fetched from the server, and selects a color. Colors come from a string
 * array and are split into pages of six; each page is shown by a GridAdapter inside a ViewPager
 * with a circle indicator. A photo comes either from the camera, whose target path waits in
 * saved_file_path until onActivityResult, or from the gallery picker. Category and brand share one
 * fetch, one dialog and one list-click handler, told apart by isCategoryClick. When checkInfor
 * passes, the values and the image path are bundled and passed to InputReviewRatingScreen.
 */
package com.galreren.makeup.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelio.R;
import com.galreren.makeup.adapter.CategoryAdapter;
import com.galreren.makeup.adapter.GridAdapter;
import com.galreren.makeup.adapter.ViewPagerAdapter;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.component.indicator.CirclePageIndicator;
import com.galreren.makeup.model.CategoryListDataModel;
import com.galreren.makeup.model.CategoryModel;
import com.galreren.makeup.model.GridItemModel;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.util.ActionUtil;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.CommonUntil;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.SystemCheckUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class InputProductInforScreen extends MakeUpScreen implements Headerbar.IheaderLeftButtonListener, ICommonDefine, View.OnClickListener,
		BottomDialog.OnItemClickListener, AdapterView.OnItemClickListener{
	private EditText edtName;
	private EditText edtCategory;
	private EditText edtBrand;
	private ImageView imgNext;
	private ImageView imgProduct;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private ArrayList<GridAdapter> listAdapter;
	private List<GridItemModel> mListColor;
	private String mCapturedImagePath;
	private CategoryAdapter adapter;
	private DialogUtil mDialogUtil;
	/**
	 * Set before each category or brand fetch so the shared list-click handler knows which field
	 * to fill.
	 */
	private boolean isCategoryClick;
	private ViewPagerAdapter mAdapter;
	private RelativeLayout rootView;
	/**
	 * Number of six-item pages, found by integer division of the color count in initVariables.
	 */
	private int PAGE_NUMBER;
	private final int NUMBER_ITEM_IN_PAGE=6;
	private List<List<GridItemModel>> mPageListColor=new ArrayList<List<GridItemModel>>();
	private SharedPreferences mPreferences;
	private final int PHOTO_GALLERY_REQUEST = 2;
	private final int CAMERA_PIC_REQUEST = 11;	
	/**
	 * Type codes sent with the list request: TYPE asks for categories and BRAND for brands.
	 * chooseCategory also compares against TYPE to pick the dialog title.
	 */
	private final String TYPE="0";
	private final String BRAND="1";
	private BottomDialog choosePhotoDialog;
	/**
	 * Path the camera was asked to write to. It is cleared once a camera or gallery result with an
	 * existing file is accepted.
	 */
	private String saved_file_path;
	private ProductDataModel model;
	private String productColor;
	private final String FAIL="fail";
	/**
	 * Inflated separately in getContentViewId and used only as the anchor view for the bottom
	 * photo-source dialog.
	 */
	private View root;
	private boolean isFromCollection;
	private final String SUCCESS="1";
	@Override
	protected View onCreateHeaderView(LayoutInflater inflater,
			ViewGroup container) {
		return null;
	}

	@Override
	protected int getContentViewId() {
		root=LayoutInflater.from(getActivityContext()).inflate(R.layout.signup_layout, null);
		return R.layout.input_product_info;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		mPreferences=PreferenceManager.getDefaultSharedPreferences(getActivityContext());
		mDialogUtil=new DialogUtil(getActivityContext());
		mListColor= new ArrayList<GridItemModel>();
		// Each entry of the color array becomes one unchecked grid item. The array order defines
		// the 1-based color codes that checkInfor computes later.
		String[] colorArray=getActivity().getResources().getStringArray(R.array.product_color);
		for (int i = 0; i < colorArray.length; i++) {
			GridItemModel model=new GridItemModel();
			model.setColor(colorArray[i]);
			model.setIscheck(false);
			mListColor.add(model);
		}
		imgProduct=(ImageView)pScreen.findViewById(R.id.imgProduct);
		edtName=(EditText)pScreen.findViewById(R.id.edtName);
		edtCategory=(EditText)pScreen.findViewById(R.id.edtCategory);
		edtBrand=(EditText)pScreen.findViewById(R.id.edtBrand);
		mViewPager=(ViewPager)pScreen.findViewById(R.id.mViewpager);
		mIndicator=(CirclePageIndicator)pScreen.findViewById(R.id.circlePageIndicator); 
		imgNext=(ImageView)pScreen.findViewById(R.id.imgNext);
		rootView=(RelativeLayout)pScreen.findViewById(R.id.root);
		imgProduct.setOnClickListener(this);
		edtCategory.setOnClickListener(this);
		edtName.setOnClickListener(this);
		edtBrand.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		imgNext=(ImageView)pScreen.findViewById(R.id.imgNext);
		listAdapter =new ArrayList<GridAdapter>();
		initHeaderBar();
		// initVariables needs mListColor and listAdapter from above. getInfor then may fill the
		// category or brand field from the screen arguments.
		initVariables();
		getInfor();
		setOnTouchForView();
		
		
	}
	private void setOnTouchForView() {
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SystemCheckUtil.hideSoftKeyboard(getActivity());
				}
				return false;
			}
		});
	}
	private void getInfor() {
		Bundle bundle=getArguments();
		if (bundle != null) {
			isFromCollection=bundle.getBoolean("isfromcollection");
			String category=bundle.getString("catid");
			// The incoming "catid" value goes into the category field when LookManager is in
			// view-by-type mode, and into the brand field otherwise.
			if (LookManager.getInstance().isViewByType()) {
				edtCategory.setText(category);
				
			}else {
				edtBrand.setText(category);
			}
			
		}
	}
	@Override
	protected boolean onScreenBackKeyPressed() {
		// An open photo-source dialog is dismissed before the normal back handling runs.
		if (choosePhotoDialog != null) {
			if (choosePhotoDialog.isShowing()) {
				choosePhotoDialog.dismiss();
			}
		}
		return super.onScreenBackKeyPressed();
	}
	private void initHeaderBar() {
		mHeaderbar=(Headerbar)findViewById(R.id.headerbar);
		mHeaderbar.setTitle(getResources().getString(R.string.newProduct));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		
	}
	@Override
	public void onLeftButtonClick() {
		super.finish();	
		SystemCheckUtil.hideSoftKeyboard(getActivity());
		if (choosePhotoDialog != null ) {
			if (choosePhotoDialog.isShowing()) {
				choosePhotoDialog.dismiss();
			}
		}
		
	}
	private void initVariables() {
		// For example, 12 colors give 2 pages and 8 colors give 1.
		PAGE_NUMBER=mListColor.size()/NUMBER_ITEM_IN_PAGE;
		mPageListColor.clear();
		initDataForPageItem();
		mAdapter=new ViewPagerAdapter(getActivityContext(), listAdapter);
		mViewPager.setAdapter(mAdapter);

		Log.d("SIZE------------", mPageListColor.size()+"");

		mViewPager.setCurrentItem(0);
		mIndicator.setViewPager(mViewPager, 0);
	}
	private void initDataForPageItem() {
		// With one page or none, which means any count under 12, the whole color list is shown as
		// a single page.
		if (PAGE_NUMBER <=1) {
			mPageListColor.add(mListColor);
			GridAdapter pageAdapter=new GridAdapter(getActivityContext(), mListColor);
			listAdapter.add(pageAdapter);
		}else {
			for (int i = 0; i < PAGE_NUMBER; i++) {
				GridAdapter pageAdapter;
				if (i <=PAGE_NUMBER-1){
					// Page i holds items from i*6 up to but not including (i+1)*6, so with 12
					// colors page 0 covers 0–5 and page 1 covers 6–11. subList returns views
					// backed by mListColor, not copies.
					mPageListColor.add(mListColor.subList(i*NUMBER_ITEM_IN_PAGE, (i+1)*NUMBER_ITEM_IN_PAGE ));
					pageAdapter=new GridAdapter(getActivityContext(), mListColor.subList(i*NUMBER_ITEM_IN_PAGE, (i+1)*NUMBER_ITEM_IN_PAGE));
					listAdapter.add(pageAdapter);
					
				}else if (i == PAGE_NUMBER-1) {
					mPageListColor.add(mListColor.subList(i*NUMBER_ITEM_IN_PAGE, (i)*NUMBER_ITEM_IN_PAGE +((mListColor.size())%NUMBER_ITEM_IN_PAGE) ));
					pageAdapter=new GridAdapter(getActivityContext(), mListColor.subList(i*NUMBER_ITEM_IN_PAGE, (i+1)*NUMBER_ITEM_IN_PAGE ));
					listAdapter.add(pageAdapter);
					}
				
			
		}
			
		}
	}
	private void choosePhoto() {
		// The dialog is built once and reused; later calls only show it, and only if it is not
		// already showing.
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
	private void chooseCategory(CategoryAdapter categoryAdapter,String type) {
		// A new list view is inflated on each call. The adapter passed in stays in the adapter
		// field, and the item-click handler reads names from it.
		View content=LayoutInflater.from(getActivityContext()).inflate(R.layout.choose_category_brand_layout, null,false);
		ListView listCategory=(ListView)content.findViewById(R.id.listcategory);
		TextView title=(TextView)content.findViewById(R.id.txtTitle);
		if (type.equals(TYPE)) {
			title.setText("Choose Category");
			
		}else {
			title.setText("Choose Brand");
		}
		listCategory.setAdapter(categoryAdapter);
		mDialogUtil.showCenterDialog(content);
		listCategory.setOnItemClickListener(this);
		
	}
	private void sortData(CategoryAdapter adapter) {
		// Sorts the adapter's own list in place, by name and ignoring case, so the displayed rows
		// line up with the positions the click handler reads.
		Collections.sort(adapter.getListCategory(), new Comparator<CategoryListDataModel>(){

			@Override
			public int compare(CategoryListDataModel lhs,
					CategoryListDataModel rhs) {
				if (lhs == null || rhs == null){
					return 1;
	               }
				return lhs.name.compareToIgnoreCase(rhs.name);
				

			}
		});
	}
	private void getListCategory(String type) {
		String url = null;
		// The user id comes from the default shared preferences; FAIL is the fallback value that
		// means none is stored.
		String userid=mPreferences.getString("userid", FAIL);
		if (!userid.equals(FAIL)) {
			url=ApiUtil.getListCategory(userid,type);
			
		}
		AsyncTaskMakeUp<String, CategoryModel> request = new AsyncTaskMakeUp<String , CategoryModel>(){
			@Override
			public CategoryModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				String json=ParseUtil.getStringJsonFromURL(pParams[0]);
				CategoryModel resutlModel=null;
				if (json != null) {
					resutlModel=JsonUtil.fromJsonString(json, CategoryModel.class);
				}
				return resutlModel;
			}
			@Override
			public void onUIUpDate(CategoryModel result) {
				if (result!=null) {
					if (result.result.equals(SUCCESS)) {
						// Kept in the adapter field so that onItemClick reads from the same sorted
						// list the dialog shows.
						adapter=new CategoryAdapter(getActivityContext(), result.data);
						sortData(adapter);
						// type is the captured method parameter, so the dialog title matches the
						// request that was made.
						chooseCategory(adapter,type);
					}else{
						String errorMessage=result.errorDescription;
						DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_sory), errorMessage);
					}
				}else {
					DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.dlgtNetworError));
				}
			
				
			}
		};
		request.run(getActivityContext(), url);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgProduct:
		    SystemCheckUtil.hideSoftKeyboard(getActivity());
			choosePhoto();
			break;
			
		case R.id.edtName:
			// Clicking the name field installs a key listener that hides the keyboard when Enter
			// is released. Returning false lets the field still handle the key.
			edtName.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
				    if ((event.getAction() == KeyEvent.ACTION_UP)  && (keyCode == KeyEvent.KEYCODE_ENTER)){
				    	SystemCheckUtil.hideSoftKeyboard(getActivity());
				      }
					return false;
				}
			});
			
			break;
			
		case R.id.edtCategory:
			isCategoryClick=true;
			getListCategory(TYPE);
			break;
	  case R.id.edtBrand:
			isCategoryClick=false;
			getListCategory(BRAND);
			break;
   case R.id.imgNext:
			// The bundle is built only when checkInfor succeeds. That same call has just set
			// productColor.
			if (checkInfor()) {
				Bundle bundle=new Bundle();
				bundle.putString("name", edtName.getText().toString());
				bundle.putString("category", edtCategory.getText().toString());
				bundle.putString("brand", edtBrand.getText().toString());
				bundle.putString("color", productColor);
				bundle.putBoolean("isfromcollection", isFromCollection);
				bundle.putString("image", mCapturedImagePath);
				switchScreen(InputReviewRatingScreen.class, bundle);
			}
	
		default:
			break;
		}
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_GALLERY_REQUEST:
				// The gallery returns a content URI, which is resolved to a file path. The image
				// is used only if that path points to an existing file.
				String store_file = CommonUntil.getRealPathFromURI(getActivityContext(), data
						.getData());
				if (store_file != null) {
					File save_file = new File(store_file);
					if (save_file.exists()) {
						mCapturedImagePath=store_file;
						// Clearing the camera path means a gallery pick replaces any pending
						// camera target.
						saved_file_path=null;
						ActionUtil.updateUploadImage(this, mCapturedImagePath, imgProduct);
					}
				}
				break;
			case CAMERA_PIC_REQUEST:
				// The path stored when the camera was started is used here, not the intent data,
				// and only if that file now exists.
				if (saved_file_path != null) {
					File save_file = new File(saved_file_path);
					if (save_file.exists()) {
						mCapturedImagePath=saved_file_path;
						saved_file_path=null;
						ActionUtil.updateUploadImage(this, mCapturedImagePath, imgProduct);
					}
				}
				break;
			}
		}else {
			Log.d("Inputproduct Screen", "Result Cancel");
		}
	}

	@Override
	public void onItemClick(PopupWindow pw, View v, int position) {
		// Position 0 is the "Camera" button and 1 is "Photo Library", in the order choosePhoto
		// added them. Any other position just closes the popup.
		switch (position) {
		case 0:
			pw.dismiss();
			saved_file_path = ActionUtil.startCamera(this, CAMERA_PIC_REQUEST);
			break;
			
		case 1:
			pw.dismiss();
			choosePhoto(PHOTO_GALLERY_REQUEST);
			break;
		

		default:
			pw.dismiss();
			break;
		}
		
	}
	/**
	 * Opens the system chooser for any image content; the result comes back in onActivityResult
	 * under request_code.
	 */
	public void choosePhoto(int request_code) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, "Select Picture"), request_code);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter's sorted list, so with categories sorted as A, B, C a tap
		// on the second row writes B.
		if (isCategoryClick) {
			edtCategory.setText(adapter.getListCategory().get(position).name);
			mDialogUtil.dismisCenterDialog();
			
		}else {
			edtBrand.setText(adapter.getListCategory().get(position).name);
			mDialogUtil.dismisCenterDialog();
		}
		
	}
	private boolean checkInfor() {
		boolean result=false;
		// Color code is the 1-based position of the selected color across all pages
		if (mAdapter.haveColor) {
			if (mAdapter.index == 0) {
				productColor=String.valueOf(mAdapter.mPosition+1);
				
				
			}else {
				// For example, page 1 and third cell (mPosition 2) give 1*6 + 2 + 1 = 9. The index
				// 0 branch gives the same value this formula would give for index 0.
				productColor=String.valueOf(mAdapter.index*NUMBER_ITEM_IN_PAGE +mAdapter.mPosition+1 );
				
			}
		}else {
			// "0" is sent when no color cell is selected.
			productColor="0";
		}
		// productColor is set above even when validation then fails. Fields are checked in the
		// order name, category, brand, image. Only the first empty one is reported, and only a
		// fully filled form returns true.
		if (edtName.getText().toString().trim().equals("")) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.inputCategory));
		}else if (edtCategory.getText().toString().trim().equals("")) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.inputCategoryName));
			
		}else if (edtBrand.getText().toString().trim().equals("")) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.inputBrandName));
		}else if (mCapturedImagePath==null) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.chooseImage));
		}else {
           result=true;
		}
		return result;
	}


	}
