/*
 * Hosts the hub screen where a signed-in user either starts setting up a surprise or enters a code
 * to open one sent to them. On create it binds views, builds the slide-down menu and schedules
 * reminder alarms until they succeed once. Unless both cached purchase flags are set, it starts
 * in-app billing, whose inventory callback rewrites the ad-free and lifetime flags in preferences
 * and may request an interstitial ad. Each resume reads the user's node under "surprizee" in the
 * realtime database and rebuilds one code card per sender, or one blank card when there are none.
 * A matching code downloads that sender's zip from storage, unpacks it under the app's files
 * folder and opens the surprise screen, with the pending storage reference and file name saved
 * across recreation so a running download can be picked up again. Logout waits for both the
 * Firebase and the Google sign-out callbacks before returning to the login screen.
 */
package com.garnolio.valentinesweek.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.constatnts.Constants;
import com.garnolio.valentinesweek.model.ContentModel;
import com.garnolio.valentinesweek.model.UserModel;
import com.garnolio.valentinesweek.util.IabBroadcastReceiver;
import com.garnolio.valentinesweek.util.IabHelper;
import com.garnolio.valentinesweek.util.IabResult;
import com.garnolio.valentinesweek.util.Inventory;
import com.garnolio.valentinesweek.util.Purchase;
import com.garnolio.valentinesweek.util.SKU;
import com.garnolio.valentinesweek.utils.AdsController;
import com.garnolio.valentinesweek.utils.AlarmHelper;
import com.garnolio.valentinesweek.utils.AppRater;
import com.garnolio.valentinesweek.utils.KeyboardUtils;
import com.garnolio.valentinesweek.utils.Log;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;
import com.garnolio.valentinesweek.utils.Utils;
import com.garnolio.valentinesweek.utils.ZipUtils;
import com.yalantis.guillotine.animation.GuillotineAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Mode choice activity. User can choose here whether to set surprise or
 * to receive the surprise
 */

