/*
 * Tests the application class and the preference store it restores from. Start-up must set the
 * global context, install the crash handler, start Firebase and reload any saved login and company
 * details. The crash handler must log and then pass the crash to the handler it replaced. Saved
 * replies must read back through a new SharedPreferenceManager, and clearing the login must leave
 * the company details in place.
 */
package com.valnerix.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;
import com.valnerix.student.manager.SharedPreferenceManager;
import com.valnerix.student.util.AppUncaughtExceptionHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AppGlobalTest extends AppTestBase {

    @Test
    public void startRestoresTheSavedLoginAndCompanyDetails() {
        new SharedPreferenceManager(app).saveLoginResponse(LOGIN);
        new SharedPreferenceManager(app).saveCompanyDetailResponse(COMPANY);
        // Both replies are saved before onCreate runs, so the assertions below can only pass if
        // start-up reads them back and parses them.
        app.onCreate();

        assertSame(app, AppGlobal.getContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppUncaughtExceptionHandler);
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertEquals(1, AppGlobal.getLoginResponse().getResponseCode());
        assertEquals("tok-1", AppGlobal.getLoginResponse().getAuthenticationToken());
        assertEquals(1, AppGlobal.getCompanyDetailResponse().getResponseCode());
        assertEquals("Timetable", AppGlobal.getCompanyDetailResponse().getLinkName());
    }

    @Test
    public void crashIsLoggedThenHandedOnToThePreviousHandler() {
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler must be the default before setExceptionLogger runs, because
        // AppUncaughtExceptionHandler captures the previous default when it is built.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        ((AppGlobal) app).setExceptionLogger();

        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // Log.logException passes the throwable to android.util.Log.e, which Robolectric's
        // ShadowLog records, so the same object must be found there.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable == crash));
        assertEquals(List.of(crash), handedOn);
    }

    @Test
    public void responsesAreSavedReadBackAndTheLoginCleared() {
        SharedPreferenceManager preferences = new SharedPreferenceManager(app);
        // Before anything is saved, both getters give "", not null.
        assertEquals("", preferences.getLoginResponse());
        assertEquals("", preferences.getCompanyDetailResponse());

        preferences.saveLoginResponse(LOGIN);
        preferences.saveCompanyDetailResponse(COMPANY);
        // Separate instances read the same stored values, so the data lives in preferences and not
        // in the manager object.
        assertEquals(LOGIN, new SharedPreferenceManager(app).getLoginResponse());
        assertEquals(COMPANY, new SharedPreferenceManager(app).getCompanyDetailResponse());

        preferences.clearLoginResponse();
        assertEquals("", preferences.getLoginResponse());
        // Clearing the login removes only the login; the company details survive.
        assertEquals(COMPANY, preferences.getCompanyDetailResponse());
    }
}
