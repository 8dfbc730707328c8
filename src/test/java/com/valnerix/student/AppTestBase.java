/*
 * Base for the app's Robolectric tests. Before each test it starts SchoolWebService from a data
 * file, and after each test it stops the service and resets the static state in AppGlobal and
 * Firebase. Its helpers simulate a dead service or no network, hold the app's background tasks,
 * and wait on the main looper for the app's alert dialog.
 */
package com.valnerix.student;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import stubs.SchoolWebService;

/**
 * Each test runs the app as Robolectric creates it from the manifest, with the stand-in web
 * service answering; the app's process-wide state is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A full successful login reply whose token is "tok-1". Tests save it to preferences or parse
     * it to seed AppGlobal.
     */
    static final String LOGIN = "{\"IsSuccess\":true,\"EntityId\":101,\"EntityType\":\"Student\","
            + "\"AuthenticationToken\":\"tok-1\",\"LiveClassDomainName\":\"live.school\",\"Message\":\"\"}";
    /**
     * A successful company reply whose LinkName is the menu label and whose LinkURL the menu test
     * expects the WebView to load.
     */
    static final String COMPANY = "{\"IsSuccess\":true,\"LinkName\":\"Timetable\","
            + "\"LinkURL\":\"http://localhost:8642/Timetable\",\"Message\":\"\"}";

    final Application app = RuntimeEnvironment.getApplication();
    SchoolWebService service;

    @Before
    public void startService() throws IOException {
        // The data path is relative to the test's working directory.
        service = SchoolWebService.start(SchoolWebService.PORT, Paths.get("stubs/school.txt"));
    }

    @After
    public void reset() {
        stopService();
        // AppGlobal's replies and Firebase's instances are static, so they are reset here to keep
        // one test's login or company details out of the next.
        AppGlobal.setLoginResponse(null);
        AppGlobal.setCompanyDetailResponse(null);
        FirebaseApp.clearInstancesForTest();
    }

    /** The web service gives no readable reply. */
    void stopService() {
        // Null after the first stop, so a test that stopped the service itself is not stopped
        // again in reset.
        if (service != null) {
            service.stop();
            service = null;
        }
    }

    void offline() {
        // A null active network makes Common.isInternetAvailable return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Holds the app's background tasks, queued behind this one, until the latch is counted down. */
    static CountDownLatch holdBackgroundWork() {
        CountDownLatch busy = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this blocked task keeps every later
        // AsyncTask queued until countDown.
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        return busy;
    }

    /** Waits for the app's alert dialog. */
    static AlertDialog alert() throws InterruptedException {
        // Up to 50 tries 100 ms apart, about five seconds. Each pass idles the main looper so
        // results posted by background work can show their dialog.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            // isShowing keeps a dialog that was already dismissed from counting as the new one.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog shown");
    }

    static String message(AlertDialog dialog) {
        // android.R.id.message is the view the platform AlertDialog layout uses for its message
        // text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
