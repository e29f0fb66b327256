/*
 * Hosts ShareLookScreen as its content through BaseFragmentActivity's getScreenContent hook.
 */
package com.galreren.makeup.activity;

import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.screen.ShareLookScreen;

/**
 * This activity shows the share look screen
 * 
 */
public class ShareLookActivity extends BaseFragmentActivity {
	@Override
	protected Class<? extends BaseScreen> getScreenContent() {
		return ShareLookScreen.class;
	}
}
