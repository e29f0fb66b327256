/*
 * Content activity for the Look tab; it gives LookScreen to the base activity as its screen.
 */
package com.galreren.makeup.tab.view;

import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.screen.LookScreen;

public class LookTab extends BaseFragmentActivity {

    @Override
    protected Class<? extends BaseScreen> getScreenContent() {
        return LookScreen.class;
    }

}
