/*
 * Calls the login, notification-token and company-detail web services and turns each JSON reply
 * into a response object. Each request method stores the caller's context in moContext, checks the
 * connection, calls Common.callWebservice with the service method name, and hands the reply string
 * to the matching parse method. The login and company-detail replies are written to
 * SharedPreferenceManager twice: once raw before parsing, and again by the parse method when
 * parsing succeeds. The parse methods are public and can be called on their own; they then save
 * through whatever context the instance holds.
 */
package com.valnerix.student.manager;

import android.content.Context;
import android.util.Log;

import com.valnerix.student.AppGlobal;
import com.valnerix.student.model.CompanyDetailResponse;
import com.valnerix.student.model.LoginResponse;
import com.valnerix.student.model.UpdateTokenResponse;
import com.valnerix.student.util.Common;
import com.valnerix.student.util.WebService;

import org.json.JSONObject;

// Response codes: 0 = no internet connection, 1 = success, 2 = parse failure
public class UserSessionManager {

    public static final String TAG = "LoginManager";

    /**
     * Context the parse methods save through; every request method replaces it with its own
     * argument before parsing.
     */
    private Context moContext;

    public UserSessionManager() {
        // AppGlobal parses saved responses without a call that sets the context first.
        this.moContext = AppGlobal.getContext();
    }

    public LoginResponse doLogin(Context moContext, WebService.Request request) {

        // Must be set before parsing, since parseLoginResponse saves through this field and not
        // through the argument.
        this.moContext = moContext;

        LoginResponse loginResponse = new LoginResponse();
        if (Common.isInternetAvailable(moContext)) {


            String jsonResponseString = Common.callWebservice("CustomizedAppStudentLogin", request, 2);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(moContext);
            // The raw reply is saved before parsing, so the stored string may be one that
            // parseLoginResponse later rejects with code 2.
            sharedPreferenceManager.saveLoginResponse(jsonResponseString);
            loginResponse = parseLoginResponse(jsonResponseString);

        } else {
            // With no connection the other fields keep their defaults: success false, EntityId 0
            // and the strings null.
            loginResponse.setResponseCode(0);
        }
        return loginResponse;
    }

    public LoginResponse parseLoginResponse(String sResponse) {
        LoginResponse login = new LoginResponse();
        try {

            Log.i(TAG, "Response received");

            // Empty or non-JSON text throws here and ends in code 2; missing keys do not throw,
            // because the opt methods give false, 0 or an empty string.
            JSONObject o = new JSONObject(sResponse);
            login.setSuccess(o.optBoolean("IsSuccess"));
            login.setEntityId(o.optInt("EntityId"));
            login.setEntityType(o.optString("EntityType"));
            login.setMessage(o.optString("Message"));
            login.setAuthenticationToken(o.optString("AuthenticationToken"));

            login.setLiveClassDomainName(o.optString("LiveClassDomainName"));

            // Code 1 only means the reply parsed; whether login was accepted is in isSuccess.
            login.setResponseCode(1);
            //Save Login Response in SharedPrefrence
            SharedPreferenceManager manager = new SharedPreferenceManager(moContext);
            // Writes the same string doLogin already stored; when this method is called directly,
            // this is the only save.
            manager.saveLoginResponse(sResponse);
        } catch (Exception e) {
            login.setResponseCode(2);
            com.valnerix.student.util.Log.logException(e);
        }

        return login;
    }

    //*****************************************************************
    //Update Token
    //*****************************************************************

    public UpdateTokenResponse updateNotificationToken(Context moContext, WebService.Request request) {

        this.moContext = moContext;

        UpdateTokenResponse updateTokenResponse = new UpdateTokenResponse();
        if (Common.isInternetAvailable(moContext)) {


            String jsonResponseString = Common.callWebservice("UpdateNotificationToken_V1", request, 2);
            // Unlike the login and company-detail replies, the token reply is never stored in
            // preferences.
            updateTokenResponse = parseTokenUpdateResponse(jsonResponseString);

        } else {
            updateTokenResponse.setResponseCode(0);
        }
        return updateTokenResponse;
    }

    public UpdateTokenResponse parseTokenUpdateResponse(String sResponse) {
        UpdateTokenResponse updateTokenResponse = new UpdateTokenResponse();
        try {

            Log.i(TAG, "Response: " + sResponse);

            JSONObject o = new JSONObject(sResponse);
            updateTokenResponse.setSuccess(o.optBoolean("IsSuccess"));

            updateTokenResponse.setMessage(o.optString("Message"));

            // Set only after every field was read, so a parse error leaves code 2 and never 1.
            updateTokenResponse.setResponseCode(1);

        } catch (Exception e) {
            updateTokenResponse.setResponseCode(2);
            com.valnerix.student.util.Log.logException(e);
        }

        return updateTokenResponse;
    }

    //*****************************************************************
    //Company Details
    //*****************************************************************

    public CompanyDetailResponse getCompanyDetails(Context moContext, WebService.Request request) {

        // Set first so that parseCompanyDetailsResponse saves through the caller's context.
        this.moContext = moContext;

        CompanyDetailResponse companyDetailResponse = new CompanyDetailResponse();
        if (Common.isInternetAvailable(moContext)) {


            String jsonResponseString = Common.callWebservice("CompanyDetail", request, 2);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(moContext);
            // Stored raw before parsing, so even a reply that fails to parse is kept.
            sharedPreferenceManager.saveCompanyDetailResponse(jsonResponseString);
            companyDetailResponse = parseCompanyDetailsResponse(jsonResponseString);

        } else {
            companyDetailResponse.setResponseCode(0);
        }
        return companyDetailResponse;
    }

    /**
     * Saves through moContext: the caller's, or the app's when no call has set one.
     */
    public CompanyDetailResponse parseCompanyDetailsResponse(String sResponse) {
        CompanyDetailResponse companyDetail = new CompanyDetailResponse();
        try {

            Log.i(TAG, "Response: " + sResponse);

            JSONObject o = new JSONObject(sResponse);
            companyDetail.setSuccess(o.optBoolean("IsSuccess"));
            companyDetail.setLinkName(o.optString("LinkName"));
            companyDetail.setLinkURL(o.optString("LinkURL"));
            companyDetail.setMessage(o.optString("Message"));

            // Code 1 reports a parsed reply, not a successful one; isSuccess carries the service's
            // own result.
            companyDetail.setResponseCode(1);

            //Save Company Detail Response in SharedPrefrence
            SharedPreferenceManager manager = new SharedPreferenceManager(moContext);
            manager.saveCompanyDetailResponse(sResponse);
        } catch (Exception e) {
            companyDetail.setResponseCode(2);
            com.valnerix.student.util.Log.logException(e);
        }

        return companyDetail;
    }

}
