/*
 * Shows the splash screen and picks the next screen. A cached successful login with a non-empty
 * token opens WebsiteActivity after SPLASH_TIME. Otherwise cached successful company details open
 * LoginActivity after the same delay. With neither, GetCompanyDetails fetches the details, and its
 * result decides the navigation. Back removes the pending navigation and cancels the fetch.
 */
package com.valnerix.student;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.student.manager.UserSessionManager;
import com.valnerix.student.model.CompanyDetailResponse;
import com.valnerix.student.model.LoginResponse;
import com.valnerix.student.util.Common;
import com.valnerix.student.util.Log;
import com.valnerix.student.util.WebService;

import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends AppCompatActivity
{
    //region * Variables *
    private static final String TAG = "Splash";
    /**
     * Delay in milliseconds before the chosen runnable runs.
     */
    private static final int SPLASH_TIME = 1500;
    
    /**
     * Handler, runnable and task are kept as fields so onBackPressed can cancel whichever one is
     * pending.
     */
    Handler moHandler = null;
    Runnable moRunnable = null;
    GetCompanyDetails moGetCompanyDetails = null;
    //endregion
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_splash);
    
        // Same secure-window and keyboard setup as LoginActivity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    
        showHome();
    }
    
      @Override
      public void onAttachedToWindow() {
    
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    
      }
    private void showHome()
    {
        moHandler = new Handler();
        
        // Also set true when cached company details are found, so it marks that a destination has
        // been chosen, not only a login.
        Boolean flgIsLoggedIn = false;
    
        // The login is checked first, so a saved session skips the login screen.
        LoginResponse loLoginResponse = AppGlobal.getLoginResponse();
        if (loLoginResponse != null)
        {
            String lsAuthToken = loLoginResponse.getAuthenticationToken();
            // Both a null and an empty token are rejected.
            if (loLoginResponse.isSuccess() && lsAuthToken != null && !lsAuthToken.equals(""))
            {
                Log.i(TAG, "lsAuthToken present");
                flgIsLoggedIn = true;
                moRunnable = new Runnable()
                {
                    public void run()
                    {
                        // Finishing first keeps the splash screen off the back stack.
                        finish();
                        startActivity(new Intent(SplashActivity.this, WebsiteActivity.class));
                    }
                };
            }
        }
        Log.i(TAG, "flgIsLoggedIn: " + flgIsLoggedIn);
        if (!flgIsLoggedIn)
        {
            // Reached only without a usable cached login.
            CompanyDetailResponse loCompanyDetailResponse = AppGlobal.getCompanyDetailResponse();
            if (loCompanyDetailResponse != null && loCompanyDetailResponse.isSuccess())
            {
                flgIsLoggedIn = true;
                moRunnable = new Runnable()
                {
                    public void run()
                    {
                        finish();
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                };
            }
            if (!flgIsLoggedIn)
            {
                // In this path navigation happens in onPostExecute once the request ends, not
                // after the splash delay.
                moGetCompanyDetails = new GetCompanyDetails();
                moGetCompanyDetails.execute();
            }
        }
        // Starts the SPLASH_TIME countdown for whichever runnable was chosen above.
        moHandler.postDelayed(moRunnable, SPLASH_TIME);
    }
    @Override
    public void onBackPressed() {
        // Removes the pending navigation, and cancels a company detail request still running, so
        // leaving the splash screen does not reopen the next screen.
        if (moHandler != null)
            moHandler.removeCallbacks(moRunnable);
        if (moGetCompanyDetails != null)
            moGetCompanyDetails.cancel(true);
        
        super.onBackPressed();
    }
    //region * Get Comany Details Service *
    public class GetCompanyDetails extends AsyncTask<String, String, CompanyDetailResponse>
    {
        @Override
        protected void onPreExecute()
        {
        }
        
        @Override
        protected CompanyDetailResponse doInBackground(String... params)
        {
            WebService loWebService = new WebService();
            WebService.Request loRequest = loWebService.new Request();
            // Same fixed company code that LoginActivity sends.
            loRequest.KeyValuePairs.add(new BasicNameValuePair("_strCompanyCode", "SCCOM10567"));
            // Blocking call on the worker thread; its result reaches onPostExecute on the UI
            // thread.
            return new UserSessionManager().getCompanyDetails(SplashActivity.this, loRequest);
        }
        
        @Override
        protected void onPostExecute(CompanyDetailResponse loCompDetResponse)
        {
            // Calls the platform Log directly, not the app's own Log class that the rest of this
            // code uses.
            android.util.Log.i(TAG,"Login Response Code: "+loCompDetResponse.getResponseCode());
            
            // Same code meanings as in LoginActivity: 1 checks isSuccess, 2 is an invalid response
            // and 0 a network error.
            if(loCompDetResponse.getResponseCode()==1)
            {
                if (loCompDetResponse.isSuccess())
                {
                    // Saved so LoginActivity can read it to label its menu button.
                    AppGlobal.setCompanyDetailResponse(loCompDetResponse);
                    finish();
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setMessage(loCompDetResponse.getMessage());
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Only closes the dialog: the splash screen stays, with no retry and
                            // no navigation.
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
            else if(loCompDetResponse.getResponseCode()==2)
            {
                Common.showInvalidResponseError(SplashActivity.this, R.string.error_invalid_company_detail_response,false);
            }
            else if(loCompDetResponse.getResponseCode()==0)
            {
                Common.showNetworkError(SplashActivity.this,false);
            }
        }
    }
    //endregion
}
