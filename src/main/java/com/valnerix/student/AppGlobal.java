/*
 * Holds process-wide state for the app: the application context and the last login and
 * company-detail responses, all in static fields that every activity reads and writes. On process
 * start it installs a default uncaught-exception handler and initializes Firebase. It then
 * restores both responses from strings saved through SharedPreferenceManager, parsed by
 * UserSessionManager, so SplashActivity can pick a screen without a network call. The setters only
 * assign the static fields.
 */
package com.valnerix.student;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.valnerix.student.manager.SharedPreferenceManager;
import com.valnerix.student.manager.UserSessionManager;
import com.valnerix.student.model.CompanyDetailResponse;
import com.valnerix.student.model.LoginResponse;
import com.valnerix.student.util.AppUncaughtExceptionHandler;
import com.valnerix.student.util.Log;

public class AppGlobal extends Application {

    public static final String TAG = "AppGlobal";
    /**
     * Assigned in onCreate, so it is null for any static access that runs before the Application
     * is created.
     */
    public static Context moContext;

    /**
     * Live only in process memory and shared by all activities; null until restored at start or
     * set after a successful request.
     */
    private static LoginResponse moLoginResponse;
    private static CompanyDetailResponse moCompanyDetailResponse;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the Firebase initialization below, which reads it back through
        // getContext.
        moContext = getApplicationContext();
        Log.i(TAG, "Application started.");
        setExceptionLogger();

        FirebaseApp.initializeApp(AppGlobal.getContext());
    
        String lsLoginResponse = new SharedPreferenceManager(this).getLoginResponse();
        // A null or empty stored string leaves the field null, which SplashActivity treats as not
        // logged in.
        if (lsLoginResponse != null && lsLoginResponse.length() > 0)
        {
            LoginResponse loLoginResponse = new UserSessionManager().parseLoginResponse(lsLoginResponse);
            setLoginResponse(loLoginResponse);
        }
    
        String lsCompanyDetailResponse = new SharedPreferenceManager(this).getCompanyDetailResponse();
        if (lsCompanyDetailResponse != null && lsCompanyDetailResponse.length() > 0)
        {
            CompanyDetailResponse loCompanyDetailResponse = new UserSessionManager().parseCompanyDetailsResponse(lsCompanyDetailResponse);
            setCompanyDetailResponse(loCompanyDetailResponse);
        }

    }
    public static Context getContext(){
        return moContext;
    }
    
    public void setExceptionLogger(){
        // Replaces the process default, so it covers every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler());
    }

    /**
     * Get/Set Response object of login
     */

    public static LoginResponse getLoginResponse() {
        return moLoginResponse;
    }

    public static void setLoginResponse(LoginResponse loLoginResponse) {
        AppGlobal.moLoginResponse = loLoginResponse;
    }

    /**
     * Get/Set Response object of Get Company Details
     **/
    public static CompanyDetailResponse getCompanyDetailResponse() {
        return moCompanyDetailResponse;
    }

    public static void setCompanyDetailResponse(CompanyDetailResponse loCompanyDetailResponse) {
        AppGlobal.moCompanyDetailResponse = loCompanyDetailResponse;
    }

}
