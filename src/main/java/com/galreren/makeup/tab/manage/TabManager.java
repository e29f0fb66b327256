/*
 * Builds the main screen's three tabs and switches between them through one shared instance.
 * registerTabHost must be called first. It stores the host and the indicator layout, adds the
 * Look, Collection and Wishlist tabs, selects Collection and installs the change listener. Every
 * other method reads mTabHost, so calling one before registration or after destroy fails. Tab
 * names map to positions through mTabNames, which keeps the order in which tabs were added and so
 * matches the index the TabHost uses.
 */
package com.galreren.makeup.tab.manage;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.config.log.DebugLog;
import com.galreren.makeup.screen.AboutMCCScreen;
import com.galreren.makeup.screen.AccountSettingScreen;
import com.galreren.makeup.screen.LookScreen;
import com.galreren.makeup.screen.MyCollectionScreen;
import com.galreren.makeup.screen.WishListScreen;
import com.galreren.makeup.tab.view.LookTab;
import com.galreren.makeup.tab.view.MycolectionTab;
import com.galreren.makeup.tab.view.WishListTab;

import java.util.ArrayList;
import java.util.List;

public class TabManager implements TabDefine {

    private static final String LOG_TAG = TabManager.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call, with no locking; destroy clears it so the next
     * call builds a fresh manager.
     */
    private static TabManager mInstance;
    /**
     * Names in the order they were added, so a name's list index is its tab index in the host;
     * destroy sets this to null.
     */
    private List<String> mTabNames = new ArrayList<String>();

    private TabHost.OnTabChangeListener mOnTabChangeListener;

    private TabHost mTabHost;

    /**
     * Layout resource inflated for every tab indicator; it must contain an ImageView with id icon,
     * which addTab fills.
     */
    private int mTabIndicatorId;

    private TabManager() {
    }

    public static TabManager getInstance() {
        if (mInstance == null) {
            mInstance = new TabManager();
        }

        return mInstance;
    }

    /**
     * Calling this again on the same instance keeps the old names, so addTab logs each tab as
     * already existing and adds nothing to the new host.
     */
    public void registerTabHost(TabHost pTabHost, int pTabIndicatorId) {
        mTabHost = pTabHost;
        mTabIndicatorId = pTabIndicatorId;

        initTab();

    }

    public void setTabWidgetVisible(int pVisibility) {
        getTabWidget().setVisibility(pVisibility);
    }

    private ViewGroup getTabWidget() {
        return mTabHost.getTabWidget();
    }

    /**
     * An unknown name gives index -1, which is passed to the host unchanged.
     */
    public void setCurrentTab(String pTabName) {
        int index = getTabIndexByName(pTabName);
        mTabHost.setCurrentTab(index);
    }

    /**
     * Passing null only clears the stored field; the listener already on the host stays attached.
     */
    public void registerTabChangeListener(TabHost.OnTabChangeListener pTabChangeListener) {
        mOnTabChangeListener = pTabChangeListener;
        if (mOnTabChangeListener != null) {
            mTabHost.setOnTabChangedListener(mOnTabChangeListener);
        }
    }

