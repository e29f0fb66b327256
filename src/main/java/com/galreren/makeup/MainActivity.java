package com.galreren.makeup;

import android.util.Log;
import android.view.MotionEvent;

import com.altelio.R;
import com.galreren.makeup.activity.baseactivity.BaseActivity;
import com.galreren.makeup.config.buildmode.BuildMode;
import com.galreren.makeup.config.buildmode.DebugMode;
import com.galreren.makeup.util.SystemCheckUtil;

/**
 * Keeps the most recent instance in a static field; it is set in onCreateTab rather than onCreate,
 * so getInstance returns null until that callback runs, and dropped again in onDestroyTab.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    private static MainActivity mInstance;

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override // com.galreren.makeup.activity.baseactivity.BaseActivity
    protected int getLayoutContent() {
        return R.layout.activity_main;
    }

    @Override // com.galreren.makeup.activity.baseactivity.BaseActivity
    protected BuildMode getBuildMode() {
        return new DebugMode();
    }

    @Override // com.galreren.makeup.activity.baseactivity.BaseActivity
    protected void onCreateTab() {
        Log.d(TAG, "onCreateTab");
        mInstance = this;
    }

    @Override // android.app.Activity
    public boolean onTouchEvent(MotionEvent event) {
        SystemCheckUtil.hideSoftKeyboard(this);
        return false;
    }

    @Override // com.galreren.makeup.activity.baseactivity.BaseActivity
    protected void onDestroyTab() {
        super.onDestroyTab();
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
