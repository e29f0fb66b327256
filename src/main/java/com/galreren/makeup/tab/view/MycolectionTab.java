/*
 * Hosts the collection tab and runs in-app billing for it. onCreateFragment starts IabManager
 * setup with this activity as the callback. Activity results go to IabManager first, and onDestroy
 * shuts it down before the base teardown. Billing updates arrive in onUpdate, which stores the
 * flag and forwards it to the optional screen-level listener.
 */
package com.galreren.makeup.tab.view;

import android.content.Intent;
import android.util.Log;

import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.inappbinding.IabManager;
import com.galreren.makeup.inappbinding.onUpdateBuyItem;
import com.galreren.makeup.screen.MyCollectionScreen;

public class MycolectionTab extends BaseFragmentActivity implements onUpdateBuyItem {

    /**
     * Optional listener, possibly null, that receives every billing update after this activity
     * stores it.
     */
    private onUpdateBuyItem onUpdateUIBuyItem;
    /**
     * True until the first onUpdate; after that it holds the latest flag from billing.
     */
    private boolean isVisibleAdMod = true;

    public boolean isVisibleAdMod() {
        return isVisibleAdMod;
    }

    public void setVisibleAdMod(boolean isVisibleAdMod) {
        this.isVisibleAdMod = isVisibleAdMod;
    }

    public onUpdateBuyItem getOnUpdateUIBuyItem() {
        return onUpdateUIBuyItem;
    }

    public void setOnUpdateUIBuyItem(onUpdateBuyItem onUpdateUIBuyItem) {
        this.onUpdateUIBuyItem = onUpdateUIBuyItem;
    }

    @Override
    protected Class<? extends BaseScreen> getScreenContent() {

        return MyCollectionScreen.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("sasa", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Only results that IabManager reports as not handled reach the base activity.
        if (!IabManager.getInstance().onHandleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreateFragment() {
        super.onCreateFragment();
        IabManager.getInstance().startSetup(getactivity(), this);
    }

    @Override
    protected void onDestroy() {
        // Billing is shut down before the base activity tears itself down.
        IabManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onUpdate(boolean flag) {
        Log.e("onUpdate", flag + "");
        isVisibleAdMod = flag;
        if (onUpdateUIBuyItem != null) {
            onUpdateUIBuyItem.onUpdate(flag);
        }

    }
}
