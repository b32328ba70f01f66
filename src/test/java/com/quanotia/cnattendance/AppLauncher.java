package com.quanotia.cnattendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): launches it as Android's launcher would, on Robolectric's device,
 * and prints the screen that opens and the text it shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The screen class is looked up by the name the intent points to, and setup() runs create,
        // start and resume.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Follows one hop only. SplashActivity opens the login or home screen and finishes, so
        // that screen is the one printed.
        Activity screen = next == null ? launcher : start(next);
        System.out.println("Launched " + launcher.getClass().getSimpleName() + ", which opened "
                + screen.getClass().getSimpleName() + ":\n" + AppTestBase.text(screen.getWindow().getDecorView()));
    }
}
