/*
 * Registration screen. It prefills the email and name from values cached under GOOGLE_TEMP_EMAIL
 * and GOOGLE_TEMP_NAME, then validates four fields. It writes a new account under the email's node
 * in FirebaseLogin only if that node has no password child. The consent sentence has two clickable
 * spans that both open Information, and the page choice is passed through shared storage under
 * "Title" and "Content". After a successful signup, or on back press, the user goes to AuthLogin.
 */
package com.evvania.sign.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.evvania.sign.R;

public class AuthRegister extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authregister);

        tv(R.id.kmlabs).setText(Html.fromHtml("KM <font color=#0ea691>LABS"));

        // The span offsets below are character indexes into this exact literal, so any change to
        // the sentence must move them as well.
        SpannableString span = new SpannableString("By Signing Up, You are hereby agreed to our Terms & Condtions and Privacy Policy.");

        // Characters 44 to 60 are the terms phrase, because the end index 61 is exclusive. The
        // "terms" key tells Information which stored text to render.
        span.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                putShared("Title", "Terms & Conditions");
                putShared("Content", "terms");
                startActivityFadeNF(Information.class);
            }

            // Keeps the link color that the widget style gives, but drops the default underline.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 44, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters 66 to 79 cover "Privacy Policy", so the closing period at index 80 stays
        // unclickable.
        span.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                putShared("Title", "Privacy Policy");
                putShared("Content", "privacy");
                startActivityFadeNF(Information.class);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 66, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv(R.id.helptext).setText(span);
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps. The
        // transparent highlight hides the colored flash when a link is pressed.
        tv(R.id.helptext).setMovementMethod(LinkMovementMethod.getInstance());
        tv(R.id.helptext).setHighlightColor(Color.TRANSPARENT);

        edt(R.id.col1).setText(getShared(GOOGLE_TEMP_EMAIL));
        edt(R.id.col2).setText(getShared(GOOGLE_TEMP_NAME));

        findViewById(R.id.nav_signin).setOnClickListener(view -> startActivityFade(AuthLogin.class));

        // Checks run in field order and stop at the first failure, which gets focus. The email
        // needs an "@", the name at least 5 characters, the password at least 6 and the phone
        // exactly 10 characters, so "98765" fails and "9876543210" passes.
        findViewById(R.id.register).setOnClickListener(view -> {
            if (!edt(R.id.col1).getText().toString().contains("@")) {
                edt(R.id.col1).requestFocus();
                sendToast("Please Enter Email");
            } else if (edt(R.id.col2).getText().toString().length() < 5) {
                edt(R.id.col2).requestFocus();
                sendToast("Please Enter Name");
            } else if (edt(R.id.col3).getText().toString().length() < 6) {
                edt(R.id.col3).requestFocus();
                sendToast("Please Create Password");
            } else if (edt(R.id.col4).getText().toString().length() != 10) {
                edt(R.id.col4).requestFocus();
                sendToast("Please Enter Phone Number");
            } else {
                // Disabling the button stops a second tap from starting another lookup while the
                // first is pending. Each path that does not leave the screen enables it again.
                findViewById(R.id.register).setEnabled(false);
                tv(R.id.register).setText("Please wait...");
                final String email = edt(R.id.col1).getText().toString().replace(".", ",");
                FirebaseLogin.child(email).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // An existing node without a password child counts as free, and the writes
                        // below fill it in.
                        if (snapshot.hasChild(USER_PASSWORD)) {
                            findViewById(R.id.register).setEnabled(true);
                            tv(R.id.register).setText("Signup");
                            sendToast("Account Already Exist");
                        } else {
                            FirebaseLogin.child(email).child(USER_NAME).setValue(edt(R.id.col2).getText().toString());
                            FirebaseLogin.child(email).child(USER_PASSWORD).setValue(edt(R.id.col3).getText().toString());
                            FirebaseLogin.child(email).child(USER_PHONE).setValue(edt(R.id.col4).getText().toString());
                            // The registration time is a yyyyMMddHHmmss string passed through
                            // genDateEncDec before it is stored, the same treatment Home gives
                            // project times.
                            FirebaseLogin.child(email).child(USER_REGISTERED).setValue(genDateEncDec(genDate("yyyyMMddHHmmss")));
                            sendToast("Registration Complete");
                            startActivityFade(AuthLogin.class);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        sendToast(error.getMessage());
                        findViewById(R.id.register).setEnabled(true);
                        tv(R.id.register).setText("Signup");
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivityFade(AuthLogin.class);
    }
}
