/*
 * Base class for the screen tests, run under Robolectric. Before each test it empties the "Login"
 * and "Projects" nodes. Tests write preferences and database records with prefs, user and project,
 * open a screen with start, then drive it with type and click. Queued main-looper work runs only
 * when idle is called, so every helper that triggers work ends with idle. Database reads, started
 * screens and toasts are read back through read, next, nextIntent and toast.
 */
package com.evvania.sign;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the app's preferences, the stand-in database, starting screens and reading them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One static reference to the database root is shared by every test and helper.
     */
    static final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    @Before
    public void clearData() {
        // Clearing both nodes before each test keeps records written by an earlier test from
        // showing up in a later one.
        db.child("Login").removeValue();
        db.child("Projects").removeValue();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sign", 0);
    }

    static void prefs(String... keyValues) {
        SharedPreferences.Editor editor = prefs().edit();
        // Arguments alternate key, value, key, value; an odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) editor.putString(keyValues[i], keyValues[i + 1]);
        // commit writes synchronously, so a screen started right afterwards reads these values.
        editor.commit();
    }

    static String pref(String key) {
        // Uses the same "" default as MainActivity.getShared.
        return prefs().getString(key, "");
    }

    static void user(String email, String name, String password) {
        DatabaseReference record = db.child("Login").child(email.replace(".", ","));
        record.child("name").setValue(name);
        record.child("password").setValue(password);
        record.child("phone").setValue("9876543210");
    }

    static void project(String name, String party1, String party2, String status) {
        db.child("Projects/" + name + "/party1").setValue(party1);
        db.child("Projects/" + name + "/party2").setValue(party2);
        db.child("Projects/" + name + "/status").setValue(status);
        // Every project gets the same time, the encoded form of 20261217235301, which screens show
        // as "17 Dec 2026, 11:53 PM".
        db.child("Projects/" + name + "/time").setValue("79738782764698");
    }

    static Object read(String path) {
        // A one-slot array lets the anonymous listener hand its value back to this method.
        Object[] value = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // Running queued work delivers the callback before returning; an absent path, or a
        // cancelled read, leaves null.
        idle(0);
        return value[0];
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup takes the activity through create, start and resume, and idle then runs anything
        // those steps posted.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task due by then;
        // 0 runs only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen started, by its class, or null. */
    static Class<?> next() throws ClassNotFoundException {
        Intent intent = nextIntent();
        // Returns null when no further screen was started.
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    /** The next activity intent started, past the permission requests that Home and ViewDoc make. */
    static Intent nextIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            // Each call takes the next started intent off the application's queue, so every intent
            // is read once.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    static String toast() {
        // null if no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted before the test checks the result.
        idle(0);
    }
}
