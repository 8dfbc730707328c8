/*
 * Helpers shared by the app's screens: a connectivity check, a form-encoded HTTP POST to the web
 * service, a permission-guarded read of the telephony device id, and a one-button alert that can
 * close its activity. callWebservice never throws; any failure becomes an empty string, which the
 * reply parsers report as code 2, while an absent network is reported separately by callers
 * through isInternetAvailable. The alert helpers share one dialog path, and showNetworkError only
 * picks the message.
 */
package com.valnerix.student.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.valnerix.student.AppGlobal;
import com.valnerix.student.R;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Common {
    private static final String TAG = "Common";

    public static boolean isInternetAvailable(Context moContext) {
        // The caller's Context supplies the system service, so any Context works, including the
        // application one.
        ConnectivityManager loConnectivity = (ConnectivityManager) moContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo loNetwork = loConnectivity.getActiveNetworkInfo();
        // No active network gives null here, which counts as offline, as does a network that
        // exists but is not connected.
        return loNetwork != null && loNetwork.isConnected();
    }

    /**
     * iRequestType 2, the one kind the app uses: an HTTP POST of the request's pairs, form-encoded,
     * to the web service URL setting plus sMethod. Returns the reply's body, or "" when the call
     * fails, which the parsers report as code 2.
     */
    public static String callWebservice(String sMethod, WebService.Request request, int iRequestType) {
        try {
            StringBuilder loForm = new StringBuilder();
            // Builds the body from the pairs in list order, joined by '&'. For example ("a","x")
            // then ("b",null) gives "a=x&b=". A null value keeps its name with an empty value, and
            // names and values are percent-encoded as UTF-8.
            for (NameValuePair loPair : request.KeyValuePairs) {
                if (loForm.length() > 0) {
                    loForm.append('&');
                }
                loForm.append(URLEncoder.encode(loPair.getName(), "UTF-8")).append('=');
                if (loPair.getValue() != null) {
                    loForm.append(URLEncoder.encode(loPair.getValue(), "UTF-8"));
                }
            }

            // The full address is the web_service_url setting with sMethod appended as given, so
            // sMethod must carry any separator the setting lacks.
            URL loUrl = new URL(AppGlobal.getContext().getString(R.string.web_service_url) + sMethod);
            HttpURLConnection loConnection = (HttpURLConnection) loUrl.openConnection();
            loConnection.setRequestMethod("POST");
            loConnection.setDoOutput(true);
            loConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body must be written before getInputStream is read, because reading the reply is
            // what completes the request.
            try (OutputStream loOut = loConnection.getOutputStream()) {
                loOut.write(loForm.toString().getBytes("UTF-8"));
            }

            ByteArrayOutputStream loBody = new ByteArrayOutputStream();
            // For an HTTP error status, getInputStream throws, so error replies land in the catch
            // below and come back as "" rather than as a body.
            try (InputStream loIn = loConnection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop; each chunk is copied by
                // its real length n, so a short last read adds no stale bytes.
                for (int n; (n = loIn.read(buffer)) > 0; ) {
                    loBody.write(buffer, 0, n);
                }
            }
            return loBody.toString("UTF-8");
        } catch (Exception e) {
            Log.logException(TAG, e);
            return "";
        }
    }

    /**
     * The telephony device id when READ_PHONE_STATE is granted, else "".
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceIMEI(Context moContext) {
        // Checks the permission before touching telephony, because getDeviceId throws without it;
        // a missing grant gives "" instead.
        if (ContextCompat.checkSelfPermission(moContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager loTelephony = (TelephonyManager) moContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return loTelephony.getDeviceId();
        } catch (SecurityException e) {
            // Android 10 and later give the device id to privileged apps only.
            return "";
        }
    }

    public static void showInvalidResponseError(final Activity activity, int iMessageId, final boolean flgFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(iMessageId);
        // Not cancelable, so the OK button is the only way out, and flgFinish is always honoured.
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // With flgFinish the activity closes after the dialog goes away, for errors that
                // leave the screen unusable.
                if (flgFinish) {
                    activity.finish();
                }
            }
        });
        builder.show();
    }

    public static void showNetworkError(Activity activity, boolean flgFinish) {
        showInvalidResponseError(activity, R.string.error_network, flgFinish);
    }
}
