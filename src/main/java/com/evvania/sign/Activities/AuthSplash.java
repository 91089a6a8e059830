/*
 * Startup router. A first launch goes to the intro sequence. Otherwise the cached credentials are
 * checked against FirebaseLogin at most once per clock hour, and in between the app waits two
 * seconds and opens Home. Separately, the children of the company node in FirebaseAppHome are
 * copied into shared storage once per hour. Both hourly checks compare a stored stamp with the
 * current time formatted as yyyyMMddHH, so they expire when the hour changes, not sixty minutes
 * after the stamp was written.
 */
package com.evvania.sign.Activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.evvania.sign.R;

public class AuthSplash extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authsplash);

        // Until "APP_INTRO" holds "Y", every start shows the intro.
        if (!getShared("APP_INTRO").equals("Y")) {
            startActivityFade(Authkms.class);
        } else {
            if (!getShared("LOGIN_CACHE").equals(genDate("yyyyMMddHH"))) {
                firebase_login(getShared(USER_EMAIL), getShared(USER_PASSWORD));
            } else {
                new Handler().postDelayed(() -> startActivityFade(Home.class), 2000);
            }
        }
        // This refresh runs on every branch above, the intro one included, and does not hold up
        // navigation.
        if (!getShared("SPLASH_CACHE").equals(genDate("yyyyMMddHH"))) {
            firebase_company();
        }
    }

    /**
     * Goes to Home only when the node has a password child equal to the cached password, after
     * passing the snapshot to Manage_Snapshot. A different password shows "Session Expired". A
     * missing password or a cancelled read goes to AuthLogin.
     */
    void firebase_login(final String email, final String pass) {
        FirebaseLogin.child(email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChild(USER_PASSWORD)) {
                    if (snapshot.child(USER_PASSWORD).getValue().toString().equals(pass)) {
                        Manage_Snapshot(snapshot);
                        startActivityFade(Home.class);
                    } else {
                        sendToast("Session Expired");
                        startActivityFade(AuthLogin.class);
                    }
                } else {
                    startActivityFade(AuthLogin.class);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                sendToast(error.getMessage());
                startActivityFade(AuthLogin.class);
            }
        });
    }

    void firebase_company() {
        FirebaseAppHome.child(COMPANY).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each child becomes a shared-storage entry under its own key. The stamp is
                // written only after all entries, so a cancelled read leaves the old stamp and the
                // next launch tries again.
                for (final DataSnapshot pnode : snapshot.getChildren()) {
                    putShared(pnode.getKey(), pnode.getValue().toString());
                }
                putShared("SPLASH_CACHE", genDate("yyyyMMddHH"));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
