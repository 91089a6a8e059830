/*
 * Helpers that the app's screens share. They cover a private preferences store named "sign",
 * Firebase database references, Gson parsing into ProjectModel, date formatting with a reversible
 * digit encoding for stored dates, fade transitions between screens, toasts and typed view
 * lookups. The preferences handle is static and is assigned in onCreate, so the static getShared
 * and removeAll work only after some MainActivity instance has been created. Manage_Snapshot
 * copies one user record from the "Login" node into preferences, and genDate, genDateEncDec and
 * firebase_date move between the current time, the stored encoded digits and a readable date.
 */
package com.evvania.sign.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.evvania.sign.Models.ProjectModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Keys for preferences entries and database children; USER_NAME, USER_PASSWORD and USER_PHONE
     * also name the children Manage_Snapshot reads from a user record.
     */
    public static final String USER_EMAIL = "email", USER_EMAILDOT = "email_dot", USER_NAME = "name",
            USER_PASSWORD = "password", USER_PHONE = "phone", USER_REGISTERED = "registered", USER_DP = "dp",
            GOOGLE_TEMP_EMAIL = "google_temp_email", GOOGLE_TEMP_NAME = "google_temp_name",
            COMPANY = "Company", PROJECTS = "Projects", DISPLAYING_PROJECT = "displaying_project",
            PLAY_REFER_LINK = "https://play.google.com/store/apps/details?id=com.evvania.sign";
    /**
     * Built when the class first loads; each child of "Login" is a user keyed by email with its
     * dots written as commas, the form Manage_Snapshot turns back into dots.
     */
    public static DatabaseReference FirebaseLogin = FirebaseDatabase.getInstance().getReference("Login");
    public static DatabaseReference FirebaseAppHome = FirebaseDatabase.getInstance().getReference();
    public static final Gson gson = new Gson();
    public static String EXPORT_LOCATION;
    UploadTask uploadTask;
    /**
     * Static so the static helpers can reach it; it stays null until the first onCreate runs.
     */
    static SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tests open the same "sign" file through the application context, so values written here
        // and there are shared.
        shared = getSharedPreferences("sign", MODE_PRIVATE);
    }

    public static String getShared(String key) {
        // A missing key gives "" rather than null, so callers check isEmpty.
        return shared.getString(key, "");
    }

    public void putShared(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getShared right after already sees the value.
        shared.edit().putString(key, value).apply();
    }

    public static void removeAll() {
        shared.edit().clear().apply();
    }

    public void Manage_Snapshot(DataSnapshot snapshot) {
        putShared(USER_EMAIL, snapshot.getKey());
        putShared(USER_EMAILDOT, snapshot.getKey().replace(",", "."));
        // Each of these children must exist, since toString is called on getValue() directly.
        putShared(USER_NAME, snapshot.child(USER_NAME).getValue().toString());
        putShared(USER_PASSWORD, snapshot.child(USER_PASSWORD).getValue().toString());
        putShared(USER_PHONE, snapshot.child(USER_PHONE).getValue().toString());
        // Stamps the current hour, e.g. "2026121723", as the time of this login.
        putShared("LOGIN_CACHE", genDate("yyyyMMddHH"));
    }

    public void startActivityFade(Class<?> activity) {
        startActivityFade(this, activity);
    }

    /**
     * The context must be an Activity because of the casts below; finishing it keeps the user from
     * returning to it with back.
     */
    public static void startActivityFade(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ((Activity) context).finish();
    }

    /**
     * Same fade start, but the current screen is not finished and stays on the back stack.
     */
    public void startActivityFadeNF(Class<?> activity) {
        startActivity(new Intent(this, activity));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void Finish() {
        finish();
        // Called after finish so the fade applies to this screen closing.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void gotoUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets the call work from any Context, not only an Activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void sendToast(String text) {
        sendToast(this, text);
    }

    public static void sendToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void log(String tag, String text) {
        Log.d(tag, text);
    }

    public TextView tv(int id) {
        return findViewById(id);
    }

    public EditText edt(int id) {
        return findViewById(id);
    }

    public ImageView imv(int id) {
        return findViewById(id);
    }

    public static String genDate(String pattern) {
        // Locale.ENGLISH keeps ASCII digits and English month names whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /** Each digit d becomes 9-d, so the same call encodes a date for storage and decodes it back. */
    public static String genDateEncDec(String date) {
        StringBuilder result = new StringBuilder();
        for (char c : date.toCharArray()) {
            // '9' - c is the int gap from '9', and adding '0' turns it back into a digit, so '2'
            // gives '7' and '0' gives '9'; non-digits pass through, and a second pass restores the
            // input because 9-(9-d) = d.
            result.append(Character.isDigit(c) ? (char) ('9' - c + '0') : c);
        }
        return result.toString();
    }

    /** A decoded yyyyMMddHHmmss as a readable date, such as "17 Dec 2026, 11:53 PM". */
    public String firebase_date(String date) {
        try {
            // Expects the decoded 14-digit form; an encoded string would be read as a different
            // date or fail.
            Date parsed = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(parsed);
        } catch (Exception e) {
            // On any parse failure the input comes back unchanged, so it is shown as is.
            return date;
        }
    }

    /** True when none of the values is empty. */
    public static boolean empty_check(String[] values) {
        for (String value : values) {
            // An empty array has nothing to fail on, so it returns true.
            if (value.isEmpty()) return false;
        }
        return true;
    }

    public ProjectModel stringToProjectModel(String json) {
        // Gson fills fields by name; absent ones stay null, so {"name":"Deal","status":"Created"}
        // leaves party1, party2 and time null.
        return gson.fromJson(json, ProjectModel.class);
    }

    public static void FB_loadImage(Context context, String fileName, ImageView view) {
        // Asynchronous: Glide loads the image only once the download URL resolves, and with no
        // failure listener a missing file leaves the view as it was.
        FirebaseStorage.getInstance().getReference().child("Images/" + fileName).getDownloadUrl()
                .addOnSuccessListener(uri -> Glide.with(context).load(uri).into(view));
    }
}
