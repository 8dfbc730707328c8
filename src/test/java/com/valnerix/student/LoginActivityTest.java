/*
 * Drives LoginActivity against the test web service. It covers the successful login that stores
 * the reply and opens the student site, form validation, the server's and network errors, and
 * cancelling during progress. It also covers the order of permission requests, the notification
 * token calls in UserSessionManager, the menu and forgot-password links that route through
 * WebsiteActivity by Intent action, and the custom fonts. Helpers fill and submit the form and
 * read back the URL a started WebsiteActivity loaded.
 */
package com.valnerix.student;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.valnerix.student.controls.ButtonControl;
import com.valnerix.student.controls.TextViewControl;
import com.valnerix.student.manager.SharedPreferenceManager;
import com.valnerix.student.manager.UserSessionManager;
import com.valnerix.student.model.UpdateTokenResponse;
import com.valnerix.student.util.WebService;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import stubs.Phone;

public class LoginActivityTest extends AppTestBase {

    LoginActivity openLogin() throws Exception {
        return (LoginActivity) Phone.open(new Intent(app, LoginActivity.class));
    }

    /**
     * Fills both fields and clicks the login button; empty strings are allowed here so validation
     * can be tested.
     */
    static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.etEmail)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    static String loadedUrl(Intent intent) throws Exception {
        // Opens the Intent and returns what the WebView's Robolectric shadow last loaded, so the
        // URL WebsiteActivity chose can be checked.
        return shadowOf((WebView) Phone.open(intent).findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void loginIsKeptAndOpensTheStudentsSiteWithTheDeviceId() throws Exception {
        // The grant and the shadow's device id together make Common.getDeviceIMEI return
        // "device-7".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-7");
        submit(openLogin(), "alice", "alice-pass");
        Intent website = Phone.nextIntent();

        String token = AppGlobal.getLoginResponse().getAuthenticationToken();
        // The service records each session by token; slot 0 holds the device id the login sent.
        assertEquals("device-7", service.sessions.get(token)[0]);
        assertEquals(token, new UserSessionManager().parseLoginResponse(new SharedPreferenceManager(app).getLoginResponse()).getAuthenticationToken());
        // With no action, WebsiteActivity loads website_url plus the Uri-encoded token, so this
        // equality holds only while encoding leaves the token unchanged.
        assertEquals(app.getString(R.string.website_url) + token, loadedUrl(website));
    }

    @Test
    public void withoutPhoneStateNoDeviceIdIsSent() throws Exception {
        // The device id is set but the permission is not granted, so getDeviceIMEI returns ""
        // before reaching telephony.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-7");
        submit(openLogin(), "alice", "alice-pass");
        assertNotNull(Phone.nextIntent());
        assertEquals("", service.sessions.get(AppGlobal.getLoginResponse().getAuthenticationToken())[0]);
    }

    @Test
    public void emptyFieldsEachGetTheirErrorAndNothingIsSent() throws Exception {
        LoginActivity login = openLogin();
        // Both fields are empty, so both errors are set in one pass rather than stopping at the
        // first.
        submit(login, "", "");
        assertEquals(app.getString(R.string.required_username), ((EditText) login.findViewById(R.id.etEmail)).getError().toString());
        assertEquals(app.getString(R.string.required_password), ((EditText) login.findViewById(R.id.etPassword)).getError().toString());

        // A fresh screen, so errors from the first submit cannot carry over.
        login = openLogin();
        submit(login, "alice", "");
        assertNull(((EditText) login.findViewById(R.id.etEmail)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.etPassword)).getError());
        // No dialog of any kind appeared, so validation stopped the login before any progress or
        // error dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejectedLoginShowsTheServersMessageAndOkClearsTheFields() throws Exception {
        LoginActivity login = openLogin();
        // The service rejects this password and its message is shown as is.
        submit(login, "alice", "wrong");
        androidx.appcompat.app.AlertDialog dialog = alert();
        assertEquals("Wrong username or password.", message(dialog));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("", ((EditText) login.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
        // A rejected login leaves AppGlobal without a login reply.
        assertNull(AppGlobal.getLoginResponse());
    }

    @Test
    public void unreadableReplyAndOfflineShowTheirErrors() throws Exception {
        // With the service stopped, callWebservice returns "", which parses to code 2 and gives
        // the invalid-response message.
        stopService();
        submit(openLogin(), "alice", "alice-pass");
        assertEquals(app.getString(R.string.error_invalid_response), message(alert()));

        // With no active network, the network error shows instead of the invalid-response error.
        offline();
        submit(openLogin(), "alice", "alice-pass");
        assertEquals(app.getString(R.string.error_network), message(alert()));
    }

    @Test
    public void cancelOnTheProgressDialogDropsTheLogin() throws Exception {
        // Background work is held so the login task cannot finish before Cancel is pressed.
        CountDownLatch busy = holdBackgroundWork();
        submit(openLogin(), "alice", "alice-pass");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog's neutral button is the cancel action.
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        busy.countDown();

        // Gives the released task time to run, then idles the main looper so any result it posts
        // is delivered.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertNull(Phone.started());
        // No session was recorded, so the cancelled login never reached the service.
        assertTrue(service.sessions.isEmpty());
    }

    @Test
    public void phoneStateIsAskedAfterCameraAndStorageAndAPermanentDenialOpensTheSettings() throws Exception {
        LoginActivity login = openLogin();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Storage and camera are asked first, and phone state only after they are answered, even
        // when they are denied.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        request = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        // Denying phone state as well starts EasyPermissions' settings holder activity.
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), Phone.started().getComponent().getClassName());

        login = openLogin();
        request = shadowOf(login).getLastRequestedPermission();
        // Granted in the shadow too, so later permission checks see both as held.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(login).getLastRequestedPermission().requestedPermissions);

        // Camera and storage already granted when the screen opens: phone state is asked at once.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(openLogin()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void notificationTokenRequestFailureIsLoggedAndTheUpdateCallPostsAndParses() throws Exception {
        openLogin();
        // Polls for up to about five seconds for a LoginActivity log entry carrying a throwable,
        // which the failed notification token request produces.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("LoginActivity").stream().noneMatch(log -> log.throwable != null); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(ShadowLog.getLogsForTag("LoginActivity").stream().anyMatch(log -> log.throwable != null));

        UserSessionManager manager = new UserSessionManager();
        // Request is an inner class, so each one needs an enclosing WebService instance.
        WebService.Request login = new WebService().new Request();
        login.KeyValuePairs.add(new BasicNameValuePair("_strCompanyCode", "SCCOM10567"));
        login.KeyValuePairs.add(new BasicNameValuePair("_strUserName", "alice"));
        login.KeyValuePairs.add(new BasicNameValuePair("_strPassword", "alice-pass"));
        // A real login through the service gives a token the update call will accept.
        String token = manager.doLogin(app, login).getAuthenticationToken();

        UpdateTokenResponse accepted = manager.updateNotificationToken(app, tokenRequest(token));
        assertEquals(1, accepted.getResponseCode());
        assertTrue(accepted.isSuccess());
        // Slot 1 of the session holds the notification token that was stored.
        assertEquals("fcm-1", service.sessions.get(token)[1]);

        UpdateTokenResponse unknown = manager.updateNotificationToken(app, tokenRequest("unknown"));
        // A reply that parses gives code 1 even when the server refuses, and the refusal shows in
        // isSuccess and the message.
        assertEquals(1, unknown.getResponseCode());
        assertFalse(unknown.isSuccess());
        assertEquals("Unknown authentication token.", unknown.getMessage());

        stopService();
        assertEquals(2, manager.updateNotificationToken(app, tokenRequest(token)).getResponseCode());
        offline();
        // The codes mean 0 for no network, 1 for a parsed reply and 2 for an unreadable reply.
        assertEquals(0, manager.updateNotificationToken(app, tokenRequest(token)).getResponseCode());
    }

    static WebService.Request tokenRequest(String authenticationToken) {
        WebService.Request request = new WebService().new Request();
        request.KeyValuePairs.add(new BasicNameValuePair("_strAuthenticationToken", authenticationToken));
        request.KeyValuePairs.add(new BasicNameValuePair("_strNotificationToken", "fcm-1"));
        return request;
    }

    @Test
    public void menuLinkOpensTheCompanysLinkAndWithoutDetailsDoesNothing() throws Exception {
        Button menu = openLogin().findViewById(R.id.btnMenu);
        assertEquals(app.getString(R.string.btn_menu), menu.getText().toString());
        menu.performClick();
        // With no company details, the menu button keeps the btn_menu label and a click starts
        // nothing.
        assertNull(Phone.started());

        AppGlobal.setCompanyDetailResponse(new UserSessionManager().parseCompanyDetailsResponse(COMPANY));
        openLogin().findViewById(R.id.btnMenu).performClick();
        Intent link = Phone.started();
        assertEquals(app.getString(R.string.action_menu_item), link.getAction());
        // With details, the click starts WebsiteActivity with action_menu_item, and it loads the
        // LinkURL passed as the "URL" extra.
        assertEquals("http://localhost:8642/Timetable", loadedUrl(link));
    }

    @Test
    public void forgotPasswordOpensItsPage() throws Exception {
        openLogin().findViewById(R.id.tvForgetPassword).performClick();
        Intent page = Phone.started();
        assertEquals(app.getString(R.string.action_forgot_password), page.getAction());
        // The forgot-password action makes WebsiteActivity load the forgot_password_url setting
        // and ignore the login.
        assertEquals(app.getString(R.string.forgot_password_url), loadedUrl(page));
    }

    @Test
    public void fontsComeFromAssetsAndAMissingOneKeepsTheDefault() throws Exception {
        LoginActivity login = openLogin();
        ButtonControl button = login.findViewById(R.id.btnLogin);
        TextViewControl text = login.findViewById(R.id.tvForgetPassword);
        // Both controls load their fonts from assets when inflated; no "Could not get typeface"
        // log under the Button tag and no default typeface show this.
        assertFalse(ShadowLog.getLogsForTag("Button").stream().anyMatch(log -> log.msg.startsWith("Could not get typeface")));
        assertTrue(button.getTypeface() != Typeface.DEFAULT && text.getTypeface() != Typeface.DEFAULT);

        Typeface before = text.getTypeface();
        // A missing asset returns false, logs under the control's tag and keeps the typeface
        // already set.
        assertFalse(text.setCustomFont(login, "fonts/Missing.ttf"));
        assertSame(before, text.getTypeface());
        assertTrue(ShadowLog.getLogsForTag("TextView").stream().anyMatch(log -> log.msg.startsWith("Could not get typeface")));
        before = button.getTypeface();
        assertFalse(button.setCustomFont(login, "fonts/Missing.ttf"));
        assertSame(before, button.getTypeface());
    }
}
