/*
 * Lets the user change the text and star rating of an existing product review and send the change
 * to the server. onCreateScreen binds the views, sets the review font, and fills the review field
 * and rating bar from the screen arguments. The save button builds a request URL and hands it to
 * an AsyncTaskMakeUp: its background step fetches and parses the JSON, and its UI step shows the
 * outcome. On success, pressing OK closes the screen and passes the returned review data back
 * under "edit". The header's back button closes the screen without a result.
 */
package com.galreren.makeup.screen;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.altelio.R;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.UpdateReviewDataModel;
import com.galreren.makeup.model.UpdateReviewModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.SystemCheckUtil;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.concurrent.TimeoutException;

public class EditReviewScreen extends MakeUpScreen implements Headerbar.IheaderLeftButtonListener, View.OnClickListener{
	private ImageView imgSave;
	private EditText edtReview;
	private Headerbar mHeaderbar;
	private Typeface justus_old;
	private String productId;
	private int rating;
	private RatingBar mRatingBar;
	private String review;
	private View root;
	/**
	 * Value of the response's result field that marks a successful update; any other value is
	 * reported using the response's errorDescription.
	 */
	private final String SUCCESS="1";
	private UpdateReviewDataModel model;
	@Override
	protected View onCreateHeaderView(LayoutInflater inflater,
			ViewGroup container) {
		return null;
	}
	@Override
	protected int getContentViewId() {
		return R.layout.edit_review_layout;
	}
	private void setOnTouchForView() {
		root.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SystemCheckUtil.hideSoftKeyboard(getActivity());
				}
				// Returning false leaves the touch unconsumed, so every press on the root hides
				// the keyboard without blocking other touch handling.
				return false;
			}
		});
	}
	@Override
	protected void onCreateScreen(View pScreen) {
		edtReview=(EditText) pScreen.findViewById(R.id.edtReview);
		imgSave=(ImageView) pScreen.findViewById(R.id.imgSave);
		mRatingBar=(RatingBar) pScreen.findViewById(R.id.ratingBar);
		root=pScreen.findViewById(R.id.root);
		imgSave.setOnClickListener(this);
		justus_old = Typeface.createFromAsset(getActivityContext().getAssets(),"justus/Justus-Oldstyle.ttf");
		edtReview.setTypeface(justus_old);
		initHeaderBar();
		setOnTouchForView();
		// Must run after the views above are bound, since it writes into edtReview and mRatingBar.
		getinfor();
		
		
	}
	private void initHeaderBar() {
		mHeaderbar=(Headerbar)findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setTitle(getResources().getString(R.string.editReviewPage));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		
	}
	private void getinfor() {
		Bundle bundle=getArguments();
		if (bundle != null) {
			productId=bundle.getString("productid");		
			// Bundle.getInt returns 0 when "rating" is absent, which leaves the bar at zero stars.
			rating=bundle.getInt("rating");
		    review=bundle.getString("review");
		    edtReview.setText(review);
		
		    mRatingBar.setRating(rating);
			
		}
	}
	@Override
	public void onLeftButtonClick() {
		SystemCheckUtil.hideSoftKeyboard(getActivity());
		super.finish();
	}
	private void submitEditReivew() {
		// The text goes through the single-argument URLEncoder.encode, which uses the platform
		// default charset. The rating is cast to int, so a bar showing 3.5 sends "3".
		String url=ApiUtil.getEditReview(productId, URLEncoder.encode(edtReview.getText().toString()), String.valueOf((int)mRatingBar.getRating()));
		AsyncTaskMakeUp<String, UpdateReviewModel> request = new AsyncTaskMakeUp<String , UpdateReviewModel>(){
			@Override
			public UpdateReviewModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				String json=ParseUtil.getStringJsonFromURL(pParams[0]);
				UpdateReviewModel resutlModel=null;
				if (json != null) {
					resutlModel=JsonUtil.fromJsonString(json, UpdateReviewModel.class);
				}
				return resutlModel;
			}
			@Override
			public void onUIUpDate(final UpdateReviewModel result) {
				if (result!=null) {
					if (result.result.equals(SUCCESS)) {
						DialogUtil.showAlertWithPositiveButton(getActivityContext(), "Message", getResources().getString(R.string.update_success),"Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Bundle bundle=new Bundle();
								// The caller gets the server's updated review model under the key
								// "edit" when this screen finishes.
								bundle.putParcelable("edit", result.data);								
								finish(bundle);
								
							}
						});
					}else{
						String errorMessage=result.errorDescription;
						DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_sory), errorMessage);
					}
				}else {
					// A null result covers both an empty response in processInBackground and a
					// null parse result, and both are shown as a generic network error.
					DialogUtil.showAlerOkbutton(getActivityContext(), getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.dlgtNetworError));
				}
				
			}
		};
		
		request.run(getActivityContext(), url);
			}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgSave:
			submitEditReivew();
			break;
			
		default:
			break;
		}
		
	}

}
