/*
 * Shows the login form and, on start, asks for camera and storage permissions and then phone
 * state. It labels a menu button from cached company details and fetches a Firebase notification
 * token in the background. On submit it checks that both fields are non-empty, then LoginAsync
 * sends the company code, credentials, device ID, device type and token through
 * UserSessionManager.doLogin off the UI thread. A successful reply is stored in AppGlobal and
 * opens WebsiteActivity, and other replies show a dialog. The token field is still null if login
 * runs before the Firebase callback has fired.
 */
package com.valnerix.student;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.valnerix.student.manager.UserSessionManager;
import com.valnerix.student.model.CompanyDetailResponse;
import com.valnerix.student.model.LoginResponse;
import com.valnerix.student.util.Common;
import com.valnerix.student.util.Log;
import com.valnerix.student.util.WebService;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks{
    private static final String TAG = "LoginActivity";
    private static final int RC_CAMERA_STORAGE = 102;
    private static final int RC_PHONE_STATE = 103;

    private EditText moEtEmail;
    private EditText moEtPassword;
    /**
     * Written by the Firebase callback in initializeComponents; sent in the login request as it
     * stands, null included.
     */
    private String msNotificationToken;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Keeps the keyboard closed on open and pans the window instead of resizing it when the
        // keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initializeComponents();
        FirebaseApp.initializeApp(LoginActivity.this);
       
        // Starts a chain: the camera/storage result, granted or denied, or finding them already
        // granted, always leads on to the phone-state request.
        checkStorageCameraPermission();
    }

    /**
     * EasyPermissions calls this again once the permission is granted; hasPermissions is then
     * true, so the chain ends here without a new request.
     */
    @AfterPermissionGranted(RC_PHONE_STATE)
    private void checkPhoneStatePermission() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.request_location_permission), RC_PHONE_STATE, perms);
        }
    }

    /**
     * Called again by EasyPermissions after both permissions are granted, which then takes the
     * else branch on to the phone-state step.
     */
    @AfterPermissionGranted(RC_CAMERA_STORAGE)
    private void checkStorageCameraPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.request_read_write_permission), RC_CAMERA_STORAGE, perms);
        }
        else {
            // Both permissions already held, so the chain moves straight to the phone-state step.
            checkPhoneStatePermission();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        Log.i(TAG, "onPermissionsGranted");
        // Only the camera/storage result moves the chain on; granting phone state ends it.
        if (requestCode == RC_CAMERA_STORAGE) {
            checkPhoneStatePermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i(TAG, "onPermissionsDenied");
        // A camera/storage denial does not stop the chain, so phone state is still requested.
        if (requestCode == RC_CAMERA_STORAGE) {
           checkPhoneStatePermission();
        }
        else if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 999 is separate from both EasyPermissions codes; if the first result is granted,
        // the device IMEI is read through Common.
        if(requestCode == 999){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Common.getDeviceIMEI(this);
            }
        }
        // Hands every result to EasyPermissions, which calls onPermissionsGranted/Denied and the
        // matching annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    
      @Override
      public void onAttachedToWindow() {
    
        super.onAttachedToWindow();
        // Sets a 32-bit RGBA pixel format for the window once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    
      }
      public void initializeComponents()
    {
        moEtEmail = findViewById(R.id.etEmail);
        moEtPassword = findViewById(R.id.etPassword);
    
        // Comes from AppGlobal, either restored at start or set by SplashActivity; without a
        // successful response the button keeps its layout text and gets no click listener.
        final CompanyDetailResponse loCompanyDetailResponse = AppGlobal.getCompanyDetailResponse();
        if (loCompanyDetailResponse != null && loCompanyDetailResponse.isSuccess()) {
            Button oMenu = findViewById(R.id.btnMenu);
            oMenu.setText(loCompanyDetailResponse.getLinkName());
            oMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing first removes login from the back stack; the action string and URL
                    // extra set this launch apart from the plain launch after login.
                    finish();
                    Intent loMenu = new Intent(LoginActivity.this, WebsiteActivity.class);
                    loMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loMenu.setAction(getString(R.string.action_menu_item));
                    loMenu.putExtra("URL", loCompanyDetailResponse.getLinkURL());
                    startActivity(loMenu);
                }
            });
        }
    
    
        // Generate Notification Registration ID
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task)
                    {
                        // On failure the token stays null and a later login request sends it as
                        // null.
                        if (!task.isSuccessful())
                        {
                            Log.logException(TAG, task.getException());
                            return;
                        }
                    
                        msNotificationToken = task.getResult().getToken();
                        Log.i(TAG, "Notification Token received");
                    }
                });
    }
    //region Verify Form
    public boolean validateLogin()
    {
        // Both fields are checked even when the first fails, so both errors show at once.
        boolean flgIsValid = true;
    
        // Checks raw length, so text of only spaces passes here and is then trimmed to empty in
        // onPreExecute.
        if (moEtEmail.getText().length() == 0)
        {
            moEtEmail.setError(getString(R.string.required_username));
        
            flgIsValid = false;
        }
    
        if (moEtPassword.getText().length() == 0)
        {
            moEtPassword.setError(getString(R.string.required_password));
        
            flgIsValid = false;
        }
        return flgIsValid;
    }
    //endregion
    public void btnLogin_Click(View view)
    {
        // Each valid tap starts a new task instance, since an AsyncTask can run only once.
        if (validateLogin())
        {
            new LoginAsync().execute();
        }
    }
    public void tvForgetPassword_Click(View view)
    {
        // The login screen is not finished here, so Back from the website screen returns to it.
        Intent loHome = new Intent(LoginActivity.this, WebsiteActivity.class);
        loHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loHome.setAction(getString(R.string.action_forgot_password));
        startActivity(loHome);
    }
    
    //region * Login Service *
    public class LoginAsync extends AsyncTask<String, String, LoginResponse>
    {
    
        /**
         * Built when the task object is created on the UI thread, because the dialog must be
         * created there.
         */
        ProgressDialog moProgress = new ProgressDialog(LoginActivity.this);
        
        String msEmail;
        String msPassword;
        
        @Override
        protected void onPreExecute()
        {
            // Views are read here on the UI thread, because doInBackground runs on a worker thread
            // and must not touch them.
            msEmail = moEtEmail.getText().toString().trim();
            msPassword = moEtPassword.getText().toString().trim();
            
            moProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            moProgress.setMessage(getString(R.string.loading_login));
            // Back and outside taps cannot close the dialog; the Cancel button is the only way
            // out.
            moProgress.setCancelable(false);
            
            moProgress.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // cancel(true) interrupts the worker and stops AsyncTask from calling
                    // onPostExecute, so no navigation or error dialog follows.
                    LoginAsync.this.cancel(true);
                }
            });
            
            moProgress.show();
        }
        
        @Override
        protected LoginResponse doInBackground(String... params)
        {
            WebService loWebService = new WebService();
            WebService.Request loRequest = loWebService.new Request();
            // Fixed company code, the same one SplashActivity sends.
            loRequest.KeyValuePairs.add(new BasicNameValuePair("_strCompanyCode", "SCCOM10567"));
            loRequest.KeyValuePairs.add(new BasicNameValuePair("_strUserName", msEmail));
            loRequest.KeyValuePairs.add(new BasicNameValuePair("_strPassword", msPassword));
            loRequest.KeyValuePairs.add(new BasicNameValuePair("_strDeviceID", Common.getDeviceIMEI(LoginActivity.this)));
            // Device type is sent as the string "1".
            loRequest.KeyValuePairs.add(new BasicNameValuePair("_intDeviceType", String.valueOf(1)));
            loRequest.KeyValuePairs.add(new BasicNameValuePair("_strNotificationToken", msNotificationToken));
            // Runs the request on the worker thread; its result is passed to onPostExecute on the
            // UI thread.
            return new UserSessionManager().doLogin(LoginActivity.this, loRequest);
        }
        
        @Override
        protected void onPostExecute(LoginResponse loLoginResponse)
        {
            moProgress.dismiss();
            Log.i(TAG, "Login Response Code: " + loLoginResponse.getResponseCode());
            
            // Code 1 goes on to isSuccess, 2 shows an invalid-response error and 0 a network
            // error; any other code only closes the progress dialog.
            if (loLoginResponse.getResponseCode() == 1)
            {
                if (loLoginResponse.isSuccess())
                {
                    // Kept in memory through AppGlobal, and login is finished so Back from
                    // WebsiteActivity does not return here.
                    AppGlobal.setLoginResponse(loLoginResponse);
                    finish();
                    startActivity(new Intent(LoginActivity.this, WebsiteActivity.class));
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(loLoginResponse.getMessage());
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Both fields are cleared after a rejected login, so the user must
                            // enter the credentials again.
                            moEtEmail.setText("");
                            moEtPassword.setText("");
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
            else if (loLoginResponse.getResponseCode() == 2)
            {
                Common.showInvalidResponseError(LoginActivity.this, R.string.error_invalid_response, false);
            }
            else if (loLoginResponse.getResponseCode() == 0)
            {
                Common.showNetworkError(LoginActivity.this, false);
            }
        }
    }
    //endregion

}
