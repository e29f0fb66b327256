/*
 * Screen where a signed-in user views and edits stored account details, reusing the sign-up
 * layout. onCreateScreen runs initView and then mappingInfor: initView binds the views and opens
 * the default SharedPreferences, and mappingInfor reads the stored name, email, avatar path and
 * birth date into the views and into snapshot fields. The avatar is picked through a
 * camera/gallery bottom dialog and onActivityResult, and the birth date through a
 * DatePickerDialog. Done runs checkInfor and then submit, which sends the data through
 * ParseUtil.updateUser in the background and writes the reply back to the preferences. The back
 * button compares the views with the snapshot and warns before discarding edits.
 */
package com.galreren.makeup.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.SignUpDataModel;
import com.galreren.makeup.model.SignUpInputModel;
import com.galreren.makeup.model.SignUpResultModel;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.ActionUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.BitmapUtil;
import com.galreren.makeup.util.CommonUntil;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.ParseUtil;
import com.galreren.makeup.util.SystemCheckUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

public class AccountSettingScreen extends ScreenWithLeftMenu implements
		BottomDialog.OnItemClickListener, View.OnClickListener,
		Headerbar.IheaderLeftButtonListener {
	private static final String tag = "AccountSettingScreen";
	private View root;
	private EditText edtUserName, edtEmail, edtPassword, edtConfirmPassword,
			edtTanD;
	private LinearLayout llDOB;
	private EditText edtYear, edtMonth, edtDay;
	private ToggleButton toggleButton;
	private ImageView imgAvatar, btnDone, img_arrow;
	private BottomDialog choosePhotoDialog;
	/**
	 * Request codes passed to ActionUtil when starting the camera or gallery, and matched in
	 * onActivityResult.
	 */
	private final int TERM_CONDITION_EQUEST_CODE = 1, PHOTO_GALLERY_REQUEST = 2;
	private final int CAMERA_PIC_REQUEST = 11;
	/**
	 * Path handed back by ActionUtil.startCamera when the camera is launched. onActivityResult
	 * adopts it for CAMERA_PIC_REQUEST and then clears it.
	 */
	private String saved_file_path;
	/**
	 * Avatar path that is shown and sent as the avatar in submit. mappingInfor resets it to the
	 * stored imagePath, and checkChangeInfor compares it with that value.
	 */
	private String mCapturedImagePath;

	DateFormat formatDateTime = DateFormat.getDateTimeInstance();
	/**
	 * Calendar behind the date picker. It starts at the current time, chooseDate opens the picker
	 * on it, and dateSetListener overwrites it.
	 */
	Calendar dateTime = Calendar.getInstance();
	private final String android_id = "android";
	private SharedPreferences sharePrefer;
	private final String SUCCESS = "1", UN_SUCCESS = "0";
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	/**
	 * Values loaded by mappingInfor that serve as the baseline in checkChangeInfor. dateofbirth is
	 * also updated by the date picker and sent by submit.
	 */
	private String name, email, dateofbirth, imagePath;
	private Calendar calendar;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup root) {

		super.onCreateHeaderView(inflater, root);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setTitle(getResources().getString(R.string.account));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_menu);
		return mHeaderbar;
	}

	/**
	 * "fail" is the default for missing preference keys. The password fields are cleared on every
	 * call, so reloading also discards any typed password.
	 */
	private void mappingInfor() {
		// get information
		name = sharePrefer.getString("username", "fail");
		email = sharePrefer.getString("useremail", "fail");
		imagePath = sharePrefer.getString("imagePath", "fail");
		// If no date is stored, parsing "fail" throws, and convertDate returns a calendar set to
		// the current time.
		calendar = convertDate(sharePrefer.getString("date", "fail"));
		// Resetting this to the stored path reverts an avatar that was picked but never saved.
		mCapturedImagePath = imagePath;
		edtPassword.setText("");
		edtConfirmPassword.setText("");
		// display
		if (name != "fail" && email != "fail") {
			edtUserName.setText(name);
			edtEmail.setText(email);
			ActionUtil.updateUploadImage(this, imagePath, imgAvatar);

			String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
			String year = String.valueOf(calendar.get(Calendar.YEAR));
			// 1 Jan 1970 stands for "no birth date" and leaves the fields blank. dateofbirth still
			// becomes "1970-1-1", and checkChangeInfor recognises that value.
			if (day.equals("1") && month.equals("1") && year.equals("1970")) {
				edtDay.setText("");
				edtMonth.setText("");
				edtYear.setText("");
			} else {
				edtDay.setText(day);
				edtMonth.setText(month);
				edtYear.setText(year);
			}
			// Parts are not zero-padded, so 5 March 1990 becomes "1990-3-5".
			this.dateofbirth = year + "-" + month + "-" + day;
		}
	}

	/**
	 * Parses "yyyy-MM-dd", so "1990-03-05" becomes 5 March 1990. On a ParseException the calendar
	 * keeps the current time.
	 */
	private Calendar convertDate(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(dateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}

	@Override
	protected int getContentViewId() {
		// root is inflated here so choosePhoto has a view to anchor its bottom dialog; the base
		// class receives only the layout id.
		root = LayoutInflater.from(getActivityContext()).inflate(
				R.layout.signup_layout, null);
		return R.layout.signup_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		super.onCreateScreen(pScreen);
		// The layout's own header bar is hidden because the header comes from onCreateHeaderView.
		LinearLayout headerLayout = (LinearLayout) pScreen.findViewById(R.id.headerbar);
		headerLayout.setVisibility(View.GONE);
		initView();
		// mappingInfor needs the preferences and views set up by initView, so it must run second.
		mappingInfor();
	}

	@Override
	protected void onResumeScreen() {
		super.onResumeScreen();
		TabManager.getInstance().setTabWidgetVisible(View.GONE);

	}

	/**
	 * Validates the entered account data and shows an alert for the first
	 * problem found.
	 * 
	 * @return true if the data may be submitted
	 */
	private boolean checkInfor() {

		if (mCapturedImagePath == null) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources()
					.getString(R.string.dlgt_sory), getResources().getString(
					R.string.chooseImage));
		} else if (edtUserName.getText().toString().trim().equals("")) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources()
					.getString(R.string.dlgt_sory), getResources().getString(
					R.string.inputName));
		} else if (edtUserName.getText().toString().contains(" ")) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources()
					.getString(R.string.dlgt_sory), getResources().getString(
					R.string.nameContainSpecial));
		} else if (edtEmail.getText().toString().trim().equals("")) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources()
					.getString(R.string.dlgt_sory), getResources().getString(
					R.string.inputEmail));
		} else if (!checkEmail(edtEmail.getText().toString())) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources()
					.getString(R.string.dlgt_sory), getResources().getString(
					R.string.invalidEmailFormat));
		} else if (!(edtPassword.getText().toString().trim().equals("")
				&& edtConfirmPassword.getText().toString().trim().equals("")
				|| (6 <= edtPassword.getText().toString().length() && edtPassword
						.getText().toString().length() <= 30))) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources()
					.getString(R.string.dlgt_sory), getResources().getString(
					R.string.passwordlength));
		} else if (!edtPassword.getText().toString()
				.equals(edtConfirmPassword.getText().toString())) {
			DialogUtil.showAlerOkbutton(getActivityContext(), getResources()
					.getString(R.string.dlgt_sory), getResources().getString(
					R.string.passwordNotEqual));
		} else {
			return true;
		}
		return false;
	}

	private void initView() {
		// SharedPreferences
		sharePrefer = PreferenceManager
				.getDefaultSharedPreferences(getActivityContext());
		// check facebook
		boolean isLoginFacebook = sharePrefer.getBoolean(
				"facebook_login", false);
		// edittext
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
		edtMonth = (EditText) findViewById(R.id.edtMonth);
		edtDay = (EditText) findViewById(R.id.edtDay);
		edtYear = (EditText) findViewById(R.id.edtYear);
		edtTanD = (EditText) findViewById(R.id.edtTermAndCondition);
		btnDone = (ImageView) findViewById(R.id.img_done);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);
		llDOB = (LinearLayout) findViewById(R.id.llDOB);
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);

		// control editext
		if (isLoginFacebook) {
			edtPassword.setEnabled(false);
			edtConfirmPassword.setEnabled(false);
		}
		// Email, the terms field, the toggle and the arrow are read-only on this screen; the
		// toggle is shown checked.
		edtEmail.setEnabled(false);
		edtTanD.setEnabled(false);
		toggleButton.setChecked(true);
		toggleButton.setEnabled(false);
		img_arrow.setEnabled(false);
		// onClick
		imgAvatar.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		llDOB.setOnClickListener(this);
		edtDay.setOnClickListener(this);
		edtMonth.setOnClickListener(this);
		edtYear.setOnClickListener(this);

	}

	private boolean checkEmail(String email) {
		if (EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only RESULT_OK is handled, and the avatar changes only if the resulting file exists. A
	 * gallery URI is resolved to a file path through CommonUntil. A camera result uses the path
	 * chosen when the camera was launched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String store_file = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_GALLERY_REQUEST:
				store_file = CommonUntil.getRealPathFromURI(
						getActivityContext(), data.getData());
				if (store_file != null) {
					File save_file = new File(store_file);
					if (save_file != null && save_file.exists()) {
						this.mCapturedImagePath = store_file;
						saved_file_path = null;
						ActionUtil.updateUploadImage(this, mCapturedImagePath,
								imgAvatar);
					}
				}
				break;
			case CAMERA_PIC_REQUEST:
				if (saved_file_path != null) {
					File save_file = new File(saved_file_path);
					if (save_file != null && save_file.exists()) {
						this.mCapturedImagePath = saved_file_path;
						saved_file_path = null;
						ActionUtil.updateUploadImage(this, mCapturedImagePath,
								imgAvatar);
					}
				}
				break;
			}
		}

	}

	/**
	 * monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged; updateDateTime
	 * then refreshes the fields.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateTime.add(Calendar.MONTH, 1);
			dateTime.set(Calendar.YEAR, year);
			dateTime.set(Calendar.MONTH, monthOfYear);
			dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDateTime();
		}
	};

	/**
	 * The picker opens on the last chosen date, and the max date blocks dates in the future.
	 */
	@SuppressLint("NewApi")
	public void chooseDate() {
		DatePickerDialog date = new DatePickerDialog(getActivityContext(),
				dateSetListener, dateTime.get(Calendar.YEAR),
				dateTime.get(Calendar.MONTH),
				dateTime.get(Calendar.DAY_OF_MONTH));
		date.getDatePicker().setMaxDate(System.currentTimeMillis());
		date.show();
	}

	/**
	 * Adds 1 to the zero-based month. Picking 5 March 1990 gives monthOfYear 2, the fields 5, 3
	 * and 1990, and dateofbirth "1990-3-5".
	 */
	private void updateDateTime() {
		String day = String.valueOf(dateTime.get(Calendar.DAY_OF_MONTH));
		String month = String.valueOf(dateTime.get(Calendar.MONTH) + 1);
		String year = String.valueOf(dateTime.get(Calendar.YEAR));
		edtDay.setText(day);
		edtMonth.setText(month);
		edtYear.setText(year);
		dateofbirth = year + "-" + month + "-" + day;
	}

	/**
	 * Decodes the file downsampled to the thumbnail dimension for both width and height.
	 */
	private void updateUploadImage(String file_path, ImageView img) {
		int size = this.getResources().getDimensionPixelSize(
				R.dimen.upload_image_thumnail);
		Bitmap bm = BitmapUtil
				.decodeSampledBitmapFromFile(file_path, size, size);
		img.setImageBitmap(bm);
	}

	/**
	 * The id is sent only when a user id is stored, and the password only when it is not blank, so
	 * a blank password keeps the old one. A null JSON reply gives a null result, which shows the
	 * network error dialog.
	 */
	private void submit() {
		final String userId = sharePrefer.getString("userid", "fail");
		AsyncTaskMakeUp<String, SignUpResultModel> request = new AsyncTaskMakeUp<String, SignUpResultModel>() {

			@Override
			public SignUpResultModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				SignUpInputModel _input = new SignUpInputModel();

				if (!userId.equals("fail")) {
					_input.id = userId;
				}

				_input.username = edtUserName.getText().toString();
				_input.email = edtEmail.getText().toString();
				if (!edtPassword.getText().toString().trim().equals("")
						&& !edtPassword.getText().toString().trim().equals("")) {
					_input.password = edtPassword.getText().toString();
				}
				if (dateofbirth != null) {
					_input.dateofbirth = dateofbirth;
				}
				_input.avatar = mCapturedImagePath;
				_input.device = android_id;

				String json = ParseUtil.updateUser(_input);
				SignUpResultModel resutlModel = null;
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json,
							SignUpResultModel.class);
				}
				return resutlModel;
			}

			// On success the reply is saved with the login flag false, and the stored date and
			// imagePath are also updated. Pressing OK saves again with the two-argument overload,
			// reloads the views and goes back, so the back check compares against the fresh
			// values. Any other result shows the server's errorDescription.
			@Override
			public void onUIUpDate(final SignUpResultModel result) {
				if (result != null) {
					if (result.result.equals(SUCCESS)) {
						saveInforToSharepre(getActivityContext(), result.data,
								false);
						String title = getResources().getString(
								R.string.dlgt_message);
						String message = getResources().getString(
								R.string.success);
						String lableOk = "Ok";
						DialogUtil
								.showAlertWithPositiveButton(
										getActivityContext(), title, message,
										lableOk, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												saveInforToSharepre(
														getActivityContext(),
														result.data);
												mappingInfor();
												onLeftButtonClick();
											}
										});

					} else {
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
		// run starts the background work; onUIUpDate then handles the result.
		request.run(getActivityContext(), null);
	}

	/**
	 * The dialog is built once and reused. Its button order gives the positions used in
	 * onItemClick: 0 for camera and 1 for the photo library.
	 */
	private void choosePhoto() {
		if (choosePhotoDialog == null) {
			choosePhotoDialog = new BottomDialog(getActivityContext());
			choosePhotoDialog.setTitle("Select Image Source");
			choosePhotoDialog.addButton("Camera");
			choosePhotoDialog.addButton("Photo Library");
			choosePhotoDialog.setOnItemClickListener(AccountSettingScreen.this);
		}

		if (!choosePhotoDialog.isShowing()) {
			choosePhotoDialog.showAtBottom(root);
		}

	}

	/**
	 * Writes only the username, email and user id, leaving the date, the image path and the login
	 * flag as they are.
	 */
	public void saveInforToSharepre(Context context, SignUpDataModel model) {
		sharePrefer.edit().putString("username", model.username)
				.putString("useremail", model.email)
				.putString("userid", model.id).commit();
	}

	@Override
	public void onItemClick(PopupWindow pw, View v, int position) {
		switch (position) {
		case 0:
			// camera
			pw.dismiss();
			saved_file_path = ActionUtil.startCamera(this, CAMERA_PIC_REQUEST);
			break;
		case 1:
			// galary
			pw.dismiss();
			ActionUtil.choosePhoto(this, PHOTO_GALLERY_REQUEST);
			break;
		}

	}

	/**
	 * Also stores the login flag, the birth date and the currently chosen avatar path.
	 */
	public void saveInforToSharepre(Context context, SignUpDataModel model,
			boolean isLoginFacebook) {
		sharePrefer.edit().putString("username", model.username)
				.putBoolean("facebook_login", isLoginFacebook)
				.putString("useremail", model.email)
				.putString("date", model.dateofbirth)
				.putString("imagePath", mCapturedImagePath)
				.putString("imagePath", mCapturedImagePath)
				.putString("userid", model.id).commit();
	}

	/**
	 * The birth-date row and each date field all open the picker. Done submits only after
	 * checkInfor passes.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgAvatar:
			SystemCheckUtil.hideSoftKeyboard(this.getActivity());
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
		case R.id.img_done:
			if (checkInfor()) {
				submit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Lets the dialog listener reach the base back behaviour without running this class's change
	 * check again.
	 */
	private void leftButtonClick() {
		super.onLeftButtonClick();
	}

	/**
	 * Returns true if any field differs from the loaded snapshot. Day, month and year are compared
	 * only when a real birth date was stored; for example, stored 1990-3-5 and picked 1990-3-6
	 * differ on the day. Any typed password also counts as a change.
	 */
	private boolean checkChangeInfor() {
		boolean isChage = false;
		if (!imagePath.equals(mCapturedImagePath))
			isChage = true;
		if (!edtUserName.getText().toString().equals(name))
			isChage = true;
		if (!dateofbirth.equals("1970-1-1")) {
			if (!edtDay.getText().toString().trim()
					.equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))))
				isChage = true;
			if (!edtMonth
					.getText()
					.toString()
					.trim()
					.equals(String.valueOf(calendar.get(Calendar.MONTH) + 1)))
				isChage = true;
			if (!edtYear.getText().toString().trim()
					.equals(String.valueOf(calendar.get(Calendar.YEAR))))
				isChage = true;
		}
		if (!edtPassword.getText().toString().equals("")
				|| !edtConfirmPassword.getText().toString().equals(""))
			isChage = true;
		return isChage;
	}

	/**
	 * When there are changes, only a positive button is offered. Pressing it reloads the stored
	 * values and then goes back.
	 */
	@Override
	public void onLeftButtonClick() {
		SystemCheckUtil.hideSoftKeyboard(this.getActivity());
		boolean isChanged = checkChangeInfor();
		if (isChanged) {
			DialogUtil.showAlertWithPositiveButton(getActivityContext(),
					getResources().getString(R.string.warning), getResources()
							.getString(R.string.all), "Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mappingInfor();
							leftButtonClick();

						}
					});
		} else {
			super.onLeftButtonClick();
		}

	}

	/**
	 * Closes the drawer and puts id as "type_views" on the parent activity's intent. It then
	 * selects the collection tab and switches that tab's current screen to MyCollectionScreen.
	 */
	@Override
	public void onViewByTypeClick(int id) {
		// chenge activity
		Bundle bundle = new Bundle();
		bundle.putInt("type_views", id);
		mDrawerGarment.closeDrawer();
		Intent recordIntent = new Intent();
		recordIntent.putExtra("type_views", id);
		getActivity().getParent().setIntent(recordIntent);
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_COLLECTION);
		BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity
				.getInstance().getLocalActivityManager().getCurrentActivity();
		atv.getcurrnetScreen().switchScreen(MyCollectionScreen.class);

	}
	@Override
	public void onDrawerOpened() {
		super.onDrawerOpened();
	}
	@Override
	public void onDrawerClosed() {
		super.onDrawerClosed();
	}
	@Override
	protected void onDestroyScreen() {
		super.onDestroyScreen();
		Log.d("Drawer", "destroy setiing screen");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Drawer", "destroy setiing ");
	}

}
