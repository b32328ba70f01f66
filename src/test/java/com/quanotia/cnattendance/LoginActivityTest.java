/*
 * Exercises the login screen. A successful log-in fills the session and leads home, while an empty
 * password, a wrong password and a stopped server each end in a message with no one logged in. It
 * also checks the forgot-password replies and the email offer for learning about the system.
 */
package com.quanotia.cnattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quanotia.cnattendance.activity.LoginActivity;
import com.quanotia.cnattendance.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void logInFillsTheSessionAndOpensHome() throws Exception {
        // logIn returns the intent meant for the home screen, which is then used to build
        // MainActivity.
        Intent home = logIn("ram", "office123");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("acme", session.companyID());
        assertEquals("ram", session.username());
        assertFalse(session.accessToken().isEmpty());
        // The company's router addresses are stored joined with a comma after each one, including
        // the last.
        assertEquals("a0:b1:c2:d3:e4:01,a0:b1:c2:d3:e4:02,", session.routerId());
        assertEquals("office", session.userType());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The greeting is the username with its first letter capitalised plus an exclamation mark:
        // "ram" gives "Ram!".
        assertEquals("Ram!", ((TextView) main.findViewById(R.id.tvUsername)).getText().toString());
    }

    @Test
    public void logInRefusalsAndFailures() throws Exception {
        // Company and username are filled but the password is empty, so the first tap must be
        // refused with the prompt.
        LoginActivity login = loginScreen("acme", "ram", "");
        login.findViewById(R.id.btnLogin).performClick();
        answer("Please enter your company ID, username and password");
        ((TextView) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        answer("Invalid username or password");
        // Stopping the server turns the third attempt into the generic failure dialog.
        server.stop();
        login.findViewById(R.id.btnLogin).performClick();
        waitForDialog("Something went wrong. Please try again");
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void forgotPasswordShowsTheReply() throws Exception {
        // The username is empty at first, so the prompt asks for it. "bob" has no account, while
        // "sita" gets a reset link sent to her stored email address.
        LoginActivity login = loginScreen("acme", "", "");
        login.findViewById(R.id.tvForgotPassword).performClick();
        answer("Please enter your company ID and username");
        ((TextView) login.findViewById(R.id.etUsername)).setText("bob");
        login.findViewById(R.id.tvForgotPassword).performClick();
        answer("No account for bob");
        ((TextView) login.findViewById(R.id.etUsername)).setText("sita");
        login.findViewById(R.id.tvForgotPassword).performClick();
        waitForDialog("A password reset link has been sent to sita@acme.example");
    }

    @Test
    public void asksForTheSystemByEmail() throws Exception {
        loginScreen("", "", "").findViewById(R.id.tvRequestSystem).performClick();
        assertTrue(dialogText().contains("Want to learn more about this attendance system?"));
        // Confirming the dialog must start a chooser that wraps an ACTION_SEND intent with one
        // recipient.
        press();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("info@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