    /**
     * Tabs must be added before setCurrentTab, because the index comes from mTabNames. The
     * listener is installed after Collection is selected, so that first selection runs none of the
     * screen switching below.
     */
    private void initTab() {
        addTab(TAB_LOOK, R.drawable.look_selector, LookTab.class);
        addTab(TAB_COLLECTION, R.drawable.colection_selector, MycolectionTab.class);
        addTab(TAB_WISHLISH, R.drawable.wishlist_selector, WishListTab.class);

        setCurrentTab(TAB_COLLECTION);

        registerTabChangeListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Casts the local activity manager's current activity; every tab content added
                // here extends BaseFragmentActivity.
                BaseFragmentActivity atv = (BaseFragmentActivity) MainActivity.getInstance()
                        .getLocalActivityManager().getCurrentActivity();
                // Flag kept in default shared preferences; it is only read and reset here.
                boolean ischangeProduct = PreferenceManager.getDefaultSharedPreferences(atv)
                        .getBoolean("changgeproduct", false);
                BaseScreen currentScreen = atv.getcurrnetScreen();
                if (tabId.equals(TabDefine.TAB_LOOK)) {
                    // The Look tab switches to LookScreen when it is coming from the
                    // account-setting or about screen, or whenever the flag is set. The flag
                    // becomes the reload extra and is then reset. For example, with the flag true
                    // and LookScreen already showing, it still switches with reload=true and
                    // stores false, so the next selection does not reload.
                    if (currentScreen instanceof AccountSettingScreen
                            || currentScreen instanceof AboutMCCScreen || ischangeProduct) {
                        // After a product changed elsewhere the looks are loaded again.
                        Bundle reload = new Bundle();
                        reload.putBoolean("reload", ischangeProduct);
                        atv.getcurrnetScreen().switchScreen(LookScreen.class, reload);
                        PreferenceManager.getDefaultSharedPreferences(atv).edit()
                                .putBoolean("changgeproduct", false).commit();
                    }
                } else if (tabId.equals(TabDefine.TAB_COLLECTION)) {
                    // Collection and Wishlist only leave the account-setting or about screen. They
                    // never read or reset the flag, so it stays set until Look is chosen.
                    if (currentScreen instanceof AccountSettingScreen
                            || currentScreen instanceof AboutMCCScreen) {
                        atv.getcurrnetScreen().switchScreen(MyCollectionScreen.class);
                    }
                } else {
                    if (currentScreen instanceof AccountSettingScreen
                            || currentScreen instanceof AboutMCCScreen) {
                        atv.getcurrnetScreen().switchScreen(WishListScreen.class);
                    }
                }

            }
        });
    }

    public void setTabVisible(String pTabName, int pVisibility) {
        setTabVisible(new String[] {
                pTabName
        }, pVisibility);
    }

    /**
     * Changes only the indicator view in the tab widget, not the tab's content.
     */
    public void setTabVisible(String[] pTabNames, int pVisibility) {
        for (int i = 0; i < pTabNames.length; i++) {
            int index = getTabIndexByName(pTabNames[i]);

            getTabView(index).setVisibility(pVisibility);
        }
    }

    private void setTabEnable(String pTabName, boolean pIsEnable) {
        setTabEnable(new String[] {
                pTabName
        }, pIsEnable);
    }

    private void setTabEnable(String[] pTabNames, boolean pIsEnable) {
        for (int i = 0; i < pTabNames.length; i++) {
            int index = getTabIndexByName(pTabNames[i]);

            getTabView(index).setEnabled(pIsEnable);
        }
    }

    /**
     * A duplicate name is logged and ignored, so each name appears once in mTabNames and in the
     * host.
     */
    public void addTab(String pTabName, int pIconDrableId, Class<?> pClass) {
        if (getTabIndexByName(pTabName) != -1) {
            DebugLog.e(LOG_TAG, pTabName + " is really exist");
            return;
        }

        // The tab widget is passed only for layout parameters, with attach false; the host
        // attaches the indicator itself when the spec is added.
        View tabIndicator = LayoutInflater.from(
                MainActivity.getInstance().getApplicationContext()).inflate(mTabIndicatorId,
                mTabHost.getTabWidget(), false);

        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);

        icon.setImageResource(pIconDrableId);

        // The content is an activity started inside the tab from this intent.
        Intent intent = new Intent(MainActivity.getInstance().getApplicationContext(), pClass);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(pTabName);

        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(intent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.addTab(tabSpec);

        // The name is recorded only after the host has added the tab, which keeps list indices
        // equal to host indices.
        mTabNames.add(pTabName);
    }

    private int getTabIndexByName(String pTabName) {
        return mTabNames.indexOf(pTabName);
    }

    private View getTabView(int pIndex) {
        return mTabHost.getTabWidget().getChildTabViewAt(pIndex);
    }

    /**
     * Returns 0 until the widget has been laid out.
     */
    public int getTabHeight() {
        return mTabHost.getTabWidget().getHeight();
    }

    /**
     * The listener stays on the host. After this call, getInstance returns a new manager that
     * needs registerTabHost again.
     */
    public void destroy() {
        mTabNames = null;
        mTabHost = null;
        mOnTabChangeListener = null;
        mInstance = null;
    }
}
