/*
 * Entry screen. If Firebase already has a signed-in user, it goes straight to ModeChoiceActivity.
 * Otherwise it builds a Google sign-in client, starts the Google sign-in screen and, on its
 * result, exchanges the Google account for a Firebase sign-in. On success it stores the user's
 * name and e-mail in preferences, writes a user record to Firebase Database and then hands over to
 * ModeChoiceActivity.
 */
package com.garnolio.valentinesweek.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.constatnts.Constants;
import com.garnolio.valentinesweek.model.UserModel;
import com.garnolio.valentinesweek.utils.PreferenceHandler;

/**
 * Launcher: signs the user in with Google and Firebase, then hands on to the mode choice.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Identifies the Google sign-in result in onActivityResult; other request codes are ignored
     * there.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Passed through from the launching intent to ModeChoiceActivity, defaulting to false when
     * absent.
     */
    private static final String EXTRA_UPGRADE_LIFETIME = "com.garnolio.valentinesweek.UPGRADE_LIFETIME";

    private FirebaseAuth mAuth;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        // An existing Firebase session skips the layout and the Google client entirely.
        if (mAuth.getCurrentUser() != null) {
            // already signed in
            goToModeChoiceActivity();
            return;
        }

        setContentView(R.layout.login_activity);

        // Configure Sign-In to request the user's basic profile like name and email
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        showToast("Google Play Services error. Please try again later !");
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes pass through untouched.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A cancelled or failed Google sign-in only shows a toast; the user can tap the button
            // again.
            if (result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
            }
            else {
                showToast("Sign in cancelled or failed. Please try again !");
            }
        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                String name = account.getDisplayName();
                String email = account.getEmail();
                // DayContentSetterActivity later reads these two preferences as the sender's name
                // and e-mail.
                PreferenceHandler.setPreference(LoginActivity.this, "myval_surprizer_name", name);
                PreferenceHandler.setPreference(LoginActivity.this, "myval_surprizer_email", email);

                // Stored under the user's Firebase uid and overwritten on each sign-in. The
                // write's outcome is not awaited before moving on.
                FirebaseDatabase.getInstance().getReference(Constants.FIREBASE_DOCUMENT_USER)
                        .child(authResult.getUser().getUid()).setValue(new UserModel(name, email));
                PreferenceHandler.setPreference(LoginActivity.this, Constants.PREF_IS_AUTHENTICATED, true);

                goToModeChoiceActivity();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showToast("Sign in failed: " + e.getMessage());
            }
        });
    }

    private void goToModeChoiceActivity() {
        Intent intent = new Intent(this, ModeChoiceActivity.class);
        intent.putExtra(EXTRA_UPGRADE_LIFETIME, getIntent().getBooleanExtra(EXTRA_UPGRADE_LIFETIME, false));
        startActivity(intent);
        // Finished so Back from the mode choice does not return to the login screen.
        finish();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
