/*
 * Saves and reads two raw reply strings, the login reply and the company detail reply, in the
 * app's default shared preferences under the fixed keys LoginResponse and CompanyDetail. Each
 * instance opens the preferences through the application context, so instances built from an
 * activity or from the application reach the same store. Writes go through commit, which writes to
 * disk before returning.
 */
package com.valnerix.student.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceManager {
    private static final String TAG = "SharedPreferenceManager";

    private Context moContext;
    private SharedPreferences moSharedPreferences = null;

    public SharedPreferenceManager(Context moContext) {
        this.moContext = moContext;
        // The application context is used so the store is the same whichever context the caller
        // passes in.
        this.moSharedPreferences = PreferenceManager.getDefaultSharedPreferences(moContext.getApplicationContext());
    }

    public void saveLoginResponse(String sLoginResponse) {
        if (this.moSharedPreferences != null) {
            SharedPreferences.Editor editor = this.moSharedPreferences.edit();
            editor.putString("LoginResponse", sLoginResponse);
            // commit finishes the write before returning, so a read made right after this call
            // sees the new value.
            editor.commit();
        }
    }

    public void clearLoginResponse() {
        if (this.moSharedPreferences != null) {
            SharedPreferences.Editor editor = this.moSharedPreferences.edit();
            editor.remove("LoginResponse");
            editor.commit();
        }
    }

    public String getLoginResponse() {
        if (this.moSharedPreferences != null) {
            // Returns an empty string when nothing was saved or after clearLoginResponse; null
            // comes back only if no preferences object is held.
            return this.moSharedPreferences.getString("LoginResponse", "");
        } else {
            return null;
        }
    }

    public void saveCompanyDetailResponse(String sData) {
        if (this.moSharedPreferences != null) {
            SharedPreferences.Editor editor = this.moSharedPreferences.edit();
            editor.putString("CompanyDetail", sData);
            editor.commit();
        }
    }

    public String getCompanyDetailResponse() {
        if (this.moSharedPreferences != null) {
            // An empty string means no company detail reply has been saved yet.
            return this.moSharedPreferences.getString("CompanyDetail", "");
        } else {
            return null;
        }
    }
}
