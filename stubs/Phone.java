// Stand-in for the phone that hosts the app (Android), on Robolectric; see the class comment.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnerix.student.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone that hosts the app, on Robolectric: Robolectric creates the app from its
 * manifest, this opens the launcher SplashActivity and then, doing the system's part and no more,
 * each screen for the Intent that the app's own code starts, printing what each screen shows.
 * The start, with the stand-in web service: {@code mvn -q test -Dtest=Phone}
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        SchoolWebService service = SchoolWebService.start(SchoolWebService.PORT, Paths.get("stubs/school.txt"));
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            while (screen != null) {
                System.out.println(screen.getClass().getSimpleName() + " shows " + shows(screen.getWindow().getDecorView()));
                Intent intent = nextIntent();
                screen = intent == null ? null : open(intent);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog shows " + shows(dialog.getWindow().getDecorView()));
            }
        } finally {
            service.stop();
        }
    }

    /**
     * Runs the main looper, and waits for background work, until the app starts one of its
     * screens; null after 5 s.
     */
    public static Intent nextIntent() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = started();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * The next of the app's own screens started, without waiting; system screens such as the
     * permission request pass by.
     */
    public static Intent started() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents that name no component are dropped, where Android would resolve them to a
            // matching activity and show it.
            if (intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    /** Opens the activity that the Intent names, as the system does. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Unlike Android, the screen shown before is never paused, stopped or finished, and the
        // Intent's flags are ignored.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> shows(View view) {
        List<String> shown = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof WebView) {
            shown.add(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.addAll(shows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown;
    }
}
