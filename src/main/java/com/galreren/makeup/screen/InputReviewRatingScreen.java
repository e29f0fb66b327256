/*
 * Collects a written review and a star rating for a product whose name, brand, category, image,
 * color and barcode arrive in the fragment arguments, then uploads them together as a new product.
 * onCreateScreen binds the views and copies the arguments into fields. Tapping the upload image
 * calls submitUploadProduct, which builds an InputProductModel, hands it to
 * ParseUtil.uploadProduct and parses the returned JSON. onUIUpDate then shows either an error
 * dialog or a success dialog whose button calls jumptoListProduct. That method sets a
 * "reloadProduct" preference flag and opens the product list, either in the current flow or in the
 * collection tab.
 */
package com.galreren.makeup.screen;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.InputProductModel;
import com.galreren.makeup.model.ProductCreateModel;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.SystemCheckUtil;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

public class InputReviewRatingScreen extends MakeUpScreen implements ICommonDefine,
                Headerbar.IheaderLeftButtonListener, View.OnClickListener {
    private String productName;
    private String productBrand;
    private String productCategory;
    private String productImage;
    private String productColor;
    private String productBarcode;
    private boolean isFromCollection;
    private EditText edtReview;
    private RatingBar mRatingBar;
    private ImageView imgUpload;
    private View root;
    /**
     * Default returned for "userid" when the preference has no such key, so the upload still runs
     * with this value as the creator.
     */
    private final String FAIL="fail";
    /**
     * Used twice: as the collection_type sent with the upload, and as the server result code that
     * counts as success.
     */
    private final String SUCCESS="1";
    private SharedPreferences mPreferences;
    
    @Override
    protected View onCreateHeaderView(LayoutInflater inflater,ViewGroup container) {
        // No separate header view; initHeaderBar finds the header bar inside the content layout
        // instead.
        return null;
    }

    @Override
    protected int getContentViewId() {

        return R.layout.input_review_rating_layout;
    }

    @Override
    protected void onCreateScreen(View pScreen) {
        mPreferences=PreferenceManager.getDefaultSharedPreferences(getActivityContext());
        edtReview=(EditText) pScreen.findViewById(R.id.edtReview);
        mRatingBar=(RatingBar) pScreen.findViewById(R.id.ratingBar);
        imgUpload=(ImageView) findViewById(R.id.imgUpload);
        root=pScreen.findViewById(R.id.root);
        // onClick handles only imgUpload, so a click delivered for the rating bar falls through to
        // the default branch and does nothing.
        mRatingBar.setOnClickListener(this);
        imgUpload.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Without arguments every product field stays null; only the barcode is replaced with an
        // empty string at upload time.
        if (bundle != null) {
            isFromCollection = bundle.getBoolean("isfromcollection");
            productImage = bundle.getString("image");
            productName = bundle.getString("name");
            productCategory = bundle.getString("category");
            productBrand = bundle.getString("brand");
            productColor= bundle.getString("color");
            productBarcode= bundle.getString("barcode");
        }else{
            Log.d("INPUT RATING SCREEN", "BUNDLE NULL");
        }
        initHeaderBar();
        setOnTouchForView();
    }

    private void initHeaderBar() {
        mHeaderbar=(Headerbar) findViewById(R.id.headerbar);
        mHeaderbar.setvisibleAmongImage(false);
        mHeaderbar.setVisibleRightImage(false);
        mHeaderbar.setTitle(getResources().getString(R.string.newProduct));
        mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
        mHeaderbar.setOnHeaderLeftButtonCllick(this);
    }

    private void setOnTouchForView(){
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when a touch starts anywhere on the root. Returning false
                // leaves the event unconsumed, so child views such as the review field still
                // receive it.
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    SystemCheckUtil.hideSoftKeyboard(getActivity());
                }
                return false;
            }
        });
    }

    @Override
    public void onLeftButtonClick() {
        SystemCheckUtil.hideSoftKeyboard(getActivity());
        // The keyboard is hidden first because it is tied to this screen's focused view.
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgUpload:
                SystemCheckUtil.hideSoftKeyboard(getActivity());
                submitUploadProduct(SUCCESS);
                break;
             default:
                break;
        }
    }
    
    /**
     * Formats the current time as a zero-padded year-month-day string, using the default time zone
     * and locale. It is sent as the product's createdate.
     */
    public String getCurrenday(){
        String dateformat="yyyy-MM-dd";
        SimpleDateFormat df=new  SimpleDateFormat(dateformat);
                Date cDate = new Date();
        String fDate = df.format(cDate);
        return fDate;
    }
    private void jumptoListProduct(){
        Bundle pBundle=new Bundle();
        // The list key "catid" is the category when LookManager views by type, and the brand
        // otherwise.
        if(LookManager.getInstance().isViewByType()){
            pBundle.putString("catid", productCategory);
        }else{
            pBundle.putString("catid", productBrand);
            
        }
        // commit() writes synchronously, so the flag is stored before any navigation below begins.
        mPreferences.edit().putBoolean("reloadProduct", true).commit();
        // When the flow did not start from the collection, this screen's stack moves to
        // WishListScreen and the collection tab is selected. That tab's current screen is then
        // either given the new data, if it already shows a ListProductScreen, or switched to one.
        if(!isFromCollection){
            switchScreenNotAnimate(WishListScreen.class);
            TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
            BaseFragmentActivity atv=(BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager().getCurrentActivity();
            BaseScreen currentScreen = atv.getcurrnetScreen();
            if (currentScreen instanceof ListProductScreen) {
                ((ListProductScreen) currentScreen).onNewData(pBundle);
            } else {
                atv.getcurrnetScreen().switchScreen(ListProductScreen.class, pBundle);
            }
        }else{
            // When the flow started from the collection, the list opens directly in this flow with
            // the same bundle.
            switchScreen(ListProductScreen.class, pBundle);
        }
       
    }
    private void submitUploadProduct(final String type){
        // Read once before the task is built; the anonymous task captures this value.
        final String userid=mPreferences.getString("userid", FAIL);
        
        AsyncTaskMakeUp<String, ProductCreateModel> request=
                        new AsyncTaskMakeUp<String, ProductCreateModel>() {

            @Override
            public ProductCreateModel processInBackground(String... pParams)
                            throws SocketTimeoutException, TimeoutException {
                // Copies the fields set in onCreateScreen plus the current review text and rating
                // into the request model.
                InputProductModel _input=new InputProductModel();
                _input.createby=userid;
                _input.name=productName;
                if(productBarcode==null){
                    _input.barcode="";
                }else{
                    _input.barcode=productBarcode;
                }
                _input.photo=productImage;
                _input.type=productCategory;
                _input.brand=productBrand;
                _input.createdate=getCurrenday();
                _input.color=productColor;    
                _input.content=edtReview.getText().toString();
                // The cast truncates rather than rounds, so a rating of 3.5 is sent as "3".
                _input.rating=String.valueOf((int)mRatingBar.getRating());
                _input.collection_type=type;
                String json=ParseUtil.uploadProduct(_input);
                ProductCreateModel resutlModel=null;
                // A null response skips parsing. A reply that parses to null is logged, and
                // String.valueOf logs "null" when the response itself was null.
                if(json!=null){
                    resutlModel=JsonUtil.fromJsonString(json, ProductCreateModel.class);
                }
                if(resutlModel==null){
                    Log.i("JSON", String.valueOf(json));
                }
                return resutlModel;
            }

            @Override
            public void onUIUpDate(final ProductCreateModel result) {
                if(result!=null){
                    // Only a result code equal to "1" counts as success; any other code shows the
                    // server's errorDescription.
                    if(result.result.equals(SUCCESS)){
                        DialogUtil.showAlertWithPositiveButton(getActivityContext(),
                                        getResources().getString(R.string.dlgt_message),
                                        getResources().getString(R.string.addsuccessful), "Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dlg, int position) {
                                                dlg.dismiss();
                                                // jumptoListProduct runs before the two assignments
                                                // below, so its "catid" uses the category and brand
                                                // taken from the arguments, not the ones in the
                                                // response.
                                                jumptoListProduct();
                                                productCategory=result.data.product.type;
                                                productBrand=result.data.product.brand;
                                            }
                                        });
                    }else{
                        String errorMessage=result.errorDescription;
                        DialogUtil.showAlerOkbutton(getActivityContext(),
                                        getResources().getString(R.string.dlgt_sory),
                                        errorMessage);
                    }
                }else{
                    // A null model, from no response or an unparsable one, is reported as a
                    // network error.
                    DialogUtil.showAlerOkbutton(getActivityContext(),
                                    getResources().getString(R.string.dlgt_sory),
                                        getResources().getString(R.string.dlgtNetworError));
                    
                }
            }
        };
        // No parameters are passed; processInBackground ignores pParams and reads the screen's
        // fields instead.
        request.run(getActivityContext(), null);
    }
}
