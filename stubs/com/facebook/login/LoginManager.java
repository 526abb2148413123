// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt). The login screen is
// played by the user the host or a test gives with setUserProfile: with one, a token is granted to
// that user and made the current one; with none, the login is cancelled. The result comes back on
// the main thread as an activity result, through the CallbackManager registered last.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    private JSONObject userProfile;
    private CallbackManager callbackManager;
    private boolean loginPending;
    private LoginResult pendingResult;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The user signed in to Facebook on this device, as the Graph's "me" object (id, name, email,
     *  friends: {data: [{id, name}]}); null for none. */
    public synchronized void setUserProfile(JSONObject profile) {
        userProfile = profile;
    }

    public synchronized void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogin(resultCode, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        System.out.println("[Facebook] logInWithReadPermissions " + permissions);
        final Set<String> granted = new LinkedHashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CallbackManager manager;
                LoginResult result;
                synchronized (LoginManager.this) {
                    manager = callbackManager;
                    result = userProfile == null ? null : new LoginResult(AccessToken.grant(userProfile), granted);
                    loginPending = true;
                    pendingResult = result;
                }
                if (result != null) {
                    AccessToken.setCurrentAccessToken(result.getAccessToken());
                }
                if (manager != null) {
                    manager.onActivityResult(REQUEST_CODE, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                }
            }
        });
    }

    private boolean finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        LoginResult result;
        synchronized (this) {
            if (!loginPending) {
                return false;
            }
            loginPending = false;
            result = pendingResult;
        }
        System.out.println("[Facebook] login " + (result != null && resultCode == Activity.RESULT_OK ? "success" : "cancelled"));
        if (result != null && resultCode == Activity.RESULT_OK) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
        return true;
    }

    public void logOut() {
        System.out.println("[Facebook] logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