public class ModeChoiceActivity extends AppCompatActivity implements
        IabBroadcastReceiver.IabBroadcastListener {
    private final String TAG = ModeChoiceActivity.class.getSimpleName();

    // queries the inventory. will be called upon success of setup
    // check if item is purchased
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Receives the result of queryInventoryAsync, both after billing setup and after a
        // purchases-updated broadcast. Every path that cannot read the inventory (helper disposed,
        // query failure, null inventory, or a NullPointerException while reading it) ends in
        // showAds and restrictAccess, so the user is handled as owning neither item.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // have we been disposed of in the meantime ?
            if (mHelper == null) {
                // onDestroy nulls mHelper, so a result arriving after teardown takes this path
                // without touching the inventory.
                showAds();
                restrictAccess();
                return;
            }

            // is it failure
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                showAds();
                restrictAccess();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // SKU supplies the product ids; a fresh instance is built wherever an id is needed
            // rather than kept in a field.
            SKU sku = new SKU();
            try {
                if (inventory != null) {
                    // does the user have the premium upgrade ?
                    Purchase premiumPurchase = inventory.getPurchase(sku.getSKU_AD_FREE());
                    // A missing purchase record gives null here, which leaves the flag false.
                    mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
                    Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

                    // does the user have the life time access
                    Purchase lifetimePurchase = inventory.getPurchase(sku.getSKU_FREE_30_DAYS());
                    // The lifetime flag is read from the item returned by getSKU_FREE_30_DAYS;
                    // getLifetimeAccess and the purchase callback use the same id, so all three
                    // must stay in step.
                    mIsLifetime = (lifetimePurchase != null && verifyDeveloperPayload(lifetimePurchase));
                    Log.d(TAG, "User is " + (mIsLifetime ? "LIFETIME" : "NOT LIFETIME"));

                    // store the data for quick retrieval
                    if (mIsPremium) {
                        // store user as premium user
                        PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_isadsfree", true);
                    }
                    else {
                        // Writing false as well as true lets a purchase that no longer appears in
                        // the inventory clear the cached flag on the next query.
                        PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_isadsfree", false);
                        showAds();
                    }

                    if (mIsLifetime) {
                        // store user as lifetime access
                        PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_islifetime", true);
                    }
                    else {
                        // Same caching for lifetime access; onCreate reads both keys on the next
                        // launch and skips billing setup only when both are true.
                        PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_islifetime", false);
                        restrictAccess();
                    }
                }
                else {
                    // no inventory so show ads etc
                    showAds();
                    restrictAccess();
                }
            }
            catch (NullPointerException e) {
                // Any NullPointerException while reading the inventory or the SKU ids falls back
                // to the non-buyer path instead of ending the callback with a crash.
                e.printStackTrace();
                showAds();

                restrictAccess();
            }
        }
    };

    // callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs when a flow launched by removeAds or getLifetimeAccess returns through
        // onActivityResult and the helper. It caches the bought item in preferences and shows an
        // alert; the mIsPremium and mIsLifetime fields are not changed here, so code reading them
        // keeps the earlier values until the next inventory query or onCreate.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit
            if (mHelper == null) return;

            // Any result that IabResult reports as a failure shows an error dialog through
            // complain and caches nothing.
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }

            // Each accepted purchase passes through verifyDeveloperPayload; both flows launched
            // here send an empty payload.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            SKU sku = new SKU();
            // Dispatch on the product id; a purchase of any other id is logged as successful but
            // changes no preference.
            if (purchase.getSku().equals(sku.getSKU_AD_FREE())) {
                // bought the premium upgrade
                Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                alert(getString(R.string.app_name) + " is now Ads Free !");

                // Only the preference is updated here; an interstitial already requested in this
                // session is not withdrawn.
                PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_isadsfree", true);
            }
            else if (purchase.getSku().equals(sku.getSKU_FREE_30_DAYS())) {
                // bought the life time access upgrade
                Log.d(TAG, "Purchase is lifetime upgrade. Congratulating user.");
                alert(getString(R.string.app_name) + " is now Lifetime Free !");

                PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_islifetime", true);
            }
        }
    };

    // toolbar
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    // layout root
    @BindView(R.id.root)
    FrameLayout root;

    // content hamburger
    @BindView(R.id.content_hamburger)
    View contentHamburger;

    // handles IAB requests and responses
    IabHelper mHelper;

    // does the user have an active premium ?
    private boolean mIsPremium = false;

    // does the user have an active life time subscription
    private boolean mIsLifetime = false;

    // broadcast receiver
    IabBroadcastReceiver mBroadcastReceiver;

    // unique request code
    private static final int RC_REQUEST = 10001;

    /**
     * Custom font loaded in onCreate before initializeTopMenu, which applies it to the menu
     * labels; every dialog and card built later also uses it, so it must be set before any of
     * them.
     */
    private Typeface myTypeface;

    private GuillotineAnimation guillotineAnimation;
    private static final long RIPPLE_DURATION = 250;

    /**
     * Senders shown as code cards, rebuilt on each database reply; a card's button tag is its
     * index into this list, so the list and the container's children must always be rebuilt
     * together.
     */
    private ArrayList<UserModel> surprizersList;

    /**
     * Holds one inflated code card per entry of surprizersList and is cleared before each rebuild.
     */
    private LinearLayout layoutContainerSurprizers;

    /**
     * Registered during logout and removed in onStop; it stays null until the first logout
     * attempt, which is why onStop tests it before touching mAuth.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    private FirebaseAuth mAuth;

    /**
     * Last toast from showToast, cancelled before the next one is shown so messages replace rather
     * than queue.
     */
    private Toast mToast = null;

    /**
     * Set by the Firebase auth listener once no user is signed in; loggedOut proceeds only when
     * this and googleLoggedOut are both true, whichever callback arrives last.
     */
    private boolean firebaseLoggedOut;

    private boolean googleLoggedOut;

    /**
     * Built during logout with auto-manage bound to this activity; its onConnected callback
     * performs the Google sign-out.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Interstitial created by showAds; its listener shows it as soon as it has loaded.
     */
    private InterstitialAd mInterstitialAd;

    private Button buttonSetSurprize;
    private TextView textViewWelcomeName;
    /**
     * Storage reference of the download in progress, or null when idle. downloadContent builds a
     * new reference only when this is null and both completion listeners reset it, so it also
     * marks a pending download for onSaveInstanceState.
     */
    private StorageReference storageReferenceDownload;
    /**
     * Zip name (content name plus .zip) inside the content folder; extractFiles reads it to find
     * the archive, and it is saved together with the reference.
     */
    private String downloadFileName;

    /**
     * setContentView must run before ButterKnife.bind, and the typeface must be loaded before
     * initializeTopMenu, because the menu setup adds to the bound root view and applies the font
     * to every label.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_choice_activity);
        // bind view using ButterKnife
        ButterKnife.bind(this);

        // set font
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/mytext.ttf");
        // set up the top menu
        initializeTopMenu();

        // set font family
        TextView textViewActionBarTitle = (TextView)findViewById(R.id.textViewActionBarTitle);
        // The title and progress labels are looked up in the activity's own layout rather than the
        // menu, so they are fonted here instead of in initializeTopMenu.
        textViewActionBarTitle.setTypeface(myTypeface);
        TextView textViewProgress = (TextView)findViewById(R.id.textViewProgress);
        textViewProgress.setTypeface(myTypeface);
        this.textViewWelcomeName = (TextView)findViewById(R.id.textViewWelcomeName);
        textViewWelcomeName.setTypeface(myTypeface);
        // The greeting uses the sender name stored at login; with nothing stored the default empty
        // string leaves just "Hi ".
        String name = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizer_name", "");
        textViewWelcomeName.setText("Hi " + name);

        // Container for the code cards; it must be found here, before onResume triggers
        // checkSurprizes and adds cards to it.
        layoutContainerSurprizers = (LinearLayout)findViewById(R.id.layout_container_surprizers);

        // set valentine button
        buttonSetSurprize = (Button)findViewById(R.id.buttonSetSurprize);
        buttonSetSurprize.setTypeface(myTypeface);
        buttonSetSurprize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recipient name is asked for only while none is stored: an empty value opens
                // the name dialog, passing the empty name so its field starts blank, while a
                // stored one opens the setter screen directly.
                String name = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizee_name", "");
                if (TextUtils.isEmpty(name)) {
                    showDialogSurprizeeName(name);
                }
                else {
                    goToSurprizerActivity("myval_surprizer");
                }
            }
        });

        // Hides the set-surprise button while the soft keyboard is visible and shows it again once
        // the keyboard closes.
        KeyboardUtils.addKeyboardToggleListener(ModeChoiceActivity.this, new KeyboardUtils.SoftKeyboardToggleListener()
        {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible)
            {
                Log.d(TAG, "keyboard visible: " + isVisible);
                if (isVisible) {
                    buttonSetSurprize.setVisibility(View.GONE);
                }
                else buttonSetSurprize.setVisibility(View.VISIBLE);
            }
        });


        // set reminders and alarm
        boolean isAlarmSet = PreferenceHandler.getPreferenceBoolean(ModeChoiceActivity.this, Constants.PREF_IS_ALARM_SET, false);

        // Alarms are scheduled until one run succeeds: the flag is saved only when setAllDaysAlarm
        // reports success, so after a failed attempt both the trial-period alarm and the daily
        // alarms are set again on the next launch.
        if (!isAlarmSet) {
            AlarmHelper alarmHelper = new AlarmHelper(this);
            alarmHelper.setTrialPeriodAlarm();
            isAlarmSet = alarmHelper.setAllDaysAlarm();

            if (isAlarmSet) PreferenceHandler.setPreference(ModeChoiceActivity.this, Constants.PREF_IS_ALARM_SET, true);
        }

        // read preferences
        mIsPremium = PreferenceHandler.getPreferenceBoolean(this, "myval_isadsfree", false);

        mIsLifetime = PreferenceHandler.getPreferenceBoolean(this, "myval_islifetime", false);

        // Billing starts unless both cached flags are true, so mHelper stays null for a user who
        // owns both items.
        if (!mIsPremium || !mIsLifetime) {
            // init inapp listener
            initInAppListener();
        }

        // check if need to display rate dialog
        if (AppRater.shouldDisplayRatingDialog(this)) {
            showRateDialog();
        }

        // An intent extra can open this screen straight into the lifetime purchase flow.
        boolean upgradeFlow = getIntent().getBooleanExtra("com.garnolio.valentinesweek.UPGRADE_LIFETIME", false);
        if (upgradeFlow) getLifetimeAccess();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The sender list is fetched again on every resume, so the cards reflect surprises that
        // arrived while the screen was in the background.
        checkSurprizes();
    }

    // dialog rating system
    public void showRateDialog() {

        // Builds the rating prompt from a custom layout; onCreate shows it only when AppRater says
        // so. The three buttons are wired after show and each dismisses the dialog; Rate also
        // opens the store page by the market scheme, No thanks writes the dontshowagain_appratting
        // preference, and Later writes nothing, leaving the next decision to AppRater.
        View view = getLayoutInflater().inflate(R.layout.app_rating_view, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
        TextView textViewMessage = (TextView)view.findViewById(R.id.textViewMessage);
        textViewTitle.setTypeface(myTypeface);
        textViewMessage.setTypeface(myTypeface);

        Button btNoThanks = (Button)view.findViewById(R.id.buttonNoThanks);
        Button btLater = (Button)view.findViewById(R.id.buttonLater);
        Button btRate = (Button)view.findViewById(R.id.buttonRate);

        btNoThanks.setTypeface(myTypeface);
        btLater.setTypeface(myTypeface);
        btRate.setTypeface(myTypeface);

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        btRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garnolio.valentinesweek")));
                }
            }
        });

        btLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) dialog.dismiss();
            }
        });

        btNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    PreferenceHandler.setPreference(ModeChoiceActivity.this, "dontshowagain_appratting", true);
                    dialog.dismiss();
                }
            }
        });
    }

    // This part will handle the IAB All Codes

    private void initInAppListener() {
        // Creates the billing helper and starts its asynchronous setup. On success it registers
        // for purchases-updated broadcasts, whose handler queries the inventory again, and then
        // queries the inventory once itself; all results go to mGotInventoryListener, which caches
        // the flags. A failed setup only shows an error dialog.
        SKU sku = new SKU();

        // public key used to verify the purchase
        String base64EncodedPublicKey = sku.getBase64EncodedPublicKey();

        base64EncodedPublicKey.replace("marker", "").replace("rekram", "");

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application you should set this to false
        mHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup returns before the receiver is created, so onDestroy finds
                // mBroadcastReceiver null and skips unregistering.
                if (!result.isSuccess()) {
                    // there was a problem
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // have we been disposed of in the meantime
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(ModeChoiceActivity.this);
                // The receiver is created only here, after setup succeeds; this activity is its
                // listener, so receivedBroadcast is what runs on each broadcast, and onDestroy
                // unregisters it.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully setup. Now, let's get a list of all the purchases user has made in the past
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The helper runs only one asynchronous operation at a time; a query started while
                // a purchase or another query is pending throws and is reported through complain
                // instead of being queued.
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    // show ad
    private void showAds() {
        // Requests an interstitial only when AdsController allows it. The inventory listener can
        // call this more than once per launch, and each call replaces mInterstitialAd with a new
        // instance and a new request.
        Log.d(TAG, "showAds()");

        if (AdsController.shouldDisplayAds(this)) {
            Log.d(TAG, "display ads");
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_mode_choice));

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The listener reads the field, not a local, so it shows whichever ad
                    // mInterstitialAd holds at the moment a load completes.
                    if (mInterstitialAd.isLoaded()) {
                        Log.d(TAG, "Ad loaded !!!!!");
                        mInterstitialAd.show();
                    }
                }

                @Override
                public void onAdClosed() {

                }
            });
            // A default request with no targeting; the ad unit id comes from a string resource
            // specific to this screen.
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        // Unregisters the purchases receiver if setup got that far, then disposes the helper;
        // mHelper is nulled only when disposeWhenFinished does not throw, and once null any late
        // billing callback takes its disposed branch.
        super.onDestroy();

        // unregister the broadcast receiver to avoid a leak
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        // dispose the helper to avoid a leak
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            try {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
            catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    // If we haven't purchased life time access then restrict access
    private void restrictAccess() {
    }

    // remove ads
    private void removeAds() {
        // Launches the ad-free purchase flow with request code RC_REQUEST and an empty payload;
        // the result comes back through onActivityResult and then mPurchaseFinishedListener. A
        // NullPointerException, as when billing was never started because both flags were cached
        // true, is only logged.
        Log.d(TAG, "launching purchase flow to remove ads.");

        String payload = "";

        SKU sku = new SKU();

        try {
            mHelper.launchPurchaseFlow(this, sku.getSKU_AD_FREE(), RC_REQUEST, mPurchaseFinishedListener, payload);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error launching purchase flow. Another async operation in progress.");
        }
        catch (NullPointerException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Same flow as removeAds for the lifetime item, the id from getSKU_FREE_30_DAYS; it requires
     * initInAppListener to have created mHelper and catches only the busy exception.
     */
    private void getLifetimeAccess() {
        Log.d(TAG, "launching purchase flow to get lifetime access.");

        String payload = "";

        SKU sku = new SKU();

        try {
            mHelper.launchPurchaseFlow(this, sku.getSKU_FREE_30_DAYS(), RC_REQUEST, mPurchaseFinishedListener, payload);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Callback from the IabBroadcastReceiver registered in initInAppListener; it runs the same
     * inventory query, so mGotInventoryListener rewrites both cached flags and may request ads
     * again.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");

        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    // handle the result of activity
    // we handle upon whether it is IAB request or other normal requests
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are offered to the billing helper first and only those it does not handle go to
        // the superclass; when mHelper is null nothing is forwarded, not even to super.
        android.util.Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            // Pass on the activity result to helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                android.util.Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    // helper function to verify the authenticity of the purchase
    boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();

        return true;
    }

    /**
     * Billing errors are both logged and shown to the user in a dialog through alert.
     */
    private void complain(String message) {
        Log.e(TAG, "**** inapp purchase Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Uses the framework AlertDialog rather than the support one used elsewhere; the OK button has
     * no listener, so it only dismisses.
     */
    private void alert(String message) {
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Runs after ButterKnife.bind, since it adds the menu to root and hands contentHamburger and
     * toolbar to the animation builder. It fonts every label, hides the two surprise entries, and
     * wires the other entries so each closes the menu before acting.
     */
    private void initializeTopMenu() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Clears the activity title that setSupportActionBar would otherwise place on the
            // toolbar.
            getSupportActionBar().setTitle(null);
        }
        // Inflated with a null parent, so layout params come from root on addView; added last, it
        // sits above the screen content in the frame.
        final View guillotineMenu = LayoutInflater.from(this).inflate(R.layout.guillotine_menu_generic, null);
        root.addView(guillotineMenu);

        // The builder takes the menu view, the menu's own hamburger that closes it and the content
        // hamburger that opens it; setClosedOnStart keeps the menu hidden until the content
        // hamburger is tapped.
        guillotineAnimation = new GuillotineAnimation.GuillotineBuilder(guillotineMenu, guillotineMenu.findViewById(R.id.guillotine_hamburger), contentHamburger).
                setStartDelay(RIPPLE_DURATION).setActionBarViewForAnimation(toolbar).
                setClosedOnStart(true).build();

        TextView textViewProfile = (TextView)guillotineMenu.findViewById(R.id.textViewProfile);
        TextView textViewMySurprize = (TextView)guillotineMenu.findViewById(R.id.textViewMySurprize);
        TextView textViewSetSurprize = (TextView)guillotineMenu.findViewById(R.id.textViewSetSurprize);
        TextView textViewRemoveAds = (TextView)guillotineMenu.findViewById(R.id.textViewRemoveAds);
        TextView textViewRemoveTrial = (TextView)guillotineMenu.findViewById(R.id.textViewRemoveTrial);
        TextView textViewShareApp = (TextView)guillotineMenu.findViewById(R.id.textViewShareApp);
        TextView textViewMoreApp = (TextView)guillotineMenu.findViewById(R.id.textViewMoreApp);
        TextView textViewAboutApp = (TextView)guillotineMenu.findViewById(R.id.textViewAboutApp);
        TextView textViewLogout = (TextView)guillotineMenu.findViewById(R.id.textViewLogout);

        textViewProfile.setTypeface(myTypeface);
        textViewMySurprize.setTypeface(myTypeface);
        textViewSetSurprize.setTypeface(myTypeface);
        textViewRemoveAds.setTypeface(myTypeface);
        textViewRemoveTrial.setTypeface(myTypeface);
        textViewShareApp.setTypeface(myTypeface);
        textViewMoreApp.setTypeface(myTypeface);
        textViewAboutApp.setTypeface(myTypeface);
        textViewLogout.setTypeface(myTypeface);

        View profileView = guillotineMenu.findViewById(R.id.profile_group);
        View mySurprizeView = guillotineMenu.findViewById(R.id.my_surprize_group);
        View setSurprizeView = guillotineMenu.findViewById(R.id.set_surprize_group);
        View removeAddsView = guillotineMenu.findViewById(R.id.remove_ads_group);
        View removeTrial = guillotineMenu.findViewById(R.id.remove_trial_group);
        View shareAppView = guillotineMenu.findViewById(R.id.share_app_group);
        View moreAppsView = guillotineMenu.findViewById(R.id.more_apps_group);
        View aboutAppView = guillotineMenu.findViewById(R.id.about_app_group);
        View logoutView = guillotineMenu.findViewById(R.id.logout_group);

        // make it invisible
        mySurprizeView.setVisibility(View.GONE);
        // Both surprise entries stay hidden; their click listeners below only close the menu.
        setSurprizeView.setVisibility(View.GONE);

        // set on click listener
        profileView.setOnClickListener(new View.OnClickListener() {
            // Every handler first closes the menu when the animation exists, so it is not left
            // open over the dialog or screen that follows.
            @Override
            public void onClick(View view) {
                if (guillotineAnimation != null)  guillotineAnimation.close();
                // show user profile
                showProfileAlertDialog();
            }
        });
        mySurprizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guillotineAnimation != null)  guillotineAnimation.close();
            }
        });
        setSurprizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guillotineAnimation != null)  guillotineAnimation.close();
            }
        });
        removeAddsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guillotineAnimation != null)  guillotineAnimation.close();
                // remove ads
                removeAds();
            }
        });
        removeTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guillotineAnimation != null)  guillotineAnimation.close();
                // remove life time access restriction
                getLifetimeAccess();
            }
        });
        shareAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // share app
                if (guillotineAnimation != null)  guillotineAnimation.close();

                // Shares the plain-text message from getShareContent through the system chooser,
                // with the app name as subject.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));
                i.putExtra(Intent.EXTRA_TEXT, getShareContent());
                startActivity(Intent.createChooser(i, "Share via"));
            }
        });
        moreAppsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guillotineAnimation != null)  guillotineAnimation.close();
                // show more apps
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Developer&hl=en")));
            }
        });
        aboutAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guillotineAnimation != null)  guillotineAnimation.close();
                // show about app
                startActivity(new Intent(ModeChoiceActivity.this, AboutAppActivity.class));
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guillotineAnimation != null)  guillotineAnimation.close();
                // log out app
                logout();
            }
        });

    }


    /**
     * Shows the stored sender name and email in a non-cancelable dialog that only its OK button
     * closes. When either value is missing or empty nothing is shown and the user gets no message.
     */
    private void showProfileAlertDialog() {
        String name = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizer_name", null);
        String email = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizer_email", null);

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.user_profile_view, null);

            Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
            TextView tvLoginAs = (TextView) view.findViewById(R.id.textViewLoginAs);
            TextView tvName = (TextView) view.findViewById(R.id.textViewUserName);
            TextView tvEmail = (TextView) view.findViewById(R.id.textViewUserEmail);

            tvLoginAs.setTypeface(myTypeface);
            tvName.setTypeface(myTypeface);
            tvEmail.setTypeface(myTypeface);

            tvName.setText(name);
            tvEmail.setText(email);


            builder.setView(view);
            builder.setCancelable(false);


            final AlertDialog dialog = builder.create();
            dialog.show();

            buttonOk.setTypeface(myTypeface);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) dialog.dismiss();
                }
            });
        }

    }

    /**
     * The store link sits between two string resources, so any spacing around it must come from
     * the prefix and suffix themselves.
     */
    private String getShareContent() {
        String msgPrefix = getString(R.string.share_message_prefix);
        String msgSuffix = getString(R.string.share_message_suffix);
        String content = "http://play.google.com/store/apps/details?id=com.garnolio.valentinesweek";

        return (msgPrefix + content + msgSuffix);
    }

    /**
     * Signs out of Firebase and Google side by side and relies on loggedOut to continue only after
     * both have finished. The Firebase side is observed through an auth listener added before
     * signOut, so the signed-out event is not missed; the Google side needs a connected client, so
     * its sign-out is issued from onConnected. Without a network only a toast is shown.
     */
    private void logout() {
        if (Utils.isNetworkAvailable(this)) {
            try {
                mAuth = FirebaseAuth.getInstance();

                mAuthListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                        FirebaseUser user = firebaseAuth.getCurrentUser();
                        if (user != null) {
                            // User is signed in
                            Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                        } else {
                            // User is signed out
                            Log.d(TAG, "onAuthStateChanged:signed_out");
                            // The listener also fires as soon as it is added; if no user is signed
                            // in at that moment, the flag is set right away.
                            firebaseLoggedOut = true;
                            loggedOut();
                        }
                    }
                };
                // Add a listener to the FirebaseAuth object to know when authentication state changes.
                mAuth.addAuthStateListener(mAuthListener);

                // Log out the Firebase user
                mAuth.signOut();

                // Configure Sign-In to request the user's basic profile like name and email
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

                // enableAutoManage ties the client to this activity's lifecycle and connects it
                // automatically, which is what leads to onConnected and the Google sign-out below.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                // Google APIs (including Sign-In) are not available
                                Log.d(TAG, "onConnectionFailed:" + connectionResult);
                                showToast("Google Play Services error. Please try again later !");
                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                                // Google sign out
                                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                        new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(@NonNull Status status) {
                                                // Set on any returned status, success or not, so the
                                                // Google side counts as finished once it answers.
                                                googleLoggedOut = true;
                                                loggedOut();
                                            }
                                        });
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                Log.d(TAG, "onConnectionFailed");
                                showToast("Google Play Services error. Please try again later !");
                            }
                        }).build();

            }
            catch (Exception e) {
                // Any exception while setting up either sign-out is logged and reported by toast;
                // a Firebase sign-out already issued is not undone.
                Log.printStackTrace(e);
                showToast("Please try again later !");
            }
        }
        else showToast("Internet not available. Please try again later !");
    }

    /**
     * Called from both sign-out callbacks; whichever arrives second finds both flags true, shows
     * the toast, opens the login screen and finishes this one.
     */
    private void loggedOut() {
        if (firebaseLoggedOut && googleLoggedOut) {
            showToast("Successfully Logged Out !");
            goToLoginActivity();
            finish();
        }
    }

    private void goToLoginActivity() {
        // go to login activity
        startActivity(new Intent(ModeChoiceActivity.this, LoginActivity.class));
    }

    /**
     * mAuth is assigned only together with mAuthListener in logout, so testing the listener also
     * guards mAuth.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) mAuth.removeAuthStateListener(mAuthListener);
    }

    /**
     * Cancelling the previous toast first means quick messages, such as a connection error
     * followed by a logout result, replace each other instead of stacking up.
     */
    private void showToast(String text) {
        if (mToast != null) mToast.cancel();

        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Reads, once and without staying subscribed, the node surprizee/<key from the user's stored
     * email> and collects every child that maps to a UserModel. With no stored email nothing is
     * fetched and the cards stay as they were; otherwise the reply or a read error always reaches
     * showYouHaveSurprizeContent.
     */
    private void checkSurprizes() {

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("surprizee");

        String email = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizer_email", null);

        if (!TextUtils.isEmpty(email)) {
            // Child keys come from Utils.databaseKey, so whoever writes this node must derive the
            // key from the email the same way.
            String userId = Utils.databaseKey(email);
            myRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "received surprizes list : " + dataSnapshot.toString());
                    // Stays null rather than empty when no child parses or the node has no
                    // children, which the display step treats like an empty list.
                    ArrayList<UserModel> surprizers = null;
                    for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                        UserModel userModel = messageSnapshot.getValue(UserModel.class);
                        if (userModel != null) {
                            if (surprizers == null) {
                                surprizers = new ArrayList<UserModel>();
                            }
                            surprizers.add(userModel);
                        }
                    }

                    showYouHaveSurprizeContent(surprizers);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A read error is shown the same way as having no senders: one blank card.
                    Log.d(TAG, "user data error : " + databaseError.getMessage());
                    showYouHaveSurprizeContent(null);
                }
            });
        }

    }

    /**
     * Replaces surprizersList and the container's cards together, so card i always belongs to list
     * entry i. A null or empty input still yields one card built from a blank UserModel, so a code
     * field is always on screen.
     */
    private void showYouHaveSurprizeContent(ArrayList<UserModel> surprizers) {
        this.surprizersList = new ArrayList<UserModel>();

        // first clear views
        clearSurprizerView();

        if (surprizers != null && surprizers.size() > 0) {
            this.surprizersList.addAll(surprizers);
        }
        else {
            UserModel userModel = new UserModel();
            this.surprizersList.add(userModel);
        }

        // The index is passed instead of the model so the card and its button tag both point back
        // into surprizersList.
        for (int i = 0; i < this.surprizersList.size(); i++) {
            Log.d(TAG, "Surprizer : " + this.surprizersList.get(i).toString());
            // show surprizers in view
            addSurprizerView(i);
        }
    }

    private void clearSurprizerView() {
        if (this.layoutContainerSurprizers != null) layoutContainerSurprizers.removeAllViews();
    }

    /**
     * Inflates one code card for surprizersList entry index and appends it to the container. The
     * Go button starts disabled at half opacity and is enabled only while the text has at least
     * six characters; on click it re-reads its model by the index stored in its tag, checks that
     * model, and downloads only when the typed code matches.
     */
    private void addSurprizerView(final int index) {
        final UserModel userModel = surprizersList.get(index);
        View view = getLayoutInflater().inflate(R.layout.surprizer_code_view, null);
        final EditText editText = (EditText)view.findViewById(R.id.editTextCode);
        editText.setTypeface(myTypeface);
        final Button button = (Button)view.findViewById(R.id.buttonGo);
        button.setTag(index);
        button.setEnabled(false);
        button.setAlpha(0.5f);
        button.setTypeface(myTypeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get model
                UserModel model = surprizersList.get((Integer)button.getTag());

                // All three must hold: getEmail and getGarnoLioEmail valid per Utils.isValidEmail
                // and getGarnoLioCode non-empty; otherwise the typed code is never compared.
                if (Utils.isValidEmail(model.getEmail()) &&
                        !TextUtils.isEmpty(model.getGarnoLioCode()) &&
                        Utils.isValidEmail(model.getGarnoLioEmail())) {
                    // verify code
                    final String enteredCode = editText.getText().toString();
                    // Exact, case-sensitive comparison with no trimming, so a trailing space typed
                    // by the user makes the code fail.
                    if (enteredCode.equals(model.getGarnoLioCode())) {
                        // download content zip file
                        downloadContent(model);
                    }
                    else {
                        // code does not match
                        // show message to inform user
                        showAlertDialogToShowMessage("This code is not valid.");
                    }
                }
                else {
                    // display error message to user
                    showAlertDialogToShowMessage("This content is not valid.");
                }
            }
        });

        TextView textView = (TextView)view.findViewById(R.id.textViewFrom);
        textView.setTypeface(myTypeface);
        String name = userModel.getName();
        // When the model has no name, as with the blank placeholder card, the sender line keeps
        // its layout text.
        if (!TextUtils.isEmpty(name)) textView.setText("Surprize form " + userModel.getName());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At least six characters, e.g. "abc12" (five) keeps Go disabled and "abc123"
                // (six) enables it; longer text is allowed here, because the full code is only
                // compared on click.
                if (!TextUtils.isEmpty(s) && s.length() >= 6) {
                    button.setEnabled(true);
                    button.setAlpha(1.0f);
                }
                else {
                    button.setEnabled(false);
                    button.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        layoutContainerSurprizers.addView(view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If there's a download in progress, save the reference so you can query it later
        if (storageReferenceDownload != null) {
            outState.putString("reference", storageReferenceDownload.toString());
            outState.putString("downloadFileName", downloadFileName);
        }
    }

    /**
     * Rebuilds the reference from the saved URL and reattaches to the first download still active
     * under it, since the storage task keeps running across recreation; monitorTask gives the new
     * instance its own dialog and listeners.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If there was a download in progress, get its reference and create a new StorageReference
        final String stringRef = savedInstanceState.getString("reference");
        if (stringRef != null) {
            storageReferenceDownload = FirebaseStorage.getInstance().getReferenceFromUrl(stringRef);
            downloadFileName = savedInstanceState.getString("downloadFileName");

            // Find all download tasks under this StorageReference
            List<FileDownloadTask> tasks = storageReferenceDownload.getActiveDownloadTasks();
            if (tasks.size() > 0) {
                // Get the task monitoring the download
                FileDownloadTask task = tasks.get(0);

                monitorTask(task);
            }
        }
    }

    /**
     * Builds files/surprizee_content_2017_dir/<content name>.zip as the target, creating the
     * folder if needed, and refuses any content name whose canonical path leaves that folder. It
     * then downloads the storage object named by the content name and hands the task to
     * monitorTask; any exception is shown as a long toast of its message.
     */
    private void downloadContent(UserModel model) {
        Toast.makeText(this, "Surprise from " + model.getName(), Toast.LENGTH_SHORT).show();
        try {
            // The local file gets the extension, the storage object does not: a content name
            // "rose" is fetched as "rose" under the content folder and saved locally as rose.zip.
            final String zipFile = model.getGarnoLioContentName() + ".zip";
            File mainDir = getFilesDir();

            // directory to save the surprizee content in
            File zipDir = new File(mainDir, "surprizee_content_2017_dir");

            if (!zipDir.exists()) {
                if (!zipDir.mkdirs()) Log.d(TAG, "failed to create directory");
            }
            final String filePath = zipDir.getAbsolutePath() + "/" + zipFile;
            File localFile = new File(filePath);
            // Canonical paths resolve ".." segments, so a name such as "../x" resolves to
            // files/x.zip, fails the prefix test and is refused; the trailing separator also stops
            // a sibling folder like surprizee_content_2017_dirX from passing.
            if (!localFile.getCanonicalPath().startsWith(zipDir.getCanonicalPath() + File.separator)) {
                Log.d(TAG, "content name outside of content directory");
                showAlertDialogToShowMessage("This content is not valid.");
                return;
            }

            // Recorded before the download starts so extractFiles, and a save during rotation,
            // know which archive to open.
            downloadFileName = zipFile;
            // A new reference is built only when none is pending; both completion listeners clear
            // it, so the next code entry builds its own.
            if (storageReferenceDownload == null) {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage
                        .getReferenceFromUrl(Constants.FIREBASE_STORAGE_URL).child(Constants.FIREBASE_STORAGE_DIR_CONTENT);
                storageReferenceDownload = storageRef.child(model.getGarnoLioContentName());
            }

            // getFile writes straight to the local file and returns a task that is already
            // running; monitorTask only observes it.
            FileDownloadTask task =  storageReferenceDownload.getFile(localFile);
            monitorTask(task);

        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a progress dialog and attaches success, failure and progress listeners to the task;
     * used both for new downloads and for a task picked up after recreation. On success the
     * reference is cleared and the archive unpacked, and the surprise screen opens only if
     * unpacking succeeded.
     */
    private void monitorTask(FileDownloadTask task) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading");
        progressDialog.show();

        task.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // after a rotation the new instance monitors the same task and opens the surprise
                if (isChangingConfigurations()) return;
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_LONG).show();
                storageReferenceDownload = null;
                // file is downloaded, unzip it and display it in surprizee mode
                boolean isUnzip = extractFiles();
                // A failed extraction leaves the user on this screen with only the "File
                // Downloaded" toast.
                if (isUnzip) {
                    goToSurprizeeActivity("myval_surprizee");
                    // Finishing removes this screen from the back stack, so going back from the
                    // surprise screen does not return to code entry.
                    finish();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle failed download
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                // Clearing the reference lets the next attempt build a fresh one from its own
                // model.
                storageReferenceDownload = null;
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes received, e.g. 512000 of 2048000 bytes gives 25.0 and the
                // message "Downloaded 25%..."; the int cast truncates, so 99.9 shows as 99.
                @SuppressWarnings("VisibleForTests") double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                Log.d(TAG, "Progress : " + progress);
                progressDialog.setMessage("Downloaded " + ((int)progress) + "%...");
            }
        });
    }

    /**
     * Unzips the archive named by downloadFileName into the same content folder it was downloaded
     * to, so the extracted files sit beside the zip. Returns false when that folder is missing or
     * any exception is thrown; otherwise it returns whatever ZipUtils.unzip reports.
     */
    private boolean extractFiles() {
        ZipUtils zipUtils = new ZipUtils();
        boolean isExtracted = false;
        File mainDir = getFilesDir();
        String zipDirName = "surprizee_content_2017_dir";
        File zipDir = new File(mainDir, zipDirName);
        try {
            if (zipDir.exists()) {
                String zipFilePath = zipDir.getAbsolutePath() + "/" +downloadFileName;
                File zipFile = new File(zipFilePath);
                File targetDir = new File(mainDir, "surprizee_content_2017_dir");
                if (!targetDir.exists()) {
                    targetDir.mkdir();
                }
                isExtracted = zipUtils.unzip(zipFile, targetDir);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return isExtracted;
    }

    /**
     * Reuses the content-alert layout as a one-button message box: Go is relabelled OK, Cancel is
     * hidden and the dialog is non-cancelable, so OK is the only way to close it. A null or empty
     * message shows nothing.
     */
    private void showAlertDialogToShowMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.set_content_alert_view, null);

            Button buttonGo = (Button)view.findViewById(R.id.buttonGo);
            buttonGo.setTypeface(myTypeface);
            buttonGo.setText(getString(R.string.ok));

            Button buttonCancel = (Button)view.findViewById(R.id.buttonCancel);
            buttonCancel.setVisibility(View.GONE);
            buttonCancel.setTypeface(myTypeface);

            TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);

            textViewTitle.setTypeface(myTypeface);

            textViewTitle.setText(message);

            builder.setView(view);
            builder.setCancelable(false);


            final AlertDialog dialog = builder.create();
            dialog.show();

            buttonGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) dialog.dismiss();
                }
            });
        }
    }

    // go to Set surprise page click on Valentine
    private void goToSurprizerActivity(String mode) {
        // The mode is stored only for the setter mode, then the content setter opens with the mode
        // as an extra; every caller in this class passes myval_surprizer.
        if ("myval_surprizer".equals(mode)) PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_myval_mode", mode);
        Intent intent = new Intent(this, DayContentSetterActivity.class);
        intent.putExtra("myval_myval_mode", mode);
        startActivity(intent);
    }

    // go to the surprizee page to show the received surprise
    private void goToSurprizeeActivity(String mode) {
        // The stored mode is always myval_surprizee while the extra carries the argument; the only
        // caller passes that same value, so both agree.
        PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_myval_mode", "myval_surprizee");
        Intent intent = new Intent(this, SurprizeeActivity.class);
        intent.putExtra("myval_myval_mode", mode);
        startActivity(intent);
    }


    /**
     * Asks for the recipient's name in a non-cancelable dialog. Next and Skip both save the stored
     * sender name and email plus the typed recipient name through StorageUtils and open the setter
     * screen; only Next also stores the recipient name in preferences, so after Skip the button in
     * onCreate asks again next time.
     */
    private void showDialogSurprizeeName(String name) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.surprizee_name_view, null);

        TextView textViewTitle = (TextView)view.findViewById(R.id.textViewValentinesName);
        textViewTitle.setTypeface(myTypeface);

        final EditText editTextName = (EditText)view.findViewById(R.id.editTextName);
        editTextName.setTypeface(myTypeface);
        // Prefills the field when a name is passed; the onCreate caller passes only an empty name,
        // so there the field starts blank.
        if (!TextUtils.isEmpty(name)) editTextName.setText(name);

        // Next's enabled state changes only once the text is edited; before that its state comes
        // from the layout.
        final Button buttonNext = (Button)view.findViewById(R.id.buttonNext);
        buttonNext.setTypeface(myTypeface);
        Button buttonSkip = (Button)view.findViewById(R.id.buttonSkip);
        buttonSkip.setTypeface(myTypeface);

        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One character is enough, e.g. "A" enables Next; clearing the field disables it
                // and dims it to 0.3, dimmer than the 0.5 used on the code buttons.
                if (!TextUtils.isEmpty(s) && s.length() >= 1) {
                    buttonNext.setEnabled(true);
                    buttonNext.setAlpha(1.0f);
                }
                else {
                    buttonNext.setEnabled(false);
                    buttonNext.setAlpha(0.3f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setView(view);
        builder.setCancelable(false);


        final AlertDialog dialog = builder.create();
        dialog.show();

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    String surprizeeName = editTextName.getText().toString();
                    String userName = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizer_name", null);
                    String userEmail = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizer_email", null);
                    PreferenceHandler.setPreference(ModeChoiceActivity.this, "myval_surprizee_name", editTextName.getText().toString());

                    ContentModel contentModel = new ContentModel();
                    contentModel.setUserName(userName);
                    contentModel.setUserEmail(userEmail);
                    contentModel.setSurprizeeName(surprizeeName);

                    // Skip saves the same record; the sender fields may be null here, since null
                    // is the default used when reading them.
                    StorageUtils.saveUserTextData(getApplicationContext(), contentModel);

                    dialog.dismiss();
                    goToSurprizerActivity("myval_surprizer");
                }
            }
        });

        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    String surprizeeName = editTextName.getText().toString();
                    String userName = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizer_name", null);
                    String userEmail = PreferenceHandler.getPreferenceString(ModeChoiceActivity.this, "myval_surprizer_email", null);

                    ContentModel contentModel = new ContentModel();
                    contentModel.setUserName(userName);
                    contentModel.setUserEmail(userEmail);
                    contentModel.setSurprizeeName(surprizeeName);

                    StorageUtils.saveUserTextData(getApplicationContext(), contentModel);

                    dialog.dismiss();
                    goToSurprizerActivity("myval_surprizer");
                }
            }
        });
    }
}
