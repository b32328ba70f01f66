/*
 * Checks where SplashActivity sends the user. With no session it starts LoginActivity and finishes
 * itself; after logIn it starts MainActivity.
 */
package com.quanotia.cnattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanotia.cnattendance.activity.LoginActivity;
import com.quanotia.cnattendance.activity.MainActivity;
import com.quanotia.cnattendance.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void opensLoginWhenLoggedOutAndHomeWhenLoggedIn() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        logIn("ram", "office123");
        // A new splash screen is needed because the first one has finished.
        splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
