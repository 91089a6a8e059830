/*
 * Signs a user in either by email and password or by Google account. Both paths end in
 * firebase_login, which reads the user's record once from the FirebaseLogin node. A matching
 * record is handed to Manage_Snapshot before moving to the splash screen. A Google account without
 * a record is sent to registration with its email kept in GOOGLE_TEMP_EMAIL. Google sign-in
 * returns as an activity result with request code 0, and its account details fill temporary shared
 * values before the lookup.
 */
package com.evvania.sign.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.evvania.sign.R;

public class AuthLogin extends MainActivity implements GoogleApiClient.OnConnectionFailedListener {
    GoogleApiClient googlesignin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authlogin);
        tv(R.id.kmlabs).setText(Html.fromHtml("ZX <font color=#0ea691>WORKS"));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Signing the cached Google account out first makes the sign-in intent show the account
        // chooser instead of reusing the last account.
        GoogleSignIn.getClient(getApplicationContext(),gso).signOut();
        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        googlesignin = new GoogleApiClient.Builder(getApplicationContext())
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        edt(R.id.col1).setText(getShared(USER_EMAIL));
        edt(R.id.col2).setText(getShared(USER_PASSWORD));
        // Clears temporary Google data so values from an earlier attempt are not carried into
        // registration.
        putShared(GOOGLE_TEMP_EMAIL,"");
        putShared(GOOGLE_TEMP_NAME,"");
        putShared(USER_DP,"");
        findViewById(R.id.nav_signup).setOnClickListener(v -> startActivityFade(AuthRegister.class));
        findViewById(R.id.gsign).setOnClickListener(v -> startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googlesignin),0));
        findViewById(R.id.fsign).setOnClickListener(v -> sendToast("Coming Soon"));
        findViewById(R.id.tsign).setOnClickListener(v -> sendToast("Coming Soon"));
        findViewById(R.id.login).setOnClickListener(v -> {
            if(edt(R.id.col1).getText().toString().isEmpty())
            {edt(R.id.col1).requestFocus();sendToast("Please Enter Number");}
            else if(edt(R.id.col2).getText().toString().isEmpty())
            {edt(R.id.col2).requestFocus();sendToast("Please Enter Password");}
            else {sendToast("Please wait...");
                firebase_login(edt(R.id.col1).getText().toString(),edt(R.id.col2).getText().toString());
            }
        });
    }
    // an empty password means the user came through Google sign-in
    void firebase_login(String email,String password)
    {
        FirebaseLogin.child(email.replace(".",",")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.hasChild(USER_PASSWORD)) {
                    // Only a record holding a password can log in here; its stored value is
                    // compared as text with the entered one.
                    if (snapshot.child(USER_PASSWORD).getValue().toString().equals(password)||password.isEmpty())
                    {Manage_Snapshot(snapshot);
                        sendToast("Welcome Back, "+snapshot.child(USER_NAME).getValue().toString());
                        startActivityFade(AuthSplash.class);
                    }
                    else {sendToast("Entered Password is Incorrect");
                        // Resets the login button to enabled with its original label so the user
                        // can try again.
                        findViewById(R.id.login).setEnabled(true);
                        tv(R.id.login).setText("Login");
                    }
                }
                else {if(password.isEmpty()){
                    sendToast("Please Complete Your Profile");
                    putShared(GOOGLE_TEMP_EMAIL,email);
                    startActivityFade(AuthRegister.class);
                }
                    else {
                        sendToast("No Account Found");
                        findViewById(R.id.login).setEnabled(true);
                        tv(R.id.login).setText("Login");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read only shows the error; the button is left as it is.
                sendToast(error.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, and the result intent is parsed whatever resultCode is.
        if (requestCode == 0) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    void handleSignInResult(GoogleSignInResult result){
        if (result.isSuccess()){
            GoogleSignInAccount acct = result.getSignInAccount();
            String emailid;
            // Each account getter is guarded separately: a missing email falls back to No_Email,
            // and a null photo URL throws on toString, is caught, and leaves USER_DP as cleared in
            // onCreate.
            try{
                emailid=acct.getEmail();
            }catch (Exception e){emailid="No_Email";}
            try{
                putShared(USER_DP,acct.getPhotoUrl().toString());
            }catch (Exception e){}
            try{
                putShared(GOOGLE_TEMP_NAME,acct.getDisplayName());
            }catch (Exception e){}
            firebase_login(emailid,"");
        }
        else {sendToast("Cancelled");}
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) { }
}
