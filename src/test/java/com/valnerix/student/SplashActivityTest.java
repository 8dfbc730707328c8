/*
 * Drives SplashActivity's choice of next screen. A saved login opens WebsiteActivity after the
 * splash delay, and cached company details open LoginActivity after the same delay. Otherwise the
 * company details are fetched, stored in AppGlobal and preferences, and the login screen opens
 * with them. Back cancels a pending move, whether it is waiting on the timer or on the fetch. A
 * server refusal, an unreadable reply and no network each get their own dialog.
 */
package com.valnerix.student;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.valnerix.student.manager.SharedPreferenceManager;
import com.valnerix.student.manager.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.Phone;
import stubs.SchoolWebService;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void savedLoginOpensTheWebsiteAfterTheSplashTime() {
        AppGlobal.setLoginResponse(new UserSessionManager().parseLoginResponse(LOGIN));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Nothing has started at 1400 ms and WebsiteActivity has started by 1500 ms, so the delay
        // lies between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(Phone.started());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(WebsiteActivity.class.getName(), Phone.started().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cachedCompanyDetailsOpenTheLoginAndBackCancelsTheMove() throws Exception {
        // Cached details skip the fetch and open the login after the same delay.
        AppGlobal.setCompanyDetailResponse(new UserSessionManager().parseCompanyDetailsResponse(COMPANY));
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LoginActivity.class.getName(), Phone.started().getComponent().getClassName());

        // Back during the delay cancels the pending move, so nothing starts even after the full
        // 1500 ms.
        Robolectric.buildActivity(SplashActivity.class).setup().get().onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(Phone.started());

        // Back while the company details are still being fetched, held behind other background work.
        AppGlobal.setCompanyDetailResponse(null);
        // The held background work keeps the fetch queued, so back is pressed before the fetch can
        // finish.
        CountDownLatch busy = holdBackgroundWork();
        Robolectric.buildActivity(SplashActivity.class).setup().get().onBackPressed();
        busy.countDown();
        // Once released, the fetch must not open the login on a screen that was backed out of.
        assertNull(Phone.nextIntent());
    }

    @Test
    public void companyDetailsAreFetchedKeptAndOpenTheLoginLabelledWithTheLink() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // No cached details, so the next Intent follows a fetch from the service.
        Intent login = Phone.nextIntent();

        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Timetable", AppGlobal.getCompanyDetailResponse().getLinkName());
        // The fetched reply is kept in AppGlobal and in preferences, and the login screen's menu
        // button takes its LinkName.
        assertTrue(new SharedPreferenceManager(app).getCompanyDetailResponse().contains("\"LinkName\":\"Timetable\""));
        assertEquals("Timetable", ((Button) Phone.open(login).findViewById(R.id.btnMenu)).getText().toString());
    }

    @Test
    public void unknownCompanyShowsTheServersMessage() throws Exception {
        stopService();
        Path data = Files.createTempFile("school", ".txt");
        // The service is restarted with data that has no entry for the app's company code, so the
        // server's refusal message is shown.
        Files.write(data, List.of("company|OTHER|Link|http://localhost/"));
        service = SchoolWebService.start(SchoolWebService.PORT, data);

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Unknown company code: SCCOM10567", message(alert()));
    }

    @Test
    public void unreadableReplyAndOfflineShowTheirErrors() throws Exception {
        stopService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash uses its own unreadable-reply message, separate from the login's.
        assertEquals(app.getString(R.string.error_invalid_company_detail_response), message(alert()));

        offline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(app.getString(R.string.error_network), message(alert()));
    }
}
