/*
 * Tests for the start-up and account screens. They cover the splash routing and its hourly login
 * recheck, the timed brand screen, the auto-advancing introduction slides, password and Google
 * login, registration checks and writes, and the terms link. Each test seeds users and preferences
 * through the AppTest helpers, drives the screen, then checks toasts, preferences, database
 * records and the next screen started.
 */
package com.evvania.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvania.sign.Activities.AuthIntroduction;
import com.evvania.sign.Activities.AuthLogin;
import com.evvania.sign.Activities.AuthRegister;
import com.evvania.sign.Activities.AuthSplash;
import com.evvania.sign.Activities.Authkms;
import com.evvania.sign.Activities.Home;
import com.evvania.sign.Activities.Information;
import com.evvania.sign.Activities.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Map;

import static com.evvania.sign.Activities.MainActivity.USER_EMAIL;
import static com.evvania.sign.Activities.MainActivity.USER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthTest extends AppTest {
    static String hour() {
        // The current hour in the same yyyyMMddHH form the screens store as cache stamps.
        return MainActivity.genDate("yyyyMMddHH");
    }

    @Test
    public void splashSendsAFirstRunToTheBrandScreenAndLoadsCompanySettings() throws Exception {
        start(AuthSplash.class);
        // With no APP_INTRO entry, the splash treats this as a first run and goes to Authkms.
        assertEquals(Authkms.class, next());
        // The splash loads the company settings into preferences, including the agreement text and
        // its own SPLASH_CACHE hour stamp.
        assertTrue(pref("agreement").contains("Project Agreement"));
        assertEquals(hour(), pref("SPLASH_CACHE"));
    }

    @Test
    public void splashRechecksTheSavedLoginOnceAnHour() throws Exception {
        user("a@b.com", "Alice Smith", "secret1");
        // The saved email is in comma form, and the saved password matches the stored record.
        prefs("APP_INTRO", "Y", USER_EMAIL, "a@b,com", USER_PASSWORD, "secret1");
        start(AuthSplash.class);
        // A matching login goes to Home and rewrites USER_EMAILDOT and LOGIN_CACHE.
        assertEquals(Home.class, next());
        assertEquals("a@b.com", pref(MainActivity.USER_EMAILDOT));
        assertEquals(hour(), pref("LOGIN_CACHE"));

        start(AuthSplash.class);
        // With LOGIN_CACHE already equal to the current hour, no screen starts by 1900 ms, and
        // Home follows by 2100 ms.
        idle(1900);
        assertNull(next());
        idle(200);
        assertEquals(Home.class, next());

        // An empty cache forces a database recheck, and the changed password no longer matches, so
        // the splash sends the user to AuthLogin with "Session Expired".
        prefs("LOGIN_CACHE", "", USER_PASSWORD, "changed");
        start(AuthSplash.class);
        assertEquals(AuthLogin.class, next());
        assertEquals("Session Expired", toast());

        // An email with no record also leads to AuthLogin.
        prefs(USER_EMAIL, "gone@b,com");
        start(AuthSplash.class);
        assertEquals(AuthLogin.class, next());
    }

    @Test
    public void brandScreenRevealsItsWordsThenShowsTheSlides() throws Exception {
        ShadowChoreographer.setPaused(true); // else Robolectric runs the fade-ins' frames, and the clock, at once
        // Words appear in timed steps: "dream" by 1 s, "together" by 3 s, and the slides screen
        // opens at 4 s.
        Authkms kms = start(Authkms.class);
        assertEquals("KM LABS", text(kms.findViewById(R.id.kmlabs)));
        assertEquals(View.INVISIBLE, kms.findViewById(R.id.dream).getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, kms.findViewById(R.id.dream).getVisibility());
        assertEquals(View.INVISIBLE, kms.findViewById(R.id.grow).getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, kms.findViewById(R.id.together).getVisibility());
        assertNull(next());
        idle(1000);
        assertEquals(AuthIntroduction.class, next());
    }

    @Test
    public void slidesAdvanceEveryFiveSecondsAndWrapAfterTheLast() throws Exception {
        AuthIntroduction intro = start(AuthIntroduction.class);
        ViewPager slider = intro.findViewById(R.id.slider);
        // Opening the slides marks the introduction as seen, so later splash runs skip the brand
        // screen.
        assertEquals("Y", pref("APP_INTRO"));
        assertEquals(3, ((android.view.ViewGroup) intro.findViewById(R.id.slider_dots)).getChildCount());
        // Each 5000 ms moves one slide on: 0 to 1 to 2, then back to 0, and slide 1 sets its own
        // background colour.
        idle(5000);
        assertEquals(1, slider.getCurrentItem());
        assertEquals(Color.parseColor("#0080FF"),
                ((ColorDrawable) intro.findViewById(R.id.introduction_rl).getBackground()).getColor());
        idle(5000);
        assertEquals(2, slider.getCurrentItem());
        idle(5000);
        assertEquals(0, slider.getCurrentItem());
        click(intro, R.id.login);
        assertEquals(AuthLogin.class, next());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndUnknownAccounts() {
        user("a@b.com", "Alice Smith", "secret1");
        AuthLogin login = start(AuthLogin.class);
        // The checks run in order: empty first field, empty password, wrong password, unknown
        // account; each test changes only the field that trips the next check.
        click(login, R.id.login);
        assertEquals("Please Enter Number", toast());
        type(login, R.id.col1, "a@b.com");
        click(login, R.id.login);
        assertEquals("Please Enter Password", toast());
        type(login, R.id.col2, "wrong");
        click(login, R.id.login);
        assertEquals("Entered Password is Incorrect", toast());
        type(login, R.id.col1, "nobody@b.com");
        click(login, R.id.login);
        assertEquals("No Account Found", toast());
        // fsign only shows a toast.
        click(login, R.id.fsign);
        assertEquals("Coming Soon", toast());
    }

    @Test
    public void loginWelcomesBackAndKeepsTheUser() throws Exception {
        user("a@b.com", "Alice Smith", "secret1");
        AuthLogin login = start(AuthLogin.class);
        type(login, R.id.col1, "a@b.com");
        type(login, R.id.col2, "secret1");
        click(login, R.id.login);
        // The greeting uses the stored name rather than what was typed, and the login returns to
        // AuthSplash with the comma-form email saved.
        assertEquals("Welcome Back, Alice Smith", toast());
        assertEquals(AuthSplash.class, next());
        assertEquals("a@b,com", pref(USER_EMAIL));
        assertEquals("Alice Smith", pref(MainActivity.USER_NAME));
    }

    static void googleResult(Activity login, Intent data) {
        click(login, R.id.gsign);
        // The tap starts Google's sign-in activity for a result; the test checks its target, then
        // feeds back RESULT_OK with the given data.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertTrue(signIn.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        idle(0);
    }

    static Intent account(String email, String name) {
        // The account is built with GoogleSignInAccount.zaa from the given email and name, and put
        // under the extra key the sign-in result is read from.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(null, null, email, name, null, null, null, 0L,
                "id", new HashSet<>());
        return new Intent().putExtra("googleSignInAccount", account);
    }

    @Test
    public void googleSignInLogsInOrCompletesAProfile() throws Exception {
        user("a@b.com", "Alice Smith", "secret1");
        AuthLogin login = start(AuthLogin.class);
        // A Google email that already has a record logs in exactly as a password login does.
        googleResult(login, account("a@b.com", "Alice"));
        assertEquals("Welcome Back, Alice Smith", toast());
        assertEquals(AuthSplash.class, next());

        login = start(AuthLogin.class);
        // An unknown Google email leads to registration, and the register screen comes up with
        // that email and name already filled in.
        googleResult(login, account("new@b.com", "New Person"));
        assertEquals("Please Complete Your Profile", toast());
        assertEquals(AuthRegister.class, next());
        AuthRegister register = start(AuthRegister.class);
        assertEquals("new@b.com", text(register.findViewById(R.id.col1)));
        assertEquals("New Person", text(register.findViewById(R.id.col2)));

        // A null result intent is reported as "Cancelled".
        googleResult(start(AuthLogin.class), null);
        assertEquals("Cancelled", toast());
    }

    static AuthRegister filledRegister() {
        // Fills every field with a valid value, so each case below breaks only one.
        AuthRegister register = start(AuthRegister.class);
        type(register, R.id.col1, "c@d.com");
        type(register, R.id.col2, "Carol Jones");
        type(register, R.id.col3, "secret1");
        type(register, R.id.col4, "9876543210");
        return register;
    }

    @Test
    public void registerRefusesEachBadField() {
        // Each row is {view id as text, bad value, expected toast}; ids are kept as Strings so all
        // three fit one array, and are parsed back below. The bad values are an email without "@",
        // a four-letter name, a five-character password and a nine-digit phone number.
        String[][] cases = {{"" + R.id.col1, "cd.com", "Please Enter Email"}, {"" + R.id.col2, "Caro", "Please Enter Name"},
                {"" + R.id.col3, "12345", "Please Create Password"}, {"" + R.id.col4, "987654321", "Please Enter Phone Number"}};
        for (String[] bad : cases) {
            AuthRegister register = filledRegister();
            type(register, Integer.parseInt(bad[0]), bad[1]);
            click(register, R.id.register);
            assertEquals(bad[2], toast());
        }
        // An existing record under the same email is refused even when every field is valid.
        user("c@d.com", "Carol", "other12");
        click(filledRegister(), R.id.register);
        assertEquals("Account Already Exist", toast());
    }

    @Test
    public void registerWritesTheNewUser() throws Exception {
        click(filledRegister(), R.id.register);
        assertEquals("Registration Complete", toast());
        assertEquals(AuthLogin.class, next());
        // The new record sits under the comma form of the email.
        Map<?, ?> record = (Map<?, ?>) read("Login/c@d,com");
        assertEquals("Carol Jones", record.get("name"));
        assertEquals("secret1", record.get("password"));
        assertEquals("9876543210", record.get("phone"));
        // "registered" is stored encoded, so decoding it must begin with today's yyyyMMdd.
        assertTrue(MainActivity.genDateEncDec((String) record.get("registered")).startsWith(MainActivity.genDate("yyyyMMdd")));
    }

    @Test
    public void termsLinkOpensInformationWithTheChosenText() throws Exception {
        AuthRegister register = start(AuthRegister.class);
        TextView help = register.findViewById(R.id.helptext);
        ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].onClick(help);
        assertEquals(Information.class, next());
        prefs("terms", "<b>Be fair.</b>");
        Information info = start(Information.class);
        assertEquals("Terms & Conditions", text(info.findViewById(R.id.title)));
        // The "terms" preference is shown as HTML, so the bold tags are dropped from the text.
        assertEquals("Be fair.", text(info.findViewById(R.id.content)));
        info.onBackPressed();
        // Back closes the screen.
        assertTrue(info.isFinishing());
    }
}
