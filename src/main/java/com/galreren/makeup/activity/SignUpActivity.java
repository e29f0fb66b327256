/*
 * Collects a new account's avatar, name, email, password, birth date and terms acceptance, checks
 * them on the device, then posts them and moves to the login-loading screen on success. Tapping
 * the avatar opens a bottom dialog that starts either the camera or the gallery, and both return
 * through onActivityResult, which stores the chosen file in mCapturedImagePath. The terms arrow
 * opens TermAndConditionActivity, whose result sets or clears the toggle. The done button calls
 * submit only when checkInfor passes; submit builds the request in the background and, on success,
 * saves the returned profile to default shared preferences.
 */
package com.galreren.makeup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.altelio.R;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.SignUpDataModel;
import com.galreren.makeup.model.SignUpInputModel;
import com.galreren.makeup.model.SignUpResultModel;
import com.galreren.makeup.util.ActionUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.CommonUntil;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.SystemCheckUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends Activity implements View.OnClickListener,BottomDialog.OnItemClickListener,Headerbar.IheaderLeftButtonListener{

	private ImageView btnDone, imgAvatar,img_arrow;
	private EditText edtUserName, edtConfirmPassword, edtPassword, edtEmail,
	edtTanD, edtMonth, edtDay, edtYear;
	private LinearLayout llDOB;
	private SharedPreferences sharePrefer;
	private ToggleButton toggleButton;
	private BottomDialog choosePhotoDialog;
	/**
	 * Path of the avatar image; it stays null until a camera or gallery result points at an
	 * existing file, and checkInfor rejects the form while it is null.
	 */
	private String mCapturedImagePath;
	/**
	 * Separately inflated copy of the layout, used only as the anchor view for the photo-source
	 * dialog.
	 */
	private View root;
	/**
	 * Request codes that onActivityResult uses to tell the terms, gallery and camera results
	 * apart.
	 */
	private final int TERM_CONDITION_EQUEST_CODE=1,PHOTO_GALLERY_REQUEST=2,CAMERA_PIC_REQUEST=11;
	private Headerbar mHeaderbar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		root = inflater.inflate(R.layout.signup_layout, null);
		setContentView(R.layout.signup_layout);
		init();
		initHeaderBar();
	}
	private void init() {
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
		edtMonth = (EditText) findViewById(R.id.edtMonth);
		edtDay = (EditText) findViewById(R.id.edtDay);
		edtYear = (EditText) findViewById(R.id.edtYear);
		edtTanD= (EditText) findViewById(R.id.edtTermAndCondition);
		btnDone = (ImageView) findViewById(R.id.img_done);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		
		img_arrow=(ImageView)findViewById(R.id.img_arrow);
		llDOB = (LinearLayout) findViewById(R.id.llDOB);
		
		sharePrefer = PreferenceManager.getDefaultSharedPreferences(this);
		
		imgAvatar.setOnClickListener(this);
		img_arrow.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		llDOB.setOnClickListener(this);
		edtDay.setOnClickListener(this);
		edtMonth.setOnClickListener(this);
		edtYear.setOnClickListener(this);
		
	}
	
	private void initHeaderBar(){
		
		mHeaderbar=(Headerbar)findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleLeftImage(true);
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setTitle(getResources().getString(R.string.signUp));
	}
	
	/**
	 * Returns false, so the touch is not consumed; the keyboard is hidden for each touch that
	 * reaches the activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemCheckUtil.hideSoftKeyboard(this);
		return false;
	}
	/**
	 * Checks the fields in a fixed order and shows an alert for the first failing rule only, so
	 * the user fixes one problem per tap. Example: a name "bob smith" passes the blank check but
	 * fails the space check.
	 */
	private boolean checkInfor(){
		boolean isCheck=false;
		if(mCapturedImagePath==null){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.chooseImage));
		}else if(edtUserName.getText().toString().trim().equals("")){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.inputName));
		}else if(edtUserName.getText().toString().contains(" ")){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.nameContainSpecial));
		}else if(edtEmail.getText().toString().trim().equals("")){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.inputEmail));
		}else if(!checkEmail(edtEmail.getText().toString())){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.invalidEmailFormat));
		}else if(edtPassword.getText().toString().trim().equals("")){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.inputPassword));
		}else if(!(6<=edtPassword.getText().toString().length() && edtPassword.getText().toString().length()<=30)){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.passwordlength));
		}else if(edtConfirmPassword.getText().toString().trim().equals("")){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.inputConfirmPassword));
		}else if(!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString()) ){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.passwordNotEqual));
		}else if(!toggleButton.isChecked()){
			DialogUtil.showAlerOkbutton(this, getResources().getString(R.string.dlgt_sory), getResources().getString(R.string.termAndCondition));
		}else{
			isCheck=true;
		}
		return isCheck;
		
	}
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
		    .compile(
		              "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
		              "\\@" +
		              "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
		              "(" +
		              "\\." +
		              "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
		              ")+"
		          );

	/**
	 * check Email format The email address
	 */
	private boolean checkEmail(String params) {
		Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(params);
		return matcher.matches();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A terms result other than OK unchecks the toggle, so leaving the terms screen without
		// accepting withdraws any earlier acceptance.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case TERM_CONDITION_EQUEST_CODE:
				toggleButton.setChecked(true);
				break;
				
			case PHOTO_GALLERY_REQUEST:
				// The gallery Uri is turned into a file path, and the path is kept only if that
				// file exists.
				String store_file = CommonUntil.getRealPathFromURI(this, data.getData());
				if (store_file != null) {
					File save_file = new File(store_file);
					if(save_file.exists()) {
						mCapturedImagePath = store_file;
						// Clears any pending camera path so that a later camera result cannot
						// reuse it.
						saved_file_path = null;
						ActionUtil.updateUploadImage(this, mCapturedImagePath, imgAvatar);
					}
				}
				break;
			case CAMERA_PIC_REQUEST:
				// The camera result carries no data here; the path was chosen in onItemClick
				// before the camera started and is used only if the camera wrote the file.
				if (saved_file_path != null) {
					File save_file = new File(saved_file_path);
					if(save_file.exists()) {
						mCapturedImagePath = saved_file_path;
						saved_file_path = null;
						ActionUtil.updateUploadImage(this, mCapturedImagePath, imgAvatar);
					}
				}
				break;
			default:
				break;
			}	
		}  else if(requestCode==TERM_CONDITION_EQUEST_CODE){
			toggleButton.setChecked(false);
		}
	}
	/*-------------------------------CHOOSE DATE ---------------------------------*/

	DateFormat formatDateTime = DateFormat.getDateTimeInstance();
	/**
	 * Starts at the current time and afterwards holds the last picked date, so the picker reopens
	 * on it.
	 */
	Calendar dateTime = Calendar.getInstance();

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			dateTime.add(Calendar.MONTH, 1);
			dateTime.set(Calendar.YEAR, year);
			dateTime.set(Calendar.MONTH, monthOfYear);
			dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDateTime();
		}
	};
	

	@SuppressLint("NewApi")
	public void chooseDate() {
		DatePickerDialog date = new DatePickerDialog(this, dateSetListener,
				dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),
				dateTime.get(Calendar.DAY_OF_MONTH));
		// Future dates cannot be picked as a birth date.
		date.getDatePicker().setMaxDate(System.currentTimeMillis());
		date.show();
	}

	private String dateofbirth;
	/**
	 * update date
	 */
	private void updateDateTime() {
		String day = String.valueOf(dateTime.get(Calendar.DATE));
		String month = String.valueOf(dateTime.get(Calendar.MONTH) + 1);
		String year = String.valueOf(dateTime.get(Calendar.YEAR));
		
		edtDay.setText(day);
		edtMonth.setText(month);
		edtYear.setText(year);
		dateofbirth=year+"-"+month+"-"+day;
		
	}

	private  final String android_id="android";
	private final String SUCCESS="1";
	private final String UN_SUCCESS="0";
	private String facebookid="";

	/**
	 * The background step copies the form into SignUpInputModel and parses the JSON reply; a null
	 * reply gives a null result, which the UI step reports as a network error.
	 */
	private void submit() {
		AsyncTaskMakeUp<String, SignUpResultModel> request=new AsyncTaskMakeUp<String, SignUpResultModel>(){

			@Override
			public SignUpResultModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				SignUpInputModel _input=new SignUpInputModel();
				_input.facebookid=facebookid;
				_input.username=edtUserName.getText().toString();
				_input.email=edtEmail.getText().toString();
				_input.password=edtPassword.getText().toString();
				// If no date was ever picked, an empty string is sent instead of null.
				if(dateofbirth!=null){
					_input.dateofbirth=dateofbirth;
				}else{
					_input.dateofbirth="";
				}
				_input.avatar=mCapturedImagePath;
				_input.device=android_id;
				String json=ParseUtil.signup(_input, false);
				SignUpResultModel resutlModel=null;
				if(json!=null){
					resutlModel=JsonUtil.fromJsonString(json, SignUpResultModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(SignUpResultModel result) {
				if (result != null) {
					// Only the exact string "1" counts as success; any other value shows the
					// server's errorDescription.
					if (result.result.equals(SUCCESS)) {
						// Saves the profile with facebook_login set to false, then starts the
						// login-loading screen with the name, a false facebook flag and the
						// server's avatar value. finish removes this screen from the back stack.
						saveInforToSharepre(getApplicationContext(),
								result.data, false);
						Intent intent=new Intent(SignUpActivity.this,LoginLoadingActivity.class);
						intent.putExtra("username", edtUserName.getText().toString());
						intent.putExtra("facebook", false);
						intent.putExtra("image_path", result.data.avatar);
						startActivity(intent);
						finish();
					} else {
						String errorMessage = result.errorDescription;
						DialogUtil.showAlerOkbutton(SignUpActivity.this,getResources().getString(R.string.dlgt_sory), errorMessage);
					}

				} else {
					DialogUtil.showAlerOkbutton(SignUpActivity.this, getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.dlgtNetworError));
				}
				
			}
			
		};
		request.run(this, null);
	}
	/**
	 * Writes all five keys in one editor and commits synchronously, so they are stored together
	 * before the next screen starts.
	 */
	public void saveInforToSharepre(Context context,
			SignUpDataModel model, boolean checklogin) {
		sharePrefer.edit().putString("username", model.username)
				.putBoolean("facebook_login", checklogin)
				.putString("useremail", model.email)
				.putString("date", model.dateofbirth)
				.putString("userid", model.id).commit();
	}
	/**
	 * The dialog is built once and reused; the isShowing check stops a second tap from showing it
	 * again while it is open.
	 */
	private void choosePhoto() {
			if (choosePhotoDialog == null) {
				choosePhotoDialog = new BottomDialog(this);
				choosePhotoDialog.setTitle("Select Image Source");
				choosePhotoDialog.addButton("Camera");
				choosePhotoDialog.addButton("Photo Library");
				choosePhotoDialog.setOnItemClickListener(this);
			}
			if(!choosePhotoDialog.isShowing()){
				choosePhotoDialog.showAtBottom(root);
			}

		
	}
	
	private String saved_file_path;
	@Override
	public void onItemClick(PopupWindow pw, View v, int position) {
		switch (position) {
		case 0:
			pw.dismiss();
			// The file path is stored before the camera starts because onActivityResult reads it
			// to find the picture.
			saved_file_path = CommonUntil
					.startCamera(SignUpActivity.this, CAMERA_PIC_REQUEST);
			break;
		case 1:
			pw.dismiss();
			CommonUntil.choosePhoto(SignUpActivity.this, PHOTO_GALLERY_REQUEST);
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAvatar:
			SystemCheckUtil.hideSoftKeyboard(this);
			choosePhoto();
			break;
		case R.id.llDOB:
			chooseDate();
			break;
		case R.id.edtMonth:
			chooseDate();
			break;
		case R.id.edtDay:
			chooseDate();
			break;
		case R.id.edtYear:
			chooseDate();
			break;
		case R.id.img_arrow:
			// Passes the current toggle state, so the terms screen opens with its checkbox already
			// matching it.
			Intent intent=new Intent(this,TermAndConditionActivity.class);
			if(toggleButton.isChecked()){
				intent.putExtra("ischecked", true);
			}else{
				intent.putExtra("ischecked",false);
			}
			startActivityForResult(intent, TERM_CONDITION_EQUEST_CODE);
			break;
			
		case R.id.img_done:
			if(checkInfor()){
				submit();
			}
			break;
			
		default:
			break;
		}
		
	}
	@Override
	public void onLeftButtonClick() {
		
		super.onBackPressed();
		
	}

}
