/*
 * Collects unrelated helpers for URL encoding, email validation, keyboard hiding, picking or
 * capturing photos and resolving a content URI to a file path; the methods share no state, and the
 * instance methods are reached through a lazily created shared instance.
 */
package com.galreren.makeup.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUntil {

	private final static String LOG_TAG = CommonUntil.class.getSimpleName();
	private static CommonUntil mInstance = null;
	
	
	public CommonUntil(){
		
	}
	
	/**
	 * Creates the shared instance on the first call; the constructor is public, so other instances
	 * can still be made directly.
	 */
	public static CommonUntil getInstance(){
		if(mInstance == null){
			mInstance = new CommonUntil();
		}
			
		return mInstance;
	}
	
	public LayoutInflater getLayoutInflater(Context pContext)
	{
		return (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public String convertSpaceStringToUrl(String source)
	{
		return source.replaceAll(" ", "%20");
	}
	
	/**
	 * Form-encodes the whole string as UTF-8, so a space becomes + rather than the %20 of
	 * convertSpaceStringToUrl. Returns null only if the encoding is rejected.
	 */
	public String convertEmailStringToUrl(String source)
	{
		String ret = null;
		try
		{
			ret = URLEncoder.encode(source, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void hideSoftwareInput(Context context, View v) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (imm != null)
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	public static void choosePhoto(Activity act, int request_code){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		act.startActivityForResult(Intent.createChooser(intent, "Select Picture"), request_code);	
	}
	
	/**
	 * Returns the intended photo path whenever the camera check passes, even when no activity
	 * handles the intent and nothing is launched; otherwise returns null. The file is named from
	 * the current time in milliseconds and placed under the public Pictures folder.
	 */
	public static String startCamera(Activity act, int request_code) {
		String ret = null;
		if(SystemCheckUtil.checkCamera(act)){
			Intent intent = new Intent("com.galreren.makeup.capture");
			String file_name = System.currentTimeMillis() + ".jpg";

			File store_file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!store_file.exists()) {
				store_file.mkdirs();
			}

			File photo_file = new File(store_file, file_name);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_file.getPath());
			intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			ret = photo_file.getPath();
			
			if(SystemCheckUtil.isAvailable(act, intent)){
				act.startActivityForResult(intent, request_code);
			}

		}
		
		return ret;
	}
	
	/**
	 * Asks the content resolver for the file-path column of the first row. With no resolver, or on
	 * any exception while querying, it falls back to the URI's own path, and a null URI gives
	 * null.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String ret = null;
		if(contentUri != null){
			Cursor cursor = null;
			try{
		        String[] proj = { MediaStore.Images.Media.DATA };
		        ContentResolver cr = context.getContentResolver();
		        if(cr != null){
			        cursor = cr.query(contentUri, proj, null, null, null);
			        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			        cursor.moveToFirst();
			        ret = cursor.getString(column_index);
			        cursor.close();
		        }
		        else {
		        	ret = contentUri.getPath();
		        }
			}
			catch(Exception ex){
				if(cursor != null){
					cursor.close();
				}
				ret = contentUri.getPath();
			}
		}
		
		return ret;
    }
	
	//validate mail here 
	public boolean isEmailValid(String email)
	{
		boolean ret = true;
		if(!email.equals(""))
		{
			String sRegExp = "[a-z0-9#$%&][a-z0-9#$%&'\\.\\-_]*@[^\\.\\s@][a-z0-9_\\.\\-_]*\\.[a-z]{2,4}";
			CharSequence inputStr = email;
			Pattern pattern = Pattern.compile(sRegExp, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			ret = matcher.matches();
		}
		return ret;
	}
	
	public void hideSoftKeyboard(Activity pActivity)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) pActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View viewFocus = pActivity.getCurrentFocus();
		if(viewFocus != null)
		{
			inputMethodManager.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
		}
		// Also sets the window to keep the keyboard hidden when it regains focus, not just for the
		// view that has focus now.
		pActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

    /**
     * Keeps the first endPosition-2 characters and appends three dots, so "abcdefgh" with 5 gives
     * "abc...". Strings of three characters or fewer, or an endPosition at or past the end, come
     * back unchanged.
     */
    public static String replaceEndStringByThreeDot(String oriString, int endPosition) {
        if (oriString.length() > 3 && endPosition < oriString.length()) {
            return new StringBuilder(oriString).replace(endPosition - 2, endPosition + 1, "...")
                    .delete(endPosition + 1, oriString.length()).toString();
        }
        return oriString;
    }
}
