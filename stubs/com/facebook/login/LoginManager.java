// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt). A login starts the
// login screen (ACTION_LOGIN) for a result on the activity it is given; the host or a test answers it.
// The user on that screen is the one the host or a test gave with setUserProfile: answered RESULT_OK,
// a token is granted to that user and made the current one; with no user, or answered otherwise, the
// login is cancelled. The login completes only when the game hands that result to its CallbackManager.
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
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /**
     * The SDK registers login under a request code from CallbackManagerImpl's own offsets, not
     * this value.
     */
    private static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    private JSONObject userProfile;
    private boolean loginPending;
    private JSONObject pendingUser;
    private Set<String> pendingPermissions;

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

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogin(resultCode, callback);
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        System.out.println("[Facebook] logInWithReadPermissions " + permissions);
        synchronized (this) {
            loginPending = true;
            pendingUser = userProfile;
            pendingPermissions = new LinkedHashSet<>(permissions);
        }
        // Posted to the main thread, whereas the SDK starts its login activity at once inside the
        // call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
            }
        });
    }

    private boolean finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        LoginResult result = null;
        synchronized (this) {
            if (!loginPending) {
                return false;
            }
            loginPending = false;
            // Every requested permission counts as granted, and any other outcome becomes a
            // cancel; the SDK tracks declined permissions and reports failures through onError.
            if (pendingUser != null && resultCode == Activity.RESULT_OK) {
                result = new LoginResult(AccessToken.grant(pendingUser), pendingPermissions);
            }
        }
        System.out.println("[Facebook] login " + (result != null ? "success" : "cancelled"));
        if (result != null) {
            AccessToken.setCurrentAccessToken(result.getAccessToken());
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
        return true;
    }

    public void logOut() {
        System.out.println("[Facebook] logOut");
        // Only clears the token, whereas the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
