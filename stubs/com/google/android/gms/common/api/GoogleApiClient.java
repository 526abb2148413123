// Stand-in for Google Play services' GoogleApiClient (sign-in service, not rebuilt). A client
// built with Games.API connects when the device has a signed-in Play Games player (given by the
// host or a test through PlayGamesService.setPlayer) and the game has not signed out; otherwise it
// fails with SIGN_IN_REQUIRED and the sign-in screen as resolution. The host or a test answers that
// screen; the game connects again only when it was answered RESULT_OK, so the connection that
// follows it signs the player in again. Outcomes arrive on the main thread.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.PlayGamesService;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        /**
         * Ignores the context, which the library requires and keeps.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Builds even with no API added, whereas the library's build throws unless addApi was
         * called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private String player;
    private boolean connecting;
    private boolean signInScreenShown;
    private int attempt;

    private GoogleApiClient(Builder builder) {
        apis = new ArrayList<Api>(builder.apis);
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public synchronized void connect() {
        if (connecting || player != null) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishConnect(thisAttempt);
            }
        });
    }

    private void finishConnect(int thisAttempt) {
        synchronized (this) {
            if (thisAttempt != attempt || !connecting) {
                return;
            }
            connecting = false;
            player = PlayGamesService.connect(signInScreenShown);
            signInScreenShown = false;
        }
        if (player != null) {
            System.out.println("[PlayGames] connected as " + player + " for " + apis);
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        } else {
            System.out.println("[PlayGames] connect failed: sign-in required");
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)) {
                @Override
                public void startResolutionForResult(Activity activity, int requestCode) {
                    signInScreenShown = true;
                    super.startResolutionForResult(activity, requestCode);
                }
            };
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    public synchronized void disconnect() {
        connecting = false;
        player = null;
        attempt++;
    }

    public synchronized boolean isConnected() {
        return player != null;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    /** The player this client is connected as; a service call on a client not connected throws. */
    public synchronized String checkConnected() {
        if (player == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return player;
    }
}
