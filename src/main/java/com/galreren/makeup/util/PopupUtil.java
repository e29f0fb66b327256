/*
 * Builds and shows popup windows that drop down below an anchor view, through one shared instance
 * created by getInstance. Each view method replaces mPopup with a new window, so dismisPopup and
 * SetonDismissListener act only on the most recently shown popup. SetonDismissListener
 * dereferences mPopup, so it must be called after a view method. The search variants use a
 * bordered background and let the soft keyboard open over the popup.
 */
package com.galreren.makeup.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.altelio.R;

public class PopupUtil {
    /**
     * Created once; it keeps the Context passed on the first getInstance call, and contexts passed
     * later are ignored.
     */
    private static PopupUtil INSTANCE;
    private Context mContext;
    private PopupWindow mPopup;
    private PopupWindow.OnDismissListener onDismissListener;
    public PopupWindow.OnDismissListener getmListener() {
        return onDismissListener;
    }

    /**
     * The listener goes only to the current window. The view methods never reapply it, so a popup
     * created afterwards has no listener. It throws NullPointerException if no popup has been
     * created yet.
     */
    public void SetonDismissListener(PopupWindow.OnDismissListener mListener) {
        this.onDismissListener = mListener;
        mPopup.setOnDismissListener(mListener);
    }

    public PopupUtil(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept for every later caller.
     */
    public static PopupUtil getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PopupUtil(context);
        }
        return INSTANCE;
    }

    public void viewPopup(View view, View anchor, View parent) {
        mPopup = new PopupWindow(mContext);
        mPopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_bg));
        mPopup.setContentView(view);
        mPopup.setWidth(LayoutParams.MATCH_PARENT);
        mPopup.setHeight(LayoutParams.WRAP_CONTENT);
        mPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopup.setTouchable(true);
        mPopup.setFocusable(true);
        // With a background drawable set, focusable plus outside-touchable lets a touch outside
        // the popup or the back key dismiss it.
        mPopup.setOutsideTouchable(true);
        mPopup.showAsDropDown(anchor);
    }
    public void viewPopupSearch(View view, View anchor) {
    	{
    		mPopup = new PopupWindow(mContext);
    		mPopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_border));
    		mPopup.setContentView(view);
    		// Pans the window instead of resizing it when the keyboard appears, and
    		// INPUT_METHOD_NEEDED lets an edit field in the content bring up the keyboard.
    		mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    		mPopup.setWidth(LayoutParams.MATCH_PARENT);
    		mPopup.setHeight(LayoutParams.WRAP_CONTENT);
    		mPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		mPopup.setTouchable(true);
    		mPopup.setFocusable(true);
            mPopup.setOutsideTouchable(true);
    		mPopup.showAsDropDown(anchor);
    	}
    }
    /**
     * Builds exactly the same window as viewPopupSearch.
     */
    public void viewPopupSearchNC(View view, View anchor) {
    	{
    		mPopup = new PopupWindow(mContext);
    		mPopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_border));
    		mPopup.setContentView(view);
    		mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    		mPopup.setWidth(LayoutParams.MATCH_PARENT);
    		mPopup.setHeight(LayoutParams.WRAP_CONTENT);
    		mPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		mPopup.setTouchable(true);
    		mPopup.setFocusable(true);
            mPopup.setOutsideTouchable(true);
    		mPopup.showAsDropDown(anchor);
    	}
    }
    /**
     * Does nothing when no popup exists or it is already hidden. mPopup is kept afterwards, so the
     * listener setter still reaches it.
     */
    public void dismisPopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
}
