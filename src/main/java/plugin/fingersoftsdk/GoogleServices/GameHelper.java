/*
 * Wraps one GoogleApiClient and turns its connection callbacks into the three listener calls.
 * setup must run first, since the other methods use mGoogleApiClient and mListener as it sets
 * them. Two flags carry state between calls: mUserInitiated marks a connect the player asked for,
 * and mResolving marks an open sign-in screen. The hosting activity must close that screen by
 * passing its result to onActivityResult.
 */
package plugin.fingersoftsdk.GoogleServices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play Games: builds the Games client, connects it (quietly from
 * onStart, or with the sign-in screen when the player asked, from beginUserInitiatedSignIn) and
 * reports the outcome to its listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Bit flag tested against clientsToUse in setup: with it set Games.API is added, and without
     * it the client is built with no API.
     */
    public static final int CLIENT_GAMES = 0x01;

    private static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();

        void onDisconnected();
    }

    private final Activity mActivity;
    private final int mRequestedClients;
    private GameHelperListener mListener = null;
    private boolean mDebugLog = false;
    /**
     * onActivityResult drops any result whose code differs, so overrideRequestCode has to be
     * called before a sign-in screen is started.
     */
    private int mRequestCode = 9001;
    // The player asked to sign in, so a failure that has a resolution shows the sign-in screen.
    private boolean mUserInitiated = false;
    // The sign-in screen is showing; its result comes back through onActivityResult.
    private boolean mResolving = false;

    public GoogleApiClient mGoogleApiClient = null;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void overrideRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        mGoogleApiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    /**
     * This connect does not set mUserInitiated, so unless a player-asked sign-in is still pending,
     * a failure is reported instead of opening the sign-in screen.
     */
    public void onStart(Activity activity) {
        debugLog("onStart: connecting");
        mGoogleApiClient.connect();
    }

    public void beginUserInitiatedSignIn() {
        // When already connected, the listener hears of success at once and no new connect is
        // started.
        if (mGoogleApiClient.isConnected()) {
            debugLog("beginUserInitiatedSignIn: already signed in");
            mListener.onSignInSucceeded();
            return;
        }
        debugLog("beginUserInitiatedSignIn: connecting");
        mUserInitiated = true;
        mGoogleApiClient.connect();
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * While the sign-in screen is open the client itself is not connecting, so mResolving is
     * counted as well.
     */
    public boolean isConnecting() {
        return mResolving || (mGoogleApiClient != null && mGoogleApiClient.isConnecting());
    }

    public void disconnect() {
        if (isSignedIn()) {
            debugLog("disconnect");
            mGoogleApiClient.disconnect();
            // Only disconnect tells the listener; signOut disconnects without calling
            // onDisconnected.
            mListener.onDisconnected();
        }
    }

    public void signOut() {
        if (isSignedIn()) {
            debugLog("signOut");
            // Games.signOut works through the connected client, so it has to come before
            // disconnect.
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no sign-in screen was started here,
        // are dropped and leave both flags unchanged.
        if (requestCode != mRequestCode || !mResolving) {
            return;
        }
        mResolving = false;
        // One round of the sign-in screen: if connecting still fails, it is reported.
        mUserInitiated = false;
        if (resultCode == Activity.RESULT_OK) {
            debugLog("onActivityResult: signed in on the screen, connecting again");
            // The outcome of this connect arrives later through onConnected or onConnectionFailed.
            mGoogleApiClient.connect();
        } else {
            debugLog("onActivityResult: sign-in screen gave " + resultCode);
            mListener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        // Cleared so that a later reconnect, such as the one after a suspension, cannot open the
        // sign-in screen.
        mUserInitiated = false;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended: " + cause + ", connecting again");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result);
        // Only a player-asked connect whose failure has a resolution opens the screen, and the
        // listener then hears nothing until onActivityResult. Any other failure ends the attempt
        // and is reported.
        if (mUserInitiated && result.hasResolution()) {
            mResolving = true;
            result.startResolutionForResult(mActivity, mRequestCode);
            return;
        }
        mUserInitiated = false;
        mListener.onSignInFailed();
    }
}
