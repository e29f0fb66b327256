/*
 * Lazily creates one shared instance that writes sign-up details into the default
 * SharedPreferences. destroySharePreferenceManager clears the static reference, so the next
 * getInstance builds a new object. WishlistBitmapDrawer reads the "userid" and "username" keys
 * written here.
 */
package com.galreren.makeup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galreren.makeup.model.SignUpDataModel;

public class SharePreferenceManager {

    private static SharePreferenceManager INSTANCE = null;
    private SharedPreferences preferences;

    public static SharePreferenceManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SharePreferenceManager();
        }
        return INSTANCE;
    }

    public void destroySharePreferenceManager() {
        INSTANCE = null;
    }

    public void saveInforToSharepre(Context context, SignUpDataModel inforModel, boolean isLoginFacebook) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // commit writes synchronously and overwrites any earlier values stored under the same
        // keys.
        preferences.edit().putString("username", inforModel.username).putBoolean("facebook_login", isLoginFacebook)
                .putString("useremail", inforModel.email).putString("date", inforModel.dateofbirth)
                .putString("userid", inforModel.id).commit();
    }
}
